/*
 * Builds and refreshes Lucene indexes from the database tables of a terminology release. The
 * public createIndex either indexes one named table or runs all tables in a fixed order, and
 * addExtensionDetailsForIndexing writes per-extension summary documents. For each table it counts
 * the rows, deletes old documents of the selected modules, then reads rows through SnoDomainUtil
 * in batches of 200,000 and turns each record into a Lucene document whose field layout depends on
 * the record type. Writers are reached through the static fields of LuceneUtility, so each step
 * opens, commits and closes a writer and then nulls those fields before the next step starts.
 * Semantic tags seen while descriptions are indexed are kept in a static set and written to their
 * own index afterwards, and relation types are taken from the transitive-closure index once it is
 * built.
 */
package in.cdac.medinfo.csnotk.csnolib.luceneindexutils;

import in.cdac.medinfo.csnotk.csnolib.commons.Constants;
import in.cdac.medinfo.csnotk.csnolib.commons.DBSchemaMapping;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
import in.cdac.medinfo.csnotk.csnolib.exception.IndexException;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.ConcreteRelationship;
import in.cdac.medinfo.csnotk.csnolib.model.Identifier;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefset;
import in.cdac.medinfo.csnotk.csnolib.service.LookupService;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;
import in.cdac.medinfo.csnotk.csnolib.util.SemanticTagBuilder;
import in.cdac.medinfo.csnotk.csnolib.util.SnoDomainUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

public class IndexCreationDeletion implements Serializable {

	private static final String STATEMENT_IS_NOT_CLOSED = "Statement is not closed";
	private static final String PREFERRED_TERM_NOT_FOUND_FOR_SCTID = "preferred term not found for SCTID:";
	private static final String INDEX_GENERATION_PROCESS_COMPLETED = " index generation process completed !!!";
	private static final String INDEX_GENERATION_PROCESS_INTERRUPTED = " index generation process interrupted !!!";
	private static final String NUMBER_OF_RECORDS_WHICH_ARE_INDEXED_TILL_NOW = "Number of records which are indexed till now : ";
	private static final String TOTAL_NUMBER_OF = "Total number of ";
	private static final String INDEX_CREATION_FAILED_FOR = "Index creation failed for";
	private static final String RECORDS_NEED_TO_BE_INDEXED = " records need to be indexed : ";

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances. addLuceneDocument and addRefsetLuceneDocument add each non-empty
	 * hierarchy of an indexed description, and createSemanticTagsIndex later trims this set
	 * against the tags already stored and writes the rest. Nothing in this class clears it, so
	 * tags gathered in one run are still present in the next.
	 */
	private static Set<String> semanticTagsForIndexing = new HashSet<String>();
	/**
	 * Relation-type names waiting to be written. createRelationTypesIndex removes names already
	 * present in the existing index and appends newly found ones. Because it is static, it
	 * outlives a single createIndex call.
	 */
	private static List<String> relationTypesForIndexing = new ArrayList<String>();

	/**
	 * Reads the existing semantic-tag and relation-type indexes, so that createSemanticTagsIndex
	 * and createRelationTypesIndex add only entries that are not there yet.
	 */
	private LookupIndex lookupAgent = new LookupIndex();

	/**
	 * Turns one batch of records into Lucene documents and adds them to the shared
	 * LuceneUtility.indexWriter, which the caller opens beforehand. The record type is taken from
	 * the first element only, so a batch must hold a single type. A null list, an empty list or an
	 * unlisted type adds nothing and only returns the shared writer. The generic parameter lets
	 * one method serve descriptions, relationships, concrete relationships, simple maps,
	 * identifiers and transitive-closure rows.
	 */
	private <T> IndexWriter addLuceneDocument(List<T> records) throws Exception {
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);

