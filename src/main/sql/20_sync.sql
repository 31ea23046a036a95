-- TransferService's own tables (after 00_home.sql and 10_erp.sql).

-- Server views queued for the service to pull into their local tables (DataBaseAdapter.setTotalGets:
-- LV_FFF_DD_GNTOTST -> GNTOTST, LV_FFF_DD_GNTOTCL -> GNTOTCL); a row leaves when its pull has run.
CREATE TABLE BS_TOTALGET (
    VIEWNAME TEXT PRIMARY KEY
);

-- Short messages the server sent to this device (the server's BS_SHORTMESSAGE rows for its machine id,
-- with the server's LOGICALREF); ShortActivity lists them.
CREATE TABLE BS_SHORTMESSAGE (
    LOGICALREF INTEGER PRIMARY KEY,
    DATE_ TEXT DEFAULT '',
    MESSAGE TEXT DEFAULT ''
);
