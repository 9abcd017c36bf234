/*
 * Supplies SQL table names and fully qualified column names as string constants for building
 * queries. Each column constant is its table constant plus a dot plus the column name, so
 * CONCEPT_ID reads "sct2_concept.id". Because every value is built from literals with +, each is a
 * compile-time constant that Java inlines into the classes using it. Renaming a table therefore
 * needs those classes recompiled as well as this one.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

/**
 * Holds only static final Strings and has no instance state, so its members are read through the
 * class name.
 */
public class DBSchemaMapping {
	
	
	// TABLE names :
	public static final String CONCEPT ="sct2_concept";
	/**
	 * Table names are kept as separate constants so every column prefix below follows from them;
	 * changing one table name renames all of its columns.
	 */
	public static final String RELATIONSHIP ="sct2_relationship";
	public static final String DESCRIPTION = "sct2_description";
	public static final String IDENTIFIER ="sct2_identifier";
	public static final String REFSETLANG = "der2_refset_lang";
	public static final String TRANSCLOSURE ="sct2_relationships_tc" ;
        public static final String REFSET ="der2_refset";
        public static final String TEXTDEFINITION = "sct2_textdefinition";
	
	// CONCEPT fields :
	public static final String CONCEPT_ID =CONCEPT +".id";
	/**
	 * Qualified names keep columns such as id, effectiveTime, active and moduleId unambiguous when
	 * several of these tables are joined in one statement.
	 */
	public static final String CONCEPT_EFFECTIVE_TIME =CONCEPT +".effectiveTime";
	public static final String CONCEPT_ACTIVE =CONCEPT +".active";
	public static final String CONCEPT_MODULE_ID =CONCEPT +".moduleId";
	public static final String CONCEPT_DEFINITION_STATUS_ID =CONCEPT +".definitionStatusId";
	public static final String CONCEPT_DEFINITION_STATUS =CONCEPT +".definitionStatusId";

	//	RELATIONSHIP fields :
	public static final String RELATIONSHIP_ID =RELATIONSHIP +".id";
	/**
	 * RELATIONSHIP_SOURCE_ID and RELATIONSHIP_DESTINATION_ID give the two ends of a relationship
	 * row, for example "sct2_relationship.destinationId"; typeId holds the kind of link between
	 * them.
	 */
	public static final String RELATIONSHIP_EFFECTIVE_TIME =RELATIONSHIP +".effectiveTime";
	public static final String RELATIONSHIP_ACTIVE =RELATIONSHIP +".active";
	public static final String RELATIONSHIP_SOURCE_ID =RELATIONSHIP +".sourceId";
	public static final String RELATIONSHIP_DESTINATION_ID = RELATIONSHIP+ ".destinationId";
	public static final String RELATIONSHIP_RELATIONSHIP_GROUP = RELATIONSHIP+ ".relationshipGroup";
	public static final String RELATIONSHIP_TYPEID =RELATIONSHIP +".typeId";
	public static final String RELATIONSHIP_CHARACTERISTIC_TYPE_ID = RELATIONSHIP+ ".characteristicTypeId";
	public static final String RELATIONSHIP_MODIFIER_ID = RELATIONSHIP+ ".modifierId";
	public static final String RELATIONSHIP_MODULE_ID = RELATIONSHIP+ ".moduleId";

	//DESCRIPTION fields :
	public static final String DESCRIPTION_ID =DESCRIPTION +".id";
	/**
	 * Description rows point back to their concept through DESCRIPTION_CONCEPT_ID, which is how a
	 * concept's terms are joined to the concept table.
	 */
	public static final String DESCRIPTION_EFFECTIVE_TIME =DESCRIPTION +".effectiveTime";
	public static final String DESCRIPTION_ACTIVE =DESCRIPTION +".active";
	public static final String DESCRIPTION_MODULE_ID = DESCRIPTION+ ".moduleId";
	public static final String DESCRIPTION_CONCEPT_ID = DESCRIPTION+ ".conceptId";
	public static final String DESCRIPTION_LANGUAGE_CODE = DESCRIPTION+ ".languageCode";
	public static final String DESCRIPTION_TYPE_ID = DESCRIPTION+ ".typeId";
	public static final String DESCRIPTION_TERM = DESCRIPTION+ ".term";
	public static final String DESCRIPTION_CASE_SIGNIFICANCE_ID = DESCRIPTION+ ".caseSignificanceId";

