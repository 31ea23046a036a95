package com.evrono.commerce.Class;

import com.evrono.commerce.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared enums and values of the app. An instance carries the online state of the service
 * (TransferService.global).
 */
public class Global {

    /**
     * Date text formats: def is the storage format, tr the one shown on screen.
     */
    public enum dateFormat {
        def("yyyy-MM-dd HH:mm:ss"),
        tr("dd/MM/yyyy HH:mm:ss");

        private final String pattern;
        dateFormat(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }

    /**
     * Document tables listed by reportName(); name() is the local table name. getValue is the
     * Kart ID of the list entry.
     */
    public enum eTableName {
        ORFICHE(1),
        INVOICE(2),
        STFICHE(3),
        KSLINES(4),
        CLFICHE(5),
        CSROLL(6);

        private final int value;
        eTableName(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static eTableName fromInt(int value) {
            for (eTableName t : eTableName.values()) {
                if (t.value == value)
                    return t;
            }
            return null;
        }
    }

    /**
     * Local tables whose records tranDel deletes; name() is the table name.
     */
    public enum TableNames {
        ORFICHE,
        ORFLINE,
        INVOICE,
        STFICHE,
        STLINE,
        KSLINES,
        CLFICHE,
        CSROLL,
        CSTRANS
    }

    /**
     * Card kinds that getCard lists.
     */
    public static final class sec {
        public static final int Firm = 1;
        public static final int Period = 2;
        public static final int ambar = 3;
        public static final int Dept = 4;
        public static final int isyeri = 5;
        public static final int Kasa = 6;
        public static final int krediKart = 7;
        public static final int OdemePlan = 8;
        public static final int Doviz = 9;

        private sec() {
        }
    }

    public enum eLogoProgram {
        GO,
        DIGER
    }

    /**
     * Type of the value that getSingleQuery returns.
     */
    public enum varType {
        String
    }

    private boolean online = false;

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Number of decimals for amounts and prices.
     */
    public static int getPenny() {
        return HomeActivity.userInfo.Numberofpennies;
    }

    /**
     * Entries of the document list spinners; the Kart ID is the eTableName value.
     */
    public static List<Kart> reportName() {
        List<Kart> list = new ArrayList<Kart>();
        list.add(new Kart(eTableName.ORFICHE.getValue(), "Siparişler"));
        list.add(new Kart(eTableName.INVOICE.getValue(), "Faturalar"));
        list.add(new Kart(eTableName.STFICHE.getValue(), "İrsaliyeler"));
        list.add(new Kart(eTableName.KSLINES.getValue(), "Nakit Tahsilatlar"));
        list.add(new Kart(eTableName.CLFICHE.getValue(), "Kredi Kartı Tahsilatları"));
        list.add(new Kart(eTableName.CSROLL.getValue(), "Çek/Senet Bordroları"));
        return list;
    }
}
