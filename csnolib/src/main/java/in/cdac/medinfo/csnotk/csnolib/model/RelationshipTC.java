/*
 * Holds one transitive closure row as a serializable bean: a String parent id, the whole child
 * Concept, a child count and an immediate-child marker.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import java.io.Serializable;

/**
 * One transitive closure row: childConcept lies below parentId, and isImmediateChildren tells
 * whether it is a direct child.
 */
public class RelationshipTC implements Serializable {

	private static final long serialVersionUID = 1L;
	private String parentId;
	/**
	 * Serializing a row also serializes this Concept, so Concept must itself be Serializable or
	 * writing fails.
	 */
	private Concept childConcept;
	private int countOfChildrens;
	/**
	 * This is a short rather than a boolean, so it defaults to 0 when unset, and this class checks
	 * no range.
	 */
	private short isImmediateChildren;

	public RelationshipTC() {
		super();
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Concept getChildConcept() {
		return childConcept;
	}

	public void setChildConcept(Concept childConcept) {
		this.childConcept = childConcept;
	}

	public int getCountOfChildrens() {
		return countOfChildrens;
	}

	public void setCountOfChildrens(int countOfChildrens) {
		this.countOfChildrens = countOfChildrens;
	}

	public short getIsImmediateChildren() {
		return isImmediateChildren;
	}

	public void setIsImmediateChildren(short isImmediateChildren) {
		this.isImmediateChildren = isImmediateChildren;
	}

}
