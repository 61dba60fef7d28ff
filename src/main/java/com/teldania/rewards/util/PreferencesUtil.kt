/*
 * Reads and writes single values in private SharedPreferences files and caches each file's object
 * by name. Every get and put goes through getPrefs, which picks the file. A null or empty name
 * selects the app's default file, named after the package. Puts use apply, so the new value is
 * visible in memory at once while the disk write happens in the background.
 */
package com.teldania.rewards.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.teldania.rewards.App

object PreferencesUtil {
    /**
     * Shared by all threads, so it is only read or written inside the synchronized block in
     * getPrefs.
     */
    private val prefsCache = HashMap<String, SharedPreferences>()

    private fun getPrefs(name: String?): SharedPreferences {
        val prefsName =
            if (TextUtils.isEmpty(name)) App.instance.packageName + "_preferences" else name
        // The lock makes the check and the store one step, so two threads asking for the same name
        // get the same object.
        synchronized(prefsCache) {
            var preferences = prefsCache[prefsName]
            if (preferences == null) {
                preferences = App.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                // The cast holds because prefsName is non-null on both branches of the choice
                // above.
                prefsCache[prefsName as String] = preferences
            }

            return preferences!!
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean, prefsName: String? = null): Boolean {
        return getPrefs(prefsName).getBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean, prefsName: String? = null) {
        val editor = getPrefs(prefsName).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getString(key: String, defaultValue: String? = null, prefsName: String? = null): String? {
        return getPrefs(prefsName).getString(key, defaultValue)
    }

    fun putString(key: String, value: String, prefsName: String? = null) {
        val editor = getPrefs(prefsName).edit()
        editor.putString(key, value)
        editor.apply()
    }
}
