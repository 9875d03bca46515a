/*
 * Copies each request, always setting Channel to 1. Authorization is set to Bearer plus auth, and
 * sessionToken to token, only when those fields are non-empty; the copy is then sent on.
 */
package com.welromex.repair.network

import android.text.TextUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 签名拦截器
 *
 * 用于在请求前添加Auth头
 */
class SignInterceptor : Interceptor {
    /**
     * These are mutable fields with no synchronization; each request reads whatever values they
     * hold at that moment.
     */
    var auth = ""
    var token = ""

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val headerBuilder = request.newBuilder()
        headerBuilder.header("Channel", "1")
        if (!TextUtils.isEmpty(auth) || !TextUtils.isEmpty(token)) {
            if (!TextUtils.isEmpty(auth)) headerBuilder.header(
                "Authorization",
                "Bearer $auth"
            )
            if (!TextUtils.isEmpty(token)) headerBuilder.header("sessionToken", token)
        }

        return chain.proceed(headerBuilder.build())
    }
}
