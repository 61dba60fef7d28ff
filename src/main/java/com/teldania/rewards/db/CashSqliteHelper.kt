/*
 * Owns the app's SQLite database and defines its one user table, whose column names come from
 * UserTable. Callers reach it through the lazy shared instance. The SQL strings are set during
 * construction, so they are ready before onCreate runs, which happens only when the database is
 * first opened. onCreate creates the table if it is absent. onUpgrade drops the table and creates
 * it again, so every stored row is lost on a version change.
 */
package com.teldania.rewards.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.teldania.rewards.App

//创建管理数据库的Helper类
class CashSqliteHelper(context: Context) :
        SQLiteOpenHelper(context, "db_app", null, 0x65) {

    //单例

    companion object {

        /**
         * Built on first access with the application context, so App.instance must already exist
         * by then; every later access reuses the same helper.
         */
        val instance by lazy {
            CashSqliteHelper(context = App.instance)
        }

    }

    //当数据库創建時调用的方法
    override fun onCreate(db: SQLiteDatabase?) {
        //写入：sql语句，创建数据库表格
        //脚本功能：如果表不存在，就创建它
        db?.execSQL(createTable)
    }

    //当数据库版本更新时调用此方法
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        //删除旧表
        db?.execSQL(dropTable)
        //删除后，再使用oncreate方法，再创建
        onCreate(db)
    }

    // sql语句：数据库表格的脚本
    //drop:数据库删表语法 以具体的表名作为结尾
    private val dropTable = "DROP TABLE ${UserTable.tableName};"
    //creat：数据库创建表格语法
    private val createTable =
            "CREATE TABLE IF NOT EXISTS ${UserTable.tableName}(" +
                    "${UserTable.rowIdColumn} INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , " +
                    "${UserTable.nameColumn} VARCHAR, " +
                    "${UserTable.emailColumn} VARCHAR, " +
                    "${UserTable.photoColumn} VARCHAR, " +
                    "${UserTable.userIdColumn} INTEGER, " +
                    "${UserTable.passwordColumn} VARCHAR, " +
                    "${UserTable.favoritesColumn} VARCHAR, " +
                    "${UserTable.stateColumn} VARCHAR, " +
                    "${UserTable.tokenColumn} VARCHAR" +
                    ");"

}
