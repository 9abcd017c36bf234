/*
 * Default settings kept as strings: two path names and three result limits, which callers must
 * parse into numbers before use.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;

public enum EnumProperties implements Serializable {
    
    DATA_PATH("data"), ERROR_LOG_PATH("log"), SEARCH_RETURNLIMIT_VAL("10000"), SUGGEST_RETURNLIMIT_VAL("1000"),
    TOP_SUGGEST_RETURNLIMIT_VAL("10");

    private String value;

    EnumProperties(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
