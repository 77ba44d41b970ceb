/*
 * Opens the app's SQLite database at schema version 1, holding one table, Table_Category_Vendor,
 * that stores category and vendor details together in flat rows with every column required.
 */
package com.dalreren.myqapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_PATH = "data/data/com.dalreren.myqapp/databases/";
    public static final String DB_NAME = "myqappdb.sqlite";
    public static final String DB_DETAILS = DB_PATH + DB_NAME;

    private SQLiteDatabase myDatabase;

    private Context myContext;

    public DBHelper(Context context){
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        // Opening a writable database here runs onCreate on first launch, so the table exists as
        // soon as the helper is built.
        myDatabase=getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        query="CREATE TABLE IF NOT EXISTS 'Table_Category_Vendor' ( " +
                "'Category_Id' INTEGER NOT NULL , 'Category_Name' TEXT NOT NULL , 'Category_Image' TEXT NOT NULL ," +
                "'Vendor_Id' INTEGER NOT NULL,'Vendor_Name' TEXT NOT NULL, " +
                "'Vendor_Email' TEXT NOT NULL , 'Vendor_Mobile' TEXT NOT NULL , 'Vendor_Image' TEXT NOT NULL " +
                ")";
        db.execSQL(query);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and all its rows before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS 'Table_Category_Vendor'");
        onCreate(db);
    }
}
