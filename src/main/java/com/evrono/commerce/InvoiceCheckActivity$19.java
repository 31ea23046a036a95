package com.evrono.commerce;

import android.view.View;
import android.widget.TableLayout;

/**
 * Builds the query for the selected filter type and runs MyTask to copy its results into
 * TEMP_TEMPS. The rows are drawn when the task completes.
 */
class InvoiceCheckActivity$19
   implements View.OnClickListener
 {
   final InvoiceCheckActivity activity;
   final TableLayout tableLayout;
   
   InvoiceCheckActivity$19(InvoiceCheckActivity activity, TableLayout layout)
   {
     this.activity = activity;
     this.tableLayout = layout;
   }
   
   @Override
   public void onClick(View v)
   {
     String extRate;
     String tmpCyphCode = TransferService.databaseadapter.CyphCodeSelect(26, HomeActivity.userInfo.userId);
     // With no codes returned, the CYPHCODE condition is dropped from the join, so cards of every
     // code are listed.
     if (tmpCyphCode.length() > 0) {
      tmpCyphCode = "AND CLCARD.CYPHCODE IN(" + tmpCyphCode + ")";
     } else {
       tmpCyphCode = "";
     }
     // These columns are copied into Mini when a row is clicked.
     extRate = ",TABLE.REPORTRATE, TABLE.REPORTNET, TABLE.TRCURR, TABLE.TRRATE, TABLE.TRNET, TABLE.GENEXCTYP, TABLE.LINEEXCTYP ";
     
     String sqltext = "SELECT CLCARD.LOGICALREF CLIENTREF, CLCARD.DEFINITION_ as 'Cari_Unvan', TABLE.FICHENO AS 'Fis_No', TABLE.DOCODE AS 'Belge_No', TABLE.DATE_ AS 'Tarih', TABLE.NETTOTAL AS 'Toplam', TABLE.SPECODE AS Ozel_Kodu, TABLE.LOGICALREF as 'Referans_No', TABLE.SALESMANREF, TABLE.PAYDEFREF, TABLE.SOURCEINDEX " + extRate;
     // Invoice mode lists trcode 7 or 8 invoices with an empty SPECODE in the date range; every
     // other type queries orders.
     if (this.activity.filitre.Turu == InvoiceCheckActivity.eFilitreEnum.CheckInvoıceForSales)
      sqltext = sqltext + "FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_INVOICE INVOICE WITH (NOLOCK) INNER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = INVOICE.CLIENTREF " + tmpCyphCode + " WHERE INVOICE.trcode IN (7,8) AND (INVOICE.DATE_ >= " + Utils.DateConvert(this.activity.filitre.Tarih_begin) + " AND INVOICE.DATE_ <= " + Utils.DateConvert(this.activity.filitre.Tarih_end) + ") AND INVOICE.SPECODE=''";
     else{
       // Every filter type other than CheckOrderForSales uses trcode 2.
       String trcode = this.activity.filitre.Turu == InvoiceCheckActivity.eFilitreEnum.CheckOrderForSales ? "1" : "2";
      // Only orders with at least one line that is not fully shipped, has status 4, is not closed,
      // matches trcode and has WITHPAYTRANS 0.
      sqltext = sqltext + "FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFICHE ORFICHE WITH (NOLOCK) INNER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = ORFICHE.CLIENTREF " + tmpCyphCode + " WHERE  ORFICHE.LOGICALREF IN (  SELECT OTRNS.ORDFICHEREF FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFLINE OTRNS   WHERE (NOT OTRNS.amount <= OTRNS.shIppedamount) AND (OTRNS.STATUS=4) AND (OTRNS.CLOSED=0)  AND (OTRNS.trcode=" + trcode + ") and (OTRNS.WITHPAYTRANS = 0)   GROUP BY OTRNS. ORDFICHEREF ) AND (ORFICHE.DATE_ >= " + Utils.DateConvert(this.activity.filitre.Tarih_begin) + " AND ORFICHE.DATE_ <= " + Utils.DateConvert(this.activity.filitre.Tarih_end) + ") ";
     }
     sqltext += "ORDER BY TABLE.DATE_ DESC";
     // TABLE is a placeholder for the alias of the queried fiche table
     sqltext = sqltext.replace("TABLE", this.activity.filitre.Turu == InvoiceCheckActivity.eFilitreEnum.CheckInvoıceForSales ? "INVOICE" : "ORFICHE");
     try
     {
       MyTask mytask=new MyTask(this.activity, sqltext, "TEMP_TEMPS", true);
       mytask.execute(new String[0]);
       mytask.setMyTaskCompleteListener(new InvoiceCheckActivity$19$1(this));
     }
     catch (Exception exception) {}catch (OutOfMemoryError error) {}
    }
  }
