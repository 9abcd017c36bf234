package in.cdac.medinfo.csnotk.csnolib.factory;

import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.MMapDirectory;

/**
 * 
 * <h1>IndexReaderFactory.java </h1>
 * 
 * <p>IndexReaderFactory class is responsible for initializing and opening {@link org.apache.lucene.store.Directory} and {@link org.apache.lucene.index.IndexReader}
 *  for the provided indices.</p>
 * <p>This class has only one static instance of itself and class' method {@link #getInstance()} returns that instance.</p>
 * <p>The opened index readers are closed in the following case:</p>
 * <pre>
 * {@code closeIndexReaders(); }//called from finalize()
 * </pre>
 *  
 */
public class IndexReaderFactory {
	/**
	 * Static cache of open readers keyed by index type. closeIndexReaders sets it to null, and
	 * getIndexReader builds a new map on the next call.
	 */
	private static Map<String, IndexReader> indexReaderMap = new HashMap<>(10);

	private Directory directory = null;
	private IndexReader indexReader = null;
	private static IndexReaderFactory indexReaderFactory = null;
	
	private IndexReaderFactory() {
		// Hiding Constructor.
	}

	/**
	 * Created on first call. Later calls return that same instance.
	 */
	public static synchronized IndexReaderFactory getInstance() {
		if (null != indexReaderFactory) {
			return indexReaderFactory;
		}

		indexReaderFactory = new IndexReaderFactory();
		return indexReaderFactory;
	}
	
	//Return and open Index from memory
	public synchronized IndexReader getIndexReader(String type) throws IOException {
		// Properties are loaded on every call, before any directory path is built from
		// data.directory.
		PropertyReader.loadSystemProperties();
		//Initializing Map(Cache)
		if (null == indexReaderMap) {
			indexReaderMap = getIndexReaderMap();
		}
		
		/* check whether expected reader object was already opened and is in cache */
		if (!indexReaderMap.containsKey(type)) {
			// The cache is checked again inside the lock, so two threads asking for the same new
			// type open only one reader.
			synchronized (this) {
				/* here we again check for reader in cache, as synchronized block was waiting for another thread to release lock after adding new reader */
				if (!indexReaderMap.containsKey(type)) {
					directory = getDirectory(type);
					indexReader = DirectoryReader.open(directory);
					indexReaderMap.put(type, indexReader);

				} else {
					indexReader = indexReaderMap.get(type);
				}
			}

		} else {
			// openIfChanged returns null when the index is unchanged. Otherwise it returns a new
			// reader, and the cached one is closed and replaced.
			indexReader = DirectoryReader.openIfChanged((DirectoryReader) indexReaderMap.get(type));
			if (null != indexReader) {
				// A reader handed out earlier for this type is closed at this point. Callers
				// therefore should not hold a reader across calls.
				indexReaderMap.get(type).close();
				indexReaderMap.put(type, indexReader);
				return indexReader;
			} else {
				indexReader = indexReaderMap.get(type);
			}
		}
		
		return indexReader;
	}
	
	// Create  IndexReaderMap
    private Map<String, IndexReader> getIndexReaderMap(){
    	
    	if (null == indexReaderMap) {
    		indexReaderMap = new HashMap<>(10);
		}
    	
    	return indexReaderMap;
    }

    //Open Directories of indices
	private Directory getDirectory(String indexName) throws IOException {
		PropertyReader.loadSystemProperties();
		
		synchronized (this) {
		
			//Opening Directories of all indexes
			if (null == indexName) {
				// Example: with data.directory set to D, a null name and "SnoIndex" both open
				// D/SnoIndex. Any name not listed below opens D/RefIndex, but it is still cached
				// under its own key, so it gets a separate reader.
				directory = new MMapDirectory(Paths.get(new File(PropertyReader.getProperty("data.directory") + File.separator + "SnoIndex").getAbsolutePath()));
				
			} else if ("SnoIndex".equals(indexName) || "RelIndex".equals(indexName)
				|| "TCIndex".equals(indexName) || "RefIndex".equals(indexName)) {
				
				directory = new MMapDirectory(Paths.get(new File(PropertyReader.getProperty("data.directory") + File.separator + indexName).getAbsolutePath()));
				
			} else if ("SimpleMapIndex".equals(indexName) || "SemIndex".equals(indexName) 
				|| "RelTypeIndex".equals(indexName)) {
				
				directory = new MMapDirectory(Paths.get(new File(PropertyReader.getProperty("data.directory") + File.separator + indexName).getAbsolutePath()));
				
			} else {
				/* Any other index name shares the RefIndex directory */
				directory = new MMapDirectory(Paths.get(new File(PropertyReader.getProperty("data.directory") + File.separator + "RefIndex").getAbsolutePath()));
			}
			return directory;
		}
	}


	//Closes all cached index readers; called from finalize()
	private void closeIndexReaders()
	{		
		// Every reader is closed even if one fails; the first IOException is logged after the loop.
		// The finally block then sets the map to null.
		Logger logger = LogManager.getLogger(IndexReaderFactory.class);
		logger.info(LoggerUtility.Log,"closeIndexReaders() method has been call by GC");
		try {
			if (indexReaderMap != null)
			{
				Set<String> keys = indexReaderMap.keySet();
				IOException failure = null;
				for (String key : keys)
				{
					if(key != null)
						try {
							indexReaderMap.get(key).close();
						} catch (IOException e) {
							if (failure == null) failure = e; else failure.addSuppressed(e);
						}

				}	
				if (failure != null) throw failure;
			}
		}catch(IOException e)
		{
			logger.error(LoggerUtility.Exception,LoggerUtility.createErrorMessage(e));

		}finally {
			// Setting the map to null makes the next getIndexReader build a fresh cache.
			indexReaderMap = null;
		}
	}
	/* This is for cleanups once this Object is eligible for GC. */
	@Override
	public void finalize() {
		Logger logger = LogManager.getLogger(IndexReaderFactory.class);
		logger.info(LoggerUtility.Log, "destroying IndexReaderFactory object");
		closeIndexReaders();
	}
}
