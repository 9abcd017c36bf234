/*
 * Carries one result under the fixed name "result", as an optional string and a boolean. The
 * boolean-only constructor leaves the string null, and the empty constructor also leaves the
 * boolean false until the setters change them.
 */
package in.cdac.medinfo.csnotk.csnoserv.dto;

public class ValidatorDTO {

	private final String name="result";
	private String valueString;
	private boolean valueBoolean;
	
	public ValidatorDTO(){
		
	}

	public ValidatorDTO(String s, boolean b){
		valueString=s;
		valueBoolean=b;		
	}
	
	public ValidatorDTO(boolean b){
		valueBoolean=b;		
	}
	
	public String getName() {
		return name;
	}

	public String getValueString() {
		return valueString;
	}

	public boolean isValueBoolean() {
		return valueBoolean;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}
	
	
	public void setValueBoolean(boolean valueBoolean) {
		this.valueBoolean = valueBoolean;
	}
	
	
}
