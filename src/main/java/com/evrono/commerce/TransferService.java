package com.evrono.commerce;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Base64;

import com.evrono.commerce.Class.Global;

/**
 * Background service of the app. Its static members are shared by all screens; the database
 * adapter can be used before the service is started.
 */
public class TransferService extends Service {

    public static DataBaseAdapter databaseadapter = new DataBaseAdapter();
    public static boolean FullCekimyapilior = false;
    public static boolean alGonder = true;
    public static String m_androidId = "";
    public static String MAP_API_URL = "";
    public static String INTERNET_ADDRESS = "";
    public static String Prefix = "";
    public static Global global = new Global();
    public static ImageAdapter imageAdapter = new ImageAdapter();

    /**
     * Pictures stored as Base64 text in the local database.
     */
    public static class ImageAdapter {
        /**
         * The picture in col of the first row that matches where, null when there is none.
         */
        public Bitmap getImageValue(String table, String col, String where, String[] args) {
            Bitmap bitmap = null;
            Cursor c = databaseadapter.rawQuery("SELECT " + col + " FROM " + table
                    + ((where == null || where.length() == 0) ? "" : " WHERE " + where), args);
            if (c.moveToFirst() && !c.isNull(0)) {
                byte[] bytes = Base64.decode(c.getString(0), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            c.close();
            return bitmap;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
