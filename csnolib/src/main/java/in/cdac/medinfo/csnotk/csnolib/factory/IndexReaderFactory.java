package in.cdac.medinfo.csnotk.csnolib.factory;

import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.MMapDirectory;

/**
 * IndexReaderFactory class. This class creates directory and IndexReader (new Instances)
 * of Indexes. It also check weather index is updated or not.
 *
 */
public class IndexReaderFactory {
  /**
   * indexReaderMap variable to store IndexReader corresponding to index directory name
   */
  private static Map<String, IndexReader> indexReaderMap = new HashMap<>(10);
  /**
   * superseded IndexReaders, kept open until closeIndexReaders runs
   */
  private static List<IndexReader> retiredIndexReaders = new ArrayList<>();
  /**
   * directory
   */
  private Directory directory = null;
  /**
   * IndexReader
   */
  private IndexReader indexReader = null;
  /**
   * indexReaderFactoryInstance
   */
  private static IndexReaderFactory indexReaderFactory = null;

  /**
   * Constructor
   */
  private IndexReaderFactory() {
  }

  /**
   * Method to get the Instance of indexReaderFactory class (Singleton).
   *
   * @return indexReaderFactoryInstance singleton instance
   */
  public static IndexReaderFactory getInstance() {
    if (indexReaderFactory != null) {
      return indexReaderFactory;
    } else {
      indexReaderFactory = new IndexReaderFactory();
      return indexReaderFactory;
    }
  }

  /**
   * Method to get IndexReader corresponding a index directory name.
   *
   * @param indexDirectoryName name of Index.
   * @return indexReader for the specified index.
   * @throws IOException thrown by index reader method.
   */
  public IndexReader getIndexReader(final String indexDirectoryName) throws IOException {
    PropertyReader.loadSystemProperties();

    synchronized (IndexReaderFactory.class) {
      // The map is set to null after closeIndexReaders runs, so it is recreated here before the
      // first lookup.
      if (indexReaderMap == null) {
        indexReaderMap = getIndexReaderMap();
      }
      if (!indexReaderMap.containsKey(indexDirectoryName)) {
        directory = getDirectory(indexDirectoryName);
        indexReader = DirectoryReader.open(directory);
        indexReaderMap.put(indexDirectoryName, indexReader);
      } else {
        // openIfChanged returns null when the index has not changed since the cached reader was
        // opened, and returns a new reader when it has.
        indexReader = DirectoryReader
                .openIfChanged((DirectoryReader) indexReaderMap.get(indexDirectoryName));
        if (indexReader != null) {
          // The superseded reader is kept open until closeIndexReaders runs, so a caller still
          // holding the old reader can keep searching with it.
          retiredIndexReaders.add(indexReaderMap.get(indexDirectoryName));
          indexReaderMap.put(indexDirectoryName, indexReader);
          return indexReader;
        }
        // The index is unchanged, so the cached reader is handed out again.
        indexReader = indexReaderMap.get(indexDirectoryName);
      }
      return indexReader;
    }
  }

  /**
   * Method to get IndexReaderMap.
   *
   * @return indexReaderMap for all the index.
   */
  private Map<String, IndexReader> getIndexReaderMap() {
    if (indexReaderMap == null) {
      indexReaderMap = new HashMap<>(10);
    }
    return indexReaderMap;
  }

  /**
   * Method to get Directory in MMap format.
   *
   * @param indexDirectoryName name of Index.
   * @return Directory for the specified index Directory.
   * @throws IOException thrown by MMapDirectory.
   */
  private Directory getDirectory(final String indexDirectoryName) throws IOException {
    PropertyReader.loadSystemProperties();
    synchronized (this) {
      // A null name opens SnoIndex, and any name outside the listed ones falls back to RefIndex.
      // For example, "Foo" opens data.directory/RefIndex.
      if (indexDirectoryName == null) {
        directory = new MMapDirectory(Paths.get(
                new File(PropertyReader.getProperty("data.directory")
                        + File.separator + "SnoIndex").getAbsolutePath()));
      } else if ("SnoIndex".equals(indexDirectoryName)
              || "RelIndex".equals(indexDirectoryName)
              || "TCIndex".equals(indexDirectoryName)
              || "RefIndex".equals(indexDirectoryName)
              || "SimpleMapIndex".equals(indexDirectoryName)
              || "SemIndex".equals(indexDirectoryName)
              || "RelTypeIndex".equals(indexDirectoryName)
              || "IdentifierIndex".equals(indexDirectoryName)) {
        directory = new MMapDirectory(Paths.get(
                new File(PropertyReader.getProperty("data.directory")
                        + File.separator + indexDirectoryName).getAbsolutePath()));
      } else {
        directory = new MMapDirectory(Paths.get(
                new File(PropertyReader.getProperty("data.directory")
                        + File.separator + "RefIndex").getAbsolutePath()));
      }
      return directory;
    }
  }

  /**
   * Method to close all IndexReaders; called from finalize and by ImportService before it deletes
   * the index folders.
   */
  public void closeIndexReaders() {
    Logger logger = LogManager.getLogger(IndexReaderFactory.class);
    logger.info(LoggerUtility.Log, "closeIndexReaders() method has been call by GC");
    synchronized (IndexReaderFactory.class) {
      try {
        if (indexReaderMap != null) {
          // Entries with a null key are skipped. An IOException from one reader ends the loop, and
          // the finally block discards the map either way.
          for (String key : indexReaderMap.keySet()) {
            if (key != null) {
              indexReaderMap.get(key).close();
            }
          }
        }
        for (IndexReader retiredIndexReader : retiredIndexReaders) {
          retiredIndexReader.close();
        }
      } catch (IOException e) {
        logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
      } finally {
        // With the map gone, the next getIndexReader call builds a fresh map and reopens each
        // index it is asked for.
        indexReaderMap = null;
        retiredIndexReaders.clear();
      }
    }
  }

  /**
   * Finalize method.
   */
  @Override
  public void finalize() {
    Logger logger = LogManager.getLogger(IndexReaderFactory.class);
    logger.info(LoggerUtility.Log, "destroying IndexReaderFactory object");
    closeIndexReaders();
  }
}
