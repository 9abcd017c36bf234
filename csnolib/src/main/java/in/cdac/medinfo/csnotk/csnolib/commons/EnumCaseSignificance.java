/*
 * Lists three case-significance concepts by their id string, as stored in a description's
 * caseSignificanceId column. The static block fills lookup from values() once, when the class is
 * first used. After that the map is never written, and getEnum turns an id back into its constant.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumCaseSignificance implements Serializable {
    
    ENTIRE_TERM_CASE_INSENSITIVE("900000000000448009"), ENTIRE_TERM_CASE_SENSITIVE("900000000000017005"),
    INITIAL_CHARACTER_CASE_INSENSITIVE("900000000000020002");

    private static final Map<String, EnumCaseSignificance> lookup = new ConcurrentHashMap<String, EnumCaseSignificance>();

    static {
        for (EnumCaseSignificance d : EnumCaseSignificance.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value;

    EnumCaseSignificance(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Keyed by value. Returns null for any other value; a null argument throws
     * NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static EnumCaseSignificance getEnum(String dataset) {
        return lookup.get(dataset);
    }

}
