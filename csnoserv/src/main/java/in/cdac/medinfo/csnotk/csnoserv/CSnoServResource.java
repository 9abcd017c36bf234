/*
 * Holds the server's shared state. A static block loads two property files once, when the class is
 * first used, into static Properties objects. Static fields keep one instance each of the import,
 * search, lookup, explore and refset services and of the ICD map and DISB agents. The init methods
 * then hand the loaded settings to those objects, and other classes, such as the CORS filter, read
 * prop directly. A missing file leaves the Properties empty rather than stopping class loading, so
 * later getProperty calls return null.
 */
package in.cdac.medinfo.csnotk.csnoserv;

import com.google.gson.Gson;

import in.cdac.medinfo.csnotk.csnolib.disb.agent.DISBAgent;
import in.cdac.medinfo.csnotk.csnolib.disb.api.IDISBAgent;
import in.cdac.medinfo.csnotk.csnolib.icdmap.ICDMapAgent;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.service.ExploreService;
import in.cdac.medinfo.csnotk.csnolib.service.ImportService;
import in.cdac.medinfo.csnotk.csnolib.service.LookupService;
import in.cdac.medinfo.csnotk.csnolib.service.RefsetExtensionService;
import in.cdac.medinfo.csnotk.csnolib.service.SearchService;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import jakarta.ws.rs.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * this class is entry point of jax-rs application
 */

@Path("")
public class CSnoServResource {
	/**
	 * Set by initProperties from PropertyReader's log.directory, and null until then.
	 */
	public static String errorLogPath=null;
	
	/**
	 * Regex for zero or more digits, so when used with String.matches it also accepts the empty
	 * string.
	 */
	public static final String _0_9 = "[0-9]*";
	public static final String UTF_8 = "UTF-8";
	public static final String INVALID_QUERY_PARAMETER_VALUE_ID = "Invalid Query Parameter Value: id: {}";
	public static final String DOES_NOT_BELONG_TO = ";does not belong to";
	public static final String BELONGS_TO = ";belongs to";
	/**
	 * These instances are created before the static block below runs, because static initializers
	 * run in source order.
	 */
	public static final ImportService importService = new ImportService();
	public static final SearchService searchService = new SearchService();
	public static final LookupService lookupService = new LookupService();
	public static final ExploreService exploreService = new ExploreService();
	public static final RefsetExtensionService refsetService = new RefsetExtensionService();
	public static final ICDMapAgent mapAgent = new ICDMapAgent();
	public static final IDISBAgent disbAgent = new DISBAgent();


	public static final Properties prop = new Properties();
	public static final Properties propICD = new Properties();
	public static File jarFile = null;
	public static String confPath = null;
	public static String confICDPath = null;


	static{
		try{
			// Resolves the file-system location of the jar or class directory that holds
			// ImportService; URI.getPath decodes escaped characters such as %20.
			jarFile = new File(ImportService.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
			// Walks three levels up from that location: for app/WEB-INF/lib/x.jar this gives app,
			// so app/system.properties is read. A location with too few parents makes
			// getParentFile return null, and the exception lands in the catch below.
			confPath = jarFile.getParentFile().getParentFile().getParentFile().getPath() + File.separator + "system.properties";
			confICDPath = jarFile.getParentFile().getParentFile().getParentFile().getPath() + File.separator + "icd.properties";

			// Both files are read in the same try, so if system.properties cannot be opened the
			// ICD file is not read either; try-with-resources closes each stream.
			try (InputStream input = new FileInputStream(new File(confPath))) {
				prop.load(input);
			}
			try (InputStream input = new FileInputStream(new File(confICDPath))) {
				propICD.load(input);
			}

		}catch(Exception e){

			// The failure is only logged, so prop and propICD keep whatever was loaded before it,
			// possibly nothing.
			Logger logger = LogManager.getLogger(CSnoServResource.class);
			logger.error(LoggerUtility.Exception,LoggerUtility.createErrorMessage(e));

		}

	}


	/**
	 * 
	 *this function initializes the local properties
	 * a return limit is passed as null when its property is not set
	 */

	public static void initProperties() {
		// A present but non-numeric limit makes Integer.valueOf throw NumberFormatException out of
		// this method.
		importService.init(prop.getProperty("data.directory"),
				prop.getProperty("log.directory"),
				prop.getProperty("searchReturnlimit")!=null?Integer.valueOf(prop.getProperty("searchReturnlimit")):null,
						prop.getProperty("suggestReturnlimit")!=null?Integer.valueOf(prop.getProperty("suggestReturnlimit")):null,
								prop.getProperty("topSuggestReturnlimit")!=null?Integer.valueOf(prop.getProperty("topSuggestReturnlimit")):null);

		PropertyReader.loadSystemProperties();
		// errorLogPath comes from PropertyReader, not from prop, and is read after
		// loadSystemProperties has run.
		errorLogPath=PropertyReader.getProperty("log.directory");
	}

	public static void initICDProperties(){
		// Passes the ICD database settings from icd.properties unchanged, so any missing key
		// arrives as null.
		mapAgent.initICDDB(propICD.getProperty("jdbc_url_icd"),
				propICD.getProperty("icd.db.username"),
				propICD.getProperty("icd.db.password"),
				propICD.getProperty("icd.jdbc.driver.class"),
				propICD.getProperty("icd.jar.name"),
				propICD.getProperty("icd.query"));

	}
	public static void initDISBProperties(){
		// The port is parsed to an Integer only when set and is null otherwise; the log directory
		// is the same key used by initProperties.
		disbAgent.init(prop.getProperty("disb.protocol"),
				prop.getProperty("disb.hostname"),
				prop.getProperty("disb.port")!=null?Integer.valueOf(prop.getProperty("disb.port")):null,
						prop.getProperty("disb.context"),
						prop.getProperty("log.directory"));
	}
	public static final Gson gson = new Gson();

	/**
	 * 
	 * @param descriptions
	 * @return get only preferred name
	 */
	private String getPreferredName(Set<CompositeDescription> descriptions){
		for(CompositeDescription description : descriptions){
			// A description is chosen only when its language is en, its preferred flag is the
			// string 1 and its type id matches. The first match in the set's iteration order wins,
			// and an empty string is returned when none matches.
			if(description.getLangCode().equals("en") && description.getIsPreferredTerm().equals("1") && description.getType().equals("900000000000013009")) {
				return description.getTerm();
			}
		}
		return "";
	}



}
