/*
 * Lazily creates one process-wide Retrofit instance. Its base URL comes from the repair.server
 * system property, with a fixed default. It uses Gson for bodies, and RxJava2 calls subscribe on
 * the io scheduler. Its OkHttpClient checks certificates with the platform default X509 trust
 * manager and runs interceptors in order: exception handling, signing, then logging.
 * signInterceptor is a public field whose auth and token values are read on every request.
 */
package com.welromex.repair.network

import io.reactivex.schedulers.Schedulers
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitUtil private constructor() {
    val signInterceptor = SignInterceptor()

    /**
     * signInterceptor must stay declared above this line, because property initializers run in
     * order and initOkHttpClient reads it.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("repair.server", "https://gateway.vendor.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(
            RxJava2CallAdapterFactory.createWithScheduler(
                Schedulers.io()
            )
        )
        .client(initOkHttpClient())
        .build()


    //初始化OkHttpClient
    private fun initOkHttpClient(): OkHttpClient {

        //https证书校验使用系统默认的TrustManager
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory fall back to the system's installed CA certificates.
        trustManagerFactory.init(null as KeyStore?)
        // first() throws if the factory offers no X509TrustManager.
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val trustManagers = arrayOf<TrustManager>(trustManager)
        val sslContext: SSLContext = SSLContext.getInstance("TLS")
        sslContext.init(null, trustManagers, SecureRandom())


        return OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .addInterceptor(GlobalExceptionInterceptor())
            .addInterceptor(signInterceptor)
            .addInterceptor(OkHttpLoggingInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)//连接超时时间
            .readTimeout(30, TimeUnit.SECONDS)//读取超时时间
            .build()
    }

    companion object {
        val instance: RetrofitUtil by lazy { RetrofitUtil() }
    }
}
