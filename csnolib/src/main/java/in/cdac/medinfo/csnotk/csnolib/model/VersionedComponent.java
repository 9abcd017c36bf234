/*
 * Abstract base holding the effective time, active status and module identifier of a versioned
 * component, read and written through plain getters and setters.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import java.util.Date;

/**
 * base class for any versionable component
 *
 */
public abstract class VersionedComponent {

	protected Date effectiveTime;
	protected Byte activeStatus;
	protected String moduleId;
	
	/**
	 * Leaves all three fields null until the setters are called.
	 */
	protected VersionedComponent(){
		
	}
	
	protected VersionedComponent(
								 Date effectiveTime,
								 Byte activeStatus,
								 String moduleId){
	
		this.effectiveTime = effectiveTime;
		this.activeStatus = activeStatus;
		this.moduleId = moduleId;
	}
	
	/**
	 * Returns the stored Date object itself, so a caller that changes it also changes this
	 * component.
	 */
	public Date getTime() {
		return effectiveTime;
	}

	public void setTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public Byte getActiveStatus() {
		return activeStatus;
	}
	
	public void setActiveStatus(Byte activeStatus) {
		this.activeStatus = activeStatus;
	}

	public String getModuleId() {
		return moduleId;
	}
	
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	
}
