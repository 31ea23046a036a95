-- ERP server stand-in (stubs/server), after 10_erp.sql: what the app's sync service (TransferService)
-- reads besides the ERP tables (Sync: Terminal/FullGet, Terminal/ShortMessages) and the terminal data
-- that its full pull copies with the master cards: the salesmen (LG_SLSMAN -> SLSMAN), their rights
-- (BS_USERRIGHTS) and the terminals' work values (BS_TERMINAL_WORKINFO), as in the app's 00_home.sql.

-- Devices the server knows; FULLGET 1 asks the device for a full pull of the master tables (the
-- flag is cleared when the device takes it).
CREATE TABLE BS_TERMINALS (
    MACHINEID NVARCHAR(100) PRIMARY KEY,
    FULLGET INT DEFAULT 0
);

-- Short messages to a device (MACHINEID: the device's ANDROID_ID, the app's machine_id).
CREATE TABLE BS_SHORTMESSAGE (
    LOGICALREF INT IDENTITY(1,1) PRIMARY KEY,
    MACHINEID NVARCHAR(100) DEFAULT '',
    DATE_ DATETIME DEFAULT CURRENT_TIMESTAMP,
    MESSAGE NVARCHAR(1000) DEFAULT ''
);

CREATE TABLE LG_SLSMAN (
    LOGICALREF INT PRIMARY KEY, CODE NVARCHAR(101) DEFAULT '', DEFINITION_ NVARCHAR(101) DEFAULT '',
    PASSWORD NVARCHAR(101) DEFAULT '', ACTIVE INT DEFAULT 0, USERID INT DEFAULT 0,
    CYPHCODE NVARCHAR(101) DEFAULT '', POSITION_ INT DEFAULT 0
);
INSERT INTO LG_SLSMAN (LOGICALREF, CODE, DEFINITION_, PASSWORD, ACTIVE, USERID, CYPHCODE, POSITION_)
VALUES (1, 'DEMO', 'Demo Satış Temsilcisi', 'BD6DBD063F5AB7394879E3C08781CD72', 0, 1, '', 1);

CREATE TABLE BS_USERRIGHTS (
    USERCODE NVARCHAR(101) DEFAULT '', RIGHTNO INT DEFAULT 0, RIGHTTYPE INT DEFAULT 0
);
INSERT INTO BS_USERRIGHTS (USERCODE, RIGHTNO) VALUES
('DEMO', 9), ('DEMO', 12), ('DEMO', 15), ('DEMO', 18), ('DEMO', 19), ('DEMO', 20), ('DEMO', 24),
('DEMO', 33), ('DEMO', 34), ('DEMO', 36), ('DEMO', 37), ('DEMO', 42), ('DEMO', 44), ('DEMO', 45),
('DEMO', 47), ('DEMO', 48), ('DEMO', 49), ('DEMO', 50), ('DEMO', 51), ('DEMO', 52), ('DEMO', 53),
('DEMO', 55), ('DEMO', 56);

CREATE TABLE BS_TERMINAL_WORKINFO (
    MESSAGE_ID INT DEFAULT 1, MESSAGE_NUM INT DEFAULT 0, COMBOORTEXT NVARCHAR(1) DEFAULT 'T',
    WORKVALUE NVARCHAR(101) DEFAULT ''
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
