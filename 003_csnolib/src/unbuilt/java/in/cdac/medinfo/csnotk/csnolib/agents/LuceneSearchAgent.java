package in.cdac.medinfo.csnotk.csnolib.agents;

import in.cdac.medinfo.csnotk.csnolib.api.ISearchAgent;
import in.cdac.medinfo.csnotk.csnolib.commons.Constants;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptability;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptabilityId;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCaseSignificance;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCharacteristicType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumModifier;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumState;
import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.RefSetMember;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;
import in.cdac.medinfo.csnotk.csnolib.util.KeyBasedComparator;
import in.cdac.medinfo.csnotk.csnolib.util.Logger;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;
import in.cdac.medinfo.csnotk.csnolib.util.SemanticTagBuilder;
import in.cdac.medinfo.csnotk.csnolib.util.SnoDomainUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

/**
 *
 * <code>LuceneSearchAgent</code> is class provides different APIs to Create
 * index based on the query params , <br>
 */
public class LuceneSearchAgent implements ISearchAgent {
    private static final long serialVersionUID = 1L;
    /**
     * Cached writer used by addLuceneDocument, createIndex, deleteExtensionDocument and
     * createSemanticTagsIndex. It is filled by getIndexWriter and cleared by
     * releaseLuceneResources, so null means no write is in progress on this instance.
     */
    private IndexWriter indexWriter = null;
    /**
     * Cached searcher over indexReader; the hit readers clear it after each search so the next
     * query binds to a fresh reader.
     */
    private IndexSearcher searcher = null;
    /**
     * Created once per instance on first use and never reset, so every writer and parser of this
     * instance shares the same analyzer object.
     */
    private Analyzer analyzer = null;
    /**
     * Built lazily by getIndexConfig around the shared analyzer, and dropped together with the
     * writer.
     */
    private IndexWriterConfig indexConfig = null;
    /**
     * One directory field serves both reading and writing. Whichever getter fills it first decides
     * the index, so operations reset it to null before another path is opened.
     */
    private Directory indexDirectory = null;
    /**
     * Reader over the RAM snapshot of the index being searched; getIndexReader opens it and the
     * hit readers reset it to null once they have read the stored documents.
     */
    private IndexReader indexReader = null;
    /**
     * Static, so the lazy opening of the read directory and reader is serialized across instances.
     */
    private static Object mutex = new Object();

    /**
     * Matches the text of a Date concatenated with "", which is how every effectiveTime field is
     * written.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    /**
     * Every stored effective time is read back through this method, so a stored value that does
     * not match the pattern throws ParseException out of the reader that called it.
     */
    private static Date parseDate(String text) throws ParseException {
        // SimpleDateFormat keeps parsing state in the instance, so the shared static format is
        // locked while it parses to keep concurrent calls from corrupting each other.
        synchronized (simpleDateFormat) {
            return simpleDateFormat.parse(text);
        }
    }

    /**
     * Static, so hierarchies collected by any instance accumulate until the tag index is written.
     */
    private static Set<String> semanticTagsForIndexing = new HashSet<String>();
    /**
     * Once a writer exists, the path is ignored and the same writer is returned. The writer must
     * be closed and releaseLuceneResources run before another index can be written.
     */
    private IndexWriter getIndexWriter(String path) throws IOException {
        // The directory comes from getIndexDirectoryToWrite, which hands back any directory
        // already cached in indexDirectory; the path takes effect only when that field is null.
        if (indexWriter == null) {
            // The config carries the shared analyzer, so the tokens written match the tokens the
            // QueryParsers produce when searching.
            indexWriter = new IndexWriter(getIndexDirectoryToWrite(path),  getIndexConfig());
        }
        return indexWriter;
    }

    /**
     * Returns the cached reader when there is one; otherwise opens a reader over the directory
     * from getIndexDirectoryToRead, and stays null when that directory could not be opened.
     */
    private IndexReader getIndexReader(String path) throws IOException {
        if (indexReader == null) {
            // getIndexDirectoryToRead also locks mutex; Java monitors are reentrant, so taking the
            // same lock again from this thread does not block.
            synchronized (mutex) {
                // The directory getter is called twice; the second call returns the directory
                // cached by the first, so the index is copied into RAM once.
                if (getIndexDirectoryToRead(path) != null)
                    indexReader = DirectoryReader.open(getIndexDirectoryToRead(path));
            }
        }
        // A null reader here makes search() skip the query and return zero hits.
        return indexReader;
    }

    /**
     * The searcher stays bound to the first reader it is given. Later arguments are ignored until
     * setIndexSearcher(null) is called.
     */
    private IndexSearcher getIndexSearcher(IndexReader indexReader) {
        // The searcher wraps whichever reader is passed on its first creation; callers always pass
        // getIndexReader(path), the reader search() just used.
        if (searcher == null) {
            searcher = new IndexSearcher(indexReader);
        }
        return searcher;
    }

    /**
     * One analyzer serves both indexing and query parsing, so both tokenize alike.
     */
    private Analyzer getAnalyzer() {
        // SpecialCharAnalyzer is the only analyzer this class creates; it backs every writer
        // config and every QueryParser below.
        if (null == analyzer)
            analyzer = new SpecialCharAnalyzer();
        return analyzer;
    }

    /**
     * One config per writer: the config is rebuilt only after releaseLuceneResources clears it.
     */
    private IndexWriterConfig getIndexConfig() {
        if (null == indexConfig) {
            // Version.LUCENE_47 is the same match version every QueryParser in this class is
            // given.
            indexConfig = new IndexWriterConfig(Version.LUCENE_47, getAnalyzer());
        }
        return indexConfig;
    }

