/*
 * Starts the camera, gallery and crop screens and leaves their results to the caller's
 * onActivityResult, which tells them apart by the request constants. In the profile flow the
 * camera or gallery comes first, and the crop follows, taking the picture's Uri as input and a
 * file Uri as output.
 */
package com.teldania.rewards.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import java.io.File

/**
 * Opens the camera, the gallery and the crop screen for a result. The request codes are the ones
 * that the callers' onActivityResult reads: camera 1, gallery 2, crop 3.
 */
object ImagePicker {
    const val requestCamera = 1
    const val requestGallery = 2
    const val requestCrop = 3

    /**
     * The camera writes its picture into file, handed over through the FileProvider on N and later.
     */
    fun openCamera(activity: Activity, file: File) {
        val output = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(activity, "com.teldania.rewards", file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output)
        // These flags let the camera app write the picture through the content Uri it was handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCamera)
    }

    /**
     * The picked picture comes back as the data Uri of the result.
     */
    fun openGallery(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        activity.startActivityForResult(intent, requestGallery)
    }

    fun cropImage(activity: Activity, input: Uri?, output: Uri, aspectX: Int, aspectY: Int, outputX: Int, outputY: Int) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(input, "image/*")
        intent.putExtra("crop", "true")
        // aspectX:aspectY sets the shape of the crop frame and outputX by outputY the size
        // written; for example, 1, 1, 300, 300 gives a square picture of 300 by 300 pixels.
        intent.putExtra("aspectX", aspectX)
        intent.putExtra("aspectY", aspectY)
        intent.putExtra("outputX", outputX)
        intent.putExtra("outputY", outputY)
        // With return-data false the cropper writes into output instead of putting a bitmap into
        // the result intent.
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output)
        // Grants read access to input so that the cropper can open a content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCrop)
    }
}
