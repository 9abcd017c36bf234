/*
 * Holds one name or spelling of a substance with its language dialect, acceptability and a link to
 * the SubstanceDetail it describes. The two-argument constructor fills only the id and name.
 * Dialect, acceptability and the link stay null until set.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;

/**
 * This POJO holds information about Substances such as their alternative names/spellings 
 */

public class SubstanceDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The class overrides neither equals nor hashCode, so descriptions with the same id are still
	 * separate objects in any collection.
	 */
	private String id;
	
	/**
	 * This field holds one of the names/spelling of the Substance represented by this POJO
	 */
	private String substanceName;
	
	private SubstanceDetail substanceDetail;
	
	private String langDialect;
	
	private String acceptability;
	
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

	public SubstanceDescription(){}

	/**
	 * Takes the id first and the name second, the reverse of GenericDescription's constructor,
	 * which puts the id last.
	 */
	public SubstanceDescription(String id, String name){
			this.id = id;
			this.substanceName = name;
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

	public void setSubstanceName(String name) {
		this.substanceName = name;
	}

	public SubstanceDetail getSubstanceDetail() {
		return substanceDetail;
	}

	public void setSubstanceDetail(SubstanceDetail substanceDetail) {
		this.substanceDetail = substanceDetail;
	}

}
