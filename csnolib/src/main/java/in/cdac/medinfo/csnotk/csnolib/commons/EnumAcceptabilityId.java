/*
 * Gives two acceptability constants fixed code strings and turns a code string back into its
 * constant through a map filled once when the enum class loads.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumAcceptabilityId implements Serializable {

    ACCEPTABLE("900000000000549004"),
    PREFERRED("900000000000548007");

    /**
     * Filled in the static block, since enum constructors may not use static fields. An unmatched
     * string gives null, and getEnum(null) throws NullPointerException from ConcurrentHashMap.
     */
    private static final Map<String, EnumAcceptabilityId> lookup = new ConcurrentHashMap<String, EnumAcceptabilityId>();

    static {
        for (EnumAcceptabilityId d : EnumAcceptabilityId.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value;

    EnumAcceptabilityId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static EnumAcceptabilityId getEnum(String dataset) {
        return lookup.get(dataset);
    }

}
