/*
 * Names the three DISB record kinds. Each value is both the URL path segment that getDISBURL
 * inserts and the key that getObjectFromJSON compares to pick a model class. The lookup map is
 * filled once at class load, so getEnum resolves those strings.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumSemantic{
 
	MEDICINE("medicine"), GENERIC("generic"), SUBSTANCE("substance");

	private String value;
	private static final Map<String, EnumSemantic> lookup = new ConcurrentHashMap<String, EnumSemantic>();

	static {
		for (EnumSemantic s : EnumSemantic.values()) {
			lookup.put(s.getValue(), s);
		}
	}

	private EnumSemantic(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static EnumSemantic getEnum(String key) {
		return lookup.get(key);
	}

}
