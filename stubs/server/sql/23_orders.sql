-- Order entry (OrderEnterActivity): the server's side of 23_orders.sql in the local database. The
-- customer discount of Yıldız Market.
UPDATE LG_001_CLCARD SET DISCRATE=2, DISCTYPE=0 WHERE LOGICALREF=1;
