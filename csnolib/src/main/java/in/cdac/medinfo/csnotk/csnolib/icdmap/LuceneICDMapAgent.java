/*
 * Builds a Lucene index of ICD mapping rows read from the database table
 * der2_refset_snomedctmapicd, and looks up a referenced component id in that index. createIndex
 * reads the table in pages of 200000 rows through QueryManager and turns each row into a document
 * of stored string fields through addICDMapDocument. It then commits and closes the writer and
 * drops the cached reader and searcher. getICDMap(String) parses a query on the referenced
 * component id and the active flag, runs search, rebuilds components from the stored fields, and
 * keeps one component per map target for two map category ids. The writer, reader, searcher,
 * analyzer, config and directory are lazily built instance fields shared by both paths.
 * indexDirectory serves both the read and the write getters, so whichever getter opens it first
 * fixes its path until it is reset.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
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
import org.apache.lucene.store.MMapDirectory;

/**
 * This class is used for creating and searching the lucene index of the ICDMap Refset
 * 
 */
class LuceneICDMapAgent {

    /** List to hold ICDMapping components */
	private List<MappingComponent> mappingComponentList = null;
	
	/** List Iterator to navigate ICDMapping components */
	private ListIterator<MappingComponent> mappingComponentListIterator = null;
	
	/** Map to hold valid Mapping components */ 
	private Map<String, MappingComponent> mapMC = null;

	private static final long serialVersionUID = 1L;
	
	/** used for lucene to write index */
    private IndexWriter indexWriter = null;

    /** used for lucene to search and retrieve index */
    private IndexSearcher searcher = null;

    /** analyzer used by lucene to analyze text */
    private Analyzer analyzer = null;

    /** used to configure lucene */
    private IndexWriterConfig indexConfig = null;

    /** used by lucene to save index or get index */
    private Directory indexDirectory = null;

    /** used for lucene to read index */
    private IndexReader indexReader = null;

    /** used for synchronization of threads */
    private static Object mutex = new Object();

    /**
     * Default Constructor
     */
    LuceneICDMapAgent() {
    }

    /**
     * It is used to get IndexWriter instance
     * 
     * @param directoryName
     * @return IndexWriter
     * @throws IOException
     */
    private IndexWriter getIndexWriter(String directoryName) throws IOException {
        // Built once per agent; later calls ignore directoryName and return the cached writer. If
        // indexDirectory already holds a directory, that one is reused rather than the one named
        // here.
        if (indexWriter == null) {
            indexWriter = new IndexWriter(getIndexDirectoryToWrite(directoryName), getIndexConfig());
        }
        return indexWriter;
    }

    /**
     * It is used to get IndexReader instance
     * 
     * @param directoryName
     * @return IndexReader
     * @throws IOException
     */
    private IndexReader getIndexReader(String directoryName) throws IOException {
        // Returns null when the read directory could not be opened; callers check for null before
        // searching.
        if (indexReader == null) {
            synchronized (mutex) {
                // The second call returns the directory cached by the first, so only one directory
                // is opened.
                if (getIndexDirectoryToRead(directoryName) != null) {
                    indexReader = DirectoryReader.open(getIndexDirectoryToRead(directoryName));
                }
            }
        }
        return indexReader;
    }

    /**
     * It is used to get IndexSearcher instance
     * 
     * @param reader
     * @return IndexSearcher
     */
    private IndexSearcher getIndexSearcher(IndexReader reader) {
        // The searcher is bound to the reader it gets and is rebuilt only after createIndex
        // resets it together with the reader.
        if (searcher == null) {
            searcher = new IndexSearcher(reader);
        }

        return searcher;
    }

    /**
     * It is used to get Analyzer instance
     * 
     * @return Analyzer
     */
    private Analyzer getAnalyzer() {
        // The same analyzer instance feeds both the writer config and the QueryParser in
        // getICDMap(String).
        if (analyzer == null) {
            analyzer = new SpecialCharAnalyzer();
        }
        return analyzer;
    }

    /**
     * It is used to get IndexWriterConfig instance
     * 
     * @return IndexWriterConfig
     */
    private IndexWriterConfig getIndexConfig() {
        // Lucene lets an IndexWriterConfig back only one IndexWriter, which is why
        // releaseLuceneResources clears this field before the next writer is built.
        if (indexConfig == null) {
            indexConfig = new IndexWriterConfig(getAnalyzer());
        }
        return indexConfig;
    }

