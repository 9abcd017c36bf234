/*
 * Fetches drug data for a concept id from a DISB HTTP service, returning either the raw JSON text
 * or the first element of the JSON array mapped to a substance, medicine or generic model. Each
 * lookup validates the id, builds a URL from properties reloaded on every call, opens a connection
 * through HttpConnection, reads the body and disconnects in a finally block. init stores protocol,
 * host, port, context and log directory as properties, and getDISBURL reads them back. Failures
 * after validation are logged and become a null result rather than an exception.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.agent;

import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.disb.api.IDISBAgent;
import in.cdac.medinfo.csnotk.csnolib.disb.common.DISBContants;
import in.cdac.medinfo.csnotk.csnolib.disb.common.EnumSemantic;
import in.cdac.medinfo.csnotk.csnolib.disb.db.HttpConnection;
import in.cdac.medinfo.csnotk.csnolib.disb.model.GenericDrug;
import in.cdac.medinfo.csnotk.csnolib.disb.model.MedicineDetail;
import in.cdac.medinfo.csnotk.csnolib.disb.model.SubstanceDetail;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DISB Agent is to be used to interact with the DisB to obtain Substance,
 * Generic and Medicinal Product data.
 * 
 * @see IDISBAgent
 */
public class DISBAgent implements IDISBAgent {

	/**
	 * Needed because IDISBAgent extends Serializable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A single Gson instance shared by all agents, used only to parse response arrays in
	 * getObjectFromJSON.
	 */
	private static Gson gson = new Gson();
	/**
	 * The connection parts are static, so every instance shares them, and getDISBURL overwrites
	 * all four from the properties on each call.
	 */
	private static String protocol = "";
	private static String hostname = "";
	private static String portNumber = "";
	private static String context = "";

	public DISBAgent() {
	}

	@Override
	public String getSubstanceDetail(String conceptid)
			throws IllegalArgumentException { 
		final Logger logger = LogManager.getLogger(DISBAgent.class);  
		// Validation runs before the try block, so its IllegalArgumentException reaches the
		// caller, while URL, connection and read errors below are caught and logged.
		validateConceptId(conceptid);
		HttpURLConnection con = null;
		try {
			con = HttpConnection.getHttpURLConnection(getDISBURL(conceptid,
					EnumSemantic.SUBSTANCE));
			return getResponseString(con);
		} catch (Exception e) {
			// Any caught failure yields null, the same result as an empty body, so a null return
			// covers both cases.
			logger.error(LoggerUtility.DISBException,LoggerUtility.createErrorMessage(e));
		} finally {
			HttpConnection.disconnectHttpConnection(con);
		}
		return null;
	}
 
	@Override
	public SubstanceDetail getSubstanceDetailObj(String conceptid)
			throws IllegalArgumentException {
		final Logger logger = LogManager.getLogger(DISBAgent.class);  

		validateConceptId(conceptid);
		HttpURLConnection con = null;
		try {
			con = HttpConnection.getHttpURLConnection(getDISBURL(conceptid,
					EnumSemantic.SUBSTANCE));
			// An empty body comes back as null, Gson maps a null string to a null array, and the
			// method then returns null.
			String jsonStr = getResponseString(con); 
			return (SubstanceDetail) getObjectFromJSON(jsonStr,
					EnumSemantic.SUBSTANCE);
		} catch (Exception e) {
			logger.error(LoggerUtility.DISBException,LoggerUtility.createErrorMessage(e));
		} finally {
			HttpConnection.disconnectHttpConnection(con);
		}
		return null;
	}

	/**
	 * Picks the array type by comparing semantic values and returns only the first element. An
	 * empty array, null input or a semantic that matches no branch yields null. For example, a
	 * SUBSTANCE body holding two objects gives back just the first SubstanceDetail.
	 */
	private Object getObjectFromJSON(String jsonStr, EnumSemantic semantic)
			throws MalformedJsonException {
		if (semantic.getValue().equals(EnumSemantic.SUBSTANCE.getValue())) {
			SubstanceDetail[] substanceDetail = gson.fromJson(jsonStr,
					SubstanceDetail[].class);
			if (substanceDetail != null && substanceDetail.length > 0) {
				return substanceDetail[0];
			}
		} else if (semantic.getValue().equals(EnumSemantic.MEDICINE.getValue())) {
			MedicineDetail[] medicineDetail = gson.fromJson(jsonStr,
					MedicineDetail[].class);
			if (medicineDetail != null && medicineDetail.length > 0) {
				return medicineDetail[0];
			}
		} else if (semantic.getValue().equals(EnumSemantic.GENERIC.getValue())) {
			GenericDrug[] genericDetail = gson.fromJson(jsonStr,
					GenericDrug[].class);
			if (genericDetail != null && genericDetail.length > 0) {
				return genericDetail[0];
			}
		}
		return null;
	}

