/*
 * Callback contract for ApiClient requests; onError receives either an HTTP status or one of these
 * three fixed codes.
 */
package com.cytazo.account.multispace.net

/**
 * network response listener
 */
interface ResponseListener {
    companion object {
        val networkError = 0
        var unknownError = 1
            private set
        var formatError = 2
            private set
    }
    /**
     * request success
     */
    fun onSuccess(response: String)

    /**
     * request failed
     */
    fun onError(code: Int, message: String)
}
