/*
 * Adapter that shows one row per entry in the shared Category.categories list, inflating
 * item_categary and binding each entry through CategoryViewHolder.
 */
package com.teldania.rewards.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.teldania.rewards.R
import com.teldania.rewards.adapter.holder.CategoryViewHolder
import com.teldania.rewards.bean.Category

/**
 * Rows come from the shared Category.categories list. There is no setter, so the row count always
 * follows that list's size.
 */
class CategoryAdapter(context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because every holder comes from createHolder.
        bindItem(holder as CategoryViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun bindItem(holder: CategoryViewHolder?, position: Int) {
        // The position indexes the shared list directly, so the list must not shrink between
        // getItemCount and binding.
        holder!!.bind(Category.categories[position])
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): CategoryViewHolder {
        // attachToRoot is false so that RecyclerView attaches the row view itself.
        val view = inflater.inflate(R.layout.item_categary, parent, false)
        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return Category.categories.size
    }


}