    /**
     * It is used to get directory where index has to be maintained
     * 
     * @return Directory used for storing and retrieving index
     */
    private Directory getIndexDirectoryToRead(String directoryName) {
    	
    	Logger logger = LogManager.getLogger(LuceneICDMapAgent.class);
        // On an IOException the error is only logged and the field stays null, which makes
        // getIndexReader return null. With a null name the path is data.directory/SnoIndex.
        if (indexDirectory == null) {
            synchronized (mutex) {
                PropertyReader.loadSystemProperties();
                
                try {
                	if (directoryName == null) {
	                    indexDirectory = new MMapDirectory(Paths.get(new File(PropertyReader.getProperty("data.directory")
	                                + File.separator + "SnoIndex").getAbsolutePath()));
                	} else {
	                    indexDirectory = new MMapDirectory(Paths.get(new File(PropertyReader.getProperty("data.directory")
	                                + File.separator + directoryName).getAbsolutePath()));
                	}
                } catch (IOException e) {
					logger.error(LoggerUtility.MapICDException, LoggerUtility
							.createErrorMessage(e));
                }
            }
        }
        return indexDirectory;
    }
    
    /**
     * This method will get the index directory for operations of write
     * 
     * @return Directory used for writing index
     * @throws IOException
     *             IOException is thrown
     */
    private Directory getIndexDirectoryToWrite(String directoryName) throws IOException {
        // With a null name the path is data.directory/MapIndex; a given name is trimmed before it
        // is used. Unlike the read getter, this one does not take the mutex.
        if (indexDirectory == null) {
            PropertyReader.loadSystemProperties();
            
            try {
            	if (directoryName == null){
            		indexDirectory = FSDirectory.open(Paths.get(new File(PropertyReader
            				.getProperty("data.directory")
            				+ File.separator + "MapIndex").getAbsolutePath()));
            	} else {
            		indexDirectory = FSDirectory.open(Paths.get(new File(PropertyReader
            				.getProperty("data.directory")
            				+ File.separator + directoryName.trim()).getAbsolutePath()));
            	}
            } catch (IOException e) {
                // on Windows file systems the missing directory is created
                // explicitly and opening is retried
                if (e.getStackTrace()[0].getClassName().toString().equals("java.io.WinNTFileSystem")) {
                	if (directoryName == null){
                    	new File(PropertyReader.getProperty("data.directory")
                                + File.separator + "MapIndex").mkdir();	
                	} else {
                		new File(PropertyReader.getProperty("data.directory") 
                				+ File.separator + directoryName.trim()).mkdir();		
                	}
                    // The recursive call stores the opened directory in indexDirectory, and the
                    // outer call then returns that field. Outside the Windows case an open failure
                    // leaves the field null.
                    getIndexDirectoryToWrite(directoryName);
                }
            }
        }
        return indexDirectory;
    }
    
    /**
     * It is used to delete old index if exists
     * 
     * @return boolean false if the index path is invalid or deletion fails, otherwise true
     */
    boolean deleteIndex(String directoryName) {
    	
    	Logger logger = LogManager.getLogger(LuceneICDMapAgent.class);
    	
        try {
        	 
            // Clears any cached directory, so the write directory for this name is opened fresh
            // rather than reusing one opened for reading or for another name.
            setIndexDirectory(null);
 
            indexDirectory = getIndexDirectoryToWrite(directoryName);
 
            // Null means the open failed without an exception reaching here.
            if (indexDirectory == null) {
                logger.info(LoggerUtility.ConsoleWithLog, "Path is invalid");
                return false;
            }
 
            // Deletes every file listed at the top level of the directory, including any earlier
            // commit.
            String[] fileNames = indexDirectory.listAll();
            if (fileNames != null) {
                for (int i = 0; i < fileNames.length; i++) {
                    indexDirectory.deleteFile(fileNames[i].toString());
                }
            }
        } catch (IOException e) {
			logger.error(LoggerUtility.MapICDException, LoggerUtility
					.createErrorMessage(e));
            setIndexDirectory(null);
            return false;
        }
        
        // Clears the field again so the next getter reopens the directory and does not reuse this
        // one.
        setIndexDirectory(null);
        return true;
    }
    
    /**
     * It is used to set the index directory
     * 
     * @param indexDirectory
     */
    private void setIndexDirectory(Directory indexDirectory) {
        this.indexDirectory = indexDirectory;
    }
    
