/*
 * Delivers the result of a multipart upload to a ResponseListener, with every call posted through
 * ThreadUtil.runOnUiThread. A failed connection gives networkError, and a successful status passes
 * the body text to onSuccess. Any other status passes its code and the JSON "error" text, or
 * formatError when that body cannot be parsed.
 */
package com.cytazo.account.multispace.net

import com.teldania.rewards.util.ThreadUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Upload callback
 */
class UploadCallback(private val listener: ResponseListener) : Callback {
    override fun onFailure(call: Call?, e: IOException?) {
        ThreadUtil.runOnUiThread {
            listener.onError(ResponseListener.networkError, "Please check the network is available")
        }
    }

    override fun onResponse(call: Call?, response: Response?) {
        try {
            // A null response or body, or a failed read, throws here and is turned into
            // unknownError by the outer catch.
            val json = response!!.body()!!.string()
            if (response.isSuccessful) {
                ThreadUtil.runOnUiThread { listener.onSuccess(json) }
            } else {
                ThreadUtil.runOnUiThread {
                    try {
                        val result = JSONObject(json)
                        // optString does not throw on a missing key, so a JSON body without
                        // "error" still reports the status code.
                        val error = result.optString("error")
                        listener.onError(response.code(), error)
                    } catch (e: Exception) {
                        listener.onError(ResponseListener.formatError, "Server error data format")
                    }
                }
            }
        } catch (e: Exception) {
            ThreadUtil.runOnUiThread {
                listener.onError(ResponseListener.unknownError, "Please check the network is available")
            }
        }
    }
}
