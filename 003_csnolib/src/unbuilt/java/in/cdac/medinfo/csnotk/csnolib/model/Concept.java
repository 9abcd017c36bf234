/*
 * Holds one concept's fully specified name, definition status, semantic tag and descriptions, on
 * top of the id, time, active status and module kept by Component. The id-taking constructors hand
 * the id and this object to QueryManager.populateConcept. Descriptions, the preferred name and the
 * semantic tag are fetched lazily on first request and then kept. getRelations walks relationships
 * in either direction to reach neighbouring concepts. Equality and hashing include the lazily
 * filled fields, so an object's hash can change after those getters run.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.db.QueryManager;
import in.cdac.medinfo.csnotk.csnolib.util.Logger;
import in.cdac.medinfo.csnotk.csnolib.util.SemanticTagBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class Concept.
 */
public class Concept extends Component implements Serializable,
		Comparable<Concept> {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The fully specified name. */
	private String fullySpecifiedName;

	/** The semantic tag. */
	private String semantictag;

	/** The definition status id. */
	private EnumDefStatus definitionStatusId;

	/** The concept descriptions. */
	private List<Description> descriptions;
	
	/**
	 * Preferred name cached by getPreferredName; it stays null until the first call.
	 */
	private String prefName ;

	/**
	 * Creates an empty concept with no database lookup; ComponentFactory uses it when no id is
	 * given.
	 */
	protected Concept(){
	}

	/**
	 * Instantiates a new concept.
	 *
	 * @param definitionStatusId the definition status id
	 * @param id the concept id
	 * @param time the time
	 * @param activeStatus the active status
	 * @param moduleId the module id
	 * @throws SQLException 
	 * @throws ParseException 
	 */
	protected Concept(EnumDefStatus definitionStatusId, String id,
			Date time, int activeStatus, String moduleId) throws SQLException, ParseException {
		// Component fields are set from the arguments first, then loadConcept runs; any
		// SQLException or ParseException it raises propagates out of the constructor.
		super(id, time, activeStatus, moduleId);
		this.definitionStatusId = definitionStatusId;
		loadConcept(id);
	}

	/**
	 * No Component constructor arguments are passed here, so every field comes from
	 * populateConcept; ComponentFactory calls this for a CONCEPT with an id.
	 */
	protected Concept(String conceptId) throws SQLException,
			ParseException {
		loadConcept(conceptId);
	}

	private void loadConcept(String id) throws SQLException, ParseException {
		new QueryManager().populateConcept(id, this);
	}

	

	@Override
	public String getId() {
		return super.getId();
	}

	@Override
	public void setId(String id) {
		super.setId(id);
	}

	public String getFullySpecifiedName() {
		return fullySpecifiedName;
	}

	public void setFullySpecifiedName(String fullySpecifiedName) {
		this.fullySpecifiedName = fullySpecifiedName;
	}
	
	public String getDefinitionStatusId() {
		return definitionStatusId.getValue();
	}

	public void setDefinitionStatusId(EnumDefStatus definitionStatus) {
		definitionStatusId = definitionStatus;
	}

	@Override
	public String toString() {
		return "Concept [id=" + id + ", fullySpecifiedName="
				+ fullySpecifiedName + ", activeStatus=" + activeStatus
				+ ", semantictag=" + semantictag + ", definitionStatusId="
				+ definitionStatusId.getValue() + ", descriptions=" + descriptions
				+ "]";
	}

	

	@Override
	public int getActiveStatus() {
		return super.getActiveStatus();
	}

	@Override
	public void setActiveStatus(int activeStatus) {
		super.setActiveStatus(activeStatus);
	}

	public String getModuleId() {
		return super.getModuleId();
	}

	public void setModuleId(String moduleId) {
		super.setModuleId(moduleId);
	}

	public Date getTime() {
		return super.getTime();
	}

	public void setTime(Date time) {
		super.setTime(time);
	}

	public void setDescriptions(List<Description> descriptions) {
		this.descriptions = descriptions;
	}

	/**
	 * Queries only while the field is null, so a list set by setDescriptions or fetched earlier is
	 * returned as is without another query.
	 */
	public List<Description> getDescriptions() throws SQLException, ParseException {
		if(null == descriptions)
			descriptions = new QueryManager().getDescriptions(this.id);
		return descriptions ;
	}
	
	/**
	 * The first call queries with the given preference and stores the result; later calls return
	 * the stored name without querying, unless the stored value is still null.
	 */
	public String getPreferredName(EnumLangRefset preference) throws SQLException{
		if( null == prefName)
			prefName = new QueryManager().getPreferredName(this.id, preference);
		return prefName ;
	}
	
	/**
	 * For DESTINATION this concept is the target and each relationship's source is collected; for
	 * SOURCE, each destination is collected. Any other direction gives an empty set, and an
	 * exception is logged and ends the walk, returning whatever was gathered so far.
	 */
	public Set<Concept> getRelations(EnumRelationshipType type, EnumDirection direction) {
		QueryManager mgr = new QueryManager();
		Set<Concept> conceptSet = new HashSet<>() ;
		try {
			if(direction==EnumDirection.DESTINATION){
				for(Relationship rel : mgr.getRelationships(id, type, EnumDirection.DESTINATION)){
					conceptSet.add(rel.getSourceConcept());
				}
			}else if(direction==EnumDirection.SOURCE){
				for(Relationship rel : mgr.getRelationships(id, type, EnumDirection.SOURCE)){
					conceptSet.add(rel.getDestinationConcept());
				}

			}
		} catch (Exception e) {
			StackTraceElement elem[] = e.getStackTrace();
			String errorLog = e.getClass() + "\r\n" + "Class Name: "
					+ elem[0].getClassName() + "\r\n" + "Method Name: "
					+ elem[0].getMethodName() + "\r\n" + "Line Number: "
					+ elem[0].getLineNumber() + "\r\n" + "Message: "
					+ e.getMessage();
			Logger.logException(errorLog);
		}
		return conceptSet ;
	}

	/**
	 * Derives the tag from the fully specified name on first use and keeps it; if the builder
	 * yields null, an IllegalArgumentException is thrown, nothing is cached and the next call
	 * tries again.
	 */
	public String getSemanticTag() throws IllegalArgumentException {
		if (semantictag == null) {
			if (null == SemanticTagBuilder
					.buildSemanticTagFromString(fullySpecifiedName))
				throw new IllegalArgumentException("semantictag is null");
			else
				semantictag = SemanticTagBuilder
						.buildSemanticTagFromString(fullySpecifiedName);
		}

		return semantictag;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Combines active status, descriptions, fully specified name, id and semantic tag with the
		// usual multiply-by-31 scheme, with nulls counting as 0, matching the fields compared in
		// equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + activeStatus;
		result = prime * result
				+ ((descriptions == null) ? 0 : descriptions.hashCode());
		result = prime
				* result
				+ ((fullySpecifiedName == null) ? 0 : fullySpecifiedName
						.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((semantictag == null) ? 0 : semantictag.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Concept other = (Concept) obj;
		if (activeStatus != other.activeStatus)
			return false;
		if (descriptions == null) {
			if (other.descriptions != null)
				return false;
		} else if (!descriptions.equals(other.descriptions))
			return false;
		if (fullySpecifiedName == null) {
			if (other.fullySpecifiedName != null)
				return false;
		} else if (!fullySpecifiedName.equals(other.fullySpecifiedName))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (semantictag == null) {
			if (other.semantictag != null)
				return false;
		} else if (!semantictag.equals(other.semantictag))
			return false;
		return true;
	}

	/**
	 * Orders by fully specified name using String's case-sensitive comparison; id plays no part,
	 * so two concepts with the same name compare as 0.
	 */
	@Override
	public int compareTo(Concept other) {
		return this.getFullySpecifiedName().compareTo(
				other.getFullySpecifiedName());
	}

}
