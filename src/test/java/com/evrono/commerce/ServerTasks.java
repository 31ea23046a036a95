package com.evrono.commerce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.evrono.commerce.Class.PropertiesCache;

import java.io.File;

import server.ErpServer;

/**
 * Runs the app's server tasks (AsyncTasks whose work runs on a real background thread) to their
 * end in a test.
 */
final class ServerTasks {

    private ServerTasks() {
    }

    /**
     * Starts the ERP server stand-in on a free port and points the app's server setting at it.
     */
    static int startServer() throws Exception {
        int port = ErpServer.start(0);
        PropertiesCache.getInstance().setProperty("InternetAddress", "127.0.0.1:" + port);
        PropertiesCache.getInstance().setProperty("Prefix", "");
        TransferService.readSettings();
        return port;
    }

    /**
     * An empty local database file where the app opens it.
     */
    static void emptyLocalDatabase() {
        File dir = new File(Environment.getExternalStorageDirectory(), "MobileSales");
        dir.mkdirs();
        SQLiteDatabase.openOrCreateDatabase(new File(dir, "Evrono.Mobile.db"), null).close();
        TransferService.databaseadapter.reOpen();
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Idles the main looper until the condition holds, at most 10 seconds.
     */
    static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.holds(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Executes a MyTask and returns what its listener got, null if it did not answer in time.
     */
    static Boolean run(Activity activity, String sql, String table) throws InterruptedException {
        final Boolean[] result = {null};
        MyTask task = new MyTask(activity, sql, table, true);
        task.execute();
        task.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(boolean ok) {
                result[0] = ok;
            }
        });
        await(new Condition() {
            @Override
            public boolean holds() {
                return result[0] != null;
            }
        });
        return result[0];
    }
}
