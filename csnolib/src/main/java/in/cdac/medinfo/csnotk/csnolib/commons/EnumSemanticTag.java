/*
 * Offers two semantic tag choices, ALL and a situation tag, each with a lowercase string, and
 * resolves those strings back to constants.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumSemanticTag implements Serializable {
    
    ALL("all"),SITUATION_WITH_EXPLICIT_CONTEXT("situation");

    private static final Map<String, EnumSemanticTag> lookup = new ConcurrentHashMap<String, EnumSemanticTag>();

    static {
        for (EnumSemanticTag semantictag : EnumSemanticTag.values()) {
            lookup.put(semantictag.getValue(), semantictag);
        }
    }
    private String value;

    /**
     * Assigns the field through setValue, which has the same effect as assigning it directly.
     */
    EnumSemanticTag(String semantictag) {
        setValue(semantictag);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * getEnum("all") yields ALL and getEnum("situation") yields SITUATION_WITH_EXPLICIT_CONTEXT;
     * any other string gives null.
     */
    public static EnumSemanticTag getEnum(String semantictag) {
        return lookup.get(semantictag);
    }
}
