/*
 * Holds one row of a simple map reference set: the reference set identifier, the Concept it refers
 * to and a target code kept as a plain string, on top of the identifier, time, status and module
 * held by Component. Both constructors are protected, so only code in this package or a subclass
 * can create one.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import java.util.Date;

public class SimpleMapRefset extends Component {
	
	protected String refSetId;
	protected Concept referencedComponent;
	protected String mapTarget;
	
	protected SimpleMapRefset() {
		super();
	}
	
	/**
	 * Passes the first four values to Component and stores the other three as given, without
	 * checks, so any of them may be null.
	 */
	protected SimpleMapRefset(String id,
							  Date effectiveTime,
							  Byte status,
							  String moduleId,
							  String refSetId,
							  Concept referencedComponent,
							  String mapTarget){

		super(id, effectiveTime, status, moduleId);		
		this.refSetId = refSetId;
		this.referencedComponent = referencedComponent;
		this.mapTarget = mapTarget;
	}
	
	/**
	 * These overrides only delegate to Component and add no behaviour.
	 */
	@Override
	public String getId() {
		return super.getId();
	}
	
	@Override
	public void setId(String id) {
		super.setId(id);
	}
	
	@Override
	public Byte getActiveStatus() {
        return super.getActiveStatus();
	}
	
	@Override
	public void setActiveStatus(Byte Status) {
		super.setActiveStatus(Status);
	}
	
	@Override
	public String getModuleId() {
		return super.getModuleId();
	}
	
	@Override
	public void setModuleId(String moduleId) {
		super.setModuleId(moduleId);
	}
	
	@Override
	public Date getTime() {
		return super.getTime();
	}

	@Override
	public void setTime(Date effectiveTime) {
		super.setTime(effectiveTime);
	}
	
	public String getRefSetId() {
		return refSetId;
	}
	
	public void setRefSetId(String refSetId) {
		this.refSetId = refSetId;
	}
	
	public Concept getreferencedComponent() {
		return referencedComponent;
	}
	
	public void setreferencedComponent(Concept referencedComponent) {
		this.referencedComponent = referencedComponent;
	}

	public String getMapTarget() {
		return mapTarget;
	}

	public void setMapTarget(String mapTarget) {
		this.mapTarget = mapTarget;
	}

}
