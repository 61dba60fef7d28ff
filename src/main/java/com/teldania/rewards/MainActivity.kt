/*
 * Hosts the app's main screen: a bottom navigation bar that switches three tab fragments, a search
 * bar that toggles between a collapsed and a focused state, and a side drawer whose header and
 * menu follow the account state. A tab tap goes through navigationListener, which gets the
 * fragment from obtainFragment and hands it to switchFragment; that method hides primaryFragment
 * in the same transaction and then makes the new fragment primary. Results from the detail and
 * profile screens come back through onActivityResult, which sends them to the visible fragment or
 * refreshes the drawer header. The account listener is added in onCreate and removed in onDestroy,
 * and refreshUserInfo runs whenever the account changes.
 */
package com.teldania.rewards

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import com.teldania.rewards.account.AccountListener
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.bean.Order
import com.teldania.rewards.dialog.PromptDialog
import com.teldania.rewards.fragments.HomeFragment
import com.teldania.rewards.fragments.NotificationsFragment
import com.teldania.rewards.fragments.WalletFragment
import com.teldania.rewards.util.PreferencesUtil
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.util.HashMap

class MainActivity : AppCompatActivity() {

    // fragment tags
    val homeTag = HomeFragment::class.java.simpleName
    /**
     * The simple class names serve as fragment manager tags, so onCreate can find restored
     * fragments under the same keys.
     */
    val notificationsTag = NotificationsFragment::class.java.simpleName
    val walletTag = WalletFragment::class.java.simpleName

    // fragment cache
    private val fragmentCache = HashMap<String, Fragment>()

    /**
     * The tab currently on screen; switchFragment hides it before it shows another tab.
     */
    lateinit var primaryFragment: Fragment

    /**
     * Any login or logout reported by AccountManager redraws the drawer header.
     */
    private val accountListener = object : AccountListener {

        override fun onAccountChanged(isLogin: Boolean) {
            refreshUserInfo()
        }
    }

    /**
     * One instance per tag is created lazily, or taken from the fragment manager after a
     * recreation, and reused for the life of this activity, so switching tabs keeps each fragment's
     * state. Any tag other than the notifications or wallet tag yields the home fragment.
     */
    private fun obtainFragment(tag: String): Fragment {
        // The cache is checked first, then the fragment manager. After a recreation the cache is
        // empty, but the restored fragments are still found by tag.
        var cached = fragmentCache[tag] ?: supportFragmentManager.findFragmentByTag(tag)
        if (cached == null) {
            cached = when (tag) {
                notificationsTag -> NotificationsFragment.create()
                walletTag -> WalletFragment.create()
                else -> HomeFragment.newInstance(false)
            }
            // Only newly created fragments are cached; one found by tag is looked up in the
            // fragment manager again on each call.
            fragmentCache[tag] = cached
        }
        return cached
    }

