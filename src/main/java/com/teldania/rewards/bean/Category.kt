/*
 * Builds, once on first access, a fixed list of nine shopping categories, each pairing a display
 * name with a drawable icon. The list and its Category objects are shared, so toggling selected on
 * one is seen by every reader.
 */
package com.teldania.rewards.bean

import android.support.annotation.DrawableRes
import com.teldania.rewards.R
import com.teldania.rewards.account.AccountManager

class Category(val name: String, @DrawableRes val iconRes: Int) {

    /**
     * Var so it can be toggled after the list is built.
     */
    var selected = false

    companion object {

        // Categories the user has in favorites start out selected
        val categories: List<Category> by lazy {
            ArrayList<Category>().apply {
                add(Category("Accessories", R.drawable.selector_categary_item_1))
                add(Category("Clothing", R.drawable.selector_categary_item_2))
                add(Category("Electronics", R.drawable.selector_categary_item_3))
                add(Category("Gifts", R.drawable.selector_categary_item_4))
                add(Category("Health&Beauty", R.drawable.selector_categary_item_5))
                add(Category("Pets", R.drawable.selector_categary_item_6))
                add(Category("Shoes", R.drawable.selector_categary_item_7))
                add(Category("Sports", R.drawable.selector_categary_item_8))
                add(Category("Toys&Kits", R.drawable.selector_categary_item_9))
                // Read only when the lazy block first runs, so later favorite changes don't
                // reselect anything; null leaves all nine unselected, and matching is by exact
                // name.
                val favorites = AccountManager.user.favorites
                if (favorites != null) {
                    forEach {
                        if (favorites.contains(it.name)) {
                            it.selected = true
                        }
                    }
                }
            }
        }
    }
}
