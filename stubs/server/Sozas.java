// Part of the stand-in for the firm's ERP web service (see ErpServer): the firm's own table
// function SOZAS_SATINALMA(itemref) on its SQL Server, which SozasActivity queries through
// getjsonresult. Declared in sql/25_payments.sql (CREATE ALIAS … FOR this method).
package server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Sozas {

    private Sozas() {
    }

    /**
     * The item's purchase invoice lines (invoice TRCODE 1), newest first: invoice number, date,
     * supplier, quantity, unit, unit price and line total.
     */
    public static ResultSet satinalma(Connection conn, int itemref) throws SQLException {
        String sql = TSql.rewrite("SELECT I.FICHENO AS FATURANO, I.DATE_ AS TARIH, C.DEFINITION_ AS TEDARIKCI,"
                + " L.AMOUNT AS MIKTAR, U.CODE AS BIRIM, L.PRICE AS FIYAT, L.LINENET AS TUTAR"
                + " FROM LG_FFF_DD_STLINE L INNER JOIN LG_FFF_DD_INVOICE I ON I.LOGICALREF = L.INVOICEREF"
                + " INNER JOIN LG_FFF_CLCARD C ON C.LOGICALREF = I.CLIENTREF"
                + " LEFT JOIN LG_FFF_UNITSETL U ON U.LOGICALREF = L.UOMREF"
                + " WHERE L.STOCKREF = ? AND I.TRCODE = 1 AND L.LINETYPE = 0 AND L.CANCELLED = 0 AND I.CANCELLED = 0"
                + " ORDER BY I.DATE_ DESC, I.FICHENO", ErpServer.firm(), ErpServer.period());
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setInt(1, itemref);
        return ps.executeQuery();
    }
}
