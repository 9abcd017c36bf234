package in.cdac.medinfo.csnotk.csnolib.model;

import java.util.List;

/**
 * This class is used to get the simple mapped target code(s)
 * from the simple map reference set for the specific
 * concept.
 * @see in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetResult#simpleMapRefsetGroup
 */
public class SimpleMapRefsetGroup {

	
	/**
	 * Stays null after the no-arg constructor. The constructor and setter store the caller's list
	 * itself, so later changes to that list show through here.
	 */
	List<String> simpleMappedTargetCodes;

	public SimpleMapRefsetGroup() {
		
	}
	
	public SimpleMapRefsetGroup(List<String> simpleMappedTargetCodes){
		this.simpleMappedTargetCodes = simpleMappedTargetCodes;
	}

	public List<String> getSimpleMappedTargetCodes() {
		return simpleMappedTargetCodes;
	}

	public void setSimpleMappedTargetCodes(List<String> simpleMappedTargetCodes) {
		this.simpleMappedTargetCodes = simpleMappedTargetCodes;
	}	
}
