/*
 * Bundles a Description with concept fields and language refset data as one object; each setter
 * stores the reference it is given, so a shared Refset or RefSetMember changed elsewhere shows
 * through here.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import java.io.Serializable;

/**
 * A description together with the concept details, language refset member and refset that the
 * index and the searches carry with it.
 */
public class CompositeDescription extends Description implements Serializable {

	private static final long serialVersionUID = 1L;
	private String conceptFsn;
	private String conceptState;
	/**
	 * Held as a plain String, unlike the EnumDefStatus in Concept, so an unset value simply
	 * returns null instead of throwing.
	 */
	private String definitionStatus;
	private String hierarchy;
	private RefSetMember refSetLangMember;
	private Refset refset;

	/**
	 * The fields start null, and each getter returns null until its setter runs.
	 */
	public CompositeDescription() {
		super();
	}

	public String getConceptFsn() {
		return conceptFsn;
	}

	public void setConceptFsn(String conceptFsn) {
		this.conceptFsn = conceptFsn;
	}

	public String getConceptState() {
		return conceptState;
	}

	public void setConceptState(String conceptState) {
		this.conceptState = conceptState;
	}

	public String getDefinitionStatus() {
		return definitionStatus;
	}

	public void setDefinitionStatus(String definitionStatus) {
		this.definitionStatus = definitionStatus;
	}

	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public RefSetMember getRefSetLangMember() {
		return refSetLangMember;
	}

	public void setRefSetLangMember(RefSetMember refSetLangMember) {
		this.refSetLangMember = refSetLangMember;
	}

	public Refset getRefset() {
		return refset;
	}

	public void setRefset(Refset refset) {
		this.refset = refset;
	}

}
