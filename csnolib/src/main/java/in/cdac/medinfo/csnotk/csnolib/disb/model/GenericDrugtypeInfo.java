package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;

/**
 * This POJO class models the concept of drug types (such as Schedule-H1 etc) 
 * available for a given generic product.
 * An instance of this POJO represents the type/schedule such as 
 * Schedule-H , Schedule- H1 in which this instance of the product is available.
 */
public class GenericDrugtypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String id;
	/**
	 * Links one GenericDrug to one DrugType. With no equals or hashCode, the HashSet in
	 * GenericDrug keeps two links to the same pair as separate entries.
	 */
	private GenericDrug genericDrug;
	private DrugType drugType;
	
	public GenericDrugtypeInfo(){
		
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public GenericDrug getGenericDrug() {
		return genericDrug;
	}

	public void setGenericDrug(GenericDrug genericDrug) {
		this.genericDrug = genericDrug;
	}

	public DrugType getDrugType() {
		return drugType;
	}

	public void setDrugType(DrugType drugType) {
		this.drugType = drugType;
	}

}
