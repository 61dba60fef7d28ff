/*
 * Lets the user attach an order screenshot, taken with the camera or picked from the gallery, and
 * upload it with a typed order number for the order id passed in the launching intent. Tapping the
 * picture opens a source chooser. The camera and gallery paths each check permissions first; if
 * any are denied they request them with code 1 or 2, and onRequestPermissionsResult calls the same
 * open method again once all are granted. onActivityResult shows a preview and sets
 * isPictureSelected. The upload button needs a valid order id, a picture and a non-empty order
 * number before uploadOrder sends the file in the background behind a progress dialog.
 */
package com.teldania.rewards

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldania.rewards.dialog.DialogFactory
import com.teldania.rewards.toast.showToast
import com.teldania.rewards.util.ImagePicker
import com.teldania.rewards.util.PathManager
import com.teldania.rewards.util.PermissionUtil
import com.teldania.rewards.util.ThreadUtil
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import java.io.File

class UploadActivity : BaseActionbarActivity() {
    /**
     * Progress dialog, built on first use and shown while an upload is running.
     */
    val dialog: Dialog by lazy { DialogFactory.createDialog(this) }
    /**
     * Camera captures and gallery picks are written to this fixed file, and the upload always sends
     * this file's path. A new picture overwrites the previous one.
     */
    val pictureFile: File by lazy { File(PathManager.getSaveImagePath() + "offer.jpg") }
    /**
     * Set only in onActivityResult after a camera or gallery result with RESULT_OK; the upload
     * button refuses to send until it is true.
     */
    var isPictureSelected = false
        private set
    /**
     * -1 means no usable order id, and the upload button then shows an error instead of uploading.
     */
    var orderId = -1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload)
        // A missing "order_id" extra leaves the value at -1.
        orderId = intent.getIntExtra("order_id", -1)
        findViewById<ImageView>(R.id.select_picture).setOnClickListener {
            showPictureSourceDialog()
        }

        findViewById<Button>(R.id.upload).setOnClickListener {
            // The order id is checked first, so a bad id is reported even when the picture and
            // order number are both present.
            if (orderId == -1) {
                this@UploadActivity.showToast("The order is invalid")
            } else if (isPictureSelected && findViewById<EditText>(R.id.et_order).text.toString().isNotEmpty()) {
                uploadOrder(orderId, findViewById<EditText>(R.id.et_order).text.toString(), pictureFile.absolutePath)
            } else {
                this@UploadActivity.showToast("Please enter the order number and order screenshots")
            }
        }
    }

    fun showPictureSourceDialog() {
        AlertDialog.Builder(this)
                .setItems(R.array.take_picture_method, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.dismiss()
                        if (which == 0) {
                            openCamera()
                        } else {
                            openGallery()
                        }
                    }
                }).show()
    }

    fun openCamera() {
        // The camera needs both permissions; only the denied ones are requested, under code 1.
        val deniedPermissions = PermissionUtil.getDeniedPermissions(this,
                arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
        if (deniedPermissions.isEmpty()) {
            ImagePicker.openCamera(this, pictureFile)
        } else {
            PermissionUtil.requestPermissions(this, 1, deniedPermissions)
        }
    }

    fun openGallery() {
        val deniedPermissions = PermissionUtil.getDeniedPermissions(this,
                arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE))
        if (deniedPermissions.isEmpty()) {
            ImagePicker.openGallery(this)
        } else {
            // Code 2 sends the grant result back to openGallery through
            // onRequestPermissionsResult.
            PermissionUtil.requestPermissions(this, 2, deniedPermissions)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The camera was given pictureFile to write into, so the preview loads that file
            // directly.
            if (requestCode == ImagePicker.requestCamera) {
                Glide.with(App.instance)
                        .load(pictureFile)
                        .apply(RequestOptions.placeholderOf(R.mipmap.upload_img_btn).error(R.mipmap.upload_img_btn))
                        .into(findViewById<ImageView>(R.id.select_picture))
                isPictureSelected = true
            } else if (requestCode == ImagePicker.requestGallery) {
                // A gallery result arrives as a content Uri in the returned intent; it is copied
                // into pictureFile, which the upload sends.
                val uri = data!!.data
                // use closes both the input and output streams, even when the copy throws.
                contentResolver.openInputStream(uri).use { input -> pictureFile.outputStream().use { input.copyTo(it) } }
                // The preview loads from the original Uri, while the upload sends the copy in
                // pictureFile.
                Glide.with(App.instance).load(uri)
                        .apply(RequestOptions.placeholderOf(R.mipmap.upload_img_btn).error(R.mipmap.upload_img_btn))
                        .into(findViewById<ImageView>(R.id.select_picture))
                isPictureSelected = true
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If any permission is refused, nothing opens and the user has to tap the picture again.
        val done = PermissionUtil.allGranted(requestCode, permissions, grantResults)
        // These codes match the ones passed to requestPermissions in openCamera (1) and
        // openGallery (2).
        when (requestCode) {
            1 -> if (done) {
                openCamera()
            }
            2 -> if (done) {
                openGallery()
            }
        }

    }

    private fun uploadOrder(orderId: Int, orderNo: String, path: String) {
        // uploadFiles takes a list of paths; here it holds only the single screenshot.
        val paths = listOf(path)
        dialog.show()
        ThreadUtil.runInBackground(true, Runnable {
            // The order id and order number are sent as the form fields "order" and "orderNo" with
            // the file.
            ApiClient.uploadFiles("http://api.app-server.example/order_img", object : ResponseListener{
                override fun onSuccess(data: String) {
                    dialog.dismiss()
                    this@UploadActivity.showToast("upload successfully")
                    // RESULT_OK tells the launching screen that the upload succeeded before this
                    // screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(errCode: Int, errMsg: String) {
                    dialog.dismiss()
                    // On an error the screen stays open with its inputs, so the user can try
                    // again.
                    this@UploadActivity.showToast(errMsg)
                }

            }, paths, hashMapOf("order" to orderId.toString(), "orderNo" to orderNo))
        })
    }
}
