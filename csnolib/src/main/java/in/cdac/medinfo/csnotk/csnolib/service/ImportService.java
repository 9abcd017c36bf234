/*
 * Builds the local SNOMED CT store from extracted RF2 release folders. Each import method finds
 * the Snapshot files it needs by name pattern under the Terminology and Refset subfolders and
 * rejects Full releases. It then passes the paths to a new QueryManager to load tables, rebuilds
 * the transitive closure table through ClosureBuilderAgent where relationships change, and asks
 * the shared index agent to build indexes. PropertyReader carries the configuration written by
 * init, and its data.directory property decides which index folders are cleared or checked for
 * lock files. The extension and refset imports return false unless the SnoIndex, RelIndex and
 * TCIndex folders already exist, so the base import must run first.
 */
package in.cdac.medinfo.csnotk.csnolib.service;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.db.QueryManager;
import in.cdac.medinfo.csnotk.csnolib.exception.FullReleaseDirectoryException;
import in.cdac.medinfo.csnotk.csnolib.factory.IndexReaderFactory;
import in.cdac.medinfo.csnotk.csnolib.luceneindexutils.IndexCreationDeletion;
import in.cdac.medinfo.csnotk.csnolib.util.ClosureBuilderAgent;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each import method creates its own QueryManager and Logger locally, so the only state kept
 * between calls is the index agent field.
 */
