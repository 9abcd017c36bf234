/*
 * Holds one relationship whose target is a plain value string, not a concept, with its source
 * concept, type concept, group, characteristic type and modifier. The full constructor fills all
 * of these at once, while the no-argument one leaves them to be set later through setters. equals
 * and hashCode compare only the relationship id and the ids of the source and type concepts, so a
 * hash set keeps one entry per such triple.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumCharacteristicType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumModifier;

import java.util.Date;

/**
 * ConcreteRelationship class represents snomed ConcreteRelationship , it
 * extends Component.
 * 
 */
public class ConcreteRelationship extends Component {

	private Concept sourceConcept;
	private String destinationValue;
	private String destinationValueWithPrefix;
	/**
	 * A primitive int, so an object from the no-argument constructor has group 0 until it is set.
	 */
	private int relationshipGroup;
	private Concept type;
	private EnumCharacteristicType characteristicTypeId;
	private EnumModifier modifierId;

	/**
	 * Leaves the source, type and both enums null, and several methods below need them set before
	 * they are called.
	 */
	protected ConcreteRelationship() {
		super();
	}

	protected ConcreteRelationship(String id, Date time, Byte activeStatus,
			String moduleId, Concept sourceConcept, String destinationValue,
			int relationshipGroup, Concept type,
			EnumCharacteristicType characteristicTypeId, EnumModifier modifierId, String destinationValueWithPrefix) {
		super(id, time, activeStatus, moduleId);
		this.sourceConcept = sourceConcept;
		this.destinationValue = destinationValue;
		// Group, characteristic type, modifier and prefixed value are assigned through their
		// setters, while the other fields are assigned directly.
		this.setRelationshipGroup(relationshipGroup);
		this.type = type;
		this.setCharacteristicTypeId(characteristicTypeId);
		this.setModifierId(modifierId);
		this.setDestinationValueWithPrefix(destinationValueWithPrefix);
	}
	
  // Destination value together with its prefix
  public String getDestinationValueWithPrefix() {
    return destinationValueWithPrefix;
  }

  public void setDestinationValueWithPrefix(String destinationValueWithPrefix) {
    this.destinationValueWithPrefix = destinationValueWithPrefix;
  }

	/* (non-Javadoc)
	 * @see in.cdac.medinfo.csnotk.model.Component#getId()
	 */
	public String getId() {
		return super.getId();
	}

	/** Sets the relationship id.
	 * @param id
	 *            relationship id.
	 */
	public void setId(String id) {
		super.setId(id);
	}	
	
	/** Gets the ConcreteRelationship active status */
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
	
	public Concept getSourceConcept() {
		return sourceConcept;
	}

	public void setSourceConcept(Concept sourceConceptId) {
		this.sourceConcept = sourceConceptId;
	}

	public String getDestinationValue() {
		return destinationValue;
	}

	public void setDestinationValue(String destinationValue) {
		this.destinationValue = destinationValue;
	}

	public void setType(Concept typeId) {
		this.type = typeId;
	}

	public Concept getType() {
		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		// sourceConcept and type are dereferenced without a null check, so both must be set before
		// the object is hashed or put in a hash set.
		result = prime
				* result
				+ ((sourceConcept.getId() == null) ? 0 : sourceConcept.getId()
						.hashCode());
		// Worked number: when the id and both concept ids are null, result goes 1, then 31, then
		// 961, then 29791.
		result = prime * result
				+ ((type.getId() == null) ? 0 : type.getId().hashCode());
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
		ConcreteRelationship other = (ConcreteRelationship) obj;
		// destinationValue, group, characteristic type and modifier are not compared, so two rows
		// with the same id, source and type are equal even when their values differ, which matches
		// hashCode.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		// Like hashCode, this needs sourceConcept and type set on both objects.
		if (sourceConcept.getId() == null) {
			if (other.sourceConcept.getId() != null)
				return false;
		} else if (!sourceConcept.getId().equals(other.sourceConcept.getId()))
			return false;
		if (type.getId() == null) {
			if (other.type.getId() != null)
				return false;
		} else if (!type.getId().equals(other.type.getId()))
			return false;
		return true;
	}

	public int getRelationshipGroup() {
		return relationshipGroup;
	}

	public void setRelationshipGroup(int relationshipGroupId) {
		this.relationshipGroup = relationshipGroupId;
	}

	/**
	 * Returns the enum's string value, so it throws if characteristicTypeId was never set.
	 */
	public String getCharacteristicTypeId() {
		return characteristicTypeId.getValue();
	}

	public void setCharacteristicTypeId(
			EnumCharacteristicType characteristicTypeId) {
		this.characteristicTypeId = characteristicTypeId;
	}

	/**
	 * Returns the enum's string value, so it throws if modifierId was never set.
	 */
	public String getModifierId() {
		return this.modifierId.getValue();
	}

	public void setModifierId(EnumModifier modifierId) {
		this.modifierId = modifierId;
	}

}
