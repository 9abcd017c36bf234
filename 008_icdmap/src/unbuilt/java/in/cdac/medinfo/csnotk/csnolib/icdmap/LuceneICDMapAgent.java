/*
 * Builds a Lucene index of SNOMED CT to ICD-10 map rows and answers lookups against it.
 * createIndex pages rows of the der2_refset_snomedctmapicd table through QueryManager into
 * addICDMapDocument and commits. getICDMap(String) parses a query on the referenced component id
 * and the active flag, runs it through search, turns the hits into MappingComponent objects and
 * filters them. The writer, reader, searcher, analyzer, config and directory are cached in fields.
 * The read and write paths fill the same indexDirectory field, so it must be cleared between them,
 * as deleteIndex and releaseLuceneResources do. ICDMapAgent calls deleteIndex before createIndex.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

class LuceneICDMapAgent
{
    /**
     * Working state of getICDMap(String): the hit list, an iterator that removes rejected rows,
     * and a map from target to component. The finally block of that method sets all three back to
     * null.
     */
    private List<MappingComponent> mappingComponentList = null;
    private ListIterator<MappingComponent> mappingComponentListIterator = null;
    private Map<String, MappingComponent> mapMC = null;

    private static final long serialVersionUID = 1L;

    /**
     * These caches are filled lazily by their getters and live until releaseLuceneResources sets
     * them back to null.
     */
    private IndexWriter indexWriter = null;
    private IndexSearcher searcher = null;
    private Analyzer analyzer = null;
    private IndexWriterConfig indexConfig = null;
    private Directory indexDirectory = null;
    private IndexReader indexReader = null;
    /**
     * Static, so every instance shares it when opening the reader and the read directory.
     */
    private static Object mutex = new Object();
    /**
     * Parses the EFFECTIVETIME text read back from the index into the value handed to
     * setEffectiveTime. That text is written by addICDMapDocument as getEffectiveTime() + "", so
     * changing one side means changing the other.
     */
    private static SimpleDateFormat simpleDateFormatterObj = new SimpleDateFormat( "E MMM dd HH:mm:ss Z yyyy" );

    /**
     * Opens the writer once on the on-disk directory with the cached config. It is reused until
     * releaseLuceneResources drops it, and addICDMapDocument depends on it already being set.
     */
    private IndexWriter getIndexWriter(String indexDir) throws IOException
    {
        if( indexWriter == null )
        {
            indexWriter = new IndexWriter( this.getIndexDirectoryToWrite( indexDir ), getIndexConfig() );
        }
        return indexWriter;
    }

    /**
     * Opened under the shared mutex. The directory getter is called twice, but the second call
     * returns the cached field. If the directory cannot be opened the reader stays null, and
     * search then returns no hits.
     */
    private IndexReader getIndexReader(String indexDir) throws IOException
    {
        if( indexReader == null )
        {
            synchronized( mutex )
            {
                if( this.getIndexDirectoryToRead( indexDir ) != null )
                {
                    indexReader = DirectoryReader.open( this.getIndexDirectoryToRead( indexDir ) );
                }
            }
        }
        return indexReader;
    }

    /**
     * The searcher is kept while the reader passed in stays the same, and is made anew for another reader.
     */
    private IndexSearcher getIndexSearcher(IndexReader reader)
    {
        // Compared by identity, so a reader reopened after a release gets a new searcher.
        if( searcher == null || searcher.getIndexReader() != reader )
        {
            searcher = new IndexSearcher( reader );
        }
        return searcher;
    }

    private Analyzer getAnalyzer()
    {
        if( analyzer == null )
        {
            // The same analyzer is used for writing documents and for parsing queries, so terms at
            // search time are split the same way as when they were indexed.
            analyzer = new SpecialCharAnalyzer();
        }
        return analyzer;
    }

    private IndexWriterConfig getIndexConfig()
    {
        if( indexConfig == null )
        {
            // Lucene allows a given config to be used by only one writer, so
            // releaseLuceneResources clears it together with the writer.
            indexConfig = new IndexWriterConfig( Version.LUCENE_47, getAnalyzer() );
        }
        return indexConfig;
    }

    /**
     * Copies the whole on-disk index into a RAMDirectory, reading each file once. A null name
     * means SnoIndex here, unlike the write side. If opening fails, the error is logged, the field
     * stays null and null is returned.
     */
    private Directory getIndexDirectoryToRead(String indexDir)
    {
        if( indexDirectory == null )
        {
            synchronized( mutex )
            {
                PropertyReader.loadSystemProperties();
                try
                {
                    if( indexDir == null )
                    {
                        // For example, with data.directory set to /data, this opens
                        // /data/SnoIndex. The branch below opens /data/MapIndex when the name is
                        // "MapIndex", which is the only name used in this class.
                        indexDirectory = new RAMDirectory( FSDirectory.open( new File( PropertyReader.getProperty( "data.directory" ) + File.separator + "SnoIndex" ) ),
                            IOContext.READONCE );
                    }
                    else
                    {
                        indexDirectory = new RAMDirectory( FSDirectory.open( new File( PropertyReader.getProperty( "data.directory" ) + File.separator + indexDir ) ),
                            IOContext.READONCE );
                    }
                }

                catch(IOException e)
                {
                    StackTraceElement[] element = e.getStackTrace();
                    MapLogger.logException( e.getClass() + "\r\n" + "Class Name: " + element[0].getClassName() + "\r\n" + "Method Name: " + element[0].getMethodName()
                            + "\r\n" + "Line Number: " + element[0].getLineNumber() + "\r\n" + "Message: " + e.getMessage() );
                }
            }
        }
        return indexDirectory;
    }

    /**
     * Opens the folder on disk under data.directory. A null name means MapIndex, and other names
     * are trimmed. Errors not thrown from java.io.WinNTFileSystem are thrown to the caller.
     */
    private Directory getIndexDirectoryToWrite(String indexDir) throws IOException
    {
        if( indexDirectory == null )
        {
            PropertyReader.loadSystemProperties();

            try
            {
                if( indexDir == null )
                {
                    indexDirectory = FSDirectory.open( new File( PropertyReader.getProperty( "data.directory" ) + File.separator + "MapIndex" ) );
                }
                else
                {
                    indexDirectory = FSDirectory.open( new File( PropertyReader.getProperty( "data.directory" ) + File.separator + indexDir.trim() ) );
                }
            }
            catch(IOException e)
            {
                // The class of the top stack frame decides whether the missing folder is created
                // and the open is retried.
                String name = e.getStackTrace()[0].getClassName().toString();
                // Only an error from the Windows file system leads to creating the folder and,
                // once it is made, trying again. The retry stores its result in indexDirectory,
                // which is then returned.
                if( name.equals( "java.io.WinNTFileSystem" ) )
                {
                    // if the index folder does not exist, create it and retry
                    if( indexDir == null )
                    {
                        // mkdir makes only the last folder. If it returns false, for instance
                        // because the parent is missing, the original exception is rethrown.
                        if( !new File( PropertyReader.getProperty( "data.directory" ) + File.separator + "MapIndex" ).mkdir() )
                        {
                            throw e;
                        }
                    }
                    else
                    {
                        if( !new File( PropertyReader.getProperty( "data.directory" ) + File.separator + indexDir.trim() ).mkdir() )
                        {
                            throw e;
                        }
                    }
                    this.getIndexDirectoryToWrite( indexDir );
                }
                else
                {
                    throw e;
                }
            }
        }
        return indexDirectory;
    }

    /**
     * Delete an index
     *
     * @param indexDir Name of the index to be deleted
     * @return true if deletion successful false otherwise
     */
    boolean deleteIndex(String indexDir)
    {
        String[] listFile;
        try
        {
            // Cleared first so that a RAM copy cached by a read is not reused. The getter must
            // open the folder on disk for the deletes to take effect there.
            this.setIndexDirectory( null );
            indexDirectory = this.getIndexDirectoryToWrite( indexDir );
            if( null == indexDirectory )
            {
                System.out.println( "Path is invalid" );
                return false;
            }
            else
            {
                // Lists every file name in the index folder. Each of them is deleted, but the
                // folder itself stays, so createIndex can reopen it.
                listFile = indexDirectory.listAll();
                if( null != listFile )
                {
                    for( int numOfDeletedFile = 0; numOfDeletedFile < listFile.length; numOfDeletedFile++ )
                    {
                        indexDirectory.deleteFile( listFile[numOfDeletedFile].toString() );
                    }
                }
            }
        }
        catch(IOException e)
        {
            StackTraceElement[] element = e.getStackTrace();
            MapLogger.logException( e.getClass() + "\r\n" + "Class Name: " + element[0].getClassName() + "\r\n" + "Method Name: " + element[0].getMethodName()
                    + "\r\n" + "Line Number: " + element[0].getLineNumber() + "\r\n" + "Message: " + e.getMessage() );
            // Cleared on failure too, so that a directory left half-used is not handed to a later
            // read or write.
            this.setIndexDirectory( null );
            return false;
        }
        // The field is cleared again so the next getter opens afresh. true is returned only when
        // no IOException was logged and the directory was not null.
        this.setIndexDirectory( null );
        return true;
    }

    private void setIndexDirectory(Directory indexDirectory)
    {

        this.indexDirectory = indexDirectory;
    }

    /**
     * Closes the cached reader and directory and drops the cached objects so the next call opens
     * a fresh writer, reader and directory. The
     * config goes too, because Lucene does not let one IndexWriterConfig serve a second writer.
     * The searcher is not cleared.
     */
    private void releaseLuceneResources()
    {
        // Closes the reader before the directory it reads from. An IOException is only logged, and
        // the fields below are still set to null, so the next call always opens new objects.
        try
        {
            if( indexReader != null )
                indexReader.close();
            if( indexDirectory != null )
                indexDirectory.close();
        }
        catch(IOException e)
        {
            MapLogger.logException( e.getClass() + "\r\n" + "Message: " + e.getMessage() );
        }
        // The writer is dropped but not closed here. createIndex closes it, or rolls it back,
        // before calling this method.
        indexWriter = null;
        indexDirectory = null;
        indexReader = null;
        indexConfig = null;

    }

    /**
     * creates index on provided target folder
     *
     * @param indexDir name of the index folder to be created
     * @return true if creation successful, false otherwise
     */
    boolean createIndex(String indexDir)
    {

        Statement connectionStmt = null;
        Connection connection = null;

        try
        {
            long offsetSCTIndex = 10;
            System.out.println( "Loading System Properties ..." );
            PropertyReader.loadSystemProperties();
            // Page size. Each pass asks QueryManager for up to this many rows, starting at
            // startRecord.
            long recordNo = 100000;
            // The writer is opened before the database connection. If the connection fails and
            // false is returned at the next step, the finally block still sees the writer and
            // rolls it back.
            IndexWriter indexWriterObject = this.getIndexWriter( indexDir );
            QueryManager queryManager = new QueryManager();
            long startRecord = 0;
            System.out.println( "Reading database properties ..." );
            try
            {
                connection = ConnectionManager.getConnection();
                connectionStmt = connection.createStatement();
                System.out.println( "Database Path : " + PropertyReader.getProperty( "data.directory" ) );
            }
            catch(SQLException e)
            {
                System.out.println( "Database connection Failed ..." );
                return false;
            }

            // ICD_Map
            if( null != indexDir && !indexDir.equals( "" ) && indexDir.equals( "MapIndex" ) )
            {

                String tableName = "der2_refset_snomedctmapicd";

                // An empty table skips the loop, but an empty index is still committed, and the
                // method returns true.
                long totalRecords = DBUtil.getTotalRows( tableName, connectionStmt, null );
                System.out.println( "Total number of ICD_Map records needs to be indexed : " + totalRecords );
                queryManager.setOffset( startRecord );
                queryManager.setNumberOfRecords( recordNo );
                System.out.println( "Indexes are going to generate ... Please wait while index generation gets complete ..." );

                if( totalRecords > 0 )
                {
                    while(true)
                    {
                        System.out.println( "Number of records which are indexed till now : " + startRecord + " / " + totalRecords );
                        // Adds one page of rows to the writer. For example, with 250000 rows,
                        // pages start at 0, 100000 and 200000. After the third page startRecord is
                        // 300000, which is not below the total, so the loop reports completion and
                        // stops.
                        this.addICDMapDocument( queryManager.getDomain( tableName, startRecord, totalRecords ) );
                        startRecord = startRecord + recordNo;
                        queryManager.setOffset( startRecord );
                        queryManager.setNumberOfRecords( recordNo );
                        if( totalRecords > startRecord )
                        {
                            continue;
                        }
                        if( startRecord < totalRecords )
                        {
                            System.out.println( "ICD_Map index generation process interrupted !!!" );
                            return false;
                        }
                        System.out.println( "Number of records which are indexed till now : " + totalRecords + " / " + totalRecords );
                        System.out.println( "ICD_Map index generation process completed !!!" );
                        break;
                    }
                }
                // getIndexWriter returns the cached writer here. Commit must come before close,
                // because close alone is what this code relies on only after the documents are
                // saved.
                this.getIndexWriter( indexDir ).commit();
                this.getIndexWriter( indexDir ).close();
                // Setting the writer field to null here is what stops the finally block from
                // rolling back a writer that is already closed.
                this.releaseLuceneResources();
            }

        }
        catch(IOException | SQLException | ParseException e)
        {
            StackTraceElement[] element = e.getStackTrace();
            String errorMessage = e.getClass() + "\r\n" + "Class Name: " + element[0].getClassName() + "\r\n" + "Method Name: " + element[0].getMethodName()
                    + "\r\n" + "Line Number: " + element[0].getLineNumber() + "\r\n" + "Message: " + e.getMessage();
            // Both kinds of failure are logged the same way; only the console message differs.
            if( e instanceof IOException )
            {
                System.out.println( "Reading writting issue ..." );
            }
            else
            {
                System.out.println( "Database connection issue ... " );
            }
            MapLogger.logException( errorMessage );
            return false;

        }
        finally
        {
            // A writer still open here was not committed; it is rolled back so its lock is freed.
            if( indexWriter != null )
            {
                try
                {
                    // Rollback throws away the documents that were not committed and frees the
                    // index lock, so a later createIndex can open a writer.
                    indexWriter.rollback();
                }
                catch(IOException ie)
                {
                    MapLogger.logException( ie.getClass() + "\r\n" + "Message: " + ie.getMessage() );
                }
                this.releaseLuceneResources();
            }
            try
            {
                // The statement is closed before the connection it came from.
                if( connectionStmt != null )
                    connectionStmt.close();
                if( connection != null )
                    connection.close();
            }

            catch(SQLException se)
            {
                StackTraceElement[] element = se.getStackTrace();
                String errorMessage = se.getClass() + "\r\n" + "Class Name: " + element[0].getClassName() + "\r\n" + "Method Name: " + element[0].getMethodName()
                        + "\r\n" + "Line Number: " + element[0].getLineNumber() + "\r\n" + "Message: " + se.getMessage();
                MapLogger.logException( "Database connection is not closed" );
                MapLogger.logException( errorMessage );
            }
        }
        return true;
    }

    /**
     * Turns each hit into a MappingComponent by reading its stored fields through the cached
     * searcher. This is the same searcher search just used, because the reader is still cached. A
     * number that fails to parse throws NumberFormatException, and the caller turns that into a
     * null result.
     */
    private List<MappingComponent> getICDMap(ScoreDoc[] aScoreDocs) throws IOException, ParseException
    {

        List<MappingComponent> componentIndexList = new ArrayList<MappingComponent>();
        for( int i = 0; i < aScoreDocs.length; ++i )
        {
            int iDocId = aScoreDocs[i].doc;
            Document aDocument = getIndexSearcher( getIndexReader( "MapIndex" ) ).doc( iDocId );
            MappingComponent mappingComponent = new MappingComponent();

            mappingComponent.setId( aDocument.get( "der2_refset_snomedctmapicd.ID" ) );
            mappingComponent.setEffectiveTime( simpleDateFormatterObj.parse( aDocument.get( "der2_refset_snomedctmapicd.EFFECTIVETIME" ) ) );
            mappingComponent.setActive( Byte.parseByte( aDocument.get( "der2_refset_snomedctmapicd.ACTIVE" ) ) );
            mappingComponent.setModuleId( Long.parseLong( (aDocument.get( "der2_refset_snomedctmapicd.MODULEID" ) ) ) );
            mappingComponent.setRefsetId( Long.parseLong( (aDocument.get( "der2_refset_snomedctmapicd.REFSETID" ) ) ) );
            mappingComponent.setReferencedComponentId( Long.parseLong( (aDocument.get( "der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID" ) ) ) );
            mappingComponent.setMapGroup( Integer.parseInt( (aDocument.get( "der2_refset_snomedctmapicd.MAPGROUP" ) ) ) );
            mappingComponent.setMapPriority( Integer.parseInt( (aDocument.get( "der2_refset_snomedctmapicd.MAPPRIORITY" ) ) ) );
            mappingComponent.setMapRule( (aDocument.get( "der2_refset_snomedctmapicd.MAPRULE" ) ) );
            mappingComponent.setMapAdvice( (aDocument.get( "der2_refset_snomedctmapicd.MAPADVICE" ) ) );
            mappingComponent.setMapTarget( (aDocument.get( "der2_refset_snomedctmapicd.MAPTARGET" ) ) );
            mappingComponent.setCorrelationId( Long.parseLong( (aDocument.get( "der2_refset_snomedctmapicd.CORRELATIONID" ) ) ) );
            mappingComponent.setMapCategoryId( Long.parseLong( (aDocument.get( "der2_refset_snomedctmapicd.MAPCATEGORYID" ) ) ) );
            componentIndexList.add( mappingComponent );

        }

        // Closes the reader and the RAM copy once every hit has been read. As a result, each
        // lookup loads the index from disk again.
        this.releaseLuceneResources();
        return componentIndexList;
    }

    /**
     * Uses the indexWriter field directly, so getIndexWriter must have run first, as it does in
     * createIndex. Every value is stored and analyzed as text. Non-string values go through + "",
     * so a null rule, advice or target is stored as the text "null".
     */
    private IndexWriter addICDMapDocument(List<MappingComponent> lstMappingCompo) throws IOException
    {
        for( MappingComponent mappingCompo : lstMappingCompo )
        {
            Document aDoc = new Document();
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.ID", mappingCompo.getId(), Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.EFFECTIVETIME", mappingCompo.getEffectiveTime() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.ACTIVE", mappingCompo.getActive() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.MODULEID", mappingCompo.getModuleId() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.REFSETID", mappingCompo.getRefsetId() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID", mappingCompo.getReferencedComponentId() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.MAPGROUP", mappingCompo.getMapGroup() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.MAPPRIORITY", mappingCompo.getMapPriority() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.MAPRULE", mappingCompo.getMapRule() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.MAPADVICE", mappingCompo.getMapAdvice() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.MAPTARGET", mappingCompo.getMapTarget() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.CORRELATIONID", mappingCompo.getCorrelationId() + "", Field.Store.YES ) );
            aDoc.add( new TextField( "der2_refset_snomedctmapicd.MAPCATEGORYID", mappingCompo.getMapCategoryId() + "", Field.Store.YES ) );

            // The document is only buffered here. It becomes searchable after the commit in
            // createIndex.
            indexWriter.addDocument( aDoc );
        }
        return indexWriter;
    }

    /**
     * Looks up the active map components of a referenced component, keeping only the two
     * accepted map categories and one component per map target.
     *
     * @param recordId referenced component id to look up
     * @return the map components found, or null on failure
     */
    List<MappingComponent> getICDMap(String recordId)
    {
        // A null id skips the lookup and returns null.
        if( recordId != null )
        {

            IndexReader aReader = null;
            IndexSearcher aSearcher = null;
            Object populatorForMap = null;

            PropertyReader.loadSystemProperties();

            // For id 12345 the query text is
            // der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID:12345 AND
            // der2_refset_snomedctmapicd.ACTIVE:1. Both terms go through the same analyzer that
            // was used to index them.
            String searchTerm = recordId;
            String searchField = "der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID";
            // Create the query parser with the field search
            QueryParser qpMap = new QueryParser( Version.LUCENE_47, searchField, getAnalyzer() );
            // Create the query
            StringBuilder searchInIndex = new StringBuilder( searchField + ":" + searchTerm + " AND " + "der2_refset_snomedctmapicd.ACTIVE" + ":" + 1 );
            // Permits a term that starts with * or ?, which a referenced component id passed in as
            // text could contain.
            qpMap.setAllowLeadingWildcard( true );

            try
            {
                Object queryException = null;
                Query query = null;
                query = qpMap.parse( searchInIndex.toString().trim() );
                ScoreDoc[] scoreDocs;
                // The hit limit comes from the configured search return limit when it is set, and
                // is otherwise 200000. A value that is not a number fails Integer.parseInt, and
                // the general catch returns null.
                if( EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue() != null )
                {
                    scoreDocs = search( query, Integer.parseInt( EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue() ), true, "MapIndex" );
                }
                else
                {
                    scoreDocs = search( query, 200000, true, "MapIndex" );
                }
                mappingComponentList = this.getICDMap( scoreDocs );
                mappingComponentListIterator = mappingComponentList.listIterator();
                mapMC = new HashMap<String, MappingComponent>();
                while( mappingComponentListIterator.hasNext() )
                {
                    MappingComponent mp = mappingComponentListIterator.next();
                    Long categoryId = mp.getMapCategoryId();

                    // categoryId is unboxed for the comparison, so the values are compared as
                    // numbers, not as objects. Rows whose category is not one of these two ids are
                    // removed from the list.
                    if( categoryId != Long.parseLong( "447637006" ) && categoryId != Long.parseLong( "447639009" ) )
                    {
                        mappingComponentListIterator.remove();
                        continue;
                    }

                    // Keyed by target, so a later row with the same target replaces an earlier
                    // one. Only the last row for each target in hit order is kept.
                    mapMC.put( mp.getMapTarget(), mp );

                }
                Set<String> keys = mapMC.keySet();

                // Rebuilt in HashMap key order, not hit order. ICDMapAgent sorts the result again
                // by group and priority, so this order does not matter there.
                mappingComponentList = new ArrayList<MappingComponent>();

                for( String mapTarget : keys )
                {
                    mappingComponentList.add( mapMC.get( mapTarget ) );
                }
                // The list reference is taken before the finally block sets the field to null, so
                // the caller still gets the filled list.
                return mappingComponentList;
            }
            catch(IOException | ParseException e)
            {
                StackTraceElement[] element = e.getStackTrace();
                String errorMessage = e.getClass() + "\r\n" + "Class Name: " + element[0].getClassName() + "\r\n" + "Method Name: " + element[0].getMethodName()
                        + "\r\n" + "Line Number: " + element[0].getLineNumber() + "\r\n" + "Message: " + e.getMessage();
                System.out.println( "Reading writting issue ..." );
                MapLogger.logException( errorMessage );
            }
            catch(Exception e)
            {
                StackTraceElement[] element = e.getStackTrace();
                MapLogger.logException( e.getClass() + "\r\n" + "Class Name: " + element[0].getClassName() + "\r\n" + "Method Name: " + element[0].getMethodName()
                        + "\r\n" + "Line Number: " + element[0].getLineNumber()
                        + "\r\n" + "Message: " + e.getMessage() );
                return null;
            }
            finally
            {
                // Runs on every path, including a successful return. Clearing the fields keeps no
                // lookup state between calls.
                mappingComponentList = null;
                mappingComponentListIterator = null;
                mapMC = null;
                aReader = null;
                aSearcher = null;
                populatorForMap = null;
            }
        }
        // Reached for a null id, and also after an IOException or ParseException. That catch only
        // logs, so control falls through to here.
        return null;
    }

    private ScoreDoc[] search(Query query, int limit, boolean index, String indexDir) throws IOException
    {
        int offsetSize = 100000;

        TopScoreDocCollector collector;
        PropertyReader.loadSystemProperties();
        String searchFldName = null;
        // A limit of zero is replaced by a cap of 200000 hits. The boolean tells the collector
        // whether documents arrive in order.
        if( limit == 0 )
        {
            offsetSize = offsetSize + limit;
            collector = TopScoreDocCollector.create( 200000, index );
        }
        else
        {
            collector = TopScoreDocCollector.create( limit, index );
        }
        // With no reader, no search is run, and the empty collector gives a zero-length array.
        // getICDMap then builds an empty list from it.
        if( this.getIndexReader( indexDir ) != null )
        {
            this.getIndexSearcher( this.getIndexReader( indexDir ) ).search( query, collector );
        }
        return collector.topDocs().scoreDocs;
    }
}
