/*
 * Decides whether the lines on the current fiche would push any stock card below zero.
 * NegStockStop(String) runs the given SQL through the local adapter. For each row whose
 * NEGLEVELCTRL is 2, it sums that STOCKREF's line amounts on the fiche, scaled by a unit factor,
 * and compares the sum with ONHAND. It records each offending stock ref in
 * activity.negtatifeDusen. The NegStockStop field only ever changes from false to true, so once
 * set it stays true for later calls on the same instance.
 */
package com.evrono.commerce;

import android.database.Cursor;

import com.evrono.commerce.Class.tableInfo;

import java.util.ArrayList;

/**
 * Checks the negative/zero stock control for the stock cards returned by the
 * given query and collects the stock refs that would fall below zero.
 */
class NegStockStopChecker {

    final OrderEnterActivity activity;
    Boolean NegStockStop;

    NegStockStopChecker(OrderEnterActivity activity) {
        this.activity = activity;
        NegStockStop = false;
    }

    public boolean NegStockStop(String sqllocalorremote) {
        try {
            Cursor rr = TransferService.databaseadapter.getCursor(sqllocalorremote);
            if (rr.moveToFirst()) {
                do {
                    double AmountTotal = 0;
                    double sonstokdurumu = 0;

                    Integer NeglevelCtrl = rr.getInt(rr.getColumnIndex("NEGLEVELCTRL"));
                    double Onhand = rr.getDouble(rr.getColumnIndex("ONHAND"));


                    // Cards with any other NEGLEVELCTRL value are skipped and never flagged.
                    if (NeglevelCtrl.equals(2)) {

                        try {
                            // Picks this stock card's lines of type 0 or 5 on the current fiche
                            // (activity.ficheref), using the line table and fiche key column that
                            // tableInfo gives for the document.
                            Cursor NegStockAmountSum = TransferService.databaseadapter.getRecords(new tableInfo(activity.doc).getLineName(),
                                    "LINETYPE IN (0,5) AND "
                                            + "STOCKREF=? AND " + new tableInfo(activity.doc).getWherename() + "=?",
                                    new String[]{String.valueOf(rr.getInt(rr.getColumnIndex("STOCKREF"))),
                                            String.valueOf(activity.ficheref)});
                            if (NegStockAmountSum.moveToFirst()) {
                                do {
                                    // Each line's AMOUNT is multiplied by the factor
                                    // Utils.Lg_Convfact derives from UINFO1 and UINFO2 before it
                                    // is added, so lines in different units sum in one scale.
                                    Double tmpConvfact = Utils.Lg_Convfact(NegStockAmountSum.getDouble(
                                            NegStockAmountSum.getColumnIndex("UINFO1")), NegStockAmountSum
                                            .getDouble(NegStockAmountSum.getColumnIndex("UINFO2")));
                                    AmountTotal = AmountTotal + (tmpConvfact * NegStockAmountSum.getDouble(NegStockAmountSum
                                            .getColumnIndex("AMOUNT")));
                                } while (NegStockAmountSum.moveToNext());
                            }
                            NegStockAmountSum.close();
                            // sonstokdurumu holds the shortfall as a negative number. With Onhand
                            // 0 and AmountTotal 3 it is -3. With Onhand -2 and AmountTotal 3 it is
                            // -(3+2) = -5. With Onhand 5 and AmountTotal 7 it is -2, while
                            // AmountTotal 4 leaves it at 0.
                            if (Onhand == 0) {
                                sonstokdurumu = -1 * AmountTotal;
                            }


                            if (Onhand < 0) {
                                sonstokdurumu = -1 * (AmountTotal - Onhand);
                            }

                            if (Onhand > 0) {
                                if (AmountTotal > Onhand) {
                                    sonstokdurumu = -1 * (AmountTotal - Onhand);
                                }
                            }

                            // Zero on hand flags the card even when AmountTotal is 0. The list is
                            // created on the first flag and then only appended to.
                            if ((sonstokdurumu < 0) || (Onhand == 0)) {
                                NegStockStop = true;
                                if (activity.negtatifeDusen == null)
                                    activity.negtatifeDusen = new ArrayList<>();

                                activity.negtatifeDusen.add(rr.getInt(rr.getColumnIndex("STOCKREF")));

                            }
                        } catch (Exception ex) {
                        }
                    }
                } while (rr.moveToNext());

            }

            if (rr != null) rr.close();
        } catch (Exception ex) {
        }

        // Returns the field, not a per-call result. An exception in the outer query leaves it at
        // whatever earlier calls set.
        return NegStockStop;
    }

}