	@Override
	public String getMedicineDetail(String conceptid)
			throws IllegalArgumentException {
		final Logger logger = LogManager.getLogger(DISBAgent.class);  
		validateConceptId(conceptid);
		HttpURLConnection con = null;
		try {
			// Same flow as getSubstanceDetail, with the medicine segment in the URL.
			con = HttpConnection.getHttpURLConnection(getDISBURL(conceptid,
					EnumSemantic.MEDICINE));
			return getResponseString(con);
		} catch (Exception e) {
			logger.error(LoggerUtility.DISBException,LoggerUtility.createErrorMessage(e));
		} finally {
			HttpConnection.disconnectHttpConnection(con);
		}
		return null;
	}

	@Override
	public MedicineDetail getMedicineDetailObj(String conceptid)
			throws IllegalArgumentException {
		final Logger logger = LogManager.getLogger(DISBAgent.class);  
		validateConceptId(conceptid);
		HttpURLConnection con = null;
		try {
			con = HttpConnection.getHttpURLConnection(getDISBURL(conceptid,
					EnumSemantic.MEDICINE));
			// Parsed as a MedicineDetail array, of which only the first entry is kept.
			String jsonStr = getResponseString(con);
			return (MedicineDetail) getObjectFromJSON(jsonStr,
					EnumSemantic.MEDICINE);
		} catch (Exception e) {
			logger.error(LoggerUtility.DISBException,LoggerUtility.createErrorMessage(e));
		} finally {
			HttpConnection.disconnectHttpConnection(con);
		}
		return null;
	}

	@Override
	public String getGenericDetail(String conceptid)
			throws IllegalArgumentException {
		final Logger logger = LogManager.getLogger(DISBAgent.class);  

		validateConceptId(conceptid);
		HttpURLConnection con = null;
		try {
			// Same flow as getSubstanceDetail, with the generic segment in the URL.
			con = HttpConnection.getHttpURLConnection(getDISBURL(conceptid,
					EnumSemantic.GENERIC));
			return getResponseString(con);
		} catch (Exception e) {
			logger.error(LoggerUtility.DISBException,LoggerUtility.createErrorMessage(e));
		} finally {
			HttpConnection.disconnectHttpConnection(con);
		}
		return null;
	}

	@Override
	public GenericDrug getGenericDetailObj(String conceptid)
			throws IllegalArgumentException {
		final Logger logger = LogManager.getLogger(DISBAgent.class);  
		validateConceptId(conceptid);
		HttpURLConnection con = null;
		try {
			con = HttpConnection.getHttpURLConnection(getDISBURL(conceptid,
					EnumSemantic.GENERIC));
			// Parsed as a GenericDrug array, of which only the first entry is kept.
			String jsonStr = getResponseString(con);
			return (GenericDrug) getObjectFromJSON(jsonStr,
					EnumSemantic.GENERIC);
		} catch (Exception e) {
			logger.error(LoggerUtility.DISBException,LoggerUtility.createErrorMessage(e));
		} finally {
			HttpConnection.disconnectHttpConnection(con);
		}
		return null;
	}

	/**
	 * The whole body is read, its lines joined by newlines. An empty body yields null.
	 */
	private String getResponseString(HttpURLConnection con) throws IOException { 
		// The body is decoded as UTF-8 whatever charset the response declares. getInputStream
		// throws IOException for HTTP error statuses, and the calling methods catch it.
		InputStreamReader in = new InputStreamReader(con.getInputStream(), "UTF-8");
		BufferedReader inr = new BufferedReader(in);
		String jsonStr = String.join("\n", inr.lines().toList());
		return jsonStr.isEmpty() ? null : jsonStr; 
	}

	/**
	 * Accepts only numeric ids of 6 to 18 digits whose second-to-last digit is 0. For example,
	 * 387517004 has 9 digits and substring(7, 8) is "0", so it passes, while 387517014 fails the
	 * last check.
	 */
	private void validateConceptId(String conceptId)
			throws IllegalArgumentException {
		if (null == conceptId) {
			throw new IllegalArgumentException("conceptId cannot be null");
		} else if (!conceptId.matches("[0-9]*")) {
			throw new IllegalArgumentException("conceptId: " + conceptId
					+ " cannot be alphanumeric");
		} else if (!(conceptId.length() >= 6 && conceptId.length() <= 18)) {
			throw new IllegalArgumentException("conceptId: " + conceptId
					+ " is not valid");
		} else if (!conceptId.substring(conceptId.length() - 2, conceptId.length() - 1).equals("0")) {
			throw new IllegalArgumentException("conceptId: " + conceptId
					+ " is not valid");
		}
	}

