/*
 * Holds the outcome of mapping one concept: its id, a status string and a list of MapGroup
 * objects, with plain getters and setters and no other logic.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import java.util.List;

public class MapResult {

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

	private Long conceptId;
	private String mapStatus;

	List<MapGroup> mapGroup;

	public List<MapGroup> getMapGroup() {
		return mapGroup;
	}

	public void setMapGroup(List<MapGroup> mapGroup) {
		this.mapGroup = mapGroup;
	}

}
