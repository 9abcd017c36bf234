package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;

/**
 * This POJO holds the status of a DISB record (such as Active, Inactive) that
 * GenericDrug, MedicineDetail, Manufacturer and SubstanceDetail refer to
 */
public class RecordStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String status;

	public RecordStatus() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
