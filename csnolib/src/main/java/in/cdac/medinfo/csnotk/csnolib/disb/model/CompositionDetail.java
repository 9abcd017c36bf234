package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;

/**
 * This class holds information of each substance present in the Composition.
 * Here the data members holds information about the strength and units of that
 * substance. Illustration-Consider the composition of this combination drug Ibugesic Plus(Oral). 
 * It's composition contains Ibuprofen(400 mg) + Paracetanol(325 mg) . 
 * So, here there are instances of two CompositionDetail objects , one for each substance.
 * Composition -> CompositionDetail 1(with info related to such contains substance -Ibuprofen, its strength 
 * and units of this substance - mg's ). 
 * CompositionDetail2 - Info about Paracetanol,its strength = 325, units = mgs
 */
public class CompositionDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Strength is kept as text, e.g. "400" with unit "mg", so no numeric check or conversion
	 * happens here.
	 */
	private String substanceStrength;
	private String unit;
	/**
	 * unit and unitSctid are set independently, and nothing here keeps them consistent.
	 */
	private String unitSctid;
	private GenericDrug genericDrug;
	private SubstanceDetail substanceDetail;
	
	/**
	 * No equals or hashCode is defined, so sets such as GenericDrug.compositionDetails tell
	 * instances apart by identity. Two details with the same values are both kept.
	 */
	public CompositionDetail(){}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUnitSctid() {
		return unitSctid;
	}

	public void setUnitSctid(String unitSctid) {
		this.unitSctid = unitSctid;
	}

	public GenericDrug getGenericDrug() {
		return genericDrug;
	}

	public void setGenericDrug(GenericDrug genericDrug) {
		this.genericDrug = genericDrug;
	}

	public SubstanceDetail getSubstanceDetail() {
		return substanceDetail;
	}

	public void setSubstanceDetail(SubstanceDetail substanceDetail) {
		this.substanceDetail = substanceDetail;
	}
}
