// Part of the stand-in for the firm's ERP web service (see ErpServer): the calls of the app's sync
// service (TransferService), over the tables of sql/20_sync.sql and the LG_<firm>_<period>_… tables.
//
//   Transfer/Send            POST of a saved document as JSON: {"machine_id": …, "table": "KSLINES",
//                            "header": {column: value, …}, "lines": [{"table": "CLFLINE",
//                            "refs": {"SOURCEFREF": "KSLINES"}, "rows": [{…}, …]}, …]}. Each row goes
//                            into LG_<firm>_<period>_<table> (the columns the server has) with a new
//                            LOGICALREF; a column named in "refs" takes the new LOGICALREF of the
//                            row it pointed to in the named table of the same document. All or
//                            nothing; answers {"LOGICALREF": the header's new ref}.
//   Terminal/FullGet         machine_id: {"Data": 1} once when BS_TERMINALS asks that device for a
//                            full pull (the flag is cleared as it is handed over), else {"Data": 0}
//   Terminal/ShortMessages   machine_id, LastRef: {"Data": [{"LOGICALREF", "DATE_", "MESSAGE"}, …]},
//                            the device's BS_SHORTMESSAGE rows after LastRef
package server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sync {

    private Sync() {
    }

    static void register() {
        ErpServer.route("Transfer/Send", new ErpServer.Handler() {
            public Object handle(ErpServer.Request request) throws Exception {
                return send((Map<?, ?>) Json.parse(request.body));
            }
        });
        ErpServer.route("Terminal/FullGet", new ErpServer.Handler() {
            public Object handle(ErpServer.Request request) throws Exception {
                return fullGet(request.param("machine_id"));
            }
        });
        ErpServer.route("Terminal/ShortMessages", new ErpServer.Handler() {
            public Object handle(ErpServer.Request request) throws Exception {
                return shortMessages(request.param("machine_id"), Integer.parseInt(request.param("LastRef")));
            }
        });
    }

    static Map<String, Object> send(Map<?, ?> document) throws SQLException {
        Connection db = ErpServer.database();
        // table -> the document's refs -> the new refs
        Map<String, Map<Integer, Integer>> newRefs = new HashMap<String, Map<Integer, Integer>>();
        db.setAutoCommit(false);
        try {
            int ref = insert((String) document.get("table"), (Map<?, ?>) document.get("header"), new HashMap<String, Object>(), newRefs);
            for (Object o : (List<?>) document.get("lines")) {
                Map<?, ?> lines = (Map<?, ?>) o;
                for (Object row : (List<?>) lines.get("rows"))
                    insert((String) lines.get("table"), (Map<?, ?>) row, (Map<?, ?>) lines.get("refs"), newRefs);
            }
            db.commit();
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("LOGICALREF", ref);
            return reply;
        } catch (SQLException | RuntimeException e) {
            db.rollback();
            throw e;
        } finally {
            db.setAutoCommit(true);
        }
    }

    private static int insert(String name, Map<?, ?> row, Map<?, ?> refs, Map<String, Map<Integer, Integer>> newRefs) throws SQLException {
        if (!name.matches("\\w+"))
            throw new IllegalArgumentException("table " + name);
        String table = String.format("LG_%03d_%02d_%s", ErpServer.firm(), ErpServer.period(), name);
        Statement st = ErpServer.database().createStatement();
        Map<String, Integer> types = new HashMap<String, Integer>();
        ResultSetMetaData md = st.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0").getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++)
            types.put(md.getColumnLabel(i).toUpperCase(), md.getColumnType(i));
        ResultSet rs = st.executeQuery("SELECT ISNULL(MAX(LOGICALREF), 0) + 1 FROM " + table);
        rs.next();
        int ref = rs.getInt(1);
        st.close();

        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> e : row.entrySet()) {
            String column = String.valueOf(e.getKey()).toUpperCase();
            Integer type = types.get(column);
            Object value = e.getValue();
            if (type == null || column.equals("LOGICALREF"))
                continue;
            if (refs.containsKey(column) && value instanceof Number) {
                Map<Integer, Integer> map = newRefs.get(String.valueOf(refs.get(column)));
                if (map != null && map.containsKey(((Number) value).intValue()))
                    value = map.get(((Number) value).intValue());
            }
            if ((type == Types.TIMESTAMP || type == Types.DATE) && "".equals(value))
                value = null;
            values.put(column, value);
        }
        values.put("LOGICALREF", ref);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String key : values.keySet()) {
            names.append(names.length() == 0 ? "" : ", ").append(key);
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        PreparedStatement ps = ErpServer.database().prepareStatement("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")");
        int i = 1;
        for (Object v : values.values())
            ps.setObject(i++, v);
        ps.executeUpdate();
        ps.close();

        Object old = row.get("LOGICALREF");
        if (old instanceof Number) {
            if (!newRefs.containsKey(name))
                newRefs.put(name, new HashMap<Integer, Integer>());
            newRefs.get(name).put(((Number) old).intValue(), ref);
        }
        return ref;
    }

    static Map<String, Object> fullGet(String machineId) throws SQLException {
        PreparedStatement ps = ErpServer.database().prepareStatement("UPDATE BS_TERMINALS SET FULLGET = 0 WHERE MACHINEID = ? AND FULLGET <> 0");
        ps.setString(1, machineId);
        int asked = ps.executeUpdate();
        ps.close();
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Data", asked > 0 ? 1 : 0);
        return reply;
    }

    static Map<String, Object> shortMessages(String machineId, int lastRef) throws SQLException {
        PreparedStatement ps = ErpServer.database().prepareStatement(
                "SELECT LOGICALREF, DATE_, MESSAGE FROM BS_SHORTMESSAGE WHERE MACHINEID = ? AND LOGICALREF > ? ORDER BY LOGICALREF");
        ps.setString(1, machineId);
        ps.setInt(2, lastRef);
        ResultSet rs = ps.executeQuery();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Object> rows = new ArrayList<Object>();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("LOGICALREF", rs.getInt(1));
            row.put("DATE_", format.format(rs.getTimestamp(2)));
            row.put("MESSAGE", rs.getString(3));
            rows.add(row);
        }
        ps.close();
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Data", rows);
        return reply;
    }
}
