package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;

/**
 * In the POJO class ChemicalRepresentationSystem, refers to the representation of value
 * system eg SMILES(Simplified molecular line entry system).
 * In the POJO class ChemicalRepresentation, field chemicalRepresentationSystem 
 * references an instance of ChemicalRepresentaionSystem like SMILES.
 * In POJO Class chemicalRepresentation, field value holds the actual value/chemical 
 * representation of the system eg a smile string.
 * For details on SMILES see this link:
 * http://en.wikipedia.org/wiki/Simplified_molecular_input_line_entry_specification
 */

public class ChemicalRepresentation implements Serializable {

	/**
	 * Instances are serialized, and changing this value stops earlier serialized forms from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;
	private String value;
	private String id;
	private ChemicalRepresentationSystem chemicalRepresentationSystem;
	private SubstanceDetail substanceDetail;
	/**
	 * Holds the system as plain text, apart from chemicalRepresentationSystem. Setting one never
	 * updates the other.
	 */
	private String chemRepresentationSystem;
	
	/**
	 * Leaves id and both system fields null.
	 */
	public ChemicalRepresentation(String value){
		super();
		this.value = value;
	}
	
	public ChemicalRepresentation(){}
	
	/**
	 * Sets value and the text field chemRepresentationSystem only. The
	 * chemicalRepresentationSystem object stays null.
	 */
	public ChemicalRepresentation(String chemicalRep,String chemRepSys){
		this.value = chemicalRep;
		this.chemRepresentationSystem = chemRepSys;
	}
	public String getChemRepresentationSystem() {
		return chemRepresentationSystem;
	}
	public void setChemRepresentationSystem(String chemRepresentationSystem) {
		this.chemRepresentationSystem = chemRepresentationSystem;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public ChemicalRepresentationSystem getChemicalRepresentationSystem() {
		return chemicalRepresentationSystem;
	}
	public void setChemicalRepresentationSystem(
			ChemicalRepresentationSystem chemicalRepresentationSystem) {
		this.chemicalRepresentationSystem = chemicalRepresentationSystem;
	}
	
	public SubstanceDetail getSubstanceDetail() {
		return substanceDetail;
	}

	public void setSubstanceDetail(SubstanceDetail substanceDetail) {
		this.substanceDetail = substanceDetail;
	}
	
}
