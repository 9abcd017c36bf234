/*
 * Ties the two definition-status constants to code strings and resolves a code string back to its
 * constant through a map built when the enum class initializes.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumDefStatus implements Serializable {
    
    PRIMITIVE("900000000000074008"), DEFINED("900000000000073002");

    private static final Map<String, EnumDefStatus> lookup = new ConcurrentHashMap<String, EnumDefStatus>();

    static {
        // Runs after both constants exist; if two constants shared a value, put would keep only
        // the later one for getEnum.
        for (EnumDefStatus d : EnumDefStatus.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value;

    EnumDefStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown code.
     */
    public static EnumDefStatus getEnum(String dataset) {
        return lookup.get(dataset);
    }

}
