package com.evrono.commerce;

import android.database.Cursor;
import android.widget.TextView;

/**
 * Runs the order-risk / account-risk over-limit check against TEMP_CLRNUMS.
 */
class RiskChecker {

    final OrderEnterActivity activity;

    RiskChecker(OrderEnterActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true to block when ACCRISKOVER is 2 and either the net exceeds NEWRISKTOTAL or
     * NEWRISKTOTAL is -1 or lower. The order-risk flags alone never block. Only the first row is
     * read. An empty table returns false; net text that won't parse, or any other exception,
     * returns true, so an unchecked order is not sent.
     */
    boolean sonuc() {
        boolean devametetme = false;
        boolean tmpRiskFound = false;
        try {

            Cursor tmpClrnums = TransferService.databaseadapter
                    .getCursor("SELECT * FROM TEMP_CLRNUMS");
            try {
            if (tmpClrnums.moveToFirst()) {
                // Order risk is weighed only for ORFICHE documents with trcode 1.
                boolean siparisRiksKontrol = false;
                //Siparis riski kesinti
                if (activity.doc.contains("ORFICHE") && activity.tmpTrcode.shortValue() == 1)
                    siparisRiksKontrol = (tmpClrnums
                            .getShort(tmpClrnums.getColumnIndex("ORDRISKOVER")) == 2)
                            || (tmpClrnums
                            .getShort(tmpClrnums.getColumnIndex("ORDRISKOVERSUGG")) == 2) ? true
                            : false;
                if ((tmpClrnums.getShort(tmpClrnums.getColumnIndex("ACCRISKOVER")) == 2)
                        || (siparisRiksKontrol)) {

                    Double tmpNet = Double
                            .parseDouble(((TextView) activity
                                    .findViewById(R.id.etNet)).getText().toString());
                    Double tmpNewRiskTotal = tmpClrnums
                            .getDouble(tmpClrnums.getColumnIndex("NEWRISKTOTAL"));
                    // For example, a risk total of 1000 trips at a net of 1200 but not at 900.
                    if ((tmpNewRiskTotal <= -1) || (tmpNet > tmpNewRiskTotal)) {
                        tmpRiskFound = true;
                    }


                    if (((tmpClrnums.getShort(tmpClrnums
                            .getColumnIndex("ACCRISKOVER")) == 2))
                            && (tmpRiskFound == true)) {
                        devametetme = true;
                    }
                }
            }

            } finally {
                tmpClrnums.close();
            }
        } catch (Exception ex) {
            devametetme = true;
        }
        return devametetme;
    }
}
