-- ERP server stand-in (stubs/server), run first: the firm and period the server serves (they
-- resolve FFF and DD in the app's table names), the daily exchange rates, the e-invoice registry
-- (progrestype=POSTBOXSERVICE) and the invoice-check confirmations (setInvoiceCheckControl).
-- The ERP's firm tables (LG_001_…) follow in 10_erp.sql.

CREATE TABLE L_CAPIFIRM (
    LOGICALREF INT PRIMARY KEY,
    NR SMALLINT,
    NAME NVARCHAR(51)
);
INSERT INTO L_CAPIFIRM (LOGICALREF, NR, NAME) VALUES (1, 1, 'EVRONO DEMO A.Ş.');

CREATE TABLE L_CAPIPERIOD (
    LOGICALREF INT PRIMARY KEY,
    NR SMALLINT,
    FIRMNR SMALLINT,
    ACTIVE SMALLINT
);
INSERT INTO L_CAPIPERIOD (LOGICALREF, NR, FIRMNR, ACTIVE) VALUES (1, 1, 1, 1);

-- Rates of the day the server starts (and of the day before); CRTYPE 1 USD, 20 EUR.
CREATE TABLE L_DAILYEXCHANGES (
    LREF INT PRIMARY KEY,
    EDATE DATETIME,
    CRTYPE SMALLINT,
    RATES1 FLOAT,
    RATES2 FLOAT,
    RATES3 FLOAT,
    RATES4 FLOAT
);
INSERT INTO L_DAILYEXCHANGES (LREF, EDATE, CRTYPE, RATES1, RATES2, RATES3, RATES4) VALUES
    (1001, DATEADD(DAY, -1, CURRENT_DATE), 1, 34.2150, 34.2767, 34.2150, 34.2767),
    (1002, DATEADD(DAY, -1, CURRENT_DATE), 20, 35.9820, 36.0468, 35.9820, 36.0468),
    (1003, CURRENT_DATE, 1, 34.3010, 34.3628, 34.3010, 34.3628),
    (1004, CURRENT_DATE, 20, 36.0540, 36.1189, 36.0540, 36.1189);

-- Taxpayers registered for e-invoices (DOCUMENTTYPE 0) with their post box and sender aliases.
CREATE TABLE EINV_GIBUSERS (
    VKN NVARCHAR(11),
    DOCUMENTTYPE SMALLINT,
    TITLE NVARCHAR(200),
    PKALIAS NVARCHAR(100),
    GBALIAS NVARCHAR(100)
);
INSERT INTO EINV_GIBUSERS (VKN, DOCUMENTTYPE, TITLE, PKALIAS, GBALIAS) VALUES
    ('1234567890', 0, 'DEMO E-FATURA TİCARET A.Ş.', 'urn:mail:defaultpk@demoefatura.com.tr', 'urn:mail:defaultgb@demoefatura.com.tr');

-- Invoices whose goods a device counted and confirmed.
CREATE TABLE INVOICE_CHECKS (
    LOGICALREF INT IDENTITY(1,1) PRIMARY KEY,
    FIRMNR SMALLINT,
    PERIODNR SMALLINT,
    INVOICEREF INT,
    MACHINE_ID NVARCHAR(100),
    CHECKDATE DATETIME
);
