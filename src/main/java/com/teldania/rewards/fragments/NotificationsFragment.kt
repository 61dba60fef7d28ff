/*
 * Shows a pull-to-refresh list of notifications fetched from the server. The list loads when the
 * view is ready, on a swipe, when the fragment becomes visible to the user, and on every account
 * change. Each load turns on the refresh spinner and requests a JSON array through ApiClient
 * inside ThreadUtil.runInBackground. Entries of type 0 and 1 become Notification objects carrying
 * an Order or an Offer. The result goes to the NotificationAdapter, and the empty-state view is
 * toggled to match.
 */
package com.teldania.rewards.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teldania.rewards.R
import com.teldania.rewards.adapter.NotificationAdapter
import com.teldania.rewards.account.AccountListener
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.bean.Notification
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.bean.Order
import com.teldania.rewards.util.ThreadUtil
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import kotlinx.android.synthetic.main.fragment_notifications.*
import org.json.JSONArray

class NotificationsFragment : Fragment() {
    /**
     * Builds a fresh fragment with no arguments and returns it typed only as Fragment.
     */
    companion object Factory {
        fun create(): Fragment {
            return NotificationsFragment()
        }
    }

    /**
     * Assigned in onActivityCreated, and both response callbacks in loadNotifications write into
     * it, so it must be set before any response arrives.
     */
    lateinit var adapter: NotificationAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // recyclerView and swipeRefreshLayout are synthetic bindings into the layout inflated by
        // onCreateView, so they resolve only while that view exists.
        recyclerView.layoutManager = LinearLayoutManager(context)

        swipeRefreshLayout.setOnRefreshListener {
            loadNotifications()
        }
        // context!! throws if the fragment has no context at this point.
        adapter = NotificationAdapter(context!!)

        recyclerView.adapter = adapter
        loadNotifications()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads only when the fragment is both shown and attached; a hint delivered before
        // attachment does nothing, and the first load then comes from onActivityCreated.
        if (isVisibleToUser && isAdded) {
            loadNotifications()
        }
    }

    private fun loadNotifications() {
        // The ?. leaves the spinner untouched when there is no view, for example when an account
        // change fires after onDestroyView but before onDestroy.
        swipeRefreshLayout?.isRefreshing = true
        ThreadUtil.runInBackground(true, Runnable { 
            ApiClient.get("https://api.rewards-service.example/notification", object : ResponseListener {
               override fun onSuccess(data: String) {
                   swipeRefreshLayout?.isRefreshing = false
                   // The body must be a JSON array; JSONArray, and the typed getters below when a
                   // field is missing, throw JSONException otherwise.
                   val orders = JSONArray(data)
                   val notifications = ArrayList<Notification>()
                   (0 until orders.length()).forEach {
                       val tmp = orders.getJSONObject(it)
                       val updatedAt = tmp.getLong("updated_at")
                       val createdAt = tmp.getLong("created_at")
                       val title = tmp.getString("title")
                       val msg = tmp.getString("msg")
                       val type = tmp.getInt("type")
                       // type 0 carries an order payload, type 1 an offer; other types are skipped
                       if (type == 0) {
                           val payload = tmp.getJSONObject("payload")
                           val order = Order.fromJson(payload)
                           notifications.add(Notification(type, title, msg, updatedAt, createdAt, order))
                       } else if (type == 1) {
                           val payload = tmp.getJSONObject("payload")
                           val offer = Offer.CREATOR.fromJson(payload)
                           notifications.add(Notification(type, title, msg, updatedAt, createdAt, offer))
                       }
                   }
                   // true means there are items, which hides the placeholder.
                   updateEmptyView(notifications.isNotEmpty())
                   adapter.setNotifications(notifications)
               }

               override fun onError(errorCode: Int, errMsg: String) {
                   swipeRefreshLayout?.isRefreshing = false
                   // Clears any list from an earlier load and shows the placeholder, so a failure
                   // never leaves stale rows.
                   adapter.setNotifications(ArrayList())
                   updateEmptyView(false)
               }
           })
         })
    }

    /**
     * have == true hides no_notifications, false shows it; the ?. makes this a no-op once the view
     * is gone.
     */
    fun updateEmptyView(have: Boolean) {
        if(have) {
            no_notifications?.visibility = View.GONE
        }else{
            no_notifications?.visibility = View.VISIBLE
        }
    }

    private val accountListener = object : AccountListener {
        // The success flag is ignored; any account change triggers a reload.
        override fun onAccountChanged(success: Boolean) {
            loadNotifications()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and removed in onDestroy, so account changes reload the list for
        // the fragment's lifetime.
        AccountManager.addListener(accountListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountManager.removeListener(accountListener)
    }

    override fun onDestroyView() {
        // Only delegates to the superclass.
        super.onDestroyView()
    }
}
