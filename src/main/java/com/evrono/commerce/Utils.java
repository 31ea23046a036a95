package com.evrono.commerce;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.udojava.evalex.Expression;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers shared by the screens: toasts, action bar, navigation, SQL literals for the
 * server queries, unit factors, formulas and document numbers.
 */
public class Utils {

    public static void makeText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the title and shows the home arrow; the screens send android.R.id.home back to
     * HomeActivity.
     */
    public static void actionBarSetup(ActionBar actionBar, String title) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Brings up the given screen with the screens above it cleared and closes the calling one.
     */
    public static void startActivityAfterCleanup(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Makes the action bar show the overflow menu even on devices with a hardware menu key.
     */
    public static void sHasPermanentMenuKey(Activity activity) {
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            Log.d("Utils", "sHasPermanentMenuKey: " + e.toString());
        }
    }

    /**
     * A dd/MM/yyyy date as a SQL Server date expression for the server queries, e.g.
     * "16/11/2023" gives CONVERT(DATETIME, '16/11/2023', 103).
     */
    public static String DateConvert(String date) {
        return "CONVERT(DATETIME, " + QueStr(date) + ", 103)";
    }

    /**
     * A quoted SQL string literal with single quotes doubled, e.g. O'NEIL gives 'O''NEIL'.
     */
    public static String QueStr(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * The factor that turns an amount in a unit into the main unit (UINFO2 / UINFO1), e.g. a box
     * with CONVFACT1 1 and CONVFACT2 12 gives 12. Unset factors (0) count as 1.
     */
    public static double Lg_Convfact(double convfact1, double convfact2) {
        if (convfact1 == 0 || convfact2 == 0)
            return 1;
        return convfact2 / convfact1;
    }

    public static double eval(String formula) {
        return new Expression(formula).eval().doubleValue();
    }

    /**
     * The document number that follows the given last number: the trailing digits are raised by
     * one and keep their width, e.g. "A000123" gives "A000124". A number without trailing digits
     * gets "1" appended.
     */
    public static String Numarator(String last) {
        if (last == null)
            last = "";
        int i = last.length();
        while (i > 0 && last.charAt(i - 1) >= '0' && last.charAt(i - 1) <= '9')
            i--;
        String prefix = last.substring(0, i);
        String digits = last.substring(i);
        if (digits.length() == 0)
            return prefix + "1";
        String next = new BigInteger(digits).add(BigInteger.ONE).toString();
        return prefix + Helper.padLeft(next, digits.length());
    }

    public static void print(Context context, String table, int ref, int invoiceRef, short reportNo) {
        throw new UnsupportedOperationException("Utils.print");
    }

    /**
     * Offers to install the barcode scanner app from the market.
     */
    public static void showDownloadDialog(final Activity activity, String title, String message,
                                          CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://details?id=com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    makeText(activity, "Market uygulaması bulunamadı.");
                }
            }
        });
        downloadDialog.setNegativeButton(buttonNo, null);
        downloadDialog.show();
    }

    public static void createInstagramIntent(Context context, String type, String mediaPath,
                                             String subject, String caption, String email) {
        throw new UnsupportedOperationException("Utils.createInstagramIntent");
    }

    public static class DateUtil {
        public static Date addDays(Date date, int days) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, days);
            return cal.getTime();
        }
    }
}
