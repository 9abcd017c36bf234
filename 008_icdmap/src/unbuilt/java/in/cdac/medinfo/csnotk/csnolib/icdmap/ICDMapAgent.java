package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.util.Logger;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * API class for SNOMED CT to ICD10 mapping of concepts. To use the APIs of this class, follow the
 * steps - <ul> <li> Run the createICDMapdb method by passing the release Directory and boolean to
 * initialize the ICD mapping capability, which is required for subsequent operations through this
 * class.</li> <li> Create the Record object, which holds the data for a SNOMED CT concept necessary
 * for ICD mapping.</li> <li> Call method map(Record record) of this class, on successful operation,
 * it returns an object of type MapResult</li> </ul>
 * <b>Steps to use Map Agent APIs from other application</b> <ul> <li> ICDMapAgent
 * icdMapAgentObj = new ICDMapAgent();</li> <li> icdMapAgentObj.initICDDB - sets the ICD database
 * properties (url, username, password, driver class, jar name, query) and sets up the ICD
 * database.</li> <li> icdMapAgentObj.createICDMapdb - creates the required mapping db and the
 * "MapIndex" index under the folder given by the data.directory property.</li> </ul>
 */
public class ICDMapAgent
{
    private RuleProcessor ruleProcessor = new RuleProcessor();
    private ICDDBManager icdDbManager = new ICDDBManager();
    private LuceneICDMapAgent luceneMapAgent = new LuceneICDMapAgent();

    /**
     * creates the mapping of SNOMED CT concept to ICD 10 code provided by the Record
     * object
     *
     * @param record record object for which mapping is required
     * @return returns an MapResult object containing the ICD Mapping result
     */
    public MapResult map(Record record)
    {
        // A null record gives null. Any other record always gets a non-null MapResult.
        if( null != record )
        {
            PropertyReader.loadSystemProperties();
            MapResult mapResult = getMap( record );
            if( mapResult != null && !"NO_MAP_FOUND".equalsIgnoreCase( mapResult.getMapStatus() ) )
            {
                return mapResult;
            }
            else
            {
                // This is the fallback result: the concept id, an empty group list and the
                // NO_MAP_FOUND status. Callers of a non-null record never have to handle a null
                // result.
                MapResult noMapFoundResult = new MapResult();
                noMapFoundResult.setConceptId( record.getPrimarySCTID() );
                noMapFoundResult.setMapGroup( new ArrayList<MapGroup>() );
                noMapFoundResult.setMapStatus( "NO_MAP_FOUND" );
                return noMapFoundResult;
            }
        }
        return null;
    }

    /**
     * fetches / calculates the mapping of SNOMED CT concept to ICD 10 code provided by the Record
     * object
     *
     * @param record record object for which mapping is required
     * @return returns an MapResult object containing the ICD Mapping result
     */
    private MapResult getMap(Record record)
    {
        PropertyReader.loadSystemProperties();
        MapResult mapResult = new MapResult();
        mapResult.setConceptId( record.getPrimarySCTID() );
        int count = 0;
        List<MapGroup> listMapGroup = new ArrayList<MapGroup>();
        // The id is turned into text for the index lookup. The rows that come back are limited to
        // active rows in the two accepted map categories, one row per map target.
        List<MappingComponent> listMappingComponent = luceneMapAgent.getICDMap( record.getPrimarySCTID() + "" );
        // Rows are keyed by group and priority, so iteration walks each group's rows in the
        // comparator's order. A row whose key compares equal to an earlier one replaces it.
        TreeMap<MapKey, MappingComponent> mappingComponentTreemap = new TreeMap<MapKey, MappingComponent>( new MapKeyComparator() );
        for( MappingComponent m : listMappingComponent )
        {
            MapKey key = new MapKey( m.getMapGroup(), m.getMapPriority() );
            mappingComponentTreemap.put( key, m );
        }
        int presentGroup = 0;
        MapGroup mapGroup = null;
        for( Map.Entry<MapKey, MappingComponent> entry : mappingComponentTreemap.entrySet() )
        {
            // A new MapGroup starts whenever the group number rises above the current one, so rows
            // must arrive in ascending group order. The finished group is stored before the new
            // one is opened.
            if( presentGroup < entry.getKey().getGroup() )
            {
                if( null != mapGroup )
                {
                    listMapGroup.add( mapGroup );
                }
                mapGroup = new MapGroup();
                presentGroup = entry.getKey().getGroup();
            }
            // Every rule of a row must hold, and evaluation stops at the first one that fails.
            List<String> listOfRules = ruleProcessor.splitRule( entry.getValue().getMapRule() );
            boolean mapRule = true;
            for( int i = 0; i < listOfRules.size(); i++ )
            {
                mapRule = mapRule & ruleProcessor.processRule( record, listOfRules.get( i ) );
                if( mapRule == false )
                {
                    break;
                }
            }
            // Only the first passing row in a group sets the group's code, so count rises at most
            // once per group.
            if( mapRule && (mapGroup.getMappedICDCode() == "" || mapGroup.getMappedICDCode().equals( "" )) )
            {
                mapGroup.setMappedICDCode( entry.getValue().getMapTarget() );
                count++;
            }
            // Every row, whether its rules passed or not, is kept as advice for its group.
            MapAdvice mapadv = new MapAdvice();
            mapadv.setAdvice( entry.getValue().getMapAdvice() );
            mapadv.setTarget( entry.getValue().getMapTarget() );

            // The ICD term is looked up only when the ICD database is available. The target is
            // passed wrapped in single quotes.
            if( icdDbManager.getICDDBSatus() )
            {
                String icdTerm = icdDbManager.getICDTerm( "'" + entry.getValue().getMapTarget() + "'" );
                mapadv.setTerm( icdTerm );
            }

            mapGroup.addMapAdvice( mapadv );

        }
        // The last open group is added after the loop. With no rows at all, this adds null.
        listMapGroup.add( mapGroup );
        mapResult.setMapGroup( listMapGroup );
        // count is the number of groups that resolved to a code. 0 gives NO_MAP_FOUND and 1 gives
        // MAP_FOUND. 2 or more, for example two groups that each have a passing row, gives
        // INDETERMINATE_MAP.
        switch( count )
        {
            case 0:
                mapResult.setMapStatus( "NO_MAP_FOUND" );
                break;

            case 1:
                mapResult.setMapStatus( "MAP_FOUND" );
                break;

            default:
                mapResult.setMapStatus( "INDETERMINATE_MAP" );
                break;
        }

        return mapResult;
    }

