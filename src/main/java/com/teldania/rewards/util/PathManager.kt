/*
 * Builds the folder paths the app writes to and creates those folders the first time the object is
 * used. The base, backup, image and log folders sit under the external storage root from
 * StorageUtil. The temp folder sits under the app's private data folder instead. Each path ends
 * with a slash, so callers can append a file name directly.
 */
package com.teldania.rewards.util

import android.content.Context
import android.text.TextUtils
import com.teldania.rewards.App
import java.io.File

object PathManager {
    private val appFolder = "Cash"

    /**
     * Runs once on first access, before any getter returns, so callers can expect the folders to
     * exist unless mkdirs could not create them.
     */
    init {
        FileUtil.ensureDir(getBasePath())
        FileUtil.ensureDir(getBackupPath())
        FileUtil.ensureDir(getTempPath())
        FileUtil.ensureDir(getSaveImagePath())
        FileUtil.ensureDir(getLogPath())
    }

    fun getSaveImagePath() = StorageUtil.getRootPath() + appFolder + "/saveImage/"

    fun getBasePath() = StorageUtil.getRootPath() + appFolder + "/"

    fun getBackupPath() = StorageUtil.getRootPath() + appFolder + "/backup/"

    fun getLogPath() = StorageUtil.getRootPath() + appFolder + "/logs/"

    /**
     * Uses the folder that contains filesDir when it is a writable directory; otherwise it falls
     * back to a path under /data/data built from the package name, and that name part is empty
     * when the context is null.
     */
    fun getDataPath(): String {
        if (App.instance.applicationContext != null) {
            val filesDir = App.instance.applicationContext?.filesDir
            if (filesDir != null && filesDir.isDirectory) {
                val dataParent = filesDir.parent
                if (!TextUtils.isEmpty(dataParent)) {
                    val dir = File(dataParent)
                    if (dir.isDirectory && dir.canWrite()) {
                        return dir.absolutePath + "/"
                    }

                }

            }

        }

        return "/data/data/${getPackageName(App.instance.applicationContext)}/"

    }

    /**
     * Returns an empty string when the context is null.
     */
    fun getPackageName(context: Context?) = context?.packageName ?: ""

    fun getTempPath() = getDataPath() + appFolder + "/tmp/"
}
