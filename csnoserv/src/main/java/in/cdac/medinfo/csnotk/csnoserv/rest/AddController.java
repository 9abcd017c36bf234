/*
 * Exposes two form-POST endpoints that update the service's shared configuration and run database
 * imports, with every reply built by CORSHeaderSupport.addCORSHeader. Both endpoints edit the
 * static Properties held by CSnoServResource, and createDBFlagCheck, shared across all instances
 * and threads, lets only one import run at a time. "/config" reloads the main and ICD property
 * files, overlays the submitted values, runs a SNOMED CT import, and writes both files back only
 * if that import succeeds. "/dbconfig" claims the flag first, then runs one import chosen by its
 * boolean form fields, or stores and tests the DISB connection settings through
 * storeDISBProperties.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.exception.FullReleaseDirectoryException;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnoserv.CSnoServResource;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Path("/add")
public class AddController {
	
	// Set while a database import is running, so concurrent requests are rejected.
	public static volatile boolean createDBFlagCheck = false;
	
	/**
	 * Test-and-set under the class lock: only the caller that moves the flag from false to true
	 * gets true, so two requests cannot both start an import. The caller is responsible for
	 * setting createDBFlagCheck back to false once its import has ended.
	 */
	private static synchronized boolean acquireDBFlag() {
		if (createDBFlagCheck) {
			return false;
		}
		createDBFlagCheck = true;
		return true;
	}
	
	private static final String DATABASE_CREATION_PROCESS_IS_ALREADY_RUNNING = "Database creation process is already running";
	/**
	 * Reloads the main property file into the shared prop, then checks the four DISB values in
	 * order and throws IllegalArgumentException on the first bad one, before anything is written.
	 * Protocol must be letters only ("https" passes, "http:" fails), port must be digits only
	 * ("8080" passes, "80a" fails), and context may hold letters, digits, '/', '_', '.' and '-'
	 * ("disb/api_v1" passes). The trim checks reject blank values, and the regexes reject any
	 * value with spaces. Returns true only if the file is stored and testDISBConnection returns
	 * without throwing. The file is written before the test runs.
	 */
	private boolean storeDISBProperties(final String protocol, final String hostName, final String portNumber, final String context) throws IOException {
        boolean validateInput = false;
        try (InputStream input = new FileInputStream(new File(CSnoServResource.confPath))) {
            CSnoServResource.prop.load(input);
        }
        if (protocol != null && !protocol.trim().equals("") && protocol.matches("(^[a-zA-Z]+$)*")) {
            CSnoServResource.prop.setProperty("disb.protocol", protocol);
        }
        else {
            throw new IllegalArgumentException("Invalid protocol: " + protocol);
        }
        if (hostName != null && !hostName.trim().equals("")) {
            CSnoServResource.prop.setProperty("disb.hostname", hostName);
        }
        else {
            throw new IllegalArgumentException("Hostname cannot be null or empty");
        }
        if (portNumber != null && !portNumber.trim().equals("") && portNumber.matches("(\\d)*")) {
            CSnoServResource.prop.setProperty("disb.port", portNumber);
        }
        else {
            throw new IllegalArgumentException("Invalid port number: " + portNumber);
        }
        if (context != null && !context.trim().equals("") && context.matches("(^[a-zA-Z/\\_\\.\\-\\d]+$)*")) {
            CSnoServResource.prop.setProperty("disb.context", context);
        }
        else {
            throw new IllegalArgumentException("Invalid context: " + context);
        }
        // Re-reads the settings just placed in prop so that disbAgent uses the new host for the
        // connection test that follows.
        CSnoServResource.initProperties();
        CSnoServResource.initDISBProperties();
        final OutputStream output = new FileOutputStream(CSnoServResource.confPath);
        try {
            if (output != null) {
                CSnoServResource.prop.store(output, "host configuration");
                CSnoServResource.disbAgent.testDISBConnection();
                validateInput = true;
            }
            return validateInput;
        }
        finally {
            if (output != null) {
                output.close();
            }
        }
    }
	
	/**
	 * Runs in this order: record the log directory, reload both property files, overlay each
	 * non-blank form value, rebuild runtime settings, import SNOMED CT, then persist. If any
	 * earlier step fails or the import does not run, none of the submitted changes reach disk,
	 * although they remain in the in-memory properties.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/config")
	public Response addConfigDetails(@FormParam("data.directory") String dataDir, @FormParam("log.directory") String logDir, @FormParam("searchReturnlimit") String searchReturnlimit,
			@FormParam("suggestReturnlimit") String suggestReturnlimit,@FormParam("topSuggestReturnlimit") String topSuggestReturnlimit, @FormParam("filepath") String filepath, @DefaultValue("true") @FormParam("snomedctDB") String snomedctDB,
			 @FormParam("jdbc_url_icd")String jdbc_url_icd,@FormParam("icd.db.username")String icdDBUsername,@FormParam("icd.db.password")String icdDBPassword,@FormParam("icd.jdbc.driver.class")String icdJDBCDriverClass,
			 @FormParam("icd.jar.name")String icdJarName,@FormParam("icd.db.tablename")String icdDBTablename,@FormParam("icd.db.term.column")String icdDBTermColumn,
			 @FormParam("icd.db.code.column")String icdDBCodeColumn) throws URISyntaxException {
		
		// Sets the property only when none is set yet, and does so before the logger below is
		// first obtained.
		if (System.getProperty("error_log_dir") == null && logDir != null) {
			System.setProperty("error_log_dir", logDir);
		}
		Logger logger = LogManager.getLogger(AddController.class);
		
		// This unsynchronised read is only an early rejection. The flag is actually claimed by
		// acquireDBFlag just before the import starts.
		if (!createDBFlagCheck) {
			try {
				// Reloading from disk first means that form fields left blank keep their saved
				// values rather than being cleared.
				try (InputStream input = new FileInputStream(new File(CSnoServResource.confPath))) {
					CSnoServResource.prop.load(input);
				}
				try (InputStream input = new FileInputStream(new File(CSnoServResource.confICDPath))) {
					CSnoServResource.propICD.load(input);
				}
			} catch (IOException e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return CORSHeaderSupport.addCORSHeader(Status.INTERNAL_SERVER_ERROR, Status.INTERNAL_SERVER_ERROR.toString());
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return CORSHeaderSupport.addCORSHeader(Status.INTERNAL_SERVER_ERROR, Status.INTERNAL_SERVER_ERROR.toString() + " : Database creation failed!");
			}

			// After a configuration request, a stored "true" becomes "false". A missing key, or
			// any other value, is left as it is.
			if (CSnoServResource.prop.containsKey("config.flag")) {
				if (CSnoServResource.prop.getProperty("config.flag").equalsIgnoreCase("true")) {
					CSnoServResource.prop.remove("config.flag");
					CSnoServResource.prop.setProperty("config.flag", "false");
				}
			}
			File file;
			if (dataDir != null && !dataDir.trim().equals("")) {
				file = new File(dataDir);
				// A directory that does not exist yet is stored as its absolute path, resolved
				// against the working directory. An existing path is stored exactly as submitted.
				if (!file.exists())
					dataDir = file.getAbsolutePath();
				CSnoServResource.prop.setProperty("data.directory", dataDir);
			}
			if (logDir != null && !logDir.trim().equals("")) {
				file = new File(logDir);
				if (!file.exists())
					logDir = file.getAbsolutePath();
				CSnoServResource.prop.setProperty("log.directory", logDir);
			}
			// Only an all-digit value replaces the stored limit. For example, "50" is saved, while
			// "fifty" or a blank value keeps the current entry, or the EnumProperties default if
			// no entry exists.
			if (searchReturnlimit != null && !searchReturnlimit.trim().equals("") && searchReturnlimit.matches("(\\d)*")) {
				CSnoServResource.prop.setProperty("searchReturnlimit", searchReturnlimit);
			} else {
				if (!CSnoServResource.prop.containsKey("searchReturnlimit"))
					CSnoServResource.prop.setProperty("searchReturnlimit", EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue());
			}
			if (suggestReturnlimit != null && !suggestReturnlimit.trim().equals("") && suggestReturnlimit.matches("(\\d)*")) {
				CSnoServResource.prop.setProperty("suggestReturnlimit", suggestReturnlimit);
			} else {
				if (!CSnoServResource.prop.containsKey("suggestReturnlimit"))
					CSnoServResource.prop.setProperty("suggestReturnlimit", EnumProperties.SUGGEST_RETURNLIMIT_VAL.getValue());
			}
			if (topSuggestReturnlimit != null && !topSuggestReturnlimit.trim().equals("") && topSuggestReturnlimit.matches("(\\d)*")) {
				CSnoServResource.prop.setProperty("topSuggestReturnlimit", topSuggestReturnlimit);
			} else {
				if (!CSnoServResource.prop.containsKey("topSuggestReturnlimit"))
					CSnoServResource.prop.setProperty("topSuggestReturnlimit",EnumProperties.TOP_SUGGEST_RETURNLIMIT_VAL.getValue());
			}
			
			if (jdbc_url_icd != null && !jdbc_url_icd.trim().equals("")) {
				CSnoServResource.propICD.setProperty("jdbc_url_icd", jdbc_url_icd);
			}
			
			if (icdDBUsername != null && !icdDBUsername.trim().equals("")) {
				CSnoServResource.propICD.setProperty("icd.db.username", icdDBUsername);
			}
			
			if (icdDBPassword != null && !icdDBPassword.trim().equals("")) {
				CSnoServResource.propICD.setProperty("icd.db.password", icdDBPassword);
			}
			if (icdJDBCDriverClass != null && !icdJDBCDriverClass.trim().equals("")) {
				CSnoServResource.propICD.setProperty("icd.jdbc.driver.class", icdJDBCDriverClass);
			}
			
			if (icdJarName != null && !icdJarName.trim().equals("")) {
				CSnoServResource.propICD.setProperty("icd.jar.name", icdJarName);
			}
			
			// The lookup query is built only when all three names are given. For example, term
			// "name", table "icd" and code "code" produce "select name from icd where code = ?".
			if (icdDBTermColumn != null && !icdDBTermColumn.trim().equals("") && icdDBTablename != null && !icdDBTablename.trim().equals("") && 
					icdDBCodeColumn != null && !icdDBCodeColumn.trim().equals("")) {
				CSnoServResource.propICD.setProperty("icd.query", "select "+icdDBTermColumn+" from "+icdDBTablename+" where "+icdDBCodeColumn+" = ?");
			}
			
			// Applies the edited properties to the running service before the import, so the
			// import uses the new data directory and limits.
			CSnoServResource.initProperties();
			
			boolean createDBFlag = false;
			
			try {
				// Boolean.valueOf accepts "true" in any letter case, and the form defaults to
				// "true". If the value is anything else or filepath is absent, createDBFlag stays
				// false and the request ends in the failure branch below.
				if (Boolean.valueOf(snomedctDB) && filepath != null) {
					if (!acquireDBFlag()) {
						logger.error(LoggerUtility.Exception, DATABASE_CREATION_PROCESS_IS_ALREADY_RUNNING);
						return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, DATABASE_CREATION_PROCESS_IS_ALREADY_RUNNING);
					}
					createDBFlag = CSnoServResource.importService.createSNOMEDdb(filepath);
					
				}
			} catch (FullReleaseDirectoryException e) {
				createDBFlagCheck = false;
				return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, e.getMessage());
			}
			// Both property files are written only after a successful import, so saved
			// configuration and imported data change together.
			if (createDBFlag) {
				try {
					try (OutputStream output = new FileOutputStream(CSnoServResource.confPath)) {
						CSnoServResource.prop.store(output, "host configuration");
					}
					try (OutputStream output = new FileOutputStream(CSnoServResource.confICDPath)) {
						CSnoServResource.propICD.store(output, "ICD-10 DB configuration");
					}
				} catch (Exception e) {
					// The import has already succeeded here, but the flag is still released and
					// the write error is returned as a 500 response.
					createDBFlagCheck = false;
					logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
					logger.info(LoggerUtility.CONSOLE, "Default path {}", EnumProperties.ERROR_LOG_PATH.getValue());
					return CORSHeaderSupport.addCORSHeader(Status.INTERNAL_SERVER_ERROR,
							Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
				}
				createDBFlagCheck = false;
				logger.info(LoggerUtility.Log, "Database & Index created successfully!");
				// The success text is prefixed to the current shared errorLogPath, and the
				// combined string becomes both the new shared value and the response body.
				CSnoServResource.errorLogPath = "Database & Index created successfully! | LogFile:" + CSnoServResource.errorLogPath;
				return CORSHeaderSupport.addCORSHeader(Status.OK, CSnoServResource.errorLogPath);
			} else {
				logger.error(LoggerUtility.Exception, "Database & Index creation failed!");
				createDBFlagCheck = false;
				CSnoServResource.errorLogPath = "ERROR:Database & Index creation failed...! | LogFile:" + EnumProperties.ERROR_LOG_PATH.getValue();
				return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, CSnoServResource.errorLogPath);
			}
		} else {
			logger.error(LoggerUtility.Exception, DATABASE_CREATION_PROCESS_IS_ALREADY_RUNNING);
			return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, DATABASE_CREATION_PROCESS_IS_ALREADY_RUNNING);
		}
	}
	
	/**
	 * Claims the import flag before doing anything else. Exactly one action runs: the first field
	 * that reads "true" in the fixed order snomedctDB, icdmapDB, refsetDB, loincExtensionDB,
	 * extensionDB, simplemapDB, snomedRefsetDB, disbDB. If none does, createDBFlag stays false and
	 * the reply is 400.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/dbconfig")
	public Response addDBConfigDetails(@FormParam("snomedctDB") String snomedctDB, @FormParam("snomedctRefsetDB") String snomedctRefsetDB, @FormParam("icdmapDB") String icdmapDB,
			@FormParam("refsetDB") String refsetDB, @FormParam("loincExtensionDB") String loincExtensionDB, @FormParam("extensionDB") String extensionDB,
			@FormParam("filename") String filename,@FormParam("simplemapDB") String simplemapDB, @FormParam("snomedrefsetDB") String snomedRefsetDB,
			@FormParam("disbDB") String disbDB, @FormParam("protocol") String protocol, @FormParam("hostname") String hostName, @FormParam("portnumber") String portNumber,
			@FormParam("context") String context) throws URISyntaxException {
		try {
			if (acquireDBFlag()) {
				CSnoServResource.initProperties();
				Logger logger = LogManager.getLogger(AddController.class);
				CSnoServResource.initICDProperties();
				CSnoServResource.initDISBProperties();

				boolean createDBFlag = false;
				try {
					if (Boolean.valueOf(snomedctDB)) {
						createDBFlag = CSnoServResource.importService.createSNOMEDdb(filename);
					} else if (Boolean.valueOf(icdmapDB)) {
						createDBFlag = CSnoServResource.mapAgent.createICDMapdb(filename);
					} else if (Boolean.valueOf(refsetDB)) {
						createDBFlag = CSnoServResource.importService.createRefsetdb(filename);
					} else if (Boolean.valueOf(loincExtensionDB)) {
						// loincExtensionDB and extensionDB both lead to createExtensiondb with the
						// same filename.
						createDBFlag = CSnoServResource.importService.createExtensiondb(filename);
					} else if (Boolean.valueOf(extensionDB)) {
						createDBFlag = CSnoServResource.importService.createExtensiondb(filename);
					} else if (Boolean.valueOf(simplemapDB)) {
						createDBFlag = CSnoServResource.importService.createSimpleMapdb(filename);
					} else if (Boolean.valueOf(snomedRefsetDB)) {
						createDBFlag = CSnoServResource.importService.createSNOMEDRefsetdb(filename);
					} else if (Boolean.valueOf(disbDB)) {
	                    // Validation or connection failures from storeDISBProperties release the
	                    // flag and are returned as 503 responses carrying the exception message.
	                    try {
	                    	createDBFlag = storeDISBProperties(protocol, hostName, portNumber, context);
						} catch (Exception e) {
							createDBFlagCheck = false;
							logger.error(LoggerUtility.DISBException, LoggerUtility.createErrorMessage(e));
							return CORSHeaderSupport.addCORSHeader(Status.SERVICE_UNAVAILABLE,
									Status.SERVICE_UNAVAILABLE.toString() + " : " + e.getMessage());
						}
	                }
				} catch (FullReleaseDirectoryException e) {
					createDBFlagCheck = false;
					return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, e.getMessage());
				}
				if (createDBFlag) {
					createDBFlagCheck = false;
					return CORSHeaderSupport.addCORSHeader(Status.CREATED, Status.CREATED.toString());
				} else {
					createDBFlagCheck = false;
					// A DISB request whose test did not succeed gets a bare 400 response and
					// leaves errorLogPath unchanged. Only the import failures below append to it.
					if (Boolean.valueOf(disbDB)) {
	                    return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, Status.BAD_REQUEST.toString());
	                }
					logger.error(LoggerUtility.Exception, "Database creation failed!");
					CSnoServResource.errorLogPath = "ERROR: Database creation failed! | LogFile" + CSnoServResource.errorLogPath;
					return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, CSnoServResource.errorLogPath);
				}
			} else {
				Logger logger = LogManager.getLogger(AddController.class);
				// Another import holds the flag. ICD-map requests are logged under their own
				// marker, and all others under the general one.
				if (Boolean.valueOf(icdmapDB)) {
					logger.error(LoggerUtility.MapICDException, DATABASE_CREATION_PROCESS_IS_ALREADY_RUNNING);
				} else {
					logger.error(LoggerUtility.Exception, DATABASE_CREATION_PROCESS_IS_ALREADY_RUNNING);
				}
				return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, DATABASE_CREATION_PROCESS_IS_ALREADY_RUNNING);
			}
		} catch (Exception e) {
			Logger logger = LogManager.getLogger(AddController.class);
			createDBFlagCheck = false;
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			logger.error(LoggerUtility.Exception, "Invalid file path!");
			CSnoServResource.errorLogPath = "ERROR: Invalid file path! | LogFile" + CSnoServResource.errorLogPath;
			return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, CSnoServResource.errorLogPath);
		}
	}
}
