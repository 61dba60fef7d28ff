/*
 * Checks the wallet and notifications tabs of MainActivity: how notifications are listed and
 * opened, how the wallet header sums orders by state, how an order row opens its detail, and how
 * the withdraw button reacts to each reply from the server. Rows are read from the RecyclerView
 * through the helper row, with the wallet header at position 0.
 */
package com.teldania.rewards

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.teldania.rewards.bean.Order
import com.teldania.rewards.dialog.PaypalDialog
import com.teldania.rewards.fragments.NotificationsFragment
import com.teldania.rewards.util.DateUtil
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_paypal.*
import kotlinx.android.synthetic.main.fragment_notifications.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class WalletTest : AppTest() {
    /**
     * Reads a row's TextView as a String so rows can be compared as joined text.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Builds one notification as the server sends it; the payload is raw JSON, an order or offer
     * object, inserted unquoted.
     */
    private fun notification(type: Int, payload: String) =
            """{"updated_at":1700000000,"created_at":1700000000,"title":"Title $type","msg":"Message $type","type":$type,"payload":$payload}"""

    @Test
    fun notificationsTabListsOrderAndOfferNotifications() {
        login()
        answer("GET /notification", "[]")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigation.selectedItemId = R.id.navigation_notifications
        val fragment = main.primaryFragment as NotificationsFragment
        // An empty reply shows the empty-state view, which the test waits for before refreshing.
        idleUntil { fragment.no_notifications.visibility == View.VISIBLE }
        // Types 0 and 1 carry an order and an offer; type 7, with an empty payload, does not
        // become a row, so two rows are expected.
        answer("GET /notification", "[${notification(0, orderJson(5, Order.STATE_1))},${notification(1, offerJson(6))},${notification(7, "{}")}]")
        pullToRefresh(fragment.swipeRefreshLayout)
        idleUntil { fragment.adapter.itemCount == 2 }
        assertEquals(View.GONE, fragment.no_notifications.visibility)
        val orderRow = row(fragment.recyclerView, 0)
        assertEquals("Title 0 Message 0", text(orderRow, R.id.title_notification) + " " + text(orderRow, R.id.message_notification))
        orderRow.performClick()
        val order = shadowOf(main).nextStartedActivityForResult
        // An order notification opens the detail for a wallet result and passes the order's state;
        // an offer notification uses the home request code instead.
        assertEquals(MainActivity.walletRequestCode, order.requestCode)
        assertEquals(Order.STATE_1, order.intent.getIntExtra(OfferDetailActivity.EXTRA_ORDER_STATE, -1))
        row(fragment.recyclerView, 1).performClick()
        val offer = shadowOf(main).nextStartedActivityForResult
        assertEquals(MainActivity.homeRequestCode, offer.requestCode)
    }

    @Test
    fun walletShowsTotalsAndOpensOrderInItsState() {
        // Orders are (id, state, amount): two in state 2 with 1.1 and 2.2, one in state 1 with
        // 4.0, and one in state 4 with 5.5.
        val (main, wallet) = openWallet("[${orderJson(1, 2, 1.1)},${orderJson(2, 2, 2.2)},${orderJson(3, 1, 4.0)},${orderJson(4, 4, 5.5)}]")
        val list = wallet.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val header = row(list, 0)
        // The header puts state 2 into money, shown as 3.3 rather than the raw double sum
        // 3.3000000000000003, state 1 into pending, 4.0, and only state 4 into lifetime, 5.5.
        assertEquals("3.3 4.0 5.5", "${text(header, R.id.money)} ${text(header, R.id.money_pending)} ${text(header, R.id.money_lifetime)}")
        assertTrue(header.findViewById<View>(R.id.getCash).isEnabled)
        // Row 4 is order 4, since row 0 is the header.
        val paid = row(list, 4)
        assertEquals("Shop 4 \$5.5", text(paid, R.id.shopName) + " " + text(paid, R.id.money))
        // The expected text is built with the same formatter and string resource the row uses, so
        // it does not depend on the zone the test runs in.
        assertEquals(main.getString(R.string.activated_on_time, DateUtil.formatMillis(1700000000000)), text(paid, R.id.activated_time))
        paid.performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        assertEquals(4, opened.intent.getIntExtra(OfferDetailActivity.EXTRA_ORDER_ID, -1))
        val detail = Robolectric.buildActivity(OfferDetailActivity::class.java, opened.intent).setup().get()
        val button = detail.findViewById<TextView>(R.id.getCashBack)
        // A paid order opens the detail by its id, with the button showing Order Paid and
        // disabled.
        assertEquals("Order Paid", button.text)
        assertFalse(button.isEnabled)
    }

    @Test
    fun withdrawAsksPaypalEmailThenAsksAgain() {
        val header = row(openWallet("[${orderJson(1, 2)}]").second.view!!.findViewById(R.id.recyclerView), 0)
        // The PAPLY_IS_NULL state leads to the PaypalDialog asking for an email.
        answer("GET /withdraw_request", "{\"success\":false,\"state\":\"PAPLY_IS_NULL\"}")
        header.findViewById<View>(R.id.getCash).performClick()
        // The withdraw request carries the logged-in token as "token tok1".
        assertEquals("token tok1", request("GET /withdraw_request").getHeader("Authorization"))
        idleUntil { ShadowDialog.getLatestDialog() is PaypalDialog }
        val dialog = ShadowDialog.getLatestDialog() as PaypalDialog
        dialog.email.setText("ann@pay")
        assertFalse(dialog.ok.isEnabled)
        dialog.email.setText("ann@pay.co")
        // Both replies are set before OK, because a successful PayPal setting is followed by a
        // second withdraw request without another click.
        answer("POST /setting_paypal", "{}")
        answer("GET /withdraw_request", "{\"success\":true,\"state\":\"PENDDING\"}")
        dialog.ok.performClick()
        assertEquals("ann@pay.co", JSONObject(request("POST /setting_paypal").body.readUtf8()).getString("paypal"))
        idleUntil { ShadowToast.getTextOfLatestToast() == "Set the Paypal E-mail successfully" }
        request("GET /withdraw_request")
        idleUntil { ShadowToast.getTextOfLatestToast() == "To apply for cash withdrawals success" }
    }

    @Test
    fun withdrawShowsEachReasonTheServerGives() {
        val header = row(openWallet("[${orderJson(1, 2)}]").second.view!!.findViewById(R.id.recyclerView), 0)
        // Each refusal state maps to its own toast; the same header button is clicked in every
        // round.
        for ((answer, toast) in listOf(
                "{\"success\":false,\"state\":\"NONE_COMPLETE_ORDER\"}" to "To complete the order to get rewards",
                "{\"success\":false,\"state\":\"ONLY_BONUS_ORDER\"}" to "You must complete an order to extract bounty",
                "{\"success\":false,\"state\":\"ALREADY_PENDDING\"}" to "Please do not repeat to submit application for withdrawal")) {
            answer("GET /withdraw_request", answer)
            header.findViewById<View>(R.id.getCash).performClick()
            request("GET /withdraw_request")
            idleUntil { ShadowToast.getTextOfLatestToast() == toast }
        }
        // A 401 reply shows the server's error text as the toast.
        answer("GET /withdraw_request", "{\"error\":\"Please log in first\"}", 401)
        header.findViewById<View>(R.id.getCash).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Please log in first" }
    }
}
