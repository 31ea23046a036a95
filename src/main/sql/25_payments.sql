-- Collections and the firm's purchase query. The server's purchase invoices of Bulaşık
-- Deterjanı (item 9, stubs/server/sql/25_payments.sql: 2 boxes of 12 LT and 12 LT into warehouse 0)
-- are in the stock totals copied from its view LV_001_01_GNTOTST.
UPDATE GNTOTST SET ONHAND = ONHAND + 36 WHERE STOCKREF = 9 AND INVENNO IN (-1, 0);
