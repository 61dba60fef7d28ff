/*
 * Stores the user as a row in the user table and converts it to and from User objects. The
 * database handle opens lazily on the first call, which may create or upgrade the table through
 * the shared helper. Rows are found by the user id column, not by the auto-increment row id.
 * insertUser adds a row that holds only that id. Each update method fills a ContentValues with
 * just the columns it changes and passes it to updateById.
 */
package com.teldania.rewards.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.teldania.rewards.bean.User

/**
 * 数据库的增删改查能力
 */

object UserDao {

    /**
     * Kept as its own Lazy so the writable database is opened only when a query or an update first
     * runs.
     */
    private val lazyDb = lazy {
        CashSqliteHelper.instance.writableDatabase
    }

    private val db: SQLiteDatabase by lazyDb

    //获取用户
    fun queryUser(): User? {
        //读取第一条用户记录，没有记录时返回null
        val cursor = db.rawQuery("SELECT * FROM ${UserTable.tableName}", null)
        // Only the first row is read, even if there are several; the also block closes the cursor
        // on both branches.
        return if (cursor.moveToNext()) {
            User().apply {
                // index is filled from the user id column, not the row id, so it is the same id
                // that the update methods later match on.
                index = cursor.getInt(cursor.getColumnIndex(UserTable.userIdColumn))
                name = cursor.getString(cursor.getColumnIndex(UserTable.nameColumn))
                email = cursor.getString(cursor.getColumnIndex(UserTable.emailColumn))
                password = cursor.getString(cursor.getColumnIndex(UserTable.passwordColumn))
                photoPath = cursor.getString(cursor.getColumnIndex(UserTable.photoColumn))
                token = cursor.getString(cursor.getColumnIndex(UserTable.tokenColumn))
                state = cursor.getString(cursor.getColumnIndex(UserTable.stateColumn))
                // Favorites are stored joined with a comma and a space, so ["a","b"] is saved as
                // "a, b" and splits back to the same list; an empty stored string gives a list
                // with one empty item, and a null column gives null.
                favorites = cursor.getString(cursor.getColumnIndex(UserTable.favoritesColumn))?.split(", ")
            }
        } else {
            null;
        }.also { cursor.close() }
    }

    //更新收藏列表
    fun updateFavorites(id: Int, favorites: List<String>) {
        val cv = ContentValues()
        // joinToString uses a comma and a space by default, which is the separator queryUser
        // splits on.
        cv.put(UserTable.favoritesColumn, favorites.joinToString { it })
        updateById(cv, id)
    }

    //按用户id更新记录
    private fun updateById(cv: ContentValues, id: Int) {
        // Matches rows by user id; if no row has that id, nothing changes and no error is raised.
        db.update(UserTable.tableName, cv, "${UserTable.userIdColumn} = ?", arrayOf(id.toString()))
    }

    //修改用户账户信息
    fun updateAccount(id: Int, email: String, password: String, token: String, state: String) {
        val cv = ContentValues()
        cv.put(UserTable.emailColumn, email)
        cv.put(UserTable.passwordColumn, password)
        cv.put(UserTable.tokenColumn, token)
        cv.put(UserTable.stateColumn, state)//更新账户状态
        updateById(cv, id)
    }

    //更新用户信息，资料修改
    fun updateProfile(id: Int, name: String, photo: String) {
        val cv = ContentValues()
        cv.put(UserTable.nameColumn, name)
        cv.put(UserTable.photoColumn, photo)
        updateById(cv, id)
    }

    //插入用户
    fun insertUser(id: Int) {
        val cv = ContentValues()
        cv.put(UserTable.userIdColumn, id)
        // All other columns stay null until an update fills them.
        db.insert(UserTable.tableName, null, cv)
    }

    //清空用户记录
    fun clearUser(id: Int) {
        // Blanks the name, password, token, state and photo, but keeps the email, favorites and
        // user id, so the row can still be found by its id.
        val cv = ContentValues()
        cv.put(UserTable.passwordColumn, "")
        cv.put(UserTable.nameColumn, "")
        cv.put(UserTable.tokenColumn, "")
        cv.put(UserTable.stateColumn, "")
        cv.put(UserTable.photoColumn, "")
        updateById(cv, id)
    }
}
