/*
 * Holds the outcome of a concept lookup, as returned by ISNOMEDAgent.getConceptDetails. It keeps
 * the identifier, FSN, status fields and lists of descriptions and relationships in mutable fields
 * behind plain getters and setters.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;

import java.util.Date;
import java.util.List;

public class ConceptDetails {

    /** The descriptions. */
    private List<CompositeDescription> descriptions;

    /** The relationships. */
    private List<Relationship> relationships;

    /** The fsn. */
    private String fsn;

    /** The concept id. */
    private String conceptId;

    /** The definition status. */
    private String definitionStatus;

    /** The active. */
    private boolean active;

    /** The effective time. */
    private Date effectiveTime;

    /** The module. */
    private String module;

    /**
     * Sets only the id and FSN. Both lists, definitionStatus, effectiveTime and module stay null,
     * and active stays false until a setter runs, so readers must expect null lists.
     */
    public ConceptDetails(String conceptId, String fsn) {
        this.conceptId = conceptId;
        this.fsn = fsn;
    }

    /**
     * Gets the descriptions.
     *
     * @return the descriptions
     */
    public List<CompositeDescription> getDescriptions() {
        // Returns the stored list reference itself, so changes made through it show up in this
        // object.
        return descriptions;
    }

    /**
     * Sets the descriptions.
     *
     * @param descriptions the new descriptions
     */
    public void setDescriptions(List<CompositeDescription> descriptions) {
        // Keeps the caller's list reference as given; later changes the caller makes to that list
        // are visible here.
        this.descriptions = descriptions;
    }

    /**
     * Gets the relationships.
     *
     * @return the relationships
     */
    public List<Relationship> getRelationships() {
        return relationships;
    }

    /**
     * Sets the relationships.
     *
     * @param relationships the new relationships
     */
    public void setRelationships(List<Relationship> relationships) {
        this.relationships = relationships;
    }

    /**
     * Gets the fsn.
     *
     * @return the fsn
     */
    public String getFsn() {
        return fsn;
    }

    /**
     * Sets the fsn.
     *
     * @param fsn the new fsn
     */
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

    /**
     * A primitive field, so it reads false whenever it was never set, which cannot be told apart
     * from an explicit inactive state.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Date is mutable and is returned as the same instance that is held.
     */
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
     * Assigns all eight fields straight from the arguments. Here fsn comes before conceptId, which
     * is the reverse of the two-argument constructor; both are Strings, so swapping them still
     * compiles, but the values end up in the wrong fields.
     */
    public ConceptDetails(
            List<CompositeDescription> descriptions,
            List<Relationship> relationships, 
            String fsn, 
            String conceptId, 
            String definitionStatus, 
            boolean active, 
            Date effectiveTime, 
            String module) {
        this.descriptions = descriptions;
        this.relationships = relationships;
        this.fsn = fsn;
        this.conceptId = conceptId;
        this.definitionStatus = definitionStatus;
        this.active = active;
        this.effectiveTime = effectiveTime;
        this.module = module;
    }

    
}
