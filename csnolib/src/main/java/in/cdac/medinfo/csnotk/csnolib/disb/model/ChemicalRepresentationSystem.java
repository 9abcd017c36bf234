package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;

/**
 * An instance of this POJO names a chemical representation system such as
 * SMILES, in which the value of a ChemicalRepresentation is written
 */
public class ChemicalRepresentationSystem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String systemName;

	public ChemicalRepresentationSystem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

}
