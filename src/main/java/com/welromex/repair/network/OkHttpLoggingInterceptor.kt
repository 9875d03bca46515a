/*
 * Builds one text block per call and writes it to the Android log. The block holds the request's
 * URL, method, headers (with two auth headers masked) and body, then the response body. The
 * request is read before it is sent, so it includes headers added by interceptors registered
 * earlier in the chain. A failed call is logged at error level with its stack trace and rethrown;
 * otherwise the block is logged at debug level.
 */
package com.welromex.repair.network

import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class OkHttpLoggingInterceptor : Interceptor {

    val TAG = OkHttpLoggingInterceptor::class.java.simpleName

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        var userLog = " \n" + "========Request========" + "\n" + "url: " + request.url() + " \n" + "method:  " +
                request.method() + "\n"

        val header = request.headers()
        userLog += "headers:\n"
        for (key in header.names()) {
            // 认证相关的请求头不输出明文
            val value = if (key.equals("Authorization", ignoreCase = true) ||
                key.equals("sessionToken", ignoreCase = true)) "***" else header.get(key)
            userLog += "$key:$value\n"
        }
        if (request.body() != null) {
            val body = readRequestBody(request.body()!!)
            if (!TextUtils.isEmpty(body)) {
                userLog += "body: $body\n"
            }
        }

        var response: Response? = null

        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            e.printStackTrace()
            userLog += Log.getStackTraceString(e)
            Log.e(TAG, userLog)
            throw e
        }

        userLog += "========Response========\n"
        if (response != null) {
            if (response.body() != null) {
                userLog += "body: ${readResponseBody(response.body()!!)}"
            }
        }
        Log.d(TAG, userLog)

        return response!!
    }

    /**
     * 读取请求体body数据
     */
    private fun readRequestBody(requestBody: RequestBody): String {
        val buffer = Buffer()
        requestBody.writeTo(buffer)
        // The charset from the Content-Type wins; with no content type or no charset parameter,
        // UTF-8 is used.
        val charset:Charset = requestBody.contentType()?.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")
        return buffer.readString(charset)
    }

    /**
     * 读取响应体body数据
     */
    private fun readResponseBody(responseBody: ResponseBody): String {
        val source = responseBody.source()
        // Long.MAX_VALUE makes the source buffer the whole body. A clone of that buffer is then
        // read, so the body is not consumed and the caller can still read it.
        source.request(Long.MAX_VALUE)
        val buffer = source.buffer()
        val charset:Charset = responseBody.contentType()?.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")
        return buffer.clone().readString(charset)
    }
}
