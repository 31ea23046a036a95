-- Places the geocoding stand-in (Geocode, /maps/api/geocode/json) knows: the demo customers' cities
-- with the position of their centre (MapsActivity).
CREATE TABLE GEOCODE_PLACES (
    NAME NVARCHAR(101) PRIMARY KEY, LAT FLOAT, LNG FLOAT
);
INSERT INTO GEOCODE_PLACES (NAME, LAT, LNG) VALUES
    ('İSTANBUL', 41.0082, 28.9784),
    ('ANKARA', 39.9334, 32.8597),
    ('İZMİR', 38.4237, 27.1428),
    ('BURSA', 40.1885, 29.0610);
