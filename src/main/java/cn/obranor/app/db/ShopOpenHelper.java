/*
 * Defines the Cartlist schema and hands it to SQLiteOpenHelper. SQLiteOpenHelper runs onCreate
 * when no database exists yet, which creates the table with an autoincrement id and the goods
 * columns that ShopDB reads and writes.
 */
package cn.obranor.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @TODO：数据数据表
 */
public class ShopOpenHelper extends SQLiteOpenHelper {

    /**
     * Cartlist表建表语句
     */
    public static final String CREATE_CART = "create table Cartlist ("
            + "id integer primary key autoincrement, "
            + "goods_type integer, "
            + "goods_name text, "
            + "goods_img text, "
            + "goods_id integer, "
            + "goods_num integer, "
            + "goods_price real, "
            + "goods_combo integer)";

    public ShopOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only once, when the database file is first created.
        db.execSQL(CREATE_CART);
    }

    /**
     * Called when a higher version than the stored one is opened; with an empty body the existing
     * table is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
