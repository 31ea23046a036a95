package com.evrono.commerce;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Base64;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.PropertiesCache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background service of the app. Its static members are shared by all screens; the database
 * adapter can be used before the service is started.
 */
public class TransferService extends Service {

    public static DataBaseAdapter databaseadapter = new DataBaseAdapter();
    public static boolean FullCekimyapilior = false;
    public static boolean alGonder = true;
    public static String m_androidId = "";
    /**
     * The server: INTERNET_ADDRESS is host:port, Prefix the path before "/api/" ("" or e.g.
     * "/evrono"), MAP_API_URL "http://" + INTERNET_ADDRESS + Prefix + "/api/". They come from the
     * settings InternetAddress and Prefix (readSettings).
     */
    public static String MAP_API_URL = "";
    public static String INTERNET_ADDRESS = "";
    public static String Prefix = "";
    public static final String DEFAULT_INTERNET_ADDRESS = "127.0.0.1:8642";
    public static Global global = new Global();
    public static ImageAdapter imageAdapter = new ImageAdapter();
    static final long ONLINE_CHECK_MS = 30000;
    private Thread onlineChecker;

    static {
        readSettings();
    }

    /**
     * Takes the server address from the settings; SettingActivity calls it after saving.
     */
    public static void readSettings() {
        PropertiesCache settings = PropertiesCache.getInstance();
        String address = settings.getProperty("InternetAddress");
        String prefix = settings.getProperty("Prefix");
        INTERNET_ADDRESS = address == null ? DEFAULT_INTERNET_ADDRESS : address;
        Prefix = prefix == null ? "" : prefix;
        MAP_API_URL = "http://" + INTERNET_ADDRESS + Prefix + "/api/";
    }

    /**
     * Asks the server for MAP_API_URL and sets global's online flag: any HTTP answer within the
     * timeouts means online.
     */
    public static boolean checkOnline() {
        boolean online;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(MAP_API_URL).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
            online = true;
        } catch (IOException e) {
            online = false;
        }
        global.setOnline(online);
        return online;
    }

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
    public void onCreate() {
        super.onCreate();
        m_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        onlineChecker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    checkOnline();
                    try {
                        Thread.sleep(ONLINE_CHECK_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "onlineChecker");
        onlineChecker.setDaemon(true);
        onlineChecker.start();
    }

    @Override
    public void onDestroy() {
        onlineChecker.interrupt();
        super.onDestroy();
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
