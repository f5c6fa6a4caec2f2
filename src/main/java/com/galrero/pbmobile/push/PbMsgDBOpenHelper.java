/*
 * Keeps the push-message database: onCreate builds the single hdpromsg table when the database is
 * first made, and onUpgrade drops that table and rebuilds it, so no stored message survives a
 * version rise. The file name, version and error handler all come from the caller.
 */
package com.galrero.pbmobile.push;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送消息数据库，表 hdpromsg 保存收到的消息(PbMsgDBHandler 写入)
 */
public class PbMsgDBOpenHelper extends SQLiteOpenHelper {

    /**
     * IF NOT EXISTS lets onCreate run on a database that already has the table without failing;
     * readed is 0 for every inserted row that does not set it.
     */
    private static final String CREATE_MSG_TABLE = "CREATE TABLE IF NOT EXISTS hdpromsg ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "msgid INTEGER, "       // 消息号
            + "typeid INTEGER, "      // 消息类型
            + "mode INTEGER, "        // 消息时间(推送附带)
            + "cut INTEGER, "         // 分段标志
            + "time TEXT, "           // 收到时间
            + "title TEXT, "
            + "cont TEXT, "
            + "readed INTEGER DEFAULT 0)";

    public PbMsgDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MSG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored message is lost here, and the table comes back empty with the current
        // columns.
        db.execSQL("DROP TABLE IF EXISTS hdpromsg");
        onCreate(db);
    }
}
