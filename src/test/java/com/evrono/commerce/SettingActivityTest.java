package com.evrono.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        ErpServer.stop();
    }

    @Test
    public void savedAddressAndColourAreUsedOnReturn() throws Exception {
        ServerTasks.emptyLocalDatabase();
        int port = ErpServer.start(0);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.ivIconSupport).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        ((EditText) setting.findViewById(R.id.etInternetAddress)).setText("127.0.0.1:" + port);
        ((EditText) setting.findViewById(R.id.etColorCode)).setText("#aa2233");
        setting.findViewById(R.id.btnSettingSave).performClick();
        assertTrue(setting.isFinishing());
        home.restart().resume();

        String sql = "SELECT LREF, EDATE, CRTYPE, RATES1 FROM L_DAILYEXCHANGES";
        assertEquals("http://127.0.0.1:" + port + "/api/getjsonresult",
                new MyTask(home.get(), sql, "TEMP_L_DAILYEXCHANGES", false).URL);
        assertTrue(ServerTasks.run(home.get(), sql, "TEMP_L_DAILYEXCHANGES"));
        View bar = home.get().getWindow().getDecorView().findViewById(
                home.get().getResources().getIdentifier("action_bar_container", "id", "android"));
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(Color.parseColor("#aa2233"), background.getColor());
    }
}
