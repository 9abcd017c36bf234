/*
 * Holds one name or description of a generic drug with its language dialect and acceptability. It
 * also keeps a back link to the owning GenericDrug, which holds these objects in its
 * genericDescriptions set.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;

/**
 * This POJO class holds information of various descriptions of the generic product
 */

public class GenericDescription implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Description Id
	 */
	private String id;
	/**
	 * Actual generic name / description
	 */
	private String genericName;
	
	private String langDialect;
	
	private String acceptability;
	
	private GenericDrug genericDrug;
	
	/**
	 * The arguments come in the order name, dialect, acceptability, id, with the id last. The
	 * genericDrug link is not set here and must be filled through setGenericDrug.
	 */
	public GenericDescription(String genericName,String langDialect,String acceptability, String id){
		this.genericName = genericName;
		this.langDialect = langDialect;
		this.acceptability = acceptability;
		this.id = id;
	}
	
	public GenericDescription(){}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGenericName() {
		return genericName;
	}

	public void setGenericName(String genericName) {
		this.genericName = genericName;
	}

	public GenericDrug getGenericDrug() {
		return genericDrug;
	}

	public void setGenericDrug(GenericDrug genericDrug) {
		this.genericDrug = genericDrug;
	}

	public String getLangDialect() {
		return langDialect;
	}

	public void setLangDialect(String langDialect) {
		this.langDialect = langDialect;
	}

	public String getAcceptability() {
		return acceptability;
	}

	public void setAcceptability(String acceptability) {
		this.acceptability = acceptability;
	}
}
