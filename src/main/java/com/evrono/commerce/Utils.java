/*
 * Static helpers the screens call directly: toasts, navigation, SQL literals for the server
 * queries, unit factors, formula evaluation, document numbering, sharing and printing. Printing
 * goes from print through documentPdf or reportRows and documentTitle into Helper.layoutPdf, and
 * then through PdfPrintAdapter to Android's print service. Every printing helper reads from
 * TransferService.databaseadapter, so that adapter must be set up before print is called, and
 * movetoReportData must have filled the report tables before a report or ITEMSCHANGE print.
 */
package com.evrono.commerce;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.PrintOrientation;
import com.evrono.commerce.Class.SayfaYapisi;
import com.evrono.commerce.Class.columInfo;
import com.udojava.evalex.Expression;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers shared by the screens: toasts, action bar, navigation, SQL literals for the
 * server queries, unit factors, formulas and document numbers.
 */
public class Utils {

    public static void makeText(Context context, String message) {
        // Uses the long duration, so every message stays up about as long as a long toast does.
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
        // With CLEAR_TOP and SINGLE_TOP together, a copy of the target already in the task is
        // brought forward and gets the intent in onNewIntent, rather than being created again; the
        // screens above it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Finishing the caller keeps it from coming back on Back when it was not one of the
        // cleared screens.
        activity.finish();
    }

