/*
 * Wraps runtime permission handling in three steps: find the permissions not yet granted, request
 * only those, then check the results in the activity's result callback.
 */
package com.teldania.rewards.util

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtil {
    /**
     * Keeps the order of the input and returns an empty list when every permission is already
     * granted, which lets callers skip the request.
     */
    fun getDeniedPermissions(activity: Activity, permissions: Array<out String>): List<String> {
        return mutableListOf<String>().apply {
            for (index in permissions.indices) {
                val permission = permissions[index]
                if (ContextCompat.checkSelfPermission(
                        activity,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    add(permission)
                }
            }
        }
    }

    /**
     * The answer arrives later, through the activity's permission-result callback, with this same
     * request code.
     */
    fun requestPermissions(activity: Activity, requestCode: Int, permissions: List<String>) {
        ActivityCompat.requestPermissions(
            activity, permissions.toTypedArray(),
            requestCode
        )
    }

    /**
     * Looks only at grantResults and stops at the first denial; an empty results array returns
     * true.
     */
    fun allGranted(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        var allGranted = true
        for (index in grantResults.indices) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
                break
            }
        }
        return allGranted
    }
}
