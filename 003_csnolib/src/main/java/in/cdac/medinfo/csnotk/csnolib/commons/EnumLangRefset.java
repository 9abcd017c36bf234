package in.cdac.medinfo.csnotk.csnolib.commons;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumLangRefset {
	
	/**
	 * BOTH has the literal "both" as its id, not a numeric code, so code that uses getId must
	 * treat it separately.
	 */
	UK("uk","900000000000508004"),US("us","900000000000509007"),BOTH("both","both");


    private static final Map<String, EnumLangRefset> lookup = new ConcurrentHashMap<String, EnumLangRefset>();

    static{
        // Keyed only by the short value, never by id. getEnum("uk") returns UK, but
        // getEnum("900000000000508004") returns null.
        for(EnumLangRefset d : EnumLangRefset.values())
        {
            lookup.put(d.getValue(), d);
        }
    }
    private String value,id;

    EnumLangRefset(String value, String id) {
        setValue(value);
        setId(id);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public static EnumLangRefset getEnum(String dataset)
    {
    	return lookup.get(dataset);
    }

}
