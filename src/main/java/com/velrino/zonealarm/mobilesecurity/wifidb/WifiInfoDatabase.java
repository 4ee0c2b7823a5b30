package com.velrino.zonealarm.mobilesecurity.wifidb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrino.zonealarm.mobilesecurity.Model.WifiNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi data units (WDUs) waiting to be sent: one row per network as {@link WifiNetworkInfo#computeHash}
 * tells them apart, the times it was seen merged into one. {@link #toJson} is the body of the upload.
 */
public class WifiInfoDatabase extends SQLiteOpenHelper {
    private static WifiInfoDatabase instance;

    private WifiInfoDatabase(Context context) {
        super(context, "wifiInfo", null, 1);
    }

    public static synchronized WifiInfoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WifiInfoDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE wdus (hash TEXT PRIMARY KEY, wdu TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS wdus");
        onCreate(db);
    }

    public synchronized void save(WifiNetworkInfo network) {
        String hash = network.computeHash();
        JsonObject wdu = network.toJson();
        SQLiteDatabase db = getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT wdu FROM wdus WHERE hash = ?", new String[]{hash})) {
            if (cursor.moveToFirst()) {
                JsonArray seen = JsonParser.parseString(cursor.getString(0)).getAsJsonObject().getAsJsonArray("timeStamp");
                seen.addAll(wdu.getAsJsonArray("timeStamp"));
                wdu.add("timeStamp", seen);
            }
        }
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("wdu", wdu.toString());
        db.insertWithOnConflict("wdus", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<JsonObject> getAll() {
        List<JsonObject> wdus = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT wdu FROM wdus", null)) {
            while (cursor.moveToNext()) {
                wdus.add(JsonParser.parseString(cursor.getString(0)).getAsJsonObject());
            }
        }
        return wdus;
    }

    public synchronized void deleteAll() {
        getWritableDatabase().delete("wdus", null, null);
    }

    /**
     * {"wdus": [each stored WDU]}.
     */
    public JsonObject toJson() {
        JsonArray array = new JsonArray();
        for (JsonObject wdu : getAll()) {
            array.add(wdu);
        }
        JsonObject json = new JsonObject();
        json.add("wdus", array);
        return json;
    }
}