    /**
     * This method will release all Lucene related resources
     */
    private void releaseLuceneResources() {
        // Only drops the references and closes nothing. The writer is closed or rolled back before
        // this runs, and a new config is needed for the next writer.
        indexWriter = null;
        indexDirectory = null;
        indexConfig = null;
    }

    /**
     * It is used to create index
     * @return boolean false if index creation fails, otherwise true
     */
    boolean createIndex(String directoryName) {

    	Logger logger = LogManager.getLogger(LuceneICDMapAgent.class);
    	Statement statement = null;
        Connection connection = null;
        
        try {
            // The initial batch size is replaced by 200000 below, and that value is the step for
            // each page.
            long totalRows = 0, offset = 0, noOfRecords = 10;
            logger.info(LoggerUtility.ConsoleWithLog, "Loading System Properties ...");
            PropertyReader.loadSystemProperties();
            
            noOfRecords = 200000;
            // The writer is opened before the database connection, so the rollback in finally also
            // covers a failed connection.
            getIndexWriter(directoryName);
            QueryManager queryManager = new QueryManager();
   
            try {
                logger.info(LoggerUtility.ConsoleWithLog, "Reading database properties ...");
                connection = ConnectionManager.getConnection();
                statement = connection.createStatement();
                logger.info(LoggerUtility.ConsoleWithLog, "Database Path : {}", PropertyReader
                                .getProperty("data.directory"));
            } catch (SQLException e) {
            	logger.error(LoggerUtility.ConsoleWithMapICDException, "Database connection Failed ...");
                return false;
            }
            
            // Only the name "MapIndex" indexes anything. For any other name, including null, the
            // method returns true with nothing added, and finally rolls back the writer opened
            // above.
            if ((directoryName != null) && !"".equals(directoryName) 
            		&& "MapIndex".equals(directoryName)) {
            	
	            // Creates index for icd mapping
	            totalRows = DBUtil.getTotalRows("der2_refset_snomedctmapicd", statement, null);
	            // A table with zero rows skips the loop but still commits, leaving an empty index.
	            logger.info(LoggerUtility.ConsoleWithLog,
	                    "Total number of ICD_Map records needs to be indexed : {}", totalRows);
	            queryManager.setOffset(offset);
	            queryManager.setNumberOfRecords(noOfRecords);
	            logger
	                    .info(LoggerUtility.ConsoleWithLog,
	                            "Indexes are going to generate ... Please wait while index generation completes ...");
	            if (totalRows > 0) {
	                // Pages advance by 200000 until offset reaches totalRows. For 450000 rows the
	                // offsets are 0, 200000 and 400000, and after the third page offset becomes
	                // 600000 and the loop ends.
	                do {
	                	logger.info(LoggerUtility.ConsoleWithLog,
	                            "Number of records which are indexed till now : {} / {}", offset,
	                            totalRows);
	                    // Each page of components becomes documents in the shared writer; nothing
	                    // is committed until after the loop.
	                    addICDMapDocument(queryManager.getDomain("der2_refset_snomedctmapicd",
	                            offset, totalRows));
	                    offset += noOfRecords;
	                    queryManager.setOffset(offset);
	                    queryManager.setNumberOfRecords(noOfRecords);
	                } while (totalRows > offset);
	
	                if (offset < totalRows) {
	                	logger.info(LoggerUtility.ConsoleWithLog,
	                            "ICD_Map index generation process interrupted !!!");
	                    return false;
	                } else {
	                	logger.info(LoggerUtility.ConsoleWithLog,
	                            "Number of records which are indexed till now : {} / {}", totalRows,
	                            totalRows);
	                	logger.info(LoggerUtility.ConsoleWithLog,
	                        "ICD_Map index generation process completed !!!");	
	                }
	            }
	
	            // On success releaseLuceneResources clears indexWriter, so the rollback in finally
	            // is skipped. Closing the old reader and clearing the searcher makes the next
	            // search open a reader that sees this commit.
	            getIndexWriter(directoryName).commit();
	            getIndexWriter(directoryName).close();
	            releaseLuceneResources();
	            closeIndexReader();
	            searcher = null;
            }
            return true;
        } catch (IOException | SQLException | ParseException e) {
        	
        	
        	// An IOException gets the read/write message; SQLException and ParseException share
        	// the database message.
        	if (e instanceof IOException) {				
        		logger.error(LoggerUtility.ConsoleWithMapICDException, "Reading writing issue ...");
        	} else {
        		logger.error(LoggerUtility.ConsoleWithMapICDException, "Database connection issue ... ");
        	}
			logger.error(LoggerUtility.MapICDException, LoggerUtility
					.createErrorMessage(e));
            return false;
        } finally {
        	// On every failure path indexWriter is still set, so rollback discards the uncommitted
        	// documents and closes the writer before the references are dropped.
        	if (indexWriter != null) {
        		try {
        			indexWriter.rollback();
        		} catch (IOException e) {
        			logger.error(LoggerUtility.MapICDException, LoggerUtility
        					.createErrorMessage(e));
        		}
        		releaseLuceneResources();
        	}
			try {
				// The statement is closed before the connection it was created from.
				if (statement != null) {
					statement.close();
				}

				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				logger.error(LoggerUtility.ConsoleWithMapICDException, 
						"Database connection is not closed");
				logger.error(LoggerUtility.MapICDException, LoggerUtility
						.createErrorMessage(e));
			}
        }
       
    }