    /**
     * commitAllowingStateLoss lets the transaction run even after state is saved, at the cost of
     * the change not being kept in that saved state.
     */
    private fun addFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment, tag)
                .commitAllowingStateLoss()
    }

    private fun switchFragment(fragment: Fragment, tag: String) {
        val ft = supportFragmentManager.beginTransaction()
        ft.hide(primaryFragment)
        // Adding a fragment that is already added throws, so one that was shown before is only
        // shown again.
        if (fragment.isAdded) {
            ft.show(fragment)
        } else {
            ft.add(R.id.fragmentContainer, fragment, tag)
        }
        // Sets the visible hint for fragments that read it to decide when to load.
        fragment.userVisibleHint = true
        ft.commitAllowingStateLoss()

        // Updated after the commit, so the next switch hides this fragment.
        primaryFragment = fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An order id comes back from the detail screen, or -1 if the extra is missing. The result
        // reaches the wallet only if the wallet is still the visible tab; otherwise it is dropped.
        if (resultCode == RESULT_OK && requestCode == walletRequestCode) {
            if (primaryFragment is WalletFragment) {
                val wallet = primaryFragment as WalletFragment
                wallet.updateOrderStatus(data!!.getIntExtra(OfferDetailActivity.EXTRA_ORDER_ID, -1))
            }
        }
        if (resultCode == RESULT_OK && requestCode == homeRequestCode) {
            if (primaryFragment is HomeFragment) {
                val home = primaryFragment as HomeFragment
                // The offer id defaults to -1 and the like flag to false when the extras are
                // absent.
                home.updateLikeState(data!!.getIntExtra(OfferDetailActivity.EXTRA_OFFER_ID, -1), data.
                        getBooleanExtra(OfferDetailActivity.EXTRA_OFFER_LIKE, false))
            }
        }
        if (resultCode == RESULT_OK && requestCode == profileRequestCode) {

            // The profile screen may have changed the name, email or photo.
            refreshUserInfo()
        }
    }

    // region Bottom Navigation

    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            // Only the home tab shows the search icon and makes the collapsed bar clickable; the
            // other tabs keep the bar visible but inert. Returning true marks the item as
            // selected.
            R.id.navigation_home -> {
                searchBarFocus.visibility = View.GONE
                search_normal.visibility = View.VISIBLE
                searchBarNormal.visibility = View.VISIBLE
                searchBarNormal.setClickable(true)

                switchFragment(obtainFragment(homeTag), homeTag)
                true
            }
            R.id.navigation_notifications -> {

                search_normal.visibility = View.GONE
                searchBarFocus.visibility = View.GONE
                searchBarNormal.visibility = View.VISIBLE
                searchBarNormal.setClickable(false)

                switchFragment(obtainFragment(notificationsTag), notificationsTag)
                true
            }
            R.id.navigation_wallet -> {

                searchBarFocus.visibility = View.GONE
                searchBarNormal.visibility = View.VISIBLE
                search_normal.visibility = View.GONE
                searchBarNormal.setClickable(false)
                switchFragment(obtainFragment(walletTag), walletTag)
                true
            }
            else -> false
        }
    }

    // endregion

    // region Activity Life Cycle

    override fun onBackPressed() {
        // Back first collapses a focused search bar, and only then falls through to the default
        // back action.
        if (searchBarFocus.visibility == View.VISIBLE) {
            KeyboardUtils.hideSoftInput(this, editSearch.windowToken)
            searchBarNormal.visibility = View.VISIBLE
            searchBarFocus.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent counts as false. Setting selectedItemId fires navigationListener, so the
        // wallet opens through the normal tab switch.
        if (intent?.getBooleanExtra("go_wallet", false) ?: false) {
            navigation.selectedItemId = R.id.navigation_wallet
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps AccountManager from calling refreshUserInfo on a destroyed activity's views.
        AccountManager.removeListener(accountListener)
    }

    override fun onResume() {
        super.onResume()
        // The notification token is uploaded on every resume, not only on launch.
        AccountManager.uploadNotificationToken()
    }

    // endregion
    fun refreshUserInfo() {


        // The name is set in both branches; the email, the login label and the photo depend on
        // hasName.
        tv_userName.text = AccountManager.user.name




        if (AccountManager.hasName()) {
            tv_email.text = AccountManager.user.email
            tv_login_info.text = getString(R.string.login_out)

            // The photo is decoded only when the path is non-empty and the file exists; otherwise
            // the image view keeps whatever it showed before.
            if (!AccountManager.user.photoPath.isNullOrEmpty()) {
                val file = File(AccountManager.user.photoPath!!)

                if (file.exists()) {
                    photo.setImageBitmap(BitmapFactory.decodeFile(AccountManager.user.photoPath!!))

                }

            }

        } else {
            tv_email.text = null
            tv_login_info.text = getString(R.string.login_in)
            // A logged-out state falls back to the bundled placeholder image.
            photo.setImageResource(R.mipmap.no_photo)
        }

    }

    // region View Life Cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view properties used below need the layout inflated first.
        setContentView(R.layout.activity_main)

        navigation.setOnNavigationItemSelectedListener(navigationListener)

        // This must be set before any tab switch, because switchFragment reads it to decide what
        // to hide. After a recreation the restored tab that is not hidden is the primary one.
        primaryFragment = listOf(homeTag, notificationsTag, walletTag).mapNotNull { supportFragmentManager.findFragmentByTag(it) }
                .firstOrNull { !it.isHidden } ?: obtainFragment(homeTag)
        // For example, after a recreation with the wallet tab showing, the wallet fragment is
        // found unhidden and already added, so nothing is added. On a fresh start a new home
        // fragment is created and added under the home tag.
        if (!primaryFragment.isAdded) addFragment(primaryFragment, homeTag)



        // Tapping the collapsed bar swaps in the focused bar, gives the input field focus and
        // opens the keyboard.
        searchBarNormal.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.visibility = View.GONE
                searchBarFocus.visibility = View.VISIBLE
                editSearch.isFocusable = true
                editSearch.isFocusableInTouchMode = true
                editSearch.requestFocus()
                KeyboardUtils.showKeyboard(this@MainActivity)
            }
        })
        // Cancel undoes the search focus the same way the back button does.
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                KeyboardUtils.hideSoftInput(this@MainActivity, editSearch.windowToken)
                searchBarNormal.visibility = View.VISIBLE
                searchBarFocus.visibility = View.GONE


            }
        })
        menu_slider.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                drawerLayout.openDrawer(Gravity.START)

            }
        })
        // The collection needs a named account; without one the login screen opens instead.
        menu_collection.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AccountManager.hasName()) {
                    val intent = Intent(this@MainActivity, CollectionActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@MainActivity, LoginActivity::class.java)
                    startActivity(intent)
                }

            }
        })
        menu_favorite.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val intent = Intent(this@MainActivity, SelectCategrary::class.java)
                startActivity(intent)


            }
        })
        // The "guide_user" flag defaults to false, so while it is unset the category screen opens
        // on every onCreate.
        val guide = PreferencesUtil.getBoolean("guide_user", false)
        if (!guide) {
            startActivity(Intent(this, SelectCategrary::class.java))
        }
        // The same item logs out when there is a named account and opens login when there isn't.
        menu_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                if (AccountManager.hasName()) {

                    AccountManager.logout()

                } else {
                    startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                }


            }
        })
        menu_profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Started for a result so that a RESULT_OK return refreshes the drawer header.
                startActivityForResult(Intent(this@MainActivity, ProfileActivity::class.java), profileRequestCode)

            }
        })

        // Draws the header once for the current state before listening for later changes.
        refreshUserInfo()
        AccountManager.addListener(accountListener)
        photo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivityForResult(Intent(this@MainActivity, ProfileActivity::class.java), profileRequestCode)

            }

        })

        // The first-launch prompt is shown on top of the fully set-up screen.
        if (AccountManager.checkFirstLaunch()) {
            PromptDialog(this, 0)
                    .show()
        }
    }

    // endregion

    // region Open OfferDetail or OrderDetail

    companion object {
        // request codes
        val homeRequestCode: Int = 1
        /**
         * These codes let onActivityResult tell which screen a result came from and which tab it
         * belongs to.
         */
        val walletRequestCode: Int = 2
        val profileRequestCode: Int = 3


    }

    fun openOfferDetail(offer: Offer) {
        // The home request code routes the returned like state to the home fragment.
        OfferDetailActivity.start(this, MainActivity.homeRequestCode, offer)
    }

    fun openOrderDetail(order: Order) {
        // Orders open the same detail screen with the order's offer, state and id, and the result
        // goes back to the wallet.
        OfferDetailActivity.start(this, MainActivity.walletRequestCode, order.offer, order.state, order.orderId)
    }


    // endregion

}
