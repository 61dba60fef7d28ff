/*
 * Holds a notification's type, title, message, timestamps and an arbitrary content payload, with
 * value equality over all six constructor fields. The timestamps arrive in seconds and are turned
 * into display text once, at construction.
 */
package com.teldania.rewards.bean

import com.teldania.rewards.util.DateUtil

class Notification(val type: Int,
                   val title: String,
                   val message: String,
                   private val updatedAt: Long,
                   private val createdAt: Long,
                   val content: Any) {

    /**
     * Seconds are multiplied by 1000 before formatting, e.g. 1,500 becomes 1,500,000 ms; the text
     * is computed once, not on each read.
     */
    val createdText = DateUtil.formatMillis(createdAt * 1000)

    val updatedText = DateUtil.formatMillis(updatedAt * 1000)

    /**
     * Equality includes the private timestamps and defers to content's own equals, since content
     * is typed Any.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Notification) return false
        return type == other.type
                && title == other.title
                && message == other.message
                && updatedAt == other.updatedAt
                && createdAt == other.createdAt
                && content == other.content
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + content.hashCode()
        return result
    }

    override fun toString(): String {
        return "Notification(type=$type, title=$title, message=$message, updated_at=$updatedAt, created_at=$createdAt, content=$content)"
    }
}
