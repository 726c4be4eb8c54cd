package app.cache.wechat.listener

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View
import app.base.AppGlobals
import com.zalnevan.clean.master.home.second.wechat.adapter.ImageListAdapter
import java.io.File
import view.click.DebouncedClickListener

class ImageOpenListener(val adapter:ImageListAdapter,val position:Int):DebouncedClickListener(){
    override fun onSafeClick(view: View?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NEW_TASK lets startActivity run from the adapter's context even when it is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val file = File(adapter.getItem(position)?.path)
            val context = adapter.context
            // Below Android N a file Uri is sent; from N on it is a content Uri from the
            // packageName.appFileProvider authority, readable through the grant flag.
            val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) Uri.fromFile(file)
            else FileProvider.getUriForFile(context,"${context.packageName}.appFileProvider",file)
            intent.setDataAndType(uri,"image/*")
            context.startActivity(intent)
        } catch (e:Throwable){
            // Any failure is dropped, and the trace prints only in debug builds.
            if(AppGlobals.debugEnabled)
                e.printStackTrace()
        }
    }

}
