package in.cdac.medinfo.csnotk.csnolib.model;

/**
 * Refset class represents snomed refset component
 * 
 * 
 */
public class Refset {

	/**
	 * A plain data holder with no validation. Every field is null or 0 until its setter is called.
	 */
	private int resetActive;
	/**
	 * The count is stored as text, so it is never checked to be a number.
	 */
	private String refsetCount;
	protected String refsetType;
	protected String moduleId;
	/**
	 * Held as a Concept object, set separately from refSetId. Nothing here keeps the two in
	 * agreement.
	 */
	private Concept refsetConcept;
	protected String targetId;
	protected String refSetId;

	public int getResetActive() {
		return resetActive;
	}

	public void setResetActive(int resetActive) {
		this.resetActive = resetActive;
	}

	public Concept getRefsetConcept() {
		return refsetConcept;
	}

	public void setRefsetConcept(Concept refsetConcept) {
		this.refsetConcept = refsetConcept;
	}

	public String getRefsetType() {
		return refsetType;
	}

	public void setRefsetType(String refsetType) {
		this.refsetType = refsetType;
	}

	public String getRefsetCount() {
		return refsetCount;
	}

	public void setRefsetCount(String refsetCount) {
		this.refsetCount = refsetCount;
	}

	/**
	 * Gets the module id
	 */
	public String getModuleId() {
		return moduleId;
	}

	/**
	 * Sets the module id
	 * 
	 * @param moduleId
	 *            the module to which component belongs
	 */
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * Gets the target component id
	 */
	public String getTargetId() {
		return targetId;
	}

	/**
	 * Sets the target component id
	 * 
	 * @param targetId
	 *            the target component id
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	/**
	 * Gets the refset id
	 */
	public String getRefSetId() {
		return refSetId;
	}

	/**
	 * Sets the refset id
	 * 
	 * @param refSetId
	 *            the refset id
	 */
	public void setRefSetId(String refSetId) {
		this.refSetId = refSetId;
	}

}
