/*
 * Holds one generic drug record: its identifiers, dose form, route, indications, record status,
 * version and dates. It also holds the sets that link it to drug types, composition entries,
 * medicine details and descriptions. Each link is a plain field that its getter returns as is and
 * its setter replaces whole. Nothing here keeps the back references on linked objects in step.
 * toString gathers every field into one line of text.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * This POJO class holds the information of the generic drug product. A instance
 * of this POJO represents a single drug product.
 */
public class GenericDrug implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * dateOfCreation and dateOfModification are only stored. Nothing in this class fills or
	 * updates them, so a new object has both null.
	 */
	private Date dateOfCreation;
	/**
	 * Generic drug id
	 */
    private String genericId;
    private String contraIndications;
    private String doseForm;
    private String doseFormSctid;
    private String genericSctid;
    private RecordStatus recordStatus;
    private String indications;
    private String routeOfAdministration;
    private String routeOfAdministrationSctid;
    /**
     * drugTypes and composition start null, unlike the three sets created at their declarations
     * below. Callers must check them for null or call the setter first.
     */
    private Set<DrugType> drugTypes;
    private Set<GenericCompositionDetails> composition;
    /**
     * Starts at 0 and changes only through setVersion; this class never increments it.
     */
    private int version;
    private Date dateOfModification;

    /**
     * Starts as an empty HashSet, so callers can add to it at once. setGenericDrugtypeInfos
     * replaces the whole set, and passing null brings back the null case.
     */
    private Set<GenericDrugtypeInfo> genericDrugtypeInfos = new HashSet<GenericDrugtypeInfo>();
    
    /**
     * Set of CompositionDetails object, one for each substance present
     * in it. It represents the composition of the combination drugs.
     * It also stores composition of single drugs.
     */
    private Set<CompositionDetail> compositionDetails = new HashSet<CompositionDetail>();

    /**
     * Null until setMedicineDetails is called, unlike the compositionDetails and
     * genericDescriptions sets next to it, which start empty.
     */
    private Set<MedicineDetail> medicineDetails; 
    private Set<GenericDescription> genericDescriptions = new HashSet<GenericDescription>();
    
    /**
     * The index getters return the stored set itself, so adding to the returned set changes this
     * object. Both index sets start null.
     */
    public Set<DrugType> getIndexDrugTypeList() {
		return indexDrugTypeList;
	}

	public void setIndexDrugTypeList(Set<DrugType> indexDrugTypeList) {
		this.indexDrugTypeList = indexDrugTypeList;
	}

	public Set<String> getIndexSubstanceList() {
		return indexSubstanceList;
	}

	public void setIndexSubstanceList(Set<String> indexSubstanceList) {
		this.indexSubstanceList = indexSubstanceList;
	}

	/**
     * This field holds name of all substances unlike composition, which refers only to
     * composition of combination drug
     */
    private Set<String> indexSubstanceList;
    
    /**
     * This field holds list of all DrugType( Schedule-H , Schedule-H1 , OTC etc in which drug is available)
     */
    private Set<DrugType> indexDrugTypeList;

	public Date getDateOfCreation() {
		return dateOfCreation;
	}

	public void setDateOfCreation(Date dateOfCreation) {
		this.dateOfCreation = dateOfCreation;
	}

	public Set<GenericDescription> getGenericDescriptions() {
		return genericDescriptions;
	}

	public void setGenericDescriptions(Set<GenericDescription> genericDescriptions) {
		this.genericDescriptions = genericDescriptions;
	}

	public Date getDateOfModification() {
		return dateOfModification;
	}

	public void setDateOfModification(Date dateOfModification) {
		this.dateOfModification = dateOfModification;
	}
	
	/**
	 * Leaves every reference null except the three sets created at their declarations. version is
	 * 0.
	 */
	public GenericDrug() {
		
	}
	
	/**
	 * Sets only the generic id. Every other field keeps the same default as with the no-argument
	 * constructor.
	 */
	public GenericDrug(String genericId) {
		this.genericId=  genericId;
	}

	public String getGenericId() {
		return genericId;
	}

	public void setGenericId(String genericId) {
		this.genericId = genericId;
	}

	public String getContraIndications() {
		return contraIndications;
	}

	public void setContraIndications(String contraIndications) {
		this.contraIndications = contraIndications;
	}

	public String getDoseForm() {
		return doseForm;
	}

	public void setDoseForm(String doseForm) {
		this.doseForm = doseForm;
	}

	public String getDoseFormSctid() {
		return doseFormSctid;
	}

	public void setDoseFormSctid(String doseFormSctid) {
		this.doseFormSctid = doseFormSctid;
	}

	public String getGenericSctid() {
		return genericSctid;
	}

	public void setGenericSctid(String genericSctid) {
		this.genericSctid = genericSctid;
	}

	public String getIndications() {
		return indications;
	}

	public void setIndications(String indications) {
		this.indications = indications;
	}

	public String getRouteOfAdministration() {
		return routeOfAdministration;
	}

	public void setRouteOfAdministration(String routeOfAdministration) {
		this.routeOfAdministration = routeOfAdministration;
	}

	public Set<DrugType> getDrugTypes() {
		return drugTypes;
	}
	
	public Set<GenericCompositionDetails> getComposition() {
		return composition;
	}

	public void setComposition(Set<GenericCompositionDetails> composition) {
		this.composition = composition;
	}

	public void setDrugTypes(Set<DrugType> drugTypes) {
		this.drugTypes = drugTypes;
	}

	public String getRouteOfAdministrationSctid() {
		return routeOfAdministrationSctid;
	}

	public void setRouteOfAdministrationSctid(String routeOfAdministrationSctid) {
		this.routeOfAdministrationSctid = routeOfAdministrationSctid;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Set<MedicineDetail> getMedicineDetails() {
		return medicineDetails;
	}

	public void setMedicineDetails(Set<MedicineDetail> medicineDetails) {
		this.medicineDetails = medicineDetails;
	}

	/**
	 * Returns the live set. Neither GenericDrug nor CompositionDetail overrides equals, so the
	 * HashSet keeps entries by identity, and two entries with equal content are both stored.
	 */
	public Set<CompositionDetail> getCompositionDetails() {
		return compositionDetails;
	}

	public void setCompositionDetails(Set<CompositionDetail> compositionDetails) {
		this.compositionDetails = compositionDetails;
	}

	public RecordStatus getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(RecordStatus recordStatus) {
		this.recordStatus = recordStatus;
	}

	public Set<GenericDrugtypeInfo> getGenericDrugtypeInfos() {
		return genericDrugtypeInfos;
	}

	public void setGenericDrugtypeInfos(
			Set<GenericDrugtypeInfo> genericDrugtypeInfos) {
		this.genericDrugtypeInfos = genericDrugtypeInfos;
	}

	@Override
	public String toString() {
		// Each set is printed through HashSet.toString, which calls toString on every element.
		// Elements whose classes lack their own toString, such as DrugType and CompositionDetail,
		// appear as a class name and hash code. A null set prints as the word null.
		return "GenericDrug [genericId=" + genericId + ", contraIndications="
				+ contraIndications + ", doseForm=" + doseForm
				+ ", doseFormSctid=" + doseFormSctid + ", dateOfCreation="
				+ dateOfCreation + ", genericSctid=" + genericSctid
				+ ", indications=" + indications + ", routeOfAdministration="
				+ routeOfAdministration + ", composition=" + composition
				+ ", drugTypes=" + drugTypes + ", routeOfAdministrationSctid="
				+ routeOfAdministrationSctid + ", version=" + version
				+ ", medicineDetails=" + medicineDetails
				+ ", compositionDetails=" + compositionDetails
				+ ", recordStatus=" + recordStatus
				+ ", genericDrugtypeInfos=" + genericDrugtypeInfos
				+ ", indexDrugTypeList=" + indexDrugTypeList
				+ ", indexSubstanceList=" + indexSubstanceList
				+ ", dateOfModification=" + dateOfModification
				+ ", genericDescriptions=" + genericDescriptions + "]";
	}

}
