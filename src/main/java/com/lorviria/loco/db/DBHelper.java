package com.lorviria.loco.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorviria.loco.api.datas.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DBHelper.
 */
public class DBHelper extends SQLiteOpenHelper{

    /** The Constant DB_NAME. */
    private static final String DB_NAME = "loco_user.db";

    /** The Constant VERSION. */
    private static final Integer VERSION = 1;

    /** The Constant TABLE_NAME. */
    private static final String TABLE_NAME = "user";

    /** The Constant TN_USER_ID. */
    private static final String TN_USER_ID = "user_id";

    /** The Constant TN_USER_STATUS. */
    private static final String TN_USER_STATUS = "user_status";

    /** The Constant TN_PHOTO_URL. */
    private static final String TN_PHOTO_URL = "avatar";

    /** The Constant TN_NAME. */
    private static final String TN_NAME = "full_name";

    /** The Constant TN_NUMBER. */
    private static final String TN_NUMBER = "telephone_number";


    /**
     * Instantiates a new DB helper.
     *
     * @param context the context
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " ("
                + TN_USER_ID + " text primary key, "
                + TN_NAME + " text, " +
                TN_NUMBER + " text, "
                + TN_PHOTO_URL + " text, "
                + TN_USER_STATUS + " integer "

                + ")");
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Number of rows.
     *
     * @return the int
     */
    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long; the cast assumes the count fits in an int.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Insert user.
     *
     * @param user the user
     * @return true, if successful
     */
    public boolean insertUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TN_NAME, user.getName());
        contentValues.put(TN_NUMBER, user.getPhoneNumber());
        // Only name and number are written; db.insert returns -1 when the insert fails, so any
        // positive row id counts as success.
        return db.insert(TABLE_NAME, null, contentValues) > 0;
    }

    /**
     * Delete all.
     *
     * @return true, if successful
     */
    public boolean deleteAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        return true;
    }

    /**
     * Delete user.
     *
     * @param user the user
     * @return true, if successful
     */
    public boolean deleteUser(User user) {
        return false;
    }

    /**
     * Gets the all.
     *
     * @return the all
     */
    public List<User> getAll(){
        List<User> listUser = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Each row yields a User with only name and phone number filled in.
        Cursor res =  db.rawQuery( "select * from " + TABLE_NAME, null);
        // moveToFirst is false on an empty table, so an empty list is returned rather than null.
        if(res != null && res.moveToFirst()){
            while(!res.isAfterLast()){
                String name = res.getString(res.getColumnIndex(TN_NAME));
                String number = res.getString(res.getColumnIndex(TN_NUMBER));
                User user = new User();
                user.setName(name);
                user.setPhoneNumber(number);
                listUser.add(user);
                res.moveToNext();
            }

        }
        if(res != null){
            res.close();
        }
        return listUser;
    }

    /**
     * Update user.
     *
     * @param user the user
     * @return true, if successful
     */
    public boolean updateUser(User user) {
        return false;
    }

}