	//TEXTDEFINITION fields :
	public static final String TEXTDEFINITION_ID =TEXTDEFINITION +".id";
	/**
	 * The text definition columns mirror the description columns one for one, with conceptId,
	 * languageCode, typeId, term and caseSignificanceId, so both tables can be queried in the same
	 * way.
	 */
	public static final String TEXTDEFINITION_EFFECTIVE_TIME =TEXTDEFINITION +".effectiveTime";
	public static final String TEXTDEFINITION_ACTIVE =TEXTDEFINITION +".active";
        public static final String TEXTDEFINITION_MODULEID =TEXTDEFINITION +".moduleId";
        public static final String TEXTDEFINITION_CONCEPTID =TEXTDEFINITION +".conceptId";
        public static final String TEXTDEFINITION_LANGUAGE_CODE =TEXTDEFINITION +".languageCode";
        public static final String TEXTDEFINITION_TYPE_ID =TEXTDEFINITION +".typeId";
        public static final String TEXTDEFINITION_TERM =TEXTDEFINITION +".term";
        public static final String TEXTDEFINITION_CASE_SIGNIFICANCE_ID =TEXTDEFINITION +".caseSignificanceId";
          
        
        /**
         * No plain id constant is defined for the identifier table; its rows are reached through
         * referencedComponentId together with the identifier scheme and the alternate identifier.
         */
        public static final String IDENTIFIER_IDENTIFIER_SCHEME_ID	= IDENTIFIER + ".identifierSchemeId";
	public static final String IDENTIFIER_ALTERNATE_IDENTIFIER = IDENTIFIER +".alternateIdentifier";
	public static final String IDENTIFIER_EFFECTIVE_TIME	= IDENTIFIER+".effectiveTime";
	public static final String IDENTIFIER_ACTIVE	= IDENTIFIER +".active";
	public static final String IDENTIFIER_MODULE_ID	= IDENTIFIER+".moduleId";
	public static final String IDENTIFIER_REFERENCED_COMPONENT_ID	= IDENTIFIER+ ".referencedComponentId";

	/**
	 * Language refset rows tie a description, through referencedComponentId, to a refsetId and an
	 * acceptabilityId.
	 */
	public static final String REFSETLANG_ID	= REFSETLANG+ ".id";
	public static final String REFSETLANG_EFFECTIVE_TIME	= REFSETLANG+ ".effectiveTime";
	public static final String REFSETLANG_ACTIVE	= REFSETLANG+ ".active";
	public static final String REFSETLANG_MODULE_ID	= REFSETLANG+ ".moduleId";
	public static final String REFSETLANG_REFSET_ID	= REFSETLANG+ ".refsetId";
	public static final String REFSETLANG_REFERENCED_COMPONENT_ID	= REFSETLANG+ ".referencedComponentId";
	public static final String REFSETLANG_ACCEPTABILITY_ID	= REFSETLANG+ ".acceptabilityId";

	/**
	 * The closure table has just these two columns, and each row pairs a parentId with a childId.
	 */
	public static final String TRANSCLOSURE_PARENT_ID	= TRANSCLOSURE+ ".parentId";
	public static final String TRANSCLOSURE_CHILD_ID	= TRANSCLOSURE+ ".childId";
        
        /**
         * The generic refset table has the same leading columns as the language refset but no
         * acceptabilityId.
         */
        public static final String REFSET_ID	= REFSET+ ".id";
	public static final String REFSET_EFFECTIVE_TIME = REFSET+ ".effectiveTime";
	public static final String REFSET_ACTIVE	= REFSET+ ".active";
	public static final String REFSET_MODULE_ID	= REFSET+ ".moduleId";
	public static final String REFSET_REFSET_ID	= REFSET+ ".refsetId";
	public static final String REFSET_REFERENCED_COMPONENT_ID	= REFSET+ ".referencedComponentId";
        
	
}
