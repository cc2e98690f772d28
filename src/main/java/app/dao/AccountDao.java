/*
 * Stores the accounts that have logged in, one row per uuid in a single SQLite table. A single
 * instance, built on the application context, wraps one database helper. Every public method is
 * synchronized on it: each opens the database, runs one query or write, and closes it, so calls
 * from different threads run one after another. Failures are logged and returned as 0, false, null
 * or an empty list instead of being thrown.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.AccountDbHelper;
import app.util3.Logger;

import com.meta.android.mpg.account.internal.data.model.AccountHistoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史登录账号表 t_account 的读写。
 * token 存在 sessionid 列，extraInfo（头像）存在 avatar 列，loginStamp 存在 timestamp 列。
 */
public class AccountDao {
    private static final String TABLE = "t_account";

    private static volatile AccountDao instance;

    private final AccountDbHelper dbHelper;

    private AccountDao(Context context) {
        dbHelper = new AccountDbHelper(context);
    }

    public static AccountDao getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountDao.class) {
                if (instance == null) {
                    // Only the application context is passed on, so the shared helper is not tied
                    // to the caller's context.
                    instance = new AccountDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 已保存的账号数
     */
    public synchronized int count() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
            // COUNT(*) yields one row; the 0 branch covers an empty cursor or a failed read.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Logger.e("account count fail", e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized boolean delete(String uuid) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null uuid is bound as an empty string, because binding a null argument throws. The
            // result is true only when at least one row was removed.
            return db.delete(TABLE, "uuid = ?", new String[]{uuid == null ? "" : uuid}) > 0;
        } catch (Exception e) {
            Logger.e("account delete fail", e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized AccountHistoryEntity queryByUuid(String uuid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE, null, "uuid = ?", new String[]{uuid == null ? "" : uuid}, null, null, null);
            return cursor.moveToFirst() ? toEntity(cursor) : null;
        } catch (Exception e) {
            Logger.e("account query fail", e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 全部账号，最近登录的在前；登录次数最多的账号标为常用（只有一个账号时不标）
     */
    public synchronized List<AccountHistoryEntity> queryAll() {
        List<AccountHistoryEntity> accounts = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Newest login first, so index 0 of the list is the most recently used account.
            cursor = db.query(TABLE, null, null, null, null, null, "timestamp DESC");
            while (cursor.moveToNext()) {
                accounts.add(toEntity(cursor));
            }
        } catch (Exception e) {
            Logger.e("account query all fail", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Worked example: login counts 3, 5, 5 in list order mark the second account, because only
        // a strictly greater count replaces the pick and ties keep the more recent one. With a
        // single account nothing is marked, and toEntity starts every flag as false.
        if (accounts.size() > 1) {
            AccountHistoryEntity mostUsed = accounts.get(0);
            for (AccountHistoryEntity entity : accounts) {
                if (entity.number > mostUsed.number) {
                    mostUsed = entity;
                }
            }
            mostUsed.commonUsed = true;
        }
        return accounts;
    }

    /**
     * 按 uuid 更新或新增一行，登录时间记为现在
     */
    public synchronized boolean save(AccountHistoryEntity entity) {
        // The stamp is set on the entity before writing, so the caller's object and the stored
        // timestamp column agree.
        entity.loginStamp = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("uuid", entity.uuid);
        // A null token or nickname is stored as an empty string; a null extraInfo goes in as SQL
        // NULL.
        values.put("sessionid", entity.token == null ? "" : entity.token);
        values.put("nickName", entity.nickName == null ? "" : entity.nickName);
        values.put("avatar", entity.extraInfo);
        values.put("number", entity.number);
        values.put("timestamp", entity.loginStamp);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Update by uuid first; a new row is inserted only when no row matched, so saving a
            // known uuid does not add a second row.
            int updated = db.update(TABLE, values, "uuid = ?", new String[]{entity.uuid});
            if (updated > 0) {
                return true;
            }
            // insert returns the new row id, or -1 on failure; on the update path entity.id keeps
            // its old value.
            entity.id = db.insert(TABLE, null, values);
            return entity.id != -1;
        } catch (Exception e) {
            Logger.e("account save fail", e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Reads the cursor's current row by column name; getColumnIndexOrThrow throws on a missing
     * column, which every calling method catches and logs.
     */
    private AccountHistoryEntity toEntity(Cursor cursor) {
        return new AccountHistoryEntity(
                cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
                cursor.getString(cursor.getColumnIndexOrThrow("sessionid")),
                cursor.getString(cursor.getColumnIndexOrThrow("nickName")),
                cursor.getString(cursor.getColumnIndexOrThrow("avatar")),
                cursor.getInt(cursor.getColumnIndexOrThrow("number")),
                cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                false);
    }
}
