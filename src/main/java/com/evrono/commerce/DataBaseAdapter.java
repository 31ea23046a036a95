package com.evrono.commerce;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;
import android.system.ErrnoException;
import android.system.Os;

import com.evrono.commerce.Class.ClcardInfo;
import com.evrono.commerce.Class.EvronoVerInfo;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.ItemsInfo;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.LineViewInfo;
import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.PrcList;
import com.evrono.commerce.Class.PropertiesCache;
import com.evrono.commerce.Class.UserInfo;
import com.evrono.commerce.Class.barcodeInfo;
import com.evrono.commerce.Class.columInfo;
import com.evrono.commerce.Class.sltrans;
import com.evrono.commerce.Class.speCodes;
import com.evrono.commerce.Class.tableDesign;
import com.evrono.commerce.Class.tableInfo;
import com.evrono.commerce.Class.trType;
import com.evrono.commerce.Class.viewDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Access to the local database <external storage>/MobileSales/Evrono.Mobile.db. The file is
 * opened on first use and stays open; it is opened again after reOpen() or when the file was
 * replaced.
 */
public class DataBaseAdapter {

    public enum sendType {
        automatic,
        manuel
    }

    private SQLiteDatabase db;
    // Identity (device and inode) of the file that db has open; another one at the path means the
    // file was replaced.
    private Object dbFileKey;

