package in.cdac.medinfo.csnotk.csnolib.agents;

import in.cdac.medinfo.csnotk.csnolib.api.ISearchAgent;
import in.cdac.medinfo.csnotk.csnolib.commons.Constants;
import in.cdac.medinfo.csnotk.csnolib.commons.DBSchemaMapping;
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
import in.cdac.medinfo.csnotk.csnolib.exception.IndexException;
import in.cdac.medinfo.csnotk.csnolib.factory.IndexReaderFactory;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.ConcreteRelationship;
import in.cdac.medinfo.csnotk.csnolib.model.RefSetMember;
import in.cdac.medinfo.csnotk.csnolib.model.Refset;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefset;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetGroup;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetResult;
import in.cdac.medinfo.csnotk.csnolib.util.KeyBasedComparator;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;
import in.cdac.medinfo.csnotk.csnolib.util.SemanticTagBuilder;
import in.cdac.medinfo.csnotk.csnolib.util.SnoDomainUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * SearchAgent class for maintaining relevant search operation
 *
 */
public class LuceneSearchAgent implements ISearchAgent {
	/** Constant STATEMENT_IS_NOT_CLOSED. */
	private static final String STATEMENT_IS_NOT_CLOSED = "Statement is not closed"; //$NON-NLS-1$
	/** Constant INVALID_PARAMETER. */
	private static final String INVALID_PARAMETER = "INVALID PARAMETER"; //$NON-NLS-1$
	/** Constant E_MMM_DD_HH_MM_SS_Z_YYYY, value is "E MMM dd HH:mm:ss Z yyyy". */
	private static final String E_MMM_DD_HH_MM_SS_Z_YYYY = "E MMM dd HH:mm:ss Z yyyy"; //$NON-NLS-1$
	/** Constant AND. */
	private static final String AND = " AND "; //$NON-NLS-1$
	/** Constant PREFERRED_TERM_NOT_FOUND_FOR_SCTID. */
	private static final String PREFERRED_TERM_NOT_FOUND_FOR_SCTID = "preferred term not found for SCTID:"; //$NON-NLS-1$
	/** Constant INDEX_GENERATION_PROCESS_COMPLETED. */
	private static final String INDEX_GENERATION_PROCESS_COMPLETED = " index generation process completed !!!"; //$NON-NLS-1$
	/** Constant INDEX_GENERATION_PROCESS_INTERRUPTED. */
	private static final String INDEX_GENERATION_PROCESS_INTERRUPTED = " index generation process interrupted !!!"; //$NON-NLS-1$
	/** Constant NUMBER_OF_RECORDS_WHICH_ARE_INDEXED_TILL_NOW. */
	private static final String NUMBER_OF_RECORDS_WHICH_ARE_INDEXED_TILL_NOW = "Number of records which are indexed till now : "; //$NON-NLS-1$
	/** Constant TOTAL_NUMBER_OF. */
	private static final String TOTAL_NUMBER_OF = "Total number of "; //$NON-NLS-1$
	/** Constant INDEX_CREATION_FAILED_FOR. */
	private static final String INDEX_CREATION_FAILED_FOR = "Index creation failed for"; //$NON-NLS-1$
	/** Constant RECORDS_NEED_TO_BE_INDEXED. */
	private static final String RECORDS_NEED_TO_BE_INDEXED = " records need to be indexed : "; //$NON-NLS-1$
	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/** The Constant RESPONSE_SIZE_FOR_EXTENSION. */
	private static final int RESPONSE_SIZE_FOR_EXTENSION = 100;

	/**
	 * Index writer
	 */
	private IndexWriter indexWriter = null;

	/**
	 * Analyzer
	 */
	private Analyzer analyzer = null;
	/**
	 * Index configuration
	 */
	private IndexWriterConfig indexConfig = null;
	/**
	 * Index directory object
	 */
	private Directory indexDirectory = null;
	/**
	 * Static field for indexing semantic tags
	 */
	private static Set<String> semanticTagsForIndexing = new HashSet<>();
	/**
	 * Static field for indexing relation types<br>
	 */
	private static List<String> relationTypesForIndexing = new ArrayList<>();
	/**
	 * Maps relation type concept ids to relation type names<br>
	 */
	protected HashMap<String, String> relationTypeMap = new HashMap<>();
	/**
	 * map for maintaining extension details
	 */
	private static HashMap<String, HashMap<Integer, Integer>> extensionIdMap = new HashMap<>();

	/**
	 * Readers come from this shared factory, not from the cached writer, so searches see what the
	 * factory has opened for an index name while writes go only through indexWriter.
	 */
	private IndexReaderFactory indexReaderFactory = IndexReaderFactory.getInstance();

	/**
	 * Gets the index write for given index.
	 *
	 * @param indexName, Name of the index
	 * @return IndexWriter
	 * @throws IOException
	 *             IOException
	 */
	private IndexWriter getIndexWriter(String indexName) throws IOException {
		// The name is consulted only when no writer is cached: while a writer is open, any name
		// returns that same writer. Write paths therefore call releaseLuceneResources after
		// closing, so the next call opens the index it asks for.
		if (indexWriter == null) {
			// Directory and config are cached as well; Lucene will not let one IndexWriterConfig
			// serve two writers, which is why releaseLuceneResources clears indexConfig along with
			// the writer.
			indexWriter = new IndexWriter(getIndexDirectoryToWrite(indexName), getIndexConfig());
		}
		return indexWriter;
	}

	private IndexReader getIndexReader(String indexName) throws IOException {
		// search() checks the returned reader for null, while the result mappers hand it straight
		// to a new searcher, so they expect the index to exist.
		return indexReaderFactory.getIndexReader(indexName);
	}

	/**
	 * Gets the index searcher.
	 *
	 * @param reader
	 *            Reader
	 * @return index searcher
	 *
	 */
	private IndexSearcher getIndexSearcher(IndexReader reader) {
		// A fresh searcher per call; doc ids in a ScoreDoc only make sense against the reader of
		// the same index, so callers open the searcher with the same name they searched.
		return new IndexSearcher(reader);
	}

	/**
	 * Gets the analyzer.
	 *
	 * @return analyzer
	 *
	 */
	private Analyzer getAnalyzer() {
		if (analyzer == null) {
			// One analyzer instance serves both writing and every QueryParser, so query text is
			// tokenised the same way the term field was at index time.
			analyzer = new SpecialCharAnalyzer();
		}
		return analyzer;
	}

	/**
	 * Gets the index config.
	 *
	 * @return index config
	 *
	 */
	private IndexWriterConfig getIndexConfig() {
		if (indexConfig == null) {
			// Built over the shared analyzer with Lucene's default open mode, which appends to an
			// existing index rather than replacing it; that is what lets extension and tag runs
			// add documents next to the old ones.
			indexConfig = new IndexWriterConfig(getAnalyzer());
		}
		return indexConfig;
	}

	/**
	 * Gets the index directory to write.
	 *
	 * @param indexName
	 * @return indexDirectory
	 * @throws IOException
	 *             IOException
	 */
	private Directory getIndexDirectoryToWrite(String indexName) throws IOException {
		// Resolves the folder under data.directory: a null name means SnoIndex, the six named
		// indexes get their own folder, and any other name, such as a refset table or refset id,
		// falls into RefIndex. For example "TCIndex" opens data/TCIndex and "der2_refset" opens
		// data/RefIndex.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);

		// A cached directory is returned unchanged even if indexName differs, which is why
		// deleteIndex and releaseLuceneResources null the field first.
		if (indexDirectory == null) {
			// Reloaded so data.directory reflects the current properties before any path is built.
			PropertyReader.loadSystemProperties();
			File file;
			try {
				// Each branch builds the absolute path under data.directory and opens it with
				// FSDirectory, which chooses a platform-suited implementation.
				if (indexName == null) {
					file = new File(PropertyReader.getProperty("data.directory") + File.separator + "SnoIndex");
					indexDirectory = FSDirectory.open(Paths.get(file.getAbsolutePath()));
				}
				else if (!"SimpleMapIndex".equals(indexName) && !"SnoIndex".equals(indexName)
						&& !"RelIndex".equals(indexName) && !"TCIndex".equals(indexName)
						&& !"SemIndex".equals(indexName)
						&& !"RelTypeIndex".equals(indexName)) {
					// Refset tables and refset ids all share this one folder; their documents are
					// told apart by field values such as der2_refset.id and Distinct.
					file = new File(PropertyReader.getProperty("data.directory") + File.separator + "RefIndex");
					indexDirectory = FSDirectory.open(Paths.get(file.getAbsolutePath()));
				} else {
					file = new File(PropertyReader.getProperty("data.directory") + File.separator + indexName);
					indexDirectory = FSDirectory.open(Paths.get(file.getAbsolutePath()));
				}
			} catch (IOException e) {
				// On failure the code looks at the top stack frame: when it lies in
				// WinNTFileSystem the folder is created with mkdir and the lookup is repeated by a
				// recursive call; other failures are rethrown wrapped in a new IOException.
				logger.info(LoggerUtility.Log, "Creating sub directory on WinNTFileSystem");
				if (e.getStackTrace()[0].getClassName().equals("java.io.WinNTFileSystem")) {
					try {
						if (indexName == null || "SnoIndex".equals(indexName)
								|| "RelIndex".equals(indexName) || "TCIndex".equals(indexName)
								|| "SemIndex".equals(indexName)
								|| "SimpleMapIndex".equals(indexName)
								|| "RelTypeIndex".equals(indexName)) {
							file = new File(PropertyReader.getProperty("data.directory") + File.separator
									+ indexName);
							file.mkdir();
						} else {
							file = new File(PropertyReader.getProperty("data.directory") + File.separator
									+ "RefIndex");
							file.mkdir();
						}
						// The recursive call stores the opened directory in the indexDirectory
						// field, which the final return hands back, so its own return value is not
						// needed.
						getIndexDirectoryToWrite(indexName);
					} catch (IOException e1) {
						throw new IOException("Failed to create sub directory on WinNTFileSystem");
					}
				} else {
					throw new IOException(e);
				}
			}
		}
		return indexDirectory;
	}