    /**
     * creates database, which stores the required data for ICD mapping and the indexes required for
     * ICD mapping
     *
     * @param readPath absolute path where the SNOMED CT release files (necessary files for ICD
     * mapping) are stored
     * @param defaultAPIDisabled flag for enabling / disabling the ICD Mapping feature
     * @return true if creation successful, false otherwise
     */
    public boolean createICDMapdb(String readPath, boolean defaultAPIDisabled)
    {
        String extendedmap = null;
        boolean flag = false;
        try
        {

            // Work is done only when defaultAPIDisabled is true. False returns false and changes
            // nothing.
            if( defaultAPIDisabled != false )
            {
                File refersetFolder = new File( readPath );
                if( !refersetFolder.exists() )
                {
                    System.out.println( "Wrong directory provided for SNOMED CT release files" );
                    Logger.logException( "Wrong directory provided for SNOMED CT release files" );
                    return false;
                }
                File refset = new File( readPath + File.separator + "Refset" + File.separator + "Map" );
                // If Refset/Map does not exist, listFiles returns null, and the exception that
                // follows is caught below and gives false. When several files match, the last one
                // listed is used.
                for( File f : refset.listFiles() )
                {
                    if( f.getName().matches( "der2_iisssccRefset_ExtendedMap(.*)" ) )
                    {
                        extendedmap = f.getAbsolutePath();
                    }
                }
                if( extendedmap == null )
                {
                    System.out.println( "Wrong directory provided for SNOMED CT release files" );
                    Logger.logException( "Wrong directory provided for SNOMED CT release files" );
                    return false;
                }
                System.out.println( "Please wait for SNOMED CT to ICD-10 map db creation." );
                QueryManager queryManager = new QueryManager();
                // The order matters: the map db is filled first, then the old MapIndex is emptied,
                // then the index is rebuilt from the db.
                queryManager.createICDMapdb( extendedmap );
                flag = luceneMapAgent.deleteIndex( "MapIndex" );
                if( !flag )
                {
                    return false;
                }
                flag = luceneMapAgent.createIndex( "MapIndex" );
                return flag;
            }
            else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            // Only the top stack frame is logged.
            StackTraceElement[] element = e.getStackTrace();
            String errorMessage = e.getClass() + "\r\n" + "Class Name: " + element[0].getClassName() + "\r\n" + "Method Name: "
                    + element[0].getMethodName() + "\r\n" + "Line Number: " + element[0].getLineNumber() + "\r\n" + "Message: " + e.getMessage();
            MapLogger.logException( errorMessage );
            return false;
        }
    }

    /**
     * Sets the ICD database properties and sets up the ICD database. Nothing is set if any of
     * the parameters is null.
     *
     * @param jdbcUrlICD Database connection url
     * @param jdbcUsername Database username
     * @param jdbcPassword Database password
     * @param icdDriverClass Driver class name
     * @param icdJarName Database jar name
     * @param icdTableQuery list of query to insert data
     */
    public void initICDDB(String jdbcUrlICD, String jdbcUsername, String jdbcPassword,
                          String icdDriverClass, String icdJarName, String icdTableQuery)
    {
        // All six values are required. If any is null, nothing is stored, ICDDBManager.setupICDDB
        // is not called, and only a log entry records it.
        if( null != jdbcUrlICD && null != jdbcUsername && null != jdbcPassword && null != icdDriverClass && null != icdJarName && null != icdTableQuery )
        {
            PropertyReader.loadSystemProperties();
            PropertyReader.setProperty( "jdbc_url_icd", jdbcUrlICD );
            PropertyReader.setProperty( "icd.db.username", jdbcUsername );
            PropertyReader.setProperty( "icd.db.password", jdbcPassword );
            PropertyReader.setProperty( "icd.jdbc.driver.class", icdDriverClass );
            PropertyReader.setProperty( "icd.jar.name", icdJarName );
            PropertyReader.setProperty( "icd.query", icdTableQuery );
            ICDDBManager.setupICDDB();
        }
        else
        {
            MapLogger.logException( "Any of ICD database properties is null" );
        }
    }

}
