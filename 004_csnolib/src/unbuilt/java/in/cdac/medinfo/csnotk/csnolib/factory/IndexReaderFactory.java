package in.cdac.medinfo.csnotk.csnolib.factory;

import in.cdac.medinfo.csnotk.csnolib.util.Logger;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.MMapDirectory;

/**
 * IndexReaderFactory is a class to create IndexReader object factory
 * 
 * 
 */
public class IndexReaderFactory {

	/**
	 * One cached reader per index name, shared by all callers. closeIndexReaders sets it to null,
	 * so every use checks for null first.
	 */
	private static Map<String, IndexReader> indexReaderMap = new HashMap<String, IndexReader>(10);
	private Directory directory = null;
	private IndexReader indexReader = null;
	private static IndexReaderFactory indexReaderFactory = null;

	/**
	 * Instantiates a new IndexReaderFactory
	 */
	private IndexReaderFactory() {

	}

	/**
	 * Returns an instance of this class; only one instance is created.
	 * 
	 * @return instance
	 */
	public static synchronized IndexReaderFactory getInstance() {
		// Created lazily on the first call.
		if (indexReaderFactory != null) {
			return indexReaderFactory;
		} else {
			indexReaderFactory = new IndexReaderFactory();
			return indexReaderFactory;
		}
	}

	/**
	 * Gets the index reader.
	 * 
	 * @param indexName
	 *            the index name
	 * @return the index reader
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public synchronized IndexReader getIndexReader(String indexName) throws IOException {
		PropertyReader.loadSystemProperties();
		if (indexReaderMap == null) {
			indexReaderMap = getIndexReaderMap();
		}
		if (!indexReaderMap.containsKey(indexName)) {
			directory = getDirectory(indexName);
			// The second check inside the lock stops two callers that both missed the cache from
			// each opening a reader for the same name.
			synchronized (this) {
				if (!indexReaderMap.containsKey(indexName)) {
					indexReader = DirectoryReader.open(directory);
					indexReaderMap.put(indexName, indexReader);
				} else {
					indexReader = indexReaderMap.get(indexName);
				}
			}
		} else {
			// openIfChanged returns null when the index is unchanged. Otherwise it returns a new
			// reader, and the old one is closed and replaced. Anyone still holding the old reader
			// must stop using it.
			indexReader = DirectoryReader.openIfChanged((DirectoryReader) indexReaderMap
					.get(indexName));
			if (indexReader != null) {
				indexReaderMap.get(indexName).close();
				indexReaderMap.put(indexName, indexReader);
				return indexReader;
			} else {
				indexReader = indexReaderMap.get(indexName);
			}
		}
		return indexReader;
	}

	/**
	 * Gets the map of IndexReaders (keeps one IndexReaderObject for each index)
	 */
	private Map<String, IndexReader> getIndexReaderMap() {
		if (indexReaderMap == null) {
			indexReaderMap = new HashMap<String, IndexReader>(10);
		}
		return indexReaderMap;
	}

	/**
	 * Gets the directory from the given index name.
	 * 
	 * @param indexName
	 *            the index name
	 * @return the directory
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private Directory getDirectory(String indexName) throws IOException {
		PropertyReader.loadSystemProperties();
		synchronized (this) {
			// A null name opens SnoIndex, and any name not listed below opens RefIndex.
			if (indexName == null) {
				this.directory = new MMapDirectory( Paths.get(new File(PropertyReader
						.getProperty("data.directory") + File.separator + "SnoIndex")
						.getAbsolutePath()));
			} else if ("SnoIndex".equals(indexName) || "RelIndex".equals(indexName)
					|| "TCIndex".equals(indexName) || "RefIndex".equals(indexName)) {
				this.directory = new MMapDirectory( Paths.get(new File(PropertyReader
						.getProperty("data.directory") + File.separator + indexName)
						.getAbsolutePath()));
			} else if ("SimpleMapIndex".equals(indexName) || "SemIndex".equals(indexName)
					|| "RelTypeIndex".equals(indexName)) {
				this.directory = new MMapDirectory( Paths.get(new File(PropertyReader
						.getProperty("data.directory") + File.separator + indexName)
						.getAbsolutePath()));
			} else {
				this.directory = new MMapDirectory( Paths.get(new File(PropertyReader
						.getProperty("data.directory") + File.separator + "RefIndex")
						.getAbsolutePath()));
			}
			return this.directory;
		}
	}

	/**
	 * Close index readers.
	 */
	private void closeIndexReaders() {
		Set<String> keySet = null;
		Logger.logMessage("closeIndexReaders() method has been call by GC");
		try {
			if (indexReaderMap != null) {
				keySet = indexReaderMap.keySet();
				for (String name : keySet) {
					if (name != null) {
						indexReaderMap.get(name).close();
					}
				}
			}
		} catch (IOException e) {
			Logger.logException(e);
		} finally {
			// The map is dropped, not just emptied, so a later getIndexReader builds a fresh map
			// instead of returning closed readers.
			indexReaderMap = null;
		}
	}

	/**
	 * close all indexReader objects before destroying IndexReaderFactory object
	 */
	@Override
	public void finalize() {
		Logger.logMessage("destroying IndexReaderFactory object");
		closeIndexReaders();
	}
}
