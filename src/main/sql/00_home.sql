-- The terminal's own tables and the firm, period, salesman and rights data that HomeActivity's
-- jobs read (DataBaseAdapter: getFullGet, getSendType, getHourse, getFirmDb, getFirmnr, getPeriod,
-- getActivePeriod, GetFirmInfo, getPeriodControl, getLogoProgram, getEvronoDbVer,
-- getSinlgeSlsman, RIGHTS, CyphCodeSelect, getWorkValue, getNumarator..., insertTransfer,
-- isTransferStatus, getDailyExchanges).

-- One row: this terminal's settings.
CREATE TABLE BS_DEFINITION (
    FULLGET INTEGER DEFAULT 0,        -- 1: a full pull is asked for (TransferService runs it), 2: it
                                      -- has run; not 0: the user must sign in again (login sets 0)
    FIRMNR INTEGER DEFAULT 0,         -- the firm worked in (L_CAPIFIRM.NR)
    PERIODNR INTEGER DEFAULT 0,       -- the period worked in (L_CAPIPERIOD.NR)
    FIRMDB TEXT DEFAULT '',           -- the ERP's database on the server: <FIRMDB>.dbo.LG_FFF_...
    SENDTYPE INTEGER DEFAULT 0,       -- 0 automatic: saved documents are queued at once (STATUS 0);
                                      -- 1 manual: they wait (STATUS -1) until "İlet"/allSend
    LOGOPROGRAM TEXT DEFAULT 'DIGER', -- the ERP program: GO or DIGER (Global.eLogoProgram)
    DBRELEASE INTEGER DEFAULT 0,      -- release of this local database (the asset is 003_01)
    MACADDRS TEXT DEFAULT '',         -- this terminal's machine id on the server
    BEGINTIME TEXT DEFAULT '',        -- working hours, HH:mm:ss; '' is no limit
    ENDTIME TEXT DEFAULT ''
);
INSERT INTO BS_DEFINITION (FULLGET, FIRMNR, PERIODNR, FIRMDB, SENDTYPE, LOGOPROGRAM, DBRELEASE, MACADDRS, BEGINTIME, ENDTIME)
VALUES (0, 1, 1, 'EVRONODB', 0, 'DIGER', 1, '02:00:00:00:00:00', '00:00:00', '23:59:59');

-- The ERP's firms and periods. PERLOCALCTYPE/PERREPCURR: the period's local and reporting
-- currency in the ERP's currency list (160 TL, 1 USD, 20 EUR).
CREATE TABLE L_CAPIFIRM (
    LOGICALREF INTEGER PRIMARY KEY,
    NR INTEGER DEFAULT 0,
    NAME TEXT DEFAULT ''
);
INSERT INTO L_CAPIFIRM (LOGICALREF, NR, NAME) VALUES (1, 1, 'EVRONO DEMO A.Ş.');

CREATE TABLE L_CAPIPERIOD (
    LOGICALREF INTEGER PRIMARY KEY,
    FIRMNR INTEGER DEFAULT 0,
    NR INTEGER DEFAULT 0,
    BEGDATE TEXT DEFAULT '',          -- yyyy-MM-dd HH:mm:ss
    ENDDATE TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,         -- 1: the firm's active period
    PERLOCALCTYPE INTEGER DEFAULT 160,
    PERREPCURR INTEGER DEFAULT 160
);
-- A demo period wide enough for any date the demo is run on.
INSERT INTO L_CAPIPERIOD (LOGICALREF, FIRMNR, NR, BEGDATE, ENDDATE, ACTIVE, PERLOCALCTYPE, PERREPCURR)
VALUES (1, 1, 1, '2000-01-01 00:00:00', '2099-12-31 23:59:59', 1, 160, 160);

