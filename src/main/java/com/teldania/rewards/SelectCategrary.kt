/*
 * Shows a three-column grid of categories for picking favorites, either as a step of the first-run
 * guide or from settings, depending on the from_setting extra. Every way out of the screen marks
 * the guide as done in preferences, and the Next button also saves the names of the selected
 * categories. In guide mode the action bar is hidden and a close control is shown instead; in
 * settings mode an up arrow is shown.
 */
package com.teldania.rewards

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View
import com.teldania.rewards.adapter.CategoryAdapter
import com.teldania.rewards.adapter.decoration.SpacingDecoration
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.bean.Category
import com.teldania.rewards.util.PreferencesUtil
import kotlinx.android.synthetic.main.activity_select_categrary.*

class SelectCategrary : AppCompatActivity() {

    // Read once in onCreate and checked again by the Next handler to decide whether to open the
    // next guide screen.
    private var fromSettings = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_categrary)

        fromSettings = intent.getBooleanExtra("from_setting", false)

        if (fromSettings) {
            title = "Favorite categories"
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


        recyclerView.adapter = CategoryAdapter(this)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.addItemDecoration(SpacingDecoration())
        nextStep.setOnClickListener {
            // Saves the name of each entry in Category.categories whose selected flag is set. An
            // empty list is saved if none are selected.
            AccountManager.saveFavorites(Category.categories.filter { it.selected }.map { it.name })
            PreferencesUtil.putBoolean("guide_user", true)
            // In guide mode the notification screen is the guide's second step.
            if (!fromSettings) {
                startActivity(Intent(this, OpenNotificationActivity::class.java))
            }
            finish()
        }
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    // The up arrow exists only in settings mode, because guide mode hides the action bar. It
    // finishes without saving selections.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            PreferencesUtil.putBoolean("guide_user", true)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