    /**
     * Makes the action bar show the overflow menu even on devices with a hardware menu key.
     */
    public static void sHasPermanentMenuKey(Activity activity) {
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            // The flag is a private static field of ViewConfiguration, so it can only be reached
            // by reflection.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            // On a static field setBoolean ignores the instance argument, so the value is cleared
            // for the whole process and not only for this config.
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            // Any failure, such as a missing field or a denied access, is only logged, and the
            // menu key setting stays as it was.
            Log.d("Utils", "sHasPermanentMenuKey: " + e.toString());
        }
    }

    /**
     * A dd/MM/yyyy date as a SQL Server date expression for the server queries, e.g.
     * "16/11/2023" gives CONVERT(DATETIME, '16/11/2023', 103).
     */
    public static String DateConvert(String date) {
        // Style 103 is the SQL Server code for dd/mm/yyyy, so the day comes first; a date sent in
        // any other order would be read wrongly or fail on the server.
        return "CONVERT(DATETIME, " + QueStr(date) + ", 103)";
    }

    /**
     * A quoted SQL string literal with single quotes doubled, e.g. O'NEIL gives 'O''NEIL'.
     */
    public static String QueStr(String value) {
        // Doubling each single quote keeps a quote inside the value from closing the literal
        // early.
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * The factor that turns an amount in a unit into the main unit (UINFO2 / UINFO1), e.g. a box
     * with CONVFACT1 1 and CONVFACT2 12 gives 12. Unset factors (0) count as 1.
     */
    public static double Lg_Convfact(double convfact1, double convfact2) {
        // A zero in either factor would give a division by zero or a factor of 0, so 1 is used and
        // the amount passes through unchanged.
        if (convfact1 == 0 || convfact2 == 0)
            return 1;
        // For example, CONVFACT1 2 and CONVFACT2 3 give 1.5.
        return convfact2 / convfact1;
    }

    /**
     * The value of an arithmetic expression, e.g. "P1*0.05" after its parameters are replaced, or
     * the calculator's "12.5*4"; computed to 16 digits.
     */
    public static double eval(String formula) {
        return new Expression(formula, MathContext.DECIMAL64).eval().doubleValue();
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
        // Walks back from the end over the digits only; for "A000123" i stops at 1, just after the
        // 'A'.
        while (i > 0 && last.charAt(i - 1) >= '0' && last.charAt(i - 1) <= '9')
            i--;
        // This yields prefix "A" and digits "000123"; a value made only of digits gives an empty
        // prefix.
        String prefix = last.substring(0, i);
        String digits = last.substring(i);
        if (digits.length() == 0)
            return prefix + "1";
        // BigInteger keeps runs of digits longer than a long from overflowing; "000123" gives 124.
        String next = new BigInteger(digits).add(BigInteger.ONE).toString();
        // Pads "124" back to the old width of 6, which gives "A000124".
        return prefix + Helper.padLeft(next, digits.length());
    }

    /**
     * Prints a document (table and ref; invoiceRef is the invoice a collection was taken for, 0
     * if none), the document ChangeItemActivity kept with movetoReportData (table "ITEMSCHANGE"),
     * or the report Sorgulama kept with movetoReportData (table null, reportNo the report): it is
     * laid out into a PDF and handed to Android's print service, which offers the printers.
     */
    public static void print(Context context, String table, int ref, int invoiceRef, short reportNo) {
        File pdf;
        String jobName;
        // A null table means the report branch: its columns and rows both come from REPORTDATA,
        // and it has no title and no header lines.
        if (table == null) {
            jobName = "Rapor " + reportNo;
            pdf = Helper.layoutPdf("Rapor_" + reportNo, null, new ArrayList<String>(),
                    TransferService.databaseadapter.getReportColumns("REPORTDATA"), reportRows("REPORTDATA"),
                    new ArrayList<String>(), SayfaYapisi.a4, PrintOrientation.Vertical);
        } else if (table.equals("ITEMSCHANGE")) {
            jobName = "Değişim Fişi";
            List<String> head = new ArrayList<String>();
            List<columInfo> headColumns = TransferService.databaseadapter.getReportColumns("ITEMSCHANGEHEAD");
            JSONArray headRows = reportRows("ITEMSCHANGEHEAD");
            // Header lines are built only when ITEMSCHANGEHEAD has a row, and only its first row
            // is used, one "name: value" line per column.
            if (headRows.length() > 0) {
                for (columInfo col : headColumns)
                    head.add(col.dispName + ": " + headRows.optJSONObject(0).optString(col.name));
            }
            pdf = Helper.layoutPdf(table, jobName, head, TransferService.databaseadapter.getReportColumns("ITEMSCHANGELINE"),
                    reportRows("ITEMSCHANGELINE"), new ArrayList<String>(), SayfaYapisi.a4, PrintOrientation.Vertical);
        } else {
            // Every other table is read as a single document through its LOGICALREF.
            jobName = documentTitle(table, ref);
            pdf = documentPdf(table, ref, invoiceRef);
        }
        // If no PDF file came back there is nothing to print, so the user gets a message and the
        // print service is never called.
        if (pdf == null) {
            makeText(context, "PDF oluşturulamadı");
            return;
        }
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // Passing null attributes lets the print dialog choose the paper and the printer.
        printManager.print(jobName, new PdfPrintAdapter(pdf), null);
    }

    /**
     * Hands a finished PDF file to the print service as it is.
     */
    static class PdfPrintAdapter extends PrintDocumentAdapter {
        /**
         * The finished file is laid out once before printing, so the adapter never lays it out
         * again; it only passes the bytes on.
         */
        final File pdf;

        PdfPrintAdapter(File pdf) {
            this.pdf = pdf;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            // Layout reports cancellation first, because the callback must get exactly one result.
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // The page count is left unset for the print service to work out from the PDF, and
            // true tells it the content changed so it reads it again.
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(pdf.getName())
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, WriteResultCallback callback) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(pdf);
                out = new FileOutputStream(destination.getFileDescriptor());
                // The whole file is copied in 8 KB chunks, whatever page range was asked for.
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the file, and never 0 for a non-empty buffer, so
                // the loop stops only at the end.
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                // ALL_PAGES tells the service that the written file holds the whole document.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
            } finally {
                // Both streams are closed even after a failure; an error while closing is ignored
                // because the result has already been reported.
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The rows of a table movetoReportData filled, keyed by column name.
     */
    private static JSONArray reportRows(String table) {
        // Every row of the table becomes one JSON object; an empty table gives an empty array, and
        // the printed report then has no lines.
        JSONArray rows = new JSONArray();
        Cursor c = TransferService.databaseadapter.getCursor("SELECT * FROM " + table);
        while (c.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < c.getColumnCount(); i++) {
                try {
                    // Float columns stay numbers so that the numeric columns of the layout can
                    // format them; nulls become "" and any other column, integers too, is stored
                    // as text.
                    if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT)
                        row.put(c.getColumnName(i), c.getDouble(i));
                    else
                        row.put(c.getColumnName(i), c.isNull(i) ? "" : c.getString(i));
                } catch (JSONException e) {
                    // A failed put only loses that one field, and the row is still added.
                    Log.e("Utils", "reportRows: " + e.toString());
                }
            }
            rows.put(row);
        }
        c.close();
        return rows;
    }

    /**
     * A stored date ("yyyy-MM-dd ...") as dd/MM/yyyy; other text as it is.
     */
    private static String trDate(String date) {
        // Text shorter than 10 characters or without a '-' at index 4 is not a stored date, so it
        // is returned unchanged; null becomes "".
        if (date == null || date.length() < 10 || date.charAt(4) != '-')
            return date == null ? "" : date;
        // For example, "2023-11-16 00:00:00" gives "16/11/2023".
        return date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
    }

    /**
     * The name of a document's kind, e.g. "Toptan Satış Faturası" for an INVOICE with TRCODE 8.
     */
    static String documentTitle(String table, int ref) {
        // TRCODE is the document's type code, read from the same table row that is being printed.
        Short trcode = TransferService.databaseadapter.getShortValue(table, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ref)});
        // STFICHE has its own names for the dispatch types; other codes fall through to the menu
        // lookup.
        if (table.equals("STFICHE")) {
            switch (trcode) {
                case 1: return "Satınalma İrsaliyesi";
                case 2: return "Perakende Satış İade İrsaliyesi";
                case 3: return "Toptan Satış İade İrsaliyesi";
                case 6: return "Satınalma İade İrsaliyesi";
                case 7: return "Perakende Satış İrsaliyesi";
                case 8: return "Toptan Satış İrsaliyesi";
                default: break;
            }
        }
        // Next the app menu is searched for an entry with the same table and the same TRCODE, and
        // its text is used.
        for (MenuClass menu : new IconClass().getAllMenu()) {
            if (menu.getTableName().equals(table) && menu.getTrcode().intValue() == trcode)
                return menu.getExplain();
        }
        // After that the report names are searched by table, ignoring TRCODE.
        for (Kart kart : Global.reportName()) {
            if (Global.eTableName.fromInt(kart.getID()) != null && Global.eTableName.fromInt(kart.getID()).name().equals(table))
                return kart.toString();
        }
        // If nothing matched, the table name itself becomes the title.
        return table;
    }

    /**
     * A document laid out as PDF from the database: firm, title, number, date and customer; its
     * lines (items and discounts; the cash line; the card payments; the cheques or notes of a
     * roll); its totals.
     */
    static File documentPdf(String table, int ref, int invoiceRef) {
        DataBaseAdapter db = TransferService.databaseadapter;
        List<String> head = new ArrayList<String>();
        List<String> totals = new ArrayList<String>();
        List<columInfo> columns = new ArrayList<columInfo>();
        JSONArray rows = new JSONArray();
        // The firm name, when the firm info has one, is the first header line.
        Object firmName = db.GetFirmInfo().get("FIRM_NAME");
        if (firmName != null)
            head.add(firmName.toString());

        // Holds every column of the document's own row; floats stay Double and everything else is
        // stored as String, which the lookups below depend on.
        HashMap<String, Object> header = new HashMap<String, Object>();
        Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE LOGICALREF=?", new String[]{String.valueOf(ref)});
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getColumnCount(); i++)
                header.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i) : c.getString(i));
        }
        c.close();
        // Tables with FICHENO use that column; CSROLL has none and gives ROLLNO.
        String belgeNo = header.containsKey("FICHENO") ? (String) header.get("FICHENO") : (String) header.get("ROLLNO");
        // A document made on the device has its number in DOCODE until it gets a FICHENO.
        if ((belgeNo == null || belgeNo.trim().length() == 0) && header.get("DOCODE") != null)
            belgeNo = (String) header.get("DOCODE");
        // With no number at all the line still prints, as "Belge No: " with nothing after it.
        head.add("Belge No: " + (belgeNo == null ? "" : belgeNo.trim()));
        String tarih = header.get("DATE_") == null ? "" : header.get("DATE_").toString();
        head.add("Tarih: " + trDate(tarih));
        // Only a collection taken for an invoice passes a non-zero invoiceRef, and then the
        // invoice's number is added.
        if (invoiceRef != 0)
            head.add("Fatura No: " + db.getStringValue("INVOICE", "FICHENO", "LOGICALREF=?", new String[]{String.valueOf(invoiceRef)}).trim());
        // A missing or zero CLIENTREF skips the customer block.
        int client = Helper.toInt(header.get("CLIENTREF"));
        if (client != 0) {
            Cursor cl = db.rawQuery("SELECT CODE, DEFINITION_, ADDR1, ADDR2, TOWN, CITY, TAXOFFICE, TAXNR, TCKNO FROM CLCARD WHERE LOGICALREF=?",
                    new String[]{String.valueOf(client)});
            if (cl.moveToFirst()) {
                head.add("Müşteri: " + cl.getString(0).trim() + " " + cl.getString(1).trim());
                head.add(cl.getString(2).trim() + " " + cl.getString(3).trim());
                head.add(cl.getString(4).trim() + " / " + cl.getString(5).trim());
                // The tax number is TAXNR, or TCKNO when TAXNR is blank, for example for a private
                // person.
                head.add("V.D.: " + cl.getString(6).trim() + "  V.No: " + (cl.getString(7).trim().length() > 0 ? cl.getString(7).trim() : cl.getString(8).trim()));
            }
            cl.close();
        }

        // Orders, invoices and dispatches share one line layout; only the line table, the parent
        // key and the order column differ.
        if (table.equals("ORFICHE") || table.equals("INVOICE") || table.equals("STFICHE")) {
            columns.add(new columInfo("Kodu", "code", 14, false, ""));
            columns.add(new columInfo("Açıklama", "explain", 36, false, ""));
            columns.add(new columInfo("Miktar", "amount", 9, true, "float"));
            columns.add(new columInfo("Birim", "unit", 7, false, ""));
            columns.add(new columInfo("Fiyat", "price", 10, true, "float"));
            columns.add(new columInfo("İnd.%", "discper", 6, true, "float"));
            columns.add(new columInfo("Tutar", "total", 11, true, "float"));
            String lineSql = table.equals("ORFICHE") ? "SELECT * FROM ORFLINE WHERE ORDFICHEREF=? ORDER BY LINENO_, LOGICALREF"
                    : table.equals("INVOICE") ? "SELECT * FROM STLINE WHERE INVOICEREF=? ORDER BY INVOICELNNO, LOGICALREF"
                    : "SELECT * FROM STLINE WHERE STFICHEREF=? ORDER BY STFICHELNNO, LOGICALREF";
            Cursor l = db.rawQuery(lineSql, new String[]{String.valueOf(ref)});
            while (l.moveToNext()) {
                int stockref = l.getInt(l.getColumnIndex("STOCKREF"));
                int linetype = l.getInt(l.getColumnIndex("LINETYPE"));
                JSONObject row = new JSONObject();
                try {
                    // LINETYPE 2 is a discount line; it shows only a text, the rate and the
                    // amount, and GLOBTRANS 1 marks it as a discount on the whole document.
                    if (linetype == 2) {
                        row.put("explain", l.getInt(l.getColumnIndex("GLOBTRANS")) == 1 ? "Genel İndirim" : "Satır İndirimi");
                        row.put("discper", l.getDouble(l.getColumnIndex("DISCPER")));
                    } else {
                        row.put("code", db.getStringValue("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(stockref)}));
                        // LINETYPE 1 lines are item lines marked as a promotion; every other line
                        // type prints as a plain item.
                        row.put("explain", (linetype == 1 ? "Promosyon: " : "")
                                + db.getStringValue("ITEMS", "NAME", "LOGICALREF=?", new String[]{String.valueOf(stockref)}));
                        row.put("amount", l.getDouble(l.getColumnIndex("AMOUNT")));
                        row.put("unit", db.getStringValue("UNITSETL", "CODE", "LOGICALREF=?",
                                new String[]{String.valueOf(l.getInt(l.getColumnIndex("UOMREF")))}));
                        row.put("price", l.getDouble(l.getColumnIndex("PRICE")));
                    }
                    // Each line type fills total, so the amount column is never empty.
                    row.put("total", l.getDouble(l.getColumnIndex("TOTAL")));
                } catch (JSONException e) {
                    Log.e("Utils", "documentPdf: " + e.toString());
                }
                rows.put(row);
            }
            l.close();
            // The totals are taken from the stored header fields and are not added up from the
            // printed lines.
            totals.add("Toplam: " + Helper.TlNumberFormat(Helper.toDouble(header.get("GROSSTOTAL")), false));
            totals.add("İndirim: " + Helper.TlNumberFormat(Helper.toDouble(header.get("TOTALDISCOUNTS")), false));
            totals.add("KDV: " + Helper.TlNumberFormat(Helper.toDouble(header.get("TOTALVAT")), false));
            totals.add("Genel Toplam: " + Helper.TlNumberFormat(Helper.toDouble(header.get("NETTOTAL")), false));
        } else if (table.equals("KSLINES")) {
            // KSLINES is one cash transaction, so its single row comes from the header and not
            // from a line query.
            columns.add(new columInfo("Açıklama", "explain", 70, false, ""));
            columns.add(new columInfo("Tutar", "total", 20, true, "float"));
            JSONObject row = new JSONObject();
            try {
                // An empty LINEEXP stays empty; only a null one gets the "Nakit Tahsilat" text.
                row.put("explain", header.get("LINEEXP") == null ? "Nakit Tahsilat" : header.get("LINEEXP").toString());
                row.put("total", Helper.toDouble(header.get("AMOUNT")));
            } catch (JSONException e) {
                Log.e("Utils", "documentPdf: " + e.toString());
            }
            rows.put(row);
            totals.add("Toplam: " + Helper.TlNumberFormat(Helper.toDouble(header.get("AMOUNT")), false));
        } else if (table.equals("CLFICHE")) {
            columns.add(new columInfo("Açıklama", "explain", 70, false, ""));
            columns.add(new columInfo("Tutar", "total", 20, true, "float"));
            double toplam = 0;
            // Only the lines with MODULENR 5 are taken, and the total is added up from them.
            Cursor l = db.rawQuery("SELECT LINEEXP, AMOUNT FROM CLFLINE WHERE SOURCEFREF=? AND MODULENR=5 ORDER BY LOGICALREF",
                    new String[]{String.valueOf(ref)});
            while (l.moveToNext()) {
                JSONObject row = new JSONObject();
                try {
                    row.put("explain", l.getString(0).trim().length() > 0 ? l.getString(0).trim() : "Kredi Kartı Tahsilatı");
                    row.put("total", l.getDouble(1));
                } catch (JSONException e) {
                    Log.e("Utils", "documentPdf: " + e.toString());
                }
                // The sum follows the printed rows: for example, lines of 100 and 250.5 give a
                // total of 350.5.
                toplam += l.getDouble(1);
                rows.put(row);
            }
            l.close();
            totals.add("Toplam: " + Helper.TlNumberFormat(toplam, false));
        } else if (table.equals("CSROLL")) {
            columns.add(new columInfo("Portföy No", "portfoy", 14, false, ""));
            columns.add(new columInfo("Banka", "bank", 24, false, ""));
            columns.add(new columInfo("Seri No", "serino", 14, false, ""));
            columns.add(new columInfo("Vade", "duedate", 12, false, ""));
            columns.add(new columInfo("Tutar", "total", 14, true, "float"));
            // A roll's lines are its cheques or notes, joined to their cards and printed in the
            // roll's line order.
            Cursor l = db.rawQuery("SELECT CSCARD.PORTFOYNO, CSCARD.BANKNAME, CSCARD.NEWSERINO, CSCARD.DUEDATE, CSCARD.AMOUNT"
                    + " FROM CSTRANS INNER JOIN CSCARD ON CSCARD.LOGICALREF=CSTRANS.CSREF WHERE CSTRANS.ROLLREF=? ORDER BY CSTRANS.LINENO_",
                    new String[]{String.valueOf(ref)});
            while (l.moveToNext()) {
                JSONObject row = new JSONObject();
                try {
                    row.put("portfoy", l.getString(0));
                    row.put("bank", l.getString(1));
                    row.put("serino", l.getString(2));
                    row.put("duedate", trDate(l.getString(3)));
                    row.put("total", l.getDouble(4));
                } catch (JSONException e) {
                    Log.e("Utils", "documentPdf: " + e.toString());
                }
                rows.put(row);
            }
            l.close();
            // The roll total comes from the header's TOTAL and not from the sum of the printed
            // rows.
            totals.add("Toplam: " + Helper.TlNumberFormat(Helper.toDouble(header.get("TOTAL")), false));
        }
        // Tables none of the branches know still print, with the header lines but with no columns,
        // rows or totals.
        return Helper.layoutPdf(table + "_" + ref, documentTitle(table, ref), head, columns, rows, totals,
                SayfaYapisi.a4, PrintOrientation.Vertical);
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
                // The market URI opens the scanner's store page; this needs a market app on the
                // device.
                Uri uri = Uri.parse("market://details?id=com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    makeText(activity, "Market uygulaması bulunamadı.");
                }
            }
        });
        // A null listener means the No button only closes the dialog.
        downloadDialog.setNegativeButton(buttonNo, null);
        downloadDialog.show();
    }

    /**
     * Shares a file with an e-mail (or other sending) app: ACTION_SEND with the file as a content
     * URI of the app's FileProvider (authority &lt;package&gt;.provider), the subject, the text and
     * the recipient.
     */
    public static void createInstagramIntent(Context context, String type, String mediaPath,
                                             String subject, String caption, String email) {
        // The authority must match the FileProvider declared for the app, and the file must lie
        // under one of that provider's paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(mediaPath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        share.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The receiving app can only read the content URI with this temporary read grant.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser lets the user pick the sending app each time; without any app that takes
            // ACTION_SEND, the user gets a message.
            context.startActivity(Intent.createChooser(share, "Gönder"));
        } catch (ActivityNotFoundException e) {
            makeText(context, "Gönderecek uygulama bulunamadı.");
        }
    }

    public static class DateUtil {
        /**
         * Adds calendar days in the default time zone, carrying over months and years: January 30
         * plus 3 days gives February 2 in a year that is not a leap year, and a negative count
         * goes back.
         */
        public static Date addDays(Date date, int days) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, days);
            return cal.getTime();
        }
    }
}
