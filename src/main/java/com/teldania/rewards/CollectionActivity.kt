/*
 * Hosts a HomeFragment created with true and keeps a reference to it. Opening an offer starts the
 * detail screen for a result under the shared home request code. When that screen returns, its
 * like flag is pushed back into the fragment's list.
 */
package com.teldania.rewards

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.fragments.HomeFragment

class CollectionActivity : BaseActionbarActivity() {

    lateinit var primaryFragment: HomeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection)
        primaryFragment = HomeFragment.newInstance(true)
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.fragment_container_collection, primaryFragment)
        // Allowing state loss means the add is not rejected if the state was already saved, though
        // the fragment is then not restored.
        ft.commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == MainActivity.homeRequestCode) {
            // A result without an offer id yields -1, which is passed to the fragment unchanged.
            val id = data!!.getIntExtra(OfferDetailActivity.EXTRA_OFFER_ID, -1)
            val isLike = data.getBooleanExtra(OfferDetailActivity.EXTRA_OFFER_LIKE, false)
            primaryFragment.updateLikeState(id, isLike)
        }
    }

    fun openOfferDetail(offer: Offer) {
        OfferDetailActivity.start(this, MainActivity.homeRequestCode, offer)
    }

}