    private static String getDbPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/MobileSales/Evrono.Mobile.db";
    }

    private static Object fileKey(String path) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                return Files.readAttributes(Paths.get(path), BasicFileAttributes.class).fileKey();
            return Os.stat(path).st_ino;
        } catch (IOException | ErrnoException e) {
            return null;
        }
    }

    private synchronized SQLiteDatabase getDb() {
        String path = getDbPath();
        Object key = fileKey(path);
        if (db != null && (!db.isOpen() || key == null || !key.equals(dbFileKey))) {
            if (db.isOpen())
                db.close();
            db = null;
        }
        if (db == null) {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            dbFileKey = key;
        }
        return db;
    }

    /**
     * Closes the database; the next call opens the file again.
     */
    public synchronized void reOpen() {
        if (db != null && db.isOpen())
            db.close();
        db = null;
    }

    // ---------------------------------------------------------------- generic access

    public Cursor getCursor(String sql) {
        return getDb().rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return getDb().rawQuery(sql, args);
    }

    public Cursor getRecords(String table, String where, String[] args) {
        return getDb().rawQuery("SELECT * FROM " + table + whereClause(where), args);
    }

    public void execSQL(String sql) {
        getDb().execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        getDb().execSQL(sql, args);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getDb().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getDb().update(table, values, where, args);
    }

    private static String whereClause(String where) {
        return (where == null || where.length() == 0) ? "" : " WHERE " + where;
    }

    private Cursor valueCursor(String table, String col, String where, String[] args) {
        return getDb().rawQuery("SELECT " + col + " FROM " + table + whereClause(where), args);
    }

    /**
     * The first row's value of col, 0 when there is no row or the value is null.
     */
    public Short getShortValue(String table, String col, String where, String[] args) {
        short value = 0;
        Cursor c = valueCursor(table, col, where, args);
        if (c.moveToFirst() && !c.isNull(0))
            value = c.getShort(0);
        c.close();
        return value;
    }

    public Integer getIntValue(String table, String col, String where, String[] args) {
        int value = 0;
        Cursor c = valueCursor(table, col, where, args);
        if (c.moveToFirst() && !c.isNull(0))
            value = c.getInt(0);
        c.close();
        return value;
    }

    public Double getDoubleValue(String table, String col, String where, String[] args) {
        double value = 0;
        Cursor c = valueCursor(table, col, where, args);
        if (c.moveToFirst() && !c.isNull(0))
            value = c.getDouble(0);
        c.close();
        return value;
    }

    /**
     * The values of col joined with ";" when the query gives several rows (e.g. with GROUP BY), ""
     * when there is no row.
     */
    public String getStringValue(String table, String col, String where, String[] args) {
        StringBuilder value = new StringBuilder();
        Cursor c = valueCursor(table, col, where, args);
        if (c.moveToFirst()) {
            do {
                if (!c.isNull(0)) {
                    if (value.length() != 0)
                        value.append(";");
                    value.append(c.getString(0));
                }
            } while (c.moveToNext());
        }
        c.close();
        return value.toString();
    }

    private static Object columnValue(Cursor c, int i) {
        switch (c.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER:
                long l = c.getLong(i);
                if (l == (int) l)
                    return (int) l;
                return l;
            case Cursor.FIELD_TYPE_FLOAT:
                return c.getDouble(i);
            case Cursor.FIELD_TYPE_STRING:
                return c.getString(i);
            case Cursor.FIELD_TYPE_BLOB:
                return c.getBlob(i);
            default:
                return null;
        }
    }

    /**
     * Column name to value of the first row of sql; empty when there is no row.
     */
    public HashMap<String, Object> getHash(String sql) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Cursor c = getDb().rawQuery(sql, null);
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getColumnCount(); i++)
                map.put(c.getColumnName(i), columnValue(c, i));
        }
        c.close();
        return map;
    }

    public Object getSingleQuery(String field, String table, String where, Global.varType type) {
        Object value = null;
        Cursor c = valueCursor(table, field, where, null);
        if (c.moveToFirst() && !c.isNull(0)) {
            switch (type) {
                case String:
                    value = c.getString(0);
                    break;
            }
        }
        c.close();
        return value;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The values of vals keyed by quoted column name, since server column names may hold spaces.
     */
    private static ContentValues toContentValues(JSONObject vals) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = vals.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            String key = quote(name);
            Object v = vals.opt(name);
            if (v == null || v == JSONObject.NULL)
                values.putNull(key);
            else if (v instanceof Integer)
                values.put(key, (Integer) v);
            else if (v instanceof Long)
                values.put(key, (Long) v);
            else if (v instanceof Short)
                values.put(key, (Short) v);
            else if (v instanceof Byte)
                values.put(key, (Byte) v);
            else if (v instanceof Double)
                values.put(key, (Double) v);
            else if (v instanceof Float)
                values.put(key, (Float) v);
            else if (v instanceof Boolean)
                values.put(key, (Boolean) v);
            else
                values.put(key, v.toString());
        }
        return values;
    }

    /**
     * Inserts a row with the given values; returns the new LOGICALREF (the row id), -1 on failure.
     */
    public Integer insertSmart(String table, JSONObject vals) {
        return insertSmart(table, vals, true);
    }

    /**
     * newRef true: the database gives the LOGICALREF; false: a LOGICALREF in vals (a record that
     * already exists on the server) is stored as it is.
     */
    public Integer insertSmart(String table, JSONObject vals, boolean newRef) {
        ContentValues values = toContentValues(vals);
        if (newRef)
            values.remove(quote("LOGICALREF"));
        return (int) getDb().insert(table, null, values);
    }

    public int updateSmart(String table, JSONObject vals, int logicalref) {
        return getDb().update(table, toContentValues(vals), "LOGICALREF=?", new String[]{String.valueOf(logicalref)});
    }

    /**
     * Creates a header record with vals; the other columns take the table's defaults. Returns the
     * new LOGICALREF, -1 on failure.
     */
    public Integer defaultCreate(String table, JSONObject vals) {
        if (table.equals("ORFICHE") || table.equals("INVOICE") || table.equals("STFICHE"))
            documentDefaults(table, vals);
        if (table.equals("KSLINES") || table.equals("CLFICHE") || table.equals("CSROLL"))
            return paymentCreate(table, vals);

        return insertSmart(table, vals, true);
    }

    /**
     * Defaults of a new order, invoice or slip header that vals does not give: the time now (TIME_
     * and FTIME, the ERP's packed time), the group of the transaction code (GRPCODE, invoices and
     * slips), the customer's payment plan and trading group, and a GUID.
     */
    private void documentDefaults(String table, JSONObject vals) {
        try {
            int time = Helper.TimeCalc(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
            if (!vals.has("TIME_"))
                vals.put("TIME_", time);
            if (!vals.has("FTIME"))
                vals.put("FTIME", time);
            if (!table.equals("ORFICHE") && !vals.has("GRPCODE"))
                vals.put("GRPCODE", new trType(vals.optInt("TRCODE")).GRPCODE);
            int clientref = vals.optInt("CLIENTREF");
            if (clientref != 0) {
                HashMap<String, Object> clcard = getClcard(clientref);
                if (!vals.has("PAYDEFREF"))
                    vals.put("PAYDEFREF", Helper.toInt(clcard.get("PAYMENTREF")));
                if (!vals.has("TRADINGGRP") && clcard.get("TRADINGGRP") != null)
                    vals.put("TRADINGGRP", clcard.get("TRADINGGRP").toString());
            }
            if (!vals.has("GUID"))
                vals.put("GUID", UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A collection's header (KSLINES cash, CLFICHE credit card, CSROLL cheque/note roll) with its
     * customer line (CLFLINE by SOURCEFREF) and payment line (PAYTRANS by FICHEREF), both of
     * MODULENR 10, 5 or 6, which the collection's screen then updates with the amount. The lines
     * take the customer (CLIENTREF), salesman and date of the header, the ERP's line TRCODE of
     * the kind and its SIGN (1 credit: cash collection, credit card 70/73, cheque/note entry).
     */
    private Integer paymentCreate(String table, JSONObject vals) {
        int ref = insertSmart(table, vals, true);
        if (ref <= 0)
            return ref;
        int trcode = vals.optInt("TRCODE");
        int modulenr;
        int lineTrcode;
        int sign;
        if (table.equals("KSLINES")) {
            modulenr = 10;
            lineTrcode = trcode == 12 ? 2 : 1;
            sign = trcode == 12 ? 0 : 1;
        } else if (table.equals("CLFICHE")) {
            modulenr = 5;
            lineTrcode = trcode;
            sign = (trcode == 70 || trcode == 73) ? 1 : 0;
        } else {
            modulenr = 6;
            lineTrcode = 60 + trcode;
            sign = trcode <= 2 ? 1 : 0;
        }
        String date = getStringValue(table, "DATE_", "LOGICALREF=?", new String[]{String.valueOf(ref)});

        ContentValues line = new ContentValues();
        line.put("CLIENTREF", vals.optInt("CLIENTREF"));
        line.put("SOURCEFREF", ref);
        line.put("MODULENR", modulenr);
        line.put("TRCODE", lineTrcode);
        line.put("SIGN", sign);
        line.put("DATE_", date);
        line.put("TRRATE", 1);
        line.put("REPORTRATE", 1);
        line.put("SALESMANREF", vals.optInt("SALESMANREF"));
        line.put("CYPHCODE", vals.optString("CYPHCODE"));
        insert("CLFLINE", null, line);

        ContentValues pay = new ContentValues();
        pay.put("CARDREF", vals.optInt("CLIENTREF"));
        pay.put("FICHEREF", ref);
        pay.put("MODULENR", modulenr);
        pay.put("SIGN", sign);
        pay.put("TRCODE", lineTrcode);
        pay.put("DATE_", date);
        pay.put("PROCDATE", date);
        pay.put("TRRATE", 1);
        pay.put("REPORTRATE", 1);
        insert("PAYTRANS", null, pay);
        return ref;
    }

    /**
     * SQLite affinity for a SQL Server type name.
     */
    private static String affinity(String sqlType) {
        String t = sqlType.toLowerCase(Locale.ENGLISH);
        if (t.contains("int") || t.startsWith("bit"))
            return "INTEGER";
        if (t.startsWith("float") || t.startsWith("real") || t.startsWith("decimal") || t.startsWith("numeric") || t.contains("money"))
            return "REAL";
        if (t.contains("binary") || t.startsWith("image") || t.startsWith("timestamp") || t.startsWith("rowversion"))
            return "BLOB";
        return "TEXT";
    }

    /**
     * Drops table and creates it with one column per key of shema (column name to SQL Server type
     * name). The declared type is the affinity followed by the quoted server type, which
     * getMapsNew gives back.
     */
    public boolean createSchema(String table, JSONObject shema) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
        Iterator<String> keys = shema.keys();
        boolean first = true;
        while (keys.hasNext()) {
            String col = keys.next();
            String type = shema.optString(col);
            if (!first)
                sql.append(", ");
            sql.append(quote(col)).append(" ").append(affinity(type)).append(" ").append(quote(type));
            first = false;
        }
        sql.append(")");
        try {
            getDb().execSQL("DROP TABLE IF EXISTS " + table);
            getDb().execSQL(sql.toString());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void BulkInsertFromJSON(String table, JSONArray data) throws JSONException {
        SQLiteDatabase database = getDb();
        database.beginTransaction();
        try {
            for (int i = 0; i < data.length(); i++)
                database.insert(table, null, toContentValues(data.getJSONObject(i)));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Column names and declared types of table; for a table made by createSchema the type is the
     * SQL Server type name (e.g. "nvarchar(50)", "datetime"). The flag is false at every caller.
     */
    public List<tableDesign> getMapsNew(String table, boolean flag) {
        List<tableDesign> list = new ArrayList<tableDesign>();
        Cursor c = getDb().rawQuery("PRAGMA table_info(" + table + ")", null);
        if (c.moveToFirst()) {
            do {
                String type = c.getString(c.getColumnIndex("type"));
                int q = type.indexOf('"');
                if (q >= 0 && type.endsWith("\""))
                    type = type.substring(q + 1, type.length() - 1).replace("\"\"", "\"");
                list.add(new tableDesign(c.getString(c.getColumnIndex("name")), type));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    // ---------------------------------------------------------------- dates

    /**
     * Parses text in the given format; text with the date part only (e.g. "dd/MM/yyyy") is read
     * too. Null when the text cannot be read.
     */
    public static Date parseDate(String value, Global.dateFormat format) {
        if (value == null)
            return null;
        String pattern = format.getPattern();
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(pattern.substring(0, pattern.indexOf(' ')), Locale.getDefault()).parse(value);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    /**
     * Converts date text from one format to the other (date and time); text that cannot be read
     * is returned as it is.
     */
    public static String getDateFromView(String value, Global.dateFormat from, Global.dateFormat to) {
        Date date = parseDate(value, from);
        if (date == null)
            return value;
        return new SimpleDateFormat(to.getPattern(), Locale.getDefault()).format(date);
    }

    /**
     * Today as dd/MM/yyyy.
     */
    public static String getDateTurkishShortFromView() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    }

    // ---------------------------------------------------------------- documents

    /**
     * Highest line number of the document, 0 when it has no line.
     */
    public Short getMaxRecord(String doc, int ficheref) {
        tableInfo info = new tableInfo(doc);
        return getShortValue(info.getLineName(), "IFNULL(MAX(" + info.getLineNoName() + "),0)", info.getWherename() + "=?", new String[]{String.valueOf(ficheref)});
    }

    public boolean getLineRecFound(String doc, int ficheref) {
        tableInfo info = new tableInfo(doc);
        return getIntValue(info.getLineName(), "COUNT(*)", info.getWherename() + "=?", new String[]{String.valueOf(ficheref)}) > 0;
    }

    // ---------------------------------------------------------------- terminal, firm and user

    /**
     * True when the salesman with the given code holds the right. option is the sub-right; 0, the
     * right itself, is the one every caller asks for.
     */
    public boolean RIGHTS(String userCode, int rightNo, int option) {
        return getIntValue("BS_USERRIGHTS", "COUNT(*)", "USERCODE=? AND RIGHTNO=? AND RIGHTTYPE=?",
                new String[]{userCode, String.valueOf(rightNo), String.valueOf(option)}) > 0;
    }

    /**
     * The cypher codes that the user may see under the right, quoted and comma separated for an
     * SQL IN (...) list, e.g. 'A1','B2'. "" when the user is not limited to any.
     */
    public String CyphCodeSelect(int rightNo, int userId) {
        StringBuilder codes = new StringBuilder();
        Cursor c = rawQuery("SELECT CYPHCODE FROM BS_USERCYPHCODES WHERE USERID=? AND RIGHTNO=?",
                new String[]{String.valueOf(userId), String.valueOf(rightNo)});
        while (c.moveToNext()) {
            if (codes.length() != 0)
                codes.append(",");
            codes.append(Utils.QueStr(c.getString(0)));
        }
        c.close();
        return codes.toString();
    }

    /**
     * The placeholders "?,?,…" for the codes of CyphCodeSelect's quoted list, each code added to
     * args, for an SQL IN (...) list.
     */
    public static String cyphCodeArgs(String cyphCode, List<String> args) {
        StringBuilder marks = new StringBuilder();
        Matcher code = Pattern.compile("'((?:[^']|'')*)'").matcher(cyphCode);
        while (code.find()) {
            marks.append(marks.length() == 0 ? "?" : ",?");
            args.add(code.group(1).replace("''", "'"));
        }
        return marks.toString();
    }

    /**
     * The salesman with this code and password (as EditToPass gives it); a UserInfo with Id 0 when
     * there is none.
     */
    public UserInfo getSinlgeSlsman(String code, String password) {
        UserInfo user = new UserInfo();
        Cursor c = rawQuery("SELECT LOGICALREF, CODE, USERID, CYPHCODE, POSITION_ FROM SLSMAN WHERE CODE=? AND PASSWORD=?",
                new String[]{code.trim(), password});
        if (c.moveToFirst()) {
            user.Id = c.getInt(0);
            user.Code = c.getString(1);
            user.userId = c.getInt(2);
            user.CyphCode = c.getString(3);
            user.Position = c.getInt(4);
        }
        c.close();
        return user;
    }

    /**
     * The password as SLSMAN stores it: the upper-case hex MD5 of its UTF-8 bytes.
     */
    public String EditToPass(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True after a full pull: the user must sign in again before working.
     */
    public boolean getFullGet() {
        return getIntValue("BS_DEFINITION", "FULLGET", "", null) != 0;
    }

    public sendType getSendType() {
        return getIntValue("BS_DEFINITION", "SENDTYPE", "", null) == 1 ? sendType.manuel : sendType.automatic;
    }

    /**
     * True when now is within the working hours (BS_DEFINITION BEGINTIME-ENDTIME, HH:mm:ss); no
     * hours set means no limit.
     */
    public Boolean getHourse() {
        String begin = getStringValue("BS_DEFINITION", "BEGINTIME", "", null).trim();
        String end = getStringValue("BS_DEFINITION", "ENDTIME", "", null).trim();
        String now = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        return (begin.length() == 0 || now.compareTo(begin) >= 0) && (end.length() == 0 || now.compareTo(end) <= 0);
    }

    /**
     * True when the date is outside the working period's dates (or is null).
     */
    public boolean getPeriodControl(Date date) {
        if (date == null)
            return true;
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        return getIntValue("L_CAPIPERIOD", "COUNT(*)", "FIRMNR=? AND NR=? AND substr(BEGDATE,1,10)<=? AND substr(ENDDATE,1,10)>=?",
                new String[]{String.valueOf(getFirmnr()), String.valueOf(getPeriod()), day, day}) == 0;
    }

    public Global.eLogoProgram getLogoProgram() {
        return getStringValue("BS_DEFINITION", "LOGOPROGRAM", "", null).trim().equals("GO") ? Global.eLogoProgram.GO : Global.eLogoProgram.DIGER;
    }

    public EvronoVerInfo getEvronoDbVer() {
        return new EvronoVerInfo(getIntValue("BS_DEFINITION", "DBRELEASE", "", null));
    }

    /**
     * The terminal's work value number messageNum, "" when there is none.
     */
    public String getWorkValue(int messageNum) {
        return getStringValue("BS_TERMINAL_WORKINFO", getWorkValueName(), "MESSAGE_NUM=?", new String[]{String.valueOf(messageNum)}).trim();
    }

    /**
     * The value column of BS_TERMINAL_WORKINFO.
     */
    public String getWorkValueName() {
        return "WORKVALUE";
    }

    public String getNumaratorNewValue(int messageNum) {
        HashMap<String, Object> numarator = new HashMap<String, Object>();
        numarator.put("message_num1", messageNum);
        return getNumaratorValue(numarator);
    }

    /**
     * The work value that numarator's "message_num1" names (for a document kind, its last
     * document number); "" when there is none.
     */
    public String getNumaratorValue(HashMap<String, Object> numarator) {
        if (numarator.get("message_num1") == null)
            return "";
        return getWorkValue(Helper.toInt(numarator.get("message_num1")));
    }

    /**
     * The numbering of a document kind: "message_num1" is the work value that holds its last
     * number. Empty when the kind has no numbering.
     */
    public HashMap<String, Object> getNumarator(String table, Short trcode) {
        HashMap<String, Object> numarator = new HashMap<String, Object>();
        Cursor c = rawQuery("SELECT MESSAGE_NUM1 FROM BS_TERMINAL_NUMARATOR WHERE TABLENAME=? AND TRCODE=?",
                new String[]{table, String.valueOf(trcode)});
        if (c.moveToFirst())
            numarator.put("message_num1", c.getInt(0));
        c.close();
        return numarator;
    }

    /**
     * The name of the ERP's database on the server, as in "<name>.dbo.LG_FFF_...".
     */
    public String getFirmDb() {
        return getStringValue("BS_DEFINITION", "FIRMDB", "", null).trim();
    }

    public Integer getFirmnr() {
        return getIntValue("BS_DEFINITION", "FIRMNR", "", null);
    }

    public int getPeriod() {
        return getIntValue("BS_DEFINITION", "PERIODNR", "", null);
    }

    /**
     * The number of the firm's period marked active, 0 when none is.
     */
    public int getActivePeriod() {
        return getIntValue("L_CAPIPERIOD", "NR", "FIRMNR=? AND ACTIVE=1", new String[]{String.valueOf(getFirmnr())});
    }

    /**
     * FIRM_NR and FIRM_NAME of the firm worked in; empty when it is unknown.
     */
    public HashMap<String, Object> GetFirmInfo() {
        HashMap<String, Object> info = new HashMap<String, Object>();
        Cursor c = rawQuery("SELECT NR, NAME FROM L_CAPIFIRM WHERE NR=?", new String[]{String.valueOf(getFirmnr())});
        if (c.moveToFirst()) {
            info.put("FIRM_NR", c.getInt(0));
            info.put("FIRM_NAME", c.getString(1));
        }
        c.close();
        return info;
    }

    /**
     * Queues a saved document for the server with the given status (0 to send, -1 to wait for a
     * manual send); a document saved again gets the new status.
     */
    public void insertTransfer(int ref, String table, int status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        if (update("BS_TRANSFER", values, "TABLENAME=? AND REFERANSNR=?", new String[]{table, String.valueOf(ref)}) == 0) {
            values.put("TABLENAME", table);
            values.put("REFERANSNR", ref);
            insert("BS_TRANSFER", null, values);
        }
    }

    /**
     * The document's transfer status: -1 waiting for a manual send, 0 queued, 1 or 2 failed, 3
     * sent; null for a draft (not saved yet).
     */
    public Integer isTransferStatus(String table, int ref) {
        Integer status = null;
        Cursor c = rawQuery("SELECT STATUS FROM BS_TRANSFER WHERE TABLENAME=? AND REFERANSNR=?", new String[]{table, String.valueOf(ref)});
        if (c.moveToFirst())
            status = c.getInt(0);
        c.close();
        return status;
    }

    /**
     * Queues server views (LV_FFF_DD_GNTOTST, LV_FFF_DD_GNTOTCL) for TransferService, which pulls
     * each into its local table (localTable) on its next run.
     */
    public void setTotalGets(String[] views) {
        for (String view : views) {
            ContentValues values = new ContentValues();
            values.put("VIEWNAME", view);
            getDb().insertWithOnConflict("BS_TOTALGET", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Pulls the server view into its local table now, with MyTask's wait dialog on context.
     */
    public void getServerTables(final Context context, String view) {
        final String table = localTable(view);
        final String temp = "TEMP_" + view;
        MyTask task = new MyTask(context, "SELECT * FROM " + view, temp, true);
        task.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(boolean result) {
                if (result) {
                    replaceRows(table, temp);
                    Utils.makeText(context, "Toplamlar güncellendi ...");
                } else {
                    Utils.makeText(context, "Toplamlar alınamadı !");
                }
            }
        });
        task.execute();
    }

    /**
     * The local table of a server view or table: LV_FFF_DD_GNTOTST -> GNTOTST, LG_FFF_CLCARD ->
     * CLCARD, LG_SLSMAN -> SLSMAN; other names (L_CAPIWHOUSE) are the same.
     */
    static String localTable(String view) {
        return view.replaceFirst("^L[GV]_(FFF_)?(DD_)?", "");
    }

    /**
     * Takes a view that TransferService has pulled off the queue of setTotalGets.
     */
    void totalGot(String view) {
        getDb().delete("BS_TOTALGET", "VIEWNAME=?", new String[]{view});
    }

    /**
     * Replaces the rows of table by those of from (a table made by createSchema) in one
     * transaction, with the columns both have; a null takes table's default.
     */
    void replaceRows(String table, String from) {
        List<String> fromColumns = new ArrayList<String>();
        for (tableDesign column : getMapsNew(from, false))
            fromColumns.add(column.columnName.toUpperCase(Locale.ENGLISH));
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        Cursor c = getDb().rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex("name"));
            if (!fromColumns.contains(name.toUpperCase(Locale.ENGLISH)))
                continue;
            String dflt = c.getString(c.getColumnIndex("dflt_value"));
            names.append(names.length() == 0 ? "" : ", ").append(quote(name));
            values.append(values.length() == 0 ? "" : ", ")
                    .append(dflt == null ? quote(name) : "IFNULL(" + quote(name) + ", " + dflt + ")");
        }
        c.close();
        SQLiteDatabase database = getDb();
        database.beginTransaction();
        try {
            database.execSQL("DELETE FROM " + table);
            database.execSQL("INSERT INTO " + table + " (" + names + ") SELECT " + values + " FROM " + from);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes a record of table and what belongs to it: a document header with its lines, its
     * customer and payment lines (CLFLINE, PAYTRANS of the document's MODULENR) and its transfer
     * queue row; a roll with its cheques/notes; a roll line (CSTRANS) with its cheque/note; a
     * document line (ORFLINE, STLINE) alone. Serial/lot and stock totals are the callers' part.
     */
    public void tranDel(int ref, Global.TableNames table) {
        String[] args = new String[]{String.valueOf(ref)};
        SQLiteDatabase database = getDb();
        database.beginTransaction();
        try {
            switch (table) {
                case ORFICHE:
                    database.delete("ORFLINE", "ORDFICHEREF=?", args);
                    break;
                case INVOICE:
                    database.delete("STLINE", "INVOICEREF=?", args);
                    deletePayLines(database, ref, 4);
                    break;
                case STFICHE:
                    database.delete("STLINE", "STFICHEREF=?", args);
                    break;
                case KSLINES:
                    deletePayLines(database, ref, 10);
                    break;
                case CLFICHE:
                    deletePayLines(database, ref, 5);
                    break;
                case CSROLL:
                    database.delete("CSCARD", "LOGICALREF IN (SELECT CSREF FROM CSTRANS WHERE ROLLREF=?)", args);
                    database.delete("CSTRANS", "ROLLREF=?", args);
                    deletePayLines(database, ref, 6);
                    break;
                case CSTRANS:
                    database.delete("CSCARD", "LOGICALREF IN (SELECT CSREF FROM CSTRANS WHERE LOGICALREF=?)", args);
                    break;
            }
            database.delete(table.name(), "LOGICALREF=?", args);
            database.delete("BS_TRANSFER", "TABLENAME=? AND REFERANSNR=?", new String[]{table.name(), String.valueOf(ref)});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private static void deletePayLines(SQLiteDatabase database, int ref, int moduleNr) {
        database.delete("CLFLINE", "SOURCEFREF=? AND MODULENR=?", new String[]{String.valueOf(ref), String.valueOf(moduleNr)});
        database.delete("PAYTRANS", "FICHEREF=? AND MODULENR=?", new String[]{String.valueOf(ref), String.valueOf(moduleNr)});
    }

    /**
     * True when the document already has an item line (LINETYPE 0) of the item.
     */
    public boolean getLineId(String doc, int ficheref, int itemref) {
        tableInfo info = new tableInfo(doc);
        return getIntValue(info.getLineName(), "COUNT(*)", info.getWherename() + "=? AND STOCKREF=? AND LINETYPE=0",
                new String[]{String.valueOf(ficheref), String.valueOf(itemref)}) > 0;
    }

    /**
     * The lines of the document in line number order.
     */
    public ArrayList<LineViewInfo> OrderLines(String doc, int ficheref) {
        tableInfo info = new tableInfo(doc);
        ArrayList<LineViewInfo> list = new ArrayList<LineViewInfo>();
        Cursor c = rawQuery("SELECT LOGICALREF, STOCKREF, UOMREF, ORDFICHEREF, LINETYPE, GLOBTRANS, CALCTYPE, "
                + info.getLineNoName() + ", AMOUNT, PRICE, TOTAL, DISCPER, VAT, "
                + (doc.equals("ORFICHE") ? "0" : "ORDTRANSREF") + " FROM " + info.getLineName()
                + " WHERE " + info.getWherename() + "=? ORDER BY " + info.getLineNoName() + ", LOGICALREF",
                new String[]{String.valueOf(ficheref)});
        while (c.moveToNext()) {
            LineViewInfo line = new LineViewInfo();
            line.logicalref = c.getInt(0);
            line.stockref = c.getInt(1);
            line.uomref = c.getInt(2);
            line.ordficheref = c.getInt(3);
            line.linetype = c.getShort(4);
            line.globtrans = c.getShort(5);
            line.calctype = c.getShort(6);
            line.lineNum = c.getShort(7);
            line.amount = c.getDouble(8);
            line.price = c.getDouble(9);
            line.total = c.getDouble(10);
            line.discper = c.getDouble(11);
            line.vat = c.getDouble(12);
            line.ordtransref = c.getInt(13);
            list.add(line);
        }
        c.close();
        return list;
    }

    private static double round2(double value) {
        return Helper.RoundToNearest(value, 2);
    }

    /**
     * Recomputes the lines and the totals of the document. Item, promotion, service and mixed
     * lines (LINETYPE 0, 1, 4, 5): TOTAL = AMOUNT * PRICE, less their own DISCPER, less the
     * discount lines under them (LINETYPE 2, GLOBTRANS 0, PARENTLNREF) in line order, each a
     * DISCPER of the running net. Then the document discounts (LINETYPE 2, GLOBTRANS 1, DISCPER of
     * the running net; a net discount carries the amount as its percentage too) are spread over
     * the lines by their net (DISTDISC). VAT is on the line net
     * (VATMATRAH); a price with VAT included (VATINC 1, or every line of a retail document) is
     * taken net of VAT first. Header: GROSSTOTAL, TOTALDISCOUNTS, TOTALDISCOUNTED, TOTALVAT and
     * NETTOTAL = TOTALDISCOUNTED + TOTALVAT. A discount line's TOTAL is its amount.
     */
    public void NewCalc(String doc, int ficheref, boolean retail) {
        tableInfo info = new tableInfo(doc);
        String table = info.getLineName();
        String link = info.getWherename();
        String[] ref = new String[]{String.valueOf(ficheref)};

        ArrayList<int[]> lineRefs = new ArrayList<int[]>();
        ArrayList<double[]> lineVals = new ArrayList<double[]>();
        double gross = 0, discounts = 0;
        Cursor c = rawQuery("SELECT LOGICALREF, AMOUNT, PRICE, DISCPER, VAT, VATINC FROM " + table + " WHERE " + link
                + "=? AND LINETYPE IN (0,1,4,5) ORDER BY " + info.getLineNoName() + ", LOGICALREF", ref);
        while (c.moveToNext()) {
            double total = round2(c.getDouble(1) * c.getDouble(2));
            double vat = c.getDouble(4);
            double base = (retail || c.getInt(5) == 1) ? total / (1 + vat / 100) : total;
            double net = base * (1 - c.getDouble(3) / 100);
            ContentValues values = new ContentValues();
            values.put("TOTAL", total);
            update(table, values, "LOGICALREF=?", new String[]{String.valueOf(c.getInt(0))});
            Cursor d = rawQuery("SELECT LOGICALREF, DISCPER FROM " + table + " WHERE " + link
                    + "=? AND LINETYPE=2 AND GLOBTRANS=0 AND PARENTLNREF=? ORDER BY " + info.getLineNoName() + ", LOGICALREF",
                    new String[]{String.valueOf(ficheref), String.valueOf(c.getInt(0))});
            while (d.moveToNext()) {
                double disc = net * d.getDouble(1) / 100;
                net -= disc;
                ContentValues discValues = new ContentValues();
                discValues.put("TOTAL", round2(disc));
                update(table, discValues, "LOGICALREF=?", new String[]{String.valueOf(d.getInt(0))});
            }
            d.close();
            gross += base;
            discounts += base - net;
            lineRefs.add(new int[]{c.getInt(0)});
            lineVals.add(new double[]{net, vat});
        }
        c.close();

        double subtotal = 0;
        for (double[] v : lineVals)
            subtotal += v[0];
        double globalDisc = 0;
        Cursor g = rawQuery("SELECT LOGICALREF, DISCPER FROM " + table + " WHERE " + link
                + "=? AND LINETYPE=2 AND GLOBTRANS=1 ORDER BY " + info.getLineNoName() + ", LOGICALREF", ref);
        while (g.moveToNext()) {
            double disc = (subtotal - globalDisc) * g.getDouble(1) / 100;
            globalDisc += disc;
            ContentValues discValues = new ContentValues();
            discValues.put("TOTAL", round2(disc));
            update(table, discValues, "LOGICALREF=?", new String[]{String.valueOf(g.getInt(0))});
        }
        g.close();

        double totalVat = 0;
        for (int i = 0; i < lineVals.size(); i++) {
            double net = lineVals.get(i)[0];
            double distDisc = subtotal != 0 ? globalDisc * net / subtotal : 0;
            double lineNet = round2(net - distDisc);
            double vatAmount = round2(lineNet * lineVals.get(i)[1] / 100);
            totalVat += vatAmount;
            ContentValues values = new ContentValues();
            values.put("DISTDISC", round2(distDisc));
            values.put("LINENET", lineNet);
            values.put("VATMATRAH", lineNet);
            values.put("VATAMNT", vatAmount);
            update(table, values, "LOGICALREF=?", new String[]{String.valueOf(lineRefs.get(i)[0])});
        }
        discounts += globalDisc;

        ContentValues header = new ContentValues();
        header.put("GROSSTOTAL", round2(gross));
        header.put("TOTALDISCOUNTS", round2(discounts));
        header.put("TOTALDISCOUNTED", round2(gross - discounts));
        header.put("TOTALVAT", round2(totalVat));
        header.put("NETTOTAL", round2(round2(gross - discounts) + round2(totalVat)));
        update(doc, header, "LOGICALREF=?", ref);
    }

    /**
     * Moves the lines numbered after fromLineNo down by shift, making room for lines inserted
     * after line fromLineNo. The callers pass no document: the lines of the doc's documents that
     * can still be edited (not queued or sent: no BS_TRANSFER row with STATUS 0 or more) move,
     * which are the open document's.
     */
    public void satirlariYenidenNumarala(String doc, Short fromLineNo, int shift) {
        tableInfo info = new tableInfo(doc);
        getDb().execSQL("UPDATE " + info.getLineName() + " SET " + info.getLineNoName() + "=" + info.getLineNoName() + "+? WHERE "
                        + info.getLineNoName() + ">? AND " + info.getWherename() + "<>0 AND " + info.getWherename()
                        + " NOT IN (SELECT REFERANSNR FROM BS_TRANSFER WHERE TABLENAME=? AND STATUS>=0)",
                new Object[]{shift, fromLineNo, doc});
    }

    /**
     * The highest line number of the campaign and condition lines under the line lineRef
     * (PARENTLNREF), 0 when it has none.
     */
    public Short StockForCmpLineMax(String doc, int lineRef) {
        tableInfo info = new tableInfo(doc);
        return getShortValue(info.getLineName(), "IFNULL(MAX(" + info.getLineNoName() + "),0)", "PARENTLNREF=?",
                new String[]{String.valueOf(lineRef)});
    }

    /**
     * Writes the number (SOURCEINDEX), cost group and branch of the source warehouse sourceRef (a
     * warehouse spinner ID, L_CAPIWHOUSE.LOGICALREF) into the document and its lines, and the
     * number and cost group of the destination warehouse destRef (0: none) into DESTINDEX and
     * DESTCOSTGRP. A warehouse that does not exist changes nothing.
     */
    public void setBrachSourceIndex(String doc, int ficheref, int sourceRef, int destRef) {
        tableInfo info = new tableInfo(doc);
        String[] ref = {String.valueOf(ficheref)};
        JSONObject source = getBranchFromSource(sourceRef);
        if (source != null) {
            ContentValues values = new ContentValues();
            values.put("SOURCEINDEX", source.optInt("NR"));
            values.put("SOURCECOSTGRP", source.optInt("COSTGRP"));
            values.put("BRANCH", source.optInt("DIVISNR"));
            update(doc, values, "LOGICALREF=?", ref);
            update(info.getLineName(), values, info.getWherename() + "=?", ref);
        }
        JSONObject dest = destRef == 0 ? null : getBranchFromSource(destRef);
        if (dest != null) {
            ContentValues values = new ContentValues();
            values.put("DESTINDEX", dest.optInt("NR"));
            values.put("DESTCOSTGRP", dest.optInt("COSTGRP"));
            update(doc, values, "LOGICALREF=?", ref);
            values.remove("DESTCOSTGRP");
            update(info.getLineName(), values, info.getWherename() + "=?", ref);
        }
    }

    /**
     * Gives an e-invoice or e-archive invoice its e-document number (FICHENO: the series' three
     * letters, the year and a nine-digit sequence, e.g. EFA2025000000001) and its ETTN (GUID). The
     * last number of each series is work value 115 (e-invoice) or 116 (e-archive); the sequence
     * starts again at 1 in a new year. A paper invoice (Undefined) or one that has its number
     * already is left as it is.
     */
    public void setEDocnumber(OrderEnterActivity.eDevlets eDevlet, int ref) {
        if (eDevlet == null || eDevlet == OrderEnterActivity.eDevlets.Undefined)
            return;
        if (getStringValue("INVOICE", "FICHENO", "LOGICALREF=?", new String[]{String.valueOf(ref)}).trim().length() != 0)
            return;
        int messageNum = eDevlet == OrderEnterActivity.eDevlets.eFatura ? 115 : 116;
        String last = getWorkValue(messageNum);
        String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
        String series = last.length() >= 3 ? last.substring(0, 3) : (eDevlet == OrderEnterActivity.eDevlets.eFatura ? "EFA" : "EAR");
        String number = last.length() == 16 && last.substring(3, 7).equals(year) ? Utils.Numarator(last) : series + year + "000000001";
        ContentValues work = new ContentValues();
        work.put(getWorkValueName(), number);
        if (update("BS_TERMINAL_WORKINFO", work, "MESSAGE_NUM=?", new String[]{String.valueOf(messageNum)}) == 0) {
            work.put("MESSAGE_NUM", messageNum);
            insert("BS_TERMINAL_WORKINFO", null, work);
        }
        ContentValues values = new ContentValues();
        values.put("FICHENO", number);
        values.put("GUID", UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH));
        values.put("EINVOICE", eDevlet.getValue());
        update("INVOICE", values, "LOGICALREF=?", new String[]{String.valueOf(ref)});
    }

    /**
     * The documents of table, newest first: of the customer clientref (-1: of every customer), and
     * when date ("dd/MM/yyyy") is given, of that day. doc_fistipi is the document kind's name in
     * the menu tree, doc_nettotal the document's total (KSLINES AMOUNT, CLFICHE DEBIT+CREDIT,
     * CSROLL TOTAL, the others NETTOTAL).
     */
    public ArrayList<viewDocument> getList(int clientref, Global.eTableName table, String date) {
        String total = "D.NETTOTAL";
        String ficheNo = "D.FICHENO";
        switch (table) {
            case KSLINES:
                total = "D.AMOUNT";
                break;
            case CLFICHE:
                total = "D.DEBIT+D.CREDIT";
                break;
            case CSROLL:
                total = "D.TOTAL";
                ficheNo = "D.ROLLNO";
                break;
        }
        String where = "1=1";
        List<String> args = new ArrayList<String>();
        if (clientref != -1) {
            where += " AND D.CLIENTREF=?";
            args.add(String.valueOf(clientref));
        }
        if (date != null && date.length() != 0) {
            where += " AND substr(D.DATE_,1,10)=?";
            args.add(getDateFromView(date, Global.dateFormat.tr, Global.dateFormat.def).substring(0, 10));
        }
        ArrayList<viewDocument> list = new ArrayList<viewDocument>();
        Cursor c = rawQuery("SELECT D.LOGICALREF, D.CLIENTREF, IFNULL(C.DEFINITION_,''), IFNULL(C.ADDR1,''), " + total + ", D.DATE_, D.TRCODE, "
                + ficheNo + " FROM " + table.name() + " D LEFT JOIN CLCARD C ON C.LOGICALREF=D.CLIENTREF WHERE " + where
                + " ORDER BY D.DATE_ DESC, D.LOGICALREF DESC", args.toArray(new String[0]));
        while (c.moveToNext()) {
            list.add(new viewDocument(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getDouble(4),
                    parseDate(c.getString(5), Global.dateFormat.def), ficheKindName(table.name(), c.getInt(6)), false, c.getString(7)));
        }
        c.close();
        return list;
    }

    /**
     * The name of a document kind as the menu tree gives it; stock slips (STFICHE) are listed
     * there under their own kinds (SAYIM, TALEP, ...) in the stock menu.
     */
    private static String ficheKindName(String table, int trcode) {
        for (MenuClass menu : new IconClass().getAllMenu()) {
            if (menu.getTrcode() == trcode
                    && (menu.getTableName().equals(table) || (table.equals("STFICHE") && menu.getMasterId() == 1)))
                return menu.getExplain();
        }
        return "";
    }

    /**
     * Moves a document's effect on the customer's local balance (GNTOTCL, local currency TOTTYP 1,
     * the document's branch) from oldTotal to newTotal: on DEBIT for sign 0 (the customer owes),
     * on CREDIT for sign 1. A new document passes oldTotal 0, a deleted one newTotal 0.
     */
    public void Update_ClTrans(int clientref, byte sign, double newTotal, double oldTotal, short branch) {
        double change = newTotal - oldTotal;
        if (change == 0)
            return;
        String col = sign == 0 ? "DEBIT" : "CREDIT";
        SQLiteStatement st = getDb().compileStatement("UPDATE GNTOTCL SET " + col + "=" + col + "+? WHERE CARDREF=? AND TOTTYP=1 AND BRANCH=?");
        st.bindDouble(1, change);
        st.bindLong(2, clientref);
        st.bindLong(3, branch);
        int found = st.executeUpdateDelete();
        st.close();
        if (found == 0) {
            ContentValues values = new ContentValues();
            values.put("CARDREF", clientref);
            values.put("TOTTYP", 1);
            values.put("BRANCH", branch);
            values.put(col, change);
            insert("GNTOTCL", null, values);
        }
    }

    /**
     * Posts the change of a line's amount in the main unit (newAmount - oldAmount) to the stock
     * on hand (GNTOTST.ONHAND) of the item in the warehouse number and in all warehouses
     * (INVENNO -1): IOCODE 1 and 2 add, 3 and 4 take away, 0 (counts, requests, orders) does not
     * move stock.
     */
    public void Update_SlTrans(int stockref, short warehouse, short iocode, double newAmount, double oldAmount, Short trcode, String doc) {
        double delta;
        if (iocode == 1 || iocode == 2)
            delta = newAmount - oldAmount;
        else if (iocode == 3 || iocode == 4)
            delta = oldAmount - newAmount;
        else
            return;
        if (delta == 0)
            return;
        for (int invenno : new int[]{warehouse, -1}) {
            String[] args = new String[]{String.valueOf(stockref), String.valueOf(invenno)};
            if (getIntValue("GNTOTST", "COUNT(*)", "STOCKREF=? AND INVENNO=?", args) == 0) {
                ContentValues values = new ContentValues();
                values.put("STOCKREF", stockref);
                values.put("INVENNO", invenno);
                insert("GNTOTST", null, values);
            }
            getDb().execSQL("UPDATE GNTOTST SET ONHAND=ONHAND+? WHERE STOCKREF=? AND INVENNO=?",
                    new Object[]{delta, stockref, invenno});
        }
    }

    /**
     * Takes back from the stock totals what the lines of the document matching where (on STLINE)
     * posted, before they are deleted: their amount in the main unit leaves the document's
     * warehouse (SOURCEINDEX) and, for a transfer (25), the destination (DESTINDEX).
     */
    public void Delete_SlTrans(String where, Short trcode, String doc) {
        String link = new tableInfo(doc).getWherename();
        short iocode = new trType(trcode).LineForIOCODE;
        Cursor c = rawQuery("SELECT STLINE.STOCKREF, STLINE.AMOUNT, STLINE.UINFO1, STLINE.UINFO2, H.SOURCEINDEX, H.DESTINDEX FROM STLINE"
                + " INNER JOIN " + doc + " H ON H.LOGICALREF=STLINE." + link + " WHERE STLINE." + where, null);
        while (c.moveToNext()) {
            double amount = Utils.Lg_Convfact(c.getDouble(2), c.getDouble(3)) * c.getDouble(1);
            Update_SlTrans(c.getInt(0), c.getShort(4), iocode, 0, amount, trcode, doc);
            if (trcode == 25)
                Update_SlTrans(c.getInt(0), c.getShort(5), (short) 2, 0, amount, trcode, doc);
        }
        c.close();
    }

    /**
     * The cheques or notes (CSCARD) of the roll ficheref, one per CSTRANS line of the roll's
     * trcode in line order: LOGICALREF (the CSTRANS line), CSREF, NEWSERINO, DUEDATE (yyyy-MM-dd
     * HH:mm:ss), AMOUNT and NAME (the debtor, or the serial number when there is none), as text.
     */
    public ArrayList<HashMap<String, String>> csLines(int ficheref, Short trcode) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Cursor c = rawQuery("SELECT CSTRANS.LOGICALREF, CSTRANS.CSREF, CSCARD.NEWSERINO, CSCARD.DUEDATE, CSCARD.AMOUNT,"
                        + " CASE WHEN CSCARD.OWING<>'' THEN CSCARD.OWING ELSE CSCARD.NEWSERINO END AS NAME"
                        + " FROM CSTRANS INNER JOIN CSCARD ON CSCARD.LOGICALREF=CSTRANS.CSREF"
                        + " WHERE CSTRANS.ROLLREF=? AND CSTRANS.TRCODE=? ORDER BY CSTRANS.LINENO_, CSTRANS.LOGICALREF",
                new String[]{String.valueOf(ficheref), String.valueOf(trcode)});
        while (c.moveToNext()) {
            HashMap<String, String> row = new HashMap<String, String>();
            for (int i = 0; i < c.getColumnCount(); i++)
                row.put(c.getColumnName(i), c.getString(i));
            list.add(row);
        }
        c.close();
        return list;
    }

    /**
     * Sets the roll's TOTAL (and TRNET, REPORTNET) to the sum of its cheques or notes.
     */
    public void csrollUpdate(int ficheref) {
        String sum = " FROM CSTRANS INNER JOIN CSCARD ON CSCARD.LOGICALREF=CSTRANS.CSREF WHERE CSTRANS.ROLLREF=CSROLL.LOGICALREF";
        getDb().execSQL("UPDATE CSROLL SET TOTAL=(SELECT IFNULL(SUM(CSCARD.AMOUNT),0)" + sum + "),"
                        + " TRNET=(SELECT IFNULL(SUM(CSCARD.TRNET),0)" + sum + "),"
                        + " REPORTNET=(SELECT IFNULL(SUM(CSCARD.REPORTNET),0)" + sum + ") WHERE LOGICALREF=?",
                new Object[]{ficheref});
    }

    /**
     * True when the roll has a line.
     */
    public boolean getCstransRecFound(int ficheref) {
        return getIntValue("CSTRANS", "COUNT(*)", "ROLLREF=?", new String[]{String.valueOf(ficheref)}) > 0;
    }

    /**
     * The serial/lot numbers stored for a document line (local SLTRANS with its SERILOTN card),
     * as already saved entries (yeni false) whose logicalref is the local SLTRANS row.
     */
    public List<sltrans> getItemsFromSlLines(int ficheref, int lineId) {
        List<sltrans> list = new ArrayList<sltrans>();
        Cursor c = rawQuery("SELECT SLTRANS.LOGICALREF, SLTRANS.STFICHEREF, SLTRANS.STTRANSREF, SLTRANS.ITEMREF, SLTRANS.SLREF,"
                + " SLTRANS.SLTYPE, IFNULL(SERILOTN.STATE,0) AS STATE, SLTRANS.AMOUNT, IFNULL(SERILOTN.CODE,'') AS CODE,"
                + " IFNULL(SERILOTN.NAME,'') AS NAME, SLTRANS.INTRANSREF, SLTRANS.UOMREF, SLTRANS.UINFO1, SLTRANS.UINFO2"
                + " FROM SLTRANS LEFT OUTER JOIN SERILOTN ON SERILOTN.LOGICALREF=SLTRANS.SLREF"
                + " WHERE SLTRANS.STFICHEREF=? AND SLTRANS.STTRANSREF=? ORDER BY SLTRANS.LOGICALREF",
                new String[]{String.valueOf(ficheref), String.valueOf(lineId)});
        while (c.moveToNext()) {
            list.add(new sltrans(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getShort(5),
                    c.getShort(6), c.getDouble(7), c.getString(8).trim(), c.getString(9).trim(), c.getInt(10), false,
                    c.getInt(11), c.getDouble(12), c.getDouble(13)));
        }
        c.close();
        return list;
    }

    // ---------------------------------------------------------------- items, prices, cards

    /**
     * The rows of the barcode (ITEMREF, UNITLINEREF, VARIANTREF; 0 for no variant) of active
     * items, the item's own barcode of the unit first. The caller closes the cursor.
     */
    public Cursor searchBarcode(String barcode) {
        return rawQuery("SELECT UNITBARCODE.ITEMREF, UNITBARCODE.UNITLINEREF, UNITBARCODE.VARIANTREF FROM UNITBARCODE "
                + "INNER JOIN ITEMS ON ITEMS.LOGICALREF=UNITBARCODE.ITEMREF WHERE UNITBARCODE.BARCODE=? AND ITEMS.ACTIVE=0 "
                + "ORDER BY UNITBARCODE.LINENR, UNITBARCODE.LOGICALREF", new String[]{barcode});
    }

    /**
     * A scale label (13 digits starting with 27, 28 or 29) whose first 7 digits are a barcode in
     * UNITBARCODE carries the amount in its next 5 digits, in thousandths: 2700003012508 gives
     * barcode 2700003 and amount 1.25. Any other barcode comes back as it is, with the amount.
     */
    public barcodeInfo getBarcode(String barcode, double amount) {
        if (barcode.matches("2[789]\\d{11}")) {
            String code = barcode.substring(0, 7);
            if (getIntValue("UNITBARCODE", "COUNT(*)", "BARCODE=?", new String[]{code}) > 0)
                return new barcodeInfo(code, Integer.parseInt(barcode.substring(7, 12)) / 1000.0);
        }
        return new barcodeInfo(barcode, amount);
    }

    /**
     * CONVFACT1 and CONVFACT2 (Doubles) of the unit line for the item: the item's own factors
     * (ITMUNITA), else the unit set's (UNITSETL), else 1 and 1, also for a null unit.
     */
    public HashMap<String, Object> itmunita(Integer itemref, Integer unitlineref) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("CONVFACT1", 1.0);
        map.put("CONVFACT2", 1.0);
        if (unitlineref == null)
            return map;
        Cursor c = rawQuery("SELECT CONVFACT1, CONVFACT2 FROM ITMUNITA WHERE ITEMREF=? AND UNITLINEREF=?",
                new String[]{String.valueOf(itemref), String.valueOf(unitlineref)});
        if (!c.moveToFirst()) {
            c.close();
            c = rawQuery("SELECT CONVFACT1, CONVFACT2 FROM UNITSETL WHERE LOGICALREF=?", new String[]{String.valueOf(unitlineref)});
        }
        if (c.moveToFirst()) {
            map.put("CONVFACT1", c.getDouble(0));
            map.put("CONVFACT2", c.getDouble(1));
        }
        c.close();
        return map;
    }

    /**
     * CONVFACT1 and CONVFACT2 (Double) of the unit line; 1 and 1 when there is none.
     */
    public HashMap<String, Object> unitlineInfo(int unitlineref) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("CONVFACT1", 1.0);
        map.put("CONVFACT2", 1.0);
        Cursor c = rawQuery("SELECT CONVFACT1, CONVFACT2 FROM UNITSETL WHERE LOGICALREF=?", new String[]{String.valueOf(unitlineref)});
        if (c.moveToFirst()) {
            map.put("CONVFACT1", c.getDouble(0));
            map.put("CONVFACT2", c.getDouble(1));
        }
        c.close();
        return map;
    }

    /**
     * Code of the unit (UNITSETL) with the given ref, "" when there is none.
     */
    public String getUnitName(Integer uomref) {
        return getStringValue("UNITSETL", "CODE", "LOGICALREF=?", new String[]{String.valueOf(uomref)});
    }

    /**
     * The item's active variants (VARIANT LOGICALREF, NAME).
     */
    public Kart[] getVariant(Integer itemref) {
        return kartList("SELECT LOGICALREF, NAME FROM VARIANT WHERE ITEMREF=? AND ACTIVE=0 ORDER BY CODE",
                new String[]{String.valueOf(itemref)}).toArray(new Kart[0]);
    }

    /**
     * The item's alternative items (ITEMSUBS), ID the alternative's LOGICALREF, text "CODE NAME".
     */
    public Kart[] getAlternative(Integer itemref) {
        return kartList("SELECT ITEMS.LOGICALREF, ITEMS.CODE || ' ' || ITEMS.NAME FROM ITEMSUBS "
                + "INNER JOIN ITEMS ON ITEMS.LOGICALREF=ITEMSUBS.SUBITEMREF WHERE ITEMSUBS.MAINITEMREF=? AND ITEMS.ACTIVE=0 "
                + "ORDER BY ITEMSUBS.LINENR", new String[]{String.valueOf(itemref)}).toArray(new Kart[0]);
    }

    /**
     * The unit line (LOGICALREF) with LINENR 1 of the item's unit set, 0 when there is none.
     */
    private int mainUnit(int itemref) {
        return getIntValue("ITEMS INNER JOIN UNITSETL ON UNITSETL.UNITSETREF=ITEMS.UNITSETREF AND UNITSETL.LINENR=1",
                "UNITSETL.LOGICALREF", "ITEMS.LOGICALREF=?", new String[]{String.valueOf(itemref)});
    }

    /**
     * The item's stock on hand in the warehouse number (-1: all warehouses), with its main unit,
     * e.g. "Stok: 110.00 ADET"; 0 when the totals hold no row for it.
     */
    public String getStockInfo(int itemref, Short warehouse) {
        double onhand = getDoubleValue("GNTOTST", "IFNULL(SUM(ONHAND),0)", "STOCKREF=? AND INVENNO=?",
                new String[]{String.valueOf(itemref), String.valueOf(warehouse)});
        return "Stok: " + String.format("%.2f", onhand) + " " + getUnitName(mainUnit(itemref));
    }

    /**
     * The item's sales price in its main unit (as Fiyatlar gives it, with the sales price
     * priority of work value 27) and the price's currency code, e.g. "198.00 TL"; "0.00 TL"
     * when it has none.
     */
    public String getPriceInfo(int itemref, String cyphCode) {
        HashMap<String, String> row = Fiyatlar(itemref, null, 2, 0, "", getWorkValue(27), "", cyphCode, "");
        double price = row == null ? 0 : Double.parseDouble(row.get("PRICE"));
        short currency = row == null ? 0 : Short.parseShort(row.get("CURRENCY"));
        return String.format(Locale.ENGLISH, "%.2f", price) + " " + getCurrencyCode(currency == 0 ? getPerLocalCType() : currency);
    }

    /**
     * The condition on PRCLIST rows that are active and valid today.
     */
    private static String validPrices() {
        return "PRCLIST.ACTIVE=0 AND substr(PRCLIST.BEGDATE,1,10)<=? AND (PRCLIST.ENDDATE='' OR substr(PRCLIST.ENDDATE,1,10)>=?)";
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * The item's prices of the price type (1 purchase, 2 sales) valid today, in ORDERNR order.
     */
    public ArrayList<PrcList> Prices(Integer itemref, Byte priceType) {
        ArrayList<PrcList> list = new ArrayList<PrcList>();
        String day = today();
        Cursor c = rawQuery("SELECT LOGICALREF, PAYPLANREF, UOMREF, CURRENCY, PRIORITY, ORDERNR, INCVAT, CLSPECODE, CLCYPHCODE, CLIENTCODE, PRICE "
                + "FROM PRCLIST WHERE CARDREF=? AND PTYPE=? AND " + validPrices() + " ORDER BY ORDERNR",
                new String[]{String.valueOf(itemref), String.valueOf(priceType), day, day});
        while (c.moveToNext())
            list.add(new PrcList(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getShort(4), c.getShort(5), c.getShort(6),
                    c.getString(7), c.getString(8), c.getString(9), c.getDouble(10)));
        c.close();
        return list;
    }

    /**
     * The price that applies to the item in the unit line (null: the main unit), of price type
     * priceType (1 purchase, 2 sales) and payment plan payplanRef (0: prices for any plan only),
     * among the rows valid today within the cypher codes cyphCode ("": any), of the priority
     * ("": any) and for the customer code, customer special code and customer cypher code given
     * ("": prices without that condition only). A customer's price comes before a plan's, a
     * plan's before one for any plan, then the lower ORDERNR. With no price for the unit, the
     * main unit's price times the unit's factor. PRICE (e.g. "198.0"), CURRENCY and INCVAT as
     * text; null when there is no price.
     */
    public HashMap<String, String> Fiyatlar(Integer itemref, Integer unitlineref, int priceType, int payplanRef, String clientCode, String priority, String clSpecode, String cyphCode, String clCyphcode) {
        int main = mainUnit(itemref);
        int unit = (unitlineref == null || unitlineref == 0) ? main : unitlineref;
        HashMap<String, String> row = priceRow(itemref, unit, priceType, payplanRef, clientCode, priority, clSpecode, cyphCode, clCyphcode);
        if (row == null && unit != main) {
            row = priceRow(itemref, main, priceType, payplanRef, clientCode, priority, clSpecode, cyphCode, clCyphcode);
            if (row != null) {
                HashMap<String, Object> factors = itmunita(itemref, unit);
                row.put("PRICE", String.valueOf(Double.parseDouble(row.get("PRICE"))
                        * Utils.Lg_Convfact((Double) factors.get("CONVFACT1"), (Double) factors.get("CONVFACT2"))));
            }
        }
        return row;
    }

    private HashMap<String, String> priceRow(int itemref, int unit, int priceType, int payplanRef, String clientCode, String priority,
                                             String clSpecode, String cyphCode, String clCyphcode) {
        String day = today();
        List<String> args = new ArrayList<String>();
        for (String arg : new String[]{String.valueOf(itemref), String.valueOf(priceType), String.valueOf(unit), day, day,
                String.valueOf(payplanRef), clientCode == null ? "" : clientCode, clSpecode == null ? "" : clSpecode,
                clCyphcode == null ? "" : clCyphcode})
            args.add(arg);
        String sql = "SELECT PRICE, CURRENCY, INCVAT FROM PRCLIST WHERE CARDREF=? AND PTYPE=? AND UOMREF=? AND " + validPrices()
                + " AND PAYPLANREF IN (0,?) AND CLIENTCODE IN ('',?) AND CLSPECODE IN ('',?) AND CLCYPHCODE IN ('',?)";
        if (priority != null && priority.trim().length() != 0) {
            sql += " AND PRIORITY=?";
            args.add(priority.trim());
        }
        if (cyphCode != null && cyphCode.length() != 0)
            sql += " AND CYPHCODE IN (" + cyphCodeArgs(cyphCode, args) + ")";
        sql += " ORDER BY CLIENTCODE DESC, CLSPECODE DESC, CLCYPHCODE DESC, PAYPLANREF DESC, ORDERNR";
        HashMap<String, String> row = null;
        Cursor c = rawQuery(sql, args.toArray(new String[0]));
        if (c.moveToFirst()) {
            row = new HashMap<String, String>();
            row.put("PRICE", String.valueOf(c.getDouble(0)));
            row.put("CURRENCY", String.valueOf(c.getInt(1)));
            row.put("INCVAT", String.valueOf(c.getInt(2)));
        }
        c.close();
        return row;
    }

    /**
     * The item list's condition for the filters of getItmListLimit, its values added to args.
     */
    private static String itemFilter(String cyphCode, String likeName, String grpCode, String[] speCodes, JSONArray features,
                                     Short warehouse, List<String> args) {
        StringBuilder where = new StringBuilder("ITEMS.ACTIVE=0");
        if (cyphCode != null && cyphCode.length() != 0)
            where.append(" AND ITEMS.CYPHCODE IN (").append(cyphCodeArgs(cyphCode, args)).append(")");
        if (likeName != null && likeName.trim().length() != 0) {
            where.append(" AND (ITEMS.NAME LIKE ? OR ITEMS.CODE LIKE ? OR ITEMS.NAME3 LIKE ?)");
            for (int i = 0; i < 3; i++)
                args.add("%" + likeName.trim() + "%");
        }
        codeFilter(where, args, "STGRPCODE", grpCode);
        for (int i = 0; i < speCodes.length; i++)
            codeFilter(where, args, i == 0 ? "SPECODE" : "SPECODE" + (i + 1), speCodes[i]);
        if (features != null) {
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.optJSONObject(i);
                JSONArray values = feature == null ? null : feature.optJSONArray("VALUES");
                if (values == null || values.length() == 0)
                    continue;
                where.append(" AND EXISTS (SELECT 1 FROM CHARASGN WHERE CHARASGN.ITEMREF=ITEMS.LOGICALREF AND CHARASGN.CHARCODEREF=? AND CHARASGN.CHARVALREF IN (");
                args.add(String.valueOf(feature.optInt("ID")));
                for (int j = 0; j < values.length(); j++) {
                    where.append(j == 0 ? "?" : ",?");
                    args.add(String.valueOf(values.optJSONObject(j).optInt("ID")));
                }
                where.append("))");
            }
        }
        if (warehouse != null && warehouse != -1) {
            where.append(" AND EXISTS (SELECT 1 FROM GNTOTST WHERE GNTOTST.STOCKREF=ITEMS.LOGICALREF AND GNTOTST.INVENNO=?)");
            args.add(String.valueOf(warehouse));
        }
        return where.toString();
    }

    /**
     * A code filter; "", null and "Tümü" (getCodes' first entry) mean any code.
     */
    private static void codeFilter(StringBuilder where, List<String> args, String column, String value) {
        if (value == null || value.length() == 0 || value.equals("Tümü"))
            return;
        where.append(" AND ITEMS.").append(column).append("=?");
        args.add(value);
    }

    /**
     * The item list's saved sort order (DefaultItemsSortName): CODE, or NAME when there is none.
     */
    public String savedItemsSort() {
        String saved = PropertiesCache.getInstance().getProperty("DefaultItemsSortName");
        return saved != null && saved.contains("CODE") ? "CODE" : "NAME";
    }

    /**
     * One page of the active items under the filters: cypher codes (a quoted IN list, "" any),
     * text in the name, code or third name, group code and special codes 1-5 ("", null or "Tümü":
     * any), characteristics (entries {ID: CHARCODE ref, VALUES: [{ID: CHARVAL ref}]}; an item
     * must have one of the values of every entry) and warehouse number (items with totals in
     * it; -1 any). limit is "offset,count"; sortField "NAME" or "CODE", "" the saved choice of
     * the list (DefaultItemsSortName), NAME when there is none.
     */
    public ArrayList<ItemsInfo> getItmListLimit(String cyphCode, String likeName, String grpCode, String speCode, String limit, String sortField,
                                                String speCode2, String speCode3, String speCode4, String speCode5, JSONArray features, Short warehouse) {
        List<String> args = new ArrayList<String>();
        String where = itemFilter(cyphCode, likeName, grpCode, new String[]{speCode, speCode2, speCode3, speCode4, speCode5}, features, warehouse, args);
        String sort = sortField;
        if (sort == null || sort.length() == 0)
            sort = savedItemsSort();
        String[] page = limit.split(",");
        ArrayList<ItemsInfo> list = new ArrayList<ItemsInfo>();
        Cursor c = rawQuery("SELECT LOGICALREF, CODE, NAME, NAME3 FROM ITEMS WHERE " + where + " ORDER BY ITEMS."
                + (sort.equals("CODE") ? "CODE" : "NAME") + ", ITEMS.LOGICALREF LIMIT " + Integer.parseInt(page[1].trim())
                + " OFFSET " + Integer.parseInt(page[0].trim()), args.toArray(new String[0]));
        while (c.moveToNext()) {
            ItemsInfo item = new ItemsInfo();
            item.logicalref = c.getInt(0);
            item.code = c.getString(1);
            item.name = c.getString(2);
            item.name3 = c.getString(3);
            list.add(item);
        }
        c.close();
        return list;
    }

    /**
     * The number of items under the filters of getItmListLimit.
     */
    public int getItmListCount(String cyphCode, String likeName, String grpCode, String speCode,
                               String speCode2, String speCode3, String speCode4, String speCode5, JSONArray features, Short warehouse) {
        List<String> args = new ArrayList<String>();
        String where = itemFilter(cyphCode, likeName, grpCode, new String[]{speCode, speCode2, speCode3, speCode4, speCode5}, features, warehouse, args);
        return getIntValue("ITEMS", "COUNT(*)", where, args.toArray(new String[0]));
    }

    /**
     * The customers the user may see (cyphCode: CyphCodeSelect's quoted list, "" for all) whose
     * code or title contains likeName, ordered by sortField (CODE, else DEFINITION_); limit is
     * "offset,rows".
     */
    public ArrayList<ClcardInfo> getClcListLimit(String cyphCode, String likeName, String limit, String sortField) {
        ArrayList<ClcardInfo> list = new ArrayList<ClcardInfo>();
        List<String> args = new ArrayList<String>();
        String[] page = limit.split(",");
        Cursor c = rawQuery("SELECT LOGICALREF, DEFINITION_, CODE, ADDR1 FROM CLCARD WHERE " + clcFilter(cyphCode, likeName, args)
                + " ORDER BY " + ("CODE".equals(sortField) ? "CODE" : "DEFINITION_") + " LIMIT " + Integer.parseInt(page[1].trim())
                + " OFFSET " + Integer.parseInt(page[0].trim()), args.toArray(new String[0]));
        while (c.moveToNext())
            list.add(new ClcardInfo(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
        c.close();
        return list;
    }

    public int getClcListLimitCount(String cyphCode, String likeName) {
        List<String> args = new ArrayList<String>();
        return getIntValue("CLCARD", "COUNT(*)", clcFilter(cyphCode, likeName, args), args.toArray(new String[0]));
    }

    /**
     * The customer list's condition, its values added to args.
     */
    private static String clcFilter(String cyphCode, String likeName, List<String> args) {
        String like = "%" + likeName + "%";
        args.add(like);
        args.add(like);
        return "(CODE LIKE ? OR DEFINITION_ LIKE ?)" + (cyphCode.length() == 0 ? "" : " AND CYPHCODE IN (" + cyphCodeArgs(cyphCode, args) + ")");
    }

    /**
     * The customer's CLCARD row, column name to value; empty when there is no such customer.
     */
    public HashMap<String, Object> getClcard(Integer clientref) {
        return getRow("SELECT * FROM CLCARD WHERE LOGICALREF=?", new String[]{String.valueOf(clientref)});
    }

    /**
     * The group codes (STGRPCODE) or special codes (SPECODE, SPECODE2..5 for specNo 2..5) in use
     * on the items (eItem) or customers (eCustomer), after a first entry "Tümü" that stands for
     * any code.
     */
    public List<String> getCodes(speCodes kind, String codeType, Byte specNo) {
        String table = kind == speCodes.eCustomer ? "CLCARD" : "ITEMS";
        String col;
        if (codeType.equals("GrpCode"))
            col = "STGRPCODE";
        else
            col = (specNo == null || specNo <= 1) ? "SPECODE" : "SPECODE" + specNo;
        List<String> list = new ArrayList<String>();
        list.add("Tümü");
        Cursor c = rawQuery("SELECT DISTINCT " + col + " FROM " + table + " WHERE " + col + "<>'' ORDER BY " + col, null);
        while (c.moveToNext())
            list.add(c.getString(0));
        c.close();
        return list;
    }

    /**
     * The row of sql with args, column name to value; empty when there is none.
     */
    public HashMap<String, Object> getRow(String sql, String[] args) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Cursor c = rawQuery(sql, args);
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getColumnCount(); i++)
                map.put(c.getColumnName(i), columnValue(c, i));
        }
        c.close();
        return map;
    }

    /**
     * Spinner entries from sql: ID from the first column, text from the second.
     */
    private List<Kart> kartList(String sql, String[] args) {
        List<Kart> list = new ArrayList<Kart>();
        Cursor c = rawQuery(sql, args);
        while (c.moveToNext())
            list.add(new Kart(c.getInt(0), c.getString(1)));
        c.close();
        return list;
    }

    /**
     * The entries of a card spinner of the given Global.sec kind. ID is the card's LOGICALREF
     * (warehouse, branch, department, cash card, credit card account, payment plan), the period
     * or firm number (Period, Firm) or the currency type (Doviz, 160 TL); the text is the name,
     * for warehouses exactly L_CAPIWHOUSE.NAME (getSourceName gives it back for the stored
     * SOURCEINDEX), for currencies the currency code ("TL", "USD", "EUR"), for periods the
     * two-digit number. The lists are the same for every user.
     */
    public List<Kart> getCard(int kind, int userId) {
        List<Kart> list = new ArrayList<Kart>();
        switch (kind) {
            case Global.sec.Firm:
                for (Kart kart : kartList("SELECT NR, NAME FROM L_CAPIFIRM ORDER BY NR", null))
                    list.add(new Kart(kart.getID(), Helper.padLeft(String.valueOf(kart.getID()), 3) + " " + kart.getNAME()));
                break;
            case Global.sec.Period:
                for (Kart kart : kartList("SELECT NR, NR FROM L_CAPIPERIOD WHERE FIRMNR=? ORDER BY NR", new String[]{String.valueOf(getFirmnr())}))
                    list.add(new Kart(kart.getID(), Helper.padLeft(String.valueOf(kart.getID()), 2) + ". Dönem"));
                break;
            case Global.sec.ambar:
                list = kartList("SELECT LOGICALREF, NAME FROM L_CAPIWHOUSE ORDER BY NR", null);
                break;
            case Global.sec.isyeri:
                list = kartList("SELECT LOGICALREF, NAME FROM L_CAPIDIV ORDER BY NR", null);
                break;
            case Global.sec.Dept:
                list = kartList("SELECT LOGICALREF, NAME FROM L_CAPIDEPT ORDER BY NR", null);
                break;
            case Global.sec.Kasa:
                list = kartList("SELECT LOGICALREF, NAME FROM KSCARD WHERE ACTIVE=0 ORDER BY CODE", null);
                break;
            case Global.sec.krediKart:
                list = kartList("SELECT LOGICALREF, DEFINITION_ FROM BANKACC WHERE ACTIVE=0 AND ACCTYPE=4 ORDER BY CODE", null);
                break;
            case Global.sec.OdemePlan:
                list = kartList("SELECT LOGICALREF, DEFINITION_ FROM PAYPLANS WHERE ACTIVE=0 ORDER BY CODE", null);
                break;
            case Global.sec.Doviz:
                list = kartList("SELECT CURTYPE, CURCODE FROM L_CURRENCYLIST ORDER BY LOGICALREF", null);
                break;
        }
        return list;
    }

    /**
     * The characteristic codes, after an entry with ID 0 that chooses none.
     */
    public List<Kart> getCharCode() {
        List<Kart> list = new ArrayList<Kart>();
        list.add(new Kart(0, "Seçiniz"));
        list.addAll(kartList("SELECT LOGICALREF, CODE FROM CHARCODE WHERE ACTIVE=0 ORDER BY CODE", null));
        return list;
    }

    /**
     * The values of the characteristic code codeId, after an entry with ID 0 that chooses none.
     */
    public List<Kart> getCharVal(int codeId) {
        List<Kart> list = new ArrayList<Kart>();
        list.add(new Kart(0, "Seçiniz"));
        list.addAll(kartList("SELECT LOGICALREF, CODE FROM CHARVAL WHERE CHARCODEREF=? ORDER BY VALNO", new String[]{String.valueOf(codeId)}));
        return list;
    }

    /**
     * The customer's shipping addresses (SHIPINFO LOGICALREF, NAME).
     */
    public List<Kart> getShipinfo(Integer clientref) {
        return kartList("SELECT LOGICALREF, NAME FROM SHIPINFO WHERE CLIENTREF=? AND ACTIVE=0 ORDER BY CODE", new String[]{String.valueOf(clientref)});
    }

    /**
     * The special codes of the given SPECODETYPE (the document kind), the text being the code,
     * after an empty entry with ID 0 for a document without one.
     */
    public List<Kart> getSpecode(byte type) {
        List<Kart> list = new ArrayList<Kart>();
        list.add(new Kart(0, ""));
        list.addAll(kartList("SELECT LOGICALREF, SPECODE FROM SPECODES WHERE CODETYPE=1 AND SPECODETYPE=? ORDER BY SPECODE", new String[]{String.valueOf(type)}));
        return list;
    }

    /**
     * The service cards of CARDTYPE use (1 bought, 2 sold).
     */
    public List<Kart> getSrvCard(byte use) {
        return kartList("SELECT LOGICALREF, DEFINITION_ FROM SRVCARD WHERE CARDTYPE=? AND ACTIVE=0 ORDER BY CODE", new String[]{String.valueOf(use)});
    }

    /**
     * The trading groups, the text being the group code (GCODE) that documents store.
     */
    public List<Kart> getTradGrp() {
        return kartList("SELECT LOGICALREF, GCODE FROM L_TRADGRP ORDER BY GCODE", null);
    }

    /**
     * The salesman's routes. The text starts with the day name the route is for; ordered by text,
     * "PAZAR ..." comes before "PAZARTESİ ...", so a match on the day name finds its own route.
     * Every caller passes day null.
     */
    public List<Kart> getRoute(int salesmanRef, String day) {
        return kartList("SELECT LOGICALREF, DEFINITION_ FROM ROUTE WHERE SALESMANREF=? AND ACTIVE=0 ORDER BY DEFINITION_", new String[]{String.valueOf(salesmanRef)});
    }

    /**
     * "Tümü" (all branches), then one "NR,NAME" entry per branch.
     */
    public List<String> getDiv() {
        List<String> list = new ArrayList<String>();
        list.add("Tümü");
        for (Kart kart : kartList("SELECT NR, NAME FROM L_CAPIDIV ORDER BY NR", null))
            list.add(kart.getID() + "," + kart.getNAME());
        return list;
    }

    /**
     * "-1" (all branches), then the branch numbers, which the statement query takes as they are.
     */
    public List<String> getReptDiv() {
        List<String> list = new ArrayList<String>();
        list.add("-1");
        for (Kart kart : kartList("SELECT NR, NAME FROM L_CAPIDIV ORDER BY NR", null))
            list.add(String.valueOf(kart.getID()));
        return list;
    }

    /**
     * The L_CAPIWHOUSE row of the warehouse number nr (a document's SOURCEINDEX/DESTINDEX), with
     * NAME; null when there is no such warehouse.
     */
    public HashMap<String, Object> getSourceName(int nr) {
        HashMap<String, Object> map = getRow("SELECT * FROM L_CAPIWHOUSE WHERE NR=?", new String[]{String.valueOf(nr)});
        return map.isEmpty() ? null : map;
    }

    private JSONObject branchOf(String where, int value) {
        JSONObject json = null;
        Cursor c = rawQuery("SELECT NR, COSTGRP, DIVISNR FROM L_CAPIWHOUSE WHERE " + where + "=?", new String[]{String.valueOf(value)});
        if (c.moveToFirst()) {
            try {
                json = new JSONObject();
                json.put("NR", c.getInt(0));
                json.put("COSTGRP", c.getInt(1));
                json.put("DIVISNR", c.getInt(2));
            } catch (JSONException e) {
                json = null;
            }
        }
        c.close();
        return json;
    }

    /**
     * The warehouse number (NR), its cost group (COSTGRP) and branch (DIVISNR) as Integers, for
     * the warehouse number nr; null when there is no such warehouse.
     */
    public JSONObject getBranchFromNr(int nr) {
        return branchOf("NR", nr);
    }

    /**
     * As getBranchFromNr, for the warehouse with LOGICALREF warehouseRef (a warehouse spinner ID).
     */
    public JSONObject getBranchFromSource(int warehouseRef) {
        return branchOf("LOGICALREF", warehouseRef);
    }

    /**
     * The payment plan's PAYPLANS row (CODE, DEFINITION_); empty when there is none.
     */
    public HashMap<String, Object> getPayplansName(int payplanRef) {
        return getRow("SELECT * FROM PAYPLANS WHERE LOGICALREF=?", new String[]{String.valueOf(payplanRef)});
    }

    /**
     * The local currency type of the period worked in (160 TL).
     */
    public short getPerLocalCType() {
        return getShortValue("L_CAPIPERIOD", "PERLOCALCTYPE", "FIRMNR=? AND NR=?", new String[]{String.valueOf(getFirmnr()), String.valueOf(getPeriod())});
    }

    /**
     * The reporting currency type of the period worked in.
     */
    public short getPerRepCurr() {
        return getShortValue("L_CAPIPERIOD", "PERREPCURR", "FIRMNR=? AND NR=?", new String[]{String.valueOf(getFirmnr()), String.valueOf(getPeriod())});
    }

    /**
     * The code ("TL", "USD", "EUR") of the currency type, "" when it is not in the list.
     */
    public String getCurrencyCode(short currType) {
        return getStringValue("L_CURRENCYLIST", "CURCODE", "CURTYPE=?", new String[]{String.valueOf(currType)});
    }

    /**
     * The rate of the currency on the date's day, 0 when there is none.
     */
    public Double getDailyExchanges(short currType, Date date) {
        return getDoubleValue("L_DAILYEXCHANGES", "RATES1", "CRTYPE=? AND substr(EDATE,1,10)=?",
                new String[]{String.valueOf(currType), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)});
    }

    // ---------------------------------------------------------------- reports

    /**
     * Keeps a report's rows in the table REPORTDATA for Utils.print (table null).
     */
    public void movetoReportData(List<columInfo> columns, JSONArray rows) {
        movetoReportData(columns, rows, "REPORTDATA");
    }

    /**
     * Drops and creates table with one column per report column (rows are keyed by the column
     * names) and fills it; the columns' titles, widths and alignment go to REPORTCOLUMNS, from
     * which Utils.print lays the table out.
     */
    public void movetoReportData(List<columInfo> columns, JSONArray rows, String table) {
        SQLiteDatabase database = getDb();
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0)
                sql.append(", ");
            sql.append(quote(columns.get(i).name)).append(" ").append(affinity(columns.get(i).datatype == null ? "" : columns.get(i).datatype));
        }
        sql.append(")");
        database.beginTransaction();
        try {
            database.execSQL("DROP TABLE IF EXISTS " + table);
            database.execSQL(sql.toString());
            database.delete("REPORTCOLUMNS", "TABLENAME=?", new String[]{table});
            for (int i = 0; i < columns.size(); i++) {
                columInfo col = columns.get(i);
                ContentValues values = new ContentValues();
                values.put("TABLENAME", table);
                values.put("COLNR", i);
                values.put("NAME", col.name);
                values.put("DISPNAME", col.dispName);
                values.put("WIDTH", col.width);
                values.put("RIGHTJUSTIFY", col.rightjustify ? 1 : 0);
                values.put("DATATYPE", col.datatype);
                database.insert("REPORTCOLUMNS", null, values);
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null)
                    database.insert(table, null, toContentValues(row));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The columns movetoReportData kept for table, in their order.
     */
    List<columInfo> getReportColumns(String table) {
        List<columInfo> columns = new ArrayList<columInfo>();
        Cursor c = rawQuery("SELECT DISPNAME, NAME, WIDTH, RIGHTJUSTIFY, DATATYPE FROM REPORTCOLUMNS WHERE TABLENAME=? ORDER BY COLNR",
                new String[]{table});
        while (c.moveToNext())
            columns.add(new columInfo(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3) == 1, c.getString(4)));
        c.close();
        return columns;
    }

    /**
     * The names (NAME) of the user-defined reports of BS_QUERYS that the user may run: those for
     * every cypher code ('') or the user's, and for every position (0) or the user's.
     */
    public Cursor getQuerys(String cyphCode, int position) {
        return rawQuery("SELECT NAME FROM BS_QUERYS WHERE (CYPHCODE='' OR CYPHCODE=?) AND (POSITION=0 OR POSITION=?) ORDER BY LOGICALREF",
                new String[]{cyphCode, String.valueOf(position)});
    }

    /**
     * The report of BS_QUERYS with that name: its SQL ("QUERY", String) and chart kind ("GRAPH",
     * Integer, 0 a table); null when there is none.
     */
    public HashMap<String, Object> getQuery(String name) {
        HashMap<String, Object> map = getRow("SELECT QUERY, GRAPH FROM BS_QUERYS WHERE NAME=?", new String[]{name});
        return map.isEmpty() ? null : map;
    }
}
