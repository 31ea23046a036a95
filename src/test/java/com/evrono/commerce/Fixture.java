package com.evrono.commerce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrono.commerce.Class.PropertiesCache;
import com.evrono.commerce.Class.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app started as a user starts it on a new device: the launcher creates HomeActivity, the
 * user taps Allow on the storage permission request (so copyDB copies the database) and the login
 * dialog is open. signedIn() also signs DEMO/DEMO in. HomeActivity's request to start
 * TransferService stays queued (shadowOf(application).getNextStartedService()); AppStart runs it.
 */
public class Fixture {
    public final HomeActivity home;

    private Fixture(HomeActivity home) {
        this.home = home;
    }

    public static Fixture start() {
        // The app's static state outlives a test; a new device starts without it.
        HomeActivity.userInfo = new UserInfo();
        TransferService.FullCekimyapilior = false;
        TransferService.databaseadapter.reOpen();
        ReflectionHelpers.setStaticField(PropertiesCache.class, "instance", null);
        TransferService.global.setOnline(false);
        // FileProvider keeps the storage root it met first; each test has a storage folder of its own.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The permission dialog is a screen of its own; the user answers it.
        shadowOf(home).getNextStartedActivity();
        shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        return new Fixture(home);
    }

    public static Fixture signedIn() {
        Fixture fixture = start();
        fixture.login("DEMO", "DEMO");
        return fixture;
    }

    /**
     * Types into the open login dialog and taps its login button.
     */
    public void login(String user, String password) {
        Dialog login = dialog();
        ((EditText) login.findViewById(R.id.txtUname)).setText(user);
        ((EditText) login.findViewById(R.id.txtPwd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog shown last (the login dialog, an AlertDialog, ...).
     */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The next screen HomeActivity started, or null.
     */
    public Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    public static DataBaseAdapter db() {
        return TransferService.databaseadapter;
    }

    /**
     * The first view of the given class in the tree under view.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
