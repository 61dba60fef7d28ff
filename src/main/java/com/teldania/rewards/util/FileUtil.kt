/*
 * Creates a directory, along with any missing parents, when it does not already exist.
 */
package com.teldania.rewards.util

import java.io.File

object FileUtil {
    private const val bufferSize = 1024 * 4
    fun ensureDir(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()// 创建文件夹
        }
    }
}
