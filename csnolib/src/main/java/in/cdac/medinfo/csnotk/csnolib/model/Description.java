package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumCaseSignificance;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;

import java.io.Serializable;

/**
 * Description class represents snomed description, it extends Component.
 */
public class Description extends Component implements Serializable {

	private static final long serialVersionUID = 1L;
	private String conceptId;
	private String term;
	/**
	 * The type and case significance are kept as their SCTIDs, which is what the index and the
	 * clients read.
	 */
	private String type;
	private String caseSId;
	private String langCode;
	private String isPreferredTerm;

	protected Description() {
		super();
	}

	public String getConceptId() {
		return conceptId;
	}

	public void setConceptId(String conceptId) {
		this.conceptId = conceptId;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getType() {
		return type;
	}

	/**
	 * Throws NullPointerException for a null type, as getEnum gives for an unknown type id.
	 */
	public void setType(EnumDescType type) {
		this.type = type.getValue();
	}

	public String getCaseSId() {
		return caseSId;
	}

	/**
	 * Throws NullPointerException for a null case significance.
	 */
	public void setCaseSId(EnumCaseSignificance caseSId) {
		this.caseSId = caseSId.getValue();
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getIsPreferredTerm() {
		return isPreferredTerm;
	}

	public void setIsPreferredTerm(String isPreferredTerm) {
		this.isPreferredTerm = isPreferredTerm;
	}

}
