package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.print.PrintAttributes;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.PrintOrientation;
import com.evrono.commerce.Class.SayfaYapisi;
import com.evrono.commerce.Class.UserInfo;
import com.evrono.commerce.Class.columInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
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
import java.util.ArrayList;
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

    /**
     * Closes the stream, if there is one; a failing close is only logged.
     */
    static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            Log.e("Helper", "Close failed", e);
        }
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

    /**
     * The report table as a PDF (MobileSales/mypdf/Rapor.pdf): the column titles, then one line per
     * row, on pages of the given size and orientation.
     */
    public static File CreatePdfFile(List<columInfo> columInfos, JSONArray rows, SayfaYapisi sayfaYapisi,
                                     PrintOrientation orientation) {
        return layoutPdf("Rapor", null, new ArrayList<String>(), columInfos, rows, new ArrayList<String>(),
                sayfaYapisi, orientation);
    }

    /**
     * Lays a document out into MobileSales/mypdf/&lt;fileName&gt;.pdf with Android's PdfDocument: the
     * title and the header lines, the table (column widths in proportion to columInfo.width,
     * shared out over the page width), then the total lines aligned right. A new page starts when
     * one is full. Gives null when the file cannot be written.
     */
    static File layoutPdf(String fileName, String title, List<String> head, List<columInfo> columns,
                          JSONArray rows, List<String> totals, SayfaYapisi sayfaYapisi, PrintOrientation orientation) {
        PrintAttributes.MediaSize mediaSize = (sayfaYapisi == SayfaYapisi.a3) ? PrintAttributes.MediaSize.ISO_A3
                : PrintAttributes.MediaSize.ISO_A4;
        int pageWidth = mediaSize.getWidthMils() * 72 / 1000;
        int pageHeight = mediaSize.getHeightMils() * 72 / 1000;
        if (orientation == PrintOrientation.Horizontal) {
            int w = pageWidth;
            pageWidth = pageHeight;
            pageHeight = w;
        }
        final int margin = 28;
        final float lineHeight = 14;
        PdfSayfa sayfa = new PdfSayfa(pageWidth, pageHeight, margin, lineHeight);

        Paint paintTitle = new Paint();
        paintTitle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintTitle.setTextSize(14);
        Paint paintHead = new Paint();
        paintHead.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintHead.setTextSize(9);
        Paint paintLine = new Paint();
        paintLine.setTextSize(9);

        if (title != null) {
            sayfa.next();
            sayfa.canvas.drawText(title, margin, sayfa.y, paintTitle);
            sayfa.next();
        }
        for (String line : head) {
            sayfa.next();
            sayfa.canvas.drawText(line, margin, sayfa.y, paintLine);
        }
        if (title != null || head.size() > 0)
            sayfa.next();

        float totalWidth = 0;
        for (columInfo col : columns)
            totalWidth += (col.width == null || col.width <= 0) ? 1 : col.width;
        float[] left = new float[columns.size()];
        float[] width = new float[columns.size()];
        float x = margin;
        for (int i = 0; i < columns.size(); i++) {
            left[i] = x;
            width[i] = (pageWidth - 2 * margin) * (((columns.get(i).width == null || columns.get(i).width <= 0) ? 1 : columns.get(i).width) / totalWidth);
            x += width[i];
        }
        if (columns.size() > 0) {
            sayfa.next();
            drawRow(sayfa, columns, left, width, null, paintHead);
            sayfa.canvas.drawLine(margin, sayfa.y + 3, pageWidth - margin, sayfa.y + 3, paintLine);
            for (int r = 0; r < rows.length(); r++) {
                if (sayfa.next()) {
                    drawRow(sayfa, columns, left, width, null, paintHead);
                    sayfa.next();
                }
                drawRow(sayfa, columns, left, width, rows.optJSONObject(r), paintLine);
            }
        }
        if (totals.size() > 0) {
            sayfa.next();
            sayfa.canvas.drawLine(margin, sayfa.y, pageWidth - margin, sayfa.y, paintLine);
        }
        paintHead.setTextAlign(Paint.Align.RIGHT);
        for (String line : totals) {
            sayfa.next();
            sayfa.canvas.drawText(line, pageWidth - margin, sayfa.y, paintHead);
        }
        return sayfa.finish(fileName);
    }

    /**
     * One line of the table: the column titles (row null) or the row's values, cut to their
     * column's width.
     */
    private static void drawRow(PdfSayfa sayfa, List<columInfo> columns, float[] left, float[] width,
                                JSONObject row, Paint paint) {
        for (int i = 0; i < columns.size(); i++) {
            columInfo col = columns.get(i);
            String text;
            if (row == null) {
                text = col.dispName.trim();
            } else {
                Object value = row.opt(col.name);
                if (value == null || value == JSONObject.NULL)
                    text = "";
                else if (value instanceof Double || value instanceof Float)
                    text = String.format(Locale.getDefault(), "%.2f", ((Number) value).doubleValue());
                else
                    text = value.toString().trim();
            }
            while (text.length() > 0 && paint.measureText(text) > width[i] - 4)
                text = text.substring(0, text.length() - 1);
            if (col.rightjustify) {
                paint.setTextAlign(Paint.Align.RIGHT);
                sayfa.canvas.drawText(text, left[i] + width[i] - 2, sayfa.y, paint);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                sayfa.canvas.drawText(text, left[i], sayfa.y, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * The pages of a PDF being laid out, with the baseline of the current line.
     */
    private static class PdfSayfa {
        final PdfDocument document = new PdfDocument();
        final int pageWidth, pageHeight, margin;
        final float lineHeight;
        PdfDocument.Page page;
        Canvas canvas;
        float y;

        PdfSayfa(int pageWidth, int pageHeight, int margin, float lineHeight) {
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            this.margin = margin;
            this.lineHeight = lineHeight;
            newPage();
        }

        void newPage() {
            if (page != null)
                document.finishPage(page);
            page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, document.getPages().size() + 1).create());
            canvas = page.getCanvas();
            y = margin;
        }

        /**
         * Moves to the next line; true when that began a new page.
         */
        boolean next() {
            y += lineHeight;
            if (y > pageHeight - margin) {
                newPage();
                y += lineHeight;
                return true;
            }
            return false;
        }

        File finish(String fileName) {
            document.finishPage(page);
            File dir = new File(appPath() + "mypdf");
            dir.mkdirs();
            File file = new File(dir, fileName + ".pdf");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                document.writeTo(out);
            } catch (IOException e) {
                Log.e("Helper", "layoutPdf: " + e.toString());
                file.delete();
                return null;
            } finally {
                closeQuietly(out);
                document.close();
            }
            return file;
        }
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

    /**
     * E-mails a document as PDF: asks for the address (the customer's order e-mail address
     * filled in), lays the document out as Utils.print does and hands it to an e-mail app.
     */
    public static void mealSend(final Activity activity, final Global.eTableName tableName, final int ref) {
        Integer client = TransferService.databaseadapter.getIntValue(tableName.name(), "CLIENTREF", "LOGICALREF=?",
                new String[]{String.valueOf(ref)});
        String mealAddres = TransferService.databaseadapter.getStringValue("CLCARD", "ORDSENDEMAILADDR", "LOGICALREF=?",
                new String[]{String.valueOf(client)});
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("E-posta Gönder");
        final EditText input = new EditText(activity);
        input.setText(mealAddres);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.length() != 0) {
                    String title = Utils.documentTitle(tableName.name(), ref);
                    File pdf = Utils.documentPdf(tableName.name(), ref, 0);
                    if (pdf == null) {
                        Utils.makeText(activity, "PDF oluşturulamadı");
                        return;
                    }
                    Utils.createInstagramIntent(activity, "application/pdf", pdf.getPath(), title, title, input.getText().toString());
                } else {
                    Utils.makeText(activity, "E-Posta Adresi girilmemiş");
                }
            }
        });
        builder.setNegativeButton("vazgeç", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
