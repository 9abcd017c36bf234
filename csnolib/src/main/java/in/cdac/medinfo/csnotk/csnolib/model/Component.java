/*
 * Keeps the id, and the full constructor hands time, active status and module up to
 * VersionedComponent.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Base class of the versioned components that carry their own SCTID.
 */
public abstract class Component extends VersionedComponent implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Concept reads this field directly in equals, hashCode and toString, so setting it changes
	 * Concept equality.
	 */
	protected String id;

	protected Component() {
		super();
	}

	protected Component(String id, Date effectiveTime, Byte activeStatus, String moduleId) {
		super(effectiveTime, activeStatus, moduleId);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
