/*
 * Represents one offer parsed from JSON and passed between Android components as a Parcelable.
 * fromJson maps payload keys onto the constructor, writeToParcel and the Parcel constructor carry
 * the same eleven fields in one fixed order, and equals and hashCode compare all of them.
 */
package com.teldania.rewards.bean

import android.os.Parcel
import android.os.Parcelable
import com.teldania.rewards.util.DateUtil
import org.json.JSONObject

/**
 * 单个offer
 */
class Offer(val id: Int, val title: String,
            val description: String,
            val price: Double,
            private var state: Int,
            val destinationUrl: String,
            /*秒*/
            private val expiresDate: Long,
            val previewImageUrl: String,
            private val category: Int,
            val shopName: String,
            var like: Boolean) : Parcelable {

    /**
     * expiresDate is in seconds (see the constructor note), so it is scaled by 1000 before
     * formatting; the text is computed once at construction.
     */
    val expiresText = DateUtil.formatMillis(expiresDate * 1000)

    /**
     * Reads must mirror writeToParcel's order and types exactly; reordering either side shifts
     * every later field. The final byte is non-zero for a liked offer.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeDouble(price)
        parcel.writeInt(state)
        parcel.writeString(destinationUrl)
        parcel.writeLong(expiresDate)
        parcel.writeString(previewImageUrl)
        parcel.writeInt(category)
        parcel.writeString(shopName)
        parcel.writeByte(if (like) 1 else 0)
    }

    /**
     * 0 tells Android the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * like is a var and part of both equals and hashCode, so toggling it changes the offer's hash;
     * price counts as equal when compareTo returns 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Offer) return false
        return id == other.id
                && title == other.title
                && description == other.description
                && price.compareTo(other.price) == 0
                && state == other.state
                && destinationUrl == other.destinationUrl
                && expiresDate == other.expiresDate
                && previewImageUrl == other.previewImageUrl
                && category == other.category
                && shopName == other.shopName
                && like == other.like
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + state
        result = 31 * result + destinationUrl.hashCode()
        result = 31 * result + expiresDate.hashCode()
        result = 31 * result + previewImageUrl.hashCode()
        result = 31 * result + category
        result = 31 * result + shopName.hashCode()
        result = 31 * result + if (like) 1 else 0
        return result
    }

    override fun toString(): String {
        return "Offer(id=$id, title=$title, description=$description, price=$price, state=$state, destination_url=$destinationUrl, " +
        "expires_date=$expiresDate, preview_imge_url=$previewImageUrl, category=$category, shopName=$shopName, is_like=$like)"
    }


    /**
     * Android finds a Parcelable's creator through a static field named CREATOR; naming the
     * companion so provides it, and the companion also hosts fromJson.
     */
    companion object CREATOR : Parcelable.Creator<Offer> {

        /**
         * getInt, getString, getDouble and getLong throw JSONException when a key is missing or
         * not convertible, while optBoolean turns a missing is_like into false. Keys such as
         * preview_imge_url must match the payload spelling exactly.
         */
        fun fromJson(jsonObj: JSONObject) = Offer(jsonObj.getInt("id"),
                jsonObj.getString("title"),
                jsonObj.getString("description"),
                jsonObj.getDouble("price"),
                jsonObj.getInt("state"),
                jsonObj.getString("destination_url"),
                jsonObj.getLong("expires_date"),
                jsonObj.getString("preview_imge_url"),
                jsonObj.getInt("category"),
                jsonObj.getString("shop_name"),
                jsonObj.optBoolean("is_like"))


        override fun createFromParcel(parcel: Parcel): Offer {
            return Offer(parcel)
        }

        override fun newArray(size: Int): Array<Offer?> {
            return arrayOfNulls(size)
        }
    }
}
