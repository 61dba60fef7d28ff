package com.teldania.rewards.account

import android.util.Log
import com.teldania.rewards.bean.User
import com.teldania.rewards.db.UserDao
import com.teldania.rewards.util.PreferencesUtil
import com.teldania.rewards.util.ThreadUtil
import com.google.firebase.iid.FirebaseInstanceId
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import org.json.JSONObject
import java.io.File

object AccountManager {

    val defaultUserIndex = 0

    private val listeners = arrayListOf<AccountListener>()
    
    /**
     * Built on first access to user. With no stored row, it inserts one at defaultUserIndex and
     * returns a fresh User, so user is never null.
     */
    private val userLazy = lazy { 
        var user = UserDao.queryUser()
        if (user == null) {
            UserDao.insertUser(defaultUserIndex)
            user = User()
        }
        user
    }

    val user
        get() = userLazy.value

    /**
     * The database row is written first, then the in-memory user. The name and the photo path
     * are kept under user.index.
     */
    fun saveProfile(name:String, photo:String) {
        UserDao.updateProfile(user.index, name, photo)
        user.name = name
        user.photoPath = photo
    }

    fun saveCredentials(email:String,
                        password:String,
                        token:String,
                        state:String) {
        // The four values are stored under the same index and mirrored on user, then listeners are
        // told true.
        UserDao.updateAccount(user.index,email, password, token, state)
        user.email = email
        user.password = password
        user.token = token
        user.state = state
        notifyListeners(true)
    }

    fun saveFavorites(favor:List<String>) {
        UserDao.updateFavorites(user.index, favor)
        user.favorites = favor
    }

    /**
     * Reads token, which saveCredentials fills from token and logout sets to null.
     */
    fun hasName() = !user.token.isNullOrEmpty()
    
    fun logout() {
        UserDao.clearUser(user.index)
        user.name = null
        user.password = null
        user.state = null
        user.token = null
        // photoPath holds the photo path set by saveProfile. The file is deleted only when that path
        // is set and exists.
        if (!user.photoPath.isNullOrEmpty() && File(user.photoPath!!).exists()) {
            File(user.photoPath!!).delete()
        }
        user.photoPath = null
        notifyListeners(false)
    }

    fun addListener(listener: AccountListener?) {
        // A null listener is ignored. Adding the same listener twice makes it fire twice.
        listener ?: return
        listeners.add(listener)
    }

    // Screens remove their listener when destroyed, so the list holds only live screens.
    fun removeListener(listener: AccountListener) {
        listeners.remove(listener)
    }

    fun notifyListeners(isLogin: Boolean) {
        listeners.forEach {
            it.onAccountChanged(isLogin)
        }
    }

    // True only on the first call; the flag is stored afterwards.
    fun checkFirstLaunch():Boolean {
        // A stored "new_user" of true means the app has launched before, so an absent flag marks
        // the first launch.
        val isNewUser = !PreferencesUtil.getBoolean("new_user", false)
        if (isNewUser){
            PreferencesUtil.putBoolean("new_user", true)
        }

        return isNewUser

    }

    // Uploads the push token when it differs from the last one sent.
    @JvmStatic
    fun uploadNotificationToken() {
        // Only users for whom hasName() holds upload a token.
        if (!hasName())
            return
        val oldToken = PreferencesUtil.getString("notification_token", "")
        val token = FirebaseInstanceId.getInstance().token
        // Skipped when there is no token yet or it equals the last one stored.
        if (!token.isNullOrEmpty() && token != oldToken) {
            ThreadUtil.runInBackground(true, Runnable {
                val json = JSONObject()
                json.put("token", token)
                ApiClient.postJson(
                    "https://api.app-backend.example/notification_token",
                    object : ResponseListener {
                        override fun onError(code: Int, errMsg: String) {
                            Log.e("cpx", "onTokenRefresh failed")
                        }

                        override fun onSuccess(data: String) {
                            // Stored only on success, so a failed upload is tried again on the
                            // next call.
                            PreferencesUtil.putString("notification_token", token!!)
                            Log.e("cpx", "onTokenRefresh success")
                        }

                    }, json.toString())
            })
        }
    }
}
