package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;

/**
 * This POJO holds the status of the license (such as Valid, Cancelled) under
 * which a medicine is sold
 */
public class MedicineLicenseStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String licenseStatus;

	public MedicineLicenseStatus() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLicenseStatus() {
		return licenseStatus;
	}

	public void setLicenseStatus(String licenseStatus) {
		this.licenseStatus = licenseStatus;
	}

}
