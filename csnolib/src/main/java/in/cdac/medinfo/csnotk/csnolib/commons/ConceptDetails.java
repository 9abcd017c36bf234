/*
 * Holds the details of one concept: its descriptions, relationships, alternate identifiers, fsn,
 * id, definition status, active flag, effective time and module. Callers either build it with only
 * id and fsn and fill the rest through setters, or pass every field to the full constructor. Every
 * field can be changed after construction, and lists are kept as the references passed in.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Identifier;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;

import java.util.Date;
import java.util.List;

public class ConceptDetails {
	private List<CompositeDescription> descriptions;
	private List<Relationship> relationships;
	/**
	 * Read and written through getIdentifiers and setIdentifiers, not through accessors named
	 * after this field.
	 */
	private List<Identifier> alternateIdentifiers;
	private String fsn;
	private String conceptId;
	private String definitionStatus;
	private boolean active;
	private Date effectiveTime;
	private String module;

	/**
	 * Leaves the three lists, definitionStatus, effectiveTime and module null and active false
	 * until setters fill them.
	 */
	public ConceptDetails(String conceptId, String fsn) {
		super();
		this.conceptId = conceptId;
		this.fsn = fsn;
	}

	public List<CompositeDescription> getDescriptions() {
		return descriptions;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through getDescriptions.
	 */
	public void setDescriptions(List<CompositeDescription> descriptions) {
		this.descriptions = descriptions;
	}

	public List<Relationship> getRelationships() {
		return relationships;
	}

	public void setRelationships(List<Relationship> relationships) {
		this.relationships = relationships;
	}

	public List<Identifier> getIdentifiers() {
		return alternateIdentifiers;
	}

	public void setIdentifiers(List<Identifier> alternateIdentifiers) {
		this.alternateIdentifiers = alternateIdentifiers;
	}

	public String getFsn() {
		return fsn;
	}

	public void setFsn(String fsn) {
		this.fsn = fsn;
	}

	public String getConceptId() {
		return conceptId;
	}

	public void setConceptId(String conceptId) {
		this.conceptId = conceptId;
	}

	public String getDefinitionStatus() {
		return definitionStatus;
	}

	public void setDefinitionStatus(String definitionStatus) {
		this.definitionStatus = definitionStatus;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * Takes fsn before conceptId, the reverse of the two-argument constructor, so swapping these
	 * two String arguments still compiles.
	 */
	public ConceptDetails(List<CompositeDescription> descriptions,
			List<Relationship> relationships,
			List<Identifier> alternateIdentifiers, String fsn,
			String conceptId, String definitionStatus, boolean active,
			Date effectiveTime, String module) {
		super();
		this.descriptions = descriptions;
		this.relationships = relationships;
		this.alternateIdentifiers = alternateIdentifiers;
		this.fsn = fsn;
		this.conceptId = conceptId;
		this.definitionStatus = definitionStatus;
		this.active = active;
		this.effectiveTime = effectiveTime;
		this.module = module;
	}


}
