package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.db.QueryManager;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.SemanticTagBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * <h1>Concept.java</h1> 
 * 
 * <p> This entity class and is used to implement concrete concept. It holds 
 * all the corresponding properties of the concept. </p>
 * See also {@link #toString()}, {@link #getPreferredName}, {@link #setPreferredName},
 * {@link #getPreferredName(EnumLangRefset)} and {@link #getSemanticTag()}.
 */

public class Concept extends Component implements Serializable, Comparable<Concept> {
	/*
	 * Records exceptions if any occur
	 */
	private static final Logger logger = LogManager.getLogger(Concept.class);

	private static final long serialVersionUID = 1L;

	/**
	 * The definition status of this concept.
	 */
	private EnumDefStatus definitionStatusId;

	/**
	 * The fully specified name of this concept.
	 */
	private String fullySpecifiedName;

	/**
	 * The semantic tag of this concept, see {@link #getSemanticTag()}.
	 */
	private String semantictag;

	/**
	 * Descriptions in all the languages.
	 */
	private List<Description> descriptions;

	private String preferredName;

	/**
	 * Default constructor is kept protected.
	 */
	protected Concept() {
		// Leaves definitionStatusId null. getDefinitionStatusId needs it to be set
		// first.
		super();
	}

	protected Concept(String conceptId) throws SQLException, ParseException {
		super();
		loadConcept(conceptId);
	}

	/**
	 * The passed fields are set before loadConcept runs.
	 */
	protected Concept(EnumDefStatus definitionStatusId, String id, Date time, Byte activeStatus, String moduleId)
			throws SQLException, ParseException {
		super(id, time, activeStatus, moduleId);
		this.definitionStatusId = definitionStatusId;
		loadConcept(id);

	}

	/**
	 * Populates this concept from the database for the given concept identifier.
	 * @param conceptId
	 * @throws ParseException 
	 * @throws SQLException 
	 */
	private void loadConcept(String conceptId) throws SQLException, ParseException {
		// Fills this instance in place. SQL and parse errors reach the constructor's caller.
		new QueryManager().populateConcept(conceptId, this);

	}

	@Override
	public String getId() {
		return super.getId();
	}

	@Override
	public void setId(String id) {
		super.setId(id);
	}

	/**
	 * @return fullySpecifiedName
	 */

	public String getFullySpecifiedName() {
		return fullySpecifiedName;
	}

	/**
	 * @param fullySpecifiedName
	 */

	public void setFullySpecifiedName(String fullySpecifiedName) {
		this.fullySpecifiedName = fullySpecifiedName;
	}

	/**
	 * @return String representation of {@link #definitionStatusId}.
	 */
	public String getDefinitionStatusId() {
		// Requires definitionStatusId to be non-null.
		return definitionStatusId.getValue();
	}

	/**
	 * @param definitionStatusId
	 */
	public void setDefinitionStatusId(EnumDefStatus definitionStatusId) {
		this.definitionStatusId = definitionStatusId;
	}

	@Override
	public String toString() {
		return "Concept [id=" + id + ", fullySpecifiedName=" + fullySpecifiedName 
				+ ", preferredName=" + preferredName 
				+ ", activeStatus=" + activeStatus 
				+ ", semantictag=" + semantictag + ", definitionStatusId="
				+ (definitionStatusId == null ? null : definitionStatusId.getValue()) + ", descriptions=" + descriptions
				+ "]";
	}

	@Override
	public Byte getActiveStatus() {
		return super.getActiveStatus();
	}

	@Override
	public void setActiveStatus(Byte activeStatus) {
		super.setActiveStatus(activeStatus);
	}

	@Override
	public String getModuleId() {
		return super.getModuleId();
	}

	@Override
	public void setModuleId(String moduleId) {
		super.setModuleId(moduleId);
	}

	@Override
	public Date getTime() {
		return super.getTime();
	}

	@Override
	public void setTime(Date time) {
		super.setTime(time);
	}
	
	/**
	 * This method sets this {@link #descriptions} for this concept.
	 * 
	 * @param descriptions
	 */
	public void setDescriptions(List<Description> descriptions) {
		this.descriptions = descriptions;
	}

	/**
	 * This method returns all the description(s) of this concept in all languages.
	 * If the description list is still null, it is retrieved from the database first.
	 * 
	 * @return it's description(s) of this {@link #descriptions}.
	 * @throws ParseException 
	 * @throws SQLException 
	 */	
	public List<Description> getDescriptions() throws SQLException, ParseException {
		// Loaded once and cached. A non-null empty list is kept, so the database is not queried
		// again.
		if (null == descriptions) {
			descriptions = new QueryManager().getDescriptions(id);
		}
		
		return descriptions;
	}
	
	/**
	 * This method returns {@link #preferredName} as it is currently set.
	 * 
	 * @return {@link #preferredName}, may be null
	 * 
	 */	
	public String getPreferredName() {
		return preferredName;
	}
	
	/**
	 * This method returns preferredName for this concept in the given 
	 * language reference set. If {@link #preferredName} is not yet set, it is retrieved
	 * from the database for {@link #id} in the given language reference set and stored.
	 * 
	 * @param associatedLangRefset 
	 * @return {@link #preferredName}
	 * @throws SQLException 
	 * 
	 */	
	public String getPreferredName(EnumLangRefset associatedLangRefset) throws SQLException {
		// The first language reference set used fixes the cached name. A later call with a
		// different refset still returns that name.
		if (null == preferredName) {
			preferredName = new QueryManager().getPreferredName(id, associatedLangRefset);
		}
		
		return preferredName;
	}
	
	public void setPreferredName(String prefername) {
		this.preferredName = prefername;
	}

	/**
	 * This method return relations of the given concept. If direction of relationship is {@link EnumDirection#DESTINATION},
	 * then this method will execute query to fetch relation(source), else if direction of relationship is  {@link EnumDirection#SOURCE},
	 * then this method will execute query to fetch relation(destination) of the given concept. 
	 * @param typeId
	 * @param direction
	 * @return set of related concepts, empty on error
	 */
	public Set<Concept> getRelations(String typeId, EnumDirection direction) {

		QueryManager qm = new QueryManager();
		List<Relationship> relationships = null;
		Set<Concept> relations = new HashSet<>();
		try {
			// DESTINATION collects the source concepts of the relationships, and SOURCE collects
			// their destinations. Any other direction, including null, gives an empty set.
			if (direction == EnumDirection.DESTINATION) {

				relationships = qm.getRelationships(id, typeId, direction);
				for (Relationship relationship : relationships) {
					relations.add(relationship.getSourceConcept());
				}

			} else if (direction == EnumDirection.SOURCE) {

				relationships = qm.getRelationships(id, typeId, direction);
				for (Relationship relationship : relationships) {
					relations.add(relationship.getDestinationConcept());
				}

			}

		} catch (Exception e) {
			// Any error is logged. The concepts gathered so far are returned, possibly none.
			logger.error(LoggerUtility.Exception,LoggerUtility.createErrorMessage(e));
		}

		return relations;
	}
	
	/**
	 * This method returns semantictag of concept. If it is not yet set and no semantic tag 
	 * can be built from fullySpecifiedName, 
	 * {@link EnumSemanticTag#SITUATION_WITH_EXPLICIT_CONTEXT}
	 * is set and returned. 
	 * 
	 * @return {@link #semantictag}
	 * @throws IllegalArgumentException not thrown directly by this method
	 */
	public String getSemanticTag() throws IllegalArgumentException {
		// Once set, the tag is returned as is, even if fullySpecifiedName changes later.
		if (semantictag == null) {
			EnumSemanticTag tagFromString = SemanticTagBuilder.buildSemanticTagFromString(fullySpecifiedName);

			if(null == tagFromString) {
				semantictag = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
			} else {
				semantictag = tagFromString.getValue();
			}
		}

		return semantictag;
	}

	@Override
	public int hashCode() {
		// Only id counts, matching equals. Example: a null id hashes to 31*1+0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a plain Concept.
		if (getClass() != obj.getClass())
			return false;
		Concept other = (Concept) obj;

		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		
		return true;
	}
	
	@Override
	public int compareTo(Concept o) {
		// Compares ids as strings, not numbers. Example: "100" sorts before "20".
		return this.getId().compareTo(o.getId());
	}

}
