package com.evrono.commerce;

import android.view.View;
import android.widget.TableRow;

/**
 * Shares a one-element array with every row listener of the same table, so only one row is
 * highlighted at a time.
 */
class InvoiceCheckActivity$19$1$1renkAyarla
{
   final InvoiceCheckActivity$19$1 taskListener;
   final TableRow[] renkTableRow;
  InvoiceCheckActivity$19$1$1renkAyarla(InvoiceCheckActivity$19$1 taskListener, TableRow[] rows){
this.taskListener=taskListener;
this.renkTableRow=rows;
  } 
   // Restores the background of the previously selected row and remembers the new one
   public void RenkAyarla(View view)
   {
     if (renkTableRow[0] != null)
     {
       TableRow tr = renkTableRow[0];
       // Row id parity decides the stripe colour: even ids become black, odd ids dark gray.
       if (tr.getId() % 2 == 0) {
         tr.setBackgroundColor(-16777216);
       } else {
         tr.setBackgroundColor(-12303292);
       }
     }
     renkTableRow[0] = ((TableRow)view);
    }
 }
