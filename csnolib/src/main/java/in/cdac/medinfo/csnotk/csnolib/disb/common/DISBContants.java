/*
 * Holds the property keys under which init stores DISB connection settings, the defaults it falls
 * back to, and the separators getDISBURL uses to join a request URL. The port default is an
 * Integer that init stores as text.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.common;

public final class DISBContants {

	public static final String PROPERTY_PROTOCOL = "disb.protocol";

	public static final String PROPERTY_HOSTNAME = "disb.hostname";

	public static final String PROPERTY_PORT = "disb.port";

	public static final String PROPERTY_CONTEXT = "disb.context";

	public static final String PROPERTY_LOG_DIRECTORY = "log.directory";

	public static final String DEFAULT_HOSTNAME = "localhost";

	public static final String DEFAULT_PROTOCOL = "http";

	public static final Integer DEFAULT_PORT = 9090;

	public static final String DEFAULT_CONTEXT = "dis";

	public static final String FORWARDSLASH = "/";

	public static final String COLON = ":";
}
