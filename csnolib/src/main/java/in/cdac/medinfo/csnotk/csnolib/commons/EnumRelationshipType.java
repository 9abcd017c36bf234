package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumRelationshipType implements Serializable {

    /**
     * ALL has the literal "all" as its id, like EnumLangRefset.BOTH. ATTRIBUTE is the root of the
     * attribute hierarchy, whose descendants are the relationship types.
     */
    ALL("all", "all"), IS_A("is a", "116680003"), ATTRIBUTE("attribute", "246061005");

    private static final Map<String, EnumRelationshipType> lookup = new ConcurrentHashMap<String, EnumRelationshipType>();

    static {
        for (EnumRelationshipType d : EnumRelationshipType.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value, id;

    EnumRelationshipType(String value, String id) {
        this.value = value;
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    /**
     * Keyed by the lower-case value, not by id. Returns null for any other value; a null argument
     * throws NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static EnumRelationshipType getEnumForValue(String dataset) {
        return lookup.get(dataset);
    }

}
