/*
 * Holds three groups of static strings used to build SQL text: final table names, final
 * "table.column" names derived from them, and non-final current-id strings that start at "0". The
 * table and column constants are static final Strings set from constant expressions, so the
 * compiler copies their values into every class that reads them. A change here therefore reaches a
 * user only after that user is recompiled. The mutable strings are plain static fields that any
 * class can reassign, so every reader in the JVM sees the last value written.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

/**
 * Table names, and "table.column" names built from them, for writing SQL by string concatenation.
 * Qualified names let one query join several tables that share column names such as id, active and
 * moduleId.
 */
public class DBSchemaMapping {

	/**
	 * Every query in DBUtil puts these names into the SQL text unquoted, so each must match the
	 * database table name exactly. Renaming one changes every query that uses it.
	 */
	public static final String CONCEPT = "sct2_concept";
	/**
	 * The DBUtil methods shown write table names such as "sct2_description" and "der2_refset_lang"
	 * as literals in their SQL instead of reading these constants. getTotalRows chooses its join
	 * branch by comparing against those literals, so passing DESCRIPTION or TEXTDEFINITION there
	 * takes the language-refset join.
	 */
	public static final String DESCRIPTION = "sct2_description";
	public static final String IDENTIFIER = "sct2_identifier";
	public static final String RELATIONSHIP = "sct2_relationship";
	public static final String REFSETLANG = "der2_refset_lang";
	/**
	 * The name has "relationships" in the plural, unlike RELATIONSHIP, and getTotalRows compares
	 * against this exact text to choose its module-filtered count.
	 */
	public static final String TRANSCLOSURE = "sct2_relationships_tc";
	public static final String REFSET = "der2_refset";
	/**
	 * The lower-case prefix carries into the column constants below, so cREFSET_ID and REFSET_ID
	 * differ only in that first letter.
	 */
	public static final String cREFSET = "der2_crefset";
	public static final String TEXTDEFINITION = "sct2_textdefinition";
	public static final String SIMPLEMAP = "der2_refset_simplemap";
	public static final String CONCRETE_RELATIONSHIP = "sct2_concrete_relationship";
	//current id of the table;
	public static  String  DESCRIPTION_TEXTDEFINITION_CURRENTID = "0";
	/**
	 * These are not final: each starts at "0", any class may overwrite it, and all threads share
	 * the one value. They are Strings even when they hold a numeric id, so compare them with
	 * equals rather than ==.
	 */
	public static  String  RELATIONSHIP_CURRENTID = "0";
	public static  String  CONCRETE_RELATIONSHIP_CURRENTID = "0";
	public static  String  TRANSCLOSURE_CURRENTID = "0";
	//second key of the current row, where the id alone is shared by several rows
	public static  String  DESCRIPTION_TEXTDEFINITION_CURRENTREFSETID = "0";
	public static  String  TRANSCLOSURE_CURRENTPARENTID = "0";
	
	/**
	 * Each column constant is its table constant, a dot and the column name. For example,
	 * CONCEPT_ID is "sct2_concept.id".
	 */
	public static final String CONCEPT_ID= CONCEPT+"."+"id";
	/**
	 * These initializers run once, at class initialization, in the order written and after
	 * CONCEPT. Moving a column constant above the table constant it reads would be a compile
	 * error, because that is an illegal forward reference.
	 */
	public static final String CONCEPT_EFFECTIVE_TIME= CONCEPT+"."+"effectiveTime";
	public static final String CONCEPT_ACTIVE= CONCEPT+"."+"active";
	public static final String CONCEPT_MODULE_ID= CONCEPT+"."+"moduleId";
	public static final String CONCEPT_DEFINITION_STATUS_ID= CONCEPT+"."+"definitionStatusId";
	/**
	 * This resolves to the same string as CONCEPT_DEFINITION_STATUS_ID,
	 * "sct2_concept.definitionStatusId".
	 */
	public static final String CONCEPT_DEFINITION_STATUS= CONCEPT+"."+"definitionStatusId";