public class ImportService implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Subfolder names below a release root. Refset holds the Language, Content and Map folders
	 * read below, and Terminology holds the sct2 core files.
	 */
	private static final String REFSET = "Refset";

	private static final String TERMINOLOGY = "Terminology";

	/**
	 * Matches an optional leading x, then der2 or rel2, an underscore, any run of the letters s, c
	 * or i, then Refset_ and anything. For example, der2_cRefset_LanguageSnapshot-en matches.
	 * Because the letter run may be empty, plain der2_Refset_ names match too, which is why the
	 * folder scans test the plain Refset pattern first.
	 */
	private static final String DER2_C_REFSET = "x?(der|rel)2_[sci]*Refset_(.*)";

	private static final String PLEASE_WAIT_FOR_DB_CREATION = "Please wait for db creation...";

	private static final String DATABASE_CREATED_SUCCESSFULLY = "Database created successfully.";

	private static final String WRONG_PATH_PROVIDED_FOR_REFSET_FILE = "Wrong path provided for refset file";

	private static final String WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE = "Wrong path provided for Simple Map Refset file";

	private static final String WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES = "Wrong directory provided for SNOMED CT release files";

	private static final String WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES = "Wrong directory provided for SNOMED CT Extension release files";

	private static final String ALL_INDEX_GENERATION_FINISHED = "Index generation finished.";

	/**
	 * Created with the service and shared by every import method, so indexes built by one import
	 * and later ones go through the same agent.
	 */
	private IndexCreationDeletion indexAgent = new IndexCreationDeletion();

	/**
	 * Checks whether the RF2 File has any records.
	 * 
	 * @param RF2File
	 *            The RF2 File.
	 * @return Whether the RF2 File has any records.
	 */

	private boolean RF2FileHasRecords(File RF2File) {

		Logger logger = LogManager.getLogger(ImportService.class);

		boolean haveRecords = false;

		// try-with-resources closes the reader on every path, including the two error branches
		// below, where the result stays false.
		try (BufferedReader reader = new BufferedReader(new FileReader(RF2File))) {

			// The first line is the RF2 header. The file counts as having records only if a second
			// line exists, so a header-only file gives false, just like a file that cannot be
			// opened.
			reader.readLine();
			if (reader.readLine() != null) {
				haveRecords = true;
			}
		} catch (FileNotFoundException exception) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(exception));
		} catch (IOException exception) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(exception));
		}

		return haveRecords;
	}

	/**
	 * initialize application with default configuration
	 */

	public void init() {
		// The default limits are stored as strings, parsed to Integer here and turned back into
		// strings by the overload. A non-numeric default raises NumberFormatException before any
		// property is set.
		this.init(EnumProperties.DATA_PATH.getValue(), EnumProperties.ERROR_LOG_PATH.getValue(),
				Integer.valueOf(Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue())),
				Integer.valueOf(Integer.parseInt(EnumProperties.SUGGEST_RETURNLIMIT_VAL.getValue())),
				Integer.valueOf(Integer.parseInt(EnumProperties.TOP_SUGGEST_RETURNLIMIT_VAL.getValue())));
	}

	/**
	 * initialize the application with provided configuration
	 * 
	 * @param dataDirPath
	 *            Is SNOMED CT system to run, absolute path is preferred or the
	 *            folder location relative to the applications current working
	 *            directory which it can find them.
	 * @param logFolderPath
	 *            Location to store error log, absolute path is preferred or
	 *            the folder location relative to the applications current
	 *            working directory
	 * @param searchReturnLimit
	 *            Number of records for search operation result
	 * @param suggestReturnLimit
	 *            Number of records for suggest operation result
	 * @param topSuggestReturnLimit
	 *            Number of records for top suggest operation result
	 */

	public void init(String dataDirPath, String logFolderPath, Integer searchReturnLimit, Integer suggestReturnLimit,
			Integer topSuggestReturnLimit) {

		PropertyReader.loadSystemProperties();

		if (null == dataDirPath)
			dataDirPath = EnumProperties.DATA_PATH.getValue();

		File dataDir = new File(dataDirPath);
		// Only a path that does not exist yet is made absolute, resolved against the working
		// directory. An existing path is stored exactly as given, relative or not. For example, a
		// missing "data" is stored as the working directory followed by /data.
		if (!dataDir.exists()) {
			dataDirPath = dataDir.getAbsolutePath();
		}

		PropertyReader.setProperty("data.directory", dataDirPath);

		if (null == logFolderPath)
			logFolderPath = EnumProperties.ERROR_LOG_PATH.getValue();

		File logDir = new File(logFolderPath);
		if (!logDir.exists()) {
			logFolderPath = logDir.getAbsolutePath();
		}

		PropertyReader.setProperty("log.directory", logFolderPath);
		// The log folder is published twice, as the PropertyReader entry and as the JVM system
		// property error_log_dir.
		System.setProperty("error_log_dir", logFolderPath);
		// Each limit falls back to its default string when null. A given value is stored in its
		// decimal string form, so 25 becomes "25".
		if (null == searchReturnLimit)
			PropertyReader.setProperty("search.returnlimit", EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue());
		else
			PropertyReader.setProperty("search.returnlimit", Integer.toString(searchReturnLimit));

		if (null == suggestReturnLimit)
			PropertyReader.setProperty("suggest.returnlimit", EnumProperties.SUGGEST_RETURNLIMIT_VAL.getValue());
		else
			PropertyReader.setProperty("suggest.returnlimit", Integer.toString(suggestReturnLimit));

		if (null == topSuggestReturnLimit)
			PropertyReader.setProperty("top.suggest.returnlimit",
					EnumProperties.TOP_SUGGEST_RETURNLIMIT_VAL.getValue());
		else
			PropertyReader.setProperty("top.suggest.returnlimit", Integer.toString(topSuggestReturnLimit));
	}

	/**
	 * Creates SNOMED CT Database and Index from the given input
	 * 
	 * @param releaseDir
	 *            location of SNOMED CT release file. The release file is
	 *            expected to be extracted
	 * @return true or false based on the outcome of database and index creation
	 * @throws FullReleaseDirectoryException
	 *             selected directory contains Full file.
	 */

	public boolean createSNOMEDdb(String releaseDir) throws FullReleaseDirectoryException {

		Logger logger = LogManager.getLogger(ImportService.class);

		File termFolders;
		String converceptPath = null;
		String descriptionPath = null;
		String relationshipPath = null;
		String languagePath = null;
		String textDefinitionPath = null;
		// Stays null unless a concrete values file with at least one record is found. That null
		// later selects the false fourth argument of createIndex.
		String RelationshipConcreteValuesPath = null;

		PropertyReader.loadSystemProperties();

		File release = new File(releaseDir);
		// Only the root is checked here. The Terminology and Refset/Language folders are checked
		// through their listings, which return null when a folder is missing or is not a
		// directory.
		if (!release.exists()) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}

		termFolders = new File(releaseDir + File.separator + TERMINOLOGY);
		File[] filesArray = termFolders.listFiles();
		if (filesArray == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}
		// When several files match one pattern, the last one listed wins, and File.listFiles
		// promises no order.
		for (File terminologyFile : filesArray) {

			if (terminologyFile.getName().matches("sct2_Concept(.*)"))
				converceptPath = terminologyFile.getAbsolutePath();
			if (terminologyFile.getName().matches("sct2_Description(.*)"))
				descriptionPath = terminologyFile.getAbsolutePath();
			// This test comes before the plain Relationship test and owns its own branch, because
			// sct2_Relationship(.*) also matches sct2_RelationshipConcreteValues names. Without
			// the else, the concrete values file could overwrite relationshipPath. A concrete
			// values file holding only a header leaves its path null.
			if (terminologyFile.getName().matches("sct2_RelationshipConcreteValues(.*)")) {
				if (RF2FileHasRecords(terminologyFile))
					RelationshipConcreteValuesPath = terminologyFile.getAbsolutePath();
			} else {
				if (terminologyFile.getName().matches("sct2_Relationship(.*)"))
					relationshipPath = terminologyFile.getAbsolutePath();
				if (terminologyFile.getName().matches("sct2_TextDefinition(.*)"))
					textDefinitionPath = terminologyFile.getAbsolutePath();
			}

		}

		termFolders = new File(releaseDir + File.separator + REFSET + File.separator + "Language");
		filesArray = termFolders.listFiles();
		if (filesArray == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}
		for (File refsetLanguageFile : filesArray) {
			// Any file in the Language folder matching the refset pattern is taken as the language
			// refset, the last listed one if there are several.
			if (refsetLanguageFile.getName().matches(DER2_C_REFSET)) {
				languagePath = refsetLanguageFile.getAbsolutePath();
			}
		}

		// Concept, description, relationship and language files are required. The text definition
		// and concrete values paths may still be null and are passed on as null.
		if (converceptPath == null || descriptionPath == null || relationshipPath == null || languagePath == null) {

			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}

		// Only the concept path is tested. The test runs on the absolute path, so "Full" anywhere
		// in a parent folder name also throws.
		if (converceptPath.contains("Full")) {

			throw new FullReleaseDirectoryException(WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
		}

		logger.info(LoggerUtility.ConsoleWithLog, PLEASE_WAIT_FOR_DB_CREATION);

		QueryManager dbMgr = new QueryManager();

		try {

			// The database is loaded first. The closure is then built straight from the release
			// relationship file with the false flag, while the extension import passes true and a
			// file exported from the table.
			dbMgr.createSNOMEDdb(converceptPath, descriptionPath, relationshipPath, languagePath, textDefinitionPath,
					RelationshipConcreteValuesPath);

			/* Transitive closure table build for concept */

			ClosureBuilderAgent updateCloser = new ClosureBuilderAgent();
			updateCloser.setrelFile(relationshipPath);
			updateCloser.buildClosureTable(false);

			logger.info(LoggerUtility.ConsoleWithLog, DATABASE_CREATED_SUCCESSFULLY);

			// Existing index folders are removed only after the database and closure steps finish.
			// If any of them cannot be deleted, the import returns false before indexing. An
			// IOException from the deletion falls into the generic catch below.
			if (!deleteDataDirectory(PropertyReader.getProperty("data.directory")))
				return false;

			boolean isCreated = false;

			// The fourth createIndex argument is true only when a concrete values file with
			// records was found. The third is always true for this import.
			if (RelationshipConcreteValuesPath == null)
				isCreated = indexAgent.createIndex(null, null, true, false);
			else
				isCreated = indexAgent.createIndex(null, null, true, true);

			if (isCreated) {
				logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
			}

			return isCreated;

		} catch (SecurityException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}
	} // end of createSNOMEDdb method

	/**
	 * Imports RF2 Snapshot Refset Release.
	 * 
	 * @param refsetFile
	 *            The path to the RF2 Snapshot Reset file.
	 * 
	 * @throws FullReleaseDirectoryException
	 *             the given file is a Full file.
	 */

	public boolean createRefsetdb(String refsetFile) throws FullReleaseDirectoryException {

		Logger logger = LogManager.getLogger(ImportService.class);

		// Declared outside the try so that the catch block can close the reader if an exception
		// occurs while it is open.
		BufferedReader inputRefFile = null;
		String refsetID = null;
		String sctID;
		Set<String> moduleIDSet = new LinkedHashSet<String>();
		int mCount;

		File releaseDir = new File(refsetFile);
		if (!releaseDir.exists()) {

			logger.error(LoggerUtility.ConsoleWithException, "{} :{}", WRONG_PATH_PROVIDED_FOR_REFSET_FILE, refsetFile);
			return false;
		}
		// Names starting with der2_cRefset_ are refused here. Such files are loaded through
		// createRefsetdbAndModuleSet with the cRefset flag by the folder imports.
		if (releaseDir.getName().matches("^der2_cRefset_(.*)")) {

			logger.error(LoggerUtility.ConsoleWithException, "{} :{}", WRONG_PATH_PROVIDED_FOR_REFSET_FILE, refsetFile);
			return false;
		}
		// Only the file name is tested here, unlike the release imports, which test the absolute
		// path.
		if (releaseDir.getName().contains("Full")) {

			throw new FullReleaseDirectoryException(WRONG_PATH_PROVIDED_FOR_REFSET_FILE);
		}

		QueryManager dbMgr = new QueryManager();

		try {

			// The refset id is taken from the second line at tab column index 4. If the file holds
			// only a header, sctID is null and the split throws into the catch, which returns
			// false.
			inputRefFile = new BufferedReader(new FileReader(releaseDir));

			inputRefFile.readLine(); // skip the header
			sctID = inputRefFile.readLine(); // read the second line

			// TO PREPARE SET OF MODULE IDs
			String[] tokensRefFile = sctID.split("\t");
			refsetID = tokensRefFile[4];
			mCount = 0;
			sctID = null;// To clear the contents of sctID
			// Collects module ids from tab column index 3 of at most 15 further records. The 16th
			// read breaks the loop, so a large file is not scanned in full. The LinkedHashSet
			// keeps the order in which ids are first seen and drops repeats.
			while ((sctID = inputRefFile.readLine()) != null) {

				if (mCount < 15) {

					tokensRefFile = sctID.split("\t");
					// To get module id
					moduleIDSet.add(tokensRefFile[3]);
					mCount++;

				} else {
					break;
				}
			} // END OF while loop

			// Closed on the normal path. If a later step throws, the catch closes it again, which
			// BufferedReader treats as a no-op.
			inputRefFile.close();

			logger.info(LoggerUtility.ConsoleWithLog, "Please wait for refset db creation : {}", refsetID);

			// Create Table in DB for reference
			dbMgr.createRefsetdb(refsetID, releaseDir.getAbsolutePath(), moduleIDSet);

			logger.info(LoggerUtility.ConsoleWithLog, "Refset database created successfully.");
			// Removes a leftover write.lock in a data-directory folder named after the refset id,
			// if such a folder exists. The return value plays no part in the outcome.
			checkIndex(refsetID);
			// CREATE INDEX FOR REFERENCE
			boolean RefCreated = indexAgent.createIndex(refsetID, null, true, false);

			if (RefCreated) {
				logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
			}
			return RefCreated;
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			if (inputRefFile != null) {
				try {
					inputRefFile.close();
				} catch (IOException closeException) {
					logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(closeException));
				}
			}
			return false;
		}
	}

	/**
	 * Creates the RefsetDB and ModuleSet.
	 * 
	 * @param supportedReferenceSetFilePaths
	 *            The list of supported Reference Set file path's.
	 * @param moduleIDSet
	 *            The module ID HashSet.
	 * @param isForCOWLRefsets
	 *            Whether the job is for creating the cRefset.
	 * 
	 * @return The task was success or failed.
	 */

	private boolean createRefsetdbAndModuleSet(List<String> supportedReferenceSetFilePaths, Set<String> moduleIDSet,
			boolean isForCOWLRefsets) {

		Logger logger = LogManager.getLogger(ImportService.class);

		QueryManager dbMgr;

		BufferedReader inputRefFile;
		String refsetID;
		String sctID;
		int mCount;

		dbMgr = new QueryManager();

		// An empty list gives false at once. The callers only call this with non-empty lists, so
		// this path is a guard.
		if (supportedReferenceSetFilePaths.isEmpty()) {

			return false;
		} else {

			// ONLY TO PREPARE MODULEID FOR INDEXING
			try {
				// Module ids come from the first file only: up to 15 records, column index 3. They
				// are added to the caller's set, which the caller later passes to createIndex, so
				// the set works as an output parameter.
				inputRefFile = new BufferedReader(new FileReader(supportedReferenceSetFilePaths.get(0)));

				mCount = 0;
				inputRefFile.readLine(); // skip the header
				sctID = null;// To clear the contents of sctID
				while ((sctID = inputRefFile.readLine()) != null) {
					if (mCount < 15) {
						String tokensRefFile[] = sctID.split("\t");
						// To get module id
						moduleIDSet.add(tokensRefFile[3]);
						mCount++;
					} else {
						break;
					}
				}
				inputRefFile.close();
			} catch (Exception e) {

				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return false;
			}

			// CREATING TABLE AND RESPECTIVE CONTENT
			for (String currentFilePath : supportedReferenceSetFilePaths) {

				// Files are loaded in list order. The first missing or unreadable file ends the
				// loop with false, so the files after it are not loaded.
				File currentReferenceSetFile = new File(currentFilePath);
				if (!currentReferenceSetFile.exists()) {

					logger.error(LoggerUtility.ConsoleWithException, "{} :{}", WRONG_PATH_PROVIDED_FOR_REFSET_FILE,
							currentFilePath);
					return false;
				}

				try {

					inputRefFile = new BufferedReader(new FileReader(currentReferenceSetFile));

					inputRefFile.readLine(); // skip the header
					// read the second line
					sctID = inputRefFile.readLine();

					// To get refset id
					String tokensRefFile[] = sctID.split("\t");
					// The refset id of each file comes from its first record, at column index 4. A
					// header-only file makes sctID null and ends up in the catch.
					refsetID = tokensRefFile[4];
					inputRefFile.close();

					// The flag chooses between the refset and cRefset table loaders. Every file is
					// loaded with the module set built from the first file.
					if (!isForCOWLRefsets) {

						dbMgr.createRefsetdb(refsetID, currentReferenceSetFile.getAbsolutePath(), moduleIDSet);
					} else {

						dbMgr.createcRefsetdb(refsetID, currentReferenceSetFile.getAbsolutePath(), moduleIDSet);
					}

				} catch (Exception e) {

					logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Creates SNOMED CT Extension Database and Index from the given input
	 * 
	 * @param extensionDir
	 *            location of SNOMED CT Extension release file. The release
	 *            file is expected to be extracted
	 * @return true or false based on the outcome of database and index creation
	 * @throws FullReleaseDirectoryException
	 *             selected directory contains Full file.
	 */

	public boolean createExtensiondb(String extensionDir) throws FullReleaseDirectoryException {

		Logger logger = LogManager.getLogger(ImportService.class);

		File termFolders;
		String converceptPath = null;
		String descriptionPath = null;
		String relationshipPath = null;
		String languagePath = null;
		String RelationshipConcreteValuesPath = null;
		String identifierPath = null;
		// Filled from the extension concept file below. It is passed both to the database load and
		// to createIndex, and registered for indexing on success.
		Set<String> moduleIDSet = new LinkedHashSet<String>();

		PropertyReader.loadSystemProperties();

		File release = new File(extensionDir);
		if (!release.exists()) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES);
			return false;
		}

		termFolders = new File(extensionDir + File.separator + TERMINOLOGY);
		File[] extensionFiles = termFolders.listFiles();
		if (extensionFiles == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES);
			return false;
		}
		for (File terminologyFile : extensionFiles) {
			// The leading .* lets names with a prefix before sct2_ match, unlike the base import.
			// No text definition file is collected here, so the extension load receives none.
			if (terminologyFile.getName().matches(".*sct2_Concept(.*)"))
				converceptPath = terminologyFile.getAbsolutePath();
			if (terminologyFile.getName().matches(".*sct2_Description(.*)"))
				descriptionPath = terminologyFile.getAbsolutePath();
			if (terminologyFile.getName().matches(".*sct2_RelationshipConcreteValues(.*)")) {
				if (RF2FileHasRecords(terminologyFile))
					RelationshipConcreteValuesPath = terminologyFile.getAbsolutePath();
			} else {
				if (terminologyFile.getName().matches(".*sct2_Relationship(.*)"))
					relationshipPath = terminologyFile.getAbsolutePath();
				// The identifier file is kept only when it has records. Whether it was found
				// decides the third createIndex argument later.
				if (terminologyFile.getName().matches("x?(sct|rel)2_Identifier_(.*)")
						&& RF2FileHasRecords(terminologyFile))
					identifierPath = terminologyFile.getAbsolutePath();
			}

		}
		termFolders = new File(extensionDir + File.separator + REFSET + File.separator + "Language");
		extensionFiles = termFolders.listFiles();
		if (extensionFiles == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES);
			return false;
		}
		for (File refsetLanguageFile : extensionFiles) {
			if (refsetLanguageFile.getName().matches(DER2_C_REFSET)) {
				languagePath = refsetLanguageFile.getAbsolutePath();
			}
		}

		if (converceptPath == null || descriptionPath == null || relationshipPath == null || languagePath == null) {

			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES);
			return false;
		}

		if (converceptPath.contains("Full")) {
			throw new FullReleaseDirectoryException(WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES);
		}

		// Samples module ids from tab column index 3 of at most 15 concept records. A file with
		// only a header leaves moduleIDSet empty.
		try {
			BufferedReader inputFile = new BufferedReader(new FileReader(converceptPath));
			inputFile.readLine();// ignore header
			String sctIDPath = null;
			int mCount = 0;

			while ((sctIDPath = inputFile.readLine()) != null) {
				if (mCount < 15) {
					String tokensModuleFile[] = sctIDPath.split("\t");
					// To get module id
					moduleIDSet.add(tokensModuleFile[3]);
					mCount++;
				} else
					break;
			}
			inputFile.close();
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}

		logger.info(LoggerUtility.ConsoleWithLog, PLEASE_WAIT_FOR_DB_CREATION);

		QueryManager dbMgr = new QueryManager();

		try {
			// The extension tables are loaded before the extension refsets, and any failure ends
			// the import with false before any refset or index work begins.
			dbMgr.createExtensiondb(moduleIDSet, converceptPath, descriptionPath, relationshipPath, languagePath,
					RelationshipConcreteValuesPath, identifierPath);
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}

		// CREATE ONLY REFERENCESETS IN REFSET FOLDER IN EXTENSION
		List<String> refsetPathList = new ArrayList<String>();
		List<String> crefsetPathList = new ArrayList<String>();
		List<String> skippedFilesList = new ArrayList<String>();
		Set<String> refsetModuleSet = new LinkedHashSet<String>();
		Set<String> crefsetModuleSet = new LinkedHashSet<String>();

		try {

			// If the Content folder is missing, listFiles returns null, the loop throws, and the
			// catch below returns false.
			File refsetFileDir = new File(extensionDir + File.separator + REFSET + File.separator + "Content");

			// adding supported reference set filepaths for DB processing
			for (File file : refsetFileDir.listFiles()) {
				// The plain Refset pattern is tested first because DER2_C_REFSET also matches
				// der2_Refset_ names. Files holding only a header are not loaded and are just
				// logged as skipped.
				if (file.getName().matches(".*der2_Refset_(.*)")) {
					if (RF2FileHasRecords(file))
						refsetPathList.add(file.getAbsolutePath());
					else
						skippedFilesList.add(file.getName());
				} else if (file.getName().matches(DER2_C_REFSET)) {
					if (RF2FileHasRecords(file))
						crefsetPathList.add(file.getAbsolutePath());
					else
						skippedFilesList.add(file.getName());
				}
			}
			if (skippedFilesList != null)
				for (String skippedFiles : skippedFilesList) {
					logger.info(LoggerUtility.ConsoleWithLog, "Skipped RefestFile : {}", skippedFiles);
				}

			// create cRefset and Refset and respective ModuleSets if present
			if (!refsetPathList.isEmpty()) {
				// Refsets are loaded before cRefsets here. Each list fills its own module set,
				// which is later passed to its own createIndex call.
				if (refsetPathList != null && !createRefsetdbAndModuleSet(refsetPathList, refsetModuleSet, false))
					return false;
			}
			if (!crefsetPathList.isEmpty() && !createRefsetdbAndModuleSet(crefsetPathList, crefsetModuleSet, true))
				return false;

			/*
			 * Transitive closure table build for concept
			 */
			ClosureBuilderAgent updateCloser = new ClosureBuilderAgent();
			// The relationship table is exported to a temporary file because the closure must now
			// cover base and extension rows together. The string "Error" signals that the export
			// failed. The temporary file is deleted after the build.
			String tempRelFilePath = dbMgr.exportRelationshipTableAndDeleteTCTable();
			if (tempRelFilePath.equals("Error")) {
				logger.error(LoggerUtility.Exception, "Error creating temporary file");
				return false;
			}
			updateCloser.setrelFile(tempRelFilePath);
			updateCloser.buildClosureTable(true);
			dbMgr.deleteRelationshipTempFile(tempRelFilePath);
			logger.info(LoggerUtility.ConsoleWithLog, DATABASE_CREATED_SUCCESSFULLY);

		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}

		// Evaluation stops at the first folder that cannot be listed. All three must exist, which
		// normally means the base import has already run.
		if (!checkIndex("SnoIndex") || !checkIndex("RelIndex") || !checkIndex("TCIndex")) {
			return false;
		}
		// CREATE INDEX
		boolean areAllCreated = true;

		// The core index is built with the extension module set. The third argument is true only
		// when an identifier file with records was found, and the fourth only when a concrete
		// values file was found.
		if (RelationshipConcreteValuesPath == null)
			areAllCreated = this.indexAgent.createIndex(null, moduleIDSet, identifierPath != null, false);
		else
			areAllCreated = this.indexAgent.createIndex(null, moduleIDSet, identifierPath != null, true);

		// With &&, once one index build returns false, the later createIndex calls are skipped and
		// the result stays false.
		if (!crefsetPathList.isEmpty())
			areAllCreated = areAllCreated && indexAgent.createIndex("der2_crefset", crefsetModuleSet,
					false, false);

		if (!refsetPathList.isEmpty())
			areAllCreated = areAllCreated && indexAgent.createIndex("der2_refset",
					refsetModuleSet, false, false);

		// Extension module ids are registered for indexing only after every requested index was
		// built.
		if (areAllCreated) {
			// ADDING EXTENSION MODULE IDS FOR INDEXING
			indexAgent.addExtensionDetailsForIndexing(moduleIDSet);
			logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
		}
		return areAllCreated;
	}

	/**
	 * Creates Simple Map reference set database and Index from the given input
	 * 
	 * @param filepath
	 *            Path to SNOMED CT Simple Map file / Root location of SNOMED
	 *            CT International / Extension folder
	 * @return true or false based on the outcome of database and index creation
	 * @throws FullReleaseDirectoryException
	 *             Full file has been provided or wrong path has been provided.
	 */

	public boolean createSimpleMapdb(String filepath) throws FullReleaseDirectoryException {

		Logger logger = LogManager.getLogger(ImportService.class);

		File simpleMapFolder;
		File terminologyDir;
		String propFile = null;
		String refsetID = null;
		String[] tokensFile;
		String refsetPath = null;
		Set<String> moduleIDSet = new LinkedHashSet<String>();
		BufferedReader refSetReader;
		BufferedReader descriptionReader;

		File refsetFile = new File(filepath);
		if (!refsetFile.exists()) {

			logger.error(LoggerUtility.ConsoleWithException, "{} :{}", WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE,
					filepath);
			return false;
		}
		// A folder is treated as a release root and searched under Refset/Map, where the last
		// listed SimpleMap file wins. A single file must match the SimpleMap name itself.
		if (refsetFile.isDirectory()) {
			simpleMapFolder = new File(refsetFile + File.separator + REFSET + File.separator + "Map");
			File simpleFiles[] = simpleMapFolder.listFiles();
			if (simpleFiles == null) {
				logger.error(LoggerUtility.ConsoleWithException, "{} :{}", WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE,
						filepath);
				return false;
			}

			for (File simpleFile : simpleFiles) {
				if (simpleFile.getName().matches(".*der2_sRefset_SimpleMap(.*)"))
					propFile = simpleFile.getAbsolutePath();
			}
			// As with the release imports, the test runs on the absolute path, so "Full" in a
			// parent folder name also throws.
			if (propFile != null && propFile.contains("Full")) {
				throw new FullReleaseDirectoryException(WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE);
			}

		} else if (refsetFile.isFile()) {
			if (refsetFile.getName().matches(".*der2_sRefset_SimpleMap(.*)"))
				propFile = refsetFile.getAbsolutePath();

			if (propFile != null && propFile.contains("Full")) {

				throw new FullReleaseDirectoryException(WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE);
			}

		}

		QueryManager dbMgr = new QueryManager();

		// Also null when the path is neither a matching file nor a folder that contains one.
		if (propFile == null) {

			logger.error(LoggerUtility.ConsoleWithException, "{} :{}", WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE,
					filepath);
			return false;
		}

		try {
			// Only the first record is read. Its tab column index 3 is stored both in moduleIDSet
			// and as refsetID, which are then passed to the database and index steps.
			refSetReader = new BufferedReader(new FileReader(propFile));
			refSetReader.readLine();

			String record = refSetReader.readLine();
			refSetReader.close();
			if (record == null) {

				logger.error(LoggerUtility.ConsoleWithException, "Simple Map Refset file is empty");
				return false;
			}
			tokensFile = record.split("\t");
			moduleIDSet.add(tokensFile[3]);
			refsetID = tokensFile[3];

			logger.info(LoggerUtility.ConsoleWithLog, "Please wait for simple map db creation... ");

			// A false result leads to the else branch, which builds an explanatory error instead
			// of indexing.
			boolean SimpleCreate = dbMgr.createSimpleMapdb(refsetID, propFile);

			if (SimpleCreate) {
				logger.info(LoggerUtility.ConsoleWithLog, "simple map database created successfully.");
				// Removes a leftover write.lock from the SimpleMapIndex folder before that index
				// is rebuilt.
				checkIndex("SimpleMapIndex");
				boolean result = indexAgent.createIndex("der2_refset_simplemap", moduleIDSet, true,
						false);
				if (result) {
					logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
				}
				return result;
			} else {
				String refSetName = null;
				// Searches Terminology for a description row whose column index 4 equals refsetID
				// and takes its column index 7 text to name the extension in the message. Reading
				// errors are only logged, and the message then goes out without the name.
				terminologyDir = new File(refsetFile + File.separator + TERMINOLOGY);
				File terminology[] = terminologyDir.listFiles();
				for (File des : terminology) {
					if (des.getName().matches("sct2_Description(.*)"))
						refSetName = des.getAbsolutePath();
				}
				if (refSetName != null) {
					descriptionReader = null;
					try {
						descriptionReader = new BufferedReader(new FileReader(refSetName));

						descriptionReader.readLine();
						String descriptionRecord;
						while ((descriptionRecord = descriptionReader.readLine()) != null) {

							if (descriptionRecord.split("\t")[4].equals(refsetID)) {
								refsetPath = descriptionRecord.split("\t")[7];

								break;
							}
						}
						descriptionReader.close();
					} catch (Exception e) {
						logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
					}
				}
				String error = "SNOMED CT Extension database was not being created, please configure respective Extension then configure SimpleMapRefset ";
				if (refsetPath != null) {
					error = error.concat(", Extension name to be configure : " + refsetPath);
				}
				logger.error(LoggerUtility.ConsoleWithException, error);
				// Thrown into the outer catch, which logs it again and returns false, so the
				// caller sees false rather than this exception.
				throw new Exception(error);
			}

		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}

	}

	/**
	 * Create Reference setID files of respective International or Extension
	 * module.
	 * 
	 * @param filepath
	 *            Root folder of International or Extension release
	 * @return true or false based on creation of Reference setID files
	 * @throws FullReleaseDirectoryException
	 *             Full file has been provided or wrong path has been provided.
	 */

	public boolean createSNOMEDRefsetdb(String filepath) throws FullReleaseDirectoryException {

		LinkedHashSet<String> refsetModuleSet;
		LinkedHashSet<String> crefsetModuleSet;

		File refsetFileDir;
		List<String> crefsetPathList;
		List<String> refsetPathList;
		List<String> skippedFilesList;

		boolean areAllCreated;
		Logger logger = LogManager.getLogger(ImportService.class);

		PropertyReader.loadSystemProperties();

		File release = new File(filepath);

		if (!release.exists()) {

			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}

		refsetPathList = new ArrayList<String>();
		crefsetPathList = new ArrayList<String>();
		skippedFilesList = new ArrayList<String>();
		refsetModuleSet = new LinkedHashSet<String>();
		crefsetModuleSet = new LinkedHashSet<String>();

		refsetFileDir = new File(filepath + File.separator + REFSET + File.separator + "Content");

		File refsetFiles[] = refsetFileDir.listFiles();
		if (refsetFiles == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}
		// Only the first listed file name is tested for Full, and listing order is not fixed.
		if (refsetFiles.length > 0 && refsetFiles[0].getName().contains("Full")) {

			throw new FullReleaseDirectoryException(WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
		}

		// adding supported reference set filepaths for DB processing
		for (File file : refsetFiles) {

			// Same order as in the extension import: the plain Refset pattern is tested first, so
			// der2_Refset_ names never reach the DER2_C_REFSET branch.
			if (file.getName().matches(".*der2_Refset_(.*)")) {

				if (RF2FileHasRecords(file))
					refsetPathList.add(file.getAbsolutePath());
				else
					skippedFilesList.add(file.getName());
			} else if (file.getName().matches(DER2_C_REFSET)) {

				if (RF2FileHasRecords(file))
					crefsetPathList.add(file.getAbsolutePath());
				else
					skippedFilesList.add(file.getName());
			}
		}
		if (skippedFilesList != null)
			for (String skippedFiles : skippedFilesList) {
				logger.info(LoggerUtility.ConsoleWithLog, "Skipped RefestFile : {}", skippedFiles);
			}

		try {

			// create cRefset and Refset and respective ModuleSets if present
			if (crefsetPathList != null && !crefsetPathList.isEmpty()) {
				logger.info(LoggerUtility.ConsoleWithLog, "Creating cRefset table");
				if (!createRefsetdbAndModuleSet(crefsetPathList, crefsetModuleSet, true))
					return false;
			}
			if (!refsetPathList.isEmpty()) {
				logger.info(LoggerUtility.ConsoleWithLog, "Creating Refset table");
				if (!createRefsetdbAndModuleSet(refsetPathList, refsetModuleSet, false))
					return false;
			}
			// The refset tables are loaded before these checks. A missing base index folder
			// therefore returns false after the tables were already created.
			if (!checkIndex("SnoIndex") || !checkIndex("RelIndex") || !checkIndex("TCIndex")) {
				return false;
			}
			areAllCreated = true;

			// index creation if files are present
			if (!crefsetPathList.isEmpty() && crefsetPathList != null)
				areAllCreated = areAllCreated && indexAgent.createIndex("der2_crefset",
						crefsetModuleSet, false, false);

			if (!refsetPathList.isEmpty())
				areAllCreated = areAllCreated && indexAgent.createIndex("der2_refset",
						refsetModuleSet, false, false);

			if (areAllCreated) {
				logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
			}

			return areAllCreated;

		} catch (SecurityException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}

	}

	/**
	 * Checks index File/Folder before creating and removes a leftover
	 * write.lock file
	 * 
	 * @param indexFolderName
	 *            name of the index folder inside the data directory
	 * 
	 * @return true if the index folder could be listed, false otherwise
	 */

	public boolean checkIndex(String indexFolderName) {

		Logger logger = LogManager.getLogger(ImportService.class);

		// A null name returns false without touching the disk.
		if (indexFolderName == null) {
			return false;
		}
		PropertyReader.loadSystemProperties();
		// The folder checked is data.directory, a separator, then the given name, for example
		// data.directory/SnoIndex.
		StringBuilder filepath = new StringBuilder(PropertyReader.getProperty("data.directory"));

		try {

			filepath.append(File.separator + indexFolderName);
			File[] indexFile = new File(filepath.toString()).listFiles();

			if (indexFile != null) {
				for (File current : indexFile) {

					// The lock name is compared without case. The method returns as soon as one
					// lock is deleted, and the delete result does not change the return value.
					if ("write.lock".equalsIgnoreCase(current.getName())) {

						current.delete();
						return true;
					}
				}
				// A folder that lists without a lock still gives true. Only a folder that cannot
				// be listed, for example a missing one, gives false.
				return true;
			} else {
				return false;
			}

		} catch (SecurityException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			logger.error(LoggerUtility.Exception, "Access denied for {} directory", filepath);
			return false;
		}

		catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}

	}

	/**
	 * Checks for data directory whether the required resources are available
	 * and deletes them
	 * 
	 * @param dataDirectory
	 *            the data directory, the default data path is used when null
	 * @return true if every index directory found was deleted, false otherwise
	 */
	public boolean deleteDataDirectory(String dataDirectory) throws SecurityException, IOException {
		Logger logger = LogManager.getLogger(ImportService.class);

		File[] indexFile;

		PropertyReader.loadSystemProperties();

		// A null argument falls back to the default data path, not to the data.directory property.
		if (null == dataDirectory)
			dataDirectory = EnumProperties.DATA_PATH.getValue();

		indexFile = new File(dataDirectory).listFiles();
		// The index readers are closed before anything is deleted, so files they hold open are
		// released first.
		IndexReaderFactory.getInstance().closeIndexReaders();

		if (indexFile != null) {

			for (File temp : indexFile) {

				// Only these eight names are removed, compared without case. Any other entry in
				// the data directory is left alone.
				if ("TCIndex".equalsIgnoreCase(temp.getName())
						|| "RefIndex".equalsIgnoreCase(temp.getName())
						|| "SnoIndex".equalsIgnoreCase(temp.getName())
						|| "RelIndex".equalsIgnoreCase(temp.getName())
						|| "MapIndex".equalsIgnoreCase(temp.getName())
						|| "SemIndex".equalsIgnoreCase(temp.getName())
						|| "RelTypeIndex".equalsIgnoreCase(temp.getName())
						|| "SimpleMapIndex".equalsIgnoreCase(temp.getName())) {
					if (temp.isDirectory()) {
						if (deleteSubDirectory(temp)) {
							logger.info(LoggerUtility.ConsoleWithLog, "Directory: {} deleted successfully ",
									temp.getName());
						} else {
							logger.error(LoggerUtility.Exception,
									"Unable to delete {} directory from data directory is not deleted",
									temp.getName());
							// Stops at the first folder that cannot be deleted. Folders listed
							// before it are already gone, so the data directory may be left
							// half-cleared.
							return false;
						}
					} else {
						logger.error(LoggerUtility.Exception, "Unable to delete {}, it is not a directory.",
								temp.getName());
						// A plain file that carries one of the index names also stops the method
						// with false.
						return false;
					}

				}

			}
		}

		return true;
	}

	/**
	 * Deletes the files inside the given directory and then the directory
	 * itself
	 * 
	 * @param dataDirectory
	 *            the directory to delete
	 * @return true for success, false for error
	 */
	private boolean deleteSubDirectory(File dataDirectory) throws SecurityException, IOException {

		File[] children = dataDirectory.listFiles();
		// Only direct children are removed. Files.delete throws DirectoryNotEmptyException for a
		// non-empty subfolder, and that exception propagates to the caller.
		for (File file : children) {
			Files.delete(file.toPath());
		}
		// Once its children are gone, the folder itself is removed, and the boolean from
		// File.delete becomes the result.
		return dataDirectory.delete();

	}

}
