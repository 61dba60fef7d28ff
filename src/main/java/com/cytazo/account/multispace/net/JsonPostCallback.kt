/*
 * Handles the response to a JSON POST the same way as the GET callback. Each listener call is
 * posted through ThreadUtil.runOnUiThread: onFailure reports networkError, a successful status
 * passes the body text to onSuccess, and a failed status reports its code with the JSON "error"
 * message.
 */
package com.cytazo.account.multispace.net

import com.teldania.rewards.util.ThreadUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * JSON callback
 */
class JsonPostCallback(private val listener: ResponseListener) : Callback {

    override fun onFailure(call: Call?, e: IOException?) {
        ThreadUtil.runOnUiThread {
            listener.onError(ResponseListener.networkError, "Please check the network is available")
        }
    }

    override fun onResponse(call: Call?, response: Response?) {
        try {
          // Reading the body can throw on a missing response or body, or an I/O error; all of
          // these end as unknownError below.
          val value = response!!.body()!!.string()
            if (response.isSuccessful) {
                ThreadUtil.runOnUiThread { listener.onSuccess(value) }
            } else {
                ThreadUtil.runOnUiThread {
                    try {
                        // If the error body is not a JSON object, the HTTP code is dropped and
                        // formatError is reported.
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
