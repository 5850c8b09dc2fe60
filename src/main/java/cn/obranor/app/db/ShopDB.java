/*
 * Keeps shopping-cart rows in a local SQLite table named Cartlist. All access goes through one
 * shared instance. Its constructor opens a writable database via ShopOpenHelper, which creates the
 * table on first open. saveCategory inserts a row, and loadCart reads every row back into Cart
 * objects. updateCart rewrites the combo, number and price of the row with a matching id, and
 * deleteCart empties the table.
 */
package cn.obranor.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obranor.app.model.Cart;

import java.util.ArrayList;
import java.util.List;

/**
 * @TODO：购物车数据库
 */
public class ShopDB {
    /**
     * Database file name and schema version passed to ShopOpenHelper; raising VERSION makes
     * SQLiteOpenHelper call onUpgrade on the next open.
     */
    public static final String DB_NAME = "wuka";
    public static final int VERSION = 1;

    /**
     * Lazily created by getInstance and then held in this static field, so every caller shares one
     * open connection.
     */
    private static ShopDB shopDB;
    private SQLiteDatabase db;


    /**
     * 将构造方法私有化
     */
    private ShopDB(Context context) {
        ShopOpenHelper dbHelper = new ShopOpenHelper(context, DB_NAME, null, VERSION);
        // Opening here creates the database file on first run, which triggers
        // ShopOpenHelper.onCreate to build Cartlist.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * 获取ShopDB的实例，同步方法
     * <p>
     * 保证多个线程访问时，不出现getInstance多次创建对象
     */
    public synchronized static ShopDB getInstance(Context context) {
        // Only the context of the first call is used; contexts passed to later calls are ignored.
        if (shopDB == null) {
            shopDB = new ShopDB(context);
        }
        return shopDB;
    }

    public void saveCategory(Cart cate) {
        if (cate != null) {
            ContentValues values = new ContentValues();
            values.put("goods_price", cate.getPrice());
            values.put("goods_name", cate.getName());
            values.put("goods_combo", cate.getCombo());
            values.put("goods_img", cate.getImage());
            values.put("goods_id", cate.getGid());
            values.put("goods_num", cate.getNumber());
            // The id column is autoincrement, so it is left out and SQLite assigns it; the result
            // of insert (-1 on failure) is not checked.
            db.insert("Cartlist", null, values);
        }
    }

    /**
     * @TODO:加载购物车列表
     */
    public List<Cart> loadCart() {
        List<Cart> list = new ArrayList<Cart>();
        // All-null arguments select every column of every row, with no ordering.
        Cursor cursor = db.query("Cartlist", null, null, null, null, null, null);
        // On an empty table moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Cart cate = new Cart();
                cate.setId(cursor.getInt(cursor.getColumnIndex("id")));
                cate.setCombo(cursor.getInt(cursor.getColumnIndex("goods_combo")));
                cate.setGid(cursor.getInt(cursor.getColumnIndex("goods_id")));
                cate.setNumber(cursor.getInt(cursor.getColumnIndex("goods_num")));
                cate.setImage(cursor.getString(cursor.getColumnIndex("goods_img")));
                cate.setName(cursor.getString(cursor.getColumnIndex("goods_name")));
                cate.setPrice(cursor.getFloat(cursor.getColumnIndex("goods_price")));
                list.add(cate);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * @TODO:修改购物车信息
     */
    public void updateCart(Cart cate) {
        if (cate != null) {
            ContentValues values = new ContentValues();
            values.put("id", cate.getId());
            values.put("goods_combo", cate.getCombo());
            values.put("goods_num", cate.getNumber());
            values.put("goods_price", cate.getPrice());
            // Only the row whose id equals cate.getId() is changed, and name, image and goods id
            // stay as stored; if no row matches, nothing changes.
            db.update("Cartlist", values, "id=?", new String[]{String.valueOf(cate.getId())});
        }
    }

    /**
     * @TODO:清空购物车
     */
    public void deleteCart() {
        // A null where clause deletes every row.
        db.delete("Cartlist", null, null);
    }
}