		if (records != null) {
			// Add documents to index
			IndexWriter indexwr = null;

			// Descriptions: each row becomes one document that carries the description, its
			// concept and its language-refset member. Every field is stored, so a hit can be
			// rebuilt from the index without another database query.
			if (!records.isEmpty()
					&& records.get(0) instanceof CompositeDescription) {
				for (int index = 0; index < records.size(); index++) {
					// Field objects are created for each record rather than reused, so each
					// Document owns its own fields. StringField values are indexed as one
					// untokenized term and match only the exact value.
					StringField id = new StringField("id", "", Store.YES);
					StringField active = new StringField("active", "",
							Store.YES);
					StringField conceptid = new StringField("conceptId", "",
							Store.YES);
					StringField typeid = new StringField("typeId", "",
							Store.YES);
					// The term is the only TextField in this layout, so it is the only field here
					// that the analyzer splits into words.
					TextField term = new TextField("term", "", Store.YES);
					StringField hierarchy = new StringField("hierarchy", "",
							Store.YES);
					StringField ispreferredterm = new StringField(
							"isPreferredTerm", "", Store.YES);
					StringField conceptstate = new StringField("conceptState",
							"", Store.YES);
					StringField conceptfsn = new StringField("conceptFsn", "",
							Store.YES);
					StringField definitionstatus = new StringField(
							"definitionStatus", "", Store.YES);
					StringField descriptionmodid = new StringField(
							"descriptionModId", "", Store.YES);
					StringField casesignificanceid = new StringField(
							"sct2_description.caseSignificanceId", "",
							Store.YES);
					StringField languagecode = new StringField(
							"sct2_description.languageCode", "", Store.YES);
					StringField effectivetime = new StringField(
							"sct2_description.effectiveTime", "", Store.YES);
					StringField referencedcomponentid = new StringField(
							"der2_refset_lang.referencedComponentId", "",
							Store.YES);
					StringField refsetid = new StringField(
							"der2_refset_lang.refsetId", "", Store.YES);
					StringField refsetactive = new StringField(
							"der2_refset_lang.active", "", Store.YES);
					StringField acceptabilityid = new StringField(
							"der2_refset_lang.acceptabilityId", "", Store.YES);

					try {
						Document doc = new Document();
						CompositeDescription description = (CompositeDescription) records
								.get(index);
						id.setStringValue(description.getId());
						doc.add(id);
						active.setStringValue(""
								+ description.getActiveStatus());
						doc.add(active);
						conceptid.setStringValue(description.getConceptId());
						doc.add(conceptid);
						typeid.setStringValue(description.getType());
						doc.add(typeid);
						// Puts a space after every opening parenthesis. For example, "Fracture of
						// femur (disorder)" is indexed and stored as "Fracture of femur (
						// disorder)". Because the field is stored, anything that reads the term
						// back from the index sees the altered text.
						term.setStringValue(description.getTerm().replace("(",
								"( "));
						doc.add(term);
						hierarchy.setStringValue(description.getHierarchy());
						doc.add(hierarchy);
						ispreferredterm.setStringValue(description
								.getIsPreferredTerm());
						doc.add(ispreferredterm);
						conceptstate.setStringValue(description
								.getConceptState());
						doc.add(conceptstate);
						conceptfsn.setStringValue(description.getConceptFsn());
						doc.add(conceptfsn);
						definitionstatus.setStringValue(description
								.getDefinitionStatus());
						doc.add(definitionstatus);
						descriptionmodid.setStringValue(description
								.getModuleId());
						doc.add(descriptionmodid);
						casesignificanceid.setStringValue(description
								.getCaseSId());
						doc.add(casesignificanceid);
						languagecode.setStringValue(description.getLangCode());
						doc.add(languagecode);
						effectivetime.setStringValue(("" + description.getTime()));
						doc.add(effectivetime);
						// The language member is dereferenced without a null check. A description
						// that lacks one throws, and the catch below turns that into an
						// IndexException naming the ids.
						referencedcomponentid.setStringValue(description
								.getRefSetLangMember().getReferencedComponentId());
						doc.add(referencedcomponentid);
						refsetid.setStringValue(description.getRefSetLangMember().getRefSetId());
						doc.add(refsetid);
						refsetactive.setStringValue("" + description.getRefSetLangMember().getActiveStatus());
						doc.add(refsetactive);
						acceptabilityid.setStringValue(description
								.getRefSetLangMember().getAcceptabilityId());
						doc.add(acceptabilityid);
						// The writer is read from the static field for every record rather than
						// passed in, so the document goes to whichever writer LuceneUtility
						// currently holds.
						indexwr = LuceneUtility.indexWriter;
						indexwr.addDocument(doc);
						// Only non-empty hierarchies are collected, and getHierarchy must not be
						// null at this point. A tag that reaches the set is written to the
						// semantic-tag index by createSemanticTagsIndex.
						if (!description.getHierarchy().isEmpty())
							semanticTagsForIndexing.add(description
									.getHierarchy());
					} catch (Exception exp) {

						// If both ids are known, the failure is logged and rethrown as an
						// IndexException whose message is the original message followed by the
						// ids, e.g. "..., conceptId: 123 , descriptionId: 456". Otherwise the
						// original exception is wrapped in a plain Exception. Either way, the
						// first bad record stops the rest of the batch, and the documents already
						// added from it stay in the writer.
						if ((((((CompositeDescription) records.get(index))
								.getConceptId() != null)) && ((((CompositeDescription) records
								.get(index)).getId() != null)))) {
							String msg = "";
							if (exp.getMessage() != null)
								msg = exp.getMessage() + ", ";
							msg += "conceptId: "
									+ ((CompositeDescription) records.get(index))
											.getConceptId()
									+ " , descriptionId: "
									+ ((CompositeDescription) records.get(index))
											.getId();
							logger.error(
									LoggerUtility.ConsoleWithException,
									"{}", msg);
							throw new IndexException(msg);
							
						} else {
							throw new Exception(exp);

						}
					}
				}

			} else if (!records.isEmpty()
					&& records.get(0) instanceof Relationship) {
				// Relationships: each document flattens the relationship together with full copies
				// of its source, destination and type concepts, so a hit can be shown without
				// loading those concepts again.
				for (int index = 0; index < records.size(); index++) {

					// Values are grouped by role through field-name prefixes (source, destination,
					// type). A query can therefore target one role, such as relationships whose
					// destinationconceptId equals a given id.
					StringField effectiveTime = new StringField("effectiveTime",
							"", Store.YES);
					StringField activestatus = new StringField("active", "",
							Store.YES);
					StringField moduleId = new StringField("moduleId", "",
							Store.YES);
					StringField sourceconceptId = new StringField(
							"sourceconceptId", "", Store.YES);
					StringField sourceactive = new StringField("sourceactive",
							"", Store.YES);
					StringField sourceconceptFsn = new StringField(
							"sourceconceptFsn", "", Store.YES);
					StringField sourceconcptprefname = new StringField(
							"sourcePreferredName", "", Store.YES);
					StringField sourcedefinitionStatus = new StringField(
							"sourcedefinitionStatus", "", Store.YES);
					StringField sourceeffectiveTime = new StringField(
							"sourceeffectiveTime", "", Store.YES);
					StringField sourcemoduleId = new StringField("sourcemoduleId",
							"", Store.YES);
					StringField hierarchy = new StringField("hierarchy", "",
							Store.YES);
					StringField destinationconceptId = new StringField(
							"destinationconceptId", "", Store.YES);
					StringField destinationactive = new StringField(
							"destinationactive", "", Store.YES);
					StringField destinationconceptFsn = new StringField(
							"destinationconceptFsn", "", Store.YES);
					StringField destinationconceptprefname = new StringField(
							"destinationPreferredName", "", Store.YES);
					StringField destinationdefinitionStatus = new StringField(
							"destinationdefinitionStatus", "", Store.YES);
					StringField deststringfATime = new StringField(
							"destinationeffectiveTime", "", Store.YES);
					StringField destinationmoduleId = new StringField(
							"destinationmoduleId", "", Store.YES);
					StringField relationshipGroup = new StringField(
							"relationshipGroup", "", Store.YES);
					StringField typeconceptId = new StringField("typeconceptId",
							"", Store.YES);
					StringField typeActive = new StringField("typeactive", "",
							Store.YES);

					StringField typeConceptFsn = new StringField("typeconceptFsn",
							"", Store.YES);
					StringField typeconceptPrefName = new StringField(
							"typePreferredName", "", Store.YES);
					StringField typedefinitionStatus = new StringField(
							"typedefinitionStatus", "", Store.YES);
					StringField typeeffectiveTime = new StringField(
							"typeeffectiveTime", "", Store.YES);
					StringField typemoduleId = new StringField("typemoduleId", "",
							Store.YES);
					StringField characteristicTypeId = new StringField(
							"characteristicTypeId", "", Store.YES);
					StringField modifierId = new StringField("modifierId", "",
							Store.YES);

					try {
						Document doc = new Document();
						effectiveTime.setStringValue(""+(((Relationship) records.get(index)).getTime()));
						doc.add(effectiveTime);
						activestatus.setStringValue(""+(((Relationship) records.get(index)).getActiveStatus()));
						doc.add(activestatus);
						moduleId.setStringValue(((Relationship) records.get(index)).getModuleId());
						doc.add(moduleId);
						sourceconceptId.setStringValue(((Relationship) records.get(
								index)).getSourceConcept().getId());
						doc.add(sourceconceptId);
						sourceactive.setStringValue(""+(((Relationship) records.get(index)).getSourceConcept().getActiveStatus()));
						doc.add(sourceactive);
						sourceconceptFsn.setStringValue(((Relationship) records.get(
								index)).getSourceConcept().getFullySpecifiedName());
						doc.add(sourceconceptFsn);
						// A failed preferred-name lookup in the US language refset does not stop
						// the record. The error is logged with the concept id and the field gets
						// the literal "N/A". The destination and type concepts below use the same
						// fallback.
						try {
							sourceconcptprefname.setStringValue(((Relationship) records.get(index)).getSourceConcept().getPreferredName(EnumLangRefset.US));
						} catch (SQLException sexp) {
							logger.error(LoggerUtility.Exception,
									"{}{}",
									PREFERRED_TERM_NOT_FOUND_FOR_SCTID,
									((Relationship) records.get(index))
											.getSourceConcept().getId());
							sourceconcptprefname.setStringValue("N/A");
						}
						doc.add(sourceconcptprefname);
						sourcedefinitionStatus.setStringValue(((Relationship) records.get(
								index)).getSourceConcept().getDefinitionStatusId());
						doc.add(sourcedefinitionStatus);
						sourceeffectiveTime.setStringValue(""+(((Relationship) records.get(index)).getSourceConcept().getTime()));
						doc.add(sourceeffectiveTime);
						sourcemoduleId.setStringValue(((Relationship) records.get(
								index)).getSourceConcept().getModuleId());
						doc.add(sourcemoduleId);
						// The hierarchy of a relationship comes from the source concept's fully
						// specified name via SemanticTagBuilder. Relationships can therefore be
						// filtered by the source concept's tag. These tags are not added to
						// semanticTagsForIndexing.
						hierarchy.setStringValue(SemanticTagBuilder
								.buildSemanticTagFromString(((Relationship) records.get(
										index)).getSourceConcept()
										.getFullySpecifiedName()));
						doc.add(hierarchy);
						destinationconceptId.setStringValue(((Relationship) records.get(index)).getDestinationConcept().getId());
						doc.add(destinationconceptId);
						destinationactive.setStringValue(""+(((Relationship) records.get(index)).getDestinationConcept().getActiveStatus()));
						doc.add(destinationactive);

						destinationconceptFsn.setStringValue(((Relationship) records.get(index)).getDestinationConcept()
								.getFullySpecifiedName());

						try {
							destinationconceptprefname.setStringValue(((Relationship) records.get(
									index)).getDestinationConcept().getPreferredName(EnumLangRefset.US));
						} catch (SQLException texp) {
							logger.error(LoggerUtility.Exception, "{}{}",
									PREFERRED_TERM_NOT_FOUND_FOR_SCTID,
									((Relationship) records.get(index)).getDestinationConcept().getId());
							destinationconceptprefname.setStringValue("N/A");
						}
						doc.add(destinationconceptprefname);
						doc.add(destinationconceptFsn);
						destinationdefinitionStatus.setStringValue(((Relationship) records.get(index)).getDestinationConcept().getDefinitionStatusId());
						doc.add(destinationdefinitionStatus);
						deststringfATime.setStringValue(""+(((Relationship) records.get(index)).getDestinationConcept().getTime()));
						doc.add(deststringfATime);
						destinationmoduleId.setStringValue(((Relationship) records.get(index)).getDestinationConcept().getModuleId());
						doc.add(destinationmoduleId);
						relationshipGroup.setStringValue(""+(((Relationship) records.get(index)).getRelationshipGroup()));
						doc.add(relationshipGroup);
						typeconceptId.setStringValue(((Relationship) records.get(
								index)).getType().getId());
						doc.add(typeconceptId);
						typeActive.setStringValue(""+(((Relationship) records.get(index)).getType().getActiveStatus()));
						doc.add(typeActive);
						typeConceptFsn.setStringValue(((Relationship) records.get(index)).getType().getFullySpecifiedName());
						doc.add(typeConceptFsn);
						try {
							typeconceptPrefName.setStringValue(((Relationship) records.get(
									index)).getType().getPreferredName(EnumLangRefset.US));
						} catch (SQLException fexp) {

							logger.error(LoggerUtility.Exception, "{}{}",
									PREFERRED_TERM_NOT_FOUND_FOR_SCTID,
									((Relationship) records.get(index))
											.getType().getId());
							typeconceptPrefName.setStringValue("N/A");
						}
						doc.add(typeconceptPrefName);
						typedefinitionStatus.setStringValue(((Relationship) records.get(
								index)).getType().getDefinitionStatusId());
						doc.add(typedefinitionStatus);
						typeeffectiveTime.setStringValue((""+((Relationship) records.get(
								index)).getType().getTime()));
						doc.add(typeeffectiveTime);
						typemoduleId.setStringValue(((Relationship) records
								.get(index)).getType().getModuleId());
						doc.add(typemoduleId);
						characteristicTypeId.setStringValue(((Relationship) records.get(
								index)).getCharacteristicTypeId());
						doc.add(characteristicTypeId);
						modifierId.setStringValue(((Relationship) records.get(index))
								.getModifierId());
						doc.add(modifierId);

						indexwr = LuceneUtility.indexWriter;
						indexwr.addDocument(doc);

					}

					catch (Exception exp) {
						String msg = "";
						// A detailed message is built only when the relationship id is known. The
						// source, destination and type ids are checked in that order, and only the
						// first null one is named. A record without an id has its exception
						// wrapped and rethrown without a message of its own.
						if ((((((Relationship) records.get(index)).getId() != null)))) {
							if (((((Relationship) records.get(index))
									.getSourceConcept().getId() == null))) {
								if (exp.getMessage() != null) {
									msg = exp.getMessage() + ", ";
								}
								msg += "SourceId is missing from concept/ description file for RelationshipId:"
										+ ((Relationship) records.get(index))
												.getId();
							} else if ((((Relationship) records
									.get(index)).getDestinationConcept().getId() == null)) {
								if (exp.getMessage() != null) {
									msg = exp.getMessage() + ", ";
								}
								msg += "DestinationId is missing from concept/ description file for RelationshipId:"
										+ ((Relationship) records.get(index))
												.getId();
							} else if ((((Relationship) records.get(index))
									.getType().getId() == null)) {
								if (exp.getMessage() != null) {
									msg = exp.getMessage() + ", ";
								}
								msg += "TypeId is missing from concept/ description file for RelationshipId:"
										+ ((Relationship) records.get(index))
												.getId();
							}
							logger.error(LoggerUtility.ConsoleWithException,
									"{}", msg);
							throw new IndexException(msg);

						} else {
							throw new Exception(exp);	
						}

					}

				}
			}

			else if (!records.isEmpty()
					&& records.get(0) instanceof ConcreteRelationship) {
				// Concrete relationships use the relationship layout with two differences: there
				// are no preferred-name fields, and the destination is a literal value rather than
				// a concept. That value is indexed together with its data type and its prefixed
				// form.
				for (int index = 0; index < records.size(); index++) {

					StringField effectiveTime = new StringField("effectiveTime",
							"", Store.YES);
					StringField activestatus = new StringField("active", "",
							Store.YES);
					StringField moduleId = new StringField("moduleId", "",
							Store.YES);
					StringField sourceconceptId = new StringField(
							"sourceconceptId", "", Store.YES);
					StringField sourceactive = new StringField("sourceactive",
							"", Store.YES);
					StringField sourceconceptFsn = new StringField(
							"sourceconceptFsn", "", Store.YES);
					StringField sourcedefinitionStatus = new StringField(
							"sourcedefinitionStatus", "", Store.YES);
					StringField sourceeffectiveTime = new StringField(
							"sourceeffectiveTime", "", Store.YES);
					StringField sourcemoduleId = new StringField("sourcemoduleId",
							"", Store.YES);
					StringField hierarchy = new StringField("hierarchy", "",
							Store.YES);
					StringField destinationconceptId = new StringField(
							"destinationconceptId", "", Store.YES);
					StringField valueWithPrefix = new StringField(
							"valueWithPrefix", "", Store.YES);
					StringField dataType = new StringField("dataType", "",
							Store.YES);
					StringField relationshipGroup = new StringField(
							"relationshipGroup", "", Store.YES);
					StringField typeconceptId = new StringField("typeconceptId",
							"", Store.YES);
					StringField typeActive = new StringField("typeactive", "",
							Store.YES);
					StringField typeconceptFsn = new StringField("typeconceptFsn",
							"", Store.YES);
					StringField typedefinitionStatus = new StringField(
							"typedefinitionStatus", "", Store.YES);
					StringField typeeffectiveTime = new StringField(
							"typeeffectiveTime", "", Store.YES);
					StringField typemoduleId = new StringField("typemoduleId", "",
							Store.YES);
					StringField characteristicTypeId = new StringField(
							"characteristicTypeId", "", Store.YES);
					StringField modifierId = new StringField("modifierId", "",
							Store.YES);

					try {
						Document doc = new Document();
						effectiveTime.setStringValue(("" + ((ConcreteRelationship) records
								.get(index)).getTime()));
						doc.add(effectiveTime);
						activestatus.setStringValue(""+(((ConcreteRelationship) records
								.get(index)).getActiveStatus()));
						doc.add(activestatus);
						moduleId.setStringValue(((ConcreteRelationship) records
								.get(index)).getModuleId());
						doc.add(moduleId);
						sourceconceptId.setStringValue(((ConcreteRelationship) records
								.get(index)).getSourceConcept().getId());
						doc.add(sourceconceptId);
						sourceactive.setStringValue(""+(((ConcreteRelationship) records
										.get(index)).getSourceConcept()
										.getActiveStatus()));
						doc.add(sourceactive);
						sourceconceptFsn.setStringValue(((ConcreteRelationship) records
								.get(index)).getSourceConcept()
								.getFullySpecifiedName());
						doc.add(sourceconceptFsn);
						sourcedefinitionStatus.setStringValue(((ConcreteRelationship) records
								.get(index)).getSourceConcept()
								.getDefinitionStatusId());
						doc.add(sourcedefinitionStatus);
						sourceeffectiveTime.setStringValue(""+(((ConcreteRelationship) records
										.get(index)).getSourceConcept()
										.getTime()));
						doc.add(sourceeffectiveTime);
						sourcemoduleId.setStringValue(((ConcreteRelationship) records
								.get(index)).getSourceConcept().getModuleId());
						doc.add(sourcemoduleId);
						hierarchy.setStringValue(SemanticTagBuilder
								.buildSemanticTagFromString(((ConcreteRelationship) records
										.get(index)).getSourceConcept()
										.getFullySpecifiedName()));
						doc.add(hierarchy);
						// The literal value is stored under destinationconceptId, so searches by
						// destination cover both kinds of relationship. The data type below is
						// derived from it: "#40" contains '#' and is tagged DECIMAL, while a value
						// such as "tablet" is tagged STRING. A null value fails at the contains
						// check and reaches the catch block.
						destinationconceptId.setStringValue(((ConcreteRelationship) records
								.get(index)).getDestinationValue());
						doc.add(destinationconceptId);

						// Values containing '#' are numeric concrete values
						if (((ConcreteRelationship) records.get(index))
								.getDestinationValue().contains("#"))
							dataType.setStringValue("DECIMAL");
						else
							dataType.setStringValue("STRING");
						doc.add(dataType);

						valueWithPrefix
								.setStringValue(((ConcreteRelationship) records
										.get(index))
										.getDestinationValueWithPrefix());
						doc.add(valueWithPrefix);

						relationshipGroup.setStringValue(""+(((ConcreteRelationship) records
										.get(index)).getRelationshipGroup()));
						doc.add(relationshipGroup);
						typeconceptId.setStringValue(((ConcreteRelationship) records
								.get(index)).getType().getId());
						doc.add(typeconceptId);
						typeActive.setStringValue(""+(((ConcreteRelationship) records
										.get(index)).getType().getActiveStatus()));
						doc.add(typeActive);
						typeconceptFsn.setStringValue(((ConcreteRelationship) records
								.get(index)).getType().getFullySpecifiedName());
						doc.add(typeconceptFsn);
						typedefinitionStatus.setStringValue(((ConcreteRelationship) records
								.get(index)).getType().getDefinitionStatusId());
						doc.add(typedefinitionStatus);
						typeeffectiveTime.setStringValue(""+(((ConcreteRelationship) records
										.get(index)).getType().getTime()));
						doc.add(typeeffectiveTime);
						typemoduleId.setStringValue(((ConcreteRelationship) records
								.get(index)).getType().getModuleId());
						doc.add(typemoduleId);
						characteristicTypeId
								.setStringValue(((ConcreteRelationship) records
										.get(index)).getCharacteristicTypeId());
						doc.add(characteristicTypeId);
						modifierId.setStringValue(((ConcreteRelationship) records
								.get(index)).getModifierId());
						doc.add(modifierId);
						indexwr = LuceneUtility.indexWriter;

						indexwr.addDocument(doc);

					}

					catch (Exception exp) {

						String msg = "";
						// Uses the same order of checks as for relationships, except that the
						// destination check is on the literal value. The thrown IndexException
						// also appends "caused By" and the original message, so the cause text may
						// appear twice.
						if ((((((ConcreteRelationship) records.get(index))
								.getId() != null)))) {
							if (((((ConcreteRelationship) records.get(index))
									.getSourceConcept().getId() == null))) {
								if (exp.getMessage() != null) {
									msg = exp.getMessage() + ", ";
								}
								msg += "SourceId is missing from concept/ description file for RelationshipId:"
										+ ((ConcreteRelationship) records
												.get(index)).getId();
							} else if ((((ConcreteRelationship) records
									.get(index)).getDestinationValue() == null)) {
								if (exp.getMessage() != null) {
									msg = exp.getMessage() + ", ";
								}
								msg += "DestinationValue is missing from concept/ description file for RelationshipId:"
										+ ((ConcreteRelationship) records
												.get(index)).getId();
							} else if ((((ConcreteRelationship) records
									.get(index)).getType().getId() == null)) {
								if (exp.getMessage() != null) {
									msg = exp.getMessage() + ", ";
								}
								msg += "TypeId is missing from concept/ description file for RelationshipId:"
										+ ((ConcreteRelationship) records
												.get(index)).getId();
							}
							logger.error(LoggerUtility.ConsoleWithException,
									"{}", msg);
							throw new IndexException(msg + "caused By"
									+ exp.getMessage());

						} else {
							throw new Exception(exp);	
						}

					}

				}
			} else if (!records.isEmpty()
					&& records.get(0) instanceof SimpleMapRefset) {
				// Simple map members, identifiers and transitive-closure rows have no per-record
				// try block. Any exception from a getter or from addDocument therefore leaves the
				// method directly, without being wrapped.
				for (int index = 0; index < records.size(); index++) {
					StringField id = new StringField("id", "", Store.YES);
					StringField effectiveTime = new StringField("effectiveTime",
							"", Store.YES);
					StringField activestatus = new StringField("active", "",
							Store.YES);
					StringField moduleId = new StringField("moduleId", "",
							Store.YES);
					StringField refsetId = new StringField("refsetId", "",
							Store.YES);
					StringField conceptId = new StringField(
							"referencedComponentconceptId", "", Store.YES);
					StringField activestatuscopmoente = new StringField(
							"referencedComponentactive", "", Store.YES);
					StringField conceptFSNcomponente = new StringField(
							"referencedComponentconceptFsn", "", Store.YES);
					StringField conceptdefinationstatusco = new StringField(
							"referencedComponentdefinitionStatus", "", Store.YES);
					StringField conceptefftimecomponent = new StringField(
							"referencedComponenteffectiveTime", "", Store.YES);
					StringField conmodulcomponemt = new StringField(
							"referencedComponentmoduleId", "", Store.YES);
					StringField simplemaptarget = new StringField(
							"simpleMapTarget", "", Store.YES);

					Document doc = new Document();
					id.setStringValue(""
							+ ((SimpleMapRefset) records.get(index)).getId());
					doc.add(id);
					effectiveTime.setStringValue(""
							+ ((SimpleMapRefset) records.get(index)).getTime());
					doc.add(effectiveTime);
					activestatus.setStringValue(""
							+ ((SimpleMapRefset) records.get(index))
									.getActiveStatus());
					doc.add(activestatus);
					moduleId.setStringValue(((SimpleMapRefset) records
							.get(index)).getModuleId());
					doc.add(moduleId);
					refsetId.setStringValue(((SimpleMapRefset) records
							.get(index)).getRefSetId());
					doc.add(refsetId);
					// The referenced component's id, status, FSN, definition status, time and
					// module are copied under the referencedComponent prefix. A null component
					// throws a NullPointerException that ends the batch.
					conceptId.setStringValue(((SimpleMapRefset) records
							.get(index)).getreferencedComponent().getId());
					doc.add(conceptId);
					activestatuscopmoente
							.setStringValue(""
									+ ((SimpleMapRefset) records.get(index))
											.getreferencedComponent()
											.getActiveStatus());
					doc.add(activestatuscopmoente);
					conceptFSNcomponente.setStringValue(((SimpleMapRefset) records
							.get(index)).getreferencedComponent()
							.getFullySpecifiedName());
					doc.add(conceptFSNcomponente);
					conceptdefinationstatusco.setStringValue(((SimpleMapRefset) records
							.get(index)).getreferencedComponent()
							.getDefinitionStatusId());
					doc.add(conceptdefinationstatusco);
					conceptefftimecomponent
							.setStringValue(""
									+ ((SimpleMapRefset) records.get(index))
											.getreferencedComponent().getTime());
					doc.add(conceptefftimecomponent);
					conmodulcomponemt.setStringValue(((SimpleMapRefset) records
							.get(index)).getreferencedComponent().getModuleId());
					doc.add(conmodulcomponemt);
					// The map target is joined to an empty string, so a null target is stored as
					// the text "null" instead of failing.
					simplemaptarget.setStringValue(""
							+ ((SimpleMapRefset) records.get(index))
									.getMapTarget());
					doc.add(simplemaptarget);
					indexwr = LuceneUtility.indexWriter;
					indexwr.addDocument(doc);
				}
			} else if (!records.isEmpty()
					&& records.get(0) instanceof Identifier) {
				for (int index = 0; index < records.size(); index++) {
					StringField id = new StringField("alternateIdentifier", "",
							Store.YES);
					StringField effectiveTime = new StringField("effectiveTime",
							"", Store.YES);
					StringField activestatus = new StringField("active", "",
							Store.YES);
					StringField moduleId = new StringField("moduleId", "",
							Store.YES);
					StringField idtificationshemeId = new StringField(
							"identifierSchemeId", "", Store.YES);
					StringField referenceCompoentId = new StringField(
							"referencedComponentid", "", Store.YES);

					// Each identifier document is keyed by alternateIdentifier. The scheme id and
					// referenced component id are also converted by string concatenation, so null
					// values in them become "null".
					Document doc = new Document();
					id.setStringValue(((Identifier) records.get(index))
							.getAlternateIdentifier());
					doc.add(id);
					effectiveTime
							.setStringValue(""
									+ ((Identifier) records.get(index))
											.getTime());
					doc.add(effectiveTime);
					activestatus.setStringValue(""
							+ ((Identifier) records.get(index))
									.getActiveStatus());
					doc.add(activestatus);
					moduleId.setStringValue(((Identifier) records.get(index))
							.getModuleId());
					doc.add(moduleId);
					idtificationshemeId
							.setStringValue(""
									+ ((Identifier) records.get(index))
											.getIdentifierSchemeId());
					doc.add(idtificationshemeId);
					referenceCompoentId
							.setStringValue(""
									+ ((Identifier) records.get(index))
											.getReferencedComponentId());
					doc.add(referenceCompoentId);
					indexwr = LuceneUtility.indexWriter;
					indexwr.addDocument(doc);
				}
			} else if (!records.isEmpty()
					&& records.get(0) instanceof RelationshipTC) {
				// Transitive-closure rows: one document per parent/child pair. The child concept's
				// details are stored under plain names such as id and conceptFsn, together with
				// the child count and whether the child is an immediate one.
				for (int i = 0; i < records.size(); i++) {
					StringField parentid = new StringField("parentId", "",
							Store.YES);
					StringField conceptid = new StringField("id", "", Store.YES);
					// Unlike the other layouts, the FSN and the preferred name are TextFields
					// here, so they are tokenized and can be matched word by word.
					TextField conceptfsn = new TextField("conceptFsn", "",
							Store.YES);
					TextField prefname = new TextField("PreferredName", "",
							Store.YES);
					StringField definitiontype = new StringField(
							"definitionStatus", "", Store.YES);
					StringField active = new StringField("active", "", Store.YES);
					StringField efftime = new StringField("effectiveTime", "",
							Store.YES);
					StringField modid = new StringField("descriptionModId", "",
							Store.YES);
					StringField countofchild = new StringField("countOfChildrens",
							"", Store.YES);
					StringField isimmediatechild = new StringField(
							"isImmediateChildren", "", Store.YES);

					Document doc = new Document();
					parentid.setStringValue(((RelationshipTC) records.get(i))
							.getParentId());
					doc.add(parentid);
					conceptid.setStringValue(((RelationshipTC) records.get(i))
							.getChildConcept().getId());
					doc.add(conceptid);

					conceptfsn.setStringValue(((RelationshipTC) records.get(i))
							.getChildConcept().getFullySpecifiedName());
					doc.add(conceptfsn);

					try {
						prefname.setStringValue(((RelationshipTC) records.get(i))
								.getChildConcept().getPreferredName(
										EnumLangRefset.US));
					} catch (SQLException fexp) {
						logger.error(LoggerUtility.Exception, "{}{}",
								PREFERRED_TERM_NOT_FOUND_FOR_SCTID,
								((RelationshipTC) records.get(i)).getChildConcept()
										.getId());
						prefname.setStringValue("N/A");
					}
					doc.add(prefname);
					definitiontype
							.setStringValue(((RelationshipTC) records.get(i))
									.getChildConcept().getDefinitionStatusId());
					doc.add(definitiontype);
					active.setStringValue(""
							+ ((RelationshipTC) records.get(i)).getChildConcept()
									.getActiveStatus());
					doc.add(active);
					efftime.setStringValue(""
							+ ((RelationshipTC) records.get(i)).getChildConcept()
									.getTime());
					doc.add(efftime);
					modid.setStringValue(((RelationshipTC) records.get(i))
							.getChildConcept().getModuleId());
					doc.add(modid);
					countofchild
							.setStringValue(""
									+ ((RelationshipTC) records.get(i))
											.getCountOfChildrens());
					doc.add(countofchild);
					isimmediatechild.setStringValue(""
							+ ((RelationshipTC) records.get(i))
									.getIsImmediateChildren());
					doc.add(isimmediatechild);
					indexwr = LuceneUtility.indexWriter;
					indexwr.addDocument(doc);
				}
			}

		}
		// Returns the shared writer, not a local one. Callers in this class ignore the result and
		// rely on the static field.
		return LuceneUtility.indexWriter;

	}

	/**
	 * Entry point for indexing. A non-empty tableName indexes that one table, and a null or empty
	 * one runs the full sequence. A non-null moduleIds requests an extension update instead of a
	 * full build, flag adds the identifier index, and val adds the concrete-relationship index. On
	 * any failure it logs and returns false, and the finally block closes the statement and
	 * connection.
	 */
	public boolean createIndex(String tableName, Set<String> moduleIds, boolean flag,
			boolean val) {

		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);

		Statement statement = null;
		Connection connection = null;

		try {
			logger.info(LoggerUtility.ConsoleWithLog,
					"Loading System Properties ...");
			PropertyReader.loadSystemProperties();
			SnoDomainUtil dutil = new SnoDomainUtil();

			logger.info(LoggerUtility.ConsoleWithLog,
					"Reading database properties ...");

			try {
				connection = ConnectionManager.getConnection();
				statement = connection.createStatement();
				logger.info(LoggerUtility.ConsoleWithLog,
						"Database Path : {}",
						PropertyReader.getProperty("data.directory"));
			} catch (SQLException e1) {

				logger.error(LoggerUtility.ConsoleWithException,
						"Database connection Failed ...");
				// A connection failure is reported and returns false before any index is touched.
				return false;
			}

			boolean flagIndex = false;

			// The empty-string test comes first, and equalsIgnoreCase(null) is false, so a null
			// tableName passes it and is then stopped by the null check. Both null and ""
			// therefore fall through to the full sequence.
			if (!"".equalsIgnoreCase(tableName) && tableName != null) {
				flagIndex = createIndex(tableName, statement, dutil, moduleIds);
				if (flagIndex) {
					return true;
				} else {
					logger.error(LoggerUtility.ConsoleWithException,
							"{} {}", INDEX_CREATION_FAILED_FOR, tableName);
					return false;
				}
			} else {
				// The full sequence runs in a fixed order and stops at the first step that fails.
				// Descriptions come before the semantic-tag index, because that index is written
				// from the tags collected while description documents are added.
				flagIndex = true;
				// Text definitions are indexed only in a full build (moduleIds == null). In an
				// extension update, flagIndex stays true and the sequence starts with
				// descriptions.
				if (moduleIds == null)
					flagIndex = createIndex("sct2_textdefinition", statement,
							dutil, null);
				if (flagIndex) {
					flagIndex = createIndex("sct2_description", statement,
							dutil, moduleIds);
					if (flagIndex) {
						flagIndex = createSemanticTagsIndex();
						if (!flagIndex) {
							logger.error(
									LoggerUtility.ConsoleWithException,
									"{} Semantic Tags",
									INDEX_CREATION_FAILED_FOR);
							return false;
						} else {
							// Relationships come next, then concrete relationships when val is
							// true, then the transitive closure. The relation-type index is built
							// after the closure because createRelationTypesIndex finds relation
							// types by searching the closure index.
							flagIndex = createIndex("sct2_relationship",
									statement, dutil, moduleIds);
							if (flagIndex) {
								if (val) {
									flagIndex = createIndex(
											"sct2_concrete_relationship",
											statement, dutil, moduleIds);
									if (!flagIndex) {
										logger.error(
												LoggerUtility.ConsoleWithException,
												"{} {}",
												INDEX_CREATION_FAILED_FOR,
												"sct2_concrete_relationship");
										return false;
									}
								}
								flagIndex = createIndex(
										"sct2_relationships_tc", statement,
										dutil, moduleIds);
								if (flagIndex) {
									flagIndex = createRelationTypesIndex();
									if (flagIndex) {
										// Identifiers are indexed last and only when flag is true.
										// With flag false, the run ends successfully here.
										if (flag) {
											flagIndex = createIndex(
													"sct2_identifier",
													statement, dutil, moduleIds);
											if (flagIndex) {
												return true;
											} else {
												logger.error(
														LoggerUtility.ConsoleWithException,
														"{} {}",
														INDEX_CREATION_FAILED_FOR,
														"sct2_identifier");
												return false;
											}
										} else
											return true;

									} else {
										logger.error(
												LoggerUtility.ConsoleWithException,
												"{} Relation Types",
												INDEX_CREATION_FAILED_FOR);
										return false;
									}
								} else {
									logger.error(
											LoggerUtility.ConsoleWithException,
											"{} {}",
											INDEX_CREATION_FAILED_FOR,
											"sct2_relationships_tc"
											);
									return false;
								}
							} else {
								logger.error(
										LoggerUtility.ConsoleWithException,
										"{} {}", INDEX_CREATION_FAILED_FOR,
										"sct2_relationship");
								return false;
							}

						}

					} else {
						logger.error(LoggerUtility.ConsoleWithException,
								"{} {}", INDEX_CREATION_FAILED_FOR,
								"sct2_description");
						return false;
					}
				} else {
					logger.error(LoggerUtility.ConsoleWithException,
							"{} {}", INDEX_CREATION_FAILED_FOR,
							"sct2_textdefinition");
					return false;
				}

			}
		} catch (IOException | SQLException | ParseException ex) {
			// Checked failures from any step land here. The exception type decides the console
			// message, and the full error text is logged separately.
			if (ex instanceof IOException) {
				logger.error(LoggerUtility.ConsoleWithException,
						"Reading writing issue ...");
			} else if (ex instanceof SQLException) {
				logger.error(LoggerUtility.ConsoleWithException,
						"Database connection issue, Database may already be in use.. ");
			} else if (ex instanceof ParseException) {
				logger.error(LoggerUtility.ConsoleWithException,
						"Date parsing error occurred... ");
			}
			logger.error(LoggerUtility.Exception,
					LoggerUtility.createErrorMessage(ex));
			return false;
		} catch (Exception ex) {
			// Any other exception, including an IndexException raised for a bad record, is logged
			// and the call returns false.
			logger.error(LoggerUtility.ConsoleWithException,
					LoggerUtility.createErrorMessage(ex));
			logger.error(LoggerUtility.ConsoleWithException,
					"Exceptions occurred during indexing... {}",
					ex.getMessage());
			return false;
		} finally {
			// Runs on every exit path, including the early returns inside the try block, so the
			// statement and connection opened above are closed whether indexing ends or fails.
			try {
				if (statement != null) {
					DBUtil.closeStatement(statement);
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException exp) {
				logger.error(LoggerUtility.Exception,
						STATEMENT_IS_NOT_CLOSED);
				logger.error(LoggerUtility.Exception,
						LoggerUtility.createErrorMessage(exp));
			}

		}
	}

	/**
	 * Nulls the static writer, directory and config references in LuceneUtility without closing
	 * anything. Callers that hold an open writer commit and close it first.
	 * deleteExtensionDocument also calls this before opening its writer.
	 */
	private void releaseLuceneResources() {
		// Release index object
		LuceneUtility.indexWriter = null;
		LuceneUtility.indexDirectory = null;
		LuceneUtility.indexConfig = null;

	}

	/**
	 * Deletes the documents whose attribute matches the given value from the
	 * given index.
	 * 
	 * @throws IOException
	 */
	private void deleteExtensionDocument(String indexes, String value,
			String attribute) throws IOException {

		try {
			releaseLuceneResources();
			// The value is used as a wildcard pattern on the field, so '*' or '?' in it would
			// match more values. A plain module id matches only documents whose field equals it
			// exactly.
			WildcardQuery query = new WildcardQuery(new Term(attribute, value));
			LuceneUtility.indexWriter = LuceneUtility.getIndexWriter(indexes);
			LuceneUtility.indexWriter.deleteDocuments(query);

		} finally {
			// Commit and close happen in finally, so deletions made before a failure are still
			// committed. The shared references are then cleared for the next writer.
			LuceneUtility.getIndexWriter(indexes).commit();
			LuceneUtility.getIndexWriter(indexes).close();
			releaseLuceneResources();
		}
	}

	/**
	 * Counts the rows to index. The seven core tables are counted with no module filter, and any
	 * other name is treated as a reference set and counted with getTotalRefsetRows. A database
	 * error yields -1, which the private createIndex treats as failure.
	 */
	private long getTotalRecords(final String tableName,
			final Statement statement) {
		long totalRecords = 0;
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		try {
			if ("der2_refset_simplemap".equalsIgnoreCase(tableName)
					|| "sct2_description".equalsIgnoreCase(tableName)
					|| "sct2_relationship".equalsIgnoreCase(tableName)
					|| "sct2_relationships_tc".equalsIgnoreCase(tableName)
					|| "sct2_textdefinition".equalsIgnoreCase(tableName)
					|| "sct2_identifier".equalsIgnoreCase(tableName)
					|| "sct2_concrete_relationship".equalsIgnoreCase(tableName)) {

				totalRecords = DBUtil
						.getTotalRows(tableName, statement, null);
			} else
				totalRecords = DBUtil.getTotalRefsetRows(tableName, statement);
		} catch (SQLException exp) {
			logger.error(LoggerUtility.Exception,
					LoggerUtility.createErrorMessage(exp));
			totalRecords = -1;
		}
		return totalRecords;
	}

	/**
	 * Prepares an extension update and returns how many rows it must index, or -1 on failure. For
	 * the core tables, each selected module's documents are first deleted from the matching index.
	 * The count either comes from the database per module or is a fixed constant. With no module
	 * ids, the core tables return 0, which means a full build from the first row.
	 */
	private int deleteExtensionDocumentGetExtensionUpdateCount(
			final Set<String> moduleIds, final String tableName,
			final Statement statement) {
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		int extRecords = 0;
		HashMap<String, String> distinctRefsetMap = null;
		try {
			if ("sct2_description".equalsIgnoreCase(tableName)
					|| "sct2_textdefinition".equalsIgnoreCase(tableName)) {

				// An empty module set is treated like null: nothing is deleted and the count stays
				// 0.
				if ((moduleIds != null) && (moduleIds.isEmpty() == false)) {
					// Descriptions and text definitions share SnoIndex, so deleting by
					// descriptionModId removes both kinds for the module. Counts are summed over
					// the modules; for example, 30,000 and 12,000 rows for two modules give
					// 42,000.
					for (String moduleId : moduleIds) {
						deleteExtensionDocument("SnoIndex", moduleId,
								"descriptionModId");
						extRecords += DBUtil.getTotalRows(tableName, statement,
								moduleId);
					}
				}

			} else if ("sct2_identifier".equalsIgnoreCase(tableName)) {
				if ((moduleIds != null) && (moduleIds.isEmpty() == false)) {
					for (String moduleId : moduleIds) {
						deleteExtensionDocument("IdentifierIndex", moduleId,
								"moduleId");
						extRecords += DBUtil.getTotalRows(tableName, statement,
								moduleId);
					}
				}

			} else if ("sct2_relationship".equalsIgnoreCase(tableName)) {
				if ((moduleIds != null) && (moduleIds.isEmpty() == false)) {
					for (String moduleId : moduleIds) {
						deleteExtensionDocument("RelIndex", moduleId,
								"moduleId");
					}
					// Relationship and simple-map updates use stored constants as the count
					// instead of querying per module. Concrete relationships delete nothing here;
					// their documents share RelIndex and the moduleId field with relationships,
					// whose step deletes by module earlier in the full sequence.
					extRecords = Constants.RELATIONSHIP_EXTENSION_RECORDS_COUNT;
				}
			}

			else if ("sct2_concrete_relationship"
					.equalsIgnoreCase(tableName)) {
				if ((moduleIds != null) && (moduleIds.isEmpty() == false)) {
					extRecords = Constants.CONCRETE_RELATIONSHIP_EXTENSION_RECORDS_COUNT;
				}
			}

			else if ("sct2_relationships_tc".equalsIgnoreCase(tableName)) {
				if ((moduleIds != null) && (moduleIds.isEmpty() == false)) {
					for (String moduleId : moduleIds) {
						deleteExtensionDocument("TCIndex", moduleId,
								"descriptionModId");
						extRecords += DBUtil.getTotalRows("sct2_relationships_tc", statement,
								moduleId);
					}
				}
			} else if ("der2_refset_simplemap".equalsIgnoreCase(tableName)) {
				if ((moduleIds != null) && (moduleIds.isEmpty() == false)) {
					for (String moduleId : moduleIds) {
						deleteExtensionDocument("SimpleMapIndex", moduleId,
								"moduleId");
					}
					extRecords = Constants.SIMPLEMAP_RECORDS_COUNT;
				}
			} else if ("der2_refset".equalsIgnoreCase(tableName)) {

				// Refset tables gather the distinct refset ids of all selected modules into one
				// map, where later modules overwrite equal keys. Each refset's existing documents
				// are then deleted, and one summary document per refset is written to RefIndex.
				distinctRefsetMap = new HashMap<String, String>();
				// The maps of all module ids are merged into one. moduleIds must be non-null for
				// this table.
				for (String moduleId : moduleIds) {
					distinctRefsetMap.putAll(DBUtil.getDistinctRefsetId(
							moduleId, null, statement));
				}
				// An empty map means no selected module has a refset. The method then returns -1
				// and createIndex reports failure for this table.
				if (!distinctRefsetMap.isEmpty()
						&& distinctRefsetMap != null) {
					for (String refsetId : distinctRefsetMap.keySet()) {
						deleteRefsetDocument(refsetId);
					}

					addDistinctRefsetForIndexing(distinctRefsetMap, "RefIndex");
				} else
					return -1;
			} else if ("der2_crefset".equalsIgnoreCase(tableName)) {
				distinctRefsetMap = new HashMap<String, String>();
				for (String moduleId : moduleIds) {
					distinctRefsetMap.putAll(DBUtil.getDistinctcRefsetId(
							moduleId, statement));
				}
				if (!distinctRefsetMap.isEmpty()
						&& distinctRefsetMap != null
						&& distinctRefsetMap.size() >= 1) {

					for (String refsetId : distinctRefsetMap.keySet()) {
						deleteRefsetDocument(refsetId);
					}

					addDistinctRefsetForIndexing(distinctRefsetMap, "RefIndex");
				} else
					return -1;

			} else {
				// Any other table name is taken as a single refset. Its documents are deleted
				// using the name as the refset id, and a summary document is written under that
				// name. The count stays 0, so the whole table is indexed.
				distinctRefsetMap = DBUtil.getDistinctRefsetId(null,
						tableName, statement);
				deleteRefsetDocument(tableName);
				addDistinctRefsetForIndexing(distinctRefsetMap, tableName);
			}
		} catch (IOException exp) {
			logger.error(LoggerUtility.Exception,
					LoggerUtility.createErrorMessage(exp));
			return -1;
		} catch (SQLException exp) {
			logger.error(LoggerUtility.Exception,
					LoggerUtility.createErrorMessage(exp));
			return -1;
		}
		return extRecords;

	}

	/**
	 * Logs how many records will be indexed and decides the isExtension flag that is passed to the
	 * domain reader. With no module ids, or for the two refset tables, the full total is logged
	 * and the flag is true only for der2_refset. Otherwise the extension count is logged and the
	 * flag is true.
	 */
	private boolean displayTotalIndexGetIsExtensionSelected(
			final Set<String> moduleIds, final String tableName,
			final int extensionUpdateCount, final long totalRecords) {
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		int totalindexrecord = 0;
		boolean isExtension = false;
		if ((moduleIds == null)
				|| (moduleIds.isEmpty())
				|| ("der2_refset".equalsIgnoreCase(tableName) || "der2_crefset"
						.equalsIgnoreCase(tableName))) {
			logger.info(LoggerUtility.ConsoleWithLog, "{}{}{}{}",
					TOTAL_NUMBER_OF,
					getProcessOrIndexName(tableName, true),
					RECORDS_NEED_TO_BE_INDEXED, totalRecords);

			isExtension = checkIsExtension(getProcessOrIndexName(tableName,
					true));
		} else {
			// With module ids, the logged number is the extension count, e.g. 50,000 for a
			// 1,000,000-row table, which matches the tail of the table that createIndex indexes.
			totalindexrecord = extensionUpdateCount;
			logger.info(LoggerUtility.ConsoleWithLog, "{}{}{}{}",
					TOTAL_NUMBER_OF,
					getProcessOrIndexName(tableName, true),
					RECORDS_NEED_TO_BE_INDEXED, totalindexrecord);
			isExtension = true;

		}
		return isExtension;
	}

	/**
	 * Maps a table name to a display name (flag true) or an index folder name (flag false).
	 * Descriptions and text definitions share SnoIndex, relationships and concrete relationships
	 * share RelIndex, and both refset tables go to RefIndex. An unknown table goes to RefIndex and
	 * uses its own name as the display name.
	 */
	private String getProcessOrIndexName(final String tableName,
			final boolean flag) {
		String processName = "";
		String indexName = "";
		if ("sct2_description".equalsIgnoreCase(tableName)) {
			processName = "Description";
			indexName = "SnoIndex";
		} else if ("sct2_textdefinition".equalsIgnoreCase(tableName)) {
			processName = "Text Definition";
			indexName = "SnoIndex";
		} else if ("sct2_relationship".equalsIgnoreCase(tableName)) {
			processName = "Relationship";
			indexName = "RelIndex";
		} else if ("sct2_identifier".equalsIgnoreCase(tableName)) {
			processName = "Identifier";
			indexName = "IdentifierIndex";
		} else if ("sct2_concrete_relationship".equalsIgnoreCase(tableName)) {
			processName = "Concrete_Relationship";
			indexName = "RelIndex";
		}

		else if ("sct2_relationships_tc".equalsIgnoreCase(tableName)) {
			processName = "Transclosure";
			indexName = "TCIndex";
		} else if ("der2_refset_simplemap".equalsIgnoreCase(tableName)) {
			processName = "Simple Map";
			indexName = "SimpleMapIndex";
		}

		else if ("der2_refset".equalsIgnoreCase(tableName)) {
			processName = "Refset";
			indexName = "RefIndex";
		} else if ("der2_crefset".equalsIgnoreCase(tableName)) {
			processName = "cRefset";
			indexName = "RefIndex";
		} else {
			processName = tableName;
			indexName = "RefIndex";
		}

		if (flag)
			return processName;
		else
			return indexName;

	}

	/**
	 * Indexes one table. It counts the rows, removes old extension documents and gets the update
	 * size, opens the writer, reads and indexes batches from startIndex until the count is
	 * reached, commits, and records the total in Constants. A null argument returns false without
	 * doing anything. Exceptions propagate after the finally block has closed the writer.
	 */
	private boolean createIndex(final String tableName,
			final Statement statement, final SnoDomainUtil dutil,
			final Set<String> moduleIds) throws Exception {

		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		if (tableName != null && statement != null && dutil != null) {

			long startIndex = 0;
			// Batch size for each domain read; each pass of the loop moves the offset by this
			// amount.
			long recordsPerThread = 200000;
			long offset = 0;
			String processName = "";

			long totalRecords = 0;
			int extensionUpdateCount = 0;
			boolean isExtension = false;

			try {

				// A count failure stops the call before any deletion or writer is opened.
				totalRecords = getTotalRecords(tableName, statement);
				if (totalRecords == -1)
					return false;

				extensionUpdateCount = deleteExtensionDocumentGetExtensionUpdateCount(
						moduleIds, tableName, statement);

				// A failed preparation stops the call before the writer is opened. Documents
				// already deleted during that step stay deleted.
				if (extensionUpdateCount == -1) {

					return false;
				}

				// An extension update indexes only the tail of the table. With 1,000,000 rows and
				// 50,000 extension rows, indexing starts at offset 950,000. A count of 0 leaves
				// startIndex at 0, and the whole table is indexed.
				if (extensionUpdateCount > 0)
					startIndex = totalRecords - extensionUpdateCount;

				processName = getProcessOrIndexName(tableName, true);

				// Opens the writer for the table's index folder. addLuceneDocument and
				// addRefsetLuceneDocument later write through LuceneUtility.indexWriter rather
				// than through this local variable.
				IndexWriter indexwr = LuceneUtility.getIndexWriter(getProcessOrIndexName(tableName, false));
				// With module ids, the transitive closure is rebuilt rather than extended: the
				// start goes back to 0 and the update size becomes the whole table.
				if ("sct2_relationships_tc".equalsIgnoreCase(tableName)
						&& moduleIds != null) {
					startIndex = 0;
					extensionUpdateCount = (int) totalRecords;
				}

				isExtension = displayTotalIndexGetIsExtensionSelected(
						moduleIds, tableName, extensionUpdateCount, totalRecords);

				// If that rebuild is flagged as an extension, all old TC documents are deleted and
				// the flag is turned off, so the reader fetches every row as in a full build. With
				// an empty module set the flag is already false and nothing is deleted here.
				if ("sct2_relationships_tc".equalsIgnoreCase(tableName) && isExtension) {
					isExtension = false;
					logger.info(LoggerUtility.ConsoleWithLog,"Deleting old TC index ...");
					indexwr.deleteAll();
					LuceneUtility.getIndexWriter(tableName).commit();
				}

				// The domain reader keeps its own offset and batch size. They are set before the
				// first read and again after each batch.
				offset = startIndex;
				dutil.setOffset(offset);
				dutil.setNumberOfRecords(recordsPerThread);

				logger.info(LoggerUtility.ConsoleWithLog,
						"{} indexes are going to generate ... Please wait while index generation completes ...",	
						processName);

				if (totalRecords > 0) {
					// With a positive total, this is a do-while loop. For 450,000 rows from offset
					// 0, reads start at 0, 200,000 and 400,000, and the loop ends when the offset
					// reaches 600,000. A total of 0 skips the loop but still commits and records 0
					// below.
					do {

						logger.info(LoggerUtility.ConsoleWithLog,
								"{}{} / {}",
								NUMBER_OF_RECORDS_WHICH_ARE_INDEXED_TILL_NOW,
								offset, totalRecords);

						// Core tables are read as typed records by getDomain, using isExtension.
						// Other refset names are read with getDomainRefset, which receives the
						// total row count where the others receive the batch size. der2_refset and
						// der2_crefset are read by getDomaincRefset, filtered by the module ids.
						if ("der2_refset_simplemap".equalsIgnoreCase(tableName)
								|| "sct2_description"
										.equalsIgnoreCase(tableName)
								|| "sct2_textdefinition"
										.equalsIgnoreCase(tableName)
								|| "sct2_relationship"
										.equalsIgnoreCase(tableName)
								|| "sct2_concrete_relationship"
										.equalsIgnoreCase(tableName)
								|| "sct2_identifier"
										.equalsIgnoreCase(tableName)
								|| "sct2_relationships_tc"
										.equalsIgnoreCase(tableName)) {
							addLuceneDocument(dutil.getDomain(tableName,
									offset, recordsPerThread, isExtension));
						} else if (!("der2_refset".equalsIgnoreCase(tableName) || "der2_crefset"
								.equalsIgnoreCase(tableName))) {
							// Add refset data
							addRefsetLuceneDocument(dutil.getDomainRefset(
									tableName, offset, totalRecords));
						} else {
							addRefsetLuceneDocument(dutil.getDomaincRefset(
									getProcessOrIndexName(tableName, true),
									offset, recordsPerThread, moduleIds));
						}
						offset += recordsPerThread;

						dutil.setOffset(offset);
						dutil.setNumberOfRecords(recordsPerThread);

					} while (totalRecords > offset);

					if (offset < totalRecords) {
						logger.info(LoggerUtility.ConsoleWithLog,
								"{}{}",
								processName,
								INDEX_GENERATION_PROCESS_INTERRUPTED);
						return false;
					} else {
						logger.info(LoggerUtility.ConsoleWithLog,
								"{}{} / {}",
								NUMBER_OF_RECORDS_WHICH_ARE_INDEXED_TILL_NOW,
								totalRecords, totalRecords);
					}
				}

				// The table total, not the number of rows indexed in this run, goes into a static
				// counter in Constants. Text definitions and refset tables record nothing here.
				if ("sct2_description".equalsIgnoreCase(tableName)) {
					Constants.DESCRIPTION_ALL_RECORDS = (int) totalRecords;
				} else if ("sct2_relationship".equalsIgnoreCase(tableName)) {
					Constants.RELATIONSHIP_ALL_RECORDS = (int) totalRecords;
				} else if (("sct2_concrete_relationship")
						.equalsIgnoreCase(tableName)) {
					Constants.CONCRETE_RELATIONSHIP_ALL_RECORDS = (int) totalRecords;
				} else if ("sct2_relationships_tc".equalsIgnoreCase(tableName)) {
					Constants.RELATIONSHIP_TC_ALL_RECORDS = (int) totalRecords;
				} else if ("sct2_identifier".equalsIgnoreCase(tableName)) {
					Constants.IDENTIFIER_RECORDS_COUNT = (int) totalRecords;
				}
				LuceneUtility.getIndexWriter(tableName).commit();
			}

			finally {

				// Runs whether the batches succeeded or threw. The shared markers are reset, the
				// writer is closed and the static references are cleared before the next table's
				// getIndexWriter call.
				updateOffset();
				LuceneUtility.getIndexWriter(tableName).close();
				releaseLuceneResources();

			}
			logger.info(LoggerUtility.ConsoleWithLog, "{}{}",
					processName, INDEX_GENERATION_PROCESS_COMPLETED);
		} else {
			return false;
		}
		return true;

	}

	/**
	 * Called from createIndex's finally block, so the markers go back to "0" whether indexing
	 * succeeded or not.
	 */
	private void updateOffset() {
		DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID = "0";
		DBSchemaMapping.RELATIONSHIP_CURRENTID = "0";
		DBSchemaMapping.CONCRETE_RELATIONSHIP_CURRENTID = "0";
		DBSchemaMapping.TRANSCLOSURE_CURRENTID = "0";
		DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTREFSETID = "0";
		DBSchemaMapping.TRANSCLOSURE_CURRENTPARENTID = "0";

	}

	/**
	 * True only for the process name "Refset", compared ignoring case.
	 * displayTotalIndexGetIsExtensionSelected uses it when no module ids are given and for the
	 * refset tables.
	 */
	private boolean checkIsExtension(final String processName) {
		boolean isExtension = false;
		if (processName.equalsIgnoreCase("Refset"))
			isExtension = true;

		return isExtension;
	}

	/**
	 * Reports whether folName exists as a directory under data.directory. When the property is
	 * missing or empty, no check is made and the result is true. A missing path or a plain file
	 * gives false and a console message.
	 */
	private boolean checkDirectory(String folName) {
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		PropertyReader.loadSystemProperties();
		String indexPath = PropertyReader
				.getProperty("data.directory");
		if (indexPath != null && !indexPath.isEmpty()) {
			indexPath = indexPath + File.separator + folName;
			File f = new File(indexPath);
			if (!f.exists()) {
				logger.info(LoggerUtility.CONSOLE,
						"{} directory is not present", folName);
				return false;
			} else if (!f.isDirectory()) {
				logger.info(LoggerUtility.CONSOLE, "{} is not a directory",
						folName);
				return false;
			}

		}
		return true;
	}

	/**
	 * Builds the index of attribute relation types. Existing names are read first and dropped from
	 * the pending list and the shared relationTypeMap. Concepts returned for the attribute concept
	 * from the closure index are then named and added unless already indexed. Finally every entry
	 * of relationTypeMap is written to RelTypeIndex. Returns true when it completes; read errors
	 * are only logged.
	 */
	private boolean createRelationTypesIndex() throws IOException,
			ParseException {
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		List<String> relationTypeList = new ArrayList<String>();
		IndexWriter indexwr = null;
		// Existing names are read only when the folder exists. Otherwise every relation type found
		// below is treated as new.
		if (checkDirectory("RelTypeIndex")) {
			try {

				relationTypeList = lookupAgent.getRelationType();

				if (relationTypeList != null && relationTypesForIndexing != null) {
					relationTypesForIndexing.removeAll(relationTypeList);
					for (String word : relationTypeList) {

						// values().remove deletes one map entry whose value equals the word, so a
						// name already in the index leaves the map and is not written again.
						LuceneUtility.relationTypeMap.values().remove(word);

					}
				}

			} catch (org.apache.lucene.queryparser.classic.ParseException
					| IOException exp) {
				logger.error(LoggerUtility.Exception,
						LoggerUtility.createErrorMessage(exp));

			}

		}

		// for relation types
		ExploreIndex exploreIndex = new ExploreIndex();
		// The closure index is searched with the attribute concept's id, so this step needs
		// sct2_relationships_tc to be indexed first, as it is in the full sequence of createIndex.
		Set<Concept> results = exploreIndex
				.searchTC(EnumRelationshipType.ATTRIBUTE.getId());
		for (Concept concept : results) {
			// Names are lower-cased and lose their trailing tag together with the space before it.
			// For example, "Finding site (attribute)" becomes "finding site". A name with both
			// parentheses keeps only the text before the first '('.
			String value = concept.getFullySpecifiedName().toLowerCase();
			if (value.contains(")") && value.contains("(")) {
				value = value.substring(0, value.indexOf("(") - 1);
			}
			if (!relationTypeList.contains(value)) {
				LuceneUtility.relationTypeMap.put(concept.getId(), value);
				relationTypesForIndexing.add(value);
			}
		}

		// Add documents to index
		if (!relationTypesForIndexing.isEmpty()
				&& !LuceneUtility.relationTypeMap.isEmpty()) {
			// Each map entry becomes one document holding the name, the concept id and a constant
			// relationtypeall term that all these documents share, so one term selects every
			// relation type. LookupService.updateRelationType is then set to true.
			String folPath = "RelTypeIndex";
			try {
				indexwr = LuceneUtility.getIndexWriter(folPath);

				// Every entry of relationTypeMap is written, including entries left from earlier
				// calls. The map is a static field of LuceneUtility, and only entries whose names
				// were already indexed are removed above.
				for (Map.Entry<String, String> entry : LuceneUtility.relationTypeMap
						.entrySet()) {
					String term = entry.getValue().trim();
					Document doc = new Document();
					doc.add(new StringField("relationType", term, Store.YES));
					doc.add(new StringField("conceptId", entry.getKey(), Store.YES));
					doc.add(new StringField("relationtypeall", "relationtypeall", Store.YES));
					indexwr.addDocument(doc);
				}

				LookupService.updateRelationType = true;
			} finally {
				if (indexwr != null) {
					indexwr.commit();
					indexwr.close();
				}
				releaseLuceneResources();
			}
		}
		return true;
	}

	/**
	 * Builds the semantic-tag index from the tags gathered while descriptions were indexed. When
	 * SemIndex exists, tags already stored there are removed from the pending set. The rest are
	 * filtered by removeInvalidSemanticTags and written one document each, and then
	 * LookupService.updateSematicTag is set. Returns true when it completes.
	 */
	private boolean createSemanticTagsIndex() throws IOException {
		Logger logger = LogManager
				.getLogger(IndexCreationDeletion.class);
		Set<String> hierarchyset = new HashSet<String>();
		IndexWriter indexwr = null;
		if (checkDirectory("SemIndex")) {

			try {

				hierarchyset = lookupAgent.getSemanticTags();

				// If reading the existing tags fails, hierarchyset stays as the empty set created
				// above, this removal is skipped, and every pending tag is written.
				if (hierarchyset.isEmpty() == false
						&& semanticTagsForIndexing.isEmpty() == false) {
					semanticTagsForIndexing.removeAll(hierarchyset);
				}

			} catch (org.apache.lucene.queryparser.classic.ParseException
					| IOException exp) {
				logger.error(LoggerUtility.Exception,
						LoggerUtility.createErrorMessage(exp));

			}

		}

		// Add documents to index
		if (semanticTagsForIndexing.isEmpty() == false) {
			// Filtering runs after existing tags are removed and changes semanticTagsForIndexing
			// itself, so rejected tags are also dropped from the shared set.
			removeInvalidSemanticTags(semanticTagsForIndexing);
			String folPath = "SemIndex";
			try {
				indexwr = LuceneUtility.getIndexWriter(folPath);

				for (String hie : semanticTagsForIndexing) {
					hie = hie.trim();
					Document doc = new Document();
					doc.add(new StringField("hierarchy", hie, Store.YES));
					// The constant semantictag term is shared by every tag document, so one term
					// query can list all tags. The tag itself is trimmed and stored untokenized.
					doc.add(new StringField("semantictag", "semantictag", Store.YES));
					indexwr.addDocument(doc);
				}

				LookupService.updateSematicTag = true;
			} finally {
				if (indexwr != null) {
					indexwr.commit();
					indexwr.close();
				}

				releaseLuceneResources();
			}
		}
		return true;
	}

	/**
	 * Removes, in place, every tag that contains one of the listed symbols or the separate word
	 * "nos", and returns the same set. The exempted literal is kept even though it contains '+'.
	 * Examples: "body structure" stays, "disorder, nos" goes because of its comma, "finding nos"
	 * goes because of the word, and "nostril" stays because only whole words are compared.
	 */
	private Set<String> removeInvalidSemanticTags(Set<String> hierarchyset) {
		Set<String> removeset = new HashSet<String>();

		String symbols[] = { "&", ":", "[", "]", "(", ")", "+", "-", ",", "!" };
		int symbolFlag = 0;
		for (String hie : hierarchyset) {
			symbolFlag = 0;
			if (!hie.equalsIgnoreCase("snomed rt+ctv3")) {
				for (int j = 0; j < symbols.length; j++) {

					if (hie.contains(symbols[j])) {
						symbolFlag = 1;
						break;
					}
				}
			}
			// Tags with a symbol are marked for removal and skip the word check. Removal waits
			// until the loop ends because a HashSet cannot be changed while it is being iterated.
			if (symbolFlag == 1) {
				removeset.add(hie);
				continue;
			}

			if (!hie.equalsIgnoreCase("snomed rt+ctv3")) {
				String[] topic5 = hie.split(" ");
				for (String word : topic5) {
					if (word.equalsIgnoreCase("nos")) {
						removeset.add(hie);
						break;
					}
				}
			}

		}
		hierarchyset.removeAll(removeset);
		return hierarchyset;
	}

	/**
	 * Writes one summary document per refset into the named index: the refset id, its term from
	 * the map, the marker Distinct=1 and the member count read from the database. With a null map,
	 * a single summary is written for indexName itself with an empty term. It opens its own
	 * connection and logs failures instead of throwing, so the caller cannot tell whether the
	 * summaries were written.
	 */
	private void addDistinctRefsetForIndexing(
			final HashMap<String, String> distinctRefsetMap,
			final String indexName) {
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		Statement statement = null;
		Connection connection = null;
		IndexWriter indexwr = null;
		try {
			String folPath = "";
			folPath = indexName;
			indexwr = LuceneUtility.getIndexWriter(folPath);
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();

			if (distinctRefsetMap != null) {
				long refsetcount = 0;

				for (String refsetid : distinctRefsetMap.keySet()) {
					refsetcount = DBUtil.getTotalRefsetCount(refsetid,
							statement);
					Document doc = new Document();
					doc.add(new StringField("der2_refset.id", refsetid, Store.YES));
					doc.add(new StringField("RefsetTerm", distinctRefsetMap.get(refsetid), Store.YES));
					// Distinct=1 marks refset summaries. Extension summaries written by
					// addExtensionDetailsForIndexing use Distinct=2, which is how
					// deleteOldExtensionDocument tells the two apart in RefIndex.
					doc.add(new StringField("Distinct", "1", Store.YES));
					doc.add(new StringField("RefsetCount", String.valueOf(refsetcount), Store.YES));
					indexwr.addDocument(doc);
				}
			} else {
				long refsetcount = DBUtil.getTotalRefsetCount(indexName, statement);
				Document doc = new Document();
				doc.add(new StringField("der2_refset.id", indexName, Store.YES));
				doc.add(new StringField("RefsetTerm", "", Store.YES));
				doc.add(new StringField("Distinct", "1", Store.YES));
				doc.add(new StringField("RefsetCount", String.valueOf(refsetcount), Store.YES));
				indexwr.addDocument(doc);
			}
			// On the success path the writer is committed and closed here. The finally block
			// closes it again only if it is still open, which covers a failure before this point.
			LuceneUtility.getIndexWriter(indexName).commit();
			LuceneUtility.getIndexWriter(indexName).close();

		} catch (IOException | SQLException e1) {
			logger.error(LoggerUtility.Exception,
					LoggerUtility.createErrorMessage(e1));
		} finally {
			try {
				try {
					if (indexwr != null && indexwr.isOpen()) {
						indexwr.close();
					}
				} catch (IOException exp) {
					logger.error(LoggerUtility.Exception,
							LoggerUtility.createErrorMessage(exp));
				}
				releaseLuceneResources();
				if (statement != null) {
					DBUtil.closeStatement(statement);
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException exp) {
				logger.error(LoggerUtility.Exception,
						STATEMENT_IS_NOT_CLOSED);
				logger.error(LoggerUtility.Exception,
						LoggerUtility.createErrorMessage(exp));
			}

		}

	}

	/**
	 * Deletes the extension summary of one module from RefIndex. The query requires both
	 * Distinct=2 and an exact sct2_description.conceptId match, so refset summaries with
	 * Distinct=1 are untouched. The writer is committed, closed and released in finally, and I/O
	 * errors are logged.
	 */
	private void deleteOldExtensionDocument(final String extensionId) {
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		try {
			LuceneUtility.getIndexWriter("RefIndex");
			BooleanQuery.Builder combinedQuery = new BooleanQuery.Builder();
			TermQuery datfield = new TermQuery(new Term("Distinct", "2"));
			TermQuery bdtfield = new TermQuery(new Term(
					"sct2_description.conceptId", extensionId));
			combinedQuery.add(datfield, BooleanClause.Occur.MUST);
			combinedQuery.add(bdtfield, BooleanClause.Occur.MUST);
			LuceneUtility.indexWriter.deleteDocuments(combinedQuery.build());

		} catch (IOException exp) {
			logger.error(LoggerUtility.Exception,
					LoggerUtility.createErrorMessage(exp));
		} finally {
			try {
				LuceneUtility.getIndexWriter("RefIndex").commit();
				LuceneUtility.getIndexWriter("RefIndex").close();
				releaseLuceneResources();
			} catch (IOException exp) {
				logger.error(LoggerUtility.Exception,
						LoggerUtility.createErrorMessage(exp));
			}

		}
	}

	/**
	 * Public entry that refreshes per-extension summaries in RefIndex. For each id, except one
	 * fixed id that is skipped entirely, the module's distinct refsets are looked up. Only a
	 * module with no refsets has its old Distinct=2 summary replaced by a new one holding its FSN
	 * and extension count. Errors are logged, and the connection and shared writer are released at
	 * the end.
	 */
	public void addExtensionDetailsForIndexing(final Set<String> extensionIdSet) {
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		Statement statement = null;
		Connection connection = null;
		long extensionCount = 0;
		HashMap<String, String> distinctRefsetMap = new HashMap<String, String>();

		try {

			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			if ((extensionIdSet != null) && (extensionIdSet.isEmpty() == false)) {
				for (String extensionId : extensionIdSet) {

					if (!"683851000189105".equalsIgnoreCase(extensionId))
						distinctRefsetMap = DBUtil.getDistinctRefsetId(
								extensionId, null, statement);

					// A module with at least one refset gets no extension summary here.
					if (!"683851000189105".equalsIgnoreCase(extensionId)
							&& distinctRefsetMap.isEmpty() == true) {
						// deleteOldExtensionDocument closes its writer and clears the static
						// references, so a RefIndex writer is requested again before the new
						// document is added.
						deleteOldExtensionDocument(extensionId);
						LuceneUtility.getIndexWriter("RefIndex");
						// The count comes from getTotalExtensionCount and the FSN from
						// getConceptFSN, both using this method's statement. The document is added
						// through the static writer field and committed at once, so each extension
						// is saved before the next id is handled.
						extensionCount = DBUtil.getTotalExtensionCount(
								extensionId, statement);
						Document doc = new Document();
						doc.add(new StringField("sct2_description.conceptId", extensionId,Store.YES));
						doc.add(new StringField("ExtensionFSN", DBUtil.getConceptFSN(extensionId, statement), Store.YES));
						doc.add(new StringField("Distinct", "2", Store.YES));
						doc.add(new StringField("ExtensionCount", String.valueOf(extensionCount),Store.YES));
						LuceneUtility.indexWriter.addDocument(doc);
						LuceneUtility.getIndexWriter("RefIndex").commit();
						LuceneUtility.getIndexWriter("RefIndex").close();

					}
				}
			}

		} catch (IOException | SQLException e1) {
			logger.error(LoggerUtility.Exception,
					LoggerUtility.createErrorMessage(e1));
		} finally {
			try {
				try {
					// Closes the shared writer only if one is still open, for example after a
					// failure between adding the document and closing the writer.
					if (LuceneUtility.indexWriter != null
							&& LuceneUtility.indexWriter.isOpen()) {
						LuceneUtility.indexWriter.close();
					}
				} catch (IOException exp) {
					logger.error(LoggerUtility.Exception,
							LoggerUtility.createErrorMessage(exp));
				}
				releaseLuceneResources();
				if (statement != null) {
					DBUtil.closeStatement(statement);
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException exp) {
				logger.error(LoggerUtility.Exception,
						STATEMENT_IS_NOT_CLOSED);
				logger.error(LoggerUtility.Exception,
						LoggerUtility.createErrorMessage(exp));
			}

		}
	}

	/**
	 * Deletes the documents of the given refset from its index.
	 * 
	 * @throws IOException
	 */
	private void deleteRefsetDocument(final String refsetId)
			throws IOException {

		try {

			// Matches der2_refset.id as a wildcard pattern, so a refset id without '*' or '?'
			// matches only its own documents. The writer is obtained with the refset id as the
			// index name, and the deletion is committed and closed even when it fails.
			WildcardQuery query = new WildcardQuery(new Term("der2_refset.id", refsetId));
			LuceneUtility.indexWriter = LuceneUtility.getIndexWriter(refsetId);
			LuceneUtility.indexWriter.deleteDocuments(query);

		} finally {
			LuceneUtility.getIndexWriter(refsetId).commit();
			LuceneUtility.getIndexWriter(refsetId).close();
			releaseLuceneResources();
		}
	}

	/**
	 * Indexes refset-based records. It uses the description layout of addLuceneDocument plus the
	 * refset member fields: refset id, module, active flag and, when present, a target id. Records
	 * are already typed as CompositeDescription, so there is no type dispatch, and a null or empty
	 * list adds nothing.
	 */
	private IndexWriter addRefsetLuceneDocument(
			List<CompositeDescription> records) throws Exception {
		Logger logger = LogManager.getLogger(IndexCreationDeletion.class);
		if (records != null) {
			// Add documents to index
			IndexWriter indexwr = null;

			if (!records.isEmpty()) {
				for (CompositeDescription description : records) {
					StringField id = new StringField("id", "", Store.YES);
					StringField active = new StringField("active", "",
							Store.YES);
					StringField conceptid = new StringField("conceptId", "",
							Store.YES);
					StringField typeid = new StringField("typeId", "",
							Store.YES);
					TextField term = new TextField("term", "", Store.YES);
					StringField hierarchy = new StringField("hierarchy", "",
							Store.YES);
					StringField ispreferredterm = new StringField(
							"isPreferredTerm", "", Store.YES);
					StringField conceptstate = new StringField("conceptState",
							"", Store.YES);
					StringField conceptfsn = new StringField("conceptFsn", "",
							Store.YES);
					StringField definitionstatus = new StringField(
							"definitionStatus", "", Store.YES);
					StringField descriptionmodid = new StringField(
							"descriptionModId", "", Store.YES);
					StringField casesignificanceid = new StringField(
							"sct2_description.caseSignificanceId", "",
							Store.YES);
					StringField languagecode = new StringField(
							"sct2_description.languageCode", "", Store.YES);
					StringField effectivetime = new StringField(
							"sct2_description.effectiveTime", "", Store.YES);
					StringField referencedcomponentid = new StringField(
							"der2_refset_lang.referencedComponentId", "",
							Store.YES);
					StringField refsetid = new StringField(
							"der2_refset_lang.refsetId", "", Store.YES);
					StringField refsetactive = new StringField(
							"der2_refset_lang.active", "", Store.YES);
					StringField acceptabilityid = new StringField(
							"der2_refset_lang.acceptabilityId", "", Store.YES);

					StringField memberid = new StringField("der2_refset.id", "",Store.YES);
					StringField refsetmoduleid = new StringField("der2_refset.moduleId", "",Store.YES);
					StringField targetid = new StringField("der2_crefset.targetId","",Store.YES);
					StringField refsetCactive = new StringField("der2_refset.active","",Store.YES);
							
					try {
						Document doc = new Document();
						id.setStringValue(description.getId());
						doc.add(id);
						active.setStringValue(""+description.getActiveStatus());
						doc.add(active);
						conceptid.setStringValue(description.getConceptId());
						doc.add(conceptid);
						typeid.setStringValue(description.getType());
						doc.add(typeid);
						term.setStringValue(description.getTerm().replace("(","( "));
						doc.add(term);
						hierarchy.setStringValue(description.getHierarchy());
						doc.add(hierarchy);
						ispreferredterm.setStringValue(description
								.getIsPreferredTerm());
						doc.add(ispreferredterm);
						conceptstate.setStringValue(description
								.getConceptState());
						doc.add(conceptstate);
						conceptfsn.setStringValue(description.getConceptFsn());
						doc.add(conceptfsn);
						definitionstatus.setStringValue(description
								.getDefinitionStatus());
						doc.add(definitionstatus);
						descriptionmodid.setStringValue(description
								.getModuleId());
						doc.add(descriptionmodid);
						casesignificanceid.setStringValue(description
								.getCaseSId());
						doc.add(casesignificanceid);
						languagecode.setStringValue(description.getLangCode());
						doc.add(languagecode);
						effectivetime.setStringValue(("" + description.getTime()));
						doc.add(effectivetime);
						
						// Language-refset fields are optional here. A description without a
						// language member is indexed without those four fields instead of failing.
						if(description.getRefSetLangMember() != null){
						referencedcomponentid.setStringValue(description
								.getRefSetLangMember().getReferencedComponentId());
						doc.add(referencedcomponentid);
						refsetid.setStringValue(description.getRefSetLangMember().getRefSetId());
						doc.add(refsetid);
						refsetactive.setStringValue("" + description.getRefSetLangMember().getActiveStatus());
						doc.add(refsetactive);
						acceptabilityid.setStringValue(description
								.getRefSetLangMember().getAcceptabilityId());
						doc.add(acceptabilityid);
						}
						
						// getRefset is dereferenced without a check, so every record must carry
						// refset data, or the batch ends through the catch below.
						memberid.setStringValue(description.getRefset().getRefSetId());
						doc.add(memberid);
						refsetmoduleid.setStringValue(description.getRefset().getModuleId());
						doc.add(refsetmoduleid);
						refsetCactive.setStringValue(Integer.toString(description.getRefset().getResetActive()));
						doc.add(refsetCactive);
						
						// Only records with a target id get der2_crefset.targetId, so documents
						// without a target have no such field at all.
						if(description.getRefset().getTargetId() != null){
							targetid.setStringValue(description.getRefset().getTargetId());
							doc.add(targetid);
						}
						
						indexwr = LuceneUtility.indexWriter;
						indexwr.addDocument(doc);
						if (!description.getHierarchy().isEmpty())
							semanticTagsForIndexing.add(description
									.getHierarchy());
					} catch (Exception exp) {

						// Follows the same reporting rule as for descriptions, with the refset id
						// appended to the message. A record that lacks its concept id or
						// description id is rethrown wrapped in a plain Exception.
						if ((((((CompositeDescription) description).getConceptId() != null)) &&
								((((CompositeDescription) description).getId() != null)))) {
							String msg = "";
							if (exp.getMessage() != null)
								msg = exp.getMessage() + ", ";
							msg += "conceptId: "
									+ description.getConceptId()
									+ " , descriptionId: "
									+ description.getId()
									+ " , refset id : " + description.getRefset().getRefSetId();
							logger.error(LoggerUtility.ConsoleWithException, "{}", msg);
							throw new IndexException(msg);
						} else {
							throw new Exception(exp);
						}
					}
				}

			}
		}
		return LuceneUtility.indexWriter;
	}

}
