/*
 * Models one order linking an Offer to a user, built from JSON by fromJson, which parses the
 * nested offer with Offer.fromJson. The init block derives display text and four state flags once,
 * so they are snapshots, and equals and hashCode cover all seven constructor fields, including the
 * nested offer.
 */
package com.teldania.rewards.bean

import com.teldania.rewards.util.DateUtil
import org.json.JSONObject

class Order(val orderId: Int,
            var state: Int,
            private val userId: Int,
            val offer: Offer,
            val orderImageUrl: String,
            private val createdAt: Long,
            private val updatedAt: Long) {

    val createdText: String
    val isState1: Boolean
    val isState2: Boolean
    val isState3: Boolean
    val isState4: Boolean


    /**
     * state is a var, yet the flags are set only here, so assigning state later leaves them
     * describing the original value; e.g. state 3 gives isState3 true and the other three false.
     */
    init {
        createdText = DateUtil.formatMillis(createdAt * 1000)
        // The flags compare against STATE_1 to STATE_4. State 0 or any other value leaves all four
        // false.
        isState1 = state == STATE_1
        isState2 = state == STATE_2
        isState3 = state == STATE_3
        isState4 = state == STATE_4
    }

    companion object {
        /**
         * Order state values
         */

        val STATE_0 = 0
        /**
         * These are var, but reassigning them does not change the isState flags of orders already
         * built.
         */
        var STATE_1 = 1
        var STATE_2 = 2
        var STATE_3 = 3
        var STATE_4 = 4

        /**
         * Key user fills userId and id fills orderId; any missing required key, in this object or
         * the nested offer, throws JSONException.
         */
        fun fromJson(jsonObj: JSONObject) = Order(jsonObj.getInt("id"),
                jsonObj.getInt("state"),
                jsonObj.getInt("user"),
                Offer.fromJson(jsonObj.getJSONObject("offer")),
                jsonObj.getString("order_imge_url"),
                jsonObj.getLong("created_at"),
                jsonObj.getLong("updated_at"))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Order) return false
        return orderId == other.orderId
                && state == other.state
                && userId == other.userId
                && offer == other.offer
                && orderImageUrl == other.orderImageUrl
                && createdAt == other.createdAt
                && updatedAt == other.updatedAt
    }

    /**
     * Because state is mutable and hashed, changing it alters the hash of an order already stored
     * in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = orderId
        result = 31 * result + state
        result = 31 * result + userId
        result = 31 * result + offer.hashCode()
        result = 31 * result + orderImageUrl.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + updatedAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "Order(id=$orderId, state=$state, user=$userId, offer=$offer, order_imge_url=$orderImageUrl, create_at=$createdAt, update_at=$updatedAt)"
    }


}
