/*
 * Saves a server address and an action bar colour on the settings screen. The home screen is
 * stopped and restarted around that screen. Afterwards the test checks that tasks build their URL
 * from the new address, reach the test server there, and that the action bar uses the new colour.
 */
package com.evrono.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() {
        // Stops the test server the test started.
        ErpServer.stop();
    }

    @Test
    public void savedAddressAndColourAreUsedOnReturn() throws Exception {
        Fixture app = Fixture.signedIn();
        // Port 0 lets the test server choose a free port, which it returns.
        int port = ErpServer.start(0);
        app.home.findViewById(R.id.ivIconSupport).performClick();
        // Android stops the home screen under the settings screen and starts it again on return.
        Instrumentation android = new Instrumentation();
        android.callActivityOnPause(app.home);
        android.callActivityOnStop(app.home);
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, app.nextStarted()).setup();

        ((EditText) setting.get().findViewById(R.id.etInternetAddress)).setText("127.0.0.1:" + port);
        ((EditText) setting.get().findViewById(R.id.etColorCode)).setText("#aa2233");
        setting.get().findViewById(R.id.btnSettingSave).performClick();
        assertTrue(setting.get().isFinishing());
        // Drives the finished settings screen to destroy before the home screen restarts, the
        // order Android uses on return.
        setting.pause().stop().destroy();
        android.callActivityOnRestart(app.home);
        android.callActivityOnStart(app.home);
        android.callActivityOnResume(app.home);

        String sql = "SELECT LREF, EDATE, CRTYPE, RATES1 FROM L_DAILYEXCHANGES";
        assertEquals("http://127.0.0.1:" + port + "/api/getjsonresult",
                new MyTask(app.home, sql, "TEMP_L_DAILYEXCHANGES", false).URL);
        assertTrue(ServerTasks.run(app.home, sql, "TEMP_L_DAILYEXCHANGES"));
        View bar = app.home.getWindow().getDecorView().findViewById(
                app.home.getResources().getIdentifier("action_bar_container", "id", "android"));
        // Reads the private mBackground field of the action bar container by reflection.
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(Color.parseColor("#aa2233"), background.getColor());
    }
}
