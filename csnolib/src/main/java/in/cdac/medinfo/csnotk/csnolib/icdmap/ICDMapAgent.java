package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.exception.FullReleaseDirectoryException;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ***********************************************************************************************************************************************************************************
 * <p>
 * This is the main class where all the mapping related functionalities are implemented this class also helps in setting up connection to ICD DB for implementing ICD - Preferred Term 
 * functionality. The map components are read from a Lucene index.
 * </p>
 * ***********************************************************************************************************************************************************************************
 */

public class ICDMapAgent {
	private RuleProcessor ruleProcessor;
	private ICDDBManager icdDbManager;
	private LuceneICDMapAgent luceneMapAgent;
	private static final String WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES = "Wrong directory provided for SNOMED CT release files";
	
	/*********************************************************************************
     * <p>
     * Instantiates ICDMapAgent class object
     * </p>
	 *********************************************************************************
	 */
	public ICDMapAgent() {
		
		ruleProcessor = new RuleProcessor();
		icdDbManager = new ICDDBManager();
		luceneMapAgent=new LuceneICDMapAgent();
	}

	
	/*********************************************************************************
     * <p>
     * Returns the MapResult object if valid Record object is passed to it 
     * <p>
     *@param record
	 *@return MapResult
	 *********************************************************************************
	 */
	public MapResult map(Record record) {

		if (null != record) {
			PropertyReader.loadSystemProperties();			
			MapResult MapResult = getMap(record);
			if (MapResult != null) {
				// A NO_MAP_FOUND result from getMap is replaced, like a null one, by a fresh
				// result with an empty group list. Callers therefore never receive groups built
				// from failed rules.
				if (!"NO_MAP_FOUND".equalsIgnoreCase(MapResult.getMapStatus())) {
					return MapResult;
				}
			}

			MapResult = new MapResult();
			MapResult.setConceptId(record.getPrimarySCTID());
			MapResult.setMapGroup(new ArrayList<MapGroup>());
			MapResult.setMapStatus("NO_MAP_FOUND");
			return MapResult;

		}
		return null;
	}
	/*********************************************************************************
     * <p>
     * Returns MapResult object for the valid ICD tuple fetched from the lucene index
     * </p>
     *@param Record
	 *@return MapResult
	 *********************************************************************************
	 */

