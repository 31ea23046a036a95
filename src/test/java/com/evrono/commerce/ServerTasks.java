package com.evrono.commerce;

import android.app.Activity;

import com.evrono.commerce.Class.PropertiesCache;

import server.ErpServer;

/**
 * The ERP server stand-in for a test, and the app's server tasks (AsyncTasks whose work runs on a
 * real background thread) run to their end.
 */
final class ServerTasks {

    private ServerTasks() {
    }

    /**
     * Starts the stand-in on a free port and points the app's server setting at it.
     */
    static int startServer() throws Exception {
        int port = ErpServer.start(0);
        PropertiesCache.getInstance().setProperty("InternetAddress", "127.0.0.1:" + port);
        PropertiesCache.getInstance().setProperty("Prefix", "");
        TransferService.readSettings();
        return port;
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
            Fixture.idle();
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
