/*
 * Keeps one SQLite table of category names, each with an integer subscription flag, and offers
 * seeding, flag updates, counting, listing and clearing of those rows. SQLiteOpenHelper creates
 * the table on first open, and onUpgrade drops and rebuilds it when the version rises, discarding
 * stored flags. addCategories seeds one row per entry in Constants.categoryNames with flag 1,
 * updateCategorySubStatus rewrites a flag by name, and getSubscribedCategories returns the names
 * whose flag is 1.
 */
package live.newscom.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import live.newscom.constants.Constants;
import live.newscom.models.Category;

public class DBHandler extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which erases every saved row.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "newsconnativedb";
    private static final String CATEGORY_TABLE_NAME = "categoryTable";
    private static final String ID = "autoId";
    private static final String CATEGORY_NAME = "categoryName";
    private static final String IS_SUBSCRIBED = "isSubscribed";

    public DBHandler(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The reads below fetch columns by position, so this order is relied on: 0 is autoId, 1 is
        // categoryName, 2 is isSubscribed.
        String query = "CREATE TABLE " + CATEGORY_TABLE_NAME + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CATEGORY_NAME + " TEXT," +
                IS_SUBSCRIBED + " INTEGER)";

        db.execSQL(query);
    }

    public void addCategories() {
        SQLiteDatabase db = this.getWritableDatabase();
        // One ContentValues is reused; each put replaces the previous key's value, so every insert
        // gets its own name. Nothing checks for duplicates, so a second call inserts each name
        // again.
        ContentValues values = new ContentValues();

        for (String categoryName : Constants.categoryNames) {
            values.put(CATEGORY_NAME, categoryName);
            values.put(IS_SUBSCRIBED, 1);

            db.insert(CATEGORY_TABLE_NAME, null, values);
        }
        db.close();
    }

    public void updateCategorySubStatus(String categoryName, int subStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(IS_SUBSCRIBED, subStatus);
        // Rows are matched by name, so every row with that name is changed; an unknown name
        // changes nothing.
        db.update(CATEGORY_TABLE_NAME, values, "categoryName=?", new String[]{categoryName});
    }

    public long getSavedCategoryCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Gives 0 until addCategories has run, and counts duplicate names separately.
        long count = DatabaseUtils.queryNumEntries(db, CATEGORY_TABLE_NAME);
        db.close();

        return count;
    }

    public ArrayList<Category> getAllCategories() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + CATEGORY_TABLE_NAME, null);
        ArrayList<Category> categoryData = new ArrayList<>();


        if (cursor.moveToFirst()) {
            do {
                // Position 1 is the name and position 2 the flag, following the column order set
                // in onCreate.
                Category model = new Category(cursor.getString(1), cursor.getInt(2));
                categoryData.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return categoryData;
    }

    public String[] getSubscribedCategories() {
        SQLiteDatabase db = this.getReadableDatabase();             // Only getting readable db because no data editing is involved here
        Cursor cursor = db.rawQuery("SELECT * FROM " + CATEGORY_TABLE_NAME + " WHERE isSubscribed=\"1\"", null);
        // Sized from the cursor's row count so each matched name fills exactly one slot; with no
        // matches an empty array is returned.
        String[] categoryData = new String[cursor.getCount()];

        int index = 0;

        if (cursor.moveToFirst()) {
            do {
                categoryData[index] = cursor.getString(1);
                index++;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return categoryData;
    }

    public void deleteCategories() {
        SQLiteDatabase db = this.getReadableDatabase();

        // Clears all rows but keeps the table; with AUTOINCREMENT, new autoId values continue
        // after the highest one used before.
        db.execSQL("delete from " + CATEGORY_TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first lets onCreate run its plain CREATE TABLE without clashing with the old
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE_NAME);
        onCreate(db);
    }
}
