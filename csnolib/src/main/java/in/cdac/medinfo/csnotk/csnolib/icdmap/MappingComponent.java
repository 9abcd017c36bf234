/*
 * Holds one row of the ICD map table as a plain value object. QueryManager builds it with the
 * no-argument constructor and calls each setter in the table's column order, while the
 * thirteen-argument constructor takes the same fields in that same order.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import java.util.Date;

class MappingComponent {
	/**
	 * Kept as text while the other identifiers are numbers, because QueryManager reads this column
	 * as a string.
	 */
	private String id;
	/**
	 * Parsed by QueryManager from an eight-digit yyyyMMdd string.
	 */
	private Date effectiveTime;
	/**
	 * Set from the ACTIVE column; the QueryManager lookups by concept keep only rows whose active
	 * value equals MappingConstants.ACTIVE, which is 1.
	 */
	private byte active;
	private long moduleId;
	private long refsetId;
	private long referencedComponentId;
	/**
	 * Group and priority order the rows returned by getMappingSet, mapGroup first and then
	 * mapPriority.
	 */
	private int mapGroup;
	private int mapPriority;
	private String mapRule;
	private String mapAdvice;
	private String mapTarget;
	private long correlationId;
	/**
	 * Compared in getMappingSet with the two category constants of MappingConstants.
	 */
	private long mapCategoryId;

	MappingComponent() {

	}

	MappingComponent(String id, Date effectiveTime, byte active, long moduleId,
			long refsetId, long referencedComponentId, int mapGroup,
			int mapPriority, String mapRule, String mapAdvice,
			String mapTarget, long correlationId, long mapCategoryId) {
		this.id = id;
		this.effectiveTime = effectiveTime;
		this.active = active;
		this.moduleId = moduleId;
		this.refsetId = refsetId;
		this.referencedComponentId = referencedComponentId;
		this.mapGroup = mapGroup;
		this.mapPriority = mapPriority;
		this.mapRule = mapRule;
		this.mapAdvice = mapAdvice;
		this.mapTarget = mapTarget;
		this.correlationId = correlationId;
		this.mapCategoryId = mapCategoryId;

	}

	String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

	Date getEffectiveTime() {
		return effectiveTime;
	}

	void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	byte getActive() {
		return active;
	}

	void setActive(byte active) {
		this.active = active;
	}

	long getModuleId() {
		return moduleId;
	}

	void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	long getRefsetId() {
		return refsetId;
	}

	void setRefsetId(long refsetId) {
		this.refsetId = refsetId;
	}

	long getReferencedComponentId() {
		return referencedComponentId;
	}

	void setReferencedComponentId(long referencedComponentId) {
		this.referencedComponentId = referencedComponentId;
	}

	int getMapGroup() {
		return mapGroup;
	}

	void setMapGroup(int mapGroup) {
		this.mapGroup = mapGroup;
	}

	int getMapPriority() {
		return mapPriority;
	}

	void setMapPriority(int mapPriority) {
		this.mapPriority = mapPriority;
	}

	String getMapRule() {
		return mapRule;
	}

	void setMapRule(String mapRule) {
		this.mapRule = mapRule;
	}

	String getMapAdvice() {
		return mapAdvice;
	}

	void setMapAdvice(String mapAdvice) {
		this.mapAdvice = mapAdvice;
	}

	String getMapTarget() {
		return mapTarget;
	}

	void setMapTarget(String mapTarget) {
		this.mapTarget = mapTarget;
	}

	long getCorrelationId() {
		return correlationId;
	}

	void setCorrelationId(long correlationId) {
		this.correlationId = correlationId;
	}

	long getMapCategoryId() {
		return mapCategoryId;
	}

	void setMapCategoryId(long mapCategoryId) {
		this.mapCategoryId = mapCategoryId;
	}

}
