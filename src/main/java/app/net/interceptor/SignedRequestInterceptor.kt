/*
 * Stamps each outgoing request with a user agent, device headers and a signature, and refuses to
 * send it when no network is connected. The user agent comes from the WebView default, else the
 * system http.agent property, else a built browser-style string. It is then given package and
 * version data and filtered to printable ASCII. The signature is an MD5 over the sorted form-body
 * and query parameters plus a random nonce, a timestamp and a per-host key from CacheStore. The
 * timestamp shifts a locally saved server time by the local time elapsed, and nonce, timestamp and
 * sign are sent as headers.
 */
package app.net.interceptor

import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings
import app.base.AppGlobals
import app.cache.CacheStore
import app.core.storage.AppPrefs
import app.core.ui.AppIntents
import app.core.ui.HashUtils
import app.core.ui.NetworkUtils
import app.core.ui.NonceChars
import g.h.a.d.error.ConnectException
import app.servertime.ServerTimeSync
import lib.tools.support.util.AppUtils
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.TimeUnit

class SignedRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val context = AppGlobals.application.applicationContext
        // Fails before any header work or time sync takes place while offline.
        if (!NetworkUtils.isNetworkConnected(context)) {
            throw ConnectException("Network is not available")
        }

        val request = chain.request()
        // All headers go onto this builder, while the original request is still read below for
        // body, URL and host.
        val realBuilder = request.newBuilder()

        // 添加系统字段
        val packageInfo = AppIntents.getOwnPackageInfo(context)
        // A null package info leaves packageName null, which later makes buildUserAgent return an
        // empty string.
        val packageName: String? = packageInfo?.packageName

        fun readVersionName(): String? {
            val appContext = AppGlobals.application.applicationContext
            return try {
                val info = appContext.packageManager?.getPackageInfo(appContext.packageName, PackageManager.GET_CONFIGURATIONS)
                info?.versionName
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) e.printStackTrace()
                null
            }
        }

        // Returns 0 when no package info is found but null when the lookup throws, and callers
        // turn both into 0. On API 28 and later the long code is truncated to Int.
        fun readVersionCode(): Int? {
            val appContext = AppGlobals.application.applicationContext
            return try {
                val info = appContext.packageManager?.getPackageInfo(appContext.packageName, PackageManager.GET_CONFIGURATIONS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info?.longVersionCode?.toInt() ?: 0
                } else {
                    @Suppress("DEPRECATION")
                    info?.versionCode ?: 0
                }
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) e.printStackTrace()
                null
            }
        }

        val versionName: String? = readVersionName()
        val version = readVersionCode() ?: 0

        fun webViewUserAgent(): String? {
            return try {
                WebSettings.getDefaultUserAgent(context)
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) e.printStackTrace()
                null
            }
        }

        fun systemHttpAgent(): String? {
            return try {
                // Mobile is appended only to a non-empty property, and a null property comes back
                // as null so the next fallback runs.
                var ua = System.getProperty("http.agent")
                if (!TextUtils.isEmpty(ua)) {
                    ua += " Mobile"
                }
                ua
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) e.printStackTrace()
                null
            }
        }

        // Builds the details from the OS release, default locale, model and build id. For release
        // 9, locale en_US, model X and build id Y the details read "9; en-us; X Build/Y", placed
        // after "Android " and followed by Mobile Safari/533.1.
        fun fallbackUserAgent(): String {
            val details = StringBuilder()
            // Shadows the outer app version code: here it is the OS release text, replaced by 1.0
            // when empty.
            val version = Build.VERSION.RELEASE // "5.1"
            if (!TextUtils.isEmpty(version)) {
                details.append(version)
            } else {
                details.append("1.0")
            }
            details.append("; ")

            val locale = Locale.getDefault()
            val language = locale.language // "zh"
            if (language.isNotEmpty()) {
                details.append(language.lowercase(Locale.getDefault()))
                val country = locale.country
                if (country.isNotEmpty()) {
                    details.append("-").append(country.lowercase(Locale.getDefault()))
                }
            } else {
                details.append("en")
            }

            // The model is added only on release builds, where CODENAME is REL.
            if (Build.VERSION.CODENAME == "REL" && Build.MODEL.isNotEmpty()) {
                details.append("; ").append(Build.MODEL)
            }
            val id = Build.ID
            if (!TextUtils.isEmpty(id)) {
                details.append(" Build/").append(id)
            }

            return String.format(
                    Locale.getDefault(),
                    "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/5.0 %sSafari/533.1",
                    *arrayOf(details, "Mobile ")
            )
        }

        // Each source is tried in turn, so a later one runs only when the earlier result is null
        // or empty.
        fun buildUserAgent(): String {
            var baseUserAgent = webViewUserAgent()
            if (TextUtils.isEmpty(baseUserAgent)) {
                baseUserAgent = systemHttpAgent()
            }
            if (TextUtils.isEmpty(baseUserAgent)) {
                baseUserAgent = fallbackUserAgent()
            }

            val userAgentBuilder = StringBuilder()
            // If packageName is null nothing is appended, the result is empty and an empty
            // User-Agent header is sent.
            if (!TextUtils.isEmpty(baseUserAgent) && packageName != null) {
                userAgentBuilder.append(baseUserAgent)
                userAgentBuilder.append(
                        String.format(
                                Locale.getDefault(),
                                " package/%s versionName/%s versionCode/%d",
                                packageName,
                                versionName,
                                version
                        )
                )
            }

            // 过滤掉非法字符
            var userAgent = userAgentBuilder.toString()
            if (!TextUtils.isEmpty(userAgent)) {
                val sb = StringBuilder()
                val N = userAgent.length
                for (i in 0 until N) {
                    when (val c = userAgent[i]) {
                        in (0x1f.toChar() + 1)..(0x7f.toChar() - 1) -> {
                            sb.append(c)
                        }
                        else -> {
                            sb.append(String.format(Locale.getDefault(), "\\u%04x", c.code))
                        }
                    }
                }
                userAgent = sb.toString()
            }
            return userAgent
        }

        val userAgent = buildUserAgent()

        // user-agent
        realBuilder.removeHeader("User-Agent")
        // The removeHeader before this drops any caller-set User-Agent, so only this value is
        // sent.
        realBuilder.addHeader("User-Agent", userAgent)
        // Added whatever the request body type is.
        realBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded")

        // A HashMap, so the device headers are added in no fixed order.
        val headerMap = HashMap<String, String>()
        // 添加header
        fun addDeviceHeaders() {
            headerMap["brand"] = Build.BRAND
            headerMap["model"] = Build.MODEL
            // If reading ANDROID_ID throws or returns null, toString turns the value into the text
            // null.
            headerMap["cid"] = (try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) e.printStackTrace()
                null
            }).toString()
            headerMap["version-code"] = (readVersionCode() ?: 0).toString()
            headerMap["version-name"] = readVersionName().toString()
            headerMap["os"] = "Android"
            headerMap["os-version"] = Build.VERSION.RELEASE.toString()
            headerMap["pkg-name"] = context.packageName.toString()
            // Uses the manifest meta-data string when it is available, otherwise a fixed default
            // value.
            headerMap["channel"] = (try {
                AppUtils.getManifestStringMetaData(context)
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) e.printStackTrace()
                null
            } ?: "UMENG_CHANNEL_VALUE").toString()
            // Width then height of the whole system display, for example 1080*2340.
            headerMap["resolution"] = (Resources.getSystem().displayMetrics.widthPixels.toString() + "*" + Resources.getSystem().displayMetrics.heightPixels)

            headerMap.forEach {
                realBuilder.addHeader(it.key, it.value)
            }
        }
        addDeviceHeaders()

        // Filled by calSignatureSign with nonce and timestamp. Insertion order puts these ahead of
        // sign when the headers are added.
        val fixedMap: MutableMap<String, String> = LinkedHashMap()

        // 计算签名
        fun calSignatureSign(): String {
            val signParams: MutableMap<String, String> = LinkedHashMap()

            // body中的参数
            val requestBody = request.body()
            // Only form bodies contribute. Values stay URL-encoded as sent, empty values are
            // skipped, and a repeated name keeps its last non-empty value.
            if (requestBody is FormBody) {
                var i = 0
                val size = requestBody.size()
                while (i < size) {
                    val value = requestBody.encodedValue(i)
                    if (value.isNullOrEmpty()) {
                        i++
                        continue
                    }
                    val name = requestBody.encodedName(i)
                    signParams[name] = value
                    i++
                }
            }
            // url中的参数
            val urlItem: HttpUrl = request.url()
            val queryParameterNames: Set<String> = urlItem.queryParameterNames()
            for (queryName in queryParameterNames) {
                if (queryName.isNullOrEmpty()) continue
                // Only the first, decoded value of each query name is signed, and it is skipped if
                // empty. A query name equal to a body name replaces the body value.
                val queryValues: List<String?> = urlItem.queryParameterValues(queryName)
                if (queryValues.isNotEmpty()) {
                    val queryValue = queryValues[0]
                    if (queryValue.isNullOrEmpty()) continue
                    signParams[queryName] = queryValue
                }
            }

            // 添加nonce和timestamp
            val originalUrl = request.url().toString()
            // Only a request whose URL equals the one compared here uses the raw local clock; all
            // others derive time from the saved server time.
            val newTimestampMs = if (originalUrl.isNullOrEmpty() || originalUrl != "http://tools.time-api.example/api/tools/time") {
                val serverTimeFromLocal = AppPrefs.getLong("common_server_time_saved_in_local_key", 0L)
                val serverTimeFromLocalSaveTime = AppPrefs.getLong("common_last_get_server_time_success_key", 0L)
                val currentTimeMs = System.currentTimeMillis()
                // If the saved time is missing, was saved 10 minutes ago or more, or lies ahead of
                // the local clock, a sync is started and the plain local clock is used.
                if (serverTimeFromLocal <= 0 || serverTimeFromLocalSaveTime <= 0
                        || currentTimeMs - serverTimeFromLocalSaveTime !in 0L until TimeUnit.MINUTES.toMillis(10)) {
                    ServerTimeSync.sync()
                    currentTimeMs
                } else {
                    // When the saved time is between 5 and 10 minutes old it is still used, but a
                    // sync is also started to refresh it.
                    if (serverTimeFromLocal <= 0 || serverTimeFromLocalSaveTime <= 0
                            || currentTimeMs - serverTimeFromLocalSaveTime !in 0L until TimeUnit.MINUTES.toMillis(5)) {
                        ServerTimeSync.sync()
                    }
                    // Example: server time 1,000,000 ms saved at local 900,000 and now 1,020,000.
                    // The age of 120,000 ms is under 5 minutes, so there is no sync and the result
                    // is 1,120,000 ms.
                    serverTimeFromLocal + (currentTimeMs - serverTimeFromLocalSaveTime)
                }
            } else {
                // 获取服务器时间的请求不能用同步的时间
                System.currentTimeMillis()
            }
            // Whole seconds, so 1,120,000 ms gives 1120.
            val timestampS = "${newTimestampMs / 1000L}"

            val charCount = NonceChars.chars.size
            val nonceBuilder = StringBuilder()
            // Draws 16 characters from NonceChars.chars, using NonceChars.random.
            for (i in 0 until 16) {
                nonceBuilder.append(NonceChars.chars[NonceChars.random.nextInt(charCount)])
            }
            val nonceS = nonceBuilder.toString()

            // Set after the request parameters, so these replace any body or query parameter with
            // the same name.
            signParams["nonce"] = nonceS
            signParams["timestamp"] = timestampS

            fixedMap["nonce"] = nonceS
            fixedMap["timestamp"] = timestampS

            // 排序并计算
            val signSource = StringBuilder()
            val host = request.url().host()
            // The key is looked up by host, and a missing entry signs with an empty key.
            val signKey = if (host.isNotEmpty()) CacheStore.cache[host] ?: "" else ""

            // TreeMap orders keys by String comparison. For example, b, a, nonce and timestamp are
            // joined as a=..&b=..&nonce=..&timestamp=.., with no & before the first pair.
            val treeMap: MutableMap<String, String> = TreeMap(signParams)
            var isFirst = true
            for ((key, value) in treeMap) {
                if (!isFirst) {
                    signSource.append("&")
                } else {
                    isFirst = false
                }
                signSource.append(key).append("=").append(value)
            }
            // The key is appended last and never sorted in with the parameters.
            signSource.append("&").append("key").append("=").append(signKey)

            // 打印日志，不输出签名密钥
            val keyString = "sign=" + signSource.substring(0, signSource.length - signKey.length) + "***"
            if (AppGlobals.debugEnabled) {
                Log.e("devuser", keyString)
            }

            // An empty sign is sent if md5 returns null.
            return HashUtils.md5(signSource.toString()) ?: ""
        }

        // Must run before the loop below, because calSignatureSign is what puts nonce and
        // timestamp into fixedMap.
        fixedMap["sign"] = calSignatureSign()

        fixedMap.forEach { entry ->
            realBuilder.addHeader(entry.key, entry.value)
        }

        // Only the rebuilt request, carrying all added headers, goes down the chain.
        return chain.proceed(realBuilder.build())
    }
}