	/**
	 * Adds the lucene document.
	 *
	 * @param csnoObject list of components to be indexed
	 * @throws Exception the exception
	 */
	@SuppressWarnings("unchecked")
	private <T> IndexWriter addLuceneDocument(List<T> csnoObject) throws Exception {
		// Converts one batch into documents on the already-open indexWriter, choosing the layout
		// from the class of the first element; the list is taken to hold one type throughout, so
		// the unchecked casts below hold. A null or empty list adds nothing and just returns the
		// writer. The caller must have opened the writer first, as createIndex does before paging.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		if (csnoObject != null && csnoObject.size() > 0 && csnoObject.get(0) instanceof CompositeDescription) {
			RefSetMember refsetMember = null;
			// Field objects are built once per batch and reused: each row sets new values and adds
			// them to a fresh Document, and addDocument consumes the values before the next row
			// overwrites them.
			StringField id = new StringField("id", "", Field.Store.YES); //$NON-NLS-1$
			StringField active = new StringField("active", "", Field.Store.YES); //$NON-NLS-1$
			StringField conceptId = new StringField("conceptId", "", Field.Store.YES); //$NON-NLS-1$
			StringField type = new StringField("typeId", "", Field.Store.YES); //$NON-NLS-1$
			// term is the only analyzed field here, so word and prefix queries work on it; every
			// StringField is indexed as one exact token, which is why filters such as active:1 or
			// hierarchy:disorder need whole values or wildcards.
			TextField term = new TextField("term", "", Field.Store.YES); //$NON-NLS-1$
			StringField hierarchy = new StringField("hierarchy", "", Field.Store.YES); //$NON-NLS-1$
			StringField isPreferredTerm = new StringField("isPreferredTerm", "", Field.Store.YES); //$NON-NLS-1$
			StringField conceptState = new StringField("conceptState", "", Field.Store.YES); //$NON-NLS-1$
			StringField conceptFsn = new StringField("conceptFsn", "", Field.Store.YES); //$NON-NLS-1$
			StringField definitionStatus = new StringField("definitionStatus", "", Field.Store.YES); //$NON-NLS-1$
			StringField moduleId = new StringField("descriptionModId", "", Field.Store.YES); //$NON-NLS-1$
			// These dotted names are matched literally by the query strings built in search(), by
			// getLangDescriptions and by the refset helpers, so renaming a field here means
			// renaming it there too.
			StringField csId = new StringField("sct2_description.caseSignificanceId", "", Field.Store.YES); //$NON-NLS-1$
			StringField langCode = new StringField("sct2_description.languageCode", "", Field.Store.YES); //$NON-NLS-1$
			StringField effectiveTime = new StringField("sct2_description.effectiveTime", "", Field.Store.YES); //$NON-NLS-1$
			StringField referencedId = new StringField("der2_refset_lang.referencedComponentId", "", Field.Store.YES); //$NON-NLS-1$
			StringField refsetId = new StringField("der2_refset_lang.refsetId", "", Field.Store.YES); //$NON-NLS-1$
			StringField resetActive = new StringField("der2_refset_lang.active", "", Field.Store.YES); //$NON-NLS-1$
			StringField acceptabilityId = new StringField("der2_refset_lang.acceptabilityId", "", Field.Store.YES); //$NON-NLS-1$
			for (CompositeDescription description : (List<CompositeDescription>) csnoObject) {
				try {
					// A description without a language refset member fails on the first member
					// access below, inside the try, so it is reported through the catch with the
					// concept and description ids.
					refsetMember = description.getRefSetLangMember();
					Document document = new Document();
					id.setStringValue(description.getId());
					document.add(id);
					// String concatenation turns the byte into decimal text, for example 1 becomes
					// "1", which is what the active:1 filters and Byte.parseByte on the read side
					// expect.
					active.setStringValue("" + description.getActiveStatus()); //$NON-NLS-1$
					document.add(active);
					conceptId.setStringValue(description.getConceptId());
					document.add(conceptId);
					type.setStringValue(description.getType());
					document.add(type);
					term.setStringValue(description.getTerm());
					document.add(term);
					hierarchy.setStringValue(description.getHierarchy());
					document.add(hierarchy);
					isPreferredTerm.setStringValue(description.getIsPreferredTerm());
					document.add(isPreferredTerm);
					conceptState.setStringValue(description.getConceptState());
					document.add(conceptState);
					conceptFsn.setStringValue(description.getConceptFsn());
					document.add(conceptFsn);
					definitionStatus.setStringValue(description.getDefinitionStatus());
					document.add(definitionStatus);
					moduleId.setStringValue(description.getModuleId());
					document.add(moduleId);
					csId.setStringValue(description.getCaseSId());
					document.add(csId);
					langCode.setStringValue(description.getLangCode());
					document.add(langCode);
					// Dates are stored as their string form; every reader parses this field back
					// with the E MMM dd HH:mm:ss Z yyyy pattern in English, so the stored text has
					// to keep that shape.
					effectiveTime.setStringValue("" + description.getTime()); //$NON-NLS-1$
					document.add(effectiveTime);
					referencedId.setStringValue(refsetMember.getReferencedComponentId());
					document.add(referencedId);
					refsetId.setStringValue(refsetMember.getRefSetId());
					document.add(refsetId);
					resetActive.setStringValue("" + refsetMember.getActiveStatus()); //$NON-NLS-1$
					document.add(resetActive);
					acceptabilityId.setStringValue(refsetMember.getAcceptabilityId());
					document.add(acceptabilityId);
					// Documents go to the cached writer, so they land in whichever index the
					// caller opened.
					indexWriter.addDocument(document);
					// Non-empty semantic tags are gathered into the static set that
					// createSemanticTagsIndex writes after the description pass; a null hierarchy
					// would throw here and end the batch through the catch.
					if (!description.getHierarchy().isEmpty()) {
						semanticTagsForIndexing.add(description.getHierarchy());
					}
				} catch (Exception e) {
					// Either branch throws, so one bad row stops the whole batch and, through
					// createIndex, the whole build; rows are not skipped.
					if (description.getConceptId() != null && description.getId() != null) {
						String errorMessage = (e.getMessage() != null ? e.getMessage() + ", " : "") //$NON-NLS-1$ //$NON-NLS-2$
								+ "conceptId: " + description.getConceptId() //$NON-NLS-1$
								+ " , descriptionId: " + description.getId(); //$NON-NLS-1$
						logger.error(LoggerUtility.ConsoleWithException, "{}", errorMessage); //$NON-NLS-1$
						throw new IndexException(errorMessage);
					} else {
						// ConceptId or DescriptionId is null
						throw new Exception(e);
					}
				}
			}
		} else if (csnoObject != null && csnoObject.size() > 0 && csnoObject.get(0) instanceof Relationship) {
			// Relationship rows flatten the source, destination and type concepts into prefixed
			// fields, so a hit can rebuild all three concepts without a second lookup.
			StringField effectiveTime = new StringField("effectiveTime", "", Field.Store.YES); //$NON-NLS-1$
			StringField active = new StringField("active", "", Field.Store.YES); //$NON-NLS-1$
			StringField moduleId = new StringField("moduleId", "", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptId = new StringField("sourceconceptId", "", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptActiveStatus = new StringField("sourceactive", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField sourceConceptFsn = new StringField("sourceconceptFsn", "", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptPreferredName = new StringField("sourcePreferredName", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField sourceConceptDefinitionStatus = new StringField("sourcedefinitionStatus", //$NON-NLS-1$
					"", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptEffectiveTime = new StringField("sourceeffectiveTime", "", //$NON-NLS-1$ //$NON-NLS-2$
					Field.Store.YES);
			StringField sourceConceptModuleId = new StringField("sourcemoduleId", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField hierarchy = new StringField("hierarchy", "", Field.Store.YES); //$NON-NLS-1$
			StringField destinationConceptId = new StringField("destinationconceptId", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField destinationConceptActiveStatus = new StringField("destinationactive", //$NON-NLS-1$
					"", Field.Store.YES); //$NON-NLS-1$
			StringField destinationConceptFsn = new StringField("destinationconceptFsn", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField destinationConceptPreferredName = new StringField("destinationPreferredName", //$NON-NLS-1$
					"", Field.Store.YES); //$NON-NLS-1$
			StringField destinationConceptDefinitionStatus = new StringField( //$NON-NLS-1$
					"destinationdefinitionStatus", "", Field.Store.YES); //$NON-NLS-1$
			StringField destinationConceptEffectiveTime = new StringField("destinationeffectiveTime", //$NON-NLS-1$
					"", Field.Store.YES); //$NON-NLS-1$
			StringField destinationConceptModuleId = new StringField("destinationmoduleId", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField relationshipGroup = new StringField("relationshipGroup", "", Field.Store.YES); //$NON-NLS-1$
			StringField relationshipTypeId = new StringField("typeconceptId", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField relationshipTypeActive = new StringField("typeactive", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField relationshipTypeFsn = new StringField("typeconceptFsn", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField relationshipTypePreferredName = new StringField("typePreferredName", //$NON-NLS-1$
					"", Field.Store.YES); //$NON-NLS-1$
			StringField relationshipTypeDefinitionStatus = new StringField("typedefinitionStatus", //$NON-NLS-1$
					"", Field.Store.YES); //$NON-NLS-1$
			StringField relationshipTypeEffectiveTime = new StringField("typeeffectiveTime", //$NON-NLS-1$
					"", Field.Store.YES); //$NON-NLS-1$
			StringField relationshipTypeModuleId = new StringField("typemoduleId", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField characteristicTypeId = new StringField("characteristicTypeId", "", //$NON-NLS-1$
					Field.Store.YES);
			StringField modifierId = new StringField("modifierId", "", Field.Store.YES); //$NON-NLS-1$
			// Each relationship dereferences its source, destination and type concepts; a missing
			// concept throws inside the try and is reported by relationship id.
			for (Relationship rel : (List<Relationship>) csnoObject) {
				try {
					Document document = new Document();
					effectiveTime.setStringValue("" + rel.getTime()); //$NON-NLS-1$
					document.add(effectiveTime);
					active.setStringValue("" + rel.getActiveStatus()); //$NON-NLS-1$
					document.add(active);
					moduleId.setStringValue(rel.getModuleId());
					document.add(moduleId);
					sourceConceptId.setStringValue(rel.getSourceConcept().getId());
					document.add(sourceConceptId);
					sourceConceptActiveStatus.setStringValue("" + rel.getSourceConcept().getActiveStatus()); //$NON-NLS-1$
					document.add(sourceConceptActiveStatus);
					sourceConceptFsn.setStringValue(rel.getSourceConcept().getFullySpecifiedName());
					document.add(sourceConceptFsn);
					// getPreferredName can throw SQLException; the row is still indexed with "N/A"
					// as the preferred name, and the same fallback is used for the destination and
					// type below.
					try {
						sourceConceptPreferredName.setStringValue(rel.getSourceConcept().getPreferredName(EnumLangRefset.US));
					} catch (SQLException e) {
						logger.error(LoggerUtility.Exception, "{}{}", PREFERRED_TERM_NOT_FOUND_FOR_SCTID, //$NON-NLS-1$
								rel.getSourceConcept().getId());
						sourceConceptPreferredName.setStringValue("N/A"); //$NON-NLS-1$
					}
					document.add(sourceConceptPreferredName);
					sourceConceptDefinitionStatus.setStringValue(rel.getSourceConcept().getDefinitionStatusId());
					document.add(sourceConceptDefinitionStatus);
					sourceConceptEffectiveTime.setStringValue("" + rel.getSourceConcept().getTime()); //$NON-NLS-1$
					document.add(sourceConceptEffectiveTime);
					sourceConceptModuleId.setStringValue(rel.getSourceConcept().getModuleId());
					document.add(sourceConceptModuleId);
					// hierarchy is derived from the source FSN through SemanticTagBuilder, so
					// relationships can be filtered by the source concept's semantic tag in
					// getConcepts.
					hierarchy.setStringValue(SemanticTagBuilder.buildSemanticTagFromString(rel.getSourceConcept().getFullySpecifiedName()));
					document.add(hierarchy);
					destinationConceptId.setStringValue(rel.getDestinationConcept().getId());
					document.add(destinationConceptId);
					destinationConceptActiveStatus.setStringValue("" + rel.getDestinationConcept().getActiveStatus()); //$NON-NLS-1$
					document.add(destinationConceptActiveStatus);
					destinationConceptFsn.setStringValue(rel.getDestinationConcept().getFullySpecifiedName());
					try {
						destinationConceptPreferredName.setStringValue(rel.getDestinationConcept().getPreferredName(EnumLangRefset.US));
					} catch (SQLException e) {
						logger.error(LoggerUtility.Exception, "{}{}", PREFERRED_TERM_NOT_FOUND_FOR_SCTID, //$NON-NLS-1$
								rel.getDestinationConcept().getId());
						destinationConceptPreferredName.setStringValue("N/A"); //$NON-NLS-1$
					}
					document.add(destinationConceptPreferredName);
					document.add(destinationConceptFsn);
					destinationConceptDefinitionStatus.setStringValue(rel.getDestinationConcept().getDefinitionStatusId());
					document.add(destinationConceptDefinitionStatus);
					destinationConceptEffectiveTime.setStringValue("" + rel.getDestinationConcept().getTime()); //$NON-NLS-1$
					document.add(destinationConceptEffectiveTime);
					destinationConceptModuleId.setStringValue(rel.getDestinationConcept().getModuleId());
					document.add(destinationConceptModuleId);
					// Stored as text and read back with Integer.parseInt in
					// commonConfigForGetRelationships, so the value must stay a plain integer.
					relationshipGroup.setStringValue("" + rel.getRelationshipGroup()); //$NON-NLS-1$
					document.add(relationshipGroup);
					relationshipTypeId.setStringValue(rel.getType().getId());
					document.add(relationshipTypeId);
					relationshipTypeActive.setStringValue("" + rel.getType().getActiveStatus()); //$NON-NLS-1$
					document.add(relationshipTypeActive);
					relationshipTypeFsn.setStringValue(rel.getType().getFullySpecifiedName());
					document.add(relationshipTypeFsn);
					try {
						relationshipTypePreferredName.setStringValue(rel.getType().getPreferredName(EnumLangRefset.US));
					} catch (SQLException e) {
						logger.error(LoggerUtility.Exception, "{}{}", PREFERRED_TERM_NOT_FOUND_FOR_SCTID, //$NON-NLS-1$
								rel.getType().getId());
						relationshipTypePreferredName.setStringValue("N/A"); //$NON-NLS-1$
					}
					document.add(relationshipTypePreferredName);
					relationshipTypeDefinitionStatus.setStringValue(rel.getType().getDefinitionStatusId());
					document.add(relationshipTypeDefinitionStatus);
					relationshipTypeEffectiveTime.setStringValue("" + rel.getType().getTime()); //$NON-NLS-1$
					document.add(relationshipTypeEffectiveTime);
					relationshipTypeModuleId.setStringValue(rel.getType().getModuleId());
					document.add(relationshipTypeModuleId);
					characteristicTypeId.setStringValue(rel.getCharacteristicTypeId());
					document.add(characteristicTypeId);
					modifierId.setStringValue(rel.getModifierId());
					document.add(modifierId);
					indexWriter.addDocument(document);
				} catch (Exception e) {
					// The message names the first missing id among source, destination and type;
					// when none of them is null it stays empty, but the IndexException is thrown
					// all the same.
					String errorMessage = ""; //$NON-NLS-1$
					if (rel.getId() != null) {
						if (rel.getSourceConcept().getId() == null) {
							errorMessage = (e.getMessage() != null ? e.getMessage() + ", " : ""); //$NON-NLS-1$ //$NON-NLS-2$
							errorMessage = errorMessage + "SourceId is missing from concept/ description file for RelationshipId:" //$NON-NLS-1$
									+ rel.getId();
						} else if (rel.getDestinationConcept().getId() == null) {
							errorMessage = (e.getMessage() != null ? e.getMessage() + ", " : ""); //$NON-NLS-1$ //$NON-NLS-2$
							errorMessage = errorMessage + "DestinationId is missing from concept/ description file for RelationshipId:" //$NON-NLS-1$
									+ rel.getId();
						} else if (rel.getType().getId() == null) {
							errorMessage = (e.getMessage() != null ? e.getMessage() + ", " : ""); //$NON-NLS-1$ //$NON-NLS-2$
							errorMessage = errorMessage + "TypeId is missing from concept/ description file for RelationshipId:" //$NON-NLS-1$
									+ rel.getId();
						}
						logger.error(LoggerUtility.ConsoleWithException, "{}", errorMessage); //$NON-NLS-1$
						throw new IndexException(errorMessage);
					} else {
						// RelationshipId is null
						throw new Exception(e);
					}
				}
			}
		} else if (csnoObject != null && csnoObject.size() > 0 && csnoObject.get(0) instanceof ConcreteRelationship) {
			// Concrete relationships use the same field names as ordinary ones and land in
			// RelIndex, but store the literal value in destinationconceptId and write no
			// destinationactive field; getRelationships relies on that absent field to tell the
			// two kinds apart.
			StringField effectiveTime = new StringField("effectiveTime", "", Field.Store.YES); //$NON-NLS-1$
			StringField active = new StringField("active", "", Field.Store.YES); //$NON-NLS-1$
			StringField moduleId = new StringField("moduleId", "", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptId = new StringField("sourceconceptId", "", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptActiveStatus = new StringField("sourceactive", "", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptFsn = new StringField("sourceconceptFsn", "", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptDefinitionStatus = new StringField("sourcedefinitionStatus", "", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptEffectiveTime = new StringField("sourceeffectiveTime", "", Field.Store.YES); //$NON-NLS-1$
			StringField sourceConceptModuleId = new StringField("sourcemoduleId", "", Field.Store.YES); //$NON-NLS-1$
			StringField hierarchy = new StringField("hierarchy", "", Field.Store.YES); //$NON-NLS-1$
			StringField destinationValue = new StringField("destinationconceptId", "", Field.Store.YES); //$NON-NLS-1$
			StringField destinationValueWithPrefix = new StringField("valueWithPrefix", "", Field.Store.YES); //$NON-NLS-1$
			StringField destinationValueType = new StringField("dataType", "", Field.Store.YES); //$NON-NLS-1$
			StringField relationshipGroup = new StringField("relationshipGroup", "", Field.Store.YES); //$NON-NLS-1$
			StringField crelationshipTypeId = new StringField("typeconceptId", "", Field.Store.YES); //$NON-NLS-1$
			StringField crelationshipTypeActive = new StringField("typeactive", "", Field.Store.YES); //$NON-NLS-1$
			StringField crelationshipTypeFsn = new StringField("typeconceptFsn", "", Field.Store.YES); //$NON-NLS-1$
			StringField crelationshipTypeDefinitionStatus = new StringField("typedefinitionStatus", "", Field.Store.YES); //$NON-NLS-1$
			StringField crelationshipTypeEffectiveTime = new StringField("typeeffectiveTime", "", Field.Store.YES); //$NON-NLS-1$
			StringField crelationshipTypeModuleId = new StringField("typemoduleId", "", Field.Store.YES); //$NON-NLS-1$
			StringField characteristicTypeId = new StringField("characteristicTypeId", "", Field.Store.YES); //$NON-NLS-1$
			StringField modifierId = new StringField("modifierId", "", Field.Store.YES); //$NON-NLS-1$
			for (ConcreteRelationship crel : (List<ConcreteRelationship>) csnoObject) {
				try {
					Document document = new Document();
					effectiveTime.setStringValue("" + crel.getTime()); //$NON-NLS-1$
					document.add(effectiveTime);
					active.setStringValue("" + crel.getActiveStatus()); //$NON-NLS-1$
					document.add(active);
					moduleId.setStringValue(crel.getModuleId());
					document.add(moduleId);
					sourceConceptId.setStringValue(crel.getSourceConcept().getId());
					document.add(sourceConceptId);
					sourceConceptActiveStatus.setStringValue("" + crel.getSourceConcept().getActiveStatus()); //$NON-NLS-1$
					document.add(sourceConceptActiveStatus);
					sourceConceptFsn.setStringValue(crel.getSourceConcept().getFullySpecifiedName());
					document.add(sourceConceptFsn);
					sourceConceptDefinitionStatus.setStringValue(crel.getSourceConcept().getDefinitionStatusId());
					document.add(sourceConceptDefinitionStatus);
					sourceConceptEffectiveTime.setStringValue("" + crel.getSourceConcept().getTime()); //$NON-NLS-1$
					document.add(sourceConceptEffectiveTime);
					sourceConceptModuleId.setStringValue(crel.getSourceConcept().getModuleId());
					document.add(sourceConceptModuleId);
					hierarchy.setStringValue(SemanticTagBuilder.buildSemanticTagFromString(crel.getSourceConcept().getFullySpecifiedName()));
					document.add(hierarchy);
					destinationValue.setStringValue(crel.getDestinationValue());
					document.add(destinationValue);
					// A value containing '#' is tagged DECIMAL, anything else STRING; for example
					// "#250" gives DECIMAL and a quoted text value gives STRING.
					if(crel.getDestinationValue().contains("#"))//$NON-NLS-1$
						destinationValueType.setStringValue("DECIMAL");//$NON-NLS-1$
					else
						destinationValueType.setStringValue("STRING");//$NON-NLS-1$
					document.add(destinationValueType);
					destinationValueWithPrefix.setStringValue(crel.getDestinationValueWithPrefix());
					document.add(destinationValueWithPrefix);
					relationshipGroup.setStringValue("" + crel.getRelationshipGroup()); //$NON-NLS-1$
					document.add(relationshipGroup);
					crelationshipTypeId.setStringValue(crel.getType().getId());
					document.add(crelationshipTypeId);
					crelationshipTypeActive.setStringValue("" + crel.getType().getActiveStatus()); //$NON-NLS-1$
					document.add(crelationshipTypeActive);
					crelationshipTypeFsn.setStringValue(crel.getType().getFullySpecifiedName());
					document.add(crelationshipTypeFsn);
					crelationshipTypeDefinitionStatus.setStringValue(crel.getType().getDefinitionStatusId());
					document.add(crelationshipTypeDefinitionStatus);
					crelationshipTypeEffectiveTime.setStringValue("" + crel.getType().getTime()); //$NON-NLS-1$
					document.add(crelationshipTypeEffectiveTime);
					crelationshipTypeModuleId.setStringValue(crel.getType().getModuleId());
					document.add(crelationshipTypeModuleId);
					characteristicTypeId.setStringValue(crel.getCharacteristicTypeId());
					document.add(characteristicTypeId);
					modifierId.setStringValue(crel.getModifierId());
					document.add(modifierId);
					indexWriter.addDocument(document);
				} catch (Exception e) {
					String errorMessage = ""; //$NON-NLS-1$
					if (crel.getId() != null) {
						if (crel.getSourceConcept().getId() == null) {
							errorMessage = (e.getMessage() != null ? e.getMessage() + ", " : ""); //$NON-NLS-1$ //$NON-NLS-2$
							errorMessage = errorMessage + "SourceId is missing from concept/ description file for RelationshipId:" //$NON-NLS-1$
									+ crel.getId();
						} else if (crel.getDestinationValue() == null) {
							errorMessage = (e.getMessage() != null ? e.getMessage() + ", " : ""); //$NON-NLS-1$ //$NON-NLS-2$
							errorMessage = errorMessage + "DestinationValue is missing from concept/ description file for RelationshipId:" //$NON-NLS-1$
									+ crel.getId();
						} else if (crel.getType().getId() == null) {
							errorMessage = (e.getMessage() != null ? e.getMessage() + ", " : ""); //$NON-NLS-1$ //$NON-NLS-2$
							errorMessage = errorMessage + "TypeId is missing from concept/ description file for RelationshipId:" //$NON-NLS-1$
									+ crel.getId();
						}
						logger.error(LoggerUtility.ConsoleWithException, "{}", errorMessage); //$NON-NLS-1$
						// Here the cause's message is also appended after "caused By", besides the
						// prefix built above.
						throw new IndexException(errorMessage + "caused By" + e.getMessage()); //$NON-NLS-1$
					} else {
						// RelationshipId is null
						throw new Exception(e);
					}
				}
			}
		} else if (csnoObject != null && csnoObject.size() > 0 && csnoObject.get(0) instanceof SimpleMapRefset) {
			// Simple map rows have no per-row try: any exception, such as a missing referenced
			// component, propagates straight out of the batch.
			StringField id = new StringField("id", "", Field.Store.YES); //$NON-NLS-1$
			StringField effectiveTime = new StringField("effectiveTime", "", Field.Store.YES); //$NON-NLS-1$
			StringField active = new StringField("active", "", Field.Store.YES); //$NON-NLS-1$
			StringField moduleId = new StringField("moduleId", "", Field.Store.YES); //$NON-NLS-1$
			StringField refsetId = new StringField("refsetId", "", Field.Store.YES); //$NON-NLS-1$
			StringField refComponentId = new StringField("referencedComponentconceptId", "", Field.Store.YES); //$NON-NLS-1$
			StringField refActiveStatus = new StringField("referencedComponentactive", "", Field.Store.YES); //$NON-NLS-1$
			StringField fsn = new StringField("referencedComponentconceptFsn", "", Field.Store.YES); //$NON-NLS-1$
			StringField refDefinitionStatus = new StringField("referencedComponentdefinitionStatus", "", Field.Store.YES); //$NON-NLS-1$
			StringField refEffectiveTime = new StringField("referencedComponenteffectiveTime", "", Field.Store.YES); //$NON-NLS-1$
			StringField refModuleId = new StringField("referencedComponentmoduleId", "", Field.Store.YES); //$NON-NLS-1$
			StringField mapTarget = new StringField("simpleMapTarget", "", Field.Store.YES); //$NON-NLS-1$
			for (SimpleMapRefset simpleMap : (List<SimpleMapRefset>) csnoObject) {
				Document document = new Document();
				id.setStringValue("" + simpleMap.getId()); //$NON-NLS-1$
				document.add(id);
				effectiveTime.setStringValue("" + simpleMap.getTime()); //$NON-NLS-1$
				document.add(effectiveTime);
				active.setStringValue("" + simpleMap.getActiveStatus()); //$NON-NLS-1$
				document.add(active);
				moduleId.setStringValue(simpleMap.getModuleId());
				document.add(moduleId);
				refsetId.setStringValue(simpleMap.getRefSetId());
				document.add(refsetId);
				refComponentId.setStringValue(simpleMap.getreferencedComponent().getId());
				document.add(refComponentId);
				refActiveStatus.setStringValue("" + simpleMap.getreferencedComponent().getActiveStatus()); //$NON-NLS-1$
				document.add(refActiveStatus);
				fsn.setStringValue(simpleMap.getreferencedComponent().getFullySpecifiedName());
				document.add(fsn);
				refDefinitionStatus.setStringValue(simpleMap.getreferencedComponent().getDefinitionStatusId());
				document.add(refDefinitionStatus);
				refEffectiveTime.setStringValue("" + simpleMap.getreferencedComponent().getTime()); //$NON-NLS-1$
				document.add(refEffectiveTime);
				refModuleId.setStringValue(simpleMap.getreferencedComponent().getModuleId());
				document.add(refModuleId);
				// Concatenation makes a null map target the text "null" rather than failing.
				mapTarget.setStringValue("" + simpleMap.getMapTarget()); //$NON-NLS-1$
				document.add(mapTarget);
				indexWriter.addDocument(document);
			}
		} else if (csnoObject != null && csnoObject.size() > 0 && csnoObject.get(0) instanceof RelationshipTC) {
			// Create StringField and TextField
			StringField parentId = new StringField("parentId", "", Field.Store.YES); //$NON-NLS-1$
			// Transitive-closure rows store one parent/child pair per document; parentId is the
			// key searched by searchTC and getIsARelationshipsWithCount, and the child is stored
			// under plain id. Unlike the description layout, conceptFsn and PreferredName are
			// analyzed TextFields here.
			StringField childConceptId = new StringField("id", "", Field.Store.YES); //$NON-NLS-1$
			TextField childConceptFsn = new TextField("conceptFsn", "", Field.Store.YES); //$NON-NLS-1$
			TextField childConceptPreferredName = new TextField("PreferredName", "", Field.Store.YES); //$NON-NLS-1$
			StringField childConceptDefStatus = new StringField("definitionStatus", "", Field.Store.YES); //$NON-NLS-1$
			StringField childConceptActiveStatus = new StringField("active", "", Field.Store.YES); //$NON-NLS-1$
			StringField childConceptEffectiveTime = new StringField("effectiveTime", "", Field.Store.YES); //$NON-NLS-1$
			StringField childConceptModuleId = new StringField("descriptionModId", "", Field.Store.YES); //$NON-NLS-1$
			StringField countOfChildrens = new StringField("countOfChildrens", "", Field.Store.YES); //$NON-NLS-1$
			StringField isImmediateChildren = new StringField("isImmediateChildren", "", Field.Store.YES); //$NON-NLS-1$

			// No try around these rows: a missing child concept propagates as it is.
			for (RelationshipTC rel : (List<RelationshipTC>) csnoObject) {
				Document document = new Document();
				parentId.setStringValue(rel.getParentId());
				document.add(parentId);
				childConceptId.setStringValue(rel.getChildConcept().getId());
				document.add(childConceptId);
				childConceptFsn.setStringValue(rel.getChildConcept().getFullySpecifiedName());
				document.add(childConceptFsn);
				try {
					// The same "N/A" fallback as for relationships when the preferred name lookup
					// fails.
					childConceptPreferredName.setStringValue(rel.getChildConcept().getPreferredName(EnumLangRefset.US));
				} catch (SQLException e) {
					logger.error(LoggerUtility.Exception, "{}{}", //$NON-NLS-1$
							PREFERRED_TERM_NOT_FOUND_FOR_SCTID, rel.getChildConcept().getId());
					childConceptPreferredName.setStringValue("N/A"); //$NON-NLS-1$
				}
				document.add(childConceptPreferredName);
				childConceptDefStatus.setStringValue(rel.getChildConcept().getDefinitionStatusId());
				document.add(childConceptDefStatus);
				childConceptActiveStatus.setStringValue("" + rel.getChildConcept().getActiveStatus()); //$NON-NLS-1$
				document.add(childConceptActiveStatus);
				childConceptEffectiveTime.setStringValue("" + rel.getChildConcept().getTime()); //$NON-NLS-1$
				document.add(childConceptEffectiveTime);
				childConceptModuleId.setStringValue(rel.getChildConcept().getModuleId());
				document.add(childConceptModuleId);
				// Both numbers are stored as text and read back with Integer.parseInt and
				// Short.parseShort in getRelationshipTC.
				countOfChildrens.setStringValue("" + rel.getCountOfChildrens()); //$NON-NLS-1$
				document.add(countOfChildrens);
				isImmediateChildren.setStringValue("" + rel.getIsImmediateChildren()); //$NON-NLS-1$
				document.add(isImmediateChildren);
				indexWriter.addDocument(document);
			}
		}
		return indexWriter;
	}

	/**
	 * Search.
	 *
	 * @param query
	 *            the query
	 * @param returnLimit
	 *            the return limit
	 * @param indexName
	 *            Index Name
	 * @return the score doc[]
	 * @throws IOException
	 *             the IOException
	 */
	private ScoreDoc[] search(Query query, int returnLimit, String indexName) throws IOException {

		// Picks the collector size: a returnLimit of 0 means return everything, so the cap comes
		// from the record counts that createIndex stores in Constants for the description (null
		// name), relationship, TC and semantic indexes, and is 200000 for any other name. For
		// example returnLimit 0 with "RelIndex" uses RELATIONSHIP_ALL_RECORDS, while with
		// "RefIndex" it stays 200000. Any non-zero limit is used as given.
		int limit = 200000;
		PropertyReader.loadSystemProperties();
		IndexReader reader = null;
		TopScoreDocCollector collector = null;
		if (returnLimit == 0) {
			// The second argument is the total-hits threshold; Integer.MAX_VALUE makes the
			// collector count every hit exactly instead of stopping early.
			collector = TopScoreDocCollector.create(returnLimit + limit, Integer.MAX_VALUE);
			if (indexName == null) {
				collector = TopScoreDocCollector.create(Constants.DESCRIPTION_ALL_RECORDS, Integer.MAX_VALUE);
			} else if (indexName.equalsIgnoreCase("RelIndex")) {
				collector = TopScoreDocCollector.create(Constants.RELATIONSHIP_ALL_RECORDS, Integer.MAX_VALUE);
			} else if (indexName.equalsIgnoreCase("TCIndex")) {
				collector = TopScoreDocCollector.create(Constants.RELATIONSHIP_TC_ALL_RECORDS, Integer.MAX_VALUE);
			} else if (indexName.equalsIgnoreCase("SemIndex")) {
				collector = TopScoreDocCollector.create(Constants.SEMANTIC_ALL_RECORDS, Integer.MAX_VALUE);
			}
		} else {
			collector = TopScoreDocCollector.create(returnLimit, Integer.MAX_VALUE);
		}

		// The reader is fetched under the same name used to pick the cap, so limit selection and
		// searching agree on the index.
		reader = getIndexReader(indexName);
		// Without a reader nothing is searched and the empty collector yields an empty array, not
		// an exception.
		if (reader != null) {
			getIndexSearcher(reader).search(query, collector);
		}

		// Hits come back ordered by score, best first, and number at most the collector size.
		return collector.topDocs().scoreDocs;
	}


	/**
	 * Gets the top descriptions.
	 *
	 * @param hits,
	 *            List of top hits
	 * @param sortByKey,
	 *            key on which sorting to be performed
	 * @param indexName,
	 *            Type of index
	 * @return the top descriptions
	 * @throws IOException
	 *             IOException
	 * @throws ParseException
	 *             ParseException
	 */
	private Set<CompositeDescription> getTopDescriptions(ScoreDoc[] hits, String sortByKey, String indexName,
			boolean isLite) throws IOException, ParseException {

		// SimpleDateFormat is not thread-safe, so each call builds its own formatter.
		SimpleDateFormat formatter = new SimpleDateFormat(E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		List<CompositeDescription> descriptions = new ArrayList<>();
		IndexSearcher searcher = getIndexSearcher(getIndexReader(indexName));
		// When isLite is false only id, term, conceptId and conceptFsn are copied; when it is true
		// every stored description field is copied and the date parsed, so a missing or malformed
		// active or date field throws only in that branch.
		if (!isLite) {
			for (int i = 0; i < hits.length; i++) {
				Document doc = searcher.doc(hits[i].doc);
				CompositeDescription desc = new CompositeDescription();
				desc.setId(doc.get("id"));
				desc.setTerm(doc.get("term"));
				desc.setConceptId(doc.get("conceptId"));
				desc.setConceptFsn(doc.get("conceptFsn"));
				descriptions.add(desc);
			}
		} else {
			for (int i = 0; i < hits.length; i++) {
				Document doc = searcher.doc(hits[i].doc);
				CompositeDescription desc = new CompositeDescription();
				desc.setTerm(doc.get("term"));
				desc.setId(doc.get("id"));
				desc.setActiveStatus(Byte.parseByte(doc.get("active")));
				desc.setConceptId(doc.get("conceptId"));
				desc.setType(EnumDescType.getEnum(doc.get("typeId")));
				desc.setConceptState(doc.get("conceptState"));
				desc.setConceptFsn(doc.get("conceptFsn"));
				desc.setDefinitionStatus(doc.get("definitionStatus"));
				desc.setLangCode(doc.get("sct2_description.languageCode"));
				desc.setModuleId(doc.get("descriptionModId"));
				desc.setHierarchy(doc.get("hierarchy"));
				desc.setIsPreferredTerm(doc.get("isPreferredTerm"));
				// The stored date text is parsed back with the shared pattern; text that does not
				// match raises ParseException to the caller.
				desc.setTime(formatter.parse(doc.get("sct2_description.effectiveTime")));
				desc.setCaseSId(EnumCaseSignificance.getEnum(doc.get("sct2_description.caseSignificanceId")));
				descriptions.add(desc);
			}
		}
		// Callers pass the search term or concept id as the sort key; the sorted list is then
		// wrapped in a LinkedHashSet, which keeps that order and drops entries that
		// CompositeDescription equality treats as duplicates.
		if (sortByKey != null && !sortByKey.isEmpty()) {
			Collections.sort(descriptions, new KeyBasedComparator(sortByKey));
		}
		return new LinkedHashSet<>(descriptions);
	}

	/**
	 * Gets Language Refset Descriptions
	 *
	 * @param hits,
	 *            List of top hits
	 * @param sortByKey,
	 *            key on which sorting to be performed
	 * @param indexName,
	 *            Type of index
	 * @return the top descriptions
	 * @throws IOException
	 *             IOException
	 * @throws ParseException
	 *             ParseException
	 */
	private Set<CompositeDescription> getLangDescriptions(ScoreDoc[] hits, String sortByKey, String indexName)
			throws IOException, ParseException {
		// The same full copy as the isLite branch of getTopDescriptions, plus the language refset
		// id and the member's active status.
		SimpleDateFormat formatter = new SimpleDateFormat(E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		List<CompositeDescription> descriptions = new ArrayList<>();
		IndexSearcher searcher = getIndexSearcher(getIndexReader(indexName));

		for (int i = 0; i < hits.length; i++) {
			Document doc = searcher.doc(hits[i].doc);
			CompositeDescription desc = new CompositeDescription();
			desc.setTerm(doc.get("term"));
			desc.setId(doc.get("id"));
			desc.setActiveStatus(Byte.parseByte(doc.get("active")));
			desc.setConceptId(doc.get("conceptId"));
			desc.setType(EnumDescType.getEnum(doc.get("typeId")));
			desc.setConceptState(doc.get("conceptState"));
			desc.setConceptFsn(doc.get("conceptFsn"));
			desc.setDefinitionStatus(doc.get("definitionStatus"));
			desc.setLangCode(doc.get("sct2_description.languageCode"));
			desc.setModuleId(doc.get("descriptionModId"));
			desc.setHierarchy(doc.get("hierarchy"));
			desc.setIsPreferredTerm(doc.get("isPreferredTerm"));

			desc.setTime(formatter.parse(doc.get("sct2_description.effectiveTime")));
			desc.setCaseSId(EnumCaseSignificance.getEnum(doc.get("sct2_description.caseSignificanceId")));
			RefSetMember member = new RefSetMember();
			member.setRefSetId(doc.get("der2_refset_lang.refsetId"));
			member.setActiveStatus(Byte.parseByte(doc.get("der2_refset_lang.active")));
			desc.setRefSetLangMember(member);
			// The stored isPreferredTerm is overridden from the refset member: an acceptability id
			// equal to the PREFERRED value gives "1", anything else, including a missing one,
			// gives "0".
			if (EnumAcceptabilityId.PREFERRED.getValue().equalsIgnoreCase(doc.get("der2_refset_lang.acceptabilityId"))) {
				desc.setIsPreferredTerm("1"); //$NON-NLS-1$
			} else {
				desc.setIsPreferredTerm("0"); //$NON-NLS-1$
			}
			descriptions.add(desc);
		}
		if (sortByKey != null && !sortByKey.isEmpty()) {
			Collections.sort(descriptions, new KeyBasedComparator(sortByKey));
		}

		return new LinkedHashSet<>(descriptions);
	}

	private Set<Concept> getTopDescriptionsTC(ScoreDoc[] hits, String indexName) throws IOException, ParseException {
		// A HashSet, so hit order is lost and concepts that compare equal are merged.
		Set<Concept> concepts = new HashSet<>();
		ComponentFactory factory = ComponentFactory.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		IndexSearcher searcher = getIndexSearcher(getIndexReader(indexName));

		for (int i = 0; i < hits.length; i++) {
			Document doc = searcher.doc(hits[i].doc);
			// Concepts come from the component factory rather than a constructor, as everywhere in
			// this class.
			Concept concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
			concept.setId(doc.get("id"));
			concept.setFullySpecifiedName(doc.get("conceptFsn"));
			concept.setPreferredName(doc.get("PreferredName"));
			concept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("definitionStatus")));
			concept.setActiveStatus(Byte.parseByte(doc.get("active")));
			concept.setModuleId(doc.get("descriptionModId"));
			concept.setTime(formatter.parse(doc.get("effectiveTime")));
			concepts.add(concept);
		}

		return concepts;
	}

	/**
	 * Fills the source concept, group and active flag from a RelIndex document. When type is null,
	 * as on the AttributeType path, the relationship gets no module, time, type, modifier or
	 * characteristic type; otherwise all of them are copied.
	 */
	private void commonConfigForGetRelationships(Document doc, Concept source, Relationship relationship,
			Concept type) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		source.setId(doc.get("sourceconceptId"));
		source.setFullySpecifiedName(doc.get("sourceconceptFsn"));
		source.setPreferredName(doc.get("sourcePreferredName"));
		source.setActiveStatus(Byte.parseByte(doc.get("sourceactive")));
		source.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("sourcedefinitionStatus")));
		source.setTime(formatter.parse(doc.get("sourceeffectiveTime")));
		source.setModuleId(doc.get("sourcemoduleId"));
		relationship.setSourceConcept(source);
		// Integer.parseInt and Byte.parseByte throw NumberFormatException on a missing field,
		// which callers let propagate.
		relationship.setRelationshipGroup(Integer.parseInt(doc.get("relationshipGroup")));
		relationship.setActiveStatus(Byte.parseByte(doc.get("active")));
		if (type != null) {
			relationship.setModuleId(doc.get("moduleId"));
			relationship.setTime(formatter.parse(doc.get("effectiveTime")));
			type.setId(doc.get("typeconceptId"));
			type.setFullySpecifiedName(doc.get("typeconceptFsn"));
			type.setPreferredName(doc.get("typePreferredName"));
			type.setActiveStatus(Byte.parseByte(doc.get("typeactive")));
			type.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("typedefinitionStatus")));
			type.setTime(formatter.parse(doc.get("typeeffectiveTime")));
			type.setModuleId(doc.get("typemoduleId"));
			relationship.setType(type);
			relationship.setModifierId(EnumModifier.getEnum(doc.get("modifierId")));
			relationship.setCharacteristicTypeId(EnumCharacteristicType.getEnum(doc.get("characteristicTypeId")));
		}
	}

	/**
	 * Gets the relationships.
	 *
	 * @param hits
	 *            the hits
	 * @return the relationships
	 * @throws IOException
	 *             the IO exception
	 * @throws ParseException
	 *             the parse exception
	 */
	private List<Relationship> getRelationships(ScoreDoc[] hits, String attributeFilter)
			throws IOException, ParseException {
		// Turns RelIndex hits into relationships, keeping only rows whose active field is "1";
		// inactive rows are dropped after the search, so they still count toward the search limit.
		// attributeFilter must not be null: callers pass "" or "AttributeType".
		List<Relationship> relationships = new ArrayList<>();
		ComponentFactory factory = ComponentFactory.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		IndexSearcher searcher = getIndexSearcher(getIndexReader("RelIndex"));

		for (int i = 0; i < hits.length; i++) {
			Document doc = searcher.doc(hits[i].doc);
			// AttributeType callers only need the source side, so no type or destination concept
			// is built.
			if (attributeFilter.equals("AttributeType") && doc.get("active").equals("1")) { //$NON-NLS-1$ //$NON-NLS-2$
				Relationship relationship = (Relationship) factory.getComponent(EnumComponent.RELATIONSHIP, null);
				Concept source = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				commonConfigForGetRelationships(doc, source, relationship, null);
				relationships.add(relationship);
			} else if (doc.get("destinationactive") == null
					&& doc.get("active").equals("1")) { //$NON-NLS-1$
				// A missing destinationactive marks a concrete relationship row; only its literal
				// value is known, so the destination concept carries just that value as its id and
				// the relationship is flagged concrete.
				Relationship relationship = (Relationship) factory.getComponent(EnumComponent.RELATIONSHIP, null);
				Concept source = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				Concept type = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				commonConfigForGetRelationships(doc, source, relationship, type);
				Concept relationshipDestination = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				relationshipDestination.setId(doc.get("destinationconceptId"));
				relationship.setConcreteRelationship(true);
				relationship.setDestinationConcept(relationshipDestination);
				relationships.add(relationship);
			} else if (doc.get("active").equals("1")) { //$NON-NLS-1$
				Relationship relationship = (Relationship) factory.getComponent(EnumComponent.RELATIONSHIP, null);
				Concept source = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				Concept type = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				commonConfigForGetRelationships(doc, source, relationship, type);
				Concept relationshipDestination = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				relationshipDestination.setId(doc.get("destinationconceptId"));
				relationshipDestination.setFullySpecifiedName(doc.get("destinationconceptFsn"));
				relationshipDestination.setPreferredName(doc.get("destinationPreferredName"));
				relationshipDestination
						.setActiveStatus(Byte.parseByte(doc.get("destinationactive")));
				relationshipDestination
						.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("destinationdefinitionStatus")));
				relationshipDestination.setTime(formatter.parse(doc.get("destinationeffectiveTime")));
				relationshipDestination.setModuleId(doc.get("destinationmoduleId"));
				relationship.setDestinationConcept(relationshipDestination);
				relationships.add(relationship);
			}
		}
		return relationships;
	}

	/**
	 * Deletes the index directories found in the data directory.
	 *
	 * @param extensionFilePath
	 * @return false if an index directory could not be deleted, otherwise true
	 * @throws SecurityException
	 * @throws IOException
	 */
	public boolean deleteDataDirectory(String extensionFilePath) throws SecurityException, IOException {
		// Removes only subdirectories whose names match the known index folders,
		// case-insensitively, inside extensionFilePath or, when that is null, the configured data
		// path. It stops and returns false at the first folder it cannot delete; a matching plain
		// file is logged and skipped without changing the result, and a folder that cannot be
		// listed returns true.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		PropertyReader.loadSystemProperties();
		String dataDirectoryPath = null;
		if (null != extensionFilePath) {
			dataDirectoryPath = extensionFilePath;
		} else {
			dataDirectoryPath = EnumProperties.DATA_PATH.getValue();
		}
		File folder = new File(dataDirectoryPath);
		File[] listFiles = folder.listFiles();
		if (listFiles != null) {
			for (File file : listFiles) {
				if ("TCIndex".equalsIgnoreCase(file.getName())
						|| "RefIndex".equalsIgnoreCase(file.getName())
						|| "SnoIndex".equalsIgnoreCase(file.getName())
						|| "RelIndex".equalsIgnoreCase(file.getName())
						|| "MapIndex".equalsIgnoreCase(file.getName())
						|| "SemIndex".equalsIgnoreCase(file.getName())
						|| "RelTypeIndex".equalsIgnoreCase(file.getName())
						|| "SimpleMapIndex".equalsIgnoreCase(file.getName())) {
					if (file.isDirectory()) {
						if (!deleteSubDirectory(file)) {
							logger.error(LoggerUtility.Exception,
									"Unable to delete {} directory from data directory is not deleted", file.getName());
							// Returning here leaves any later matching folders in place.
							return false;
						} else {
							logger.info(LoggerUtility.ConsoleWithLog, "Directory: {} deleted successfully ",
									file.getName());
						}

					} else {
						logger.error(LoggerUtility.Exception, "Unable to delete {}, it is not a directory.",
								file.getName());
					}
				}
			}
		}

		return true;
	}

	/**
	 * Delete subdirectory
	 * 
	 * @param folder
	 * @return
	 * @throws SecurityException
	 * @throws IOException
	 */
	private boolean deleteSubDirectory(File folder) throws SecurityException, IOException {
		// Deletes the direct children with Files.delete, which throws instead of returning false,
		// so a non-empty nested folder ends the call with an IOException; the folder itself is
		// then removed with File.delete, whose boolean becomes the result.
		File[] files = folder.listFiles();
		for (File file : files) {
			Files.delete(file.toPath());
		}
		return folder.delete();
	}

	/**
	 * Creates the index.
	 * 
	 * @param tableName
	 *            the table name
	 * @param conceptId
	 *            ids of the extensions to be indexed
	 * @param isCompleter
	 *            indicate is search or complete request
	 * @param indexConcreteRelationships
	 *            whether the concrete relationship table is indexed
	 * @return true, if creates the index
	 */
	public boolean createIndex(String tableName, Set<String> conceptId, boolean isCompleter,
			boolean indexConcreteRelationships) {
		// An empty or null tableName runs the full rebuild chain; any other name indexes just that
		// table. In the chain each step runs only if the previous one returned true, and the first
		// failure is logged and ends in false. Semantic tags follow descriptions because the
		// description batches fill semanticTagsForIndexing, and relation types come last because
		// they are read back from the freshly built TCIndex.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		Statement statement = null;
		Connection connection = null;
		try {
			if (isCompleter)
				logger.info(LoggerUtility.ConsoleWithLog, "Loading System Properties ..."); //$NON-NLS-1$

			// Properties are loaded before the connection so data.directory and the database
			// settings are available.
			PropertyReader.loadSystemProperties();
			SnoDomainUtil dbQuery = new SnoDomainUtil();

			if (isCompleter)
				logger.info(LoggerUtility.ConsoleWithLog, "Reading database properties ..."); //$NON-NLS-1$

			try {
				// One connection and statement serve every table in the run; both are closed in
				// the finally block. A connection failure returns false at once.
				connection = ConnectionManager.getConnection();
				statement = connection.createStatement();

				if (isCompleter) {
					logger.info(LoggerUtility.ConsoleWithLog, "Database Path : {}", //$NON-NLS-1$
							PropertyReader.getProperty("data.directory"));
				}

			} catch (SQLException e) {
				logger.error(LoggerUtility.ConsoleWithException, "Database connection Failed ..."); //$NON-NLS-1$

				return false;
			}
			// equalsIgnoreCase(null) returns false, so a null tableName falls through to the
			// second test instead of throwing.
			if ("".equalsIgnoreCase(tableName) || tableName == null) { //$NON-NLS-1$
				boolean isTextdefinationTableIndexed = true;
				// text definitions are indexed only when no extension ids are given
				if (conceptId == null) {
					// Text definitions go into SnoIndex alongside descriptions. With extension ids
					// the step is skipped and the flag stays true, so the chain continues.
					isTextdefinationTableIndexed = createIndex("sct2_textdefinition", statement, dbQuery,
							null);
				}
				if (isTextdefinationTableIndexed) {
					if (createIndex("sct2_description", statement, dbQuery, conceptId)) {
						if (createSemanticTagsIndex()) {
							if (createIndex("sct2_relationship", statement, dbQuery, conceptId)) {
								// Only when concrete relationships are requested is the concrete
								// table indexed between relationships and the transitive closure;
								// otherwise the chain goes straight to the TC table.
								if (indexConcreteRelationships) {
									if (createIndex("sct2_concrete_relationship", statement, dbQuery,
											conceptId)) {
										if (createIndex("sct2_relationships_tc", statement, dbQuery,
												conceptId)) {
											if (createRelationTypesIndex()) {
												return true;
											} else {
												logger.error(LoggerUtility.ConsoleWithException, "{} Relation Types", //$NON-NLS-1$
														INDEX_CREATION_FAILED_FOR);
											}
										} else {
											logger.error(LoggerUtility.ConsoleWithException, "{} {}", INDEX_CREATION_FAILED_FOR, //$NON-NLS-1$
													"sct2_relationships_tc");
										}
									} else {
										logger.error(LoggerUtility.ConsoleWithException, "{} {}", INDEX_CREATION_FAILED_FOR, //$NON-NLS-1$
												"sct2_concrete_relationship");
									}
								} else {
									if(createIndex("sct2_relationships_tc", statement, dbQuery,
											conceptId)){
									if (createRelationTypesIndex()) {
										return true;
									} else {
										logger.error(LoggerUtility.ConsoleWithException, "{} Relation Types", //$NON-NLS-1$
												INDEX_CREATION_FAILED_FOR);
									}
									} else {
										logger.error(LoggerUtility.ConsoleWithException, "{} {}", INDEX_CREATION_FAILED_FOR, //$NON-NLS-1$
												"sct2_relationships_tc");
									}
								}
							} else {
								logger.error(LoggerUtility.ConsoleWithException, "{} {}", INDEX_CREATION_FAILED_FOR, //$NON-NLS-1$
										"sct2_relationship");
							}
						} else {
							logger.error(LoggerUtility.ConsoleWithException, "{} Semantic Tags", //$NON-NLS-1$
									INDEX_CREATION_FAILED_FOR);
						}
					} else {
						logger.error(LoggerUtility.ConsoleWithException, "{} {}", INDEX_CREATION_FAILED_FOR, //$NON-NLS-1$
								"sct2_description");
					}
				} else {
					logger.error(LoggerUtility.ConsoleWithException, "{} {}", INDEX_CREATION_FAILED_FOR, //$NON-NLS-1$
							"sct2_textdefinition");
				}
			} else {
				// A single table is indexed on its own, without the semantic tag or relation type
				// steps of the full chain.
				if (createIndex(tableName, statement, dbQuery, conceptId)) {
					return true;
				} else {
					logger.error(LoggerUtility.ConsoleWithException, "{} {}", INDEX_CREATION_FAILED_FOR, tableName); //$NON-NLS-1$
				}
			}
		} catch (IOException | SQLException | ParseException e) {
			// Expected failures get a category message before the full error; the next catch
			// covers everything else, including IndexException from a bad row.
			if (e instanceof IOException) {
				logger.error(LoggerUtility.ConsoleWithException, "Reading writing issue ..."); //$NON-NLS-1$
			} else if (e instanceof SQLException) {
				logger.error(LoggerUtility.ConsoleWithException,
						"Database connection issue, Database may already be in use.. "); //$NON-NLS-1$
			} else if (e instanceof ParseException) {
				logger.error(LoggerUtility.ConsoleWithException, "Date parsing error occurred... "); //$NON-NLS-1$
			}
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		} catch (Exception e) {
			logger.error(LoggerUtility.ConsoleWithException, LoggerUtility.createErrorMessage(e));
			logger.error(LoggerUtility.ConsoleWithException, "Exceptions occurred during indexing... {}", // $NON-NLS-1$
					e.getMessage());
			return false;
		} finally {
			// Cleanup runs on every path, including the early return after a failed connection,
			// closing the statement before the connection; close errors are only logged.
			try {
				if (statement != null) {
					DBUtil.closeStatement(statement);
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				logger.error(LoggerUtility.Exception, STATEMENT_IS_NOT_CLOSED);
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
		}
		return false;
	}

	/**
	 * Deletes all files of the given index directory.
	 *
	 * @param indexName
	 *            Index Name
	 * @return true, if successful
	 */
	public boolean deleteIndex(String indexName) {
		// Empties one index folder without removing the folder: the cached directory is cleared so
		// the name is resolved afresh (null to SnoIndex, unknown names to RefIndex), then every
		// file the directory lists is deleted.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		try {
			setIndexDirectory(null);
			indexDirectory = getIndexDirectoryToWrite(indexName);
			if (indexDirectory == null) {
				logger.info(LoggerUtility.ConsoleWithLog, "Path is invalid"); //$NON-NLS-1$

				return false;
			}

			// listAll names every file in the folder, so the folder is left empty, not just
			// cleared of one segment.
			String[] indexFiles = indexDirectory.listAll();
			if (indexFiles != null) {
				for (int i = 0; i < indexFiles.length; i++) {
					indexDirectory.deleteFile(indexFiles[i]);
				}
			}
		} catch (IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			setIndexDirectory(null);
			return false;
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			setIndexDirectory(null);
			return false;
		}
		// Failures are logged and make the result false. The
		// cache is cleared again so the next writer resolves its own index.
		setIndexDirectory(null);
		return true;
	}

	/**
	 * Search.
	 *
	 * @param descFilter
	 *            filter to search description
	 * @param isLite
	 *            compact object return
	 * @return Set<CompositeDescription></CompositeDescription>
	 */
	@Override
	public Set<CompositeDescription> search(HashMap<String, List<String>> descFilter, boolean isLite) {
		// Builds one QueryParser string from two parts: the user's term, either a numeric id or
		// escaped text with wildcards, and lenientSearch, a chain of clauses that each start with
		// " AND " so they can be appended directly. Each present filter key is validated; an empty
		// value is logged and returns the empty set. refsetId, when present, becomes the index
		// name for the search and the result mappers.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		String searchTerm = "", returnLimit = "", state = "", acceptability = ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String refsetId = null;
		int flag = -1;
		StringBuilder lenientSearch = new StringBuilder();
		Set<CompositeDescription> validateSearchFilter = Collections.emptySet();
		if (descFilter.containsKey("refsetId")) {
			// Without this key the index name stays null, which search() pairs with the
			// description record count when it picks the collector size.
			refsetId = descFilter.get("refsetId").get(0);
		}
		if (descFilter.containsKey("SearchTerm")) {
			searchTerm = descFilter.get("SearchTerm").get(0);
			// A key present with an empty or blank value is rejected rather than ignored.
			if (null == searchTerm || searchTerm.trim().isEmpty()) {
				String exceptionMessage = INVALID_PARAMETER + "\r\nClass Name: " + getClass().getName() //$NON-NLS-1$
						+ "\r\nSearchTerm:" + searchTerm; //$NON-NLS-1$
				logger.error(LoggerUtility.Exception, exceptionMessage);
				return validateSearchFilter;
			}
		}
		// MaxRecords must parse and lie between 0 and the search.returnlimit property; an
		// out-of-range value is signalled with ArithmeticException so it shares the catch below.
		// With the property at 10000, "50" passes while "-1" and "20000" fail, and 0 means all
		// records in search(). When the key is absent, returnLimit stays empty and the later
		// Integer.parseInt fails inside the outer try, so the call logs and returns the empty set.
		if (descFilter.containsKey("MaxRecords")) {
			returnLimit = descFilter.get("MaxRecords").get(0);
			int requestLimit = 10000;
			if (null == returnLimit || returnLimit.trim().isEmpty()) {
				String exceptionMessage = INVALID_PARAMETER + "\r\nClass Name: " + getClass().getName() //$NON-NLS-1$
						+ "\r\nMaxRecords:" + returnLimit; //$NON-NLS-1$
				logger.error(LoggerUtility.Exception, exceptionMessage);
				return validateSearchFilter;
			}
			try {
				int limit = Integer.parseInt(returnLimit);
				PropertyReader.loadSystemProperties();
				requestLimit = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
				if (limit < 0 || limit > requestLimit) {
					throw new ArithmeticException();
				}
			} catch (ArithmeticException e) {
				String exceptionMessage = LoggerUtility.createErrorMessage(e)
						+ "\r\nINVALID PARAMETER : MaxRecords should be between 0 to " + requestLimit + "\r\nMaxRecords:" //$NON-NLS-1$ //$NON-NLS-2$
						+ returnLimit;
				logger.error(LoggerUtility.Exception, exceptionMessage);
				return validateSearchFilter;
			} catch (NumberFormatException e) {
				String exceptionMessage = LoggerUtility.createErrorMessage(e) + "\r\nINVALID PARAMETER\r\nClass Name: " //$NON-NLS-1$
						+ getClass().getName() + "\r\nMaxRecords:" + returnLimit; //$NON-NLS-1$
				logger.error(LoggerUtility.Exception, exceptionMessage);
				return validateSearchFilter;
			}
		}
		if (descFilter.containsKey("State")) {
			state = descFilter.get("State").get(0);
			if (null == state || state.trim().isEmpty()) {
				String exceptionMessage = INVALID_PARAMETER + "\r\nClass Name: " + getClass().getName() //$NON-NLS-1$
						+ "\r\nState:" + state; //$NON-NLS-1$
				logger.error(LoggerUtility.Exception, exceptionMessage);
				return validateSearchFilter;
			}
			// BOTH, compared case-insensitively, adds no clause. ACTIVE needs both the description
			// and its concept active; INACTIVE accepts either one inactive. Those two are matched
			// case-sensitively, and any other value adds nothing.
			if (!state.equalsIgnoreCase(EnumState.BOTH.name())) {
				if (EnumState.ACTIVE.name().equals(state)) {
					lenientSearch.append(" AND (active:1 AND conceptState:1)"); //$NON-NLS-1$
				}
				else if (EnumState.INACTIVE.name().equals(state)) {
					lenientSearch.append(" AND (active:0 OR conceptState:0)"); //$NON-NLS-1$
				}
			}
		}

		// Tags are lowercased in place, so the caller's list is changed. Unless it contains "all",
		// the tags become one OR group ANDed onto the query. hierarchy is stored as one exact
		// token, so a multi-word or slash-separated tag is split and its parts matched with
		// wildcards: trailing on the first, leading on the last, both on middle parts, joined by
		// AND. For example ["body structure", "disorder"] yields " AND ((hierarchy:body* AND
		// hierarchy:*structure) OR hierarchy:disorder)".
		List<String> semanticTagDomainValues = null;
		if (descFilter.containsKey("semantictag")) {
			semanticTagDomainValues = descFilter.get("semantictag");
			if (null == semanticTagDomainValues || semanticTagDomainValues.isEmpty()) {
				String exceptionMessage = INVALID_PARAMETER + "\r\nClass Name: " //$NON-NLS-1$
						+ getClass().getName() + "\r\nsemantictag:" + semanticTagDomainValues; //$NON-NLS-1$

				logger.error(LoggerUtility.Exception, exceptionMessage);
				return validateSearchFilter;
			}
			for (int index = 0; index < semanticTagDomainValues.size(); index++) {
				semanticTagDomainValues.set(index, semanticTagDomainValues.get(index).toLowerCase());
			}
			// "all" anywhere in the list turns the tag filter off.
			if(!semanticTagDomainValues.contains("all")){//$NON-NLS-1$
				lenientSearch.append(AND + "("); //$NON-NLS-1$
				 String[] stFilterArray = null;
				for (int i=0;i<semanticTagDomainValues.size();i++) {
					String tag = semanticTagDomainValues.get(i);
					stFilterArray = null;
					flag = -1;

					// Whitespace is tested first, so a tag holding both spaces and slashes is
					// split on spaces only.
					if(tag.split("\\s+").length > 1) //$NON-NLS-1$
					{
						stFilterArray = tag.split("\\s+");//$NON-NLS-1$
						flag = 1;
					}
					else
					if(tag.split("/").length > 1) //$NON-NLS-1$
					{
						stFilterArray = tag.split("/");//$NON-NLS-1$
						flag = 1;
					}
					// Only the first tag opens without " OR "; later ones are prefixed with it,
					// and otherwise both paths build the same group.
					if(i==0) {
						if(flag == 1)
						{
							lenientSearch.append("("); //$NON-NLS-1$
							for(int j=0;j<stFilterArray.length;j++)
							{
								if(j==0)
									lenientSearch.append("hierarchy:"+stFilterArray[j]+"*"); //$NON-NLS-1$ //$NON-NLS-2$
								else
								if(j==stFilterArray.length-1)
									lenientSearch.append(AND+"hierarchy:*"+stFilterArray[j]); //$NON-NLS-1$
								else
									lenientSearch.append(AND+"hierarchy:*"+stFilterArray[j]+"*"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							lenientSearch.append(")"); //$NON-NLS-1$
						}
						else
						lenientSearch.append("hierarchy:" + tag); //$NON-NLS-1$
					}
					else {
						if(flag == 1)
						{
							lenientSearch.append(" OR ("); //$NON-NLS-1$
							for(int j=0;j<stFilterArray.length;j++)
							{
								if(j==0)
									lenientSearch.append("hierarchy:"+stFilterArray[j]+"*"); //$NON-NLS-1$ //$NON-NLS-2$
								else
								if(j==stFilterArray.length-1)
									lenientSearch.append(AND+"hierarchy:*"+stFilterArray[j]); //$NON-NLS-1$
								else
									lenientSearch.append(AND+"hierarchy:*"+stFilterArray[j]+"*"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							lenientSearch.append(")"); //$NON-NLS-1$
						}
						else
						lenientSearch.append(" OR hierarchy:" + tag); //$NON-NLS-1$
					}
				}
				lenientSearch.append(")"); //$NON-NLS-1$
			}
		}

		// Maps the acceptability name, case-insensitively, to clauses: PREFERRED needs
		// isPreferredTerm:1, PREFERRED_EXCLUDING_FSN adds the synonym type to that, SYNONYMS needs
		// only the synonym type, and ACCEPTABLE needs isPreferredTerm:0; other names add nothing.
		if (descFilter.containsKey("Acceptability")) {
			acceptability = descFilter.get("Acceptability").get(0);
			if (null == acceptability || acceptability.trim().isEmpty()) {
				String exceptionMessage = INVALID_PARAMETER + "\r\nClass Name: " + getClass().getName() //$NON-NLS-1$
						+ "\r\nAcceptability:" + acceptability; //$NON-NLS-1$
				logger.error(LoggerUtility.Exception, exceptionMessage);
				return validateSearchFilter;
			}
			if (EnumAcceptability.PREFERRED.name().equalsIgnoreCase(acceptability)) {
				lenientSearch.append(AND + "isPreferredTerm:1"); //$NON-NLS-1$
			} else if (EnumAcceptability.PREFERRED_EXCLUDING_FSN.name().equalsIgnoreCase(acceptability)) {
				lenientSearch
						.append(AND + "isPreferredTerm:1" + AND //$NON-NLS-1$
								+ "typeId:" + EnumDescType.SYNONYM.getValue()); //$NON-NLS-1$
			} else if (EnumAcceptability.SYNONYMS.name().equalsIgnoreCase(acceptability)) {
				lenientSearch.append(AND + "typeId:" + EnumDescType.SYNONYM.getValue()); //$NON-NLS-1$
			} else if (EnumAcceptability.ACCEPTABLE.name().equalsIgnoreCase(acceptability)) {
				lenientSearch.append(AND + "isPreferredTerm:0"); //$NON-NLS-1$
			}
		}
		// A specific language refset restricts hits to its id and an active membership; an empty
		// value or the value for "all" keeps only the active-membership clause. The presence of
		// this key also switches the result mapping to getLangDescriptions below.
		if (descFilter.containsKey("der2_refset_lang.refsetId")) {
			String refsetValue = descFilter.get("der2_refset_lang.refsetId").get(0);
			if (null != refsetValue && !refsetValue.trim().isEmpty()
					&& !refsetValue.equalsIgnoreCase(EnumLangRefset.getEnum("all").getValue())) { //$NON-NLS-1$
				lenientSearch.append(AND + "der2_refset_lang.refsetId:" + EnumLangRefset.getEnum(refsetValue).getId() //$NON-NLS-1$
						+ AND + "der2_refset_lang.active:1"); //$NON-NLS-1$
			}
			else {
				lenientSearch.append(AND + "der2_refset_lang.active:1"); //$NON-NLS-1$
			}
		}


		// A term counts as an id only if it parses as a long and has at least 6 characters:
		// "12345678" is looked up as an id, while "12345" or "abc" are searched as text.
		boolean isNumericSearch = false;
		searchTerm = searchTerm.trim();
		try {
			if (null != searchTerm && !searchTerm.isEmpty()) {
				Long.parseLong(searchTerm);
				if (searchTerm.length() < 6) {
					isNumericSearch = false;
				} else {
					isNumericSearch = true;
				}
			}
		} catch (NumberFormatException e) {
			isNumericSearch = false;
		}
		String term = searchTerm;
		QueryParser parser = null;
		Query query = null;
		ScoreDoc[] hits = null;
		String field = null;
		if (isNumericSearch) {
			// the second last digit of an SCTID tells whether it is a concept or a description id
			String checkDigit = term.substring(term.length() - 2, term.length() - 1);
			// For "12345678" the substring takes "7", which is compared with the two constants; an
			// id matching neither returns the empty set. A numeric term is passed to the parser
			// without escaping or wildcards.
			if (checkDigit.equalsIgnoreCase(Constants.CONCEPT_CHECKPONT)) {
				parser = new QueryParser("conceptId", getAnalyzer());
			} else if (checkDigit.equalsIgnoreCase(Constants.DESC_CHECKPONT)) {
				parser = new QueryParser("id", getAnalyzer());
			} else {
				return validateSearchFilter;
			}
		} else {
			try {
				// Text terms are lowercased and every character in the list is escaped with a
				// backslash so QueryParser reads it literally; then each space-separated token
				// gets a trailing "*" for prefix matching. For example "Heart-attack left" becomes
				// "heart\-attack* left* ".
				searchTerm = searchTerm.toLowerCase();
				String[] reservedCharacters = { "\"", ":", "/", "^", "$", "%", "{", "}", "[", "]", "(", ")", ".", "*", "+", "?", "|", "<",">","-","&", ",","!"}; //$NON-NLS-1$
				for (int i = 0; i < reservedCharacters.length; i++) {
					if (searchTerm.contains(reservedCharacters[i])) {
						searchTerm = searchTerm.replace(reservedCharacters[i], "\\" + reservedCharacters[i]); //$NON-NLS-1$
					}
				}
				String[] arr = searchTerm.split(" "); //$NON-NLS-1$
				String value = ""; //$NON-NLS-1$
				for (int i = 0; i < arr.length; i++) {
					arr[i] = arr[i] + "*";
				}
				for (String var : arr) {
					value = value + var + " ";
				}
				searchTerm = value;
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
			// Text searches default to the analyzed term field; ids above default to conceptId or
			// id.
			parser = new QueryParser("term", getAnalyzer());
		}
		field = parser.getField();
		// AND as the default operator makes every token match, and leading wildcards must be
		// allowed for the fallback query and for the inner parts of split semantic tags.
		parser.setDefaultOperator(QueryParser.Operator.AND);
		parser.setAllowLeadingWildcard(true);
		try {
			if (field != null) {
				// The term and the filter clauses are parsed as one string; since each clause
				// begins with " AND ", an empty lenientSearch leaves just the term.
				query = parser.parse(searchTerm + lenientSearch.toString());
				hits = search(query, Integer.parseInt(returnLimit), refsetId);
				// Every token of the search term has "*" appended. If no results are found,
				// search again with every token of the search term prefixed with "*"
				if (hits.length == 0 ) {
					// The retry always targets the term field. For "heart* attack* " it parses
					// "*heart* *attack* ", so each token may match anywhere inside a word; for an
					// id search it looks for the digits at the end of description tokens.
					String[] arr = searchTerm.split(" "); //$NON-NLS-1$
					String value = ""; //$NON-NLS-1$
					for (int i = 0; i < arr.length; i++) {
						arr[i] = "*" + arr[i];
					}
					for (String var : arr) {
						value = value + var + " ";
					}
					String wildcardSearchTerm = value;
					QueryParser wildcardParser = new QueryParser("term", getAnalyzer());
					wildcardParser.setDefaultOperator(QueryParser.Operator.AND);
					wildcardParser.setAllowLeadingWildcard(true);
					query = wildcardParser.parse(wildcardSearchTerm + lenientSearch.toString());
					hits = search(query, Integer.parseInt(returnLimit), refsetId);
				}
				// The unescaped term is passed as the sort key.
				if(descFilter.containsKey("der2_refset_lang.refsetId")) {
					return getLangDescriptions(hits, term, refsetId);
				} else {
					return getTopDescriptions(hits, term, refsetId, isLite);
				}
			}
		} catch (org.apache.lucene.queryparser.classic.ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return validateSearchFilter;
	}

	/**
	 * Search.
	 *
	 * @param conceptId
	 *            Concept Id
	 * @return Concept
	 * @throws ParseException
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 * @throws IOException
	 */
	@Override
	public Concept search(String conceptId)
			throws IOException, ParseException, org.apache.lucene.queryparser.classic.ParseException {
		// Looks up at most 100 descriptions of the concept in the description index and builds the
		// Concept from the first one after sorting. With no descriptions the list is empty and
		// get(0) throws IndexOutOfBoundsException to the caller.
		if (conceptId == null)
			return null;
		Concept concept = (Concept) ComponentFactory.getInstance().getComponent(EnumComponent.CONCEPT, null);
		ScoreDoc[] hits = null;
		PropertyReader.loadSystemProperties();
		int returnLimit = 100;
		String field = "conceptId";
		QueryParser parser = new QueryParser(field, getAnalyzer());
		// The id is placed into the query text as given, without escaping.
		StringBuilder lenientSearch = new StringBuilder(" conceptId:" + conceptId); //$NON-NLS-1$
		Query query = null;
		if (field != null) {
			query = parser.parse(lenientSearch.toString().trim());
			hits = search(query, returnLimit, null);
			List<CompositeDescription> descriptions = new ArrayList<>(getTopDescriptions(hits, conceptId, null, true));
			CompositeDescription tempDesc = descriptions.get(0);
			// The concept's active flag comes from conceptState, not from the description's own
			// active field.
			concept.setActiveStatus(Byte.parseByte(tempDesc.getConceptState()));
			concept.setFullySpecifiedName(tempDesc.getConceptFsn());
			concept.setModuleId(tempDesc.getModuleId());
			concept.setTime(tempDesc.getTime());
			concept.setDefinitionStatusId(EnumDefStatus.getEnum(tempDesc.getDefinitionStatus()));
			concept.setId(tempDesc.getConceptId());
		}
		return concept;
	}

	/**
	 * Gets the source relationships.
	 *
	 * @param id,
	 *            Id of the concept
	 * @param typeId,
	 *            Type of the relationship
	 * @param direction,
	 *            Direction of search i.e. source to destination or vice versa
	 * @return the source relationships
	 */
	@Override
	public List<Relationship> getRelationships(String id, String typeId, EnumDirection direction) {
		// Relationships of a concept in one direction: the id is matched on destinationconceptId
		// or sourceconceptId, and a typeId other than the ALL value narrows by typeconceptId. Only
		// active rows are searched. Destination searches use the full relationship count as the
		// cap, source searches the configured return limit.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		String field = null;
		Query query = null;
		StringBuilder lenientSearch = null;
		PropertyReader.loadSystemProperties();
		if (direction.getValue().equals("destination")) {
			field = "destinationconceptId";
		} else {
			field = "sourceconceptId";
		}
		QueryParser parser = new QueryParser(field, getAnalyzer());
		if (typeId.equals(EnumRelationshipType.ALL.getValue()))
			lenientSearch = new StringBuilder(" " + field + ":" + id); //$NON-NLS-1$ //$NON-NLS-2$
		else {
			// A typeId that is a relation type name loaded by getRelationType is turned back into
			// its concept id by scanning the map; if two ids share the name, the last one visited
			// wins. Otherwise the value is looked up in EnumRelationshipType.
			if (relationTypeMap.containsValue(typeId)) {
				for (String key : relationTypeMap.keySet()) {
					if (typeId.equals(relationTypeMap.get(key))) {
						typeId = key;
					}
				}
			} else {
				typeId = EnumRelationshipType.getEnumForValue(typeId.trim()).getId();
			}
			lenientSearch = new StringBuilder(
					" " + field + ":" + id + AND + "typeconceptId:" + typeId); //$NON-NLS-1$ //$NON-NLS-2$
		}
		lenientSearch.append(AND + "active:1"); //$NON-NLS-1$
		parser.setDefaultOperator(QueryParser.Operator.AND);
		parser.setAllowLeadingWildcard(true);
		try {
			if (field != null) {
				query = parser.parse(lenientSearch.toString().trim());
				ScoreDoc[] searchResults = null;
				if (direction.getValue().equalsIgnoreCase("destination"))
					searchResults = search(query, Constants.RELATIONSHIP_ALL_RECORDS, "RelIndex");
				else
					searchResults = search(query, Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue()),
							"RelIndex");
				// An empty filter selects the normal mapping with type and destination.
				return getRelationships(searchResults, ""); //$NON-NLS-1$
			}
		} catch (ParseException | org.apache.lucene.queryparser.classic.ParseException | IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return Collections.emptyList();
	}

	/**
	 * Same as the String overload, but the type id comes straight from the enum, with no relation
	 * type map lookup.
	 */
	public List<Relationship> getRelationships(String id, EnumRelationshipType relationshipType, EnumDirection direction) {
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		String field = null;
		Query query = null;
		StringBuilder lenientSearch = null;
		PropertyReader.loadSystemProperties();
		if (direction.getValue().equals("destination")) {
			field = "destinationconceptId";
		} else {
			field = "sourceconceptId";
		}
		QueryParser parser = new QueryParser(field, getAnalyzer());
		if (relationshipType == EnumRelationshipType.ALL)
			lenientSearch = new StringBuilder(" " + field + ":" + id); //$NON-NLS-1$ //$NON-NLS-2$
		else
			lenientSearch = new StringBuilder(
					" " + field + ":" + id + AND + "typeconceptId:" + relationshipType.getId()); //$NON-NLS-1$ //$NON-NLS-2$
		lenientSearch.append(AND + "active:1"); //$NON-NLS-1$
		parser.setDefaultOperator(QueryParser.Operator.AND);
		parser.setAllowLeadingWildcard(true);
		try {
			if (field != null) {
				query = parser.parse(lenientSearch.toString().trim());
				ScoreDoc[] searchResults = null;
				if (direction.getValue().equalsIgnoreCase("destination"))
					searchResults = search(query, Constants.RELATIONSHIP_ALL_RECORDS, "RelIndex");
				else
					searchResults = search(query, Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue()),
							"RelIndex");
				return getRelationships(searchResults, ""); //$NON-NLS-1$
			}
		} catch (ParseException | org.apache.lucene.queryparser.classic.ParseException | IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return Collections.emptyList();
	}

	/**
	 * Search using transitive closure
	 *
	 * @param conceptId
	 *            Concept Id
	 * @return Set<Concept> - concept
	 * @throws ParseException
	 */
	@Override
	public Set<Concept> searchTC(String conceptId) throws ParseException {
		// Returns every concept stored under this parent in TCIndex, immediate or not, up to
		// 200000. Ids shorter than 6 characters return the empty set; the trimmed id is parsed as
		// the whole query against the parentId default field.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		Set<Concept> validateSearchFilter = Collections.emptySet();
		String field = null;
		Query query = null;
		String searchTerm = "";
		searchTerm = conceptId.trim();
		if (searchTerm.length() < 6) {
			return validateSearchFilter;
		}
		field = "parentId";
		QueryParser parser = new QueryParser(field, getAnalyzer());
		parser.setDefaultOperator(QueryParser.Operator.AND);
		parser.setAllowLeadingWildcard(true);
		try {
			if (field != null) {
				query = parser.parse(searchTerm);
				ScoreDoc[] hit = search(query, 200000, "TCIndex");
				return getTopDescriptionsTC(hit, "TCIndex");
			}
		} catch (org.apache.lucene.queryparser.classic.ParseException | IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return validateSearchFilter;
	}

	/**
	 * @param indexDirectory
	 *            the indexDirectory to set
	 */
	private void setIndexDirectory(Directory indexDirectory) {
		this.indexDirectory = indexDirectory;
	}

	/**
	 * Releases lucene resources
	 */
	private void releaseLuceneResources() {
		// Drops the cached writer, directory and config without closing anything, so callers close
		// the writer first; the analyzer is kept. The next getIndexWriter call builds all three
		// again for the name it is given.
		this.indexWriter = null;
		this.indexDirectory = null;
		this.indexConfig = null;
	}

	/**
	 * Deletes if record with same id or rcsid already exist while extension
	 * 
	 * @param indexName
	 *            Index Name
	 * @param idValue
	 *            value of the id field
	 * @param idName
	 *            name of the id field
	 * @throws IOException
	 */
	public void deleteExtensionDocument(String indexName, String idValue, String idName) throws IOException {
		// Removes every document whose idName field equals idValue from the named index. Resources
		// are released first so the writer opens on indexName rather than on any cached index.
		// Without * or ? in idValue, the WildcardQuery matches only that exact term.
		try {
			releaseLuceneResources();
			WildcardQuery q = new WildcardQuery(new Term(idName, idValue));
			indexWriter = getIndexWriter(indexName);
			indexWriter.deleteDocuments(new Query[] { q });
		} finally {
			// Commit, close and release run even when the delete fails; getIndexWriter returns the
			// same cached writer here, or tries to open one if the try failed before it.
			getIndexWriter(indexName).commit();
			getIndexWriter(indexName).close();
			releaseLuceneResources();
		}
	}

	/**
	 * Checks index.
	 *
	 * @param directoryName
	 *            Directory name
	 * @return true, if directory is present
	 */
	boolean checkIndex(String directoryName) {
		// Looks for a write.lock file in data.directory/directoryName; when present it deletes the
		// file and returns true whether or not File.delete succeeds. A folder that cannot be
		// listed gives false, and a folder without the lock also gives true.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);

		if (directoryName == null) {
			return false;
		}

		PropertyReader.loadSystemProperties();
		StringBuilder strBuilder = new StringBuilder(PropertyReader.getProperty("data.directory"));
		try {
			strBuilder.append(File.separator + directoryName);
			File directory = new File(strBuilder.toString());
			File[] listFiles = directory.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					// The method returns straight after the first lock file it meets.
					if ("write.lock".equalsIgnoreCase(file.getName())) { //$NON-NLS-1$
						file.delete();
						return true;
					}
				}
			} else {
				return false;
			}
		} catch (SecurityException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			logger.error(LoggerUtility.Exception, "Access denied for {} directory", strBuilder); //$NON-NLS-1$
			return false;
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}
		return true;
	}

	/**
	 * @param tableName
	 *            table name
	 * @param statement
	 *            Statement
	 * @return Total number of records in given table
	 */
	private long getTotalRecords(String tableName, Statement statement) {
		// The six core tables are counted with getTotalRows and no module filter; any other name
		// is taken for a refset table and counted with getTotalRefsetRows. A SQL failure yields
		// -1, which createIndex treats as failure.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		long totalRecords = 0;
		try {
			if ("der2_refset_simplemap".equalsIgnoreCase(tableName)
					|| "sct2_description".equalsIgnoreCase(tableName)
					|| "sct2_relationship".equalsIgnoreCase(tableName)
					|| "sct2_relationships_tc".equalsIgnoreCase(tableName)
					|| "sct2_textdefinition".equalsIgnoreCase(tableName)
					|| "sct2_concrete_relationship".equalsIgnoreCase(tableName)) {
				totalRecords = DBUtil.getTotalRows(tableName, statement, null);
			} else {
				totalRecords = DBUtil.getTotalRefsetRows(tableName, statement);
			}
		} catch (SQLException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			totalRecords = -1;
		}
		return totalRecords;
	}

	/**
	 * @param conceptId
	 *            Ids of extension
	 * @param tableName
	 *            Name of Table
	 * @param statement
	 *            Statement
	 * @return Total number of updated records
	 */
	private int deleteExtensionDocumentGetExtensionUpdateCount(Set<String> conceptId, String tableName,
			Statement statement) {
		// For extension runs, removes the old documents of each extension module from its index
		// and returns how many rows still need indexing; createIndex starts paging at total minus
		// this count, so the extension rows are taken as the last ones in query order. For example
		// 1,000,000 description rows with 30,000 extension rows start at offset 970,000. Refset
		// tables instead rewrite their summary documents and return 0; -1 reports failure.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		int extensionCount = 0;
		try {
			if ("sct2_description".equalsIgnoreCase(tableName)
					|| "sct2_textdefinition".equalsIgnoreCase(tableName)) {
				if (conceptId != null && !conceptId.isEmpty()) {
					for (String id : conceptId) {
						// Descriptions and text definitions share SnoIndex, so both delete by
						// descriptionModId there.
						deleteExtensionDocument("SnoIndex", id, "descriptionModId");
						extensionCount += DBUtil.getTotalRows(tableName, statement, id);
					}
				}
			} else if ("sct2_relationship".equalsIgnoreCase(tableName)) {
				if (conceptId != null && !conceptId.isEmpty()) {
					for (String id : conceptId) {
						// Relationships are deleted by moduleId, but the count to index is a fixed
						// constant, not a database count.
						deleteExtensionDocument("RelIndex", id, "moduleId");
					}
					extensionCount = Constants.RELATIONSHIP_EXTENSION_RECORDS_COUNT;
				}
			} else if ("sct2_concrete_relationship".equalsIgnoreCase(tableName)) {
				if (conceptId != null && !conceptId.isEmpty()) {
					// Concrete relationships delete nothing here and use their own fixed count.
					extensionCount = Constants.CONCRETE_RELATIONSHIP_EXTENSION_RECORDS_COUNT;
				}
			} else if ("sct2_relationships_tc".equalsIgnoreCase(tableName)) {
				if (conceptId != null && !conceptId.isEmpty()) {
					for (String id : conceptId) {
						// TC rows are deleted per module, yet createIndex later resets the offset
						// to 0 and wipes the whole TC index for extension runs.
						deleteExtensionDocument("TCIndex", id, "descriptionModId");
						extensionCount += DBUtil.getTotalRows("sct2_relationships_tc", statement, id);
					}

				}
			} else if ("der2_refset_simplemap".equalsIgnoreCase(tableName)) {
				if (conceptId != null && !conceptId.isEmpty()) {
					for (String id : conceptId) {
						deleteExtensionDocument("SimpleMapIndex", id, "moduleId");
					}
					// Simple maps delete by moduleId and take a fixed count from Constants.
					extensionCount = Constants.SIMPLEMAP_RECORDS_COUNT;
				}

			} else if ("der2_refset".equalsIgnoreCase(tableName)) {
				// For der2_refset each extension id contributes its distinct refset ids; conceptId
				// is iterated without a null check, so this table needs extension ids. Every found
				// refset loses its old documents and gets a fresh summary in RefIndex; finding
				// none returns -1, which makes createIndex fail.
				HashMap<String, String> refsetId = new HashMap<>();

				for (String conceptIds : conceptId) {
					refsetId.putAll(DBUtil.getDistinctRefsetId(conceptIds, null, statement));
				}
				if (!refsetId.isEmpty() && refsetId != null) {
					Iterator<String> ir = refsetId.keySet().iterator();
					while (ir.hasNext()) {
						deleteRefsetDocument(ir.next());
					}
					addDistinctRefsetForIndexing(refsetId, "RefIndex");
				} else {
					return -1;
				}
			} else if ("der2_crefset".equalsIgnoreCase(tableName)) {
				HashMap<String, String> refsetId = new HashMap<>();
				for (String conceptIds : conceptId) {
					// Same as der2_refset, using the distinct ids from the crefset lookup.
					refsetId.putAll(DBUtil.getDistinctcRefsetId(conceptIds, statement));
				}
				if (!refsetId.isEmpty() && refsetId != null && refsetId.size() >= 1) {
					Iterator<String> ir = refsetId.keySet().iterator();
					while (ir.hasNext()) {
						deleteRefsetDocument(ir.next());
					}
					addDistinctRefsetForIndexing(refsetId, "RefIndex");
				} else {
					return -1;
				}
			} else {
				// Any other name is a single refset table: documents whose der2_refset.id equals
				// the table name are deleted, then summaries are added under that name, which
				// resolves to RefIndex.
				HashMap<String, String> refsetId = DBUtil.getDistinctRefsetId(null, tableName, statement);
				deleteRefsetDocument(tableName);
				addDistinctRefsetForIndexing(refsetId, tableName);
			}

		} catch (IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return -1;
		} catch (SQLException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return -1;
		}
		return extensionCount;
	}

	/**
	 * Display Total Number of Parsed Records
	 * 
	 * @param conceptId
	 *            concept id
	 * @param tableName
	 *            Table Name
	 * @param updatedRecordsCount
	 *            updated records count
	 * @param totalRecords
	 *            Total Number of Records
	 * @return is Extension Selected
	 */
	private boolean displayTotalIndexGetIsExtensionSelected(Set<String> conceptId, String tableName,
			int updatedRecordsCount, long totalRecords) {
		// With extension ids, for tables other than the two refset tables, logs the extension
		// count and reports an extension run. Otherwise logs the full total and reports an
		// extension run only for der2_refset, whose process name is Refset. The flag is passed to
		// getDomain for core tables and, for the TC table, triggers a full wipe in createIndex.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		boolean isExtension = false;
		if (conceptId != null && !conceptId.isEmpty()
				&& !tableName.equalsIgnoreCase("der2_refset")
				&& !tableName.equalsIgnoreCase("der2_crefset")) {
			logger.info(LoggerUtility.ConsoleWithLog, "{}{}{}{}", TOTAL_NUMBER_OF, //$NON-NLS-1$
					getProcessOrIndexName(tableName, true), RECORDS_NEED_TO_BE_INDEXED, updatedRecordsCount);
			isExtension = true;
		} else {
			logger.info(LoggerUtility.ConsoleWithLog, "{}{}{}{}", TOTAL_NUMBER_OF, //$NON-NLS-1$
					getProcessOrIndexName(tableName, true), RECORDS_NEED_TO_BE_INDEXED, totalRecords);
			isExtension = checkIsExtension(getProcessOrIndexName(tableName, true));
		}
		return isExtension;
	}

	/**
	 * Get Process or Index Name based on given parameter
	 * 
	 * @param tableName
	 *            Table Name
	 * @param isProcessName
	 *            is Process Name
	 * @return Index or Process Name
	 */
	private String getProcessOrIndexName(String tableName, boolean isProcessName) {
		// Maps a table to its log name and index folder. Text definitions share SnoIndex with
		// descriptions, and concrete relationships share RelIndex with relationships; an unknown
		// table is logged under its own name and indexed into RefIndex. For example
		// sct2_relationships_tc gives Transclosure and TCIndex.
		String processName;
		String IndexName;
		if ("sct2_description".equalsIgnoreCase(tableName)) {
			processName = "Description";
			IndexName = "SnoIndex";
		} else if ("sct2_textdefinition".equalsIgnoreCase(tableName)) {
			processName = "Text Definition";
			IndexName = "SnoIndex";
		} else if ("sct2_relationship".equalsIgnoreCase(tableName)) {
			processName = "Relationship";
			IndexName = "RelIndex";
		} else if ("sct2_concrete_relationship".equalsIgnoreCase(tableName)) {
			processName = "Concrete_Relationship";
			IndexName = "RelIndex";
		} else if ("sct2_relationships_tc".equalsIgnoreCase(tableName)) {
			processName = "Transclosure";
			IndexName = "TCIndex";
		} else if ("der2_refset_simplemap".equalsIgnoreCase(tableName)) {
			processName = "Simple Map";
			IndexName = "SimpleMapIndex";
		} else if ("der2_refset".equalsIgnoreCase(tableName)) {
			processName = "Refset";
			IndexName = "RefIndex";
		} else if ("der2_crefset".equalsIgnoreCase(tableName)) {
			processName = "cRefset";
			IndexName = "RefIndex";
		} else {
			processName = tableName;
			IndexName = "RefIndex";
		}
		if (isProcessName)
			return processName;
		else
			return IndexName;
	}

	/**
	 * Creates index
	 * 
	 * @param tableName
	 *            Table Name
	 * @param statement
	 *            Statement
	 * @param dbQuery
	 *            SnoDomainUtil Obj
	 * @param conceptId
	 *            List of conceptId
	 * @return True or false, If index creation successful return true otherwise
	 *         false
	 * @throws Exception
	 */
	private boolean createIndex(String tableName, Statement statement, SnoDomainUtil dbQuery, Set<String> conceptId)
			throws Exception {
		// Indexes one table in batches of 200000 rows: count the rows, clear old extension
		// documents and find the starting offset, open the writer on the table's index, then page
		// through SnoDomainUtil until the offset passes the total. On success it stores the count
		// in Constants and commits; the finally block resets the database cursors, closes the
		// writer and releases it whether or not indexing succeeded.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		// A missing table, statement or query helper returns false before any index is touched.
		if (tableName != null && statement != null && dbQuery != null) {
			long offset = 0;
			long noOfRecords = 200000;
			String processName = "";
			int extensionCount = 0;
			try {
				long totalRecords = getTotalRecords(tableName, statement);
				if (totalRecords == -1) {
					return false;
				}
				extensionCount = deleteExtensionDocumentGetExtensionUpdateCount(conceptId, tableName, statement);

				if (extensionCount == -1) {
					return false;
				} else if (extensionCount > 0) {
					// Only a positive extension count moves the start; 0 keeps a full scan from
					// row 0.
					offset = totalRecords - extensionCount;
				}
				processName = getProcessOrIndexName(tableName, true);
				// The writer is opened after the extension cleanup because that cleanup opens,
				// commits, closes and releases writers of its own; opened earlier, this writer
				// would be dropped by the release without being closed.
				getIndexWriter(getProcessOrIndexName(tableName, false));
				// For the TC table with any extension set, the whole table is re-read from row 0
				// instead of only the tail.
				if ("sct2_relationships_tc".equalsIgnoreCase(tableName)) {
					if (conceptId != null) {
						offset = 0;
						extensionCount = (int) totalRecords;
					}
				}
				boolean isExtension = displayTotalIndexGetIsExtensionSelected(conceptId, tableName, extensionCount,
						totalRecords);
				// An extension TC run deletes every TC document and commits before rebuilding;
				// isExtension is reset so the table is then read as a normal full run.
				// getIndexWriter(tableName) returns the writer already cached, since a name is
				// only used when none is open.
				if ("sct2_relationships_tc".equalsIgnoreCase(tableName) && isExtension) {
					isExtension = false;
					logger.info(LoggerUtility.ConsoleWithLog, "Deleting old TC index ..."); //$NON-NLS-1$
					this.indexWriter.deleteAll();
					getIndexWriter(tableName).commit();
				}
				dbQuery.setOffset(offset);
				dbQuery.setNumberOfRecords(noOfRecords);

				logger.info(LoggerUtility.ConsoleWithLog,
						"{} indexes are going to generate ... Please wait while index generation completes ...", //$NON-NLS-1$
						processName);
				// At least one batch runs when there are rows. For 450000 rows from offset 0 the
				// batches start at 0, 200000 and 400000, and the loop ends when the offset reaches
				// 600000.
				if (totalRecords > 0) {
					do {
						logger.info(LoggerUtility.ConsoleWithLog, "{}{} / {}", //$NON-NLS-1$
								NUMBER_OF_RECORDS_WHICH_ARE_INDEXED_TILL_NOW, offset, totalRecords);
						if ("der2_refset_simplemap".equalsIgnoreCase(tableName)
								|| "sct2_description".equalsIgnoreCase(tableName)
								|| "sct2_textdefinition".equalsIgnoreCase(tableName)
								|| "sct2_relationship".equalsIgnoreCase(tableName)
								|| "sct2_concrete_relationship".equalsIgnoreCase(tableName)
								|| "sct2_relationships_tc".equalsIgnoreCase(tableName)) {
							// Core tables go through getDomain with the extension flag; the two
							// refset tables through getDomaincRefset with their process name and
							// extension ids; any other table through getDomainRefset, which
							// receives totalRecords as its third argument.
							addLuceneDocument(dbQuery.getDomain(tableName, offset, noOfRecords, isExtension));
						} else if ("der2_refset".equalsIgnoreCase(tableName)
								|| "der2_crefset".equalsIgnoreCase(tableName)) {
							addRefsetLuceneDocument(dbQuery.getDomaincRefset(
									getProcessOrIndexName(tableName, true), offset, noOfRecords, conceptId));
						} else {
							addRefsetLuceneDocument(dbQuery.getDomainRefset(tableName, offset, totalRecords));
						}

						offset = offset + noOfRecords;
						dbQuery.setOffset(offset);
						dbQuery.setNumberOfRecords(noOfRecords);
					} while (totalRecords > offset);

					if (offset < totalRecords) {
						logger.info(LoggerUtility.ConsoleWithLog, "{}{}", processName, //$NON-NLS-1$
								INDEX_GENERATION_PROCESS_INTERRUPTED);
						return false;
					} else {
						logger.info(LoggerUtility.ConsoleWithLog, "{}{} / {}", //$NON-NLS-1$
								NUMBER_OF_RECORDS_WHICH_ARE_INDEXED_TILL_NOW, totalRecords, totalRecords);
					}
				}
				// These totals size the collectors in search() for a returnLimit of 0, so they
				// reflect the last build in the same process; the long is cast to int.
				if ("sct2_description".equalsIgnoreCase(tableName)) {
					Constants.DESCRIPTION_ALL_RECORDS = (int) totalRecords;
				} else if ("sct2_relationship".equalsIgnoreCase(tableName)) {
					Constants.RELATIONSHIP_ALL_RECORDS = (int) totalRecords;
				} else if ("sct2_concrete_relationship".equalsIgnoreCase(tableName)) {
					Constants.CONCRETE_RELATIONSHIP_ALL_RECORDS = (int) totalRecords;
				} else if ("sct2_relationships_tc".equalsIgnoreCase(tableName)) {
					Constants.RELATIONSHIP_TC_ALL_RECORDS = (int) totalRecords;
				}
				getIndexWriter(tableName).commit();
			} finally {
				// The database cursors are reset to "0" and the writer closed and released even
				// after a failure, so the next table starts from a fresh state.
				updateOffset();
				getIndexWriter(tableName).close();
				releaseLuceneResources();
			}
			logger.info(LoggerUtility.ConsoleWithLog, "{}{}", processName, //$NON-NLS-1$
					INDEX_GENERATION_PROCESS_COMPLETED);
			return true;
		}
		return false;

	}

	/**
	 * Update offset
	 */
	private void updateOffset() {
		// Resets the four static current-id markers in DBSchemaMapping to "0"; createIndex does
		// this after every table.
		DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID = "0"; //$NON-NLS-1$
		DBSchemaMapping.RELATIONSHIP_CURRENTID = "0"; //$NON-NLS-1$
		DBSchemaMapping.CONCRETE_RELATIONSHIP_CURRENTID = "0"; //$NON-NLS-1$
		DBSchemaMapping.TRANSCLOSURE_CURRENTID = "0"; //$NON-NLS-1$
	}

	/**
	 * Check if given table is Extension or not
	 * 
	 * @param processName
	 *            Process Name
	 * @return True or False, It true if given table is Extension, otherwise false
	 */
	private boolean checkIsExtension(String processName) {
		// Only the process name Refset counts as an extension run; everything else, including
		// cRefset, does not.
		boolean isExtension = false;
		if (processName.equalsIgnoreCase("Refset")) {
			isExtension = true;
		}
		return isExtension;
	}

	/**
	 * Search.
	 *
	 * @param hierarchyFilter
	 * @return List of Relationships
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 * @throws ParseException
	 * @throws IOException
	 */
	@Override
	public List<Relationship> getConcepts(HashMap<String, List<String>> hierarchyFilter)
			throws IOException, ParseException, org.apache.lucene.queryparser.classic.ParseException {
		// Finds relationships of one attribute type, optionally limited by the source concept's
		// semantic tag and by destination id. The type arrives as a name under the typeconceptId
		// key, which must be present, and is turned into its concept id through relationTypeMap,
		// filled by getRelationType; an unknown name leaves the id empty. Hits are mapped with
		// AttributeType, so only source concepts are returned.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		String searchTerm = "", field = null;
		PropertyReader.loadSystemProperties();
		String typeId = ""; //$NON-NLS-1$
		if (relationTypeMap.containsValue(hierarchyFilter.get("typeconceptId").get(0))) {
			for (String key : relationTypeMap.keySet()) {
				if (hierarchyFilter.get("typeconceptId").get(0)
						.equals(relationTypeMap.get(key))) {
					typeId = key;
				}
			}
		}
		// The type id is the leading term against the default field typeconceptId; the tag group
		// that follows is joined to it by the parser's AND default. For example id 123456 and tag
		// disorder give "123456 (hierarchy:disorder)".
		searchTerm = typeId;
		field = "typeconceptId";
		QueryParser parser = new QueryParser(field, getAnalyzer());
		StringBuilder lenientSearch = new StringBuilder();
		if (hierarchyFilter.containsKey("semantictag")) {
			List<String> semanticTagDomainValues = hierarchyFilter.get("semantictag");
			if (null == semanticTagDomainValues || semanticTagDomainValues.isEmpty()) {
				String exceptionMessage = INVALID_PARAMETER + "\r\nClass Name: " + getClass().getName() //$NON-NLS-1$
						+ "\r\nsemantictag:" + semanticTagDomainValues; //$NON-NLS-1$

				logger.error(LoggerUtility.Exception, exceptionMessage);
				return Collections.emptyList();
			}
			// Tags are lowercased in place, and the group is built as in search(): split tags use
			// wildcard parts, whole tags exact terms, all joined by OR.
			for (int index = 0; index < semanticTagDomainValues.size(); index++) {
				semanticTagDomainValues.set(index, semanticTagDomainValues.get(index).toLowerCase());
			}
			if (!semanticTagDomainValues.contains(EnumSemanticTag.ALL.getValue())) {
				lenientSearch.append(" ("); //$NON-NLS-1$
				 String[] stFilterArray = null;
				int flag = -1;
				for (int i = 0; i < semanticTagDomainValues.size(); i++) {
					String semanticFilter = semanticTagDomainValues.get(i);
					flag = -1;
					stFilterArray = null;
					if(semanticFilter.split("\\s+").length > 1) //$NON-NLS-1$
					{
						stFilterArray = semanticFilter.split("\\s+"); //$NON-NLS-1$
						flag = 1;
					}
					else
					if(semanticFilter.split("/").length > 1) //$NON-NLS-1$
					{
						stFilterArray = semanticFilter.split("/"); //$NON-NLS-1$
						flag = 1;
					}

					if (i != 0) {
						if(flag == 1)
						{
							lenientSearch.append(" OR ("); //$NON-NLS-1$
							for(int j=0;j<stFilterArray.length;j++)
							{
								if(j==0)
									lenientSearch.append("hierarchy:"+stFilterArray[j]+"*"); //$NON-NLS-1$ //$NON-NLS-2$
								else
								if(j==stFilterArray.length-1)
									lenientSearch.append(AND+"hierarchy:*"+stFilterArray[j]); //$NON-NLS-1$
								else
									lenientSearch.append(AND+"hierarchy:*"+stFilterArray[j]+"*"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							lenientSearch.append(")"); //$NON-NLS-1$
						}
						else
						lenientSearch.append(" OR hierarchy:" + semanticFilter); //$NON-NLS-1$
					} else {
						if(flag == 1)
						{
							lenientSearch.append("("); //$NON-NLS-1$
							for(int j=0;j<stFilterArray.length;j++)
							{
								if(j==0)
									lenientSearch.append("hierarchy:"+stFilterArray[j]+"*"); //$NON-NLS-1$ //$NON-NLS-2$
								else
								if(j==stFilterArray.length-1)
									lenientSearch.append(AND+"hierarchy:*"+stFilterArray[j]); //$NON-NLS-1$
								else
									lenientSearch.append(AND+"hierarchy:*"+stFilterArray[j]+"*"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							lenientSearch.append(")"); //$NON-NLS-1$
						}
						else
						lenientSearch.append("hierarchy:" + semanticFilter);//$NON-NLS-1$
					}

				}
				lenientSearch.append(")"); //$NON-NLS-1$
			}
		}
		// The destination filter carries its own AND, so it also works after an empty tag group.
		if (hierarchyFilter.containsKey("destinationconceptId")) {
			lenientSearch.append(
					" AND (destinationconceptId:" + hierarchyFilter.get("destinationconceptId").get(0) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		parser.setDefaultOperator(QueryParser.Operator.AND);
		parser.setAllowLeadingWildcard(true);
		// The cap is the relationship count stored by the last build.
		ScoreDoc[] relationshipResults = search(parser.parse(searchTerm + lenientSearch.toString()),
				Constants.RELATIONSHIP_ALL_RECORDS, "RelIndex");
		return getRelationships(relationshipResults, "AttributeType");
	}

	/**
	 * Check Directory
	 * 
	 * @param indexName
	 * @return true if the index directory exists in the data directory
	 */
	public boolean checkDirectory(String indexName) {

		// Returns true when data.directory is unset or empty, since nothing can be checked;
		// otherwise false if the folder is missing or is a plain file.
		boolean isDirectoryExists = true;
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		PropertyReader.loadSystemProperties();
		String dataPath = PropertyReader.getProperty("data.directory");
		if (dataPath != null && !dataPath.isEmpty()) {
			String fileName = dataPath + File.separator + indexName;
			File file = new File(fileName);
			if (file.exists() == false) {
				isDirectoryExists = false;
				logger.info(LoggerUtility.CONSOLE, "{} directory is not present", indexName); //$NON-NLS-1$
			} else {
				if (file.isDirectory() == false) {
					isDirectoryExists = false;
					logger.info(LoggerUtility.CONSOLE, "{} is not a directory", indexName); //$NON-NLS-1$
				}
			}
		}
		return isDirectoryExists;
	}

	/**
	 * Reads the semantic tags from the semantic tag index
	 *
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 * @throws IOException
	 *
	 */
	@Override
	public Set<String> getSemanticTags() throws org.apache.lucene.queryparser.classic.ParseException, IOException {
		// Reads every semantic tag stored in SemIndex. Each document carries the field semantictag
		// with the same constant value, so the query semantictag:semantictag matches all of them;
		// the tag text sits in hierarchy. A missing or non-directory SemIndex raises IOException.
		PropertyReader.loadSystemProperties();
		Set<String> semanticTags = new HashSet<>();
		String dataPath = null;
		Query query = null;
		String field = null;
		dataPath = PropertyReader.getProperty("data.directory");
		if (dataPath != null && !dataPath.isEmpty()) {
			String fileName = dataPath + File.separator + "SemIndex";
			File file = new File(fileName);
			if (file.exists() == false) {
				throw new IOException("Semantic index directory is not present");
			} else {
				if (file.isDirectory() == false) {
					throw new IOException("Semantic index is not a directory");
				}
			}
		}
		field = "semantictag:semantictag";
		QueryParser parser = new QueryParser(field, getAnalyzer());
		if (field != null) {
			query = parser.parse(field.trim());
			// The cap is the semantic record count held in Constants.
			ScoreDoc[] hits = search(query, Constants.SEMANTIC_ALL_RECORDS, "SemIndex");
			IndexSearcher searcher = getIndexSearcher(getIndexReader("SemIndex"));

			for (int i = 0; i < hits.length; i++) {
				Document doc = searcher.doc(hits[i].doc);
				semanticTags.add(doc.get("hierarchy")); //$NON-NLS-1$
			}
		}

		return semanticTags;
	}

	/**
	 * Method to search the relation types from the precreated index
	 * 
	 * @return relationTypes
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 * @throws IOException
	 */
	@Override
	public List<String> getRelationType() throws org.apache.lucene.queryparser.classic.ParseException, IOException {
		// Reads every relation type from RelTypeIndex through the constant relationtypeall marker,
		// returning the lowercased names. As a side effect it fills relationTypeMap from concept
		// id to name, which the name-based relationship lookups need.
		String dataPath = null;
		Query query = null;
		String field = null;
		List<String> relationTypes = null;
		PropertyReader.loadSystemProperties();
		dataPath = PropertyReader.getProperty("data.directory");
		if (dataPath != null && !dataPath.isEmpty()) {
			String fileName = dataPath + File.separator + "RelTypeIndex";
			File file = new File(fileName);
			if (file.exists() == false) {
				throw new IOException("RelationType index directory is not present");
			} else {
				if (file.isDirectory() == false) {
					throw new IOException("RelationType index is not a directory");
				}
			}
		}
		field = "relationtypeall:relationtypeall";
		QueryParser parser = new QueryParser(field, getAnalyzer());
		if (field != null) {
			query = parser.parse(field.trim());
			ScoreDoc[] hits = search(query, Constants.RELATION_TYPE_ALL_RECORDS, "RelTypeIndex");
			relationTypes = new ArrayList<>();
			IndexSearcher searcher = getIndexSearcher(getIndexReader("RelTypeIndex"));
			for (int i = 0; i < hits.length; i++) {
				Document doc = searcher.doc(hits[i].doc);
				// Names are lowercased both in the list and in the map, so lookups by name must
				// use lowercase.
				relationTypes.add(doc.get("relationType").toLowerCase());
				relationTypeMap.put(doc.get("conceptId"), doc.get("relationType").toLowerCase());
			}
		}
		return relationTypes;
	}

	/**
	 * Create Index for Relation Types
	 * 
	 * @return
	 * @throws IOException
	 * @throws ParseException
	 */
	private boolean createRelationTypesIndex() throws IOException, ParseException {
		// Adds relation types not yet in RelTypeIndex. Existing names are loaded, which also fills
		// relationTypeMap, then removed from the pending list and from the map's values, so only
		// new entries are written. New names are the FSNs of every concept under the attribute
		// concept in the TC index, lowercased with the trailing bracketed tag removed. The writer
		// appends, so old documents stay; nothing new returns true without writing.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		List<String> previousRelationTypes = new ArrayList<>();
		IndexWriter indexWrite = null;
		boolean isIndexCreated = false;

		// Existing types are loaded only when the folder exists; a read failure is just logged,
		// and every gathered type is then written.
		if (checkDirectory("RelTypeIndex")) {
			try {
				previousRelationTypes = getRelationType();
				if (previousRelationTypes != null && relationTypesForIndexing != null) {
					relationTypesForIndexing.removeAll(previousRelationTypes);
					for (String string : previousRelationTypes) {
						// values().remove takes out one map entry carrying that name, so entries
						// already in the index are not written again.
						relationTypeMap.values().remove(string);
					}
				}
			} catch (org.apache.lucene.queryparser.classic.ParseException | IOException e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
		}
		// The attribute concept's TC rows list every concept beneath it, immediate or not, so each
		// one becomes a relation type name.
		Set<Concept> concepts = searchTC(EnumRelationshipType.ATTRIBUTE.getId());

		for (Concept concept : concepts) {
			// For example "Finding site (attribute)" becomes "finding site": the cut ends one
			// character before "(" to drop the space.
			String relationType = concept.getFullySpecifiedName().toLowerCase();
			if (relationType.contains(")") && relationType.contains("(")) {
				relationType = relationType.substring(0, relationType.indexOf("(") - 1);
			}
			if (!previousRelationTypes.contains(relationType)) {
				relationTypeMap.put(concept.getId(), relationType);
				relationTypesForIndexing.add(relationType);
			}
		}

		if (!relationTypesForIndexing.isEmpty() && !relationTypeMap.isEmpty()) {
			String indexName = "RelTypeIndex";
			try {
				indexWrite = getIndexWriter(indexName);
				Document doc = null;
				for (Map.Entry<String, String> entry : relationTypeMap.entrySet()) {
					String type = entry.getValue().trim();
					doc = new Document();
					doc.add(new StringField("relationType", type, Field.Store.YES));
					doc.add(new StringField("conceptId", entry.getKey(), Field.Store.YES));
					// A constant marker that lets getRelationType match every document with one
					// term.
					doc.add(new StringField("relationtypeall", "relationtypeall", Field.Store.YES));
					indexWrite.addDocument(doc);
				}
				isIndexCreated = true;
				// A static flag on SNOMEDAgent is set once new types are written.
				SNOMEDAgent.updateRelationType = true;
			} finally {
				if (indexWrite != null) {
					indexWrite.commit();
					indexWrite.close();
				}
				releaseLuceneResources();
			}

		} else {
			isIndexCreated = true;
		}

		return isIndexCreated;
	}

	/**
	 * Creates Index for Semantic Tags
	 * 
	 * @return
	 * @throws IOException
	 */
	private boolean createSemanticTagsIndex() throws IOException {
		// Writes semantic tags gathered during description and refset indexing that SemIndex does
		// not yet hold, after dropping tags with listed special characters or the word nos. The
		// writer appends, so existing tags remain; with nothing new it returns true. A failure
		// reading the existing tags is only logged, and all gathered tags are then written.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		Set<String> semTags = new HashSet<>();
		IndexWriter indexWrite = null;
		boolean isIndexCreated = false;

		if (checkDirectory("SemIndex")) {
			try {
				semTags = getSemanticTags();
				// Only tags already present in the index are subtracted; the rest are written.
				if (!semTags.isEmpty() && !semanticTagsForIndexing.isEmpty()) {
					semanticTagsForIndexing.removeAll(semTags);
				}
			} catch (org.apache.lucene.queryparser.classic.ParseException | IOException e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
		}
		if (!semanticTagsForIndexing.isEmpty()) {
			semanticTagsForIndexing = removeInvalidSemanticTags(semanticTagsForIndexing);
			String indexName = "SemIndex";
			try {
				indexWrite = getIndexWriter(indexName);
				Document doc = null;
				for (String type : semanticTagsForIndexing) {
					type = type.trim();
					doc = new Document();
					doc.add(new StringField("hierarchy", type, Field.Store.YES));
					// A constant marker matched by getSemanticTags to list every tag.
					doc.add(new StringField("semantictag", "semantictag", Field.Store.YES));
					indexWrite.addDocument(doc);
				}
				isIndexCreated = true;
				// A static flag on SNOMEDAgent is set once new tags are written.
				SNOMEDAgent.updateSematicTag = true;
			} finally {
				if (indexWrite != null) {
					indexWrite.commit();
					indexWrite.close();
				}
				releaseLuceneResources();
			}

		} else {
			isIndexCreated = true;
		}

		return isIndexCreated;
	}

	/**
	 * Removes semantic tags containing special characters or the word "nos"
	 * 
	 * @param semTags
	 * @return the remaining semantic tags for indexing
	 */
	private Set<String> removeInvalidSemanticTags(Set<String> semTags) {
		// Collects the tags to drop: those containing any listed character, and those with a
		// space-separated word nos in any case; "snomed rt+ctv3" is exempt from both tests. For
		// example "disorder" stays, "finding nos" and "a & b" go, and "snomed rt+ctv3" stays
		// despite its '+'. The removal is applied to the static set, which is returned;
		// createSemanticTagsIndex passes that same set in.
		Set<String> newSemTags = new HashSet<>();
		String[] invalidChars = new String[] { "&", ":", "[", "]", "(", ")", "+", "-", ",", "!" };
		boolean hasInvalidChar = false;
		for (String string : semTags) {

			hasInvalidChar = false;
			if (!string.equalsIgnoreCase("snomed rt+ctv3")) {
				for (int index = 0; index < invalidChars.length; index++) {
					if (string.contains(invalidChars[index])) {
						hasInvalidChar = true;
						break;
					}
				}
			}

			if (hasInvalidChar) {
				newSemTags.add(string);
			} else {
				if (!string.equalsIgnoreCase("snomed rt+ctv3")) {
					// Words are split on single spaces and "nos" must be a whole word, so a tag
					// containing "nose" is kept.
					String[] strArray = string.split(" ");
					for (String str : strArray) {
						if (str.equalsIgnoreCase("nos")) {
							newSemTags.add(string);
							break;
						}
					}
				}
			}
		}
		semanticTagsForIndexing.removeAll(newSemTags);
		return semanticTagsForIndexing;
	}

	/**
	 * Searches SimpleMap index
	 * 
	 * @param conceptId
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 */
	@Override
	public SimpleMapRefsetResult searchSimpleMap(String conceptId)
			throws ParseException, IOException, org.apache.lucene.queryparser.classic.ParseException {
		// Returns the active simple-map targets of one concept, at most 100. The status starts as
		// NO_MAP_FOUND and turns MAP_FOUND on the first hit; each target is added as "mapTarget :
		// <value>" to one shared list held by one group. A null id returns null.
		if (conceptId == null)
			return null;

		SimpleMapRefsetResult simpleMapRefsetResult = new SimpleMapRefsetResult();

		ScoreDoc[] hits = null;
		Query query = null;
		PropertyReader.loadSystemProperties();
		String field = "referencedComponentconceptId";
		QueryParser parser = new QueryParser(field, getAnalyzer());
		StringBuilder lenientSearch = new StringBuilder(
				"referencedComponentconceptId:" + conceptId + AND + "active:1"); //$NON-NLS-1$ //$NON-NLS-2$
		simpleMapRefsetResult.setMapStatus("NO_MAP_FOUND");
		if (field != null) {
			query = parser.parse(lenientSearch.toString().trim());
			hits = search(query, 100, "SimpleMapIndex");
			SimpleMapRefsetGroup simpleMapRefsetGroup = new SimpleMapRefsetGroup();
			List<String> simpleMappedTargetCodes = new ArrayList<>();
			IndexSearcher searcher = getIndexSearcher(getIndexReader("SimpleMapIndex"));
			for (int i = 0; i < hits.length; i++) {
				Document doc = searcher.doc(hits[i].doc);
				// Every hit matched the same referenced concept, so setting the id on each pass
				// leaves the same value.
				simpleMapRefsetResult.setConceptId(Long.parseLong(doc.get("referencedComponentconceptId")));
				simpleMapRefsetResult.setMapStatus(
						"MAP_FOUND"); //$NON-NLS-1$
				simpleMappedTargetCodes.add("mapTarget : " + (doc.get("simpleMapTarget"))); //$NON-NLS-1$
				simpleMapRefsetGroup.setSimpleMappedTargetCodes(simpleMappedTargetCodes);
				simpleMapRefsetResult.setSimpleMapRefsetGroup(simpleMapRefsetGroup);
			}
		}
		return simpleMapRefsetResult;
	}

	/**
	 * @throws ParseException
	 * 
	 */
	private Set<RelationshipTC> getRelationshipTC(ScoreDoc[] hits, String indexName) throws IOException, ParseException {
		// Rebuilds each TC hit as the child concept plus its child count and immediate flag;
		// parentId is not copied back.
		Set<RelationshipTC> relTCs = new HashSet<>();
		ComponentFactory factory = ComponentFactory.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		IndexSearcher searcher = getIndexSearcher(getIndexReader(indexName));

		for (int i = 0; i < hits.length; i++) {
			Document doc = searcher.doc(hits[i].doc);
			RelationshipTC relTC = new RelationshipTC();
			Concept childConcept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
			childConcept.setId(doc.get("id"));
			childConcept.setFullySpecifiedName(doc.get("conceptFsn"));
			childConcept.setPreferredName(doc.get("PreferredName"));
			childConcept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("definitionStatus")));
			childConcept.setActiveStatus(Byte.parseByte(doc.get("active")));
			childConcept.setModuleId(doc.get("descriptionModId"));
			childConcept.setTime(formatter.parse(doc.get("effectiveTime")));
			relTC.setChildConcept(childConcept);
			relTC.setCountOfChildrens(Integer.parseInt(doc.get("countOfChildrens")));
			relTC.setIsImmediateChildren(Short.parseShort(doc.get("isImmediateChildren")));
			relTCs.add(relTC);
		}
		return relTCs;
	}

	/**
	 * Gets the immediate children of the given concept with their children count
	 * 
	 */
	@Override
	public Set<RelationshipTC> getIsARelationshipsWithCount(String conceptId) {
		// Direct children of a concept, each with its own child count: the query pairs parentId
		// with isImmediateChildren:1. Ids shorter than 6 characters return the empty set, and any
		// failure returns an empty set.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		Set<RelationshipTC> validateSearchFilter = Collections.emptySet();
		String field = null;
		Query query = null;
		String searchTerm = "";
		searchTerm = conceptId.trim();
		if (searchTerm.length() < 6) {
			return validateSearchFilter;
		}
		field = "parentId";
		QueryParser parser = new QueryParser(field, getAnalyzer());
		StringBuilder lenientSearch = new StringBuilder(
				field + ":" + searchTerm + AND + "isImmediateChildren:1");
		parser.setDefaultOperator(QueryParser.Operator.AND);
		parser.setAllowLeadingWildcard(true);
		try {
			if (field != null) {
				query = parser.parse(lenientSearch.toString().trim());
				ScoreDoc[] hit = search(query, 200000, "TCIndex");
				try {
					return getRelationshipTC(hit, "TCIndex");
				} catch (ParseException e) {
					logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				}
			}
		} catch (org.apache.lucene.queryparser.classic.ParseException | IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return Collections.emptySet();
	}

	/**
	 * Add and store distinct refset ids in document
	 * 
	 * @param refsetIds
	 *            Refset Ids
	 * @param extensionIndexName
	 *            Index Name
	 */
	private void addDistinctRefsetForIndexing(HashMap<String, String> refsetIds, String extensionIndexName) {
		// Writes summary documents marked Distinct=1 into RefIndex, where a table name also
		// resolves: one per refset id, with the map value as its term and the member count from
		// the database, or, for a null map, one keyed by the index name itself with an empty term.
		// Success commits and closes; an IO or SQL error rolls the writer back.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		Connection connection = null;
		Statement statement = null;
		try {
			Document doc = null;
			getIndexWriter(extensionIndexName);
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			if (refsetIds != null) {
				long refsetCount = 0;
				for (String refsetId : refsetIds.keySet()) {
					refsetCount = DBUtil.getTotalRefsetCount(refsetId, statement);
					doc = new Document();
					doc.add(new StringField("der2_refset.id", refsetId, Field.Store.YES));
					doc.add(new StringField("RefsetTerm", refsetIds.get(refsetId), Field.Store.YES));
					doc.add(new StringField("Distinct", "1", Field.Store.YES));
					doc.add(new StringField("RefsetCount", String.valueOf(refsetCount), Field.Store.YES));
					indexWriter.addDocument(doc);
				}
			} else {
				long refsetCount = DBUtil.getTotalRefsetCount(extensionIndexName, statement);
				doc = new Document();
				doc.add(new StringField("der2_refset.id", extensionIndexName, Field.Store.YES));
				doc.add(new StringField("RefsetTerm", "", Field.Store.YES));
				doc.add(new StringField("Distinct", "1", Field.Store.YES));
				doc.add(new StringField("RefsetCount", String.valueOf(refsetCount), Field.Store.YES));
				indexWriter.addDocument(doc);
			}
			// Commit and close use the writer cached above, whatever name is passed.
			getIndexWriter(extensionIndexName).commit();
			getIndexWriter(extensionIndexName).close();
		} catch (IOException | SQLException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			if (indexWriter != null) {
				try {
					indexWriter.rollback();
				} catch (IOException e1) {
					logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e1));
				}
			}
		} finally {
			try {
				releaseLuceneResources();
				if (statement != null) {
					DBUtil.closeStatement(statement);
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				logger.error(LoggerUtility.Exception, STATEMENT_IS_NOT_CLOSED);
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}

		}
	}

	/**
	 * Delete Existing Documents for Same Extension
	 * 
	 * @param extensionIds
	 *            Ids of Extension
	 */
	private void deleteOldExtensionDocument(String extensionIds) {
		// Removes the Distinct=2 summary for one extension from RefIndex; both terms must match,
		// so refset summaries and member rows are kept. Commit, close and release run in finally.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		try {
			getIndexWriter("RefIndex");
			BooleanQuery.Builder builder = new BooleanQuery.Builder();
			// Distinct=2 marks extension summaries; member rows carry no Distinct field.
			TermQuery q1 = new TermQuery(new Term("Distinct", "2"));
			TermQuery q2 = new TermQuery(new Term("sct2_description.conceptId", extensionIds));
			builder.add(q1, BooleanClause.Occur.MUST);
			builder.add(q2, BooleanClause.Occur.MUST);
			indexWriter.deleteDocuments(new Query[] { builder.build() });
		} catch (IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} finally {
			try {
				getIndexWriter("RefIndex").commit();
				getIndexWriter("RefIndex").close();
				releaseLuceneResources();
			} catch (IOException e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
		}
	}

	/**
	 * Add and store distinct extension ids in document
	 * 
	 * @param extensionIds
	 *            Extension Ids
	 */
	public void addExtensionDetailsForIndexing(Set<String> extensionIds) {
		// Records a Distinct=2 summary in RefIndex for each extension that has no refsets of its
		// own, replacing any earlier summary, with its FSN and description count. The one fixed id
		// in the condition is skipped. Each summary is committed and closed on its own, and
		// failures are only logged.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		Connection connection = null;
		Statement statement = null;
		long extensionCount = 0;
		HashMap<String, String> refsetIds = new HashMap<>();
		try {
			Document doc = null;
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			if (extensionIds != null && !extensionIds.isEmpty()) {
				for (String extensionId : extensionIds) {
					if (!"683851000189105".equalsIgnoreCase(extensionId))
						refsetIds = DBUtil.getDistinctRefsetId(extensionId, null, statement);
					if (!"683851000189105".equalsIgnoreCase(extensionId) && refsetIds.isEmpty()) {
						deleteOldExtensionDocument(extensionId);
						// deleteOldExtensionDocument closed and released its writer, so RefIndex
						// is opened again here before adding.
						getIndexWriter("RefIndex");
						extensionCount = DBUtil.getTotalExtensionCount(extensionId, statement);
						doc = new Document();
						doc.add(new StringField("sct2_description.conceptId", extensionId,
								Field.Store.YES));
						doc.add(new StringField("ExtensionFSN", DBUtil.getConceptFSN(extensionId, statement),
								Field.Store.YES));
						doc.add(new StringField("Distinct", "2", Field.Store.YES));
						doc.add(new StringField("ExtensionCount", String.valueOf(extensionCount), Field.Store.YES));
						indexWriter.addDocument(doc);
						getIndexWriter("RefIndex").commit();
						getIndexWriter("RefIndex").close();
						releaseLuceneResources();
					}
				}
			}
		} catch (IOException | SQLException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} finally {
			try {
				releaseLuceneResources();
				if (statement != null) {
					DBUtil.closeStatement(statement);
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				logger.error(LoggerUtility.Exception, STATEMENT_IS_NOT_CLOSED);
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}

		}
	}

	/**
	 * Get the refsets (documents with Distinct = 1)
	 * 
	 * @return HashSet
	 */
	@Override
	public Set<Refset> getAllRefset()
			throws org.apache.lucene.queryparser.classic.ParseException, IOException, ParseException {
		PropertyReader.loadSystemProperties();
		ComponentFactory factory = ComponentFactory.getInstance();
		QueryParser parser = new QueryParser("Distinct", getAnalyzer());
		Set<Refset> refsets = new HashSet<>();
		// Refset summaries are the Distinct=1 documents; any with a count of "0" are left out, and
		// each other one becomes a concept marked active with the refset id and term.
		ScoreDoc[] results = search(parser.parse("1"), 200000, "RefIndex");
		IndexSearcher searcher = getIndexSearcher(getIndexReader("RefIndex"));
		for (int i = 0; i < results.length; i++) {
			Document doc = searcher.doc(results[i].doc);
			Refset refset = new Refset();
			if (!doc.get("RefsetCount").equalsIgnoreCase("0")) {
				Concept concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				concept.setId(doc.get("der2_refset.id"));
				concept.setFullySpecifiedName(doc.get("RefsetTerm"));
				concept.setActiveStatus((byte) 1);
				refset.setRefsetCount(doc.get("RefsetCount"));
				refset.setRefsetConcept(concept);
				refsets.add(refset);
			}
		}
		return refsets;
	}

	/**
	 * Get the extensions (documents with Distinct = 2)
	 * 
	 * @return HashSet
	 */
	@Override
	public Set<Refset> getAllExtension()
			throws org.apache.lucene.queryparser.classic.ParseException, IOException, ParseException {
		PropertyReader.loadSystemProperties();
		ComponentFactory factory = ComponentFactory.getInstance();
		QueryParser parser = new QueryParser("Distinct", getAnalyzer());
		Set<Refset> refsets = new HashSet<>();
		// Extension summaries are the Distinct=2 documents, with the same zero-count rule.
		ScoreDoc[] results = search(parser.parse("2"), 200000, "RefIndex");
		IndexSearcher searcher = getIndexSearcher(getIndexReader("RefIndex"));
		for (int i = 0; i < results.length; i++) {
			Document doc = searcher.doc(results[i].doc);
			Refset refset = new Refset();
			if (!doc.get("ExtensionCount").equalsIgnoreCase("0")) {
				Concept concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				concept.setId(doc.get("sct2_description.conceptId"));
				concept.setFullySpecifiedName(doc.get("ExtensionFSN"));
				concept.setActiveStatus((byte) 1);
				refset.setRefsetCount(doc.get("ExtensionCount"));
				refset.setRefsetConcept(concept);
				refsets.add(refset);
			}
		}
		return refsets;
	}

	/**
	 * Search for refset members
	 * 
	 * @param refsetId
	 *            Refset Id
	 * @return Refset Members
	 */
	@Override
	public Set<Concept> getRefsetMember(String refsetId)
			throws org.apache.lucene.queryparser.classic.ParseException, IOException, ParseException {
		// Matches every RefIndex document with this der2_refset.id, summaries included;
		// processScoreDoc drops the summaries. The id is passed to the parser as the whole query.
		if (refsetId == null)
			return Collections.emptySet();
		PropertyReader.loadSystemProperties();
		String field = refsetId;
		QueryParser parser = new QueryParser("der2_refset.id", getAnalyzer());
		Query query = null;
		query = parser.parse(field);
		ScoreDoc[] hits = search(query, 200000, "RefIndex");
		return getRefSetConcept(hits, "RefIndex", refsetId);
	}

	/**
	 * Search for extension members
	 * 
	 * @param extensionId
	 *            Extension Id
	 * @return Extension Members
	 */
	@Override
	public Set<Concept> getExtensionMember(String extensionId, int page)
			throws org.apache.lucene.queryparser.classic.ParseException, IOException, ParseException {
		// Takes up to 1,000,000 descriptions whose module id equals the extension id, then pages
		// them into concepts 100 at a time.
		if (extensionId == null)
			return Collections.emptySet();
		PropertyReader.loadSystemProperties();
		String field = extensionId;
		QueryParser parser = new QueryParser("descriptionModId", getAnalyzer());
		Query query = null;
		query = parser.parse(field);
		ScoreDoc[] hits = search(query, 1000000, "SnoIndex");
		return getExtensionConcept(hits, "SnoIndex", extensionId, page);
	}

	/**
	 * Getting Refset Concept
	 * 
	 * @param results
	 *            ScoreDoc
	 * @param indexName
	 *            Index Name
	 * @return Set<Concept>
	 * @throws IOException
	 */
	private Set<Concept> getRefSetConcept(ScoreDoc[] results, String indexName, String refsetId) throws IOException {
		Set<Concept> concepts = new HashSet<>();
		ComponentFactory factory = ComponentFactory.getInstance();
		IndexSearcher searcher = getIndexSearcher(getIndexReader(indexName));
		processScoreDoc(results, refsetId, concepts, searcher, factory);
		return concepts;
	}

	/**
	 * Getting Extension Concept from Refset
	 * 
	 * @param results
	 *            ScoreDoc
	 * @param indexName
	 *            Index Name
	 * @return Set<Concept>
	 * @throws IOException
	 */
	private Set<Concept> getExtensionConcept(ScoreDoc[] results, String indexName, String extensionId, int page)
			throws IOException {
		Set<Concept> concepts = new HashSet<>();
		ComponentFactory factory = ComponentFactory.getInstance();
		IndexSearcher searcher = getIndexSearcher(getIndexReader(indexName));
		processScoreDocForExtension(results, extensionId, concepts, searcher, factory, page);
		return concepts;
	}

	/**
	 * Process ScoreDoc and add Refset Concepts
	 * 
	 * @param results
	 *            ScoreDoc
	 * @param refsetId
	 *            Refset Id
	 * @param concepts
	 *            Refset Concepts
	 * @param searcher
	 *            IndexSearcher
	 * @param factory
	 *            ComponentFactory
	 * @throws IOException
	 */
	private void processScoreDoc(ScoreDoc[] results, String refsetId, Set<Concept> concepts, IndexSearcher searcher,
			ComponentFactory factory) throws IOException {
		// Summary documents carry Distinct and are skipped; language refsets use the
		// language-aware addTopDescription, any other refset the generic one.
		for (int i = 0; i < results.length; i++) {
			Document doc = searcher.doc(results[i].doc);
			if (doc.get("Distinct") == null) {
				if (EnumLangRefset.isValidEnum(refsetId)) {
					addTopDescription(refsetId, concepts, factory, doc);
				} else {
					addTopDescription(concepts, factory, doc);
				}
			}
		}
	}

	/**
	 * Get the required values for processing the results in case the requested page is
	 * not found in map
	 * 
	 * @param pageMap
	 *                   the map of start index for respective page
	 * @param page
	 *                   the requested page
	 * @param totalPages
	 *                   the total pages in extension
	 * @param lastPageSize
	 *                   the size of the last page in extension
	 * @param forward
	 *                   use forward or backward iteration
	 * @return the array of value required for processing the score doc
	 */
	private int[] getRequiredValuesForProcessing(HashMap<Integer, Integer> pageMap, int page, int totalPages,
			int lastPageSize, boolean forward) {
		// Returns {start index, nearest page, concept limit}. A page already in the map starts at
		// its stored index, with nearestPage left at -1, and collects 100 concepts, or
		// lastPageSize on the last page. Otherwise it walks down (forward) or up (backward) to the
		// nearest stored page and collects every page from there to the requested one inclusive.
		int start = -1, nearestPage = -1, limit = -1;

		if (pageMap.containsKey(page)) {
			start = pageMap.get(page);

			// if it is last page, set remaining results as limit
			if (page == totalPages) {
				limit = lastPageSize;
			} else {
				limit = RESPONSE_SIZE_FOR_EXTENSION;
			}
		} else {
			nearestPage = page;

			// Forward example: only page 1 stored at index 0, page 4 of 10 requested; the walk
			// finds page 1, so start is 0 and limit is (4 - 1 + 1) * 100 = 400.
			if (forward) {
				do {
					--nearestPage;
					if (pageMap.containsKey(nearestPage)) {
						start = pageMap.get(nearestPage);
						break;
					}
				} while (nearestPage > 0);
			} else {
				do {
					++nearestPage;
					if (pageMap.containsKey(nearestPage)) {
						start = pageMap.get(nearestPage);
						break;
					}
				} while (nearestPage < totalPages);
			}

			// if nearest page is also last page, set limit = no of results in
			// last page + no of remaining pages * no of results in each page
			if (nearestPage == totalPages) {
				// Backward example: 10 pages, last page holding 37, page 8 requested and only page
				// 10 stored; the walk reaches 10, so limit is 37 + (10 - 8) * 100 = 237, counted
				// from the end.
				limit = lastPageSize + (totalPages - page) * RESPONSE_SIZE_FOR_EXTENSION;
			} else {
				// Without the last page involved, each page from nearest to requested adds 100.
				if (forward) {
					limit = (page - nearestPage + 1) * RESPONSE_SIZE_FOR_EXTENSION;
				} else {
					limit = (nearestPage - page + 1) * RESPONSE_SIZE_FOR_EXTENSION;
				}
			}
		}

		int[] values = { start, nearestPage, limit };
		return values;
	}

	/**
	 * Reads the count of one extension from its Distinct=2 summary, matching the id
	 * case-insensitively; 0 when there is no summary, a zero count, or any error.
	 */
	public long getExtensionCountFromIndex(String extensionId) {
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		long extensionCount = 0;

		try {
			Set<Refset> allExtension = getAllExtension();
			for (Refset refset : allExtension) {
				if (refset.getRefsetConcept().getId().equalsIgnoreCase(extensionId)) {
					extensionCount = Long.parseLong(refset.getRefsetCount());
					break;
				}
			}
		} catch (org.apache.lucene.queryparser.classic.ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}

		return extensionCount;
	}

	/**
	 * Process ScoreDoc and add Extension Concepts
	 * 
	 * @param results
	 *            ScoreDoc
	 * @param extensionId
	 *            Extension Id
	 * @param concepts
	 *            Extension Concepts
	 * @param searcher
	 *            IndexSearcher
	 * @param factory
	 *            ComponentFactory
	 * @param page
	 *            requested page
	 * @throws IOException
	 */
	private void processScoreDocForExtension(ScoreDoc[] results, String extensionId, Set<Concept> concepts,
			IndexSearcher searcher, ComponentFactory factory, int page) throws IOException {

		// Pages extension concepts 100 at a time. Only rows that addTopDescriptionForExtension
		// accepts count toward a page, so page starts are result indexes found by scanning, cached
		// per extension in the static extensionIdMap. Pages in the first half are scanned forward
		// from index 0 or a nearer stored page, later pages backward from the end. Each scan
		// stores the starts it passes, so later requests begin closer.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		long extensionCount = 0;
		boolean isLastPage = false, forward = false;
		HashMap<Integer, Integer> map;

		// Page numbers are 1-based; 0 or a negative page adds nothing.
		if (page <= 0) {
			logger.error(LoggerUtility.ConsoleWithException, "Page {} is less than or equal to 0", page);
			return;
		}

		// get detail of extension and resulting pages
		extensionCount = getExtensionCountFromIndex(extensionId);

		// No summary count means nothing to page.
		if (extensionCount == 0) {
			return;
		}

		// no of pages in result
		int totalPages = (int) extensionCount / RESPONSE_SIZE_FOR_EXTENSION;

		// no of records in last page
		int lastPageSize = (int) extensionCount % RESPONSE_SIZE_FOR_EXTENSION;

		// if last page is not full, increase number of page by 1 to consider
		// that last page also
		if (lastPageSize > 0) {
			// For a count of 1037: 10 full pages plus 37, so 11 pages with lastPageSize 37; a
			// count of 1000 gives 10 pages and lastPageSize 0.
			totalPages += 1;
		}

		// if page number is greater than total number of pages, display warning
		if (page > totalPages) {
			// Pages beyond the total are logged and return nothing.
			logger.error(LoggerUtility.ConsoleWithException, "Page {} is greater than the total pages in extension",
					page);
			return;
		}

		// if requested page is less than or equal to half of the pages in
		// result, set flag as forward
		if (page <= (totalPages / 2)) {
			// With 11 pages, totalPages / 2 is 5, so pages 1 to 5 scan forward and 6 to 11
			// backward.
			forward = true;
		}

		// if map id is not present, prepare the default map
		if (!extensionIdMap.containsKey(extensionId)) {
			// First request for this extension: page 1 starts at index 0 and the last page at the
			// last result index, where backward scans begin.
			map = new HashMap<>();

			// set starting result index for first page as 0 and for last page
			// as last index of result array
			map.put(1, 0);
			map.put(totalPages, results.length - 1);
		} else {
			map = extensionIdMap.get(extensionId);
		}

		// if res index map contains requested page, set flag page found
		// further processing is not required
		boolean isPageFound = false;

		// A known page needs no recording while scanning; only the trailing store after the loop
		// may still run.
		if (map.containsKey(page)) {
			isPageFound = true;
		}

		int[] values = getRequiredValuesForProcessing(map, page, totalPages, lastPageSize, forward);
		// end tracks where the scan stops and becomes the stored start of the neighbouring page.
		int start = values[0], nearestPage = values[1], limit = values[2], end = start;
		boolean isAllowed = true;
		// The scan runs from start upward (forward) or downward (backward) until the array runs
		// out or limit concepts are held. lastResCount remembers the size at the last recorded
		// boundary, so rows that add no concept cannot record the same boundary twice.
		int lastResCount = -1;

		// if nearest page is last page, make flag last page true
		if (nearestPage == totalPages) {
			isLastPage = true;
		}

		// iterate from the start result index of the nearest known page
		for (int i = start; forward ? i < results.length && concepts.size() < limit : i >= 0
				&& concepts.size() < limit;) {

			// reset allowed flag after processing (adding to list) first
			// result for current page
			if (concepts.size() != lastResCount) {
				// A concept has been added since the last boundary, so a new boundary may be
				// recorded.
				isAllowed = true;
			}

			Document doc = searcher.doc(results[i].doc);

			String refId = doc.get("Distinct");

			// concepts list size will be 100 after adding the remaining results
			boolean isPageFull = limit - concepts.size() == RESPONSE_SIZE_FOR_EXTENSION;

			// current result index is a multiple of 100
			boolean isPageBoundary = concepts.size() >= RESPONSE_SIZE_FOR_EXTENSION
					&& concepts.size() % RESPONSE_SIZE_FOR_EXTENSION == 0 && isAllowed;

			// current result index contains end of last page
			boolean isLastPageEnd = lastPageSize != 0 && nearestPage == totalPages
					&& concepts.size() == lastPageSize;

			// current result index minus last page size is a multiple of 100
			boolean isLastPageBoundary = concepts.size() >= RESPONSE_SIZE_FOR_EXTENSION
					&& (concepts.size() - lastPageSize) % RESPONSE_SIZE_FOR_EXTENSION == 0 && isAllowed;

			// While the requested page's start is unknown: when exactly 100 concepts remain to
			// collect, this index is where the page begins, so it is stored, the collected
			// concepts are discarded and limit drops to 100; with limit 400, that happens after
			// 300 concepts. Otherwise each completed block of 100 records the start of the next
			// page toward the target; backward scans from the last page count the partial page
			// first, so blocks end at lastPageSize plus multiples of 100.
			if (!isPageFound) {
				// map the result index to request page
				if (isPageFull) {
					map.put(page, i);
					limit = RESPONSE_SIZE_FOR_EXTENSION;
					concepts.clear();
					isPageFound = true;
				} else if (forward ? isPageBoundary
						: isLastPage ? isLastPageEnd || isLastPageBoundary : isPageBoundary) {
					isAllowed = false;
					lastResCount = concepts.size();

					// for every 100 results, put result index for next page into map
					if (forward) {
						// Forward scans move toward higher pages, backward scans toward lower
						// ones.
						nearestPage = nearestPage + 1;
						map.put(nearestPage, i);
					} else {
						nearestPage = nearestPage - 1;
						map.put(nearestPage, i);
					}
				}
			}

			// Summary documents carry Distinct and are not added as concepts.
			if (refId == null) {
				addTopDescriptionForExtension(concepts, factory, doc);
			}

			// the next value of i will depend on whether algorithm is forward
			// or backward
			if (forward) {
				i = i + 1;
				end = i;
			} else {
				i = i - 1;
				end = i;
			}
		}

		// The stop index is stored as the start of the next page (forward) or previous page
		// (backward), unless that page belongs to the other half. Since totalPages / 2 is the last
		// forward page, forward pages keep ascending starts and backward pages descending ones.
		if (forward ? page != totalPages / 2 : page - 1 != totalPages / 2) {
			// store the result index for next page to support backward scrolling
			if (forward) {
				map.put(page + 1, end);
			} else {
				map.put(page - 1, end);
			}
		}

		// The map lives in a static field shared by all instances; nothing in this class removes
		// entries.
		extensionIdMap.put(extensionId, map);
	}

	/**
	 * Add the Latest Description on the basis of Active Status, Language Refset
	 * and Type
	 * 
	 * @param concepts
	 *            the concepts
	 * @param factory
	 *            the factory
	 * @param doc
	 *            the doc
	 */
	private void addTopDescription(Set<Concept> concepts, ComponentFactory factory, Document doc) {
		// An active US-language FSN row with an active refset membership becomes a concept named
		// by its FSN; any other row with an active refset membership becomes a concept named by
		// its own term. Rows whose membership is inactive add nothing. The module comes from the
		// refset row.
		if (doc.get("der2_refset_lang.refsetId") != null
				&& doc.get("der2_refset_lang.refsetId").equalsIgnoreCase(EnumLangRefset.US.getId())
				&& doc.get("der2_refset.active").equalsIgnoreCase("1")
				&& doc.get("typeId")
						.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue())
				&& doc.get("active").equalsIgnoreCase("1")) {
			Concept concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
			concept.setId(doc.get("conceptId"));
			concept.setActiveStatus(Byte.parseByte(doc.get("conceptState")));
			concept.setModuleId(doc.get("der2_refset.moduleId"));
			concept.setFullySpecifiedName(doc.get("conceptFsn"));
			concepts.add(concept);
		} else {
			// Non-US or non-FSN rows still count when the refset membership is active, named by
			// their term.
			if (doc.get("der2_refset.active").equalsIgnoreCase("1")) {
				Concept concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
				concept.setId(doc.get("conceptId"));
				concept.setActiveStatus(Byte.parseByte(doc.get("conceptState")));
				concept.setModuleId(doc.get("der2_refset.moduleId"));
				concept.setFullySpecifiedName(doc.get("term"));
				concepts.add(concept);
			}
		}
	}

	/**
	 * Add the Latest Description on the basis of Active Status, Language Code
	 * and Type according to Refset Id
	 * 
	 * @param refsetId
	 *            the refsetId
	 * @param concepts
	 *            the concepts
	 * @param factory
	 *            the factory
	 * @param doc
	 *            the doc
	 */
	private void addTopDescription(String refsetId, Set<Concept> concepts, ComponentFactory factory, Document doc) {
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		SimpleDateFormat formatter = new SimpleDateFormat(E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		// Keeps only active synonyms whose language code matches the id EnumLangRefset gives for
		// this refset, and only for refset ids containing the fixed digit sequence in the test;
		// such a row becomes a concept with its FSN, the synonym as preferred name, definition
		// status and date.
		if (doc.get("sct2_description.languageCode")
				.equalsIgnoreCase(EnumLangRefset.getEnum(refsetId).getId()) && (refsetId.contains("1000189"))
				&& doc.get("typeId").equalsIgnoreCase(EnumDescType.SYNONYM.getValue())
				&& doc.get("active").equalsIgnoreCase("1")) {
			Concept concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
			concept.setId(doc.get("conceptId"));
			concept.setActiveStatus(Byte.parseByte(doc.get("conceptState")));
			concept.setModuleId(doc.get("der2_refset.moduleId"));
			concept.setFullySpecifiedName(doc.get("conceptFsn"));
			concept.setPreferredName(doc.get("term"));
			concept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("definitionStatus")));
			// This overwrites the refset module set a few lines above, so the concept ends up with
			// the description's module.
			concept.setModuleId(doc.get("descriptionModId"));
			try {
				concept.setTime(formatter.parse(doc.get("sct2_description.effectiveTime")));
			} catch (ParseException e) {
				// A bad date still adds the concept, with no time.
				concept.setTime(null);
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
			concepts.add(concept);
		}

	}

	/**
	 * Add the Latest Description on the basis of Active Status, Language Refset
	 * and Type for an extension
	 * 
	 * @param concepts
	 *            the concepts
	 * @param factory
	 *            the factory
	 * @param doc
	 *            the doc
	 */
	private void addTopDescriptionForExtension(Set<Concept> concepts, ComponentFactory factory, Document doc) {
		// Only active FSN rows in the US language refset produce concepts, so paging counts one
		// concept per such row.
		if (doc.get("active").equalsIgnoreCase("1")
				&& doc.get("der2_refset_lang.refsetId").equalsIgnoreCase(EnumLangRefset.US.getId())
				&& doc.get("typeId")
						.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue())) {
			Concept concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
			concept.setId(doc.get("conceptId"));
			concept.setActiveStatus(Byte.parseByte(doc.get("conceptState")));
			concept.setModuleId(doc.get("descriptionModId"));
			concept.setFullySpecifiedName(doc.get("conceptFsn"));
			concepts.add(concept);
		}
	}

	/**
	 * Delete if record with same refset id already exist
	 * 
	 * @param refsetId
	 *            Refset Id
	 * @throws IOException
	 */
	public void deleteRefsetDocument(String refsetId) throws IOException {
		// Removes every document whose der2_refset.id equals the given id, member rows and
		// Distinct=1 summaries alike. The id is not one of the named indexes, so the writer opens
		// on RefIndex when none is cached; unlike deleteExtensionDocument this method does not
		// release first, so a writer already cached would be used. Commit, close and release run
		// in finally.
		try {
			WildcardQuery q = new WildcardQuery(new Term("der2_refset.id", refsetId));
			indexWriter = getIndexWriter(refsetId);
			indexWriter.deleteDocuments(new Query[] { q });
		} finally {
			getIndexWriter(refsetId).commit();
			getIndexWriter(refsetId).close();
			releaseLuceneResources();
		}
	}

	/**
	 * Adds the lucene document for refset members.
	 * 
	 * @param csnoObject
	 *            descriptions to be indexed
	 * @throws Exception
	 *             the exception
	 */
	private IndexWriter addRefsetLuceneDocument(List<CompositeDescription> csnoObject) throws Exception {
		// Same description layout as addLuceneDocument, plus the refset's id, module, active flag
		// and optional crefset target. The language member and target are optional: their fields
		// are only added when present, and each row starts a fresh Document, so a value from an
		// earlier row cannot reach a row that lacks it.
		Logger logger = LogManager.getLogger(LuceneSearchAgent.class);
		if (csnoObject != null && csnoObject.size() > 0) {
			RefSetMember refsetMember = null;
			StringField id = new StringField("id", "", Field.Store.YES); //$NON-NLS-1$
			StringField active = new StringField("active", "", Field.Store.YES); //$NON-NLS-1$
			StringField conceptId = new StringField("conceptId", "", Field.Store.YES); //$NON-NLS-1$
			StringField type = new StringField("typeId", "", Field.Store.YES); //$NON-NLS-1$
			TextField term = new TextField("term", "", Field.Store.YES); //$NON-NLS-1$
			StringField hierarchy = new StringField("hierarchy", "", Field.Store.YES); //$NON-NLS-1$
			StringField isPreferredTerm = new StringField("isPreferredTerm", "", Field.Store.YES); //$NON-NLS-1$
			StringField conceptState = new StringField("conceptState", "", Field.Store.YES); //$NON-NLS-1$
			StringField conceptFsn = new StringField("conceptFsn", "", Field.Store.YES); //$NON-NLS-1$
			StringField definitionStatus = new StringField("definitionStatus", "", Field.Store.YES); //$NON-NLS-1$
			StringField moduleId = new StringField("descriptionModId", "", Field.Store.YES); //$NON-NLS-1$
			StringField csId = new StringField("sct2_description.caseSignificanceId", "", Field.Store.YES); //$NON-NLS-1$
			StringField langCode = new StringField("sct2_description.languageCode", "", Field.Store.YES); //$NON-NLS-1$
			StringField effectiveTime = new StringField("sct2_description.effectiveTime", "", Field.Store.YES); //$NON-NLS-1$
			StringField referencedId = new StringField("der2_refset_lang.referencedComponentId", "", Field.Store.YES); //$NON-NLS-1$
			StringField refsetId = new StringField("der2_refset_lang.refsetId", "", Field.Store.YES); //$NON-NLS-1$
			StringField resetActive = new StringField("der2_refset_lang.active", "", Field.Store.YES); //$NON-NLS-1$
			StringField acceptabilityId = new StringField("der2_refset_lang.acceptabilityId", "", Field.Store.YES); //$NON-NLS-1$
			StringField refSetId = new StringField("der2_refset.id", "", Field.Store.YES); //$NON-NLS-1$
			StringField resetModuleId = new StringField("der2_refset.moduleId", "", Field.Store.YES); //$NON-NLS-1$
			StringField simpleTargetId = new StringField("der2_crefset.targetId", "", Field.Store.YES); //$NON-NLS-1$
			StringField refsetActive = new StringField("der2_refset.active", "", Field.Store.YES); //$NON-NLS-1$

			for (CompositeDescription description : csnoObject) {
				try {
					Document document = new Document();
					id.setStringValue(description.getId());
					document.add(id);
					active.setStringValue("" + description.getActiveStatus()); //$NON-NLS-1$
					document.add(active);
					conceptId.setStringValue(description.getConceptId());
					document.add(conceptId);
					type.setStringValue(description.getType());
					document.add(type);
					term.setStringValue(description.getTerm());
					document.add(term);
					hierarchy.setStringValue(description.getHierarchy());
					document.add(hierarchy);
					isPreferredTerm.setStringValue(description.getIsPreferredTerm());
					document.add(isPreferredTerm);
					conceptState.setStringValue(description.getConceptState());
					document.add(conceptState);
					conceptFsn.setStringValue(description.getConceptFsn());
					document.add(conceptFsn);
					definitionStatus.setStringValue(description.getDefinitionStatus());
					document.add(definitionStatus);
					moduleId.setStringValue(description.getModuleId());
					document.add(moduleId);
					csId.setStringValue(description.getCaseSId());
					document.add(csId);
					langCode.setStringValue(description.getLangCode());
					document.add(langCode);
					effectiveTime.setStringValue("" + description.getTime()); //$NON-NLS-1$
					document.add(effectiveTime);

					if (description.getRefSetLangMember() != null) {
						refsetMember = description.getRefSetLangMember();
						referencedId.setStringValue(refsetMember.getReferencedComponentId());
						document.add(referencedId);
						refsetId.setStringValue(refsetMember.getRefSetId());
						document.add(refsetId);
						resetActive.setStringValue("" + refsetMember.getActiveStatus()); //$NON-NLS-1$
						document.add(resetActive);
						acceptabilityId.setStringValue(refsetMember.getAcceptabilityId());
						document.add(acceptabilityId);
					}

					// Every row needs its refset object here; a row without one fails inside the
					// try.
					refSetId.setStringValue(description.getRefset().getRefSetId());
					document.add(refSetId);
					resetModuleId.setStringValue(description.getRefset().getModuleId());
					document.add(resetModuleId);
					// Stored as decimal text; the addTopDescription variants compare it with "1".
					refsetActive.setStringValue(Integer.toString(description.getRefset().getResetActive()));
					document.add(refsetActive);
					if (description.getRefset().getTargetId() != null) {
						simpleTargetId.setStringValue(description.getRefset().getTargetId());
						document.add(simpleTargetId);
					}
					indexWriter.addDocument(document);
					// Refset rows also feed the static semantic tag set.
					if (!description.getHierarchy().isEmpty()) {
						semanticTagsForIndexing.add(description.getHierarchy());
					}
				} catch (Exception e) {
					if (description.getConceptId() != null && description.getId() != null) {
						String errorMessage = (e.getMessage() != null ? e.getMessage() + ", " : "") //$NON-NLS-1$ //$NON-NLS-2$
								+ "conceptId: " + description.getConceptId() //$NON-NLS-1$
								+ " , descriptionId: " + description.getId() //$NON-NLS-1$
								+ " , refset id : " + description.getRefset().getRefSetId(); //$NON-NLS-1$
						logger.error(LoggerUtility.ConsoleWithException, "{}", errorMessage); //$NON-NLS-1$
						throw new IndexException(errorMessage);
					} else {
						// ConceptId or DescriptionId is null
						throw new Exception(e);
					}
				}
			}
		}
		return indexWriter;
	}

	/**
	 * SearchConcepts
	 * 
	 * @param booleanQueryBuilder
	 */
	public Set<Concept> getConceptsFromQuery(BooleanQuery.Builder booleanQueryBuilder)
			throws IOException, ParseException {
		// Runs a caller-built query against RelIndex, up to 9,000,000 hits, and returns the source
		// concept of each matching relationship; a HashSet merges concepts that compare equal.
		SimpleDateFormat formatter = new SimpleDateFormat(E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		ScoreDoc[] searchResults = search(booleanQueryBuilder.build(), 9000000, "RelIndex");
		Set<Concept> concepts = new HashSet<Concept>();
		ComponentFactory factory = ComponentFactory.getInstance();
		IndexSearcher searcher = getIndexSearcher(getIndexReader("RelIndex"));
		for (int i = 0; i < searchResults.length; i++) {
			Document doc = searcher.doc(searchResults[i].doc);
			Concept concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
			concept.setId(doc.get("sourceconceptId"));
			concept.setFullySpecifiedName(doc.get("sourceconceptFsn"));
			concept.setPreferredName(doc.get("sourcePreferredName"));
			concept.setTime(formatter.parse(doc.get("sourceeffectiveTime")));
			concept.setActiveStatus(Byte.parseByte(doc.get("sourceactive")));
			concept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("sourcedefinitionStatus")));
			concept.setModuleId(doc.get("sourcemoduleId"));
			concepts.add(concept);
		}
		return concepts;
	}

	/**
	 * getConceptDetails
	 * 
	 * @param conceptId
	 */
	public Concept getConceptDetails(String conceptId)
			throws IOException, ParseException, org.apache.lucene.queryparser.classic.ParseException {
		// Finds the concept's English preferred synonym among at most 100 of its descriptions and
		// copies the concept from it; with no such description the empty factory concept is
		// returned, and a null id returns null.
		if (conceptId == null)
			return null;

		Concept concept = (Concept) ComponentFactory.getInstance().getComponent(EnumComponent.CONCEPT, null);
		ScoreDoc[] hits = null;

		String field = "conceptId";
		QueryParser parser = new QueryParser(field, getAnalyzer());
		StringBuilder lenientSearch = new StringBuilder(" conceptId:" + conceptId); //$NON-NLS-1$
		Query query = null;
		query = parser.parse(lenientSearch.toString().trim());
		hits = search(query, 100, null);
		List<CompositeDescription> descriptions = new ArrayList<>(getTopDescriptions(hits, conceptId, null, true));
		for (CompositeDescription desc : descriptions) {
			if (desc.getIsPreferredTerm().equals("1") && desc.getLangCode().equalsIgnoreCase("en")
					&& desc.getType().equals(EnumDescType.SYNONYM.getValue())) {
				concept.setId(desc.getConceptId());
				concept.setFullySpecifiedName(desc.getConceptFsn());
				concept.setPreferredName(desc.getTerm());
				concept.setTime(desc.getTime());
				// The active status here is the synonym's own flag, unlike search(String), which
				// uses conceptState.
				concept.setActiveStatus(desc.getActiveStatus());
				concept.setDefinitionStatusId(EnumDefStatus.getEnum(desc.getDefinitionStatus()));
				concept.setModuleId(desc.getModuleId());
				break;
			}

		}
		return concept;
	}

	/**
	 * getAllConceptsForWildcard
	 * 
	 * @param booleanQueryBuilder
	 */
	public Set<Concept> getAllConceptsForWildcard(BooleanQuery.Builder booleanQueryBuilder)
			throws IOException, ParseException, org.apache.lucene.queryparser.classic.ParseException {

		// Runs a caller-built query against the description index, up to 9,000,000 hits, keeping
		// only English preferred synonyms, each turned into a concept with its term as preferred
		// name.
		Set<Concept> concepts = new HashSet<Concept>();
		ComponentFactory factory = ComponentFactory.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		ScoreDoc[] searchResults = search(booleanQueryBuilder.build(), 9000000, "SnoIndex");
		IndexSearcher searcher = getIndexSearcher(getIndexReader("SnoIndex"));
		for (int i = 0; i < searchResults.length; i++) {
			Document doc = searcher.doc(searchResults[i].doc);
			Concept concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
			if(doc.get("isPreferredTerm").equals("1")
					&& doc.get("sct2_description.languageCode").equalsIgnoreCase("en")
					&& doc.get("typeId").equals(EnumDescType.SYNONYM.getValue())) {
				concept.setId(doc.get("conceptId"));
				concept.setFullySpecifiedName(doc.get("conceptFsn"));
				concept.setPreferredName(doc.get("term"));
				concept.setTime(formatter.parse(doc.get("sct2_description.effectiveTime")));
				concept.setActiveStatus(Byte.parseByte(doc.get("active")));
				concept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("definitionStatus")));
				concept.setModuleId(doc.get("descriptionModId"));
				concepts.add(concept);
			}
		}
		return concepts;
	}

}
