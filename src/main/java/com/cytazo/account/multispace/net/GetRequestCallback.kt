/*
 * Maps an OkHttp response for a GET call onto ResponseListener, posting every listener call
 * through ThreadUtil.runOnUiThread. A transport failure reports networkError, a successful status
 * hands the raw body to onSuccess, and any other status reports the HTTP code with the body's JSON
 * "error" field.
 */
package com.cytazo.account.multispace.net

import com.teldania.rewards.util.ThreadUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Response Callback
 */
class GetRequestCallback(private val listener: ResponseListener) : Callback {
    override fun onFailure(call: Call?, e: IOException?) {
        ThreadUtil.runOnUiThread {
            listener.onError(ResponseListener.networkError, "Please check the network is available")
        }
    }

    override fun onResponse(call: Call?, response: Response?) {
        try {
      // The body is read before the status check, so a null response or body throws and falls to
      // the outer catch as unknownError.
      val value = response!!.body()!!.string()
            if (response.isSuccessful) {
                ThreadUtil.runOnUiThread { listener.onSuccess(value) }
            } else {
                ThreadUtil.runOnUiThread {
                    try {
                        // A non-JSON error body fails to parse here and is reported as formatError
                        // instead of the status code.
                        val result = JSONObject(value)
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
