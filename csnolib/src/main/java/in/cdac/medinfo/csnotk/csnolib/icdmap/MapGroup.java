/*
 * Holds one mapped ICD code with the MapAdvice entries grouped under it. The no-argument
 * constructor starts with an empty code and an empty list. The two-argument constructor keeps the
 * caller's list itself, so addMapAdvice appends to that list and throws NullPointerException when
 * it was null.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import java.util.ArrayList;
import java.util.List;

/**
 * This class allows us to create a List of MapAdvice
 * under a particular map group.
 */
public class MapGroup {
	
	private String mappedICDCode="";
	private List<MapAdvice> mapAdvices;
	
	public MapGroup(){
		mapAdvices=new ArrayList<MapAdvice>();
	}
	
	public MapGroup(String mappedICDCode,List<MapAdvice> mapAdvices){
		this.mappedICDCode=mappedICDCode;
		this.mapAdvices=mapAdvices;
	}
	
	public String getMappedICDCode() {
		return mappedICDCode;
	}
	
	public void setMappedICDCode(String mappedICDCode) {
		this.mappedICDCode = mappedICDCode;
	}
	
	public List<MapAdvice> getMapAdvices() {
		return mapAdvices;
	}
	public void setMapAdvices(List<MapAdvice> mapAdvices) {
		this.mapAdvices = mapAdvices;
	}
	
	public void addMapAdvice(MapAdvice mapAdvice){
		mapAdvices.add(mapAdvice);
	}

}
