/*
 * Mutable holder of three float components, all starting at zero.
 */
package com.teldania.rewards.bean

class Coordinates {

    var x = 0f
    var y = 0f
    var z = 0f
}