	private MapResult getMap(Record Record) {

		PropertyReader.loadSystemProperties();
		MapResult MapResult = new MapResult();
		MapResult.setConceptId(Record.getPrimarySCTID());

		int countMappingTarget = 0;
		List<MapGroup> mapGroupList = new ArrayList<>();

		List<MappingComponent> mapRules = luceneMapAgent.getICDMap("" + Record.getPrimarySCTID());
		if (mapRules == null)
			return null;

		// sorting the map records according to map group and map priority of record

		Map<MapKey, MappingComponent> mapComponents = new TreeMap<MapKey, MappingComponent>(new MapKeyComparator());
		for (MappingComponent MappingComponent : mapRules) {
			mapComponents.put(new MapKey(MappingComponent.getMapGroup(), MappingComponent.getMapPriority()),
					MappingComponent);

		}

		int currentMapGroup = 0;
		MapGroup MapGroup = null;

		for (Map.Entry<MapKey, MappingComponent> map : mapComponents.entrySet()) {
			// A new group is opened whenever the sorted group number rises. This relies on
			// ascending group order, and group numbers must exceed the initial 0.
			if (currentMapGroup < map.getKey().getGroup()) {
				if (null != MapGroup) {
					mapGroupList.add(MapGroup);
				}
				MapGroup = new MapGroup();
				currentMapGroup = map.getKey().getGroup();
			}

			List<String> rules = ruleProcessor.splitRule(map.getValue().getMapRule());
			
			boolean ruleResult = true;
			for (int i = 0; i < rules.size(); i++) {

				// A component's rules are ANDed, and evaluation stops at the first rule that
				// fails.
				ruleResult = ruleResult & ruleProcessor.processRule(Record, rules.get(i));
				
				if (!ruleResult) {

					break;
				}
			}

			// Only the first component in a group whose rules pass sets the group's target. Later
			// passing ones add advice only.
			if (ruleResult && (MapGroup.getMappedICDCode() == ""
					|| MapGroup.getMappedICDCode().equals(""))) {
				MapGroup.setMappedICDCode(map.getValue().getMapTarget());
				countMappingTarget++; // counting mapping targets
			}
			{
				// Advice is added for every component, whether or not its rules passed.
				MapAdvice mapAdvice = new MapAdvice();
				mapAdvice.setAdvice(map.getValue().getMapAdvice());
				mapAdvice.setTarget(map.getValue().getMapTarget());

				if (icdDbManager.getICDDBSatus()) {

					// DB connectivity is available
					String target = map.getValue().getMapTarget();
					mapAdvice.setTerm(icdDbManager.getICDTerm(target));

				}

				MapGroup.addMapAdvice(mapAdvice);
			}

		}

		// The loop adds a group only when the next one starts, so the last group is added here.
		mapGroupList.add(MapGroup);
		MapResult.setMapGroup(mapGroupList);
		// checking the status of map based on mapping target found
		switch (countMappingTarget) {
		case 0:
			MapResult.setMapStatus("NO_MAP_FOUND");
			break;
		case 1:
			MapResult.setMapStatus("MAP_FOUND");
			break;
		default:
			MapResult.setMapStatus("INDETERMINATE_MAP");
		}

		return MapResult;
	}
	/*********************************************************************************
     * <p>
     * Setup the database consisting of map components for SNOMED CT concepts and ICD 10 targets
     * </p>
     * @param releaseDirectory
	 *@return boolean
	 *@throws FullReleaseDirectoryException
	 *********************************************************************************
	 */
	public boolean createICDMapdb(String releaseDirectory) throws FullReleaseDirectoryException {

		Logger Logger = LogManager.getLogger(ICDMapAgent.class);

		String fileName = null;
		String extendedMapRelDir = releaseDirectory + File.separator + "Refset" + File.separator
				+ "Map";
		File dir = new File(releaseDirectory);

		if (!dir.exists()) {
			Logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}
		File mapDir = new File(extendedMapRelDir);
		File[] mapFiles = mapDir.listFiles();
		if (mapFiles != null) {
			for (File file : mapFiles) {
				// If several files match, the last one listed wins, and listFiles gives no
				// guaranteed order.
				if (file.getName().matches("der2_iisssccRefset_ExtendedMap(.*)")) {
					fileName = file.getAbsolutePath();

				}

			}
		}

		if (fileName == null) {
			Logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		} else if (fileName.contains("Full")) {

			throw new FullReleaseDirectoryException(WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);

		}

		Logger.info(LoggerUtility.CONSOLE, "Please wait for SNOMED CT to ICD-10 map db creation.");
		QueryManager queryManager = new QueryManager();


		try {
			queryManager.createICDMapdb(fileName);
			// The old index is deleted before rebuilding. If deletion fails, no new index is
			// built.
			if(!luceneMapAgent.deleteIndex("MapIndex"))
				return false;

			return luceneMapAgent.createIndex("MapIndex");
		} catch (Exception ce) {

			Logger.error(LoggerUtility.MapICDException ,LoggerUtility.createErrorMessage(ce));
			return false;
		}

	}
	/*********************************************************************************
     * <p>
     * Initialize the connection parameters to the ICD 10 database from where the ICD -- PT data is fetched   
     *</p>
     * @param jdbc_url_icd
     * @param icd_db_username
     * @param icd_db_password
     * @param icd_jdbc_driver_class
     * @param icd_jar_name
     * @param icd_query
	 *********************************************************************************
	 */

	public void initICDDB(String jdbc_url_icd, String icd_db_username, String icd_db_password,
			String icd_jdbc_driver_class, String icd_jar_name, String icd_query) {

		Logger Logger = LogManager.getLogger(ICDMapAgent.class);

		if (null == jdbc_url_icd || null == icd_db_username || null == icd_db_password
				|| null == icd_jdbc_driver_class || null == icd_jar_name || null == icd_query) {

			// The message lists every argument except the password.
			String message = String.format(
					"ICD database properties might be not available jdbc_url_icd :%s ,icd_db_username :%s ,icd_jdbc_driver_class :%s ,icd_jar_name :%s ,icd_query :%s",
					jdbc_url_icd, icd_db_username, icd_jdbc_driver_class, icd_jar_name, icd_query);
			Logger.error(LoggerUtility.MapICDException ,message);
			return;
		}
		PropertyReader.loadSystemProperties();
		// These keys match queryConstants, which setupICDDB reads back. They are written after
		// loadSystemProperties.
		PropertyReader.setProperty("jdbc_url_icd", jdbc_url_icd);
		PropertyReader.setProperty("icd.db.username", icd_db_username);
		PropertyReader.setProperty("icd.db.password", icd_db_password);
		PropertyReader.setProperty("icd.jdbc.driver.class", icd_jdbc_driver_class);
		PropertyReader.setProperty("icd.jar.name", icd_jar_name);
		PropertyReader.setProperty("icd.query", icd_query);

		// A failed setup is only logged. Afterwards getICDDBSatus is false and map results carry
		// no terms.
		ICDDBManager.setupICDDB();

	}
}
