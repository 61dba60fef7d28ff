/*
 * Callback told whether the account just logged in (true) or out (false).
 */
package com.teldania.rewards.account

interface AccountListener {

    fun onAccountChanged(isLogin: Boolean)
    
}
