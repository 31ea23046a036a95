-- ERP server stand-in (stubs/server), after 10_erp.sql and 20_sync.sql: what the checked dispatch
-- with Kelebek QR labels needs besides the demo orders there. (The standard reports of Querys.xml
-- pick the signed-in salesman's documents through LG_SLSMAN of 20_sync.sql.)

-- Kelebek QR labels printed on the packets of the goods of open orders (KelebekForwarding reads
-- them with the scanner): GS1 text "010" + the item's barcode (EAN-13), "21" + a 16-character
-- serial number, then, each after a GS separator (CHAR(29)), "91" + the item's packet count,
-- "92" + the packet number and a "240" label text. Here: the two packets of the first two pieces
-- of Buğday Unu 5 Kg (barcode 8691234000045) of order SIP000002 (line 3), and a packet of
-- Çamaşır Deterjanı 3 Kg (8691234000083), an item that is not on that order.
CREATE TABLE KELEBEK_LABELS (
    LOGICALREF INT PRIMARY KEY, ORDFICHEREF INT DEFAULT 0, ORDTRANSREF INT DEFAULT 0,
    ITEMREF INT DEFAULT 0, PIECENR INT DEFAULT 0, PACKETNR INT DEFAULT 0, PACKETCOUNT INT DEFAULT 0,
    SERIALNO NVARCHAR(16) DEFAULT '', QRCODE NVARCHAR(200) DEFAULT ''
);
INSERT INTO KELEBEK_LABELS (LOGICALREF, ORDFICHEREF, ORDTRANSREF, ITEMREF, PIECENR, PACKETNR, PACKETCOUNT, SERIALNO, QRCODE) VALUES
    (1, 2, 3, 4, 1, 1, 2, 'KLB2500000000101', '010869123400004521KLB2500000000101' || CHAR(29) || '912' || CHAR(29) || '921' || CHAR(29) || '240BUGDAYUNU5KGSIP000002EVRONODEMOSEVKIYATETIKETI'),
    (2, 2, 3, 4, 1, 2, 2, 'KLB2500000000102', '010869123400004521KLB2500000000102' || CHAR(29) || '912' || CHAR(29) || '922' || CHAR(29) || '240BUGDAYUNU5KGSIP000002EVRONODEMOSEVKIYATETIKETI'),
    (3, 2, 3, 4, 2, 1, 2, 'KLB2500000000201', '010869123400004521KLB2500000000201' || CHAR(29) || '912' || CHAR(29) || '921' || CHAR(29) || '240BUGDAYUNU5KGSIP000002EVRONODEMOSEVKIYATETIKETI'),
    (4, 2, 3, 4, 2, 2, 2, 'KLB2500000000202', '010869123400004521KLB2500000000202' || CHAR(29) || '912' || CHAR(29) || '922' || CHAR(29) || '240BUGDAYUNU5KGSIP000002EVRONODEMOSEVKIYATETIKETI'),
    (5, 0, 0, 8, 1, 1, 3, 'KLB2500000000301', '010869123400008321KLB2500000000301' || CHAR(29) || '913' || CHAR(29) || '921' || CHAR(29) || '240CAMASIRDETERJANI3KGEVRONODEMOSEVKIYATETIKETI01');