    /**
     * Copies the whole on-disk index into a RAMDirectory, so searches see a snapshot. Documents
     * written later stay invisible until the directory, reader and searcher are reset. A null path
     * means SnoIndex. An IOException is logged, and null is returned while nothing is cached.
     */
    private Directory getIndexDirectoryToRead(String path) {
        // A cached directory is returned unchanged, whether it was opened by this getter or by
        // getIndexDirectoryToWrite, and the path argument is then ignored.
        if (indexDirectory == null) {
            synchronized (mutex) {
                // Loads properties so that data.directory is available for building the folder
                // path below.
                PropertyReader.loadSystemProperties();
                try {
                    // Core index names are compared exactly, with case, before the refset branch
                    // is chosen.
                    if (null == path)
                        indexDirectory = new RAMDirectory(FSDirectory.open(new File(
                                PropertyReader.getProperty("data.directory") + File.separator
                                        + "SnoIndex")), IOContext.READONCE);
                    else if ("SnoIndex".equals(path) || "RelIndex".equals(path) || "TCIndex".equals(path) || "SemIndex".equals(path)) {
                        // Core indexes sit directly under data.directory. Example: path "RelIndex"
                        // copies data.directory/RelIndex into memory.
                        indexDirectory = new RAMDirectory(FSDirectory.open(new File(
                                PropertyReader.getProperty("data.directory") + File.separator
                                        + path)), IOContext.READONCE);
                    } else {
                        // Any other name is read as a refset index under
                        // data.directory/RefIndex/<path>; unlike the write getter, the name is not
                        // trimmed here.
                        indexDirectory = new RAMDirectory(FSDirectory.open(new File(
                                PropertyReader.getProperty("data.directory") + File.separator
                                        + "RefIndex" + File.separator + path)), IOContext.READONCE);
                    }
                } catch (IOException e) {
                    // Only the top stack frame is logged. indexDirectory stays null, which
                    // getIndexReader turns into a null reader and search() into zero hits.
                    StackTraceElement[] traceElements = e.getStackTrace();
                    Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                            .append("Class Name: ").append(traceElements[0].getClassName())
                            .append("\r\n").append("Method Name: ")
                            .append(traceElements[0].getMethodName()).append("\r\n")
                            .append("Line Number: ").append(traceElements[0].getLineNumber())
                            .append("\r\n").append("Message: ").append(e.getMessage()).toString());
                }
            }
        }
        return indexDirectory;
    }

    /**
     * Opens the index folder on disk directly, without a RAM copy.
     */
    private Directory getIndexDirectoryToWrite(String path) throws IOException {
        // Same lazy rule as the read getter: a cached directory wins over the path. This getter
        // takes no lock.
        if (indexDirectory == null) {
            PropertyReader.loadSystemProperties();
            try {
                // A null path opens the SnoIndex folder on disk.
                if (null == path)
                    indexDirectory = FSDirectory.open(new File(PropertyReader.getProperty("data.directory")
                            + File.separator + "SnoIndex"));
                else if ((path == "SnoIndex" || path == "RelIndex" || path == "TCIndex" || path == "SemIndex")) {
                    // Core index folders are opened directly under data.directory.
                    indexDirectory = FSDirectory.open(new File(
                            PropertyReader.getProperty("data.directory") + File.separator + path));
                } else {
                    // Refset indexes live under data.directory/RefIndex, with the name trimmed so
                    // surrounding spaces do not reach the folder name.
                    indexDirectory = FSDirectory.open(new File(
                            PropertyReader.getProperty("data.directory") + File.separator
                                    + "RefIndex" + File.separator + path.trim()));
                }
            } catch (IOException e) {
                // Only a failure raised inside the JDK's Windows file system class triggers
                // creating the folder; other IOExceptions are rethrown wrapped. mkdir creates just
                // the last path level.
                if (e.getStackTrace()[0].getClassName().toString()
                        .equals("java.io.WinNTFileSystem")) {
                    // the directory is missing: create it and try again
                    if (null != path
                            && !(path == "SnoIndex" || path == "RelIndex" || path == "TCIndex" || path == "SemIndex")) {
                        // Creates RefIndex/<name> with the trimmed name, the same folder the open
                        // attempt used.
                        new File(PropertyReader.getProperty("data.directory") + File.separator
                                + "RefIndex" + File.separator + path.trim()).mkdir();
                    } else {
                        // A core index folder is created directly under data.directory.
                        new File(PropertyReader.getProperty("data.directory") + File.separator
                                + path).mkdir();
                    }
                    // The retry fills indexDirectory itself, so its return value is not needed.
                    getIndexDirectoryToWrite(path);
                } else {
                    // The original IOException is kept as the cause; the caller receives it
                    // wrapped in a new IOException.
                    throw new IOException(e);
                }
            }
        }
        return indexDirectory;
    }

    /**
     * The first element decides the document layout, and the list is cast as a whole, so every
     * element must share that type. A null or empty list adds nothing. Documents go to the
     * indexWriter field, which getIndexWriter must have opened.
     */
    @SuppressWarnings("unchecked")
    private <T> IndexWriter addLuceneDocument(List<T> listObject) throws IOException {
        // A null list adds nothing and the current writer is returned unchanged.
        if (null != listObject) {
            List<CompositeDescription> listCompositeDescription = null;
            // The three branches write three field layouts, read back by getTopDescriptions and
            // getLangDescriptions, getRelationships, and getTopDescriptionsTC respectively. A
            // first element of any other type adds nothing.
            if (!listObject.isEmpty() && listObject.get(0) instanceof CompositeDescription) {

                // One set of Field objects is reused for every row. addDocument reads their values
                // at call time, so each value can be overwritten for the next row. All fields are
                // analyzed TextFields, so queries must go through the same analyzer.
                final TextField textFieldDescId = new TextField("id", "", Field.Store.YES);
                // active holds the description status as decimal text, the form the State filter
                // matches with active:1 or active:0.
                final TextField textFieldDescActiveSt = new TextField("active", "", Field.Store.YES);
                // conceptId is the field search(HashMap) queries when the term is a concept id,
                // and the field search(String) queries.
                final TextField textFieldDescConceptId = new TextField("conceptId", "",
                        Field.Store.YES);
                // typeId is matched by the PREFERRED_EXCLUDING_FSN and SYNONYMS acceptability
                // clauses.
                final TextField textFieldDescTypeId = new TextField("typeId", "", Field.Store.YES);
                // term is the default field for free-text searches in search(HashMap).
                final TextField textFieldDescTerm = new TextField("term", "", Field.Store.YES);
                // hierarchy is matched by the semanticTag clauses and is also collected into the
                // static set for SemIndex below.
                final TextField textFieldDescHierarchy = new TextField("hierarchy", "",
                        Field.Store.YES);
                // isPreferredTerm is matched by the PREFERRED and ACCEPTABLE acceptability
                // clauses.
                final TextField textFieldIsPreferredTerm = new TextField("isPreferredTerm", "",
                        Field.Store.YES);

                // conceptState is paired with active in the State clause, so both must be stored
                // as "1" or "0".
                final TextField textFieldDescConceptState = new TextField("conceptState", "",
                        Field.Store.YES);
                // The concept's FSN and definition status ride on every description, so
                // search(String) can rebuild a concept from any one of its descriptions.
                final TextField textFieldDescConceptFsn = new TextField("conceptFsn", "",
                        Field.Store.YES);
                final TextField textFieldDescDefinitionStatus = new TextField("definitionStatus",
                        "", Field.Store.YES);
                // descriptionModId is the field deleteExtensionDocument matches when one module of
                // SnoIndex is indexed again.
                final TextField textFieldDescriptionModId = new TextField("descriptionModId", "",
                        Field.Store.YES);

                // The sct2_description. and der2_refset_lang. prefixes are part of the field
                // names; the language-refset clauses of search(HashMap) use those names verbatim.
                final TextField textFieldCaseSId = new TextField("sct2_description.caseSignificanceId",
                        "", Field.Store.YES);

                final TextField textFieldLangCode = new TextField("sct2_description.languageCode",
                        "", Field.Store.YES);
                // The time is stored as Date text; a null time would be stored as the text "null"
                // and then fail parseDate when read back.
                final TextField effectiveTime = new TextField("sct2_description.effectiveTime", "",
                        Field.Store.YES);

                final TextField textFieldRftCompId = new TextField(
                        "der2_refset_lang.referencedComponentId", "", Field.Store.YES);
                final TextField textFieldRftSetId = new TextField("der2_refset_lang.refsetId", "",
                        Field.Store.YES);
                final TextField textFieldRftCompActiveSt = new TextField("der2_refset_lang.active",
                        "", Field.Store.YES);
                // acceptabilityId is compared by getLangDescriptions against the preferred
                // acceptability value to set isPreferredTerm.
                final TextField textFieldRftAcceptabilityId = new TextField(
                        "der2_refset_lang.acceptabilityId", "", Field.Store.YES);

                Document document = null;

                // The whole list is cast after checking only get(0); an element of another type
                // fails with ClassCastException when the loop reaches it.
                listCompositeDescription = (List<CompositeDescription>) listObject;

                for (CompositeDescription compositeDescription : listCompositeDescription) {

                    // A new Document is made for each row; only the Field objects are shared
                    // across rows.
                    document = new Document();

                    textFieldDescId.setStringValue(compositeDescription.getId());
                    document.add(textFieldDescId);
                    // A null status would be stored as "null", which Short.parseShort in the
                    // readers rejects.
                    textFieldDescActiveSt.setStringValue(compositeDescription.getActiveStatus()
                            + "");
                    document.add(textFieldDescActiveSt);
                    textFieldDescConceptId.setStringValue(compositeDescription.getConceptId());
                    document.add(textFieldDescConceptId);
                    textFieldDescTypeId.setStringValue(compositeDescription.getType());
                    document.add(textFieldDescTypeId);
                    textFieldDescTerm.setStringValue(compositeDescription.getTerm());
                    document.add(textFieldDescTerm);
                    // The hierarchy must not be null: isEmpty is called on the same value after
                    // the document is added.
                    textFieldDescHierarchy.setStringValue(compositeDescription.getHierachy());
                    document.add(textFieldDescHierarchy);
                    textFieldIsPreferredTerm.setStringValue(compositeDescription
                            .getIsPreferredTerm());
                    document.add(textFieldIsPreferredTerm);

                    textFieldDescConceptState.setStringValue(compositeDescription
                            .getConceptState());
                    document.add(textFieldDescConceptState);
                    textFieldDescConceptFsn.setStringValue(compositeDescription.getConceptFsn());
                    document.add(textFieldDescConceptFsn);
                    textFieldDescDefinitionStatus.setStringValue(compositeDescription
                            .getDefinitionStatus());
                    document.add(textFieldDescDefinitionStatus);
                    textFieldDescriptionModId.setStringValue(compositeDescription.getModuleId());
                    document.add(textFieldDescriptionModId);

                    textFieldCaseSId.setStringValue(compositeDescription.getCaseSId());
                    document.add(textFieldCaseSId);

                    textFieldLangCode.setStringValue(compositeDescription.getLangCode());
                    document.add(textFieldLangCode);
                    effectiveTime.setStringValue(compositeDescription.getTime() + "");
                    document.add(effectiveTime);

                    // getRefSetLangMember() must return a member for every description row, or the
                    // chained calls throw NullPointerException.
                    textFieldRftCompId.setStringValue(compositeDescription.getRefSetLangMember()
                            .getReferencedComponentId());
                    document.add(textFieldRftCompId);
                    textFieldRftSetId.setStringValue(compositeDescription.getRefSetLangMember()
                            .getRefSetId());
                    document.add(textFieldRftSetId);
                    textFieldRftCompActiveSt.setStringValue(compositeDescription
                            .getRefSetLangMember().getActiveStatus()
                            + "");
                    document.add(textFieldRftCompActiveSt);
                    textFieldRftAcceptabilityId.setStringValue(compositeDescription
                            .getRefSetLangMember().getAcceptabilityId());
                    document.add(textFieldRftAcceptabilityId);
                    // Writes to the indexWriter field opened by createIndex; this method never
                    // opens a writer itself, so calling it with no writer open throws
                    // NullPointerException.
                    indexWriter.addDocument(document);
                    // Collects the hierarchy of every description for createSemanticTagsIndex. The
                    // static set drops duplicates and keeps its entries across calls.
                    if (!compositeDescription.getHierachy().isEmpty()) {
                        semanticTagsForIndexing.add(compositeDescription.getHierachy());
                    }
                }
            } else if (!listObject.isEmpty() && listObject.get(0) instanceof Relationship) {
                // The unprefixed effectiveTime, active and moduleId fields describe the
                // relationship itself; each of its three concepts gets its own prefixed copies.
                final TextField textFieldDescEffectiveTime = new TextField("effectiveTime", "",
                        Field.Store.YES);
                // getRelationships keeps only documents whose stored active text is exactly "1".
                final TextField textFieldDescActive = new TextField("active", "", Field.Store.YES);
                final TextField textFieldDescModuleId = new TextField("moduleId", "",
                        Field.Store.YES);
                // Source concept fields carry the "source" prefix; getRelationships(String, ...)
                // searches sourceconceptId for every direction other than destination.
                final TextField textFieldSrcId = new TextField("sourceconceptId", "",
                        Field.Store.YES);
                final TextField textFieldSrcIdActive = new TextField("sourceactive", "",
                        Field.Store.YES);
                final TextField textFieldSrcFsn = new TextField("sourceconceptFsn", "",
                        Field.Store.YES);
                final TextField textFieldSrcDefinitionStatusId = new TextField(
                        "sourcedefinitionStatus", "", Field.Store.YES);
                final TextField textFieldSrcEffectiveTime = new TextField("sourceeffectiveTime", "",
                        Field.Store.YES);
                final TextField textFieldSrcModuleId = new TextField("sourcemoduleId", "",
                        Field.Store.YES);
                // hierarchy holds the tag of the source concept, which getConcepts filters on.
                final TextField textFieldHierarchy = new TextField("hierarchy", "",
                        Field.Store.YES);
                // destinationconceptId is searched for the destination direction and by the
                // destinationconceptId filter of getConcepts.
                final TextField textFieldDestId = new TextField("destinationconceptId", "",
                        Field.Store.YES);
                final TextField textFieldDestIdActive = new TextField("destinationactive", "",
                        Field.Store.YES);
                final TextField textFieldDestFsn = new TextField("destinationconceptFsn", "",
                        Field.Store.YES);
                final TextField textFieldDestDefinitionStatusId = new TextField(
                        "destinationdefinitionStatus", "", Field.Store.YES);
                final TextField textFieldDestEffectiveTime = new TextField(
                        "destinationeffectiveTime", "", Field.Store.YES);
                final TextField textFieldDestModuleId = new TextField("destinationmoduleId", "",
                        Field.Store.YES);
                // The group is stored as decimal text and parsed back with Integer.parseInt.
                final TextField textFieldRelGrp = new TextField("relationshipGroup", "",
                        Field.Store.YES);
                // typeconceptId is the default field of the getConcepts parser and the type clause
                // of getRelationships(String, ...).
                final TextField textFieldTypeId = new TextField("typeconceptId", "",
                        Field.Store.YES);
                final TextField textFieldTypeActive = new TextField("typeactive", "",
                        Field.Store.YES);
                final TextField textFieldTypeFsn = new TextField("typeconceptFsn", "",
                        Field.Store.YES);
                final TextField textFieldTypeDefinitionStatusId = new TextField(
                        "typedefinitionStatus", "", Field.Store.YES);
                final TextField textFieldTypeEffectiveTime = new TextField("typeeffectiveTime", "",
                        Field.Store.YES);
                final TextField textFieldTypeModuleId = new TextField("typemoduleId", "",
                        Field.Store.YES);
                // Characteristic type and modifier are stored as text and mapped back through
                // EnumCharacteristicType.getEnum and EnumModifier.getEnum when read.
                final TextField textFieldCharacteristicTypeId = new TextField(
                        "characteristicTypeId", "", Field.Store.YES);
                final TextField textFieldModifierId = new TextField("modifierId", "",
                        Field.Store.YES);

                Document document = null;
                // Same unchecked whole-list cast as the description branch, so every element must
                // be a Relationship.
                for (Relationship relationship : (List<Relationship>) listObject) {
                    document = new Document();
                    // Date text in the form simpleDateFormat parses.
                    textFieldDescEffectiveTime.setStringValue(relationship.getTime() + "");
                    document.add(textFieldDescEffectiveTime);
                    textFieldDescActive.setStringValue(relationship.getActiveStatus() + "");
                    document.add(textFieldDescActive);
                    textFieldDescModuleId.setStringValue(relationship.getModuleId());
                    document.add(textFieldDescModuleId);

                    // getSourceConcept() must be non-null for every relationship row; the
                    // destination and type concepts below have the same requirement.
                    textFieldSrcId.setStringValue(relationship.getSourceConcept().getId());
                    document.add(textFieldSrcId);
                    textFieldSrcIdActive.setStringValue(relationship.getSourceConcept()
                            .getActiveStatus()
                            + "");
                    document.add(textFieldSrcIdActive);
                    textFieldSrcFsn.setStringValue(relationship.getSourceConcept()
                            .getFullySpecifiedName());
                    document.add(textFieldSrcFsn);
                    // Concept.getDefinitionStatusId calls getValue on its status, so each concept
                    // needs a definition status set before it is indexed, or this throws
                    // NullPointerException.
                    textFieldSrcDefinitionStatusId.setStringValue(relationship.getSourceConcept()
                            .getDefinitionStatusId());
                    document.add(textFieldSrcDefinitionStatusId);
                    textFieldSrcEffectiveTime.setStringValue(relationship.getSourceConcept()
                            .getTime()
                            + "");
                    document.add(textFieldSrcEffectiveTime);
                    textFieldSrcModuleId.setStringValue(relationship.getSourceConcept()
                            .getModuleId());
                    document.add(textFieldSrcModuleId);

                    // The relationship index carries the semantic tag of the source concept, built
                    // from its FSN; getConcepts filters on it.
                    String srcCycleFSN = relationship.getSourceConcept().getFullySpecifiedName();
                    String hierarchy = SemanticTagBuilder.buildSemanticTagFromString(srcCycleFSN);
                    textFieldHierarchy.setStringValue(hierarchy);
                    document.add(textFieldHierarchy);

                    textFieldDestId.setStringValue(relationship.getDestinationConcept().getId());
                    document.add(textFieldDestId);
                    textFieldDestIdActive.setStringValue(relationship.getDestinationConcept()
                            .getActiveStatus()
                            + "");
                    document.add(textFieldDestIdActive);
                    textFieldDestFsn.setStringValue(relationship.getDestinationConcept()
                            .getFullySpecifiedName());
                    document.add(textFieldDestFsn);
                    textFieldDestDefinitionStatusId.setStringValue(relationship
                            .getDestinationConcept().getDefinitionStatusId());
                    document.add(textFieldDestDefinitionStatusId);
                    textFieldDestEffectiveTime.setStringValue(relationship.getDestinationConcept()
                            .getTime()
                            + "");
                    document.add(textFieldDestEffectiveTime);
                    textFieldDestModuleId.setStringValue(relationship.getDestinationConcept()
                            .getModuleId());
                    document.add(textFieldDestModuleId);

                    // Example: relationship group 2 is stored as "2" and read back as the int 2.
                    textFieldRelGrp.setStringValue(relationship.getRelationshipGroup() + "");
                    document.add(textFieldRelGrp);

                    // The type concept is stored with the same six fields as source and
                    // destination, under the "type" prefix.
                    textFieldTypeId.setStringValue(relationship.getType().getId());
                    document.add(textFieldTypeId);
                    textFieldTypeActive.setStringValue(relationship.getType().getActiveStatus() + "");
                    document.add(textFieldTypeActive);
                    textFieldTypeFsn.setStringValue(relationship.getType().getFullySpecifiedName());
                    document.add(textFieldTypeFsn);
                    textFieldTypeDefinitionStatusId.setStringValue(relationship.getType()
                            .getDefinitionStatusId());
                    document.add(textFieldTypeDefinitionStatusId);
                    textFieldTypeEffectiveTime.setStringValue(relationship.getType().getTime() + "");
                    document.add(textFieldTypeEffectiveTime);
                    textFieldTypeModuleId.setStringValue(relationship.getType().getModuleId());
                    document.add(textFieldTypeModuleId);

                    textFieldCharacteristicTypeId.setStringValue(relationship
                            .getCharacteristicTypeId());
                    document.add(textFieldCharacteristicTypeId);
                    textFieldModifierId.setStringValue(relationship.getModifierId());
                    document.add(textFieldModifierId);

                    // All 24 fields are added to the document before it is written.
                    indexWriter.addDocument(document);
                }
            } else if (!listObject.isEmpty() && listObject.get(0) instanceof RelationshipTC) {

                // The child concept is stored under the description index's field names. The
                // module delete for TCIndex therefore also targets descriptionModId, and
                // getTopDescriptionsTC reads the same names.
                final TextField textFieldParentId = new TextField("parentId", "",
                        Field.Store.YES);
                // id holds the child concept id, under the same name the description index uses
                // for description ids.
                final TextField textFieldTCId = new TextField("id", "", Field.Store.YES);
                final TextField textFieldTCFsn = new TextField("conceptFsn", "",
                        Field.Store.YES);
                final TextField textFieldTCDefinitionStatus = new TextField("definitionStatus",
                        "", Field.Store.YES);
                final TextField textFieldTCActive = new TextField("active", "", Field.Store.YES);
                // The child concept's time is stored as Date text and read back by
                // getTopDescriptionsTC with parseDate.
                final TextField textFieldTCEffectiveTime = new TextField("effectiveTime", "",
                        Field.Store.YES);
                final TextField textFieldTCModuleId = new TextField("descriptionModId", "",
                        Field.Store.YES);

                Document document = null;
                for (RelationshipTC relationshipTC : (List<RelationshipTC>) listObject) {

                    document = new Document();
                    // parentId is the field searchTC queries, so one document exists per parent
                    // and child pair.
                    textFieldParentId.setStringValue(relationshipTC.getParentId());
                    document.add(textFieldParentId);
                    // getChildConcept() must be non-null for every row.
                    textFieldTCId.setStringValue(relationshipTC.getChildConcept().getId());
                    document.add(textFieldTCId);

                    textFieldTCFsn.setStringValue(relationshipTC.getChildConcept()
                            .getFullySpecifiedName());
                    document.add(textFieldTCFsn);
                    textFieldTCDefinitionStatus.setStringValue(relationshipTC.getChildConcept()
                            .getDefinitionStatusId());
                    document.add(textFieldTCDefinitionStatus);
                    textFieldTCActive.setStringValue(relationshipTC.getChildConcept()
                            .getActiveStatus()
                            + "");
                    document.add(textFieldTCActive);
                    textFieldTCEffectiveTime
                            .setStringValue(relationshipTC.getChildConcept().getTime() + "");
                    document.add(textFieldTCEffectiveTime);
                    textFieldTCModuleId.setStringValue(relationshipTC.getChildConcept()
                            .getModuleId());
                    document.add(textFieldTCModuleId);
                    indexWriter.addDocument(document);
                }
            }
        }
        // Returns the writer field it wrote to; createIndex ignores this value.
        return indexWriter;
    }

    /**
     * numHits 0 means every document, and the collector is then sized from the record count that
     * createIndex stored for that index. A path outside this list, including SnoIndex by name or a
     * refset path, keeps the 100000 set first. Example: path "TCIndex" with numHits 0 collects up
     * to RELATIONSHIP_TC_ALL_RECORDS hits.
     */
    private ScoreDoc[] search(Query query, int numHits, boolean order, String path)
            throws IOException {
        // This size is used when numHits is 0 and the path matches none of the named branches
        // below.
        int count = 100000;
        PropertyReader.loadSystemProperties();
        int returnLimit;
        TopScoreDocCollector collector = null;
        if (numHits == 0) {
            // This collector is replaced when the path matches a branch below; otherwise it stays
            // sized 0 + 100000.
            collector = TopScoreDocCollector.create(numHits + count, order);
            if (null == path) {
                // A null path reads SnoIndex, so the description total applies.
                returnLimit = Constants.DESCRIPTION_All_RECORDS;
                collector = TopScoreDocCollector.create(returnLimit, order);
            } else if (path.equalsIgnoreCase("RelIndex")) {
                // The names here compare ignoring case, while the directory getters compare exact
                // names.
                returnLimit = Constants.RELATIONSHIP_All_RECORDS;
                collector = TopScoreDocCollector.create(returnLimit, order);
            } else if (path.equalsIgnoreCase("TCIndex")) {
                returnLimit = Constants.RELATIONSHIP_TC_ALL_RECORDS;
                collector = TopScoreDocCollector.create(returnLimit, order);
            } else if (path.equalsIgnoreCase("SemIndex")) {
                returnLimit = Constants.SEMANTIC_ALL_RECORDS;
                collector = TopScoreDocCollector.create(returnLimit, order);
            }
        } else {
            // A positive numHits caps the hits directly. The boolean is TopScoreDocCollector's
            // docsScoredInOrder flag.
            collector = TopScoreDocCollector.create(numHits, order);
        }
        // If the reader cannot be opened, the collector stays empty and zero hits are returned
        // rather than an error.
        if (getIndexReader(path) != null)
            getIndexSearcher(getIndexReader(path)).search(query, collector);
        // Hits come back best score first, with ties ordered by lower document id.
        ScoreDoc[] hits = collector.topDocs().scoreDocs;
        return hits;
    }

    /**
     * Must run right after search() on the same path: the documents are read through the reader
     * and searcher that search() left cached, before this method resets them.
     */
    private Set<CompositeDescription> getTopDescriptions(ScoreDoc[] scoreDocs, String searchTerm,
            String path) throws IOException, ParseException {
        Document doc = null;
        int docId;
        List<CompositeDescription> listcomposite = new ArrayList<CompositeDescription>();
        // Hits are visited in score order; the list keeps that order unless a search term re-sorts
        // it below.
        for (int i = 0; i < scoreDocs.length; i++) {
            docId = scoreDocs[i].doc;

            // The doc ids in scoreDocs belong to the reader cached by search(), which this lookup
            // reuses.
            doc = getIndexSearcher(getIndexReader(path)).doc(docId);
            CompositeDescription compositeDescription = new CompositeDescription();
            compositeDescription.setTerm(doc.get("term"));
            compositeDescription.setId(doc.get("id"));
            // Stored fields are strings. active must parse as a short and the effective time must
            // match simpleDateFormat, or the exception ends the whole search.
            compositeDescription.setActiveStatus(Short.parseShort(doc.get("active")));
            compositeDescription.setConceptId(doc.get("conceptId"));
            compositeDescription.setType(EnumDescType.getEnum(doc.get("typeId")));
            compositeDescription.setConceptState(doc.get("conceptState"));
            compositeDescription.setConceptFsn(doc.get("conceptFsn"));
            compositeDescription.setDefinitionStatus(doc.get("definitionStatus"));
            compositeDescription.setLangCode(doc.get("sct2_description.languageCode"));
            compositeDescription.setModuleId(doc.get("descriptionModId"));
            compositeDescription.setHierachy(doc.get("hierarchy"));
            compositeDescription.setIsPreferredTerm(doc.get("isPreferredTerm"));
            compositeDescription.setTime(parseDate(doc
                    .get("sct2_description.effectiveTime")));
            compositeDescription.setCaseSId(EnumCaseSignificance.getEnum(doc
                    .get("sct2_description.caseSignificanceId")));

            listcomposite.add(compositeDescription);
        }
        // Only a non-empty search term re-sorts, with the term as KeyBasedComparator's key.
        if (null != searchTerm && !searchTerm.isEmpty())
            Collections.sort(listcomposite, new KeyBasedComparator(searchTerm));

        // The LinkedHashSet keeps the comparator's order while dropping descriptions that are
        // equal.
        LinkedHashSet<CompositeDescription> compositeDescription = new LinkedHashSet<CompositeDescription>(
                listcomposite);
        // Resets the cached directory, reader and searcher so that the next search opens its own
        // path rather than reusing this one.
        setIndexDirectory(null);
        setIndexReader(null);
        setIndexSearcher(null);

        return compositeDescription;
    }

    /**
     * Same as getTopDescriptions, plus the language-refset member; search(HashMap) uses it
     * whenever the der2_refset_lang.refsetId filter was given.
     */
    private Set<CompositeDescription> getLangDescriptions(ScoreDoc[] scoreDocs, String searchTerm,
            String path) throws IOException, ParseException {
        Document doc = null;
        int docId;
        List<CompositeDescription> listcomposite = new ArrayList<CompositeDescription>();
        for (int i = 0; i < scoreDocs.length; i++) {
            docId = scoreDocs[i].doc;

            doc = getIndexSearcher(getIndexReader(path)).doc(docId);
            CompositeDescription compositeDescription = new CompositeDescription();
            compositeDescription.setTerm(doc.get("term"));
            compositeDescription.setId(doc.get("id"));
            compositeDescription.setActiveStatus(Short.parseShort(doc.get("active")));
            compositeDescription.setConceptId(doc.get("conceptId"));
            compositeDescription.setType(EnumDescType.getEnum(doc.get("typeId")));
            compositeDescription.setConceptState(doc.get("conceptState"));
            compositeDescription.setConceptFsn(doc.get("conceptFsn"));
            compositeDescription.setDefinitionStatus(doc.get("definitionStatus"));
            compositeDescription.setLangCode(doc.get("sct2_description.languageCode"));
            compositeDescription.setModuleId(doc.get("descriptionModId"));
            compositeDescription.setHierachy(doc.get("hierarchy"));
            compositeDescription.setIsPreferredTerm(doc.get("isPreferredTerm"));
            compositeDescription.setTime(parseDate(doc
                    .get("sct2_description.effectiveTime")));
            compositeDescription.setCaseSId(EnumCaseSignificance.getEnum(doc
                    .get("sct2_description.caseSignificanceId")));

            // Only the refset id and its active status are copied into the member; acceptability
            // is folded into isPreferredTerm below.
            RefSetMember refSetLangMember = new RefSetMember();
            refSetLangMember.setRefSetId(doc.get("der2_refset_lang.refsetId"));
            // der2_refset_lang.active must be numeric text, as addLuceneDocument stored it.
            refSetLangMember.setActiveStatus(Short.parseShort(doc
                    .get("der2_refset_lang.active")));
            compositeDescription.setRefSetLangMember(refSetLangMember);

            // The language-refset acceptability replaces the stored isPreferredTerm flag: "1" for
            // preferred, "0" for anything else, compared ignoring case.
            if (EnumAcceptabilityId.PREFERRED.getValue().equalsIgnoreCase(
                    doc.get("der2_refset_lang.acceptabilityId"))) {
                compositeDescription.setIsPreferredTerm("1");
            } else {
                compositeDescription.setIsPreferredTerm("0");
            }

            listcomposite.add(compositeDescription);
        }
        if (null != searchTerm && !searchTerm.isEmpty())
            Collections.sort(listcomposite, new KeyBasedComparator(searchTerm));

        // The set keeps the sorted order while dropping equal descriptions, as in
        // getTopDescriptions.
        LinkedHashSet<CompositeDescription> compositeDescription = new LinkedHashSet<CompositeDescription>(
                listcomposite);
        // Resets the caches so that the next operation opens its own path.
        setIndexDirectory(null);
        setIndexReader(null);
        setIndexSearcher(null);

        return compositeDescription;
    }

    /**
     * Like the description readers, this resets the directory, reader and searcher afterwards. The
     * result is a HashSet, so hit order is not kept.
     */
    private Set<Concept> getTopDescriptionsTC(ScoreDoc[] scoreDocs, String searchTerm, String path)
            throws IOException, ParseException {
        // Reads TCIndex documents, the child concepts written by the RelationshipTC branch of
        // addLuceneDocument.
        Document document = null;
        int documentId;
        Set<Concept> concepts = new HashSet<Concept>();
        // The factory supplies the Concept instances that are filled from stored fields below.
        ComponentFactory componentFactory = ComponentFactory.getInstance();
        for (int i = 0; i < scoreDocs.length; i++) {
            documentId = scoreDocs[i].doc;

            document = getIndexSearcher(getIndexReader(path)).doc(documentId);

            // The cast relies on getComponent returning a Concept for EnumComponent.CONCEPT.
            Concept concept = (Concept) componentFactory.getComponent(EnumComponent.CONCEPT, null);
            concept.setId(document.get("id"));
            concept.setFullySpecifiedName(document.get("conceptFsn"));
            // The definition status is mapped back to its enum, so Concept.getDefinitionStatusId
            // works on the result.
            concept.setDefinitionStatusId(EnumDefStatus.getEnum(document
                    .get("definitionStatus")));
            // Non-numeric active text throws NumberFormatException, which ends the whole call.
            concept.setActiveStatus(Short.parseShort(document.get("active")));
            concept.setModuleId(document.get("descriptionModId"));
            concept.setTime(parseDate(document
                    .get("effectiveTime")));
            // Concept equality uses only the id, so a child found more than once is kept once.
            concepts.add(concept);
        }
        setIndexDirectory(null);
        setIndexReader(null);
        setIndexSearcher(null);
        return concepts;
    }

    /**
     * Only documents stored with active "1" are returned. "AttributeType" fills just the source
     * concept, group and status; any other value fills the whole relationship. Always reads
     * RelIndex and resets the cached reader afterwards.
     */
    private List<Relationship> getRelationships(ScoreDoc[] scoreDocs, String searchTerm)
            throws IOException, ParseException {
        // Builds Relationship models from RelIndex hits in one of two shapes chosen by searchTerm.
        Document document = null;
        int documentId;
        List<Relationship> relationships = new ArrayList<Relationship>();
        ComponentFactory componentFactory = ComponentFactory.getInstance();
        for (int i = 0; i < scoreDocs.length; i++) {
            documentId = scoreDocs[i].doc;
            document = getIndexSearcher(getIndexReader("RelIndex")).doc(documentId);
            // searchTerm must be non-null, since equals is called on it.
            if (searchTerm.equals("AttributeType")) {
                // The stored text is compared as a string, so it must be exactly "1" as
                // addLuceneDocument wrote it.
                if (document.get("active").equals("1")) {
                    Relationship relationshipModel = (Relationship) componentFactory.getComponent(
                            EnumComponent.RELATIONSHIP, null);
                    Concept SourceConcept = (Concept) componentFactory.getComponent(
                            EnumComponent.CONCEPT, null);
                    SourceConcept.setId(document.get("sourceconceptId"));
                    SourceConcept.setFullySpecifiedName(document.get("sourceconceptFsn"));
                    SourceConcept.setActiveStatus(Integer.parseInt(document.get("sourceactive")));
                    SourceConcept.setDefinitionStatusId(EnumDefStatus.getEnum(document
                            .get("sourcedefinitionStatus")));
                    SourceConcept.setTime(parseDate(document
                            .get("sourceeffectiveTime")));
                    SourceConcept.setModuleId(document.get("sourcemoduleId"));
                    relationshipModel.setSourceConcept(SourceConcept);

                    // The group comes back from its stored decimal text.
                    relationshipModel.setRelationshipGroup(Integer.parseInt(document
                            .get("relationshipGroup")));
                    relationshipModel.setActiveStatus(Integer
                            .parseInt(document.get("active")));

                    relationships.add(relationshipModel);
                }
            } else {
                if (document.get("active").equals("1")) {
                    Relationship relationshipModel = (Relationship) componentFactory.getComponent(
                            EnumComponent.RELATIONSHIP, null);
                    // Full mode: relationship status, module and time, then the source,
                    // destination and type concepts, characteristic type and modifier.
                    relationshipModel
                            .setActiveStatus(Integer.parseInt(document.get("active")));
                    relationshipModel.setModuleId(document.get("moduleId"));
                    relationshipModel.setTime(parseDate(document
                            .get("effectiveTime")));
                    Concept SourceConcept = (Concept) componentFactory.getComponent(
                            EnumComponent.CONCEPT, null);
                    SourceConcept.setId(document.get("sourceconceptId"));
                    SourceConcept.setFullySpecifiedName(document.get("sourceconceptFsn"));
                    SourceConcept.setActiveStatus(Integer.parseInt(document.get("sourceactive")));
                    SourceConcept.setDefinitionStatusId(EnumDefStatus.getEnum(document
                            .get("sourcedefinitionStatus")));
                    SourceConcept.setTime(parseDate(document
                            .get("sourceeffectiveTime")));
                    SourceConcept.setModuleId(document.get("sourcemoduleId"));
                    relationshipModel.setSourceConcept(SourceConcept);
                    Concept destinationConcept = (Concept) componentFactory.getComponent(
                            EnumComponent.CONCEPT, null);
                    destinationConcept.setId(document.get("destinationconceptId"));
                    destinationConcept.setFullySpecifiedName(document
                            .get("destinationconceptFsn"));
                    destinationConcept.setActiveStatus(Integer.parseInt(document
                            .get("destinationactive")));
                    destinationConcept
                            .setDefinitionStatusId(EnumDefStatus.getEnum(document
                                    .get("destinationdefinitionStatus")));
                    destinationConcept.setTime(parseDate(document
                            .get("destinationeffectiveTime")));
                    destinationConcept.setModuleId(document.get("destinationmoduleId"));
                    relationshipModel.setDestinationConcept(destinationConcept);
                    relationshipModel.setRelationshipGroup(Integer.parseInt(document
                            .get("relationshipGroup")));
                    // The type concept is rebuilt from the "type" prefixed fields in the same way
                    // as source and destination.
                    Concept typeConcept = (Concept) componentFactory.getComponent(
                            EnumComponent.CONCEPT, null);
                    typeConcept.setId(document.get("typeconceptId"));
                    typeConcept.setFullySpecifiedName(document.get("typeconceptFsn"));
                    typeConcept.setActiveStatus(Integer.parseInt(document.get("typeactive")));
                    typeConcept.setDefinitionStatusId(EnumDefStatus.getEnum(document
                            .get("typedefinitionStatus")));
                    typeConcept.setTime(parseDate(document
                            .get("typeeffectiveTime")));
                    typeConcept.setModuleId(document.get("typemoduleId"));
                    relationshipModel.setType(typeConcept);
                    // Characteristic type and modifier are mapped back from their stored text
                    // through their enums.
                    relationshipModel.setCharacteristicTypeId(EnumCharacteristicType.getEnum(document
                            .get("characteristicTypeId")));
                    relationshipModel.setModifierId(EnumModifier.getEnum(document
                            .get("modifierId")));
                    relationships.add(relationshipModel);
                }
            }

        }
        setIndexDirectory(null);
        setIndexSearcher(null);
        setIndexReader(null);
        return relationships;
    }

    /**
     * A null path falls back to the DATA_PATH property value. Only the named index folders are
     * removed, matched ignoring case, and other entries stay. The first folder that cannot be
     * deleted stops the loop with false, leaving earlier ones deleted. A missing or unreadable
     * directory returns true.
     */
    public boolean deleteDataDirectory(String dataDirectoryPath) throws SecurityException {
        // isDeleted only carries each folder's result; the method's answer comes from the early
        // return or the final true.
        boolean isDeleted = false;
        PropertyReader.loadSystemProperties();
        if (null == dataDirectoryPath) {
            // EnumProperties.DATA_PATH supplies the folder when no path is given, after the
            // properties are loaded.
            dataDirectoryPath = EnumProperties.DATA_PATH.getValue();
        }
        File dataDirectory = new File(dataDirectoryPath);
        File[] files = dataDirectory.listFiles();
        if (null != files) {
            for (File file : files) {
                // Six folder names are matched, in any case.
                if ("TCIndex".equalsIgnoreCase(file.getName())
                        || "RefIndex".equalsIgnoreCase(file.getName())
                        || "SnoIndex".equalsIgnoreCase(file.getName())
                        || "RelIndex".equalsIgnoreCase(file.getName())
                        || "MapIndex".equalsIgnoreCase(file.getName())
                        || "SemIndex".equalsIgnoreCase(file.getName())) {
                    if (file.isDirectory()) {
                        // deleteSubDirectory reports only whether this top folder itself was
                        // removed.
                        isDeleted = deleteSubDirectory(file);
                        if (isDeleted) {
                            Logger.logException("Directory:" + file.getName()
                                    + " deleted successfully ");
                        } else {
                            Logger.logException("Unable to delete " + file.getName()
                                    + " directory from data directory is not deleted");
                            return false;
                        }
                    } else {
                        // A matching name that is a plain file is logged and left in place, and
                        // the result stays true.
                        Logger.logException("Unbale to delete " + file.getName()
                                + ", it is not a directory.");
                    }
                }
            }
        }
        return true;
    }

    /**
     * Deletes the given directory and everything under it.
     * 
     * @param directory
     * @return whether the directory itself was deleted
     * @throws SecurityException
     */
    private boolean deleteSubDirectory(File directory) throws SecurityException {

        // Children are deleted first because File.delete fails on a non-empty directory. A child
        // that cannot be deleted therefore shows up as false for its parent.
        File[] files = directory.listFiles();
        // listFiles gives null for a plain file, so files skip the loop and go straight to delete.
        if (null != files) {
            for (File file : files) {
                deleteSubDirectory(file);
            }
        }
        return directory.delete();
    }

    /**
     * Runs the full build in order: text definitions, descriptions, semantic tags, relationships,
     * then transitive closure, each table through the private createIndex. A failed step stops the
     * chain with false. With a module id, text definitions are skipped and each table step first
     * removes that module's documents. Returns false on a connection failure or any exception.
     */
    @SuppressWarnings("resource")
    public boolean createIndex(String tableName, String moduleId) {
        // isIndexGenerated carries each step's result into the next, and isRefsetIndexGenerated
        // holds the text-definition result.
        boolean isIndexGenerated = false, isRefsetIndexGenerated = true;
        Connection connection = null;
        Statement statement = null;
        try {
            // Progress goes to standard output; errors go to the log.
            System.out.println("Loading System Properties ...");
            PropertyReader.loadSystemProperties();
            // snoDomainUtil reads every batch from the database and holds the offset and batch
            // size that the private createIndex sets on it.
            SnoDomainUtil snoDomainUtil = new SnoDomainUtil();
            System.out.println("Reading database properties ...");
            try {
                // One connection and statement serve every table; the finally block closes both.
                connection = ConnectionManager.getConnection();
                statement = connection.createStatement();
                System.out.println("Database Path : " + PropertyReader.getProperty("data.directory"));
            } catch (SQLException e) {
                System.out.println("Database connection Failed ...");
                // A connection failure returns before any index is touched; finally still closes
                // whatever was opened.
                return false;
            }
            // A named table is indexed alone and returns on success. A failure falls through to
            // the full build below.
            if (!("" == tableName || null == tableName)) {
                // The module id is not passed here, so a single named table is indexed in full.
                isIndexGenerated = createIndex(tableName, statement, snoDomainUtil, null);

                if (isIndexGenerated) {
                    return true;
                }
            }
            // Text definitions are indexed only on a full build without a module id. They share
            // SnoIndex with descriptions.
            isRefsetIndexGenerated = true;
            if (null == moduleId) {
                isRefsetIndexGenerated = createIndex("sct2_textdefinition", statement,
                        snoDomainUtil, null);
            }
            if (isRefsetIndexGenerated) {
                // Descriptions are indexed with the module id, which makes the private createIndex
                // delete that module's SnoIndex documents before writing.
                isIndexGenerated = createIndex("sct2_description", statement, snoDomainUtil,
                        moduleId);
            } else {
                return false;
            }
            // Tag indexing must follow description indexing, because the tag set it writes is
            // filled only by the description branch of addLuceneDocument.
            if (isIndexGenerated) {
                isIndexGenerated = createSemanticTagsIndex();
            } else {
                return false;
            }
            if (isIndexGenerated) {
                // Relationships go to RelIndex; with a module id the row count comes from
                // Constants.RELATIONSHIP_EXTENSION_RECORDS_COUNT.
                isIndexGenerated = createIndex("sct2_relationship", statement, snoDomainUtil,
                        moduleId);
            } else {
                return false;
            }
            if (isIndexGenerated) {
                // Transitive closure rows go to TCIndex.
                isIndexGenerated = createIndex("sct2_relationships_tc", statement, snoDomainUtil,
                        moduleId);
            } else {
                return false;
            }
            // isRefsetIndexGenerated is always true at this point, so the result rests on the last
            // step. A false last step falls through to the final return.
            if (isRefsetIndexGenerated && isIndexGenerated) {
                return true;
            }
        } catch (IOException | SQLException | ParseException e) {
            // Only the top frame of the stack trace is logged, which assumes the trace is not
            // empty.
            StackTraceElement[] traceElements = e.getStackTrace();
            String message = new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString();
            // The console and log messages name the failing area by exception type.
            if (e instanceof IOException) {
                System.out.println("Reading writting issue ...");
                Logger.logException("Reading writting issue ...");
                Logger.logException(message);
            } else if (e instanceof SQLException) {
                System.out.println("Database connection issue, Database may be already in used.. ");
                Logger.logException("Database connection issue, Database may be already in used.. ");
                Logger.logException(message);
            } else if (e instanceof ParseException) {
                System.out.println("Date parsing error occured... ");
                Logger.logException("Date parsing error occured... ");
                Logger.logException(message);
            }
            return false;
        } catch (Exception e) {
            // Catches everything else, including runtime errors from the index helpers, and
            // reports failure.
            StackTraceElement[] traceElements = e.getStackTrace();
            String message = new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString();
            System.out.println("Exceptions occured during indexing... ");
            Logger.logException(message);
            return false;
        } finally {
            // Runs on every exit, including the early returns above.
            try {
                if (statement != null) {
                    // An SQLException from closing either the statement or the connection is
                    // logged and not thrown.
                    DBUtil.closeStatement(statement);
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                StackTraceElement[] traceElements = e.getStackTrace();
                String message = new StringBuilder().append(e.getClass()).append("\r\n")
                        .append("Class Name: ").append(traceElements[0].getClassName())
                        .append("\r\n").append("Method Name: ")
                        .append(traceElements[0].getMethodName()).append("\r\n")
                        .append("Line Number: ").append(traceElements[0].getLineNumber())
                        .append("\r\n").append("Message: ").append(e.getMessage()).toString();
                Logger.logException("Statement is not closed");
                Logger.logException(message);
            }
        }
        // Reached only when the transitive closure step returned false, so this yields false.
        return isIndexGenerated;
    }

    /**
     * Resets the cached directory so that the write getter opens the given path, deletes every
     * file in it, then resets again. IOExceptions are logged and false is returned.
     */
    @SuppressWarnings("resource")
    public boolean deleteIndex(String path) {

        try {
            // Clearing first makes getIndexDirectoryToWrite open the given path instead of
            // returning a cached directory.
            setIndexDirectory(null);
            // The getter already stores the directory in the field; the assignment stores the same
            // object again.
            indexDirectory = getIndexDirectoryToWrite(path);
            if (null == indexDirectory) {
                System.out.println("Path is invalid");
                return false;
            } else {
                // Every file the directory lists is deleted one by one, index files and any lock
                // file alike.
                String[] indexFileNames = indexDirectory.listAll();
                if (null != indexFileNames) {
                    for (int i = 0; i < indexFileNames.length; i++) {
                        indexDirectory.deleteFile(indexFileNames[i].toString());
                    }
                }
            }

        } catch (FileNotFoundException e) {
            // No index folder yet, so there is nothing to delete.
            setIndexDirectory(null);
            return true;
        } catch (IOException e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());
            // Reset on every exit so the next operation opens its own path.
            setIndexDirectory(null);
            return false;
        }
        setIndexDirectory(null);
        return true;
    }

    /**
     * <code>search</code> method is used to fetch the description object based on the search term.
     * 
     * @param map search parameters
     * @return set of descriptions for given search term.
     */
    @Override
    public Set<CompositeDescription> search(HashMap<String, List<String>> map) {
        // refsetId picks the index path, SearchTerm gives the text or id, and MaxRecords sets the
        // hit limit. State, semanticTag, Acceptability and der2_refset_lang.refsetId each add AND
        // clauses. Invalid values are logged and the empty set is returned.
        Set<CompositeDescription> descriptions = null;
        // Collections.emptySet is immutable, so callers receiving it on invalid input cannot add
        // to it.
        descriptions = java.util.Collections.emptySet();
        // filter collects the clauses that are appended after the search term; each starts with "
        // AND ".
        String sTag = "", maxRecords = "", searchTerm = "", filter = "";

        // A null path means SnoIndex to search() and the directory getter.
        String path = null;
        // maxRec is only range-checked; the search itself parses maxRecords again.
        int maxRec = -1;
        // isIndex becomes true when the term is searched as an id rather than as text.
        boolean isIndex = false;
        // Only the first value of each parameter list is used, except semanticTag.
        if (map.containsKey("refsetId"))
            path = map.get("refsetId").get(0);
        if (map.containsKey("SearchTerm")) {
            searchTerm = map.get("SearchTerm").get(0);

            // A present but blank SearchTerm is rejected; an absent one leaves the term empty.
            if (null == searchTerm || searchTerm.trim().isEmpty()) {
                Logger.logException(new StringBuilder().append("INVALID PARAMETER").append("\r\n")
                        .append("Class Name: ").append(this.getClass().getName()).append("\r\n")
                        .append("SearchTerm").append(":").append(searchTerm).toString());
                return descriptions;
            }
            searchTerm = map.get("SearchTerm").get(0);
        }
        if (map.containsKey("MaxRecords")) {
            maxRecords = map.get("MaxRecords").get(0);
            int returnLimit = 10000;
            if (null == maxRecords || maxRecords.trim().isEmpty()) {
                Logger.logException(new StringBuilder().append("INVALID PARAMETER").append("\r\n")
                        .append("Class Name: ").append(this.getClass().getName()).append("\r\n")
                        .append("MaxRecords").append(":").append(maxRecords).toString());
                return descriptions;
            }
            try {
                // Example: with search.returnlimit 500, MaxRecords "0" and "500" pass, "501" and
                // "-1" are rejected, and "abc" fails parsing.
                maxRec = Integer.parseInt(maxRecords);
                PropertyReader.loadSystemProperties();
                // A missing or non-numeric search.returnlimit property also lands in the
                // NumberFormatException branch and is logged as an invalid MaxRecords.
                returnLimit = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
                // MaxRecords must lie in 0..search.returnlimit inclusive, and 0 later asks search
                // for every document of the index. Out-of-range values are thrown as
                // ArithmeticException so they share the logging below.
                if (maxRec < 0 || maxRec > returnLimit)
                    throw new ArithmeticException();
            } catch (ArithmeticException e) {
                StackTraceElement[] traceElements = e.getStackTrace();
                String message = new StringBuilder().append(e.getClass()).append("\r\n")
                        .append("Class Name: ").append(traceElements[0].getClassName())
                        .append("\r\n").append("Method Name: ")
                        .append(traceElements[0].getMethodName()).append("\r\n")
                        .append("Line Number: ").append(traceElements[0].getLineNumber())
                        .append("\r\n").append("Message: ").append("\r\n")
                        .toString();
                // The log names the allowed range using the configured limit.
                Logger.logException(new StringBuilder()
                        .append(message)
                        .append(
                                "INVALID PARAMETER : MaxRecords should be between 0 to "
                                        + returnLimit).append("\r\n").append("MaxRecords")
                        .append(":").append(maxRecords).toString());
                return descriptions;
            } catch (NumberFormatException e) {
                // A non-numeric value is logged twice: first the exception details, then the
                // invalid parameter.
                StackTraceElement[] traceElements = e.getStackTrace();
                Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                        .append("Class Name: ").append(traceElements[0].getClassName())
                        .append("\r\n").append("Method Name: ")
                        .append(traceElements[0].getMethodName()).append("\r\n")
                        .append("Line Number: ").append(traceElements[0].getLineNumber())
                        .append("\r\n").append("Message: ").append(e.getMessage()).toString());
                Logger.logException(new StringBuilder().append("INVALID PARAMETER").append("\r\n")
                        .append("Class Name: ").append(this.getClass().getName()).append("\r\n")
                        .append("MaxRecords").append(":").append(maxRecords).toString());
                return descriptions;
            }
        }
        if (map.containsKey("State")) {
            // The state name is compared ignoring case against the EnumState names.
            String tempState = map.get("State").get(0);
            if (null == tempState || tempState.trim().isEmpty()) {
                Logger.logException(new StringBuilder().append("INVALID PARAMETER").append("\r\n")
                        .append("Class Name: ").append(this.getClass().getName()).append("\r\n")
                        .append("State").append(":").append(tempState).toString());
                return descriptions;

            }
            // BOTH adds no clause. ACTIVE needs both the description and the concept active;
            // INACTIVE accepts either one inactive. Other values add nothing.
            if (!tempState.equalsIgnoreCase(EnumState.BOTH.name())) {
                if (EnumState.ACTIVE.name().equalsIgnoreCase(tempState)) {
                    // Example: State "active" appends " AND (active:1 AND conceptState:1)".
                    filter += " AND (active" + ":" + "1" + " AND conceptState" + ":"
                            + "1" + ")";
                } else if (EnumState.INACTIVE.name().equalsIgnoreCase(tempState)) {
                    filter += " AND (active" + ":" + "0" + " OR conceptState" + ":"
                            + "0" + ")";
                }
            }
        }

        if (map.containsKey("semanticTag")) {
            // The whole list is used here, unlike the single-valued parameters.
            List<String> temp = map.get("semanticTag");

            if (null == temp || 0 == temp.size()) {
                Logger.logException(new StringBuilder().append("INVALID PARAMETER").append("\r\n")
                        .append("Class Name: ").append(this.getClass().getName()).append("\r\n")
                        .append("semanticTag").append(":").append(temp).toString());
                return descriptions;
            }
            // Lowercases the caller's list in place.
            for (int i = 0; i < temp.size(); i++) {
                // Lowercasing makes "ALL" and "all" alike for the check below and lowercases each
                // tag placed in the query.
                temp.set(i, temp.get(i).toLowerCase());
            }
            // A tag list containing "all" adds no hierarchy clause.
            if (!temp.contains("all")) {
                sTag = "";
                // The tag clauses are ORed inside one parenthesized group that is ANDed to the
                // rest.
                filter = filter + " AND (";
                for (int k = 0; k < temp.size(); k++) {
                    sTag = temp.get(k);
                    // a holds the words of a multi-word tag, and isNullSpace marks that a was
                    // filled.
                    String a[] = null;
                    Boolean isNullSpace = false;

                    // multi-word tags are matched word by word with wildcards
                    if (sTag.split("\\s+").length > 1) {
                        // Whitespace splitting is tried first; a tag with no whitespace is tried
                        // on "/" next.
                        a = sTag.split("\\s+");
                        isNullSpace = true;
                    } else if (sTag.split("/").length > 1) {
                        // A slash-joined tag is split into its parts, each matched with wildcards
                        // like the words of a spaced tag.
                        a = sTag.split("/");
                        isNullSpace = true;
                    }
                    // Example: tags "disorder" and "body structure" give " AND (hierarchy:disorder
                    // OR (hierarchy:body* AND hierarchy:*structure))". A middle word of a
                    // three-word tag gets wildcards on both sides.
                    if (0 == k) {
                        // The first tag opens the group without a leading OR.
                        if (isNullSpace) {
                            filter += "(";
                            for (int i = 0; i < a.length; i++) {
                                if (i == 0) {
                                    filter += "hierarchy" + ":"
                                            + a[i] + "*";
                                } else if (i == a.length - 1) {
                                    filter += " AND " + "hierarchy" + ":"
                                            + "*" + a[i];
                                } else {
                                    filter += " AND " + "hierarchy" + ":"
                                            + "*" + a[i] + "*";
                                }
                            }
                            filter += ")";
                        } else {
                            // A single-word tag is matched as an exact hierarchy term.
                            filter += "hierarchy" + ":" + sTag;
                        }
                    } else {
                        // Every later tag is joined to the group with OR.
                        if (isNullSpace) {
                            filter += " OR (";
                            for (int i = 0; i < a.length; i++) {
                                if (i == 0) {
                                    filter += "hierarchy" + ":"
                                            + a[i] + "*";
                                } else if (i == a.length - 1) {
                                    filter += " AND " + "hierarchy" + ":"
                                            + "*" + a[i];
                                } else {
                                    filter += " AND " + "hierarchy" + ":"
                                            + "*" + a[i] + "*";
                                }
                            }
                            filter += ")";
                        } else {
                            filter += " OR " + "hierarchy" + ":" + sTag;
                        }
                    }
                }
                // Closes the group opened before the loop.
                filter += ")";
            }
        }
        if (map.containsKey("Acceptability")) {
            // The acceptability name is compared ignoring case against the EnumAcceptability
            // names.
            String temp = map.get("Acceptability").get(0);
            if (null == temp || temp.trim().isEmpty()) {
                Logger.logException(new StringBuilder().append("INVALID PARAMETER").append("\r\n")
                        .append("Class Name: ").append(this.getClass().getName()).append("\r\n")
                        .append("Acceptability").append(":").append(temp).toString());
                return descriptions;

            }
            // PREFERRED needs the preferred flag, PREFERRED_EXCLUDING_FSN also needs the synonym
            // type, SYNONYMS needs only the type, and ACCEPTABLE needs a flag of 0. Other values
            // add nothing.
            if (EnumAcceptability.PREFERRED.name().equalsIgnoreCase(temp)) {
                // Example: "preferred" appends " AND isPreferredTerm:1".
                filter += " AND " + "isPreferredTerm" + ":" + "1";
            } else if (EnumAcceptability.PREFERRED_EXCLUDING_FSN.name()
                    .equalsIgnoreCase(temp)) {
                filter += " AND " + "isPreferredTerm" + ":" + "1" + " AND "
                        + "typeId" + ":" + EnumDescType.SYNONYM.getValue();
            } else if (EnumAcceptability.SYNONYMS.name().equalsIgnoreCase(temp)) {
                filter += " AND " + "typeId" + ":" + EnumDescType.SYNONYM.getValue();
            } else if (EnumAcceptability.ACCEPTABLE.name().equalsIgnoreCase(temp)) {
                filter += " AND " + "isPreferredTerm" + ":" + "0";
            }
        }
        if (map.containsKey("der2_refset_lang.refsetId")) {
            // Only the first value is read; it names a language refset.
            String temp = map.get("der2_refset_lang.refsetId").get(0);

            // A blank value or "both" only requires an active language-refset row. Any other value
            // also restricts results to that refset's id. The key's presence also switches the
            // result builder to getLangDescriptions.
            if (null != temp && !temp.trim().isEmpty()
                    && !temp.equalsIgnoreCase(EnumLangRefset.getEnum("both").getValue()))

            {
                // The refset id in the index comes from EnumLangRefset.getId for the given name,
                // and the row must also be active.
                filter += " AND " + "der2_refset_lang.refsetId" + ":"
                        + EnumLangRefset.getEnum(temp).getId() + " AND "
                        + "der2_refset_lang.active" + ":" + "1";
            } else {
                // Only an active language-refset row is required.
                filter += " AND " + "der2_refset_lang.active" + ":" + "1";
            }
        }


        // field becomes the text placed before the filter: either the id unchanged or the escaped
        // prefix terms.
        String field;
        // trim needs searchTerm non-null; an absent SearchTerm leaves "", which the text branch
        // turns into "* ", a wildcard over every term, so only the filter clauses then limit the
        // results.
        String searchTerm1 = searchTerm.trim();
        try {
            if (null != searchTerm1 && !searchTerm1.isEmpty()) {
                // The parsed value is unused; this only tests for an all-digit term. Numbers under
                // 6 digits, or too long for a long, are searched as text.
                Long.parseLong(searchTerm1);
                // Example: "12345" stays a text search, "123456" becomes an id search, and
                // "12a456" is text because parsing fails.
                if (searchTerm1.length() < 6) {
                    isIndex = false;
                } else
                    isIndex = true;
            }
        } catch (NumberFormatException e) {
            isIndex = false;
        }
        // actualSearchTerm keeps the unescaped term as the sort key for the hit readers.
        String actualSearchTerm = searchTerm1;
        field = searchTerm1;
        final QueryParser parser;
        Query query = null;
        // The id branch chooses the field from the id's check character; the text branch escapes
        // and prefixes words.
        if (isIndex) {
            // the second-to-last digit tells a concept id from a description id
            String checkPoint = actualSearchTerm.substring(actualSearchTerm.length()
                    - 2, actualSearchTerm.length()
                    - 1);
            // Example: for "123456789" checkPoint is "8", which is compared with
            // Constants.CONCEPT_CHECKPONT and Constants.DESC_CHECKPONT.
            if (checkPoint.equalsIgnoreCase(Constants.CONCEPT_CHECKPONT)) {
                // A concept id queries conceptId, matching every description of that concept.
                parser = new QueryParser(Version.LUCENE_47, "conceptId", this.getAnalyzer());
            } else if (checkPoint.equalsIgnoreCase(Constants.DESC_CHECKPONT)) {
                // A description id queries the description id field.
                parser = new QueryParser(Version.LUCENE_47, "id", this.getAnalyzer());
            } else {
                // Neither check character matches, so the empty set is returned without searching.
                return descriptions;
            }
        } else {
            try {
                field = field.toLowerCase();
                // Each character is escaped with a backslash so that QueryParser reads it as a
                // literal.
                String specialChars[] = {":", "/", "^", "$", "%", "{", "}", "[", "]", "(", ")",
                        ".", "*", "+", "?", "|", "<", ">", "-", "&", ",", "!"};
                // Example: "a.b" becomes "a\.b"; replace changes every occurrence of the character
                // at once.
                for (int i = 0; i < specialChars.length; i++) {
                    if (field.contains(specialChars[i])) {
                        // Escaping runs after lowercasing, so the backslashes survive unchanged.
                        field = field.replace(specialChars[i], "\\" + specialChars[i]);
                    }
                }

                // Each space-separated word becomes a prefix term, ANDed by the default operator
                // below. Example: "heart attack" becomes "heart* attack* ".
                String word[] = field.split(" ");
                String finalTerm = "";
                for (int i = 0; i < word.length; i++) {
                    // Consecutive spaces produce empty words, and each becomes a bare "*".
                    // Example: "a  b" gives "a* * b* ".
                    word[i] = word[i] + "*";
                }
                for (String String2 : word)
                    finalTerm += String2 + " ";
                // The trailing space leaves the term list separate from the filter that follows.
                field = finalTerm;
            } catch (Exception e) {
                StackTraceElement[] traceElements = e.getStackTrace();
                Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                        .append("Class Name: ").append(traceElements[0].getClassName())
                        .append("\r\n").append("Method Name: ")
                        .append(traceElements[0].getMethodName()).append("\r\n")
                        .append("Line Number: ").append(traceElements[0].getLineNumber())
                        .append("\r\n").append("Message: ").append(e.getMessage()).toString());
            }

            // Free-text terms default to the term field.
            parser = new QueryParser(Version.LUCENE_47, "term", this.getAnalyzer());
        }

        // AND makes every word and every filter clause required. Leading wildcards are needed for
        // the "*word" hierarchy terms.
        parser.setDefaultOperator(QueryParser.Operator.AND);
        parser.setAllowLeadingWildcard(true);
        try {
            if (null == field) {
                return descriptions;
            } else {
                // The filter starts with " AND ", so it relies on field holding at least one term.
                query = parser.parse(field + filter);

                ScoreDoc[] scoreDocs;
                if (map.containsKey("der2_refset_lang.refsetId")) {
                    // Integer.parseInt(maxRecords) needs MaxRecords to have been given. Otherwise
                    // the exception is logged below and the empty set is returned.
                    scoreDocs = search(query, Integer.parseInt(maxRecords), true, path);
                    // MaxRecords 0 makes search() collect every document of the index at path.
                    descriptions = getLangDescriptions(scoreDocs, actualSearchTerm, path);
                } else {
                    // Same search, but the hits are read without the language-refset member.
                    scoreDocs = search(query, Integer.parseInt(maxRecords), true, path);
                    descriptions = getTopDescriptions(scoreDocs, actualSearchTerm, path);
                }
                return descriptions;
            }
        } catch (org.apache.lucene.queryparser.classic.ParseException e) {
            // Query syntax errors are logged and the empty set is returned.
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder()
                    .append(((org.apache.lucene.queryparser.classic.ParseException) e).getClass())
                    .append("\r\n").append("Class Name: ").append(traceElements[0].getClassName())
                    .append("\r\n").append("Method Name: ")
                    .append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber())
                    .append("\r\n").append("Message: ").append(e.getMessage()).toString());
        } catch (ParseException e) {
            // Raised when a stored effective time does not match simpleDateFormat.
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());
        } catch (IOException e) {
            // Raised when the index cannot be read.
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());
        } catch (Exception e) {
            // Everything else, including a NumberFormatException from Integer.parseInt(maxRecords)
            // when MaxRecords was not given.
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());
        }
        // descriptions is replaced only when a reader returns, so any caught exception leaves the
        // initial empty set.
        return descriptions;
    }

    /**
     * Builds a Concept from the first description found for conceptId in SnoIndex. Returns null
     * only for a null id; when nothing matches, the returned concept has none of its fields set
     * here.
     */
    @Override
    public Concept search(String conceptId) throws IOException, ParseException,
            org.apache.lucene.queryparser.classic.ParseException {
        if (null == conceptId) {
            return null;
        }
        Concept concept = (Concept) ComponentFactory.getInstance().getComponent(
                EnumComponent.CONCEPT, null);
        PropertyReader.loadSystemProperties();
        final QueryParser conceptparser = new QueryParser(Version.LUCENE_47, "conceptId",
                this.getAnalyzer());
        // Example: conceptId "123456" gives the query text "conceptId:123456" after trim.
        StringBuilder finalTerm = new StringBuilder(" " + "conceptId" + ":" + conceptId);
        if (null != "conceptId") {
            Query query = null;
            ScoreDoc[] scoreDocs = null;
            // The Top descriptions taken is 100
            query = conceptparser.parse(finalTerm.toString().trim());
            // Reads up to 100 descriptions from SnoIndex, the index a null path selects.
            scoreDocs = search(query, 100, true, null);
            // Passing the id as the sort key orders the descriptions with KeyBasedComparator
            // before the first one is taken.
            Set<CompositeDescription> compositeDescriptions = getTopDescriptions(scoreDocs,
                    conceptId, null);
            Iterator<CompositeDescription> iterator = compositeDescriptions.iterator();
            // Only the first description in that order supplies the concept's fields.
            if (iterator.hasNext()) {
                CompositeDescription compositeDescription = iterator.next();
                concept.setActiveStatus(compositeDescription.getActiveStatus());
                concept.setFullySpecifiedName(compositeDescription.getConceptFsn());
                concept.setModuleId(compositeDescription.getModuleId());
                concept.setTime(compositeDescription.getTime());
                concept.setDefinitionStatusId(EnumDefStatus.getEnum(compositeDescription
                        .getDefinitionStatus()));
                // The id comes from the stored conceptId, so it stays unset when no description
                // matched.
                concept.setId(compositeDescription.getConceptId());
            }
        }
        return concept;
    }

    /**
     * Returns active relationships of one concept in RelIndex, optionally of one type. null means
     * an error was logged, and an empty list means no match.
     */
    @Override
    public List<Relationship> getRelationships(String conceptId, EnumRelationshipType typeId,
            EnumDirection direction) {
        // Stays null on every caught error.
        List<Relationship> relationships = null;
        StringBuilder luceneQuery = null;
        Query query = null;
        ScoreDoc[] scoreDocs = null;
        PropertyReader.loadSystemProperties();
        String finalDirection;
        // Any direction other than "destination" searches by source concept.
        if (direction.getValue().equals("destination")) {
            finalDirection = "destinationconceptId";
        } else {
            finalDirection = "sourceconceptId";
        }
        QueryParser parser = null;
        parser = new QueryParser(Version.LUCENE_47, finalDirection, this.getAnalyzer());
        // ALL omits the type clause, and only active relationships match.
        if (typeId == EnumRelationshipType.ALL)
            luceneQuery = new StringBuilder(" " + finalDirection + ":" + conceptId);
        else
            luceneQuery = new StringBuilder(" " + finalDirection + ":" + conceptId + " AND "
                    + "typeconceptId" + ":" + typeId.getId());
        // Example: conceptId "123456" with ALL and a source direction gives
        // "sourceconceptId:123456 AND active:1".
        luceneQuery.append(" AND " + "active" + ":" + "1");
        parser.setDefaultOperator(QueryParser.Operator.AND);
        parser.setAllowLeadingWildcard(true);
        try {
            if (null == finalDirection) {
                return relationships;
            } else {
                query = parser.parse(luceneQuery.toString().trim());
                // Destination queries ask for RELATIONSHIP_All_RECORDS hits. Source queries use
                // the configured search limit.
                if (direction.getValue().equalsIgnoreCase("destination")) {
                    // Destination lookups are sized by the relationship total that createIndex
                    // stored for RelIndex.
                    scoreDocs = search(query, Constants.RELATIONSHIP_All_RECORDS, true,
                            "RelIndex");
                } else {
                    // The limit text must parse as an int; a NumberFormatException is not among
                    // the caught types and reaches the caller.
                    scoreDocs = search(query, Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL
                            .getValue()), true, "RelIndex");
                }
            }
            // Any error is logged and null is returned, so null means failure and an empty list
            // means no match.
            relationships = getRelationships(scoreDocs, "");
        } catch (ParseException e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());
            // null signals the failure to the caller.
            relationships = null;
        } catch (org.apache.lucene.queryparser.classic.ParseException e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder()
                    .append(((org.apache.lucene.queryparser.classic.ParseException) e).getClass())
                    .append("\r\n").append("Class Name: ").append(traceElements[0].getClassName())
                    .append("\r\n").append("Method Name: ")
                    .append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber())
                    .append("\r\n").append("Message: ").append(e.getMessage()).toString());
            relationships = null;
        } catch (IOException e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());
            relationships = null;
        }
        return relationships;
    }

    @Override
    public Set<Concept> searchTC(String searchTerm) throws ParseException {
        Set<Concept> descriptions = null;
        descriptions = java.util.Collections.emptySet();
        // Only ids of at least 6 characters are searched; shorter terms give the empty set. The
        // trimmed term is parsed as a query on parentId, and up to 200000 children are returned.
        searchTerm = searchTerm.trim();
        if (searchTerm.length() < 6) {
            return descriptions;
        }
        final QueryParser parser;
        String actualSearchTerm = searchTerm;
        // parentId is the default field, so the term matches the children stored under that
        // parent.
        parser = new QueryParser(Version.LUCENE_47, "parentId", this.getAnalyzer());
        Query query = null;
        parser.setDefaultOperator(QueryParser.Operator.AND);
        parser.setAllowLeadingWildcard(true);
        try {
            if (null == searchTerm) {
                return descriptions;
            } else {
                String luceneTerm = searchTerm;
                // The term reaches the parser unescaped, so any Lucene syntax in it is interpreted
                // as query syntax.
                query = parser.parse(luceneTerm);
                ScoreDoc[] scoreDocs;
                scoreDocs = search(query, 200000, true, "TCIndex");
                // Children are rebuilt as Concepts and duplicates collapse by id.
                descriptions = getTopDescriptionsTC(scoreDocs, actualSearchTerm,
                        "TCIndex");
            }
        } catch (org.apache.lucene.queryparser.classic.ParseException e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder()
                    .append(((org.apache.lucene.queryparser.classic.ParseException) e).getClass())
                    .append("\r\n").append("Class Name: ").append(traceElements[0].getClassName())
                    .append("\r\n").append("Method Name: ")
                    .append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber())
                    .append("\r\n").append("Message: ").append(e.getMessage()).toString());
        } catch (IOException e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());
        }
        // A caught error leaves the empty set.
        return descriptions;
    }

    /**
     * <code>setIndexDirectory()</code> method used to set the index data directory while creating
     * the index. <Br>
     * 
     * @param directory
     */
    private void setIndexDirectory(Directory directory) {
        // Setting null makes the next getter call open a directory from its path again.
        this.indexDirectory = directory;
    }

    /**
     * <code>setIndexSearcher()</code> method set the indexSerachrer once Searching is completed
     * <br>
     * 
     * @param indexSearcher
     */
    private void setIndexSearcher(IndexSearcher indexSearcher) {
        this.searcher = indexSearcher;
    }

    /**
     * <code>setIndexReader()</code> method set the indexReader once Searching is completed. <br>
     * 
     * @param indexReader
     */
    private void setIndexReader(IndexReader indexReader) {
        this.indexReader = indexReader;
    }

    /**
     * Clears the writer, directory and config so that the next write opens new ones. <br>
     */
    private void releaseLuceneResources() {
        // Drops the references without closing them; callers close the writer first.
        indexWriter = null;
        // The directory is dropped with the writer so that the next getIndexWriter opens on its
        // own path.
        indexDirectory = null;
        // A Lucene 4.x IndexWriterConfig can back only one IndexWriter, so the config is dropped
        // along with the writer and rebuilt for the next open.
        indexConfig = null;
    }

    /**
     * Deletes every document of the named index whose fieldName term matches text, then commits
     * and closes. createIndex uses it to clear one module's documents before re-adding that
     * module's rows.
     */
    public void deleteExtensionDocument(String indexName, String text, String fieldName)
            throws IOException {
        try {
            // Released first so that the writer opens on indexName rather than on a cached
            // directory.
            releaseLuceneResources();

            // Example: deleteExtensionDocument("RelIndex", moduleId, "moduleId") builds the term
            // moduleId:<moduleId>.
            Term term = new Term(fieldName, text);
            // The text is used as a wildcard pattern. Without * or ? it matches the exact term
            // only.
            WildcardQuery deleteQuery = new WildcardQuery(term);
            // The writer opens on indexName because the cache was just released.
            indexWriter = getIndexWriter(indexName);
            // The pattern is matched against the analyzed tokens of the field, not its stored
            // text.
            indexWriter.deleteDocuments(deleteQuery);
        } finally {
            // The commit in finally makes the deletions durable before a separate writer adds the
            // module's new documents.
            getIndexWriter(indexName).commit();
            // Closing releases the index's write lock, so createIndex can open its own writer on
            // the same folder.
            getIndexWriter(indexName).close();
            // Cleared again so createIndex's getIndexWriter builds a fresh writer and config.
            releaseLuceneResources();
        }
    }

    /**
     * Removes a leftover write.lock so that a writer can open after an interrupted run. Returns
     * true whenever the folder can be listed, lock or not; returns false for a null name, a
     * missing folder or an error.
     */
    @SuppressWarnings("resource")
    boolean checkIndex(String indexName) {
        if (null == indexName) {
            return false;
        }
        PropertyReader.loadSystemProperties();
        StringBuilder builder = new StringBuilder(
                PropertyReader.getProperty("data.directory"));
        try {
            // The index folder is looked up directly under data.directory.
            builder.append(File.separator + indexName);
            File indexDirectory = new File(builder.toString());
            File[] files = indexDirectory.listFiles();
            if (null != files) {
                for (File file : files) {
                    // The lock file name is compared ignoring case.
                    if ("write.lock".equalsIgnoreCase(file.getName())) {
                        file.delete();
                        return true;
                    }
                }
                return true;
            } else
                return false;
        } catch (SecurityException e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());
            Logger.logException("Access denied for " + builder + " directory");
            return false;
        } catch (Exception e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());
        }
        return false;
    }

    /**
     * The four core tables are read in batches into SnoIndex, RelIndex or TCIndex. Any other table
     * is treated as a refset and written to an index named after it under RefIndex.
     */
    @SuppressWarnings("resource")
    private boolean createIndex(String tableName, Statement statement, SnoDomainUtil snoDomainUtil,
            String moduleId) throws Exception {
        // Any null argument returns false without touching an index.
        if (!(tableName == null || statement == null || snoDomainUtil == null)) {
            // numberOfRecords is the read offset and totalUpdatedRecords the table's row count.
            long numberOfRecords = 0l, totalUpdatedRecords = 0L;
            // Batch size for every table's reads.
            long defaultNumberOfRecordsToIndex = 100000L;
            String message = "";
            // The module's row count, printed as the work total when a module id is given.
            int totalNetRows = 0;
            try {
                if ("sct2_description".equalsIgnoreCase(tableName)
                        || "sct2_relationship".equalsIgnoreCase(tableName)
                        || "sct2_relationships_tc".equalsIgnoreCase(tableName)
                        || "sct2_textdefinition".equalsIgnoreCase(tableName)) {
                    // Core tables are counted without a module filter.
                    totalUpdatedRecords = DBUtil.getTotalRows(tableName, statement, null);
                } else {
                    // Any other table name is counted as a refset.
                    totalUpdatedRecords = DBUtil.getTotalRefsetRows(tableName, statement);
                }


                // with a module id, the module's old documents are removed and only its rows are indexed
                if ("sct2_description".equalsIgnoreCase(tableName)
                        || "sct2_textdefinition".equalsIgnoreCase(tableName)) {
                    if (moduleId != null) {
                        // The module's documents are removed from SnoIndex before new ones are
                        // written; text definitions share the same index and field.
                        deleteExtensionDocument("SnoIndex", moduleId, "descriptionModId");
                        totalNetRows = (int) DBUtil.getTotalRows(tableName, statement, moduleId);
                        // With a module id, reading starts at the table total minus the module's
                        // rows, so only the last rows of the table are indexed. Example: 1000000
                        // rows with 30000 in the module start at offset 970000, read in one batch.
                        numberOfRecords = totalUpdatedRecords - totalNetRows;
                    }
                    if ("sct2_description".equalsIgnoreCase(tableName)) {
                        message = "Description";
                    } else {
                        message = "Text Definition";
                    }
                    // Opens the SnoIndex writer that addLuceneDocument uses for every batch of
                    // this table.
                    getIndexWriter("SnoIndex");
                } else if ("sct2_relationship".equalsIgnoreCase(tableName)) {
                    if (moduleId != null) {
                        // Relationship documents are matched on moduleId, the field the
                        // relationship branch of addLuceneDocument writes.
                        deleteExtensionDocument("RelIndex", moduleId, "moduleId");
                        // Relationships use a fixed module row count from Constants rather than a
                        // database count.
                        totalNetRows = Constants.RELATIONSHIP_EXTENSION_RECORDS_COUNT;
                        numberOfRecords = totalUpdatedRecords - totalNetRows;
                    }
                    // Opens the RelIndex writer for this table.
                    getIndexWriter("RelIndex");
                    message = "Relationship";
                } else if ("sct2_relationships_tc".equalsIgnoreCase(tableName)) {
                    if (moduleId != null) {
                        deleteExtensionDocument("TCIndex", moduleId, "descriptionModId");
                        totalNetRows = (int) DBUtil.getTotalRows("sct2_relationships_tc", statement,
                                moduleId);
                        numberOfRecords = totalUpdatedRecords - totalNetRows;
                    }
                    getIndexWriter("TCIndex");
                    message = "Transclosure";
                } else {
                    // A refset table is written under its own name, which the write getter places
                    // under RefIndex.
                    getIndexWriter(tableName);
                    message = tableName;
                }
                if (moduleId != null) {
                    System.out.println("Total number of " + message
                            + " records needs to be indexed : " + totalNetRows);

                } else {
                    System.out.println("Total number of " + message
                            + " records needs to be indexed : " + totalUpdatedRecords);
                }
                // The offset and batch size are set on snoDomainUtil before each read as well as
                // passed to getDomain.
                snoDomainUtil.setOffset(numberOfRecords);
                snoDomainUtil.setNumberOfRecords(defaultNumberOfRecordsToIndex);
                System.out.println(message
                        + " indexes are going to generate ... Please wait while index generation gets complete ...");

                // Rows are read in batches of 100000. Example: 250000 rows from offset 0 are read
                // at offsets 0, 100000 and 200000, ending with numberOfRecords at 300000.
                if (totalUpdatedRecords > 0) {
                    // The loop body runs at least once when the table has rows.
                    do {
                        System.out.println("Number of records which are indexed till now : "
                                + numberOfRecords + " / " + totalUpdatedRecords);
                        if ("sct2_description".equalsIgnoreCase(tableName)
                                || "sct2_textdefinition".equalsIgnoreCase(tableName)
                                || "sct2_relationship".equalsIgnoreCase(tableName)
                                || "sct2_relationships_tc".equalsIgnoreCase(tableName)) {
                            // Each batch is converted and added; nothing is committed until after
                            // the loop.
                            addLuceneDocument(snoDomainUtil.getDomain(tableName, numberOfRecords,
                                    defaultNumberOfRecordsToIndex));
                        } else {
                            // Refset tables pass the total row count where core tables pass the
                            // batch size.
                            addLuceneDocument(snoDomainUtil.getDomainRefset(tableName,
                                    numberOfRecords, totalUpdatedRecords));
                        }
                        // Moves the offset forward by one batch.
                        numberOfRecords += defaultNumberOfRecordsToIndex;
                        snoDomainUtil.setOffset(numberOfRecords);
                        snoDomainUtil.setNumberOfRecords(defaultNumberOfRecordsToIndex);
                    } while (totalUpdatedRecords > numberOfRecords);
                    if (numberOfRecords < totalUpdatedRecords) {
                        System.out.println(message
                                + " index generation process interrupted !!!");
                        return false;
                    } else {
                        // The final progress line prints the total rather than the overshot
                        // offset.
                        System.out.println("Number of records which are indexed till now : "
                                + (totalUpdatedRecords) + " / " + totalUpdatedRecords);
                    }
                }

                // Totals are kept in Constants so that a later search with numHits 0 can size its
                // collector to the whole index.
                if ("sct2_description".equalsIgnoreCase(tableName)) {
                    // Stored as an int for the collector size that search() uses when numHits is
                    // 0.
                    Constants.DESCRIPTION_All_RECORDS = (int) totalUpdatedRecords;
                } else if ("sct2_relationship".equalsIgnoreCase(tableName)) {
                    Constants.RELATIONSHIP_All_RECORDS = (int) totalUpdatedRecords;
                } else if ("sct2_relationships_tc".equalsIgnoreCase(tableName)) {
                    Constants.RELATIONSHIP_TC_ALL_RECORDS = (int) totalUpdatedRecords;
                }
                // The path argument is ignored while a writer is cached, so this commits the
                // writer opened above for SnoIndex, RelIndex or TCIndex, not one named after the
                // table.
                getIndexWriter(tableName).commit();
            } finally {
                // Always closes and releases, so the next table opens its own directory and a new
                // config.
                getIndexWriter(tableName).close();
                releaseLuceneResources();
            }
            // Printed only when the table finished without an exception.
            System.out.println(message + " index generation process completed !!!");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Finds active relationships of one type whose source concept's hierarchy matches any given
     * tag, optionally limited to one destination concept. Results carry only the source concept,
     * group and status.
     */
    @Override
    public List<Relationship> getConcepts(HashMap<String, List<String>> map) throws IOException,
            ParseException, org.apache.lucene.queryparser.classic.ParseException {
        // typeconceptId is required and mapped to its id, which becomes the first query term. The
        // hierarchy filter starts without AND, so the parser's default AND operator joins it.
        // Example: typeid + " (hierarchy:disorder) AND (destinationconceptId:...)".
        PropertyReader.loadSystemProperties();
        // A missing typeconceptId key makes map.get return null, so get(0) throws
        // NullPointerException.
        String typeid = EnumRelationshipType.getEnumForValue(
                map.get("typeconceptId").get(0)).getId();
        QueryParser parse = new QueryParser(Version.LUCENE_47,
                "typeconceptId", this.getAnalyzer());
        // Stays null when the semanticTag list is empty.
        List<Relationship> relations = null;
        String filter = "";
        if (map.containsKey("semanticTag")) {
            List<String> temp = map.get("semanticTag");

            if (null == temp || 0 == temp.size()) {
                Logger.logException(new StringBuilder().append("INVALID PARAMETER").append("\r\n")
                        .append("Class Name: ").append(this.getClass().getName()).append("\r\n")
                        .append("semanticTag").append(":").append(temp).toString());
                return relations;
            }

            // Lowercases the caller's list in place.
            for (int i = 0; i < temp.size(); i++) {
                temp.set(i, temp.get(i).toLowerCase());
            }
            // Builds the same tag clauses as search(HashMap), without the leading AND.
            if (!temp.contains(EnumSemanticTag.ALL.getValue())) {
                String sTag = "";
                // Example: tags "disorder" and "finding" give " (hierarchy:disorder OR
                // hierarchy:finding)".
                filter = filter + " (";
                for (int k = 0; k < temp.size(); k++) {
                    sTag = temp.get(k);
                    String a[] = null;
                    Boolean isNullSpace = false;

                    if (sTag.split("\\s+").length > 1) {
                        a = sTag.split("\\s+");
                        isNullSpace = true;
                    } else if (sTag.split("/").length > 1) {
                        a = sTag.split("/");
                        isNullSpace = true;
                    }

                    if (0 == k) {
                        if (isNullSpace) {
                            filter += "(";
                            for (int i = 0; i < a.length; i++) {
                                if (i == 0) {
                                    filter += "hierarchy" + ":"
                                            + a[i] + "*";
                                } else if (i == a.length - 1) {
                                    filter += " AND " + "hierarchy" + ":"
                                            + "*" + a[i];
                                } else {
                                    filter += " AND " + "hierarchy" + ":"
                                            + "*" + a[i] + "*";
                                }
                            }
                            filter += ")";
                        } else {
                            filter += "hierarchy" + ":" + sTag;
                        }
                    } else {
                        if (isNullSpace) {
                            filter += " OR (";
                            for (int i = 0; i < a.length; i++) {
                                if (i == 0) {
                                    filter += "hierarchy" + ":"
                                            + a[i] + "*";
                                } else if (i == a.length - 1) {
                                    filter += " AND " + "hierarchy" + ":"
                                            + "*" + a[i];
                                } else {
                                    filter += " AND " + "hierarchy" + ":"
                                            + "*" + a[i] + "*";
                                }
                            }
                            filter += ")";
                        } else {
                            filter += " OR " + "hierarchy" + ":" + sTag;
                        }
                    }
                }
                filter += ")";
            }
        }
        if (map.containsKey("destinationconceptId")) {
            // The destination is added as its own ANDed group.
            filter = filter
                    + " AND ("
                    + "destinationconceptId"
                    + ":"
                    + map.get("destinationconceptId").get(0).toString()
                    + ")";
        }
        final QueryParser parser;
        Query query = null;
        parser = parse;
        parser.setDefaultOperator(QueryParser.Operator.AND);
        parser.setAllowLeadingWildcard(true);

        // Without tags or destination the query is just the type id, searched on the typeconceptId
        // field.
        query = parser.parse(typeid + filter.toString());
        ScoreDoc[] scoreDocs;
        // Sized by the relationship total stored by createIndex.
        scoreDocs = search(query, Constants.RELATIONSHIP_All_RECORDS, true,
                "RelIndex");
        // Matches are read in AttributeType mode, so only the source concept, group and status are
        // filled.
        relations = getRelationships(scoreDocs, "AttributeType");
        return relations;
    }

    /**
     * Reads every tag stored in SemIndex. Returns null rather than an empty set when the index
     * holds no tags, and throws IOException when the SemIndex folder is missing or is not a
     * directory.
     */
    @Override
    public Set<String> getSemanticTags() throws org.apache.lucene.queryparser.classic.ParseException, IOException {
    	Set<String> semanticTags = null;
        PropertyReader.loadSystemProperties();
        String dataDirectory = PropertyReader.getProperty("data.directory");
        // With no data.directory property the folder checks are skipped and the search runs
        // anyway.
        if (null != dataDirectory && !dataDirectory.isEmpty()) {
            String semanticIndexDirectory = dataDirectory + File.separator
                    + "SemIndex";
            File sementicIndexDir = new File(semanticIndexDirectory);
            if (!sementicIndexDir.exists()) {
                throw new IOException("Semantic index directory is not present");
            } else {
                if (!sementicIndexDir.isDirectory())
                    throw new IOException("Semantic index is not a directory");
            }
        }
        try {

            // The default field name is never used, since the query names its own field.
            final QueryParser parser = new QueryParser(Version.LUCENE_47,
                    "semanticTag:semanticTag", this.getAnalyzer());
            String searchTerm = null;
            // Every tag document carries the marker field semanticTag:semanticTag, so this query
            // matches them all. The parser's default field is not used.
            searchTerm = "semanticTag:semanticTag";
            if (null != searchTerm) {
                ScoreDoc[] scoreDocs = null;
                {
                    // The hit count is the SEMANTIC_ALL_RECORDS constant.
                    scoreDocs = search(parser.parse(searchTerm.trim()),
                            Constants.SEMANTIC_ALL_RECORDS, true, "SemIndex");
                    // The set is created only when there is at least one hit, so an index with no
                    // tags returns null.
                    if (scoreDocs.length > 0) {
                        semanticTags = new HashSet<String>();
                    }
                    Document doc = null;
                    for (int i = 0; i < scoreDocs.length; i++) {
                        // Reads through the reader that search() cached for SemIndex.
                        doc = getIndexSearcher(getIndexReader("SemIndex"))
                                .doc(scoreDocs[i].doc);
                        // Each tag document's hierarchy value is one tag; the set drops repeats.
                        semanticTags.add(doc.get("hierarchy"));
                    }
                }
            }
        } finally {
        	// Release the resources
        	setIndexDirectory(null);
            setIndexReader(null);
            setIndexSearcher(null);
        }

        return semanticTags;
    }
    
    
    
    /**
     * Must run after description indexing. Tags already in SemIndex are subtracted so that only
     * new ones are appended. If they cannot be read, as when SemIndex does not exist yet, the
     * error is logged and every collected tag is written. Always returns true; write errors
     * propagate.
     */
    private boolean createSemanticTagsIndex() throws IOException {
        boolean isIndexGenerated = true;
        Set<String> sTags = null;
        try {
            // getSemanticTags resets the shared directory in its finally block, which lets the
            // writer below open on SemIndex.
            sTags = getSemanticTags();
            if (null != sTags && null != semanticTagsForIndexing) {
                // Tags already indexed are removed from the static set.
                semanticTagsForIndexing.removeAll(sTags);
            }
        } catch (org.apache.lucene.queryparser.classic.ParseException | IOException e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            Logger.logException(new StringBuilder().append(e.getClass()).append("\r\n")
                    .append("Class Name: ").append(traceElements[0].getClassName()).append("\r\n")
                    .append("Method Name: ").append(traceElements[0].getMethodName()).append("\r\n")
                    .append("Line Number: ").append(traceElements[0].getLineNumber()).append("\r\n")
                    .append("Message: ").append(e.getMessage()).toString());

        }

        // Nothing is written when no new tags remain.
        if (!semanticTagsForIndexing.isEmpty()) {
            // Drops tags with special characters or the word "nos"; the call changes and returns
            // the same static set.
            semanticTagsForIndexing = removeInvalidSemanticTags(semanticTagsForIndexing);
            final String path = "SemIndex";
            try {
                // Opens the writer on SemIndex and stores it in indexWriter for the loop below.
                getIndexWriter(path);
                Document document = null;
                TextField hierachy = null;
                TextField semanticTag = null;
                for (String tag : semanticTagsForIndexing) {
                    // Tags are trimmed before storing, so getSemanticTags returns them trimmed.
                    tag = tag.trim();
                    document = new Document();
                    // hierarchy holds the tag text that getSemanticTags reads back.
                    hierachy = new TextField("hierarchy", tag, Field.Store.YES);
                    document.add(hierachy);
                    semanticTag = new TextField("semanticTag", "semanticTag",
                            Field.Store.YES);
                    document.add(semanticTag);
                    // Uses the indexWriter field that getIndexWriter opened on SemIndex just
                    // above.
                    indexWriter.addDocument(document);
                }
                // Commits the new tags before the writer is closed.
                getIndexWriter(path).commit();
                getIndexWriter(path).close();
                // The shared updateSematicTag flag is raised only after the tag index has been
                // committed and closed.
                SNOMEDAgent.updateSematicTag = true;
            } finally {
                // Released even when writing fails, so the next index opens its own directory and
                // config.
                releaseLuceneResources();
            }
        }
        return isIndexGenerated;
    }
    
    /**
     * Iterates the argument but removes from the static semanticTagsForIndexing and returns that
     * set. The only caller passes that same set.
     */
    private Set<String> removeInvalidSemanticTags(Set<String> semanticTags) {
        // Tags are collected here and removed after the loop, because the set being iterated is
        // the same static set, and removing during iteration would throw
        // ConcurrentModificationException.
        Set<String> removeTags = new HashSet<String>();
        // drop tags containing special characters or the word "nos"
        try {
            // These are the same characters search() escapes in free-text terms. A tag holding any
            // of them is removed.
            String specialChars[] = {"&", ":", "[", "]", "(", ")", "/", "^", "$", "%", "{", "}",
                    ".", "*", "+", "?", "|", "<", ">", "-", ",", "!"};
            String[] splitStr = null;
            // Reset for each tag.
            boolean isSemantidTagInvalid = false;
            for (String semTag : semanticTags) {
                isSemantidTagInvalid = false;
                // This exact tag is exempt from both checks despite its "+".
                if (!semTag.equalsIgnoreCase("snomed rt+ctv3")) {
                    for (int i = 0; i < specialChars.length; i++) {
                        if (semTag.contains(specialChars[i])) {
                            isSemantidTagInvalid = true;
                            break;
                        }
                    }
                }
                if (isSemantidTagInvalid) {
                    removeTags.add(semTag);
                } else { // drop tags that have "nos" as a word
                    if (!semTag.equalsIgnoreCase("snomed rt+ctv3")) {
                        // Words are split on single spaces, and "nos" matches ignoring case.
                        splitStr = semTag.split(" ");
                        for (String str : splitStr) {
                            if (str.equalsIgnoreCase("nos")) {
                                removeTags.add(semTag);
                                break;
                            }
                        }
                    }
                }
            }
            // Removal happens once, after iteration has finished.
            semanticTagsForIndexing.removeAll(removeTags);
            specialChars = null;
            splitStr = null;
            removeTags = null;
        } finally {
        }
        // Returns the static set itself, which the caller assigns back to the same field.
        return semanticTagsForIndexing;
    }
}
