-- Line entry, document lists and printing.
-- REPORTCOLUMNS: the columns of a report table that DataBaseAdapter.movetoReportData filled
-- (REPORTDATA for Sorgulama's reports, ITEMSCHANGEHEAD/ITEMSCHANGELINE for ChangeItemActivity):
-- title, width and alignment, from which Utils.print lays the table out.
CREATE TABLE REPORTCOLUMNS (
    LOGICALREF INTEGER PRIMARY KEY, TABLENAME TEXT DEFAULT '', COLNR INTEGER DEFAULT 0,
    NAME TEXT DEFAULT '', DISPNAME TEXT DEFAULT '', WIDTH INTEGER DEFAULT 0,
    RIGHTJUSTIFY INTEGER DEFAULT 0, DATATYPE TEXT DEFAULT ''
);
