/*
 * Builds a SQL Server query for the still-open lines of the given order fiches and starts a MyTask
 * that loads the rows into ORFLINE_TEMPS. It attaches an OrfLineCompleteListener, which copies
 * those rows into the document when the task reports back. getOrfline returns false only when the
 * id list fails to parse. Otherwise it returns true, even if creating or starting the task throws.
 */
package com.evrono.commerce;

/**
 * Downloads ORFLINE lines into the ORFLINE_TEMPS temp table; the follow-up
 * row copy lives in {@link OrfLineCompleteListener}.
 */
class OrfLineLoader {

    final OrderEnterActivity activity;

    OrfLineLoader(OrderEnterActivity activity) {
        this.activity = activity;
    }

    public boolean getOrfline(String OrficheIds, Boolean chkControl) {


        boolean result = false;

        String idList;
        try {
            // The ids are re-parsed as longs and re-joined before they are spliced into the IN
            // clause, so only numeric text reaches the SQL.
            idList = toIdList(OrficheIds);
        } catch (NumberFormatException ex) {
            return result;
        }

        // WAIT is the unshipped remainder. The WHERE clause drops lines whose AMOUNT is already
        // fully shipped, and rows come back in LINENO_ order.
        String sqltext = "SELECT ITEMS.CODE, ITEMS.NAME, ITEMS.TRACKTYPE, ITEMS.CANCONFIGURE, " +
                "UNITSETL.CODE AS UNITLCODE, " +
                "OTRNS.LOGICALREF," +
                "OTRNS.ORDFICHEREF, OTRNS.STOCKREF, OTRNS.LINETYPE," +
                "OTRNS.GLOBTRANS," +
                "OTRNS.AMOUNT," +
                "OTRNS.PRICE," +
                "OTRNS.TOTAL," +
                "OTRNS.SHIPPEDAMOUNT," +
                "OTRNS.DISCPER, " +
                "OTRNS.AMOUNT - OTRNS.SHIPPEDAMOUNT AS WAIT," +
                "OTRNS.VAT, " +
                "OTRNS.UOMREF," +
                "OTRNS.USREF," +
                "OTRNS.UINFO1," +
                "OTRNS.UINFO2," +
                "OTRNS.PRCURR, " +
                "OTRNS.PRPRICE, " +
                "OTRNS.VARIANTREF " +
                "FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFLINE OTRNS WITH (NOLOCK) " +
                "LEFT OUTER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_ITEMS ITEMS WITH (NOLOCK) ON OTRNS.STOCKREF=ITEMS.LOGICALREF " +
                "LEFT OUTER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_UNITSETL UNITSETL WITH (NOLOCK) ON UNITSETL.LOGICALREF=OTRNS.UOMREF " +
                "WHERE (OTRNS.ORDFICHEREF IN (" + idList + " ) ) " +
                "AND (NOT OTRNS.amount <= OTRNS.shIppedamount) " +
                "ORDER BY OTRNS.LINENO_ ";

        try {
            MyTask mytask = new MyTask(activity, sqltext, "ORFLINE_TEMPS", true);
            mytask.execute();
            // chkControl passes straight through to the listener, where it decides whether copied
            // amounts are zeroed.
            mytask.setMyTaskCompleteListener(new OrfLineCompleteListener(this, chkControl));

        } catch (Exception ex) {
        } catch (OutOfMemoryError oo) {
        }


        result = true;
        return result;
    }

    /**
     * Throws NumberFormatException for null or for any blank or non-numeric part. For example, "
     * 12, 7 " becomes "12,7", while "" or "12,,7" throws.
     */
    private static String toIdList(String ids) {
        if (ids == null) {
            throw new NumberFormatException("null");
        }
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(part.trim()));
        }
        return sb.toString();
    }

}
