// Stand-in for Firebase's instance id (README, stubs/): Firebase needs Google's servers, which
// cannot be reached here. It hands out one push token for this install, made on first use.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    /**
     * Never null here, unlike Firebase's getToken(), which may return null.
     */
    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val shared by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance() = shared
    }
}
