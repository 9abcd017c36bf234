package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.RelationshipTypes;

import java.io.Serializable;

/**
 * The relationships.
 * <p>
 * Relationships represent the links between concepts used to create logical
 * definitions for concepts, it is also view of a relationship.
 * </p>
 */
public class Relationship implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unique identifier
	 */
	private long id;

	/**
	 * The ID of the source concept of the related target concept.
	 */
	private long sourceConceptId;

	/**
	 * The ID of the target concept of the source concept.
	 */
	private long targetConceptId;
	
	/**
	 * The type
	 */
	private RelationshipTypes type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSourceConceptId() {
		return sourceConceptId;
	}

	public void setSourceConceptId(long sourceConceptId) {
		this.sourceConceptId = sourceConceptId;
	}

	public long getTargetConceptId() {
		return targetConceptId;
	}

	public void setTargetConceptId(long targetConceptId) {
		this.targetConceptId = targetConceptId;
	}
	
	public void setType(RelationshipTypes type) {
		this.type = type;
	}

	public RelationshipTypes getType() {
		return this.type;
	}

	@Override
	public String toString() {
		// Shows only the type name. A relationship with no type set shows as "null".
		return (getType() == null) ? "null" : getType().name();
	}

	@Override
	public int hashCode() {
		// Covers the same four fields that equals compares. Each long is folded to 32 bits as in
		// Long.hashCode.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result
				+ (int) (sourceConceptId ^ (sourceConceptId >>> 32));
		result = prime * result
				+ (int) (targetConceptId ^ (targetConceptId >>> 32));
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Relationship other = (Relationship) obj;
		if (id != other.id)
			return false;
		if (sourceConceptId != other.sourceConceptId)
			return false;
		if (targetConceptId != other.targetConceptId)
			return false;
		// Enum values are compared by identity, and two null types count as equal.
		if (type != other.type)
			return false;
		return true;
	}
	
	

}
