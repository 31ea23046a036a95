package com.evrono.commerce;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.PrintOrientation;
import com.evrono.commerce.Class.SayfaYapisi;
import com.evrono.commerce.Class.UserInfo;
import com.evrono.commerce.Class.columInfo;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for numbers, text, times and the files under MobileSales on external storage.
 */
public class Helper {

    /**
     * Gate in front of the document and report screens: true when the signed-in salesman is
     * active (SLSMAN.ACTIVE 0, as in the ERP). Otherwise says so and returns false.
     */
    public static boolean getActive(Context context, UserInfo userInfo) {
        Integer active = TransferService.databaseadapter.getIntValue("SLSMAN", "COUNT(*)", "LOGICALREF=? AND ACTIVE=0",
                new String[]{String.valueOf(userInfo.Id)});
        if (active == 0) {
            Utils.makeText(context, "Satış elemanı aktif değil, işlem yapılamaz !!!");
            return false;
        }
        return true;
    }

    /**
     * Pads with zeros on the left to the given width, e.g. ("5", 2) gives "05". A longer text is
     * returned unchanged.
     */
    public static String padLeft(String value, int width) {
        return padLeft(value, width, '0');
    }

    public static String padLeft(String value, int width, char padChar) {
        StringBuilder sb = new StringBuilder();
        for (int i = value.length(); i < width; i++)
            sb.append(padChar);
        return sb.append(value).toString();
    }

    /**
     * Rounds half up to the given number of decimals, e.g. (2.675, 2) gives 2.68.
     */
    public static double RoundToNearest(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Turkish number text with two decimals, e.g. 1234.5 gives "1.234,50". With currency true it
     * is the Turkish currency form.
     */
    public static String TlNumberFormat(double value, boolean currency) {
        Locale tr = new Locale("tr", "TR");
        NumberFormat nf = currency ? NumberFormat.getCurrencyInstance(tr) : NumberFormat.getNumberInstance(tr);
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        return nf.format(value);
    }

    /**
     * True for an optionally signed number with optional decimals, e.g. "12", "-3", "2.5".
     */
    public static boolean isNumeric(String value) {
        return value != null && value.trim().matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Database and text values as numbers; null or blank gives 0.
     */
    public static Integer toInt(Object value) {
        if (value == null || value.toString().trim().isEmpty())
            return 0;
        if (value instanceof Number)
            return ((Number) value).intValue();
        return (int) Double.parseDouble(value.toString().trim());
    }

    public static Short toShort(Object value) {
        if (value == null || value.toString().trim().isEmpty())
            return 0;
        if (value instanceof Number)
            return ((Number) value).shortValue();
        return (short) Double.parseDouble(value.toString().trim());
    }

    public static Double toDouble(Object value) {
        if (value == null || value.toString().trim().isEmpty())
            return 0.0;
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        return Double.parseDouble(value.toString().trim());
    }

    /**
     * length characters from start, cut at the end of the text, e.g. ("0108690000000011", 3, 13)
     * gives "8690000000011".
     */
    public static String mySubString(String value, int start, int length) {
        if (start >= value.length())
            return "";
        return value.substring(start, Math.min(start + length, value.length()));
    }

    /**
     * A "HH:mm:ss" time as the ERP's packed time: hour*65536*256 + minute*65536 + second*256.
     */
    public static int TimeCalc(String time) {
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0].trim());
        int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        int second = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
        return hour * 65536 * 256 + minute * 65536 + second * 256;
    }

    public static File CreatePdfFile(List<columInfo> columInfos, JSONArray rows, SayfaYapisi sayfaYapisi,
                                     PrintOrientation orientation) {
        throw new UnsupportedOperationException("Helper.CreatePdfFile");
    }

    static String appPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/MobileSales/";
    }

    /**
     * Writes the text in UTF-8 to MobileSales/&lt;folder&gt;/&lt;fileName&gt;. overwrite true replaces
     * the file, false appends to it.
     */
    public static void writeToJSONFile(String folder, String fileName, String json, boolean overwrite) {
        File dir = new File(appPath() + folder);
        dir.mkdirs();
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), !overwrite), "UTF-8");
            writer.write(json);
        } catch (IOException e) {
            Log.e("Helper", "writeToJSONFile: " + e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The text of MobileSales/Temps/&lt;fileName&gt;, or null if the file is missing or unreadable.
     */
    public static String readFromJSONFile(String fileName) {
        File file = new File(appPath() + "Temps", fileName);
        if (!file.exists())
            return null;
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line).append('\n');
        } catch (IOException e) {
            Log.e("Helper", "readFromJSONFile: " + e.toString());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes the text to MobileSales/Reports/&lt;fileName&gt; in ISO-8859-9, the encoding the
     * exported HTML declares.
     */
    public static void writeToSDFile(String fileName, StringBuilder text) {
        File dir = new File(appPath() + "Reports");
        dir.mkdirs();
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), "ISO-8859-9");
            writer.write(text.toString());
        } catch (IOException e) {
            Log.e("Helper", "writeToSDFile: " + e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void mealSend(Activity activity, Global.eTableName tableName, int ref) {
        throw new UnsupportedOperationException("Helper.mealSend");
    }
}
