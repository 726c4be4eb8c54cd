/*
 * Builds two shared Retrofit instances once, on first use of the object, from ApiConfig.baseUrl or
 * the built-in host. Each routes requests through the I/O error and signing interceptors, plus a
 * full-body logger in debug mode. Each converts responses with the text, raw and Gson-backed API
 * factories.
 */
package app.network

import app.base.AppGlobals
import app.core.common.network.converter.ApiConverterFactory
import app.core.common.network.converter.RawConverterFactory
import app.core.common.network.converter.TextConverterFactory
import app.net.interceptor.IoErrorInterceptor
import app.net.interceptor.SignedRequestInterceptor
import g.h.a.d.json.DoubleAdapter
import g.h.a.d.json.FloatAdapter
import g.h.a.d.json.IntegerAdapter
import g.h.a.d.json.LongAdapter
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Two clients built the same way except for their connect, read and write timeouts: 30 seconds
 * versus 4.
 */
object RetrofitClient {


    val defaultRetrofit: Retrofit;

    /**
     * Shares the base URL, interceptors and converters with defaultRetrofit but not its
     * OkHttpClient, so its connection pool is separate, because each builder creates its own
     * client.
     */
    val shortRetrofit: Retrofit;


    /**
     * Retrofit asks converter factories in the order they were added, so TextConverterFactory and
     * RawConverterFactory get first pick of each type, and ApiConverterFactory, which wraps Gson
     * with the numeric adapters, handles the types they decline.
     */
    init {
        // 创建默认实例
        defaultRetrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl ?: "http://www.appserver.example")
            .client(OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(IoErrorInterceptor())
                .addInterceptor(SignedRequestInterceptor())
                .apply {
                    // OkHttp calls interceptors in the order they were added, so this logger runs
                    // last and sees the request after signing. It is attached only if debugEnabled
                    // is true at init, and inside this branch the level is always BODY.
                    if (AppGlobals.debugEnabled) {
                        val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
                        logging.setLevel(if (AppGlobals.debugEnabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
                        this.addInterceptor(logging)
                    }
                }.build())
            .addConverterFactory(TextConverterFactory())
            .addConverterFactory(RawConverterFactory())
            .addConverterFactory(ApiConverterFactory(GsonConverterFactory.create(GsonBuilder()
                .registerTypeAdapter(Int::class.java, IntegerAdapter())
                .registerTypeAdapter(Long::class.java, LongAdapter())
                .registerTypeAdapter(Float::class.java, FloatAdapter())
                .registerTypeAdapter(Double::class.java, DoubleAdapter())
                .create())))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

        // 创建短超时实例
        shortRetrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl ?: "http://www.appserver.example")
            .client(OkHttpClient.Builder()
                .connectTimeout(4, TimeUnit.SECONDS)
                .readTimeout(4, TimeUnit.SECONDS)
                .writeTimeout(4, TimeUnit.SECONDS)
                .addInterceptor(IoErrorInterceptor())
                .addInterceptor(SignedRequestInterceptor())
                .apply {
                    // Same debug-only logger as in the default client, again added after signing.
                    if (AppGlobals.debugEnabled) {
                        val logging: HttpLoggingInterceptor = HttpLoggingInterceptor();
                        logging.setLevel(if (AppGlobals.debugEnabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
                        this.addInterceptor(logging)
                    }
                }.build())
            .addConverterFactory(TextConverterFactory())
            .addConverterFactory(RawConverterFactory())
            .addConverterFactory(ApiConverterFactory(GsonConverterFactory.create(GsonBuilder()
                .registerTypeAdapter(Int::class.java, IntegerAdapter())
                .registerTypeAdapter(Long::class.java, LongAdapter())
                .registerTypeAdapter(Float::class.java, FloatAdapter())
                .registerTypeAdapter(Double::class.java, DoubleAdapter())
                .create())))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
    }


    /**
     * Services made here always use the 30-second client; four-second calls need
     * shortRetrofit.create directly.
     */
    fun <T> createService(clazz: Class<out T>): T {
        return defaultRetrofit.create(clazz);
    }
}
