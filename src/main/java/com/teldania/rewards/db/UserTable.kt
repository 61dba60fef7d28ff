/*
 * Each const is inlined where it is used, so renaming one changes the SQL of every caller at once
 * but not a table already stored on the device.
 */
package com.teldania.rewards.db

/**
 * Table and column names of the user table that CashSqliteHelper creates and UserDao reads.
 */
object UserTable {
    const val tableName = "user"
    const val rowIdColumn = "_id"
    const val userIdColumn = "user_id"
    const val nameColumn = "name"
    const val emailColumn = "email"
    const val passwordColumn = "password"
    const val photoColumn = "photo"
    const val tokenColumn = "token"
    const val stateColumn = "state"
    const val favoritesColumn = "favorites"
}
