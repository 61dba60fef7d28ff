package com.teldania.rewards.bean

/**
 * No equals, so two filters with identical fields are unequal.
 */
class SearchFilter {

    var index = 0

    var keyword: String? = null

    var brand: String? = null

    var color: String? = null

    var size: String? = null

    var material: String? = null

    var tags: List<String>? = null

    var sort: String? = null
}
