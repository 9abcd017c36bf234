package in.cdac.medinfo.csnotk.csnoserv.rest;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptability;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumState;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnoserv.CSnoServResource;
import in.cdac.medinfo.csnotk.csnoserv.dto.ValidatorDTO;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * This ValidateController service is used to validate id and
 * return the status of id [Valid/Invalid] if the target id is valid then check the parent also
 *
 */
@Path("/validate")
public class ValidateController {

	public static final String THECONCEPT = "The concept ";

	/**
	 * This web method is used to validate id and
	 * return the status of id [Valid/Invalid] if the target id is valid then also check the
	 * parent
	 * <p>
	 * Method type: GET <br/>
	 * Access type: Public<br/>
	 *
	 * @param id Concept Id whose validation status is requird
	 * @param parentId it can be a list of Parent ID, this will help in getting
	 *                 the parent status string from validation result
	 * @param moduleId belongs to concept of provided id
	 * @return JSON
	 */

	@GET
	@Produces({"application/json;charset=utf-8"})
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/id")
	public Response validateSctId(@QueryParam("id") String id, @QueryParam("parentid") @DefaultValue("") String parentId, @QueryParam("moduleId") @DefaultValue("") String moduleId) {
		boolean isParent = true;
		StringBuilder finalMessage = new StringBuilder();
		CSnoServResource.initProperties();
		ValidatorDTO dto = new ValidatorDTO();
		try {
			Long.parseLong(id);
		} catch (NumberFormatException exception) {
			dto.setValueBoolean(false);
			dto.setValueString(THECONCEPT+id+" is not valid");
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK,
					CSnoServResource.gson.toJson(dto));
		}
		Set<CompositeDescription> compositDescription=CSnoServResource.searchService.search(id,
                EnumState.getEnum("active"),
                Arrays.asList(new String[]{"all"}),
                EnumAcceptability.getEnum("all"), -1, false,
                null, null, Boolean.parseBoolean("true"), false);
		if(compositDescription.isEmpty() )
		{
			dto.setValueBoolean(false);
			dto.setValueString(THECONCEPT+id+" is not valid");
		}
		else {
			finalMessage.append(THECONCEPT+id+" is valid");
			if (!parentId.equals("")) {
				isParent = validateParentIdList(id, parentId, finalMessage);
			}
			if (moduleId.equals("")) {
				dto.setValueBoolean(isParent);
			}
			else {
				boolean inModule=validateModuleId(moduleId,compositDescription);
				if(inModule)
				{
					finalMessage.append(";belongs to module "+moduleId);
				}else {
					finalMessage.append(";does not belong to module "+moduleId);
				}	
				dto.setValueBoolean(isParent && inModule);
			}
			dto.setValueString(finalMessage.toString());
		}
		return CORSHeaderSupport.addCORSHeader(Response.Status.OK,
				CSnoServResource.gson.toJson(dto));
	}

	private boolean validateModuleId(String moduleId, Set<CompositeDescription> descriptions) {
		for(CompositeDescription description:descriptions) {
			if(description.getModuleId().equals(moduleId)) 
				return true;
		}
		return false;
	}

	private boolean validateParentId(String conceptId, String parentId) {
		Set<Concept> list = CSnoServResource.lookupService.getRelations(conceptId.trim(), EnumRelationshipType.IS_A.getValue(), EnumDirection.SOURCE);
		for (Concept concept : list) {
			if (concept.getId().equals(parentId)) {
				return true;
			}
		}
		return false;
	}

	private boolean validateParentIdList(String conceptId, String parentString, StringBuilder message) {
		boolean isParent = false;
		String validParentId="";
		List<String> parentIdList = Arrays.asList(parentString.split("\\s{2}"));
		for (String parent : parentIdList) {
			isParent = validateParentId(conceptId, parent);
			if (isParent) {
				validParentId = parent;
				break;
			}
		}
		if (isParent) {
			message.append(";belongs to parent " + validParentId);

		} else {
			message.append(";does not belong to parent " + parentIdList.toString());

		}
		return isParent;
	}

}
