package com.evrono.commerce;

import android.database.Cursor;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.Global;

/**
 * Runs when MyTask completes. It draws a header row plus one row per TEMP_TEMPS record into the
 * table.
 */
class InvoiceCheckActivity$19$1 implements MyTask.OnTaskComplete
 {
   final InvoiceCheckActivity$19 clickListener;
   
   InvoiceCheckActivity$19$1(InvoiceCheckActivity$19 clickListener)
   {
     this.clickListener = clickListener;
   }
   
   @Override
   public void setMyTaskComplete(boolean message)
   {
     // When the task reports false, the table is left untouched.
     if (message)
     {
       // A one-element array lets all row listeners replace the shared selection. It starts as a
       // detached dummy row, so the first click repaints a row that is never shown.
       TableRow[] renkTableRow = { new TableRow(this.clickListener.activity) };
       boolean rowColor = true;
       
       TableRow rowHead = new TableRow(this.clickListener.activity);
       rowHead.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
       // Six header cells, in the same order as the data cells below. The click handler reads
       // children 0, 2 and 3 by index.
       for (int i = 0; i <= 5; i++)
       {
         TextView tvId = new TextView(this.clickListener.activity);
         
         tvId.setBackgroundColor(-1);
         tvId.setTextColor(-16777216);
         tvId.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0F));
         tvId.setTypeface(Typeface.SANS_SERIF, 0);
         tvId.setTextSize(1, 18.0F);
         // 17 is Gravity.CENTER; the total column later uses 5, Gravity.RIGHT.
         tvId.setGravity(17);
         if (i == 0)
         {
            tvId.setText("Referans_No ");
           // 8 is View.GONE; the reference column is hidden in both the header and the data rows.
           tvId.setVisibility(8);
         }
         if (i == 1) {
            tvId.setText("Tarih");
         }
         if (i == 2) {
            tvId.setText("Belge No ");
         }
         if (i == 3) {
            tvId.setText("Cari Ünvan ");
         }
         if (i == 4)
         {
            tvId.setText("Toplam ");
           tvId.setGravity(5);
         }
         if (i == 5) {
            tvId.setText("Fiş No ");
         }
         rowHead.addView(tvId);
       }
       this.clickListener.tableLayout.addView(rowHead);
       
       Cursor tmpOrderControl = TransferService.databaseadapter.getCursor("SELECT * FROM TEMP_TEMPS");
       if (tmpOrderControl.moveToFirst()) {
         do
         {
           TableRow row = new TableRow(this.clickListener.activity);
           row.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
           row.setOnClickListener(new InvoiceCheckActivity$19$1$1(this, renkTableRow, row));
           // The first data row is dark gray (Color.DKGRAY), the next black (Color.BLACK), and so
           // on alternately.
           if (rowColor)
           {
              rowColor=false;
             row.setBackgroundColor(-12303292);
           }
           else
           {
            rowColor=true;
             row.setBackgroundColor(-16777216);
           }
           TextView tvId = new TextView(this.clickListener.activity);
           // This must stay child 0, because the click handler parses it back as the document id.
           tvId.setText(String.valueOf(tmpOrderControl.getInt(tmpOrderControl.getColumnIndex("Referans_No"))));
           tvId.setVisibility(8);
           tvId.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0F));
           tvId.setTextColor(-1);
           row.addView(tvId);
           
           // Keeps the first 10 characters of the converted date; a shorter result throws
           // StringIndexOutOfBoundsException.
           String tmpDate = DataBaseAdapter.getDateFromView(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Tarih")), Global.dateFormat.def, Global.dateFormat.tr).substring(0, 10);
           
           TextView tvId0 = new TextView(this.clickListener.activity);
           tvId0.setText(tmpDate + " ");
           tvId0.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0F));
           tvId0.setTypeface(Typeface.SANS_SERIF, 0);
           tvId0.setTextSize(1, 18.0F);
           tvId0.setTextColor(-1);
           row.addView(tvId0);
           
           TextView tvId1 = new TextView(this.clickListener.activity);
           // A null column value shows as "null " because of string concatenation.
           tvId1.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Belge_No")) + " ");
           tvId1.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0F));
           tvId1.setTypeface(Typeface.SANS_SERIF, 0);
           tvId1.setTextSize(1, 18.0F);
           tvId1.setTextColor(-1);
           row.addView(tvId1);
           
           TextView tvId2 = new TextView(this.clickListener.activity);
           tvId2.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Cari_Unvan")) + " ");
           tvId2.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0F));
           tvId2.setTypeface(Typeface.SANS_SERIF, 0);
           tvId2.setTextSize(1, 18.0F);
           tvId2.setTextColor(-1);
           row.addView(tvId2);
           
           TextView tvId3 = new TextView(this.clickListener.activity);
           // "%.2f" follows the device locale, so 1234.5 shows as "1234.50" or "1234,50".
           tvId3.setText(String.format("%.2f", new Object[] { Double.valueOf(tmpOrderControl.getDouble(tmpOrderControl.getColumnIndex("Toplam"))) }) + " ");
           tvId3.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0F));
           tvId3.setGravity(5);
           tvId3.setTypeface(Typeface.SANS_SERIF, 0);
           tvId3.setTextSize(1, 18.0F);
           tvId3.setTextColor(-1);
           row.addView(tvId3);
           
           TextView tvId4 = new TextView(this.clickListener.activity);
           tvId4.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Fis_No")) + " ");
           tvId4.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0F));
           tvId4.setTypeface(Typeface.SANS_SERIF, 0);
           tvId4.setTextSize(1, 18.0F);
           tvId4.setTextColor(-1);
           row.addView(tvId4);
           
           this.clickListener.tableLayout.addView(row);
         } while (tmpOrderControl.moveToNext());
       }
       if (tmpOrderControl != null) {
         tmpOrderControl.close();
       }
     }
   }
 }
