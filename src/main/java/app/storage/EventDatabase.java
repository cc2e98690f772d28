/*
 * Keeps queued event records in the t_events table of the AccountDbHelper database. insertEvent
 * appends one record, loadEvents reads up to twenty, and deleteEvents removes a given batch by id.
 * All three public methods are synchronized on the shared instance and each opens and closes its
 * own database handle, so these calls run one at a time.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.db.AccountDbHelper;
import app.util3.AppContext;
import app.util3.DebugLog;

import com.meta.android.mpg.shared.data.model.EventDataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件数据库
 */
public class EventDatabase {
    /**
     * Created lazily on the first getInstance, using the application context from AppContext.
     */
    private static EventDatabase instance = null;

    private AccountDbHelper dbHelper = null;

    private EventDatabase(Context context) {
        dbHelper = new AccountDbHelper(context);
    }

    public static EventDatabase getInstance() {
        if (instance == null) {
            instance = new EventDatabase(AppContext.getContext());
        }
        return instance;
    }


    /**
     * Reads columns by name, so the result does not depend on column order; a null cursor yields
     * an empty list.
     */
    private List<EventDataEntity> toEvents(Cursor cursor) {
        List<EventDataEntity> events = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int eventId = cursor.getInt(cursor.getColumnIndex("_id"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                EventDataEntity eventDataEntity = new EventDataEntity(eventId, data, timestamp);
                events.add(eventDataEntity);
            }
        }
        return events;
    }


    public synchronized long insertEvent(String data, long timestamp) {
        SQLiteDatabase db = null;
        // Stays 0 if opening the database or inserting throws; db.insert itself returns -1 when
        // the row is not written.
        long insertId = 0;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("data", data);
            values.put("timestamp", timestamp);
            if (db != null) {
                insertId = db.insert("t_events", null, values);
                DebugLog.debug("insert db ===" + insertId);
            }
        } catch (Exception e) {
            DebugLog.error(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return insertId;
    }

    public synchronized List<EventDataEntity> loadEvents() {
        List<EventDataEntity> events = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Ascending _id with LIMIT 20 returns at most twenty rows, those with the lowest _id
            // values.
            String sql = String.format("SELECT * FROM %s ORDER BY %s ASC LIMIT 20", "t_events", "_id");
            if (db != null) {
                cursor = db.rawQuery(sql, null);
                events = toEvents(cursor);
            }
        } catch (Exception e) {
            // Errors are printed, and an empty list is returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return events;
    }

    public synchronized boolean deleteEvents(List<EventDataEntity> events) {
        int deleteCount = 0;
        long s = System.currentTimeMillis();
        String deleteSql = String.format("DELETE FROM %s WHERE %s = ? ", "t_events", "_id");
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // All deletes run in one transaction with one compiled statement that is rebound
                // for each id, so a batch commits or rolls back together.
                db.beginTransaction();
                SQLiteStatement statement = db.compileStatement(deleteSql);

                for (EventDataEntity eventDataEntity : events) {
                    statement.bindLong(1, eventDataEntity.getEventId());
                    // Ids that are already gone add 0, so deleteCount counts only rows that were
                    // actually removed.
                    deleteCount += statement.executeUpdateDelete();
                }

                db.setTransactionSuccessful();
            }
        } finally {
            if (db != null) {
                // Any exception skips setTransactionSuccessful, so endTransaction rolls the batch
                // back before the exception leaves the method.
                db.endTransaction();
                db.close();
            }
        }
        DebugLog.info("批量删除数据,执行了" + (System.currentTimeMillis() - s) + "ms,删除-" + deleteCount);
        // An empty list, or one whose ids are all gone, returns false.
        return deleteCount > 0;
    }
}
