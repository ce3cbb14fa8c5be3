/*
 * Keeps one row per account name, holding the name, password text, sid and login time, in a SQLite
 * table reached through one process-wide instance. newUserLogin replaces any row with the same
 * name and stamps the current time. A repeat login therefore moves the account to the head of the
 * lists that getSavedAccount and queryByUsername read, both ordered by login_time descending.
 * Every call goes through db(), which opens the database lazily from the application context.
 */
package com.pritatix.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritatix.sdk.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Local history of the accounts that logged in on this device, newest first.
 */
public class DbUtil {
    private static final String TABLE = "account";
    private static final DbUtil DEFAULT = new DbUtil();
    private Helper mHelper;

    public static DbUtil defaultDB() {
        return DEFAULT;
    }

    public void newUserLogin(Context ctx, UserBean bean) {
        ContentValues values = new ContentValues();
        values.put("username", bean.getUsername());
        values.put("userpwd", bean.getUserpwd());
        values.put("sid", bean.getSid());
        values.put("login_time", System.currentTimeMillis());
        // CONFLICT_REPLACE on the username primary key turns a second login of the same name into
        // an overwrite, not a second row.
        db(ctx).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteByUsername(Context ctx, String username) {
        db(ctx).delete(TABLE, "username = ?", new String[]{username});
    }

    /** Null when the account is not in the history. */
    public UserBean queryByUsername(Context ctx, String username) {
        List<UserBean> list = query(ctx, "username = ?", new String[]{username});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<UserBean> getSavedAccount(Context ctx) {
        return query(ctx, null, null);
    }

    private List<UserBean> query(Context ctx, String where, String[] args) {
        List<UserBean> list = new ArrayList<>();
        // Columns are read by index, so this order must match the getString(0), (1) and (2) calls
        // below. Try-with-resources closes the cursor even when reading throws.
        try (Cursor c = db(ctx).query(TABLE, new String[]{"username", "userpwd", "sid"}, where, args,
                null, null, "login_time DESC")) {
            while (c.moveToNext()) {
                UserBean bean = new UserBean();
                bean.setUsername(c.getString(0));
                bean.setUserpwd(c.getString(1));
                bean.setSid(c.getString(2));
                list.add(bean);
            }
        }
        return list;
    }

    private synchronized SQLiteDatabase db(Context ctx) {
        // Rebuilds the helper only when the application context differs from the one it holds, so
        // any Activity or Service context reuses the same helper. synchronized keeps two threads
        // from each creating one.
        if (mHelper == null || mHelper.context != ctx.getApplicationContext()) {
            mHelper = new Helper(ctx.getApplicationContext());
        }
        return mHelper.getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context ctx) {
            // Version 1 with an empty onUpgrade: raising the version would keep existing tables
            // unchanged.
            super(ctx, "pritatix_account.db", null, 1);
            context = ctx;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, userpwd TEXT, sid TEXT, login_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
