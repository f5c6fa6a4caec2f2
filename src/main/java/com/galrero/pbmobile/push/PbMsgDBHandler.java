/*
 * Stores incoming push messages in a local SQLite database named pbmsgs.db through one shared
 * handler. getInstance creates the handler on first use and opens the database through
 * PbMsgDBOpenHelper; every later call returns that same object. addMsg stamps each message with
 * the current local time and sets readed to 0, then inserts the row into the hdpromsg table. When
 * the JSON "k" value is present, it also adds message id, type, mode and cut columns parsed from
 * it.
 */
package com.galrero.pbmobile.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.Calendar;

import net.minidev.json.JSONObject;

/**
 * 推送数据库操作接口
 */
public class PbMsgDBHandler {
    public static PbMsgDBHandler mInstance = null;
    public static final String DB_NAME = "pbmsgs.db";
    private SQLiteDatabase database;
    private PbMsgDBOpenHelper dbOpenHelper;
    private Context context;
    public String mTypeMD5 = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";

    private PbMsgDBHandler(Context context) {
        this.context = context;
        dbOpenHelper = new PbMsgDBOpenHelper(this.context, DB_NAME, null, 1, null);
        database = dbOpenHelper.getReadableDatabase();
    }

    /**
     * This is a lazy singleton: the Context from the first call is kept for the handler's
     * lifetime, and contexts passed in later calls are ignored.
     */
    public static PbMsgDBHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PbMsgDBHandler(context);
        }
        return mInstance;
    }

    public void initSQLite(Context context) {
        database = this.context.openOrCreateDatabase(DB_NAME, 0, null);
    }

    public long addMsg(String title, String content, JSONObject jsonObject) {
        ContentValues cv = new ContentValues();

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        String time = year + "-" + month + "-" + day;
        // Only the seconds get a leading zero. Hour 9, minute 5, second 7 gives "9:5:07", and the
        // month and day are not padded either.
        if (sec < 10) {
            time = time + " " + hour + ":" + min + ":0" + sec;
        } else {
            time = time + " " + hour + ":" + min + ":" + sec;
        }

        cv.put("time", time);
        cv.put("title", title);
        cv.put("cont", content);
        cv.put("readed", 0);

        if (jsonObject.containsKey("k")) {
            parseMsgKvalue(jsonObject.getAsString("k"),cv);
        }
        if (jsonObject.containsKey("p")) {
            parseMsgPvalue(jsonObject.getAsString("p"),cv);
        }

        // SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails.
        long result = database.insert("hdpromsg", null, cv);
        return result;
    }

    public boolean parseMsgKvalue(String strValue, ContentValues cv) {
        // msgid and type come first; time and cut may be left out ("732,2"), and then store 0.
        String[] infos = strValue.split(",");
        // A value with fewer than two comma-separated fields throws ArrayIndexOutOfBoundsException
        // here. For "732,2,5,1" the row gets msgid 732, typeid 2, mode 5 and cut 1.
        String msgid = infos[0];
        String type = infos[1];
        String time = infos.length > 2 ? infos[2] : null;
        String cut = infos.length > 3 ? infos[3] : null;

        long lMsgID = PbSTD.StringToLong(msgid);
        int iType = PbSTD.StringToInt(type);
        int iTime = PbSTD.StringToInt(time);
        int iCut = PbSTD.StringToInt(cut);

        cv.put("msgid", lMsgID);
        cv.put("typeid", iType);
        cv.put("mode", iTime);
        cv.put("cut", iCut);
        return true;
    }

    public boolean parseMsgPvalue(String strValue, ContentValues cv) {
        String infos[] = strValue.split(",");

        return true;
    }
}
