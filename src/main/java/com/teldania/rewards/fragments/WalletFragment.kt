/*
 * Shows the user's orders in a pull-to-refresh list, loading them from the server when the view is
 * ready, on a swipe, on becoming visible, and on account changes. loadOrders fetches a JSON array
 * inside ThreadUtil.runInBackground and maps every element through Order.fromJson into
 * WalletAdapter.offers; an error replaces that list with an empty one. updateOrderStatus searches
 * the same list, so it reaches only orders from the latest load.
 */
package com.teldania.rewards.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teldania.rewards.R
import com.teldania.rewards.adapter.WalletAdapter
import com.teldania.rewards.account.AccountListener
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.bean.Order
import com.teldania.rewards.util.ThreadUtil
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import kotlinx.android.synthetic.main.fragment_wallet.*
import org.json.JSONArray

class WalletFragment : Fragment() {
    companion object Factory {
        fun create(): Fragment {
            return WalletFragment()
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy, so it reloads for the fragment's whole
     * lifetime, whatever the success flag.
     */
    private val accountListener = object : AccountListener {
        override fun onAccountChanged(success: Boolean) {
            loadOrders()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AccountManager.addListener(accountListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountManager.removeListener(accountListener)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    /**
     * Set in onActivityCreated; the loadOrders callbacks and updateOrderStatus read it, so neither
     * may run before then.
     */
    lateinit var adapter: WalletAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context!!)

        swipeRefreshLayout.setOnRefreshListener {
            loadOrders()
        }
        adapter = WalletAdapter(context!!)

        recyclerView.adapter = adapter


        loadOrders()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Same gate as any visibility reload: attached and shown, otherwise the initial load in
        // onActivityCreated covers it.
        if (isVisibleToUser && isAdded) {
            loadOrders()
        }
    }

    private fun loadOrders() {
        // The ?. skips the spinner when the view no longer exists.
        swipeRefreshLayout?.isRefreshing = true
        ThreadUtil.runInBackground(true, Runnable {
            ApiClient.get("https://api.rewards-service.example/orders", object : ResponseListener {
                override fun onSuccess(data: String) {
                   swipeRefreshLayout?.isRefreshing = false
                    val orders = JSONArray(data)
                    val offers = ArrayList<Order>()
                    (0 until orders.length()).mapTo(offers) {
                        val tmp = orders.getJSONObject(it)
                        Order.fromJson(tmp)
                    }
                    adapter.offers = offers
                }

                override fun onError(errorCode: Int, errMsg: String) {
                    swipeRefreshLayout?.isRefreshing = false
                    // No empty-state view here; a failure simply shows an empty list.
                    adapter.offers = ArrayList()
                }
            })
        })


    }


    /**
     * Mutates the Order object held in adapter.offers in place; with orders 5 and 7 loaded,
     * updateOrderStatus(7) changes only the second, and with duplicate ids only the first match
     * changes.
     */
    fun updateOrderStatus(orderId: Int){
        Log.e("devuser", orderId.toString())
        // firstOrNull gives null when no order matches, so no state is set.
        var order = adapter.offers.firstOrNull() { it.orderId == orderId}
        order?.state = Order.STATE_1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
