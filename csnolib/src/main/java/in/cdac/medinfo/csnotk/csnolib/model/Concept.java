package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.db.QueryManager;
import in.cdac.medinfo.csnotk.csnolib.util.Logger;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.SemanticTagBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Concept class represents snomed concept, it extends Component.
 * 
 */
public class Concept extends Component implements Serializable, Comparable<Concept> {

	/**
	 * Concepts
	 */
	private static final long serialVersionUID = 1L;
	private EnumDefStatus definitionStatusId;
	private String fullySpecifiedName;
	private String semantictag;
	private List<Description> descriptions;
	private String preferredName;

	protected Concept() {
		super();
	}
	
	/**
	 * Throws if the database query or the date parsing fails.
	 */
	protected Concept(String conceptId) throws SQLException, ParseException {
		super();
		loadConcept(conceptId);
	}

	protected Concept(EnumDefStatus definitionStatusId,String id,Date time,Byte activeStatus,String moduleId) throws SQLException, ParseException {
		super(id,time,activeStatus,moduleId);
		this.definitionStatusId = definitionStatusId;
		// The fields are assigned before loadConcept runs, so anything populateConcept sets
		// overrides the passed values.
		loadConcept(id);
	}
	
	/**
	 * Loads the concept with the given conceptId from the database into this
	 * object.
	 * 
	 * @throws SQLException
	 * @throws ParseException
	 */
	private void loadConcept(String conceptId) throws SQLException, ParseException {
		new QueryManager().populateConcept(conceptId, this);
	}

	/* (non-Javadoc)
	 * @see in.cdac.medinfo.csnotk.model.Component#getId()
	 */
	public String getId() {
		return super.getId();
	}

	/** Sets the concept id. 
	 * 
	 * @param id 
	 *             concept id.
	 */
	public void setId(String id) {
		super.setId(id);
	}

	/**
	 * Gets the fully specified name.
	 * 
	 * @return the fully specified name
	 */
	public String getFullySpecifiedName() {
		return fullySpecifiedName;
	}

	 
	/**
	 * Sets the fully specified name.
	 * 
	 * @param fullySpecifiedName
	 *            the fully specified name
	 */
	public void setFullySpecifiedName(String fullySpecifiedName) {
		this.fullySpecifiedName = fullySpecifiedName;
	}

	public String getDefinitionStatusId() {
		// Throws NullPointerException if no status has been set, for example on a Concept built
		// with the no-argument constructor.
		return definitionStatusId.getValue();
	}

	public void setDefinitionStatusId(EnumDefStatus definitionStatusId) {
		this.definitionStatusId = definitionStatusId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Also calls definitionStatusId.getValue(), so the same non-null status is required.
		return "Concept [id=" + id + ", fullySpecifiedName=" + fullySpecifiedName 
				+ ", preferredName=" + preferredName + ", activeStatus=" + activeStatus
				+ ", semantictag=" + semantictag
				+ ", definitionStatusId=" + definitionStatusId.getValue() + ", descriptions=" + descriptions + "]";
	}

	/** Gets the concept active status */
	public Byte getActiveStatus() {
		return super.getActiveStatus();
	}

	/**
	 * Sets the active status
	 * @param activeStatus
	 *            the active state of the component
	 */
	public void setActiveStatus(Byte activeStatus) {
		super.setActiveStatus(activeStatus);
	}
	
	/**
	 * Gets the module id
	 */
	public String getModuleId() {
		return super.getModuleId();
	}

	/**
	 * Sets the module id
	 * @param moduleId
	 *            the module to which component belongs
	 */
	public void setModuleId(String moduleId) {
		super.setModuleId(moduleId);
	}
	
	/**
	 * Gets the time stamp of the component
	 */
	public Date getTime() {
		return super.getTime();
	}

	/** Sets the component time
	 * @param date
	 *            the time stamp
	 */
	public void setTime(Date date) {
		super.setTime(date);
	}	
	
	/** Sets the concept descriptions
	 * @param descriptions
	 *            list of descriptions
	 */
	public void setDescriptions(List<Description> descriptions) {
		this.descriptions = descriptions;
	}

	/**
	 * Gets the concept descriptions from database
	 * 
	 * @return List
	 *         list of descriptions
	 */
	public List<Description> getDescriptions() throws SQLException, ParseException {

		// Loaded once and then cached. A list given through setDescriptions, even an empty one,
		// stops the query. If the query returns null, the next call queries again.
		if (null == descriptions) {
			descriptions = new QueryManager().getDescriptions(id);
		}
		return descriptions;
	}

	/**
	 * Returns null until getPreferredName(refset) or setPreferredName has filled the value.
	 */
	public String getPreferredName() {
		return preferredName;
	}

	public String getPreferredName(EnumLangRefset refset) throws SQLException {
		// The cache ignores the refset argument. The first refset asked for decides the name, and
		// later calls with another refset get the same name back.
		if (null == preferredName) {
			preferredName = new QueryManager().getPreferredName(id, refset);
		}
		return preferredName;
	}

	public void setPreferredName(String preferredName) {
		this.preferredName = preferredName;
	}

	/**
	 * Gets the concepts related to this concept by the given relationship type.
	 * 
	 * @param relType - Relationship type
	 * @param direction - DESTINATION returns the source concepts of the
	 *            relationships, SOURCE returns their destination concepts
	 * 
	 * @return - set of related concepts
	 */
	public Set<Concept> getRelations(String relType, EnumDirection direction) {
		QueryManager queryManager = new QueryManager();
    List<Relationship> relationshipList = null;
    // Related concepts are collected in a HashSet, so concepts that are equal by equals are kept
    // once.
    Set<Concept> relations = new HashSet<Concept>();
    // A direction other than DESTINATION or SOURCE gives an empty set. A query failure is logged
    // and returns whatever was collected so far.
    try {
		if (direction == EnumDirection.DESTINATION) {
			relationshipList = queryManager.getRelationships(this.getId(), relType, direction);
			for (Relationship relationship : relationshipList) {
				relations.add(relationship.getSourceConcept());				
			}
		} else if (direction == EnumDirection.SOURCE) {
			relationshipList = queryManager.getRelationships(this.getId(), relType, direction);			
			for (Relationship relationship : relationshipList) {
				relations.add(relationship.getDestinationConcept());				
			}

		}
    } catch (Exception e) {
      Logger.logException(LoggerUtility.createErrorMessage(e));
    }
		return relations;
	}
  
  public String getSemanticTag() throws IllegalArgumentException {
    if (semantictag == null) {
      // Get Semantic tag of current Concept
      semantictag = SemanticTagBuilder.buildSemanticTagFromString(this.fullySpecifiedName);
      if (semantictag == null) {
        throw new IllegalArgumentException("semantictag is null");
      }
    }
    return semantictag;
  }

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Uses the same fields as equals. Because descriptions are included, loading them through
		// getDescriptions changes the hash, so a Concept must not be loaded while it sits in a
		// hash-based collection.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activeStatus == null) ? 0 : activeStatus.hashCode());
		result = prime * result + ((descriptions == null) ? 0 : descriptions.hashCode());
		result = prime * result
				+ ((fullySpecifiedName == null) ? 0 : fullySpecifiedName.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
    	result = prime * result  + ((semantictag == null) ? 0 : semantictag.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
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
	
	@Override
	public int compareTo(Concept o) {
		// Orders by fully specified name and throws if either name is null. A TreeSet keeps only
		// one of several concepts that share a name, even if they are not equal.
		return this.getFullySpecifiedName().compareTo(o.getFullySpecifiedName());
	}
}
