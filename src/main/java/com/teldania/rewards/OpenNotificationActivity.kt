/*
 * Prompts the user to open the system notification settings for this app, either as a first-run
 * guide or from settings. onCreate picks the mode from the intent and either hides the action bar
 * and shows a close button, or shows up navigation instead.
 */
package com.teldania.rewards

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View

import com.teldania.rewards.util.PreferencesUtil

import kotlinx.android.synthetic.main.activity_open_notification.*

class OpenNotificationActivity : BaseActionbarActivity() {
    private var fromSettings = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_notification)
        // "from_setting" chooses settings mode, with up navigation, or guide mode. Closing the
        // guide, or done, stores guide_user as true.
        fromSettings = intent.getBooleanExtra("from_setting", false)
        if (fromSettings) {
            title = "Notification"
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            close_guide.visibility = View.GONE
        } else {
            supportActionBar!!.hide()
            close_guide.visibility = View.VISIBLE
            close_guide.setOnClickListener {
                PreferencesUtil.putBoolean("guide_user", true)
                finish()
            }
        }
        done.setOnClickListener {
            // The package-name extra targets this app's own settings page, and finish means
            // returning from settings does not land back on this prompt.
            startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName))
            PreferencesUtil.putBoolean("guide_user", true)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow appears only in settings mode and just finishes, without writing
        // guide_user.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
