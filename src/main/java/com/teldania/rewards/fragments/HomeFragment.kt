/*
 * Shows a list of offers that is fetched from one of two server lists, chosen by a flag fixed in
 * the fragment's arguments. onActivityCreated sets up the list, the adapter and the refresh
 * gesture, then calls loadOffers. loadOffers runs the request through ThreadUtil and ApiClient,
 * parses the answer into Offer objects and passes them to the adapter through showOffers. An
 * AccountManager listener is added in onCreate and removed in onDestroy, and every account change
 * calls loadOffers again. Both showOffers and updateLikeState use the lateinit adapter, so they
 * need onActivityCreated to have run first.
 */
package com.teldania.rewards.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teldania.rewards.R
import com.teldania.rewards.account.AccountListener
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.adapter.OfferAdapter
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.util.ThreadUtil
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import kotlinx.android.synthetic.main.fragment_home.*
import org.json.JSONArray

/**
 * Lists the offers, or in collection mode the user's liked offers. Reloads on pull-to-refresh and on
 * every account change.
 */
class HomeFragment : Fragment() {
    companion object {
        /**
         * Argument key for the collection flag; loadOffers reads it with !! on every load, so the
         * fragment has to be made through newInstance.
         */
        private const val argCollection = "is_collection"

        fun newInstance(isCollection: Boolean): HomeFragment {
            val fragment = HomeFragment()
            // The flag goes into arguments rather than a field so that it survives the system
            // recreating the fragment.
            fragment.arguments = Bundle().apply { putBoolean(argCollection, isCollection) }
            return fragment
        }
    }

    lateinit var adapter: OfferAdapter

    /**
     * The success flag is ignored: a login, a logout and a failed change all reload the list.
     */
    private val accountListener = object : AccountListener {
        override fun onAccountChanged(success: Boolean) {
            loadOffers()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener stays registered for the fragment's whole life, not just while its view
        // exists; onDestroy drops it so that AccountManager keeps no reference to a destroyed
        // fragment.
        AccountManager.addListener(accountListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountManager.removeListener(accountListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context!!)
        swipeRefreshLayout.setOnRefreshListener {
            loadOffers()
        }
        // The adapter starts empty and the loadOffers call below fills it.
        adapter = OfferAdapter(context!!, ArrayList())
        recyclerView.adapter = adapter
        loadOffers()
    }

    private fun loadOffers() {
        // The ?. skips the spinner when the view is already gone, as when an answer arrives late.
        swipeRefreshLayout?.isRefreshing = true
        // Collection mode reads the liked offers and otherwise reads the full list; both answers
        // are a JSON array of offers.
        val url = if (arguments!!.getBoolean(argCollection)) {
            "https://api.offers-service.example/offer_like"
        } else {
            "https://api.offers-service.example/offers"
        }
        ThreadUtil.runInBackground(true, Runnable {
            ApiClient.get(url, object : ResponseListener {
                override fun onSuccess(data: String) {
                    swipeRefreshLayout?.isRefreshing = false
                    // Each array element becomes one Offer, in server order; for example, an array
                    // of offers 1 and 2 gives two rows with offer 1 first.
                    val array = JSONArray(data)
                    showOffers((0 until array.length()).map { Offer.fromJson(array.getJSONObject(it)) })
                }

                override fun onError(errorCode: Int, errMsg: String) {
                    swipeRefreshLayout?.isRefreshing = false
                    // A failed load leaves an empty list.
                    showOffers(ArrayList())
                }
            })
        })
    }

    private fun showOffers(offers: List<Offer>) {
        // The whole list is replaced, so the adapter is told that all rows changed.
        adapter.setOffers(offers)
        adapter.notifyDataSetChanged()
    }

    /**
     * Applies the like state that the detail screen hands back for an offer.
     */
    fun updateLikeState(id: Int, isLike: Boolean) {
        // Only the row of the offer with this id changes its like mark.
        adapter.setOfferChecked(id, isLike)
    }
}
