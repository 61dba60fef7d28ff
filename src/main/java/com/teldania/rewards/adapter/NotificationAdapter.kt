/*
 * Adapter for a list of Notification rows that all use one layout and NotificationViewHolder;
 * setNotifications replaces the data and redraws every row.
 */
package com.teldania.rewards.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.teldania.rewards.R
import com.teldania.rewards.adapter.holder.BaseViewHolder
import com.teldania.rewards.adapter.holder.NotificationViewHolder
import com.teldania.rewards.bean.Notification

class NotificationAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Starts empty, so the list shows no rows until setNotifications is called.
     */
    private var notifications: ArrayList<Notification> = ArrayList<Notification>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindItem(holder as BaseViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun setNotifications(offers: ArrayList<Notification>) {
        // Keeps the caller's list object, so later changes the caller makes to it show up at the
        // next redraw.
        notifications = offers
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder{
        val view = inflater.inflate(R.layout.item_notification, parent, false)
        // Every view type gets the same holder, since this adapter has only one kind of row.
        return NotificationViewHolder(view)
    }

    fun bindItem(holder: BaseViewHolder?, position: Int) {
        holder!!.bind(notifications[position])
    }

}
