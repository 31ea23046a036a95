package com.evrono.commerce;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Handles a click on one result row: highlights it, loads its TEMP_TEMPS record into a new Mini on
 * the activity, and sets the action bar title.
 */
class InvoiceCheckActivity$19$1$1 implements View.OnClickListener
 {
   final InvoiceCheckActivity$19$1 taskListener;
   final TableRow[] renkTableRow;
   final TableRow row;
   
   InvoiceCheckActivity$19$1$1(InvoiceCheckActivity$19$1 taskListener, TableRow[] rows, TableRow row)
   {
     this.taskListener = taskListener;
     this.renkTableRow = rows;
     this.row = row;
   }
   
   @Override
   public void onClick(View v)
   {
     // This must run before the highlight below. It repaints the previously selected row with its
     // stripe colour and records v as the new selection, so clicking the same row again still ends
     // orange.
     new InvoiceCheckActivity$19$1$1renkAyarla(this.taskListener, this.renkTableRow).RenkAyarla(v);
     
     v.setBackgroundColor(Color.rgb(245, 92, 44));
     
     // Child 0 is the hidden Referans_No cell. Text that is not an integer throws
     // NumberFormatException here.
     Integer tmpDocId = Integer.valueOf(((TextView)this.row.getChildAt(0)).getText().toString().trim());
     
     // A fresh Mini is assigned even when no record matches, so no values from an earlier click
     // remain.
     this.taskListener.clickListener.activity.mini = this.taskListener.clickListener.activity.new Mini();
     
     Cursor tmpCursor = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_TEMPS WHERE Referans_No=" + tmpDocId, null);
     if (tmpCursor.moveToFirst())
     {
       this.taskListener.clickListener.activity.mini.docId = tmpDocId;
       this.taskListener.clickListener.activity.mini.clientref = tmpCursor.getInt(tmpCursor.getColumnIndex("CLIENTREF"));
       this.taskListener.clickListener.activity.mini.Salesmanref = tmpCursor.getInt(tmpCursor.getColumnIndex("SALESMANREF"));
       this.taskListener.clickListener.activity.mini.paydefref = tmpCursor.getInt(tmpCursor.getColumnIndex("PAYDEFREF"));
       this.taskListener.clickListener.activity.mini.sourceindex = tmpCursor.getInt(tmpCursor.getColumnIndex("SOURCEINDEX"));
       
       this.taskListener.clickListener.activity.mini.reportRate = tmpCursor.getDouble(tmpCursor.getColumnIndex("REPORTRATE"));
       this.taskListener.clickListener.activity.mini.reportNet = tmpCursor.getDouble(tmpCursor.getColumnIndex("REPORTNET"));
       this.taskListener.clickListener.activity.mini.trCurr = tmpCursor.getInt(tmpCursor.getColumnIndex("TRCURR"));
       this.taskListener.clickListener.activity.mini.trRate = tmpCursor.getDouble(tmpCursor.getColumnIndex("TRRATE"));
       this.taskListener.clickListener.activity.mini.trNet = tmpCursor.getDouble(tmpCursor.getColumnIndex("TRNET"));
       this.taskListener.clickListener.activity.mini.genexcTyp = tmpCursor.getInt(tmpCursor.getColumnIndex("GENEXCTYP"));
       this.taskListener.clickListener.activity.mini.lineexcTyp = tmpCursor.getInt(tmpCursor.getColumnIndex("LINEEXCTYP"));
     }
     if (tmpCursor != null) {
       tmpCursor.close();
     }
     // The title is "Belge_No/Cari_Unvan" from cells 2 and 3, for example "D-5/ABC". When the
     // document number is blank it is just "ABC".
     Utils.actionBarSetup(this.taskListener.clickListener.activity.getActionBar(), (((TextView)this.row.getChildAt(2)).getText().toString().trim().length() == 0 ? "" : new StringBuilder().append(((TextView)this.row.getChildAt(2)).getText().toString().trim()).append("/").toString()) + ((TextView)this.row.getChildAt(3)).getText().toString().trim());
   }
 }
