/*
 * Plain mutable holder of one account's fields; every field is null until set, except index, which
 * starts at 0.
 */
package com.teldania.rewards.bean

/**
 * No equals, so two users with identical fields are unequal.
 */
class User {

    var index = 0

    var token: String? = null

    var name: String? = null

    var photoPath: String? = null

    var email: String? = null

    var password: String? = null

    var favorites: List<String>? = null

    var state: String? = null
}
