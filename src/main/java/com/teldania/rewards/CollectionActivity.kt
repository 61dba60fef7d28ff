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
        ft.commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == MainActivity.getRequestCode()) {
            val id = data!!.getIntExtra(OfferDetailActivity.extraOfferId, -1)
            val isLike = data.getBooleanExtra(OfferDetailActivity.extraOfferLike, false)
            primaryFragment.onOfferResult(id, isLike)
        }
    }

    fun openOfferDetail(offer: Offer) {
        OfferDetailActivity.start(this, MainActivity.getRequestCode(), offer)
    }

}