    /**
     * This method builds icd mapping components from the documents of the
     * search results
     * 
     * @param searchResults
     * 
     * @return List of mapping components
     * @throws IOException
     *             when fails to read the index
     */
    private List<MappingComponent> getICDMap(ScoreDoc[] searchResults) throws IOException, ParseException {
        List<MappingComponent> mcList = new ArrayList<MappingComponent>();
        // Parses the EFFECTIVETIME text back into a date with an English-locale pattern, matching
        // the string form that addICDMapDocument stored.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        IndexSearcher mapSearcher = null;
        Document doc = null;

        // If the MapIndex reader cannot be opened, an empty list is returned.
        if (getIndexReader("MapIndex") != null) {
            // The searcher is the one search used, so the doc ids in searchResults refer to the
            // same reader.
            mapSearcher = getIndexSearcher(indexReader);
            try {
                for (int i = 0; i < searchResults.length; i++) {
                    doc = mapSearcher.doc(searchResults[i].doc);
                    MappingComponent mappingComponent = new MappingComponent();
                    mappingComponent.setId(doc.get("der2_refset_snomedctmapicd.ID"));
                    // A missing stored field makes doc.get return null, so the numeric parses
                    // throw NumberFormatException. In getICDMap(String) that exception is caught
                    // by the general catch, which returns null.
                    mappingComponent.setEffectiveTime(sdf.parse(doc.get("der2_refset_snomedctmapicd.EFFECTIVETIME")));
                    mappingComponent.setActive(Byte.parseByte(doc.get("der2_refset_snomedctmapicd.ACTIVE")));
                    mappingComponent.setModuleId(Long.parseLong(doc.get("der2_refset_snomedctmapicd.MODULEID")));
                    mappingComponent.setRefsetId(Long.parseLong(doc.get("der2_refset_snomedctmapicd.REFSETID")));
                    mappingComponent.setReferencedComponentId(Long.parseLong(doc.get("der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID")));
                    mappingComponent.setMapGroup(Integer.parseInt(doc.get("der2_refset_snomedctmapicd.MAPGROUP")));
                    mappingComponent.setMapPriority(Integer.parseInt(doc.get("der2_refset_snomedctmapicd.MAPPRIORITY")));                   
                    mappingComponent.setMapRule(doc.get("der2_refset_snomedctmapicd.MAPRULE"));
                    mappingComponent.setMapAdvice(doc.get("der2_refset_snomedctmapicd.MAPADVICE"));                   
                    mappingComponent.setMapTarget(doc.get("der2_refset_snomedctmapicd.MAPTARGET"));
                    mappingComponent.setCorrelationId(Long.parseLong(doc.get("der2_refset_snomedctmapicd.CORRELATIONID")));
                    mappingComponent.setMapCategoryId(Long.parseLong(doc.get("der2_refset_snomedctmapicd.MAPCATEGORYID")));
                    
                    mcList.add(mappingComponent);
                }
            } finally {
            	doc = null;		
            	
                mapSearcher = null;
                sdf = null;
            }
        }
        return mcList;
    }

