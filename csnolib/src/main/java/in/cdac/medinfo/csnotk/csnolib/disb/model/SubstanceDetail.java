/*
 * Carries one substance record from the DISB service. DISBAgent.getSubstanceDetailObj fills it
 * through Gson from the first element of the JSON array the service returns. Gson matches these
 * fields to JSON keys by name, so renaming a field silently drops that value from parsed records.
 * The class has no logic beyond storing and returning values.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * This POJO holds the information of a substance (such as Paracetamol): its
 * names, its chemical representations and the compositions it is part of
 */
public class SubstanceDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String substanceName;
	private String substanceSctid;
	/**
	 * An int, so a record whose JSON has no version reads as 0 rather than null, and 0 cannot be
	 * told apart from a real version 0.
	 */
	private int version;
	private RecordStatus recordStatus;
	/**
	 * Both dates are stored and returned as the same mutable Date objects, so changing one through
	 * its getter changes this record too.
	 */
	private Date dateOfCreation;
	private Date dateOfModification;
	/**
	 * Gson builds these sets from JSON arrays. A missing key leaves the field null rather than an
	 * empty set, so callers must check for null before they iterate.
	 */
	private Set<SubstanceDescription> substanceDescriptions;
	private Set<ChemicalRepresentation> chemicalRepresentations;
	private Set<CompositionDetail> compositionDetails;

	public SubstanceDetail() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubstanceName() {
		return substanceName;
	}

	public void setSubstanceName(String substanceName) {
		this.substanceName = substanceName;
	}

	public String getSubstanceSctid() {
		return substanceSctid;
	}

	public void setSubstanceSctid(String substanceSctid) {
		this.substanceSctid = substanceSctid;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public RecordStatus getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(RecordStatus recordStatus) {
		this.recordStatus = recordStatus;
	}

	public Date getDateOfCreation() {
		return dateOfCreation;
	}

	public void setDateOfCreation(Date dateOfCreation) {
		this.dateOfCreation = dateOfCreation;
	}

	public Date getDateOfModification() {
		return dateOfModification;
	}

	public void setDateOfModification(Date dateOfModification) {
		this.dateOfModification = dateOfModification;
	}

	public Set<SubstanceDescription> getSubstanceDescriptions() {
		return substanceDescriptions;
	}

	/**
	 * Keeps the caller's set itself rather than a copy, as do the other two set setters.
	 */
	public void setSubstanceDescriptions(Set<SubstanceDescription> substanceDescriptions) {
		this.substanceDescriptions = substanceDescriptions;
	}

	public Set<ChemicalRepresentation> getChemicalRepresentations() {
		return chemicalRepresentations;
	}

	public void setChemicalRepresentations(Set<ChemicalRepresentation> chemicalRepresentations) {
		this.chemicalRepresentations = chemicalRepresentations;
	}

	public Set<CompositionDetail> getCompositionDetails() {
		return compositionDetails;
	}

	public void setCompositionDetails(Set<CompositionDetail> compositionDetails) {
		this.compositionDetails = compositionDetails;
	}

}
