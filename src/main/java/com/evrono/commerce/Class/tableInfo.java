/*
 * Maps a document kind string to column and table names for ORFICHE, STFICHE and INVOICE. Each
 * getter recomputes from doc, stores the result in its field and returns it, so the public fields
 * stay null until their getters run.
 */
package com.evrono.commerce.Class;

public class tableInfo {
    public tableInfo(String adoc)
    {
        doc=adoc;
    }
    private String doc;
    public String lineNoName;
    private String lineName;
    public String whereName;

    /**
     * Any doc other than ORFICHE and STFICHE, INVOICE included, gives INVOICELNNO; a null doc
     * throws NullPointerException.
     */
    public String getLineNoName() {
        if(doc.equals("ORFICHE"))
            lineNoName="LINENO_";
        else if(doc.equals("STFICHE"))
            lineNoName="STFICHELNNO";
        else
            lineNoName="INVOICELNNO";
        return lineNoName;
    }
    /**
     * Only ORFICHE, INVOICE and STFICHE set lineName; for any other doc it keeps its earlier
     * value, which is null on a new object.
     */
    public String getLineName()
    {
        if(doc.equals("ORFICHE"))
            lineName="ORFLINE";
        else if(doc.equals("INVOICE") || doc.equals("STFICHE"))
            lineName="STLINE";
        return lineName;
    }
    public String getWherename() {
        if(doc.equals("ORFICHE"))
            whereName="ORDFICHEREF";
        else if(doc.equals("STFICHE"))
            whereName="STFICHEREF";
        else
            whereName="INVOICEREF";
        return whereName;
    }

}
