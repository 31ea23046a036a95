-- The device's documents that the offline reports of the reports screen (Sorgulama) read, after
-- 10_erp.sql: a wholesale sales invoice for Yıldız Market with its item lines (STLINE) and customer
-- line (CLFLINE), and a cash collection from the same customer with its customer line, entered two
-- days before the database was built and not queued for the server (no BS_TRANSFER row).
-- Faaliyet Raporu sums the headers, Cari Hesap Hareket Dökümü and Tahsilat Listesi list the
-- customer lines, Ayrıntılı Satış Raporu the item lines; Stok Durum Raporu reads GNTOTST.
INSERT INTO INVOICE (GRPCODE, TRCODE, FICHENO, DATE_, CLIENTREF, SOURCEINDEX, SALESMANREF, PAYDEFREF, TRADINGGRP, GROSSTOTAL, TOTALVAT, NETTOTAL, REPORTRATE, REPORTNET, STATUS, AFFECTRISK) VALUES
    (2, 8, 'MS000001', datetime('now', '-2 days', 'localtime'), 1, 0, 1, 2, 'YURTICI', 1417.6, 141.76, 1559.36, 34.3, 45.46, 1, 1);
INSERT INTO STLINE (INVOICEREF, INVOICELNNO, STOCKREF, TRCODE, IOCODE, DATE_, LINETYPE, SOURCEINDEX, SALESMANREF, CLIENTREF, AMOUNT, PRICE, TOTAL, LINENET, VAT, VATAMNT, VATMATRAH, USREF, UOMREF, UINFO1, UINFO2, PRCURR, PRPRICE, REPORTRATE, STATUS) VALUES
    ((SELECT LOGICALREF FROM INVOICE WHERE FICHENO = 'MS000001'), 1, 1, 8, 4, datetime('now', '-2 days', 'localtime'), 0, 0, 1, 1, 5, 189, 945, 945, 10, 94.5, 945, 1, 1, 1, 1, 160, 189, 34.3, 1),
    ((SELECT LOGICALREF FROM INVOICE WHERE FICHENO = 'MS000001'), 2, 6, 8, 4, datetime('now', '-2 days', 'localtime'), 0, 0, 1, 1, 20, 23.63, 472.6, 472.6, 10, 47.26, 472.6, 1, 1, 1, 1, 160, 23.63, 34.3, 1);
INSERT INTO KSLINES (TRCODE, FICHENO, DATE_, CARDREF, CLIENTREF, SALESMANREF, AMOUNT, TRRATE, TRNET, REPORTRATE, REPORTNET, LINEEXP) VALUES
    (11, 'MK000001', datetime('now', '-2 days', 'localtime'), 1, 1, 1, 1000, 1, 1000, 34.3, 29.15, 'Nakit tahsilat');
INSERT INTO CLFLINE (CLIENTREF, SOURCEFREF, MODULENR, TRCODE, DATE_, TRANNO, LINEEXP, SIGN, AMOUNT, TRRATE, TRNET, REPORTRATE, REPORTNET, SALESMANREF) VALUES
    (1, (SELECT LOGICALREF FROM INVOICE WHERE FICHENO = 'MS000001'), 4, 38, datetime('now', '-2 days', 'localtime'), 'MS000001', '', 0, 1559.36, 1, 1559.36, 34.3, 45.46, 1),
    (1, (SELECT LOGICALREF FROM KSLINES WHERE FICHENO = 'MK000001'), 10, 1, datetime('now', '-2 days', 'localtime'), 'MK000001', 'Nakit tahsilat', 1, 1000, 1, 1000, 34.3, 29.15, 1);
