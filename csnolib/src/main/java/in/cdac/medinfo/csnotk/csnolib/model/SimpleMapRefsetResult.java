package in.cdac.medinfo.csnotk.csnolib.model;

/**
 * This class is used to show what are the simple mapped target code(s) for the source concept Ids.  
 * @see in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetGroup simpleMapRefsetGroup
 */
public class SimpleMapRefsetResult {

	/**
	 * Every field stays null until its setter runs. This class does not check that the group
	 * matches conceptId or mapStatus.
	 */
	private Long conceptId;
	/**
	 * A free-form string with no value check here.
	 */
	private String mapStatus;
	private SimpleMapRefsetGroup simpleMapRefsetGroup;
	
	public Long getConceptId() {
		return conceptId;
	}
	public void setConceptId(Long conceptId) {
		this.conceptId = conceptId;
	}
	public String getMapStatus() {
		return mapStatus;
	}
	public void setMapStatus(String mapStatus) {
		this.mapStatus = mapStatus;
	}
	public SimpleMapRefsetGroup getSimpleMapRefsetGroup() {
		return simpleMapRefsetGroup;
	}
	public void setSimpleMapRefsetGroup(SimpleMapRefsetGroup simpleMapRefsetGroup) {
		this.simpleMapRefsetGroup = simpleMapRefsetGroup;
	}
	
	
	
}
