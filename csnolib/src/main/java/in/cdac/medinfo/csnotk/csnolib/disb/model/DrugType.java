/*
 * Holds one drug type or schedule: its id, name and sctid, plus a list of GenericDrugtypeInfo
 * links back to generic drugs. The constructors fill only the name, or the sctid and name. The id
 * and the list stay null until their setters run.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;
import java.util.List;

/**
 * An instance of this POJO class represents the type/schedule such as 
 * Schedule-H , Schedule- H1 in which the drug is available
 */

public class DrugType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String typeName;
	private String sctid;
	/**
	 * Null until set. The class overrides neither equals nor hashCode, so two DrugType objects
	 * with the same sctid are still separate members of any Set that holds them.
	 */
	private List<GenericDrugtypeInfo> genericDrugtypeInfos;
	
	public DrugType(String typeName) {
		super();
		this.typeName = typeName;
	}
	
	public DrugType(String sctid,String typeName){
		this.sctid = sctid;
		this.typeName = typeName;
	}
	
	public DrugType(){}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSctid() {
		return sctid;
	}

	public void setSctid(String sctid) {
		this.sctid = sctid;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public List<GenericDrugtypeInfo> getGenericDrugtypeInfos() {
		return genericDrugtypeInfos;
	}

	public void setGenericDrugtypeInfos(
			List<GenericDrugtypeInfo> genericDrugtypeInfos) {
		this.genericDrugtypeInfos = genericDrugtypeInfos;
	}

}