-- Salesmen (the ERP's LG_SLSMAN). PASSWORD holds DataBaseAdapter.EditToPass of the password
-- (upper-case hex MD5 of its UTF-8 bytes). ACTIVE 0 is active, as in the ERP. USERID is the ERP
-- user whose cypher codes and cards apply; POSITION_ selects the reports (getQuerys).
CREATE TABLE SLSMAN (
    LOGICALREF INTEGER PRIMARY KEY,
    CODE TEXT DEFAULT '',
    DEFINITION_ TEXT DEFAULT '',
    PASSWORD TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    USERID INTEGER DEFAULT 0,
    CYPHCODE TEXT DEFAULT '',
    POSITION_ INTEGER DEFAULT 0
);
INSERT INTO SLSMAN (LOGICALREF, CODE, DEFINITION_, PASSWORD, ACTIVE, USERID, CYPHCODE, POSITION_)
VALUES (1, 'DEMO', 'Demo Satış Temsilcisi', 'BD6DBD063F5AB7394879E3C08781CD72', 0, 1, '', 1);

-- Rights: a row grants right RIGHTNO to the salesman USERCODE; RIGHTTYPE is the sub-right (0,
-- the right itself, is the only one the app asks for).
--  9 customers           12 invoices          15 orders            18 credit card collections
-- 19 cash collections    20 cheques/notes     24 work info         33 price and VAT on lines
-- 34 defined discounts   36 document without stock control (local stock fallback)
-- 37 reports             42 route             44 free discounts    45 documents
-- 47/48 last purchase/sales prices            49/50 defined purchase/sales prices
-- 51 net discount        52 new customer      53 payment plan      55 invoice check
-- 56 Kelebek count
CREATE TABLE BS_USERRIGHTS (
    USERCODE TEXT DEFAULT '',
    RIGHTNO INTEGER DEFAULT 0,
    RIGHTTYPE INTEGER DEFAULT 0
);
INSERT INTO BS_USERRIGHTS (USERCODE, RIGHTNO) VALUES
('DEMO', 9), ('DEMO', 12), ('DEMO', 15), ('DEMO', 18), ('DEMO', 19), ('DEMO', 20), ('DEMO', 24),
('DEMO', 33), ('DEMO', 34), ('DEMO', 36), ('DEMO', 37), ('DEMO', 42), ('DEMO', 44), ('DEMO', 45),
('DEMO', 47), ('DEMO', 48), ('DEMO', 49), ('DEMO', 50), ('DEMO', 51), ('DEMO', 52), ('DEMO', 53),
('DEMO', 55), ('DEMO', 56);

-- Cypher codes (the ERP's record authorization codes) a user may see under a right: 1 items,
-- 26 customers, 30 cheque rolls, 44 cash and credit card fiches, 124 item prices. A user with no
-- row under a right sees every record; the demo user has none.
CREATE TABLE BS_USERCYPHCODES (
    USERID INTEGER DEFAULT 0,
    RIGHTNO INTEGER DEFAULT 0,
    CYPHCODE TEXT DEFAULT ''
);

-- Documents queued for the server: STATUS -1 waits for a manual send, 0 queued, 1 and 2 failed,
-- 3 sent. A saved document has one row; a draft has none.
CREATE TABLE BS_TRANSFER (
    LOGICALREF INTEGER PRIMARY KEY,
    TABLENAME TEXT DEFAULT '',
    REFERANSNR INTEGER DEFAULT 0,
    STATUS INTEGER DEFAULT 0
);

-- The terminal's work values and document numbers, one per MESSAGE_NUM, in WORKVALUE
-- (DataBaseAdapter.getWorkValueName). COMBOORTEXT 'T' values can be edited in WorkActivity,
-- 'C' are EVET/HAYIR choices. Switches count as on when they contain "EVET".
--  23 negative stock check on invoices and dispatches     HAYIR
--  25 add the amount to the item's line already there     HAYIR
--  27 price priority of sales prices ('' = any)           ''
--  29 price priority of purchase prices ('' = any)        ''
--  32 search items while typing                           EVET
--  33 visit distance check with GPS                       HAYIR
--  34 visit of a customer outside the route               EVET
--  45 customer risk check                                 HAYIR
--  46 reserve stock on order lines                        HAYIR
--  52 approval date yyyy-MM-dd: no document before it     ''
--  53 overdue check: days                                 0
--  55 print after saving                                  HAYIR
--  57 time of the automatic totals pull, HH:mm:ss         ''
--  58 negative stock check on orders                      HAYIR
--  59 minimum invoice total (0 = none)                    0
--  60 decimals of amounts and prices                      2
--  61 overdue check: minimum amount                       0
--  62 controlled goods check (0 off, 1 block, 2 check)    0
--  64 overdue check by month                              HAYIR
--  65 overdue order: containing 0 = by PROCDATE           0
--  67 most lines in a document (0 = no limit)             0
--  68 overdue check mode (0 off)                          0
--  69 prepaid orders                                      HAYIR
--  70 e-archive invoices                                  HAYIR
--  71 e-invoices                                          HAYIR
--  77 sales conditions                                    HAYIR
--  79 show campaigns                                      HAYIR
--  81 customer balances ("HAYIR" hides them)              EVET
--  84 prices in the browser                               HAYIR
-- 101-114 the last document number of each document kind (BS_TERMINAL_NUMARATOR); the next
--         number is this one plus 1 (Utils.Numarator).
CREATE TABLE BS_TERMINAL_WORKINFO (
    MESSAGE_ID INTEGER DEFAULT 1,
    MESSAGE_NUM INTEGER DEFAULT 0,
    COMBOORTEXT TEXT DEFAULT 'T',
    WORKVALUE TEXT DEFAULT ''
);
INSERT INTO BS_TERMINAL_WORKINFO (MESSAGE_NUM, COMBOORTEXT, WORKVALUE) VALUES
(23, 'C', 'HAYIR'), (25, 'C', 'HAYIR'), (27, 'T', ''), (29, 'T', ''), (32, 'C', 'EVET'),
(33, 'C', 'HAYIR'), (34, 'C', 'EVET'), (45, 'C', 'HAYIR'), (46, 'C', 'HAYIR'), (52, 'T', ''),
(53, 'T', '0'), (55, 'C', 'HAYIR'), (57, 'T', ''), (58, 'C', 'HAYIR'), (59, 'T', '0'),
(60, 'T', '2'), (61, 'T', '0'), (62, 'T', '0'), (64, 'C', 'HAYIR'), (65, 'T', '0'),
(67, 'T', '0'), (68, 'T', '0'), (69, 'C', 'HAYIR'), (70, 'C', 'HAYIR'), (71, 'C', 'HAYIR'),
(77, 'C', 'HAYIR'), (79, 'C', 'HAYIR'), (81, 'C', 'EVET'), (84, 'C', 'HAYIR'),
(101, 'T', 'SSP0000000'), (102, 'T', 'ASP0000000'), (103, 'T', 'TSF0000000'),
(104, 'T', 'PSF0000000'), (105, 'T', 'TIF0000000'), (106, 'T', 'PIF0000000'),
(107, 'T', 'AF00000000'), (108, 'T', 'AIF0000000'), (109, 'T', 'AMB0000000'),
(110, 'T', 'SAY0000000'), (111, 'T', 'BRK0000000'), (112, 'T', 'TLP0000000'),
(113, 'T', 'NTH0000000'), (114, 'T', 'NOD0000000');

-- Labels of the work values in language 01, shown by WorkActivity.
CREATE TABLE BS_TERMINAL_LANG (
    MESSAGE_ID INTEGER DEFAULT 1,
    MESSAGE_NUM INTEGER DEFAULT 0,
    MESSAGE_01 TEXT DEFAULT ''
);
INSERT INTO BS_TERMINAL_LANG (MESSAGE_NUM, MESSAGE_01) VALUES
(23, 'Fatura/İrsaliyede Eksi Stok Kontrolü'), (25, 'Aynı Malzemede Miktar Toplansın'),
(27, 'Satış Fiyatı Önceliği'), (29, 'Alış Fiyatı Önceliği'), (32, 'Yazdıkça Ara'),
(33, 'Ziyarette GPS Kontrolü'), (34, 'Rut Dışı Ziyaret'), (45, 'Risk Kontrolü'),
(46, 'Siparişte Rezerve'), (52, 'Onay Tarihi'), (53, 'Vade Kontrolü Gün'),
(55, 'Kayıttan Sonra Yazdır'), (57, 'Otomatik Toplam Çekim Saati'),
(58, 'Siparişte Eksi Stok Kontrolü'), (59, 'En Az Fatura Tutarı'), (60, 'Kuruş Hanesi'),
(61, 'Vade Kontrolü En Az Tutar'), (62, 'Kontrollü Mal Kontrolü'), (64, 'Vade Kontrolü Ay'),
(65, 'Vade Sıralaması'), (67, 'En Çok Satır Sayısı'), (68, 'Vade Kontrol Şekli'),
(69, 'Ön Ödemeli Sipariş'), (70, 'E-Arşiv'), (71, 'E-Fatura'), (77, 'Satış Koşulları'),
(79, 'Kampanya Göster'), (81, 'Cari Bakiye Göster'), (84, 'Tarayıcıda Fiyat'),
(101, 'Satış Siparişi No'), (102, 'Satınalma Siparişi No'), (103, 'Toptan Satış Faturası No'),
(104, 'Perakende Satış Faturası No'), (105, 'Toptan Satış İade Faturası No'),
(106, 'Perakende Satış İade Faturası No'), (107, 'Satınalma Faturası No'),
(108, 'Satınalma İade Faturası No'), (109, 'Ambar Fişi No'), (110, 'Sayım Fişi No'),
(111, 'Barkod Fişi No'), (112, 'Talep Fişi No'), (113, 'Nakit Tahsilat No'),
(114, 'Nakit Ödeme No');

-- Which work value (MESSAGE_NUM1) holds the last number of a document kind (getNumarator).
CREATE TABLE BS_TERMINAL_NUMARATOR (
    TABLENAME TEXT DEFAULT '',
    TRCODE INTEGER DEFAULT 0,
    MESSAGE_NUM1 INTEGER DEFAULT 0
);
INSERT INTO BS_TERMINAL_NUMARATOR (TABLENAME, TRCODE, MESSAGE_NUM1) VALUES
('ORFICHE', 1, 101), ('ORFICHE', 2, 102), ('INVOICE', 8, 103), ('INVOICE', 7, 104),
('INVOICE', 3, 105), ('INVOICE', 2, 106), ('INVOICE', 1, 107), ('INVOICE', 6, 108),
('STFICHE', 25, 109), ('STFICHE', 61, 110), ('STFICHE', 62, 111), ('STFICHE', 64, 112),
('KSLINES', 11, 113), ('KSLINES', 12, 114);

-- Daily exchange rates (the ERP's L_DAILYEXCHANGES): CRTYPE 1 USD, 20 EUR; EDATE
-- yyyy-MM-dd HH:mm:ss. "Kurlar Al" adds the server's rows of the day.
CREATE TABLE L_DAILYEXCHANGES (
    LREF INTEGER PRIMARY KEY,
    EDATE TEXT DEFAULT '',
    CRTYPE INTEGER DEFAULT 0,
    RATES1 REAL DEFAULT 0
);
INSERT INTO L_DAILYEXCHANGES (LREF, EDATE, CRTYPE, RATES1) VALUES
(1, '2025-01-02 00:00:00', 1, 35.36), (2, '2025-01-02 00:00:00', 20, 36.68);
