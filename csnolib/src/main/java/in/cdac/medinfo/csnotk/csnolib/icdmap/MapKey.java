package in.cdac.medinfo.csnotk.csnolib.icdmap;

/**
 * This class setup a key structure matching the pattern of 
 * (1,1) (1,2) (2,1) (3,1) (3,2)
 * The first member is the map group
 * The second member is the map priority within each group
 */
class MapKey {
	
	/**
	 * equals and hashCode are not overridden, so keys are ordered only through MapKeyComparator.
	 */
	private int iGroup;
	private int iPriority;
	
	/**
	 * Leaves group and priority at 0.
	 */
	MapKey(){		
	}
	
	MapKey(int iGroup,int iPriority){
		this.iGroup=iGroup;
		this.iPriority=iPriority;
	}
	
	int getGroup() {
		return iGroup;
	}

	void setGroup(int iGroup) {
		this.iGroup = iGroup;
	}

	int getPriority() {
		return iPriority;
	}

	void setPriority(int iPriority) {
		this.iPriority = iPriority;
	}
}