	/**
	 * The relationship columns include destinationId and the id-valued typeId,
	 * characteristicTypeId and modifierId. A join with sct2_concrete_relationship needs these
	 * qualified names, because that table has the same column names except for the destination.
	 */
	public static final String RELATIONSHIP_ID= RELATIONSHIP+"."+"id";
	public static final String RELATIONSHIP_EFFECTIVE_TIME= RELATIONSHIP+"."+"effectiveTime";
	public static final String RELATIONSHIP_ACTIVE= RELATIONSHIP+"."+"active";
	public static final String RELATIONSHIP_SOURCE_ID= RELATIONSHIP+"."+"sourceId";
	public static final String RELATIONSHIP_DESTINATION_ID= RELATIONSHIP+"."+"destinationId";
	public static final String RELATIONSHIP_RELATIONSHIP_GROUP= RELATIONSHIP+"."+"relationshipGroup";
	public static final String RELATIONSHIP_TYPEID= RELATIONSHIP+"."+"typeId";
	public static final String RELATIONSHIP_CHARACTERISTIC_TYPE_ID= RELATIONSHIP+"."+"characteristicTypeId";
	public static final String RELATIONSHIP_MODIFIER_ID= RELATIONSHIP+"."+"modifierId";
	public static final String RELATIONSHIP_MODULE_ID= RELATIONSHIP+"."+"moduleId";
	
	/**
	 * Description and text-definition constants name the same nine columns in two tables, so a
	 * query that joins both needs these qualified forms to tell term or conceptId apart.
	 */
	public static final String DESCRIPTION_ID= DESCRIPTION+"."+"id";
	public static final String DESCRIPTION_EFFECTIVE_TIME= DESCRIPTION+"."+"effectiveTime";
	public static final String DESCRIPTION_ACTIVE= DESCRIPTION+"."+"active";
	public static final String DESCRIPTION_MODULE_ID= DESCRIPTION+"."+"moduleId";
	public static final String DESCRIPTION_CONCEPT_ID= DESCRIPTION+"."+"conceptId";
	public static final String DESCRIPTION_LANGUAGE_CODE= DESCRIPTION+"."+"languageCode";
	public static final String DESCRIPTION_TYPE_ID= DESCRIPTION+"."+"typeId";
	public static final String DESCRIPTION_TERM= DESCRIPTION+"."+"term";
	public static final String DESCRIPTION_CASE_SIGNIFICANCE_ID= DESCRIPTION+"."+"caseSignificanceId";

	public static final String TEXTDEFINITION_ID= TEXTDEFINITION+"."+"id";
	public static final String TEXTDEFINITION_EFFECTIVE_TIME= TEXTDEFINITION+"."+"effectiveTime";
	public static final String TEXTDEFINITION_ACTIVE= TEXTDEFINITION+"."+"active";
	/**
	 * Unlike DESCRIPTION_MODULE_ID and DESCRIPTION_CONCEPT_ID, TEXTDEFINITION_MODULEID and
	 * TEXTDEFINITION_CONCEPTID have no underscore before ID, so a search by name must try both
	 * spellings.
	 */
	public static final String TEXTDEFINITION_MODULEID= TEXTDEFINITION+"."+"moduleId";
	public static final String TEXTDEFINITION_CONCEPTID= TEXTDEFINITION+"."+"conceptId";
	public static final String TEXTDEFINITION_LANGUAGE_CODE= TEXTDEFINITION+"."+"languageCode";
	public static final String TEXTDEFINITION_TYPE_ID= TEXTDEFINITION+"."+"typeId";
	public static final String TEXTDEFINITION_TERM= TEXTDEFINITION+"."+"term";
	public static final String TEXTDEFINITION_CASE_SIGNIFICANCE_ID= TEXTDEFINITION+"."+"caseSignificanceId";

	/**
	 * No id constant is defined for the identifier table. Its mapped columns start at
	 * identifierSchemeId.
	 */
	public static final String IDENTIFIER_IDENTIFIER_SCHEME_ID= IDENTIFIER+"."+"identifierSchemeId";
	public static final String IDENTIFIER_ALTERNATE_IDENTIFIER= IDENTIFIER+"."+"alternateIdentifier";
	public static final String IDENTIFIER_EFFECTIVE_TIME= IDENTIFIER+"."+"effectiveTime";
	public static final String IDENTIFIER_ACTIVE= IDENTIFIER+"."+"active";
	public static final String IDENTIFIER_MODULE_ID= IDENTIFIER+"."+"moduleId";
	public static final String IDENTIFIER_REFERENCED_COMPONENT_ID= IDENTIFIER+"."+"referencedComponentId";

