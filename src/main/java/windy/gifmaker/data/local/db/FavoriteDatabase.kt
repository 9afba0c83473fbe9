/*
 * SQLite storage for favourites in gif_maker.db, schema version 1, with a single table keyed by
 * GIF id. The methods block, and DataManager wraps each one in Rx so the subscribing thread runs
 * them.
 */
package windy.gifmaker.data.local.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The favourite GIFs, one row each. */
class FavoriteDatabase(context: Context) : SQLiteOpenHelper(context, "gif_maker.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE favorite (id TEXT PRIMARY KEY, url TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insert(entity: FavoriteEntity) {
        val values = ContentValues()
        values.put("id", entity.id)
        values.put("url", entity.url)
        // CONFLICT_REPLACE makes a repeated id overwrite its url instead of failing.
        writableDatabase.insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun delete(id: String) {
        writableDatabase.delete("favorite", "id = ?", arrayOf(id))
    }

    fun find(id: String): FavoriteEntity? =
            readableDatabase.rawQuery("SELECT id, url FROM favorite WHERE id = ?", arrayOf(id)).use {
                // The id primary key allows at most one row; the columns are read in SELECT order.
                if (it.moveToFirst()) FavoriteEntity(it.getString(0), it.getString(1)) else null
            }
}