    /**
     * This method will add Document for the parameters passed
     * 
     * @return IndexWriter useful for creating indexes
     * @throws IOException
     *             when fails to create lucene document
     */
    private IndexWriter addICDMapDocument(List<MappingComponent> mcList) throws IOException {
        // The field objects are built once and reused for every document, with only their values
        // reset; addDocument indexes each document before the next values are set. StringField
        // indexes the whole value as one untokenized term and also stores it.
        StringField mapID = new StringField("der2_refset_snomedctmapicd.ID", "", Field.Store.YES);
        StringField mapEffectiveTime = new StringField("der2_refset_snomedctmapicd.EFFECTIVETIME", "",
                Field.Store.YES);
        StringField mapActive = new StringField("der2_refset_snomedctmapicd.ACTIVE", "", Field.Store.YES);
        StringField mapModuleID = new StringField("der2_refset_snomedctmapicd.MODULEID", "", Field.Store.YES);
        StringField refsetID = new StringField("der2_refset_snomedctmapicd.REFSETID", "", Field.Store.YES);
        StringField referencedComponentId = new StringField("der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID", "",
                Field.Store.YES);
        StringField mapGroup = new StringField("der2_refset_snomedctmapicd.MAPGROUP", "", Field.Store.YES);
        StringField mapPriority = new StringField("der2_refset_snomedctmapicd.MAPPRIORITY", "", Field.Store.YES);
        StringField mapRule = new StringField("der2_refset_snomedctmapicd.MAPRULE", "", Field.Store.YES);
        StringField mapAdvice = new StringField("der2_refset_snomedctmapicd.MAPADVICE", "", Field.Store.YES);
        StringField mapTarget = new StringField("der2_refset_snomedctmapicd.MAPTARGET", "", Field.Store.YES);
        StringField correlationId = new StringField("der2_refset_snomedctmapicd.CORRELATIONID",  "", Field.Store.YES);
        StringField mapCategoryId= new StringField("der2_refset_snomedctmapicd.MAPCATEGORYID", "", Field.Store.YES);
        Document doc = null;
        
        
        for (MappingComponent mc : mcList) {
            doc = new Document();
            mapID.setStringValue(mc.getId());
            // Each value is stored as its string form, e.g. an active byte of 1 becomes "1", which
            // the query term ACTIVE:1 matches. A null object becomes the text "null".
            mapEffectiveTime.setStringValue("" + mc.getEffectiveTime());
            mapActive.setStringValue("" + mc.getActive());
            mapModuleID.setStringValue("" + mc.getModuleId());
            refsetID.setStringValue("" + mc.getRefsetId());
            referencedComponentId.setStringValue("" + mc.getReferencedComponentId());
            mapGroup.setStringValue("" + mc.getMapGroup());
            mapPriority.setStringValue("" + mc.getMapPriority());
            mapRule.setStringValue("" + mc.getMapRule());
            mapAdvice.setStringValue("" + mc.getMapAdvice());
            mapTarget.setStringValue("" + mc.getMapTarget());
            correlationId.setStringValue("" + mc.getCorrelationId());
            mapCategoryId.setStringValue("" + mc.getMapCategoryId());
            
            doc.add(mapID);
            doc.add(mapEffectiveTime);
            doc.add(mapActive);
            doc.add(mapModuleID);
            doc.add(refsetID);
            doc.add(referencedComponentId);
            doc.add(mapGroup);            
            doc.add(mapPriority);            
            doc.add(mapRule); 
            doc.add(mapAdvice);
            doc.add(mapTarget);
            doc.add(correlationId);
            doc.add(mapCategoryId);                               
            // Uses the field directly, so getIndexWriter must already have run, as createIndex
            // does before the loop.
            indexWriter.addDocument(doc);
        }
        return indexWriter;
    }

