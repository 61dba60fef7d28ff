/*
 * Drives the offer detail screen under Robolectric from the user's side: each test builds
 * OfferDetailActivity from an Intent carrying an offer or an order, clicks its views, and checks
 * the activities it starts, the dialogs it shows and the HTTP requests it sends. Robolectric does
 * not route results between separately built activities, so each hop passes them on by hand with
 * receiveResult, in the order the app would. A server reply is set up with answer before the click
 * that triggers its request, and request then reads back what was sent.
 */
package com.teldania.rewards

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.bean.Order
import com.teldania.rewards.dialog.IntroduceDialog
import com.teldania.rewards.util.PathManager
import kotlinx.android.synthetic.main.activity_offer_detail.*
import kotlinx.android.synthetic.main.dialog_introduce.*
import kotlinx.android.synthetic.main.fragment_wallet.*
import kotlinx.android.synthetic.main.item_pager_introduce.view.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File

class OfferDetailTest : AppTest() {
    /**
     * Only EXTRA_OFFER is set, so the button acts on offer 1 itself rather than on an order;
     * setup() takes the activity through create, start and resume.
     */
    private fun detail(): OfferDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OfferDetailActivity::class.java)
                .putExtra(OfferDetailActivity.EXTRA_OFFER, Offer.fromJson(JSONObject(offerJson(1))))
        return Robolectric.buildActivity(OfferDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun getCashBackCreatesOrderAfterLoginAndOpensOfferAddress() {
        val activity = detail()
        activity.getCashBack.performClick()
        // With no user logged in, the first click leads to LoginActivity for a result instead of
        // sending an order.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component.className)
        // The user is logged in and the order reply set up before the login result is delivered,
        // because that result is what sends POST /orders.
        login()
        answer("POST /orders", orderJson(1, Order.STATE_3))
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
        // Idling the main looper lets the result handler run before the request body is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, JSONObject(request("POST /orders").body.readUtf8()).getInt("offer"))
        // The browser opens only after the order reply is handled asynchronously, so the test
        // waits for it instead of reading the next started activity at once.
        idleUntil { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://shop.example/1", browser.dataString)
        // The second attempt gets back an order in STATE_1; the click shows a confirmation dialog
        // first, and after its positive button that reply ends in the "only once" toast.
        answer("POST /orders", orderJson(1, Order.STATE_1))
        activity.getCashBack.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Reading the request checks that the second attempt did send a new order.
        request("POST /orders")
        idleUntil { ShadowToast.getTextOfLatestToast() == "The order can only be completed once" }
    }

    @Test
    fun uploadFromWalletOrderSendsGalleryPictureAndMarksOrderValidated() {
        // Row 0 of the wallet list is the header, so row 1 is order 7, the only order.
        val (main, wallet) = openWallet("[${orderJson(7, Order.STATE_3)}]")
        row(wallet.recyclerView, 1).performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        // The request code lets MainActivity hand the detail's result back to the wallet, which is
        // checked at the end.
        assertEquals(MainActivity.walletRequestCode, opened.requestCode)
        val detail = Robolectric.buildActivity(OfferDetailActivity::class.java, opened.intent).setup().get()
        // An order in STATE_3 makes the detail button an upload button instead of a cash-back one.
        assertEquals("Upload Documents", detail.getCashBack.text)
        detail.getCashBack.performClick()
        val uploading = shadowOf(detail).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(UploadActivity::class.java, uploading.intent).setup().get()

        File(PathManager.getSaveImagePath()).mkdirs()
        activity.findViewById<View>(R.id.select_picture).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Granting alone does not call onRequestPermissionsResult in Robolectric, so the test
        // calls it itself, with request code 2.
        activity.onRequestPermissionsResult(2, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = Uri.parse("content://media/external/images/media/5")
        // The content URI is backed by the bytes PICTURE so the upload body can be searched for
        // them.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream("PICTURE".toByteArray()))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        answer("POST /order_img", "{}")
        activity.findViewById<EditText>(R.id.et_order).setText("A123")
        activity.findViewById<View>(R.id.upload).performClick()
        val body = request("POST /order_img").body.readUtf8()
        assertTrue(body.contains("PICTURE"))
        // In the multipart body the order field holds the order id 7, one byte long, hence
        // Content-Length: 1.
        assertTrue(body.contains("name=\"order\"\r\nContent-Length: 1\r\n\r\n7"))
        assertTrue(body.contains("A123"))
        // The upload activity finishes once the reply is handled; its result code goes to the
        // detail, which finishes in turn, and the detail's result intent goes to MainActivity.
        idleUntil { activity.isFinishing }
        shadowOf(detail).receiveResult(uploading.intent, shadowOf(activity).resultCode, null)
        assertTrue(detail.isFinishing)
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).resultIntent)
        // offers[0] is the adapter's data index, one below the view row because of the header; the
        // order's state has moved from STATE_3 to STATE_1.
        assertEquals(Order.STATE_1, wallet.adapter.offers[0].state)
    }

    @Test
    fun privacyAndTermsPagesOpenFromDetail() {
        val activity = detail()
        // Each link opens WebActivity titled with the page name and loading the asset file of the
        // same name.
        for ((link, page) in listOf(activity.privacy_policy to "Privacy Policy", activity.terms_use to "Terms Of Use")) {
            link.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
            assertEquals(page, web.title)
            assertEquals("file:///android_asset/$page.html", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            // Opening the asset throws if the html file is missing, so this checks the file itself
            // and not only the URL.
            web.assets.open("$page.html").close()
        }
    }

    @Test
    fun howItWorksLastPageClosesAndPaypalScreenOpens() {
        val activity = detail()
        activity.itWorks.performClick()
        val dialog = ShadowDialog.getLatestDialog() as IntroduceDialog
        // The pager gets a height only after layout, which idling the looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.viewPager.height > 0)
        val pages = dialog.viewPager.adapter!!
        assertEquals(4, pages.count)
        val first = pages.instantiateItem(dialog.viewPager, 0) as View
        // The close button is hidden on the first page and, on the last of the four, dismisses the
        // dialog.
        assertEquals(View.INVISIBLE, first.getIt.visibility)
        val last = pages.instantiateItem(dialog.viewPager, 3) as View
        assertEquals("Get Paid", last.message_2.text)
        last.getIt.performClick()
        assertFalse(dialog.isShowing)
        activity.paypal.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PaypalActivity::class.java.name, intent.component.className)
        // Building PaypalActivity only checks that it starts without throwing.
        Robolectric.buildActivity(PaypalActivity::class.java, intent).setup()
    }
}
