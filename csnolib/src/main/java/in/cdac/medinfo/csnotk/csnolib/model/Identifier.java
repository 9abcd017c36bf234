/*
 * Holds one alternate-identifier row as a serializable bean. It extends VersionedComponent with a
 * scheme id, the alternate code and the id of the component that code belongs to, each read and
 * written through plain accessors.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import java.io.Serializable;

/**
 * One identifier row: an alternate identifier (for example a LOINC code) of the scheme
 * identifierSchemeId for the component referencedComponentId.
 */
public class Identifier extends VersionedComponent implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The scheme and component ids are primitive longs, so an unset one reads as 0 rather than
	 * null.
	 */
	private long identifierSchemeId;
	private String alternateIdentifier;
	private long referencedComponentId;

	public Identifier() {
		super();
	}

	public long getIdentifierSchemeId() {
		return identifierSchemeId;
	}

	public void setIdentifierSchemeId(long identifierSchemeId) {
		this.identifierSchemeId = identifierSchemeId;
	}

	public String getAlternateIdentifier() {
		return alternateIdentifier;
	}

	public void setAlternateIdentifier(String alternateIdentifier) {
		this.alternateIdentifier = alternateIdentifier;
	}

	public long getReferencedComponentId() {
		return referencedComponentId;
	}

	public void setReferencedComponentId(long referencedComponentId) {
		this.referencedComponentId = referencedComponentId;
	}

}
