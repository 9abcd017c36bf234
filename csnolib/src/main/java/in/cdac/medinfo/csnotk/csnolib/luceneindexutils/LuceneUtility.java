/*
 * Holds Lucene state shared across the process in static fields: one analyzer, a relation-type
 * map, a search agent, and an index writer built lazily with its config and directory. Index
 * readers come from a factory, and a new searcher is built over each reader it is given. The
 * writer, config and directory are created on first use and then reused. Directory paths sit under
 * the data.directory property: a known index name maps to a subdirectory of the same name, null
 * maps to SnoIndex, and any other name maps to RefIndex.
 */
package in.cdac.medinfo.csnotk.csnolib.luceneindexutils;

import in.cdac.medinfo.csnotk.csnolib.factory.IndexReaderFactory;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class LuceneUtility implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public static final String INVALID_PARAMETER = "INVALID PARAMETER";
	public static final String E_MMM_DD_HH_MM_SS_Z_YYYY = "E MMM dd HH:mm:ss Z yyyy";
	public static final String AND = " AND ";
	public static IndexWriter indexWriter=null;
	public static IndexWriterConfig indexConfig = null;
	public static Directory indexDirectory = null;
	/**
	 * LookupIndex.getRelationType fills this map with concept ids as keys and lower-cased relation
	 * type names as values. Callers scan it by value to recover the id for a type name, so the map
	 * is empty until that method runs.
	 */
	protected static HashMap<String, String> relationTypeMap;
	private static Analyzer analyzer=null;
	private static IndexReaderFactory indexReaderFactory= IndexReaderFactory.getInstance();
	public static SearchIndex searchAgent = new SearchIndex();
	
	public static IndexWriter getIndexWriter(String indexName) throws IOException{
		// Built only on the first call, so later calls return the same writer whatever indexName
		// they pass.
		if(indexWriter==null){
			indexWriter = new IndexWriter(LuceneUtility.getIndexDirectoryToWrite(indexName), LuceneUtility.getIndexConfig());
		}
		return indexWriter;
	}
	public static IndexReader getIndexReader(String indexName) throws IOException{
		return indexReaderFactory.getIndexReader(indexName);
	}
	public static IndexSearcher getIndexSearcher(IndexReader indexReader){
		// Searchers are not cached: each call wraps the reader in a new IndexSearcher.
		return new IndexSearcher(indexReader);
	}
	
	public static Analyzer getAnalyzer(){
		// The same analyzer instance serves query parsing and the writer config, so indexing and
		// searching tokenize alike.
		if(analyzer == null){
			analyzer = new SpecialCharAnalyzer();
		}
		return analyzer;
	}
	static{
		relationTypeMap = new HashMap<>();
	}
	private static IndexWriterConfig getIndexConfig(){
		if(indexConfig==null){
			indexConfig = new IndexWriterConfig(LuceneUtility.getAnalyzer());
		}
		return indexConfig;
	}
	private static Directory getIndexDirectoryToWrite(String indexName) throws IOException{
		Logger logger = LogManager.getLogger(LuceneUtility.class);
		// Once set, indexDirectory is kept, and indexName has no effect on later calls.
		if(indexDirectory == null){
			PropertyReader.loadSystemProperties(); // Loading System Properties
			try {
				if(indexName == null){
					indexDirectory =  FSDirectory.open(Paths.get(new File(PropertyReader.getProperty("data.directory") + File.separator + "SnoIndex").getAbsolutePath()));
				}
				else if("SimpleMapIndex".equals(indexName) || "SnoIndex".equals(indexName) || "RelIndex".equals(indexName)
						|| "TCIndex".equals(indexName) || "SemIndex".equals(indexName) || "RelTypeIndex".equals(indexName) || "IdentifierIndex".equals(indexName)){
					indexDirectory = FSDirectory.open(Paths.get(new File(PropertyReader.getProperty("data.directory") + File.separator + indexName).getAbsolutePath()));
				}
				else{
					indexDirectory = FSDirectory.open(Paths.get(new File(PropertyReader.getProperty("data.directory") + File.separator + "RefIndex").getAbsolutePath()));
				}	
			}
			catch(IOException e){
				logger.info(LoggerUtility.Log,"Creating sub directory on WinNTFileSystem");
				// A subdirectory is created only when the failure's first stack frame is in
				// java.io.WinNTFileSystem. Any other IOException is wrapped and rethrown below.
				if(e.getStackTrace()[0].getClassName().equals("java.io.WinNTFileSystem")){
					File file = null;
					try{
						if(indexName == null || "SnoIndex".equals(indexName) || "RelIndex".equals(indexName) 
						|| "TCIndex".equals(indexName) || "SemIndex".equals(indexName) || "IdentifierIndex".equals(indexName) || "SimpleMapIndex".equals(indexName) || "RelTypeIndex".equals(indexName)){
							// For example, indexName "RelIndex" gives data.directory/RelIndex, and
							// null gives data.directory/SnoIndex.
							file = new File(PropertyReader.getProperty("data.directory") + File.separator + (indexName == null ? "SnoIndex" : indexName));
							file.mkdir();
						}
						 else{
							file = new File(PropertyReader.getProperty("data.directory") + File.separator + "RefIndex");
							file.mkdir();
						}
						
						// The open is retried once on the created subdirectory.
						indexDirectory = FSDirectory.open(Paths.get(file.getAbsolutePath()));
					}
					catch(IOException ee){
						throw new IOException("Failed to create sub directory on WinNTFileSystem");
					}					
				}	
				else{
					throw new IOException(e);
				}
			}
		}
		return indexDirectory;
	}
	
}
