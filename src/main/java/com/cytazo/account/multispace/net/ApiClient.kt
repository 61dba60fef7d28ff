package com.cytazo.account.multispace.net

import com.teldania.rewards.account.AccountManager
import java.io.File
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object ApiClient {
  /**
   * Returns null when AccountManager.hasName() is false, so requests then carry no Authorization
   * header.
   */
  fun getAuthHeaders(): Map<String, String>? {
        return if (AccountManager.hasName()) {
            mapOf("Authorization" to "token " + AccountManager.user.token)
        } else null
    }

    /**
     * get请求
     * GET request
     * @param url      url
     * @param listener 请求回调
     *                 Request callback
     */
    fun get(url: String, listener: ResponseListener, headers: Map<String, String>? = getAuthHeaders()) {
        // The default headers are evaluated on each call, so a token set after login is picked up
        // by the next request.
        val client = createClient()
        val builder = Request.Builder().url(url)
      headers?.let {
            for ((key, value) in it) {
                builder.addHeader(key, value)
            }
        }
        // An exception from build or enqueue reaches the listener as code -1, on the calling
        // thread rather than through ThreadUtil.
        try {
            val request = builder.build()
            client.newCall(request).enqueue(GetRequestCallback(listener))
        } catch (e: Exception) {
            listener.onError(-1, "io exception")
        }
    }

    /**
     * post请求
     * Post request
     * @param url      url
     * @param listener 请求回调
     *                 Request callback
     * @param json     Json 数据
     *                 JSON data
     */
    fun postJson(url: String, listener: ResponseListener, json: String?, headers: Map<String, String>? = getAuthHeaders()) {
        val client = createClient()
        val builder = Request.Builder().url(url)
        headers?.let {
            for ((key, value) in it) {
                builder.addHeader(key, value)
            }
        }
        // Null or empty json is sent as a GET through get(), which builds its own request with the
        // default auth headers.
        if (json.isNullOrEmpty()) {
            get(url, listener)
            return
        }
        val type = MediaType.parse("application/json; charset=utf-8")
        // json cannot be null here, because the empty check above returned.
        val body = RequestBody.create(type, json!!)
        builder.post(body)
        val request = builder.build()
        client.newCall(request).enqueue(JsonPostCallback(listener))
    }

    /**
     * 上传图片
     * Upload images
     * @param url       接口地址   URL
     * @param listener  请求回调   Request callback
     * @param filePaths 图片数据   Image data
     * @param keys      数据key   Data key
     */
    fun uploadFiles(url: String,
        listener: ResponseListener, filePaths: List<String>?, keys: Map<String, String>?, headers: Map<String, String>? = getAuthHeaders()
    ) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        // Paths whose file does not exist are skipped without error. Every file goes into a part
        // named "file" typed image/png.
        if (!filePaths.isNullOrEmpty()) {
          var i = 0
            while (i < filePaths.size) {
                val file = File(filePaths[i])
                if (file.exists()) {
                    val body = RequestBody.create(MediaType.parse("image/png"), file)
                    builder.addFormDataPart("file", file.name, body)
                }
                i += 1
            }
        }
        // Plain text fields are added after the file parts.
        if (!keys.isNullOrEmpty()) {
            for ((key, value) in keys) {
                builder.addFormDataPart(key, value)
            }
        }
        val requestBody = builder.build()

        val builderReq = Request.Builder()
            .url(url)
            .post(requestBody)
        headers?.let {
            for ((key, value) in it) {
                builderReq.addHeader(key, value)
            }
        }
        createClient().newCall(builderReq.build()).enqueue(UploadCallback(listener))
    }

    /**
     * Each request builds a new client, so no connection pool or settings are shared between
     * calls. The system property rewards.api (a base address such as http://127.0.0.1:8080), when
     * set, sends every request to its scheme, host and port, with the path and query unchanged.
     */
    fun createClient(): OkHttpClient {
        val api = System.getProperty("rewards.api") ?: return OkHttpClient()
        val base = HttpUrl.get(api)
        return OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
    }
}