    /**
     * It is used to fetch complete icd mapping for referenced component id based on referenced component id
     * 
     * @param searchString
     * @return List of active mapping components, or null on failure
     */
    List<MappingComponent> getICDMap(String searchString) {
    	
    	Query query = null;
        QueryParser qp = null;

        ScoreDoc[] searchResults = null;
        StringBuilder sb = null;
        Logger logger = LogManager.getLogger(LuceneICDMapAgent.class);
        
        
        // A null searchString skips the search and returns null.
        if (searchString != null) {
        	try {
        		query = null;
                qp = null;
                sb = null;

                PropertyReader.loadSystemProperties();
                String field = "der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID";
                qp = new QueryParser(field, getAnalyzer());
                // For input 12345 the query text is
                // der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID:12345 AND
                // der2_refset_snomedctmapicd.ACTIVE:1. The input is inserted without escaping, so
                // any query syntax in it is parsed as syntax.
                sb = new StringBuilder(field + ":" + searchString + " AND der2_refset_snomedctmapicd.ACTIVE:1");                

                // Allows patterns such as *45 at the start of a term.
                qp.setAllowLeadingWildcard(true);
                query = qp.parse(sb.toString().trim());

                sb = null;
                // The hit limit comes from the configured return limit, or 200000 if none is set;
                // a configured 0 also becomes 200000 inside search.
                if (EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue() != null) {
                    searchResults = search(query, Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue()), true, "MapIndex");
                } else {
                    searchResults = search(query, 200000, true, "MapIndex");
                }
                
                
                mappingComponentList = getICDMap(searchResults);
                mappingComponentListIterator = mappingComponentList.listIterator();
                mapMC = new HashMap<String, MappingComponent>();
                while (mappingComponentListIterator.hasNext()) {
                    MappingComponent mc = mappingComponentListIterator.next();
                	
                	Long mapCategoryID = mc.getMapCategoryId();
                	// mapCategoryID is unboxed for the comparison, so the ids are compared by
                	// value. Only these two category ids are kept, and every other component is
                	// removed from the list. A null category id throws, which the general catch
                	// turns into a null result.
                	if ( (mapCategoryID == Long.parseLong("447637006")) || 
                			(mapCategoryID == Long.parseLong("447639009"))) {
                		// Components are keyed by map target, so a later hit with the same target
                		// replaces an earlier one and each target appears once.
                		mapMC.put(mc.getMapTarget(), mc);
                	} else {
                		mappingComponentListIterator.remove();
                	}
                }
                // The returned order follows HashMap key iteration, not search score.
                Set<String> keys = mapMC.keySet();
                mappingComponentList = new ArrayList<MappingComponent>();
                for (String key: keys) {
                	mappingComponentList.add(mapMC.get(key));
                }
                // The list reference is taken before finally runs, so clearing the field there
                // does not empty the list the caller receives.
                return mappingComponentList;
                
        	} catch (IOException | ParseException e) {
        		// After logging, control reaches the final return null.
        		logger.error(LoggerUtility.ConsoleWithMapICDException, "MapIndex directory is not available");
				logger.error(LoggerUtility.MapICDException, LoggerUtility
						.createErrorMessage(e));					
        	} catch (Exception e) {                			
				logger.error(LoggerUtility.MapICDException, LoggerUtility
						.createErrorMessage(e));
				return null;
			} finally {		
        		// Clears the shared fields so no results are held between calls.
        		mappingComponentList = null;
        		mappingComponentListIterator = null;
        		mapMC = null;		
        	}                                    	        	
        } 
        
        return null;
    }

    /**
     * Searches Lucene index.
     * 
     * @param query
     *            query object for searching lucene index
     * @param numHits
     *            maximum number of highest document scores
     * @param sortByDocId
     *            currently not used
     * @param directoryName
     *            name of the index directory to search
     * @return Scored document array
     */
    private ScoreDoc[] search(Query query, int numHits, boolean sortByDocId, String directoryName) throws IOException {
        // sortByDocId is not read.
        ScoreDoc[] hits = null;
        int defaultNoOfRecords = 200000;
        TopScoreDocCollector collector = null;
        PropertyReader.loadSystemProperties();
 

        // A zero limit falls back to 200000 hits.
        if (numHits == 0) {
            numHits = defaultNoOfRecords + numHits;
            // Integer.MAX_VALUE as the total-hits threshold makes the collector count every match
            // exactly.
            collector = TopScoreDocCollector.create(defaultNoOfRecords, Integer.MAX_VALUE);
        } else {
            collector = TopScoreDocCollector.create(numHits, Integer.MAX_VALUE);
        }
        
        // Without a reader nothing is collected, and the result is an empty array rather than
        // null.
        if (getIndexReader(directoryName) != null) {
            getIndexSearcher(getIndexReader(directoryName)).search(query, collector);
        }

        hits = collector.topDocs().scoreDocs;
        return hits;
    }

    /**
     * It is used to close the indexreader
     */
    private void closeIndexReader() {
    	
    	Logger logger = LogManager.getLogger(LuceneICDMapAgent.class);
        try {
            // The field is cleared only when close succeeds; after an IOException it still refers
            // to the reader.
            if (indexReader != null)
                indexReader.close();

            indexReader = null;
        } catch (IOException e) {
			logger.error(LoggerUtility.MapICDException, "Error occurred during closing indexReader" 
					);        	
        }
    }

    /**
     * Closes the reader when the agent is garbage collected, if the JVM runs finalizers.
     */
    @Override
    public void finalize() {
        closeIndexReader();
    }

}
