// Stand-in for the firm's ERP web service, which the app reaches at TransferService.MAP_API_URL
// and "http://" + INTERNET_ADDRESS + Prefix + "/api/…". It answers on 127.0.0.1 from an in-memory
// H2 database (MSSQLServer mode) that holds the ERP's own tables (LG_001_CLCARD, LG_001_01_ORFICHE,
// L_DAILYEXCHANGES, …), filled at every start from stubs/server/sql/*.sql in name order.
//
// Endpoints (the part of the path after "/api/", so any Prefix before it is accepted):
//   getjsonresult           progrestype=QUERY: runs extraQuery (T-SQL, see TSql) and answers
//                           {"Shema": {column: SQL Server type}, "Data": [{column: value}, …]};
//                           progrestype=POSTBOXSERVICE: extraQuery "VKN=…|DOCUMENTTYPE=0" looks up
//                           EINV_GIBUSERS, {"Data": [{"RECORD": "ISGIBUSER=1;EINVOICEPKALIAS=…;…"}]}
//   setInvoiceCheckControl  FirmNr, Donemnr, InvoiceId, machine_id: records the check of an
//                           invoice, {"Data": "1"}, or {"Data": "0"} when it cannot (no such invoice)
//   CreateCustomer/Create   POST of a customer's JSON: a new LG_<firm>_CLCARD row,
//                           {"LOGICALREF": n, "CODE": "…"}
// A call that fails answers HTTP 400 {"Message": "…"}. More endpoints: route(name, handler);
// more progrestype values: progresType(name, handler).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ErpServer {

    /** The port of the stand-in started by main() and by the app's start command. */
    public static final int PORT = 8642;

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /**
     * A call: its method, path, parameters (query string and form body, decoded) and body text.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            String value = params.get(name);
            if (value == null)
                throw new IllegalArgumentException(name + " missing");
            return value;
        }
    }

    private static final Map<String, Handler> routes = new TreeMap<String, Handler>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, Handler> progresTypes = new TreeMap<String, Handler>(String.CASE_INSENSITIVE_ORDER);

    private static HttpServer http;
    private static ExecutorService executor;
    private static Connection db;
    private static int firm;
    private static int period;
    private static int dbCount;
    private static boolean verbose;

    static {
        route("getjsonresult", new Handler() {
            public Object handle(Request request) throws Exception {
                Handler type = progresTypes.get(request.param("progrestype"));
                if (type == null)
                    throw new IllegalArgumentException("progrestype " + request.param("progrestype") + " unknown");
                return type.handle(request);
            }
        });
        progresType("QUERY", new Handler() {
            public Object handle(Request request) throws Exception {
                return query(request.param("extraQuery"));
            }
        });
        progresType("POSTBOXSERVICE", new Handler() {
            public Object handle(Request request) throws Exception {
                return gibUser(request.param("extraQuery"));
            }
        });
        route("setInvoiceCheckControl", new Handler() {
            public Object handle(Request request) throws Exception {
                // The app takes any Data but "0" for a confirmation, so a failure answers "0" too.
                try {
                    return invoiceCheck(Integer.parseInt(request.param("FirmNr")), Integer.parseInt(request.param("Donemnr")),
                            Integer.parseInt(request.param("InvoiceId")), request.param("machine_id"));
                } catch (Exception e) {
                    Map<String, Object> reply = data("0");
                    reply.put("Message", e.getMessage());
                    return reply;
                }
            }
        });
        route("CreateCustomer/Create", new Handler() {
            public Object handle(Request request) throws Exception {
                return createCustomer((Map<?, ?>) Json.parse(request.body));
            }
        });
        Geocode.register();
        Sync.register();
    }

    private ErpServer() {
    }

    /** Adds an endpoint: name is the path after "/api/", e.g. "CreateCustomer/Create". */
    public static synchronized void route(String name, Handler handler) {
        routes.put(name, handler);
    }

    /** Adds a progrestype of getjsonresult. */
    public static synchronized void progresType(String name, Handler handler) {
        progresTypes.put(name, handler);
    }

    /**
     * Loads the SQL files of sqlDir into a new database and serves on 127.0.0.1:port (0: a free
     * port). Returns the port.
     */
    public static synchronized int start(int port, File sqlDir) throws IOException, SQLException {
        if (http != null)
            stop();
        db = DriverManager.getConnection("jdbc:h2:mem:erp" + (++dbCount)
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        File[] files = sqlDir.listFiles();
        if (files == null)
            throw new IOException("no folder " + sqlDir.getAbsolutePath());
        Arrays.sort(files);
        Statement st = db.createStatement();
        for (File f : files) {
            if (f.getName().endsWith(".sql"))
                st.execute("RUNSCRIPT FROM '" + f.getAbsolutePath().replace("'", "''") + "' CHARSET 'UTF-8'");
        }
        ResultSet rs = st.executeQuery("SELECT F.NR, P.NR FROM L_CAPIFIRM F INNER JOIN L_CAPIPERIOD P ON P.FIRMNR = F.NR AND P.ACTIVE = 1");
        rs.next();
        firm = rs.getInt(1);
        period = rs.getInt(2);
        st.close();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ErpServer::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "erp-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        return http.getAddress().getPort();
    }

    /** start(port, new File("stubs/server/sql")): the SQL files of the working copy. */
    public static int start(int port) throws IOException, SQLException {
        return start(port, new File(System.getProperty("erp.sql", "stubs/server/sql")));
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
        http = null;
        try {
            if (db != null)
                db.close();
        } catch (SQLException ignored) {
        }
        db = null;
    }

    /** The database the stand-in serves from, while it runs. */
    public static Connection database() {
        return db;
    }

    public static int firm() {
        return firm;
    }

    public static int period() {
        return period;
    }

    /** Serves on 127.0.0.1 and the port of the first argument (default PORT) until stopped. */
    public static void main(String[] args) throws Exception {
        verbose = true;
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("ERP server stand-in on http://127.0.0.1:" + port + "/api/ (firm "
                + String.format("%03d", firm) + ", period " + String.format("%02d", period) + ")");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        String path = exchange.getRequestURI().getPath();
        try {
            Request request = new Request(exchange.getRequestMethod(), path, read(exchange.getRequestBody()));
            addParams(request, exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                addParams(request, request.body);
            int api = path.toLowerCase().lastIndexOf("/api/");
            Handler handler = api < 0 ? null : routes.get(path.substring(api + 5).replaceAll("/+$", ""));
            if (handler == null) {
                status = 404;
                reply = message("no such endpoint: " + path);
            } else {
                synchronized (ErpServer.class) {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            status = 400;
            reply = message(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        if (verbose)
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void addParams(Request request, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("Message", text);
        return map;
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("Data", data);
        return map;
    }

    // ---------------------------------------------------------------- the calls

    /**
     * Runs a T-SQL query; the columns keep the names the query writes and carry SQL Server type
     * names.
     */
    static Map<String, Object> query(String tsql) throws SQLException {
        String sql = TSql.rewrite(tsql, firm, period);
        Statement st = db.createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            List<String> written = TSql.writtenNames(sql);
            if (written != null && written.size() != md.getColumnCount())
                written = null;
            String[] names = new String[md.getColumnCount()];
            Set<String> used = new HashSet<String>();
            Map<String, Object> shema = new LinkedHashMap<String, Object>();
            for (int i = 1; i <= names.length; i++) {
                String name = written != null && written.get(i - 1) != null ? written.get(i - 1) : md.getColumnLabel(i);
                if (name == null || name.isEmpty())
                    name = "Column" + i;
                String base = name;
                for (int n = 1; !used.add(name.toUpperCase()); n++)
                    name = base + n;
                names[i - 1] = name;
                shema.put(name, sqlServerType(md, i));
            }
            List<Object> rows = new ArrayList<Object>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= names.length; i++) {
                    Object v;
                    int type = md.getColumnType(i);
                    if (type == Types.TIMESTAMP || type == Types.DATE) {
                        Timestamp t = rs.getTimestamp(i);
                        v = t == null ? null : dateFormat.format(t);
                    } else {
                        v = rs.getObject(i);
                        if (v instanceof byte[])
                            v = Base64.getEncoder().encodeToString((byte[]) v);
                        else if (v instanceof java.math.BigDecimal)
                            v = ((java.math.BigDecimal) v).doubleValue();
                        else if (v != null && !(v instanceof Number) && !(v instanceof Boolean))
                            v = v.toString();
                    }
                    row.put(names[i - 1], v);
                }
                rows.add(row);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("Shema", shema);
            reply.put("Data", rows);
            return reply;
        } finally {
            st.close();
        }
    }

    private static String sqlServerType(ResultSetMetaData md, int i) throws SQLException {
        int size = md.getPrecision(i);
        switch (md.getColumnType(i)) {
            case Types.INTEGER: return "int";
            case Types.SMALLINT: return "smallint";
            case Types.TINYINT: return "tinyint";
            case Types.BIGINT: return "bigint";
            case Types.BOOLEAN: case Types.BIT: return "bit";
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return "float";
            case Types.DECIMAL: case Types.NUMERIC: return "decimal(" + size + "," + md.getScale(i) + ")";
            case Types.TIMESTAMP: return "datetime";
            case Types.DATE: return "date";
            case Types.CHAR: return "nchar(" + size + ")";
            case Types.VARCHAR: return size > 4000 ? "nvarchar(max)" : "nvarchar(" + size + ")";
            case Types.CLOB: return "nvarchar(max)";
            case Types.BLOB: case Types.VARBINARY: case Types.BINARY: return "image";
            default: return md.getColumnTypeName(i).toLowerCase();
        }
    }

    /** extraQuery "VKN=<tax nr>|DOCUMENTTYPE=<n>": the tax number's entry in the e-invoice registry. */
    static Map<String, Object> gibUser(String extraQuery) throws SQLException {
        Map<String, String> args = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : extraQuery.split("\\|")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                args.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        PreparedStatement ps = db.prepareStatement("SELECT PKALIAS, GBALIAS FROM EINV_GIBUSERS WHERE VKN = ? AND DOCUMENTTYPE = ?");
        ps.setString(1, args.containsKey("VKN") ? args.get("VKN") : "");
        ps.setInt(2, args.containsKey("DOCUMENTTYPE") ? Integer.parseInt(args.get("DOCUMENTTYPE")) : 0);
        ResultSet rs = ps.executeQuery();
        String record = rs.next()
                ? "ISGIBUSER=1;EINVOICEPKALIAS=" + rs.getString(1) + ";EINVOICEGBALIAS=" + rs.getString(2)
                : "ISGIBUSER=0";
        ps.close();
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("RECORD", record);
        List<Object> rows = new ArrayList<Object>();
        rows.add(row);
        return data(rows);
    }

    /**
     * Records that the device checked the invoice and marks the invoice (SPECODE) so that it leaves
     * the list of invoices to check. "0" when the invoice does not exist.
     */
    static Map<String, Object> invoiceCheck(int firmNr, int periodNr, int invoiceRef, String machineId) throws SQLException {
        String invoice = String.format("LG_%03d_%02d_INVOICE", firmNr, periodNr);
        PreparedStatement ps = db.prepareStatement("UPDATE " + invoice + " SET SPECODE = 'KONTROL' WHERE LOGICALREF = ?");
        ps.setInt(1, invoiceRef);
        int found = ps.executeUpdate();
        ps.close();
        if (found == 0)
            return data("0");
        ps = db.prepareStatement("INSERT INTO INVOICE_CHECKS (FIRMNR, PERIODNR, INVOICEREF, MACHINE_ID, CHECKDATE) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)");
        ps.setInt(1, firmNr);
        ps.setInt(2, periodNr);
        ps.setInt(3, invoiceRef);
        ps.setString(4, machineId);
        ps.executeUpdate();
        ps.close();
        return data("1");
    }

    /**
     * Inserts the customer into LG_<firm>_CLCARD with the next LOGICALREF and a code made from it;
     * keys that are no column of the table (such as MACHINE_ID) are left out.
     */
    static Map<String, Object> createCustomer(Map<?, ?> customer) throws SQLException {
        String table = String.format("LG_%03d_CLCARD", firm);
        Statement st = db.createStatement();
        ResultSet rs = st.executeQuery("SELECT ISNULL(MAX(LOGICALREF), 0) + 1 FROM " + table);
        rs.next();
        int ref = rs.getInt(1);
        Set<String> columns = new HashSet<String>();
        rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0");
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
            columns.add(rs.getMetaData().getColumnLabel(i).toUpperCase());
        st.close();

        String code = String.format("M.%06d", ref);
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> e : customer.entrySet()) {
            String key = String.valueOf(e.getKey()).toUpperCase();
            if (columns.contains(key))
                values.put(key, e.getValue());
        }
        values.put("LOGICALREF", ref);
        values.put("CODE", code);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String key : values.keySet()) {
            names.append(names.length() == 0 ? "" : ", ").append(key);
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        PreparedStatement ps = db.prepareStatement("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")");
        int i = 1;
        for (Object v : values.values())
            ps.setObject(i++, v);
        ps.executeUpdate();
        ps.close();

        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("LOGICALREF", ref);
        reply.put("CODE", code);
        return reply;
    }
}
