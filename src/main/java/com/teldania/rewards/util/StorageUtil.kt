/*
 * Looks up the external storage root once and caches it, with a trailing slash, for PathManager.
 */
package com.teldania.rewards.util

import android.os.Environment
import android.text.TextUtils

object StorageUtil {


    private var rootPath: String? = null

    /**
     * A null or empty cache triggers the lookup; later calls return the stored string.
     */
    private fun resolveRootPath() = if (TextUtils.isEmpty(rootPath)) {
        rootPath = Environment.getExternalStorageDirectory().toString() + "/"
        rootPath as String
    } else {
        rootPath as String
    }

    private const val defaultLimit = 10

    private var cachedIndex = -1

    fun getRootPath() = resolveRootPath()

}
