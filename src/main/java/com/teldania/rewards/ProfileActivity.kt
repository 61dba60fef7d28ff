/*
 * Lets the user edit their display name and profile picture, and saves both through AccountManager
 * when Save is tapped. Tapping the picture opens a two-item chooser. The camera path writes to
 * temPictureFile and the gallery path returns a content URI; either is then sent to a crop step
 * whose output is pictureFile. Camera and gallery each check their runtime permissions first, and
 * if any are denied they request them and re-enter the same method from onRequestPermissionsResult
 * once all are granted. The crop result is finally decoded into photo_profile.
 */
package com.teldania.rewards

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.util.ImagePicker
import com.teldania.rewards.util.PathManager
import com.teldania.rewards.util.PermissionUtil
import com.teldania.rewards.toast.ToastUtil
import kotlinx.android.synthetic.main.activity_profile.*
import java.io.File

class ProfileActivity : BaseActionbarActivity() {

    /**
     * Holds the final cropped image. Its absolute path is saved with the profile, and onCreate
     * shows it if the file already exists.
     */
    val pictureFile: File by lazy {
        File(PathManager.getSaveImagePath() + "photo.png")
    }

    /**
     * Holds the raw camera capture before cropping. It is only read as crop input and is never
     * shown directly.
     */
    val temPictureFile: File by lazy {
        File(PathManager.getSaveImagePath() + "offer.jpg")
    }

    private var pictureChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        et_username.setText(AccountManager.user.name)
        if (pictureFile.exists()) {
            val bmp = BitmapFactory.decodeFile(pictureFile.absolutePath)
            photo_profile.setImageBitmap(bmp)
        }
        save.setOnClickListener {
            val username = et_username.text.toString()
            if (username.isEmpty()) {
                ToastUtil.showToast(this, "Users can't be empty")
            } else {
                // The path is passed whether or not a picture was chosen in this session, so the
                // saved profile always points at the same file location.
                val path = pictureFile.absolutePath

                AccountManager.saveProfile(username, path)
                // Reports success to the activity that started this one for a result.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        photo_profile.setOnClickListener {
            showPictureChooser()
        }
    }

    fun showPictureChooser() {
        AlertDialog.Builder(this).setItems(R.array.take_picture_method) { dialog, which ->
            dialog.dismiss()
            // Index 0 of R.array.take_picture_method leads to the camera, and any other index
            // leads to the gallery.
            if (which == 0) {
                takePhoto()
            } else {
                pickFromGallery()
            }
        }.show()
    }

    fun takePhoto() {
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

        val deniedPermissions = PermissionUtil.getDeniedPermissions(this, permissions)

        if (deniedPermissions.isEmpty()) {
            ImagePicker.openCamera(this, temPictureFile)
        } else {
            // Request code 1 is matched in onRequestPermissionsResult to call takePhoto again,
            // which re-checks the permissions and then opens the camera.
            PermissionUtil.requestPermissions(this, 1, deniedPermissions)
        }
    }

    fun pickFromGallery() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

        val deniedPermissions = PermissionUtil.getDeniedPermissions(this, permissions)

        if (deniedPermissions.isEmpty()) {
            ImagePicker.openGallery(this)
        } else {
            // Request code 2 routes back to pickFromGallery after the user grants read access.
            PermissionUtil.requestPermissions(this, 2, deniedPermissions)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 1: photo taken, 2: picture picked, 3: crop finished
            if (requestCode == ImagePicker.requestCamera) {
                val out = Uri.fromFile(pictureFile)

                val input: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    input = FileProvider.getUriForFile(this, "com.teldania.rewards", temPictureFile)
                } else {
                    input = Uri.fromFile(temPictureFile)
                }

                ImagePicker.cropImage(this, input, out, 1, 1, 320, 320)
                pictureChanged = true
            } else if (requestCode == ImagePicker.requestGallery) {
                // Gallery results carry the picked image as the intent's data URI, unlike the
                // camera path, which relies on the known temp file.
                val uri = data!!.data

                val out = Uri.fromFile(pictureFile)

                ImagePicker.cropImage(this, uri, out, 1, 1, 320, 320)
                pictureChanged = true
            } else if (requestCode == ImagePicker.requestCrop) {
                // Prefers the URI returned by the crop step and falls back to pictureFile, the
                // output target that was passed to cropImage.
                val uri: Uri? = if (data != null && data.data != null) data.data else Uri.fromFile(pictureFile)
                if (uri != null) {
                    val image = contentResolver.openInputStream(uri)
                    if (image != null) {
                        // use closes the stream after decoding, even if decodeStream throws.
                        val bmp = image.use { BitmapFactory.decodeStream(it) }
                        photo_profile.setImageBitmap(bmp)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Nothing happens if any permission is denied, so the user must tap the picture again to
        // retry.
        if (PermissionUtil.allGranted(requestCode, permissions, grantResults)) {
            when (requestCode) {
                1 -> {
                    takePhoto()
                }
                2 -> {
                    pickFromGallery()
                }
            }
        }
    }
}