	private String getDISBURL(String conceptid, EnumSemantic semantic)
			throws NumberFormatException, IllegalArgumentException { 
		// Properties are reloaded on every DISB API call
		PropertyReader.loadSystemProperties();
		// These reads happen before the id checks below, so the shared static fields are refreshed
		// even when the id is then rejected.
		protocol = PropertyReader.getProperty(DISBContants.PROPERTY_PROTOCOL);
		hostname = PropertyReader.getProperty(DISBContants.PROPERTY_HOSTNAME);
		context = PropertyReader.getProperty(DISBContants.PROPERTY_CONTEXT);
		portNumber = PropertyReader.getProperty(DISBContants.PROPERTY_PORT);

		// These repeat checks that validateConceptId already made, since every caller in this
		// class validates the id first.
		if (conceptid == null) {
			throw new IllegalArgumentException("ConceptId cannot be null");
		}
		if (conceptid.isEmpty()) {
			throw new IllegalArgumentException("ConceptId cannot be empty");
		}
		// An empty port drops the colon and port from the URL. With port 9090, context dis,
		// SUBSTANCE and id 387517004, the URL ends in :9090/dis/substance/387517004.
		if (portNumber.isEmpty()) {
			return protocol + "://" + hostname + DISBContants.FORWARDSLASH
					+ context + DISBContants.FORWARDSLASH
					+ semantic.getValue() + DISBContants.FORWARDSLASH
					+ conceptid;
		} else {
			return protocol + "://" + hostname + DISBContants.COLON
					+ portNumber + DISBContants.FORWARDSLASH + context
					+ DISBContants.FORWARDSLASH + semantic.getValue()
					+ DISBContants.FORWARDSLASH + conceptid;
		}
	}

	@Override
	public void init() {
		// Passes the constant defaults, which gives the same stored values as calling the
		// five-argument init with all nulls.
		init(DISBContants.DEFAULT_PROTOCOL, DISBContants.DEFAULT_HOSTNAME,
				DISBContants.DEFAULT_PORT, DISBContants.DEFAULT_CONTEXT,
				EnumProperties.ERROR_LOG_PATH.getValue());
	}

	@Override
	public void init(String protocol, String hostname, Integer port,
			String context, String logDirectory) { 
		PropertyReader.loadSystemProperties();
		// Null or empty strings fall back to the defaults. The port is checked only for null, and
		// its Integer is stored as text, so 9090 becomes "9090".
		if (null == protocol) {
			protocol = DISBContants.DEFAULT_PROTOCOL;
		} else if (protocol.isEmpty()) {
			protocol = DISBContants.DEFAULT_PROTOCOL;
		}
		PropertyReader.setProperty(DISBContants.PROPERTY_PROTOCOL, protocol);

		if (null == hostname) {
			hostname = DISBContants.DEFAULT_HOSTNAME;
		} else if (hostname.isEmpty()) {
			hostname = DISBContants.DEFAULT_HOSTNAME;
		}
		PropertyReader.setProperty(DISBContants.PROPERTY_HOSTNAME, hostname);

		if (null == port) {
			port = DISBContants.DEFAULT_PORT;
		}
		PropertyReader.setProperty(DISBContants.PROPERTY_PORT, port.toString());

		if (null == context) {
			context = DISBContants.DEFAULT_CONTEXT;
		} else if (context.isEmpty()) {
			context = DISBContants.DEFAULT_CONTEXT;
		}
		PropertyReader.setProperty(DISBContants.PROPERTY_CONTEXT, context);
		if (null == logDirectory) {
			logDirectory = EnumProperties.ERROR_LOG_PATH.getValue();
		} else if (logDirectory.isEmpty()) {
			logDirectory = EnumProperties.ERROR_LOG_PATH.getValue();
		}
		// When the directory does not exist, the path is only made absolute and no directory is
		// created here.
		File log = new File(logDirectory);
		if (!log.exists()) {
			logDirectory = log.getAbsolutePath();
		}
		PropertyReader.setProperty(DISBContants.PROPERTY_LOG_DIRECTORY,
				logDirectory);
		// The chosen directory is also published as the JVM system property error_log_dir, which
		// any code in the process can read by that key.
		System.setProperty("error_log_dir", logDirectory);
	}

	@Override
	public void testDISBConnection() throws IllegalArgumentException {
		PropertyReader.loadSystemProperties();
		// The probe id 387517004 passes validateConceptId (9 digits, second-to-last digit 0), so a
		// null here means the request or the read failed, or the body was empty.
		String substanceJson = getSubstanceDetail("387517004");
		if (substanceJson == null) {
			throw new IllegalArgumentException(
							"Unable to access DISB data, please enter valid protocol,hostname,port,context\n"
									+ "Make sure DISB is in running state and accessible on provided properties\n");
		}
	}

}
