/*
 * Builds and queries a Lucene index of ICD map records taken from the der2_refset_snomedctmapicd
 * table. createIndex reads the table through QueryManager in batches of 100,000, stores each row
 * as a document of string fields and commits it under the data.directory property.
 * getICDMap(String) parses a query for one referenced component id with ACTIVE 1 and runs it
 * through search. It rebuilds MappingComponent objects from the hits and keeps one per map target
 * for two map category ids. Writer, reader, searcher, config and directory are cached lazily in
 * fields. Errors are logged through MapLogger and end in false or null.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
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

class LuceneICDMapAgent {

	/**
	 * Working state of getICDMap(String); filled during one lookup and set back to null in its
	 * finally block.
	 */
	private List<MappingComponent> mappingComponentList=null;
	private ListIterator<MappingComponent> mappingComponentListIterator=null;
	private Map<String, MappingComponent> mapMC=null;
	private static final long serialVersionUID = 1L;
	/**
	 * Created by getIndexWriter and set to null by releaseLuceneResources after a commit or a
	 * rollback.
	 */
	private IndexWriter indexWriter = null;
	private IndexSearcher searcher = null;
	private Analyzer analyzer = null;
	private IndexWriterConfig indexConfig = null;
	/**
	 * Shared by getIndexDirectoryToRead and getIndexDirectoryToWrite; once set, either method
	 * returns it whatever name it is asked for, until it is cleared.
	 */
	private Directory indexDirectory = null;
	/**
	 * Opened once and kept until closeIndexReader runs, so every search goes through this one
	 * reader.
	 */
	private IndexReader indexReader = null;

	/**
	 * Static, so one lock is shared by every instance while the reader and the read directory are
	 * opened.
	 */
	private static Object mutex = new Object();

	/**
	 * Returns the cached writer, creating it on first call from the write directory and the shared
	 * config; createIndex must call this before addICDMapDocument, which uses the field directly.
	 */
	private IndexWriter getIndexWriter(String directoryName) throws IOException {

		if (indexWriter == null) {
			indexWriter = new IndexWriter(getIndexDirectoryToWrite(directoryName), getIndexConfig());
		}
		return indexWriter;
	}

	private IndexReader getIndexReader(String directoryName) throws IOException {

		// When the read directory cannot be opened the reader stays null, and search and
		// getICDMap(ScoreDoc[]) then produce no results.
		if (indexReader == null) {
			synchronized (mutex) {
				if (getIndexDirectoryToRead(directoryName) != null) {
					// The second getIndexDirectoryToRead call returns the directory cached by the
					// first.
					indexReader = DirectoryReader.open(getIndexDirectoryToRead(directoryName));
				}
			}
		}
		return indexReader;
	}

	private IndexSearcher getIndexSearcher(IndexReader reader) {
		if (searcher == null) {
			// Built once around the first reader passed in; later calls ignore the argument and
			// return the same searcher.
			searcher = new IndexSearcher(reader);
		}

		return searcher;
	}

	private Analyzer getAnalyzer() {
		if (analyzer == null) {
			// The same analyzer instance serves the index writer config and the query parser in
			// getICDMap(String).
			analyzer = new SpecialCharAnalyzer();
		}

		return analyzer;
	}

	private IndexWriterConfig getIndexConfig() {
		if (indexConfig == null) {
			indexConfig = new IndexWriterConfig(getAnalyzer());
		}

		return indexConfig;
	}

	/**
	 * Opens a memory-mapped directory under data.directory, named SnoIndex when directoryName is
	 * null; an IOException is logged and null is returned when nothing was cached before.
	 */
	private Directory getIndexDirectoryToRead(String directoryName) {

		if (indexDirectory == null) {
			synchronized (mutex) {
				PropertyReader.loadSystemProperties();

				try {

					if (directoryName == null) {

						indexDirectory = new MMapDirectory(Paths.get(new File(
								PropertyReader.getProperty("data.directory")
										+ File.separator + "SnoIndex").getAbsolutePath()));

					} else {
						indexDirectory = new MMapDirectory(Paths.get(new File(
								PropertyReader.getProperty("data.directory")
										+ File.separator + directoryName).getAbsolutePath()));
					}
				} catch (IOException ie) {

					// The log entry describes only the top stack frame of the exception.
					StackTraceElement ste[] = ie.getStackTrace();
					StringBuilder builder = new StringBuilder(ie.getClass() + "\r\n"
							+ "Class Name: " + ste[0].getClassName() + "\r\n"
							+ "Method Name: " + ste[0].getMethodName() + "\r\n"
							+ "Line Number: " + ste[0].getLineNumber() + "\r\n"
							+ "Message: " + ie.getMessage());
					MapLogger.logException(builder.toString());
				}

			}

		}

		return indexDirectory;
	}

	/**
	 * Opens a file-system directory under data.directory, MapIndex when directoryName is null,
	 * otherwise the trimmed name; for example " MapIndex " opens data.directory/MapIndex.
	 */
	private Directory getIndexDirectoryToWrite(String directoryName) throws IOException {

		if (indexDirectory == null) {
			PropertyReader.loadSystemProperties();
			try {
				if (directoryName == null) {

					indexDirectory = FSDirectory.open(Paths.get(new File(
							PropertyReader.getProperty("data.directory") + File.separator
									+ "MapIndex").getAbsolutePath()));

				} else {
					indexDirectory = FSDirectory.open(Paths.get(new File(
							PropertyReader.getProperty("data.directory") + File.separator
									+ directoryName.trim()).getAbsolutePath()));
				}

			} catch (IOException ioo) {

				// On Windows a missing index directory is created and opening is retried
				if (ioo.getStackTrace()[0].getClassName().toString().equals("java.io.WinNTFileSystem")) {
					// mkdir creates only the last path element, so data.directory itself must
					// already exist for the retry to find the new folder.
					if (directoryName == null) {
						new File(PropertyReader.getProperty("data.directory")
								+ File.separator + "MapIndex").mkdir();
					} else {
						new File(PropertyReader.getProperty("data.directory") + File.separator
								+ directoryName.trim()).mkdir();

					}
					// The retry stores the directory in the field. On other platforms the
					// IOException is rethrown.
					getIndexDirectoryToWrite(directoryName);

				} else {
					throw ioo;
				}

			}

		}

		return indexDirectory;
	}

	/**
	 * Empties an index directory by deleting every file it lists, returning true on success.
	 */
	boolean deleteIndex(String directoryName) {

		try {

			// Clearing the cache first makes getIndexDirectoryToWrite open the directory named
			// here instead of returning one opened earlier.
			setIndexDirectory(null);
			indexDirectory = getIndexDirectoryToWrite(directoryName);

			if (indexDirectory == null) {
				System.out.println("Path is invalid");
				return false;
			}

			String files[] = indexDirectory.listAll();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {

					indexDirectory.deleteFile(files[i].toString());
				}
			}

		} catch (IOException ie) {

			StackTraceElement ste[] = ie.getStackTrace();
			StringBuilder builder = new StringBuilder(ie.getClass() + "\r\n"
					+ "Class Name: " + ste[0].getClassName() + "\r\n"
					+ "Method Name: " + ste[0].getMethodName() + "\r\n"
					+ "Line Number: " + ste[0].getLineNumber() + "\r\n"
					+ "Message: " + ie.getMessage());
			MapLogger.logException(builder.toString());
			setIndexDirectory(null);
			return false;

		}
		// Cleared again so later calls reopen their own directory. An IOException is logged and
		// false is returned.
		setIndexDirectory(null);
		return true;
	}

	private void setIndexDirectory(Directory indexDirectory) {
		this.indexDirectory = indexDirectory;
	}

	/**
	 * Drops the writer, directory and config without closing them, so the writer must already be
	 * closed or rolled back; a fresh config is needed because Lucene does not let one
	 * IndexWriterConfig serve two writers.
	 */
	private void releaseLuceneResources() {

		indexWriter = null;
		indexDirectory = null;
		indexConfig = null;
	}

	/**
	 * Rebuilds the index only when directoryName is "MapIndex"; any other name opens a writer,
	 * indexes nothing and returns true, and the finally block rolls that writer back.
	 */
	boolean createIndex(String directoryName) {

		Statement stmt = null;
		Connection conn = null;

		long numberOfDocument = 0, numberOfDomains = 0;

		try {

			System.out.println("Loading System Properties ...");
			PropertyReader.loadSystemProperties();

			// For a table of 250,000 rows the loop reads at offsets 0, 100,000 and 200,000, after
			// which numberOfDocument is 300,000 and the loop ends.
			final long numberOfRecordsperCall = 100000;
			QueryManager queryMgr;
			// Opens the writer before any batch is read, because addICDMapDocument writes through
			// the indexWriter field.
			getIndexWriter(directoryName);

			queryMgr = new QueryManager();

			System.out.println("Reading database properties ...");
			try {
				conn = ConnectionManager.getConnection();
				stmt = conn.createStatement();
				System.out.println(
						"Database Path : " + PropertyReader.getProperty("data.directory"));

			} catch (SQLException se) {
				// Returning here still runs the finally block, which rolls back and releases the
				// writer opened above.
				System.out.println("Database connection Failed ...");

				return false;
			}

			if (directoryName != null && !directoryName.isEmpty() && directoryName.equals("MapIndex")) {

				long maxMapDomain = DBUtil.getTotalRows("der2_refset_snomedctmapicd", stmt, null);

				System.out.println("Total number of ICD_Map records needs to be indexed : " + maxMapDomain);

				numberOfDomains = maxMapDomain;

				// QueryManager gets the offset and batch size before each getDomain call, and both
				// are set again after every batch.
				queryMgr.setOffset(numberOfDocument);
				queryMgr.setNumberOfRecords(numberOfRecordsperCall);

				System.out.println(
						"Indexes are going to generate ... Please wait while index generation gets complete ...");

				// With an empty table nothing is added, but the writer is still committed and
				// closed below.
				if (numberOfDomains > 0) {

					// Index the records in batches of numberOfRecordsperCall
					do {

						System.out.println("Number of records which are indexed till now : " + numberOfDocument
								+ " / " + numberOfDomains);

						addICDMapDocument(queryMgr.getDomain("der2_refset_snomedctmapicd", numberOfDocument, numberOfDomains));

						numberOfDocument = numberOfDocument + numberOfRecordsperCall;
						queryMgr.setOffset(numberOfDocument);
						queryMgr.setNumberOfRecords(numberOfRecordsperCall);

					} while (numberOfDomains > numberOfDocument);

					if (numberOfDocument < numberOfDomains) {

						System.out.println("ICD_Map index generation process interrupted !!!");
						return false;
					}

					System.out.println("Number of records which are indexed till now : " + numberOfDomains + " / "
							+ numberOfDomains);
					System.out.println("ICD_Map index generation process completed !!!");

				}

				// getIndexWriter returns the cached writer, so commit and close act on the one
				// that received the documents; releasing afterwards leaves indexWriter null so the
				// finally block skips the rollback.
				getIndexWriter(directoryName).commit();
				getIndexWriter(directoryName).close();
				releaseLuceneResources();

			}

			return true;

		} catch (IOException | SQLException | ParseException ie) {
			StackTraceElement ste[] = ie.getStackTrace();
			StringBuilder builder = new StringBuilder(ie.getClass() + "\r\n"
					+ "Class Name: " + ste[0].getClassName() + "\r\n"
					+ "Method Name: " + ste[0].getMethodName() + "\r\n"
					+ "Line Number: " + ste[0].getLineNumber() + "\r\n"
					+ "Message: " + ie.getMessage());

			// Only the console message depends on the type; SQLException and ParseException share
			// the second message.
			if (ie instanceof IOException) {
				System.out.println("Reading writting issue ...");
			} else {
				System.out.println("Database connection issue ... ");
			}

			MapLogger.logException(builder.toString());
			return false;

		} finally {
			// Reached with a writer still set only after a failure or an early return: rollback
			// discards everything added since the last commit and closes the writer.
			if (indexWriter != null) {
				try {
					indexWriter.rollback();
				} catch (IOException ie) {
					MapLogger.logException("Error occurred during closing indexWriter");
				}
				releaseLuceneResources();
			}
			// Statement and connection are closed on every path, the statement first.
			try {
				if (stmt != null) {
					stmt.close();
				}

				if (conn != null) {
					conn.close();
				}

			} catch (SQLException ie) {

				StackTraceElement ste[] = ie.getStackTrace();
				StringBuilder builder = new StringBuilder(ie.getClass() + "\r\n"
						+ "Class Name: " + ste[0].getClassName() + "\r\n"
						+ "Method Name: " + ste[0].getMethodName() + "\r\n"
						+ "Line Number: " + ste[0].getLineNumber() + "\r\n"
						+ "Message: " + ie.getMessage());
				MapLogger.logException("Database connection is not closed");
				MapLogger.logException(builder.toString());

			}
		}

	}

	/**
	 * Rebuilds MappingComponent objects from the stored fields of each hit, in hit order; returns
	 * an empty list when the MapIndex reader cannot be opened.
	 */
	private List<MappingComponent> getICDMap(ScoreDoc[] results) throws IOException, ParseException {

		List<MappingComponent> icdMapList = new ArrayList<MappingComponent>();
		// The pattern must match the effective-time text stored by addICDMapDocument; text it
		// cannot read makes parse throw ParseException, which ends the whole lookup.
		SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy",
				Locale.ENGLISH);

		IndexSearcher is = null;
		IndexReader ir = null;
		try {

			// getIndexReader ignores the name once a reader is cached, so hits are resolved
			// against the same reader that search used.
			if (getIndexReader("MapIndex") != null) {
				final String mapIndexDirectory = "MapIndex";
				ir = getIndexReader(mapIndexDirectory);
				is = getIndexSearcher(ir);

				for (int i = 0; i < results.length; i++) {

					Document document = is.doc(results[i].doc);

					MappingComponent mappingComponent = new MappingComponent();

					mappingComponent
							.setId(document.get("der2_refset_snomedctmapicd.ID"));
					mappingComponent.setEffectiveTime(
							sdf.parse(document.get("der2_refset_snomedctmapicd.EFFECTIVETIME")));
					// Numeric fields are stored as text and parsed back here; text that is not a
					// number throws NumberFormatException, which getICDMap(String) logs before
					// returning null.
					mappingComponent.setActive(
							Byte.parseByte(document.get("der2_refset_snomedctmapicd.ACTIVE")));
					mappingComponent.setModuleId(Long
							.parseLong(document.get("der2_refset_snomedctmapicd.MODULEID")));
					mappingComponent.setRefsetId(
							Long.parseLong(document.get("der2_refset_snomedctmapicd.REFSETID")));

					mappingComponent.setReferencedComponentId(
							Long.parseLong(document.get("der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID")));

					mappingComponent.setMapGroup(
							Integer.parseInt(document.get("der2_refset_snomedctmapicd.MAPGROUP")));
					mappingComponent.setMapPriority(Integer
							.parseInt(document.get("der2_refset_snomedctmapicd.MAPPRIORITY")));
					mappingComponent.setMapRule(document.get("der2_refset_snomedctmapicd.MAPRULE"));
					mappingComponent
							.setMapAdvice(document.get("der2_refset_snomedctmapicd.MAPADVICE"));
					mappingComponent
							.setMapTarget(document.get("der2_refset_snomedctmapicd.MAPTARGET"));
					mappingComponent.setCorrelationId(
							Long.parseLong(document.get("der2_refset_snomedctmapicd.CORRELATIONID")));
					mappingComponent.setMapCategoryId(
							Long.parseLong(document.get("der2_refset_snomedctmapicd.MAPCATEGORYID")));

					icdMapList.add(mappingComponent);

				}

			}

		} finally {
			is = null;
			ir = null;
		}
		return icdMapList;

	}

	/**
	 * Writes one document per MappingComponent to the cached writer; nothing is committed here,
	 * that is left to createIndex.
	 */
	private IndexWriter addICDMapDocument(List<MappingComponent> mapComps) throws IOException {

		// StringField indexes each value as one untokenized term and Store.YES keeps it for
		// getICDMap(ScoreDoc[]) to read back; the empty text is replaced for every record.
		Field idField = new StringField("der2_refset_snomedctmapicd.ID", "", Field.Store.YES);
		Field effectiveTimeField = new StringField("der2_refset_snomedctmapicd.EFFECTIVETIME", "",
				Field.Store.YES);
		Field activeField = new StringField("der2_refset_snomedctmapicd.ACTIVE", "",
				Field.Store.YES);
		Field moduleIdField = new StringField("der2_refset_snomedctmapicd.MODULEID", "",
				Field.Store.YES);
		Field refsetIdField = new StringField("der2_refset_snomedctmapicd.REFSETID", "",
				Field.Store.YES);
		Field referencedComponentIdField = new StringField(
				"der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID", "", Field.Store.YES);
		Field mapGroupField = new StringField("der2_refset_snomedctmapicd.MAPGROUP", "",
				Field.Store.YES);
		Field mapPriorityField = new StringField("der2_refset_snomedctmapicd.MAPPRIORITY", "",
				Field.Store.YES);
		Field mapRuleField = new StringField("der2_refset_snomedctmapicd.MAPRULE", "",
				Field.Store.YES);
		Field mapAdviceField = new StringField("der2_refset_snomedctmapicd.MAPADVICE", "",
				Field.Store.YES);
		Field maptargetField = new StringField("der2_refset_snomedctmapicd.MAPTARGET", "",
				Field.Store.YES);
		Field correlationIdField = new StringField("der2_refset_snomedctmapicd.CORRELATIONID", "",
				Field.Store.YES);
		Field mapCategoryIdField = new StringField("der2_refset_snomedctmapicd.MAPCATEGORYID", "",
				Field.Store.YES);

		// The same Field objects are set and added again for every record, which works because
		// addDocument has consumed the document before the next pass changes the values.
		for (MappingComponent mapComp : mapComps) {
			Document doc = new Document();

			idField.setStringValue(mapComp.getId());
			// Concatenating with "" turns each value into its text; a null object value becomes
			// the text "null".
			effectiveTimeField.setStringValue(mapComp.getEffectiveTime() + "");
			activeField.setStringValue(mapComp.getActive() + "");
			moduleIdField.setStringValue(mapComp.getModuleId() + "");
			refsetIdField.setStringValue(mapComp.getRefsetId() + "");
			referencedComponentIdField.setStringValue(mapComp.getReferencedComponentId() + "");
			mapGroupField.setStringValue(mapComp.getMapGroup() + "");
			mapPriorityField.setStringValue(mapComp.getMapPriority() + "");
			mapRuleField.setStringValue(mapComp.getMapRule() + "");
			mapAdviceField.setStringValue(mapComp.getMapAdvice() + "");
			maptargetField.setStringValue(mapComp.getMapTarget() + "");
			correlationIdField.setStringValue(mapComp.getCorrelationId() + "");
			mapCategoryIdField.setStringValue(mapComp.getMapCategoryId() + "");

			doc.add(idField);
			doc.add(effectiveTimeField);
			doc.add(activeField);
			doc.add(moduleIdField);
			doc.add(refsetIdField);
			doc.add(referencedComponentIdField);
			doc.add(mapGroupField);
			doc.add(mapPriorityField);
			doc.add(mapRuleField);
			doc.add(mapAdviceField);
			doc.add(maptargetField);
			doc.add(correlationIdField);
			doc.add(mapCategoryIdField);

			indexWriter.addDocument(doc);
		}
		return indexWriter;
	}

	/**
	 * Returns the active map records for one concept id, or null when conceptId is null or the
	 * lookup throws.
	 */
	List<MappingComponent> getICDMap(String conceptId){

		if (conceptId != null) {

			PropertyReader.loadSystemProperties();
			QueryParser qp;

			final String refComponentConceptId="der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID";

			qp = new QueryParser( refComponentConceptId, getAnalyzer());

			ScoreDoc[] hits=null;

			// For conceptId 123 the query text is
			// der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID:123 AND
			// der2_refset_snomedctmapicd.ACTIVE:1, matching the text "1" stored for an active byte
			// of 1.
			StringBuilder sbXQ = new StringBuilder(refComponentConceptId);
			sbXQ.append(":").append(conceptId);

			sbXQ.append(" AND ").append("der2_refset_snomedctmapicd.ACTIVE").append(":").append(1);

			qp.setAllowLeadingWildcard(true);

			try {
				Query query = null;
				query = qp.parse((sbXQ.toString()).trim());

				final String MapDirectory= "MapIndex";

				// A SEARCH_RETURNLIMIT_VAL value that is not an integer throws
				// NumberFormatException, which the general catch below logs before null is
				// returned.
				if (EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue() != null) {

					hits = search(query, Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue()), true,MapDirectory);
				}else {

					hits = search(query, 200000, true,MapDirectory);
				}

				
				mappingComponentList=getICDMap(hits); // builds mapping components from the hits
				mappingComponentListIterator=mappingComponentList.listIterator();
				
				// Keep only primary and secondary map categories, one entry per map target
				mapMC=new HashMap<String,MappingComponent>();
				while(mappingComponentListIterator.hasNext()){
					final MappingComponent mappingcomponent=mappingComponentListIterator.next();
					Long mapCatStr=mappingcomponent.getMapCategoryId();
					if(mapCatStr==Long.parseLong("447637006")|| mapCatStr==Long.parseLong("447639009")){
						// When two kept records share a map target, the later one in hit order
						// replaces the earlier.
						mapMC.put(mappingcomponent.getMapTarget(), mappingcomponent);	}
					else{
						mappingComponentListIterator.remove();
					}
				}
				
				// The result follows HashMap key order, not hit order.
				Set<String> keySet = mapMC.keySet();
				
				mappingComponentList=null;
				mappingComponentList=new ArrayList<MappingComponent>();
				for (String string : keySet) {
					mappingComponentList.add(mapMC.get(string));
				}
				// The list reference is taken when return runs, so the finally block setting the
				// field to null does not change what the caller receives.
				return mappingComponentList;
				

			} 
			catch (IOException |ParseException ie) {
				StackTraceElement ste[] = ie.getStackTrace();
				StringBuilder builder = new StringBuilder(ie.getClass() + "\r\n"
						+ "Class Name: " + ste[0].getClassName() + "\r\n"
						+ "Method Name: " + ste[0].getMethodName() + "\r\n"
						+ "Line Number: " + ste[0].getLineNumber() + "\r\n"
						+ "Message: " + ie.getMessage()+", MapIndex directory is not available");
				System.out.println("MapIndex directory is not available");

				MapLogger.logException(builder.toString());

			}catch(Exception e){
				StackTraceElement ste[] = e.getStackTrace();
				StringBuilder builder = new StringBuilder(e.getClass() + "\r\n"
						+ "Class Name: " + ste[0].getClassName() + "\r\n"
						+ "Method Name: " + ste[0].getMethodName() + "\r\n"
						+ "Line Number: " + ste[0].getLineNumber() + "\r\n"
						+ "Message: " + e.getMessage());

				MapLogger.logException(builder.toString());

			}finally {
				mappingComponentList=null;
				mappingComponentListIterator=null;
				mapMC=null;
			}

		}
		return null;

	}

	/**
	 * Collects the top numberOfRecords hits, or 200,000 when numberOfRecords is 0; the
	 * Integer.MAX_VALUE threshold makes Lucene count every match exactly.
	 */
	private ScoreDoc[] search(Query query, int numberOfRecords, boolean ifRequired, String indexDirectoryLabel)
			throws IOException {

		final int MAX_RESULTS = 100000;

		PropertyReader.loadSystemProperties();

		TopScoreDocCollector collector = null;

		if (numberOfRecords == 0) {
			numberOfRecords = numberOfRecords + MAX_RESULTS;
			collector = TopScoreDocCollector.create(200000, Integer.MAX_VALUE);

		} else {

			collector = TopScoreDocCollector.create(numberOfRecords, Integer.MAX_VALUE);

		}

		// With no reader nothing is searched and the empty collector yields an empty array.
		if (getIndexReader(indexDirectoryLabel) != null) {

			getIndexSearcher(getIndexReader(indexDirectoryLabel)).search(query, collector);
		}

		return collector.topDocs().scoreDocs;
	}

	/**
	 * Closes the cached reader when the object is finalized; no other method here closes it.
	 */
	@Override
	public void finalize() {

		closeIndexReader();

	}

	/**
	 * If close throws, the IOException is logged and the field keeps the reader.
	 */
	private void closeIndexReader() {
		try {
			if (indexReader != null) {
				indexReader.close();
			}

			indexReader = null;
		} catch (IOException ie) {

			MapLogger.logException("Error occurred during closing indexReader");
		}

	}

}
