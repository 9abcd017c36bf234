/*
 * Holds one language refset membership as a serializable bean: the component it refers to, its
 * refset, whether it is active, and the acceptability id, each kept as set.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import java.io.Serializable;

/**
 * One language refset row as a description carries it.
 */
public class RefSetMember implements Serializable {

	private static final long serialVersionUID = 1L;
	private String referencedComponentId;
	private String refSetId;
	/**
	 * This is a boxed Byte, so it stays null until set, and unboxing it to a byte then throws
	 * NullPointerException.
	 */
	private Byte activeStatus;
	private String acceptabilityId;

	public RefSetMember() {
		super();
	}

	public String getReferencedComponentId() {
		return referencedComponentId;
	}

	public void setReferencedComponentId(String referencedComponentId) {
		this.referencedComponentId = referencedComponentId;
	}

	public String getRefSetId() {
		return refSetId;
	}

	public void setRefSetId(String refSetId) {
		this.refSetId = refSetId;
	}

	public Byte getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(Byte activeStatus) {
		this.activeStatus = activeStatus;
	}

	public String getAcceptabilityId() {
		return acceptabilityId;
	}

	public void setAcceptabilityId(String acceptabilityId) {
		this.acceptabilityId = acceptabilityId;
	}

}
