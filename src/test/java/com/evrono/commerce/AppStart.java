package com.evrono.commerce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrono.commerce.Class.PropertiesCache;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;

import server.ErpServer;

/**
 * Starts the app the way Android starts it, with Robolectric as the host (not a test): the
 * launcher creates HomeActivity, the user allows storage (Fixture.start), Android starts
 * TransferService. The ERP server stand-in serves on 127.0.0.1:8642 first. Then it saves the screen to target/home.png and prints the texts it shows.
 * Run: mvn -B -q test-compile exec:java -Dexec.mainClass=com.evrono.commerce.AppStart
 * -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The firm's ERP server: its stand-in, unless one already serves on that port.
        try {
            ErpServer.start(ErpServer.PORT);
        } catch (BindException e) {
            System.out.println("ERP sunucusu zaten çalışıyor (" + ErpServer.PORT + ")");
        }
        Fixture app = Fixture.start();
        // The demo geocodes the customers' addresses at the stand-in.
        PropertiesCache.getInstance().setProperty("MapsApiAddress", "http://127.0.0.1:" + ErpServer.PORT);
        // Android runs the service HomeActivity started.
        Intent service = shadowOf(app.home.getApplication()).getNextStartedService();
        Robolectric.buildService(TransferService.class, service).create().startCommand(0, 1);
        Fixture.idle();
        // The service's first look at the server.
        for (int i = 0; i < 30 && !TransferService.global.getOnline(); i++)
            Thread.sleep(100);
        System.out.println("Sunucu: " + TransferService.MAP_API_URL + (TransferService.global.getOnline() ? " (çevrimiçi)" : " (çevrimdışı)"));

        View screen = app.home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("Ekran:");
        printTexts(screen);
        Dialog dialog = Fixture.dialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Android dims the screen behind a dialog.
            canvas.drawColor(Color.argb(153, 0, 0, 0));
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("Pencere:");
            printTexts(window);
        }
        System.out.println("Bildirim: " + Fixture.toast().replace("\r\n", " / "));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/home.png");
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() != 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() != 0)
                System.out.println("  " + shown.toString().replace("\r\n", " / ").replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
