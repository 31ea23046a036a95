/*
 * Holds one row of a document list: document and account references, account name and first
 * address line, net total, date, type and fiche number, plus a selection flag.
 */
package com.evrono.commerce.Class;

import java.util.Date;

public class viewDocument {


    public viewDocument(Integer doc_logicalref,Integer clcard_logicalref,String clcard_definition_,
                        String clcard_addr1,double doc_nettotal,Date doc_date_,String doc_fistipi,
                        boolean selected,String doc_ficheno)
    {
        this.doc_logicalref=doc_logicalref;
        this.clcard_logicalref=clcard_logicalref;
        this.clcard_definition_=clcard_definition_;
        this.clcard_addr1=clcard_addr1;
        this.doc_nettotal=doc_nettotal;
        this.doc_date_=doc_date_;
        this.doc_fistipi=doc_fistipi;
        this.doc_ficheno=doc_ficheno;
        this.setSelected(selected);
    }
     public Integer      clcard_logicalref;
    public Integer      doc_logicalref;
    public String       clcard_definition_;
    public String       clcard_addr1;
    public double          doc_nettotal;
    public Date         doc_date_;
    public String       doc_fistipi;
    public String       doc_ficheno;
    /**
     * selected is the only private field; the constructor sets it through setSelected, and later
     * changes go through the same setter.
     */
    private boolean selected;
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
