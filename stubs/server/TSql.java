// Part of the stand-in for the firm's ERP web service (see ErpServer): turns the T-SQL text that
// the app sends into SQL that H2 runs. H2's MSSQLServer mode already takes TOP n, WITH (NOLOCK),
// ISNULL, [quoted] names, N'text', GETDATE() and CONVERT(type, value); the rewrites below cover
// the rest of what the app's queries use.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TSql {

    // <database>.dbo.TABLE and dbo.TABLE: every table lives in the one H2 schema.
    private static final Pattern DB_PREFIX = Pattern.compile("(?i)\\b(?:\\w+\\.)?dbo\\.");
    // LG_FFF_…, LV_FFF_…: the firm number, 3 digits.
    private static final Pattern FIRM = Pattern.compile("(?i)\\b(L[GV])_FFF_");
    // LG_001_DD_…: the period number, 2 digits.
    private static final Pattern PERIOD = Pattern.compile("(?i)\\b(L[GV]_\\d{3})_DD_");
    // AS 'Alias': a quoted alias becomes a quoted identifier.
    private static final Pattern QUOTED_ALIAS = Pattern.compile("(?i)\\bAS\\s+'((?:[^']|'')*)'");
    // CONVERT(type, value, style) with a date style code.
    private static final Pattern CONVERT_STYLE = Pattern.compile(
            "(?i)\\bCONVERT\\s*\\(\\s*(\\w+)(?:\\s*\\(\\s*\\d+\\s*\\))?\\s*,\\s*('(?:[^']|'')*'|[\\w.\\[\\]]+)\\s*,\\s*(\\d+)\\s*\\)");
    private static final Map<String, String> STYLES = new HashMap<String, String>();

    static {
        STYLES.put("103", "dd/MM/yyyy");
        STYLES.put("104", "dd.MM.yyyy");
        STYLES.put("112", "yyyyMMdd");
        STYLES.put("120", "yyyy-MM-dd HH:mm:ss");
    }

    private TSql() {
    }

    public static String rewrite(String sql, int firm, int period) {
        sql = DB_PREFIX.matcher(sql).replaceAll("");
        sql = FIRM.matcher(sql).replaceAll("$1_" + String.format("%03d", firm) + "_");
        sql = PERIOD.matcher(sql).replaceAll("$1_" + String.format("%02d", period) + "_");
        sql = QUOTED_ALIAS.matcher(sql).replaceAll("AS \"$1\"");

        Matcher m = CONVERT_STYLE.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String pattern = STYLES.get(m.group(3));
            String replacement = m.group();
            if (pattern != null) {
                if (m.group(1).toLowerCase().contains("date"))
                    replacement = "CAST(PARSEDATETIME(" + m.group(2) + ", '" + pattern + "') AS DATETIME)";
                else
                    replacement = "FORMATDATETIME(" + m.group(2) + ", '" + pattern + "')";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The result column names that the select list of the outer query writes for plain column
     * references (ALIAS.Column or Column gives "Column" as written), null for the other items; null
     * when the list cannot be read or holds a *.
     */
    public static List<String> writtenNames(String sql) {
        List<String> items = new ArrayList<String>();
        int depth = 0;
        int start = -1;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                char close = c == '[' ? ']' : c;
                i = sql.indexOf(close, i + 1);
                if (i < 0)
                    return null;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && isWord(sql, i, "SELECT") && start < 0) {
                start = i + 6;
            } else if (depth == 0 && start >= 0 && c == ',') {
                items.add(sql.substring(start, i));
                start = i + 1;
            } else if (depth == 0 && start >= 0 && isWord(sql, i, "FROM")) {
                items.add(sql.substring(start, i));
                break;
            }
        }
        if (items.isEmpty())
            return null;
        items.set(0, items.get(0).replaceFirst("(?is)^\\s*(DISTINCT\\s+)?(TOP\\s*(\\(\\s*\\d+\\s*\\)|\\d+)\\s*)?", ""));
        List<String> names = new ArrayList<String>();
        Pattern ref = Pattern.compile("^\\s*(?:[\\w\\[\\]]+\\s*\\.\\s*)*\\[?(\\w+)\\]?\\s*$");
        for (String item : items) {
            if (item.trim().endsWith("*"))
                return null;
            Matcher m = ref.matcher(item);
            names.add(m.matches() ? m.group(1) : null);
        }
        return names;
    }

    private static boolean isWord(String s, int i, String word) {
        return s.regionMatches(true, i, word, 0, word.length())
                && (i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)) && s.charAt(i - 1) != '_')
                && (i + word.length() == s.length() || !Character.isLetterOrDigit(s.charAt(i + word.length())) && s.charAt(i + word.length()) != '_');
    }
}
