/*
 * Holds one static Properties table shared by all callers; loadSystemProperties creates it on
 * first call and must run before setProperty, while getProperty yields null until then.
 */
package in.cdac.medinfo.csnotk.csnolib.util;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PropertyReader {

	private static Properties props;

	/**
	 * Synchronized so that concurrent first calls create only one table; later calls return that
	 * same instance.
	 */
	public static synchronized Properties loadSystemProperties() {
		if (null == props)
			props = new Properties();
		return props;
	}

	public static String getProperty(String key) {
		Logger logger = LogManager.getLogger(PropertyReader.class);
		String value = null;
		if (null != key) {
			if (props != null)
				value = props.getProperty(key);
			else
				logger.info(LoggerUtility.CONSOLE, "prop is null");
		}
		return value;
	}

	public static void setProperty(String key, String value) {

		if (null != key) {
			props.setProperty(key, value);

		}
	}


}
