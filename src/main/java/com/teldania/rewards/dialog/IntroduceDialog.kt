/*
 * Shows a full-screen introduction carousel of four pages with a close button. The init block sets
 * the content view first, because viewPager and close are looked up in that layout. The inner
 * adapter then builds pages on demand from one shared item layout, filling in each page's own
 * texts and images. Only the last page shows the getIt button, which closes the dialog as close
 * does.
 */
package com.teldania.rewards.dialog

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teldania.rewards.R
import com.cytazo.account.multispace.dialog.FullScreenDialog
import kotlinx.android.synthetic.main.dialog_introduce.*
import kotlinx.android.synthetic.main.item_pager_introduce.view.*

class IntroduceDialog(context: Context) : FullScreenDialog(context){

    init {
        setContentView(R.layout.dialog_introduce)
        viewPager.adapter = IntroducePagerAdapter(context)
        close.setOnClickListener{
            dismiss()
        }
    }

    // Inner so that the last page's button can call the outer dialog's dismiss().
    inner class IntroducePagerAdapter(private val context: Context) : PagerAdapter() {

        /**
         * instantiateItem returns the same View it adds, so identity links a page to its key
         * object.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Fixed at four to match the branches in instantiateItem; a position outside 0..3 would
         * get the item layout unfilled.
         */
        override fun getCount(): Int = 4

        /**
         * Undoes the addView in instantiateItem, where obj is the View returned.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(context).inflate(R.layout.item_pager_introduce, container, false)
            when (position) {
                0 -> {
                    view.message_2.setText("Create An Account")
                    view.message_3.setText(context.getString(R.string.create_account_tips))
                    view.getIt.visibility = View.INVISIBLE
                    view.indicator.setImageResource(R.mipmap.carousel_1)
                    view.image_introduce.setImageResource(R.mipmap.work_img1)

                }
                1 -> {
                    view.message_2.setText("Start Shopping")
                    view.message_3.setText("Tap the offers you like, and start shopping.")
                    view.getIt.visibility = View.INVISIBLE
                    view.indicator.setImageResource(R.mipmap.carousel_2)
                    view.image_introduce.setImageResource(R.mipmap.work_img2)
                }
                2 -> {
                    view.message_2.setText("Upload Validations")
                    view.message_3.setText(context.getString(R.string.upload_validations_tips))
                    view.getIt.visibility = View.INVISIBLE
                    view.indicator.setImageResource(R.mipmap.carousel_3)
                    view.image_introduce.setImageResource(R.mipmap.work_img3)
                }
                3 -> {
                    view.message_2.setText("Get Paid")
                    view.message_3.setText(context.getString(R.string.get_paid_tips))
                    // Only here does the button become visible and get a click handler.
                    view.getIt.visibility = View.VISIBLE
                    view.indicator.setImageResource(R.mipmap.carousel_4)
                    view.image_introduce.setImageResource(R.mipmap.work_img4)
                    view.getIt.setOnClickListener {
                        dismiss()
                    }
                }
            }
            // The page must be added to the container here; the returned view is what
            // isViewFromObject compares.
            container.addView(view)
            return view
        }
    }
}
