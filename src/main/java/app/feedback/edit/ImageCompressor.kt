/*
 * Acts as the source of an RxJava Observable that turns one picture task's content URI into a
 * scaled image file of limited size. It reads the image bounds first and works out a target no
 * larger than 800 pixels on its longer side. It then decodes with a sample size to save memory and
 * draws the decoded bitmap scaled onto a canvas of the target size. The result is written to an
 * app directory, named from the shared CompressedFileStamp counter, with quality lowered until it
 * fits 500 KB. Any path that yields no file ends in an exception instead of an item.
 */
package app.feedback.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import app.base.AppGlobals
import app.feedback.listener.CompressedFileStamp
import app.feedback.model.ImageUploadTask
import com.zalnevan.feedback.widget.FeedbackEditView
import app.lib.common.util.AppUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.roundToInt

/**
 *
 * 压缩图片
 *
 */

class ImageCompressor(
		private val view: FeedbackEditView,
        private val item: ImageUploadTask
) : ObservableOnSubscribe<File> {
	override fun subscribe(emitter: ObservableEmitter<File>) {
		var imageFile: File? = null
		val context = view.context
		val imgUri = item.imagePictureUri
		// Without a context or URI nothing is decoded, and the final null check throws.
		if (context != null && imgUri != null) {
			// get  the bitmap
			var bitmap: Bitmap? = null
			// the scaled bitmap to be saved
			var scaledBitmap: Bitmap? = null
			// check the boundary first
			var options: BitmapFactory.Options
			var inputStream: InputStream? = null
			val contentResolver = context.contentResolver
			if (contentResolver != null) {
				inputStream = contentResolver.openInputStream(imgUri)
			}
			options = BitmapFactory.Options().apply {
				inJustDecodeBounds = true
			}
			BitmapFactory.decodeStream(inputStream, null, options)
			// close previous stream
			AppUtils.closeQuietly(inputStream)
			val imgMimeType = options.outMimeType
			val originWidth = options.outWidth
			val originHeight = options.outHeight
			// A non-positive size means the bounds could not be read, so no bitmap is made and the
			// subscription fails.
			if (originWidth > 0 && originHeight > 0) {
				// make the scaled size
				val scaledMaxSize = 800
				val targetWidth: Int
				val targetHeight: Int
				val originWidthF = originWidth.toFloat()
				val originHeightF = originHeight.toFloat()
				val ratio = originWidthF / originHeightF
				// Only images over 800 on a side are shrunk, keeping the aspect ratio; 1200x3000
				// has ratio 0.4, so the height becomes 800 and the width 800/3000*1200 = 320.
				if (originHeight > scaledMaxSize || originWidth > scaledMaxSize) {
					if (ratio < 1) {
						targetWidth = (scaledMaxSize / originHeightF * originWidthF).toInt()
						targetHeight = scaledMaxSize
					} else if (ratio > 1) {
						targetWidth = scaledMaxSize
						targetHeight = (scaledMaxSize / originWidthF * originHeightF).toInt()
					} else {
						targetWidth = scaledMaxSize
						targetHeight = scaledMaxSize
					}
				} else {
					targetWidth = originWidth
					targetHeight = originHeight
				}

				// read the image and scale
				// Reopened because the bounds pass already consumed the first stream.
				if (contentResolver != null) {
					inputStream = contentResolver.openInputStream(imgUri)
				} else {
					inputStream = null
				}
				options = BitmapFactory.Options().apply {
					// The sample size starts at the smaller rounded ratio; for 4000x3000 to
					// 800x600, both ratios are 5.
					if (originHeight > targetHeight || originWidth > targetWidth) {
						val scaleRatioH = (originHeight.toFloat() / targetHeight).roundToInt()
						val scaleRatioW = (originWidth.toFloat() / targetWidth).roundToInt()
						inSampleSize = if (scaleRatioH >= scaleRatioW) scaleRatioW else scaleRatioH
					} else {
						inSampleSize = 1
					}
					// preprocessing of max memory
					val originPixels = originWidth.toFloat() * originHeight
					val maxDecodedPixels = (targetWidth * targetHeight * 2).toFloat()
					// Raises the sample size until the decoded pixels are at most twice the
					// target's; with 12,000,000/25 = 480,000 below 960,000, 5 stays.
					while (originPixels / (inSampleSize * inSampleSize) > maxDecodedPixels) {
						inSampleSize++
					}
					inJustDecodeBounds = false
					inPurgeable = true
					inInputShareable = true
					inTempStorage = ByteArray(16 * 1024)
				}
				try {
					// Decode failures, including out-of-memory, leave bitmap null, and the result
					// is then dropped.
					bitmap = BitmapFactory.decodeStream(inputStream, null, options)
				} catch (t: Throwable) {
					if (AppGlobals.debugEnabled) {
						t.printStackTrace()
					}
				}

				// close previous stream
				AppUtils.closeQuietly(inputStream)
				try {
					scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
				} catch (e: Throwable) {
					if (AppGlobals.debugEnabled) {
						e.printStackTrace()
					}
				}
				if (bitmap != null && scaledBitmap != null) {
					// scale
					val scaleRatioX = targetWidth.toFloat() / options.outWidth
					val scaleRatioY = targetHeight.toFloat() / options.outHeight
					val pivotX = targetWidth / 2.toFloat()
					val pivotY = targetHeight / 2.toFloat()
					val matrix = Matrix().apply {
						setScale(scaleRatioX, scaleRatioY, pivotX, pivotY)
					}
					val canvas = Canvas(scaledBitmap).apply {
						this.matrix = matrix
					}
					// The bitmap is centred on the pivot, and scaling about that same pivot makes
					// it fill the target canvas exactly.
					val left = pivotX - bitmap.width / 2
					val top = pivotY - bitmap.height / 2
					canvas.drawBitmap(bitmap, left, top, Paint(Paint.FILTER_BITMAP_FLAG))
					bitmap.recycle()
				} else {
					scaledBitmap = null
				}
			}
			if (scaledBitmap != null) {
				// global save path
				var imageDir: File? = context.getExternalFilesDir("propic")
				if (imageDir == null) {
					imageDir = context.getDir("propic", Context.MODE_PRIVATE)
				}
				if (imageDir != null) {
					// save the compressed file
					CompressedFileStamp.lastStamp += 9
					val genFileName = StringBuilder().append(CompressedFileStamp.lastStamp)
					val compressFormat: Bitmap.CompressFormat
					// JPEG and PNG keep their format and extension; any other MIME type is encoded
					// as JPEG with no extension on the name.
					if ("image/jpeg" == imgMimeType) {
						compressFormat = Bitmap.CompressFormat.JPEG
						genFileName.append(".jpg")
					} else {
						if ("image/png" == imgMimeType) {
							compressFormat = Bitmap.CompressFormat.PNG
							genFileName.append(".png")
						} else {
							compressFormat = Bitmap.CompressFormat.JPEG
						}
					}
					val file = File(imageDir, genFileName.toString())
					if (!file.exists()) {
						try {
							file.createNewFile()
						} catch (e: Throwable) {
							if (AppGlobals.debugEnabled) {
								e.printStackTrace()
							}
						}
					}
					var compressQuality = 95
					// valid the file size
					val fileMaxSize = 500 * 1024
					// write to disk
					var fos: FileOutputStream? = null
					var baos: ByteArrayOutputStream? = null
					try {
						fos = FileOutputStream(file)
						baos = ByteArrayOutputStream()
						// in compress format
						scaledBitmap.compress(compressFormat, compressQuality, baos)
						// Quality drops by 10 from 95 while the output exceeds 500 KB, ending at
						// 15 at the lowest, so there are at most nine encodings; PNG ignores
						// quality.
						while (baos.size() > fileMaxSize && compressQuality > 15) {
							compressQuality -= 10
							baos.reset()
							scaledBitmap.compress(compressFormat, compressQuality, baos)
						}
						// Only the last encoding reaches the file.
						baos.writeTo(fos)
					} catch (t: Exception) {
						t.printStackTrace()
						// A file that was not written whole is not handed on.
						throw t
					} finally {
						AppUtils.closeQuietly(baos)
						AppUtils.closeQuietly(fos)
					}
					scaledBitmap.recycle()
					imageFile = file
				}
			}
		}

		// A throw inside subscribe is delivered by RxJava to the subscriber's onError.
		if (imageFile == null) {
			throw Exception("compress picture failed, get file is null")
		}
		emitter.onNext(imageFile)
		emitter.onComplete()
	}

}
