package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;

/**
 * This POJO holds one part of the composition of a combination generic drug:
 * the substance by name, its strength and unit, kept as text
 */
public class GenericCompositionDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String substanceName;
	private String substanceStrength;
	private String unit;
	private GenericDrug genericDrug;

	public GenericCompositionDetails() {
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

	public String getSubstanceStrength() {
		return substanceStrength;
	}

	public void setSubstanceStrength(String substanceStrength) {
		this.substanceStrength = substanceStrength;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public GenericDrug getGenericDrug() {
		return genericDrug;
	}

	public void setGenericDrug(GenericDrug genericDrug) {
		this.genericDrug = genericDrug;
	}

}
