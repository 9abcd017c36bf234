package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumCharacteristicType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumModifier;

import java.util.Date;

/**
 *  This class records a relationship between two concepts. 
 */
public class Relationship extends Component {
	
	/**
	 * equals() and hashCode() call getId() on sourceConcept, destinationConcept and type without
	 * null checks, so all three must be set before a Relationship is hashed or compared.
	 */
	private Concept sourceConcept;
	private Concept destinationConcept;
	private int relationshipGroup;
	private Concept type;
	private EnumCharacteristicType characteristicTypeId;
	private EnumModifier modifierId;
	/**
	 * Stays false when the protected no-arg constructor is used.
	 */
	private boolean isConcreteRelationship = false;
	
	/**
	 * Leaves the concepts and enums null. Set them before calling equals(), hashCode(),
	 * getCharacteristicTypeId() or getModifierId().
	 */
	protected Relationship(){
		super();
	}
	
	/**
	 * Relationship Constructor.
	 * 
	 * @param id									Relationship identifier.
	 * @param effectiveTime							The effectiveTime attribute 
	 * 												records the date of the earliest release in which a row was or is to be published.
	 * @param status								The component is currently either active or inactive.
	 * @param moduleId								The identifier of the SNOMED CT module (component) in which the 
	 * 												component is defined. moduleId SHALL be the identifier of a Module concept.
	 * @param sourceConcept							The source concept of this relationship.
	 * @param destinationConcept					The destination concept of this relationship.
	 * @param relationshipGroup						To differentiate between the different roles played by the sourceId.
	 * @param type									A relationship type.
	 * @param characteristicTypeId					Definition of the relationship ancestor.
	 * @param modifierId							An existential restriction modifier.
	 * @param isConcreteRelationship				Whether this is a concrete relationship.
	 */
	public Relationship(String id,
						Date effectiveTime,
						Byte status,
						String moduleId,
						Concept sourceConcept,
						Concept destinationConcept,
						int relationshipGroup,
						Concept type,
						EnumCharacteristicType characteristicTypeId,
						EnumModifier modifierId,
						boolean isConcreteRelationship) {
		
		super(id, effectiveTime, status, moduleId);
		
		this.sourceConcept = sourceConcept;
		this.destinationConcept = destinationConcept;
		this.relationshipGroup = relationshipGroup;
		this.type = type;
		this.characteristicTypeId = characteristicTypeId;
		this.modifierId = modifierId;
		this.isConcreteRelationship = isConcreteRelationship;
	}
	
	public boolean isConcreteRelationship() {
		return isConcreteRelationship;
	}
	
	public void setConcreteRelationship(boolean isConcreteRelationship) {
		this.isConcreteRelationship = isConcreteRelationship;
	}
	
	@Override
	public String getId() {
		return super.getId();
	}
	
	@Override
	public void setId(String id) {
		super.setId(id);
	}
	
	@Override
	public Byte getActiveStatus() {
		return super.getActiveStatus();
	}
	
	@Override
	public void setActiveStatus(Byte status) {
		super.setActiveStatus(status);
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
	public void setTime(Date effectiveTime) {
		super.setTime(effectiveTime);
	}
	
	public Concept getSourceConcept() {
		return sourceConcept;
	}
	
	public void setSourceConcept(Concept sourceConcept) {
		this.sourceConcept = sourceConcept;
	}
	
	public Concept getDestinationConcept() {
		return destinationConcept;
	}
	
	public void setDestinationConcept(Concept destinationConcept) {
		this.destinationConcept = destinationConcept;
	}
	
	public void setType(Concept type) {
		this.type = type;
	}
	
	public Concept getType() {
		return type;
	}
	
	/**
	 * Identity is the relationship id plus the ids of source, destination and type. Group,
	 * characteristic type, modifier, concrete flag, status, module and time are left out, so rows
	 * differing only in those hash alike. This matches equals().
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		// A null id hashes as 0, so relationships with no id are told apart only by their concept
		// ids.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((sourceConcept.getId() == null) ? 0 : sourceConcept.getId().hashCode());
		result = prime * result + ((destinationConcept.getId() == null) ? 0 : destinationConcept.getId().hashCode());
		result = prime * result + ((type.getId() == null) ? 0 : type.getId().hashCode());
		return result;
	}
	
	/**
	 * Compares the same four ids as hashCode(). Any change here must be made there too.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Uses an exact class match, so a subclass instance never equals a plain Relationship.
		if (getClass() != obj.getClass()) return false;
		Relationship other = (Relationship) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		if (sourceConcept.getId() == null) {
			if (other.sourceConcept.getId() != null) return false;
		} else if (!sourceConcept.getId().equals(other.sourceConcept.getId())) return false;
		if (destinationConcept.getId() == null) {
			if (other.destinationConcept.getId() != null) return false;
		} else if (!destinationConcept.getId().equals(other.destinationConcept.getId())) return false;
		if (type.getId() == null) {
			if (other.type.getId() != null) return false;
		} else if (!type.getId().equals(other.type.getId())) return false;
		return true;
	}
	
	public int getRelationshipGroup() {
		return relationshipGroup;
	}
	
	public void setRelationshipGroup(int relationshipGroup) {
		this.relationshipGroup = relationshipGroup;
	}
	
	/**
	 * Returns the enum's string value rather than the enum itself. The field must be non-null.
	 */
	public String getCharacteristicTypeId() {
		return characteristicTypeId.getValue();
	}
	
	public void setCharacteristicTypeId(EnumCharacteristicType characteristicTypeId) {
		this.characteristicTypeId = characteristicTypeId;
	}
	
	/**
	 * Same rule as getCharacteristicTypeId(): the modifier must be set or the call fails.
	 */
	public String getModifierId() {
		return modifierId.getValue();
	}
	
	public void setModifierId(EnumModifier modifierId) {
		this.modifierId = modifierId;
	}
	
}
