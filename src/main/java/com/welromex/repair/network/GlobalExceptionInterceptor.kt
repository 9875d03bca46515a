/*
 * Sits in the OkHttp chain: a 401 response is still returned to the caller, but AuthCenter's
 * setGatewayAuth is first called with an empty string; an UnknownHostException becomes a
 * CommonException with a fixed message.
 */
package com.welromex.repair.network

import com.welromex.repair.activity.auth.AuthCenter
import com.welromex.repair.exception.CommonException
import java.io.IOException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 统一异常拦截
 */
class GlobalExceptionInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            val response = chain.proceed(chain.request())
            if (response.code() == 401) {
                AuthCenter.getInstance().setGatewayAuth("")
            }
            response
        } catch (e: UnknownHostException) {
            throw CommonException("网络错误，请稍后再试")
        } catch (e: Exception) {
            throw e
        }
    }
}