	/**
	 * The language refset links a description, through referencedComponentId, to an
	 * acceptabilityId. DBUtil joins sct2_description.id to der2_refset_lang.referencedComponentId
	 * in the same way.
	 */
	public static final String REFSETLANG_ID= REFSETLANG+"."+"id";
	public static final String REFSETLANG_EFFECTIVE_TIME= REFSETLANG+"."+"effectiveTime";
	public static final String REFSETLANG_ACTIVE= REFSETLANG+"."+"active";
	public static final String REFSETLANG_MODULE_ID= REFSETLANG+"."+"moduleId";
	public static final String REFSETLANG_REFSET_ID= REFSETLANG+"."+"refsetId";
	public static final String REFSETLANG_REFERENCED_COMPONENT_ID= REFSETLANG+"."+"referencedComponentId";
	public static final String REFSETLANG_ACCEPTABILITY_ID= REFSETLANG+"."+"acceptabilityId";
	
	/**
	 * Only the parent and child columns are mapped for the closure table.
	 */
	public static final String TRANSCLOSURE_PARENT_ID= TRANSCLOSURE+"."+"parentId";
	public static final String TRANSCLOSURE_CHILD_ID= TRANSCLOSURE+"."+"childId";

	/**
	 * The simple refset has no target or acceptability column. SIMPLEMAP below adds mapTarget, and
	 * cREFSET adds targetId, to the same shared columns.
	 */
	public static final String REFSET_ID= REFSET+"."+"id";
	public static final String REFSET_EFFECTIVE_TIME= REFSET+"."+"effectiveTime";
	public static final String REFSET_ACTIVE= REFSET+"."+"active";
	public static final String REFSET_MODULE_ID= REFSET+"."+"moduleId";
	public static final String REFSET_REFSET_ID= REFSET+"."+"refsetId";
	public static final String REFSET_REFERENCED_COMPONENT_ID= REFSET+"."+"referencedComponentId";

	public static final String SIMPLEMAP_ID= SIMPLEMAP+"."+"id";
	public static final String SIMPLEMAP_EFFECTIVE_TIME= SIMPLEMAP+"."+"effectiveTime";
	public static final String SIMPLEMAP_ACTIVE= SIMPLEMAP+"."+"active";
	public static final String SIMPLEMAP_MODULE_ID= SIMPLEMAP+"."+"moduleId";
	public static final String SIMPLEMAP_REFSET_ID= SIMPLEMAP+"."+"refsetId";
	public static final String SIMPLEMAP_REFERENCED_COMPONENT_ID= SIMPLEMAP+"."+"referencedComponentId";
	public static final String SIMPLEMAP_MAP_TARGET= SIMPLEMAP+"."+"mapTarget";

	public static final String cREFSET_ID= cREFSET+"."+"id";
	public static final String cREFSET_EFFECTIVE_TIME= cREFSET+"."+"effectiveTime";
	public static final String cREFSET_ACTIVE= cREFSET+"."+"active";
	public static final String cREFSET_MODULE_ID= cREFSET+"."+"moduleId";
	public static final String cREFSET_REFSET_ID= cREFSET+"."+"refsetId";
	public static final String cREFSET_REFERENCED_COMPONENT_ID= cREFSET+"."+"referencedComponentId";
	public static final String cREFSET_TARGETID= cREFSET+"."+"targetId";
	
	public static final String CONCRETE_RELATIONSHIP_ID= CONCRETE_RELATIONSHIP+"."+"id";
	public static final String CONCRETE_RELATIONSHIP_EFFECTIVE_TIME= CONCRETE_RELATIONSHIP+"."+"effectiveTime";
	public static final String CONCRETE_RELATIONSHIP_ACTIVE= CONCRETE_RELATIONSHIP+"."+"active";
	public static final String CONCRETE_RELATIONSHIP_SOURCE_ID= CONCRETE_RELATIONSHIP+"."+"sourceId";
	/**
	 * Concrete relationships carry destinationValue where relationships carry destinationId.
	 */
	public static final String CONCRETE_RELATIONSHIP_DESTINATIONVALUE= CONCRETE_RELATIONSHIP+"."+"destinationValue";
	public static final String CONCRETE_RELATIONSHIP_RELATIONSHIP_GROUP= CONCRETE_RELATIONSHIP+"."+"relationshipGroup";
	public static final String CONCRETE_RELATIONSHIP_TYPEID= CONCRETE_RELATIONSHIP+"."+"typeId";
	public static final String CONCRETE_RELATIONSHIP_CHARACTERISTIC_TYPE_ID= CONCRETE_RELATIONSHIP+"."+"characteristicTypeId";
	public static final String CONCRETE_RELATIONSHIP_MODIFIER_ID= CONCRETE_RELATIONSHIP+"."+"modifierId";
	public static final String CONCRETE_RELATIONSHIP_MODULE_ID= CONCRETE_RELATIONSHIP+"."+"moduleId";
}
