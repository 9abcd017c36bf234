package in.cdac.medinfo.csnotk.csnolib.commons;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumLangRefset {
	
	/**
	 * BOTH and ALL have the literals "both" and "all" as ids, not numeric codes, so code that uses
	 * getId must treat them separately.
	 */
	UK("uk","900000000000508004"),US("us","900000000000509007"),BOTH("both","both"),ALL("all","all");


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
	/** true when getEnum finds a constant for this value */
	public static boolean isValidEnum(String dataset)
    {
    	return lookup.containsKey(dataset);
    }

}
