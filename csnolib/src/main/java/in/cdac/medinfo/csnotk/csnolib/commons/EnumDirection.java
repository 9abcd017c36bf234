/*
 * Represents the two ends of a relationship as the lowercase strings "source" and "destination"
 * and resolves those strings back to constants; ISNOMEDAgent.getRelations takes it as its
 * direction argument.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumDirection implements Serializable{
	
    SOURCE("source"), DESTINATION("destination");

    private static final Map<String, EnumDirection> lookup = new ConcurrentHashMap<String, EnumDirection>();

    static{
        for(EnumDirection d : EnumDirection.values())
        {
            lookup.put(d.getValue(), d);
        }
    }
    private String value;

    EnumDirection(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    /**
     * getEnum("source") yields SOURCE, while "Source" or any other string yields null.
     */
    public static EnumDirection getEnum(String dataset)
    {
    	return lookup.get(dataset);
    }

}
