-- SNOMED CT tables, run by QueryManager.createSNOMEDdb before the RF2 Snapshot files are loaded.
-- The loads are positional (INSERT/MERGE ... SELECT * FROM CSVREAD), so each table keeps the
-- column order of its RF2 file. Tables the extension import MERGEs into carry a primary key.
-- Every table is dropped first, so a second import of a release starts from empty tables.
DROP TABLE IF EXISTS sct2_concept;
DROP TABLE IF EXISTS sct2_description;
DROP TABLE IF EXISTS sct2_textdefinition;
DROP TABLE IF EXISTS sct2_relationship;
DROP TABLE IF EXISTS sct2_concrete_relationship;
DROP TABLE IF EXISTS der2_refset_lang;
DROP TABLE IF EXISTS sct2_relationships_tc;
DROP TABLE IF EXISTS sct2_identifier;
DROP TABLE IF EXISTS der2_refset;
DROP TABLE IF EXISTS der2_crefset;
DROP TABLE IF EXISTS der2_refset_simplemap;

CREATE TABLE sct2_concept (
	id BIGINT PRIMARY KEY,
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	definitionStatusId BIGINT
);

CREATE TABLE sct2_description (
	id BIGINT PRIMARY KEY,
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	conceptId BIGINT,
	languageCode VARCHAR(8),
	typeId BIGINT,
	term VARCHAR,
	caseSignificanceId BIGINT
);
CREATE INDEX sct2_description_conceptId ON sct2_description(conceptId);

CREATE TABLE sct2_textdefinition (
	id BIGINT PRIMARY KEY,
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	conceptId BIGINT,
	languageCode VARCHAR(8),
	typeId BIGINT,
	term VARCHAR,
	caseSignificanceId BIGINT
);

CREATE TABLE sct2_relationship (
	id BIGINT PRIMARY KEY,
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	sourceId BIGINT,
	destinationId BIGINT,
	relationshipGroup INT,
	typeId BIGINT,
	characteristicTypeId BIGINT,
	modifierId BIGINT
);
CREATE INDEX sct2_relationship_sourceId ON sct2_relationship(sourceId);
CREATE INDEX sct2_relationship_destinationId ON sct2_relationship(destinationId);

CREATE TABLE sct2_concrete_relationship (
	id BIGINT,
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	sourceId BIGINT,
	destinationValue VARCHAR,
	relationshipGroup INT,
	typeId BIGINT,
	characteristicTypeId BIGINT,
	modifierId BIGINT
);

CREATE TABLE der2_refset_lang (
	id VARCHAR(36) PRIMARY KEY,
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	refsetId BIGINT,
	referencedComponentId BIGINT,
	acceptabilityId BIGINT
);
CREATE INDEX der2_refset_lang_referencedComponentId ON der2_refset_lang(referencedComponentId);

-- Written by ClosureBuilderAgent: Parent, Child, CountOfChildren, IsImmediateChildren.
CREATE TABLE sct2_relationships_tc (
	parentId BIGINT,
	childId BIGINT,
	countOfChildrens INT,
	isImmediateChildren SMALLINT
);

CREATE TABLE sct2_identifier (
	identifierSchemeId BIGINT,
	alternateIdentifier VARCHAR,
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	referencedComponentId BIGINT,
	PRIMARY KEY (identifierSchemeId, alternateIdentifier)
);

CREATE TABLE der2_refset (
	id VARCHAR(36),
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	refsetId BIGINT,
	referencedComponentId BIGINT
);

CREATE TABLE der2_crefset (
	id VARCHAR(36) PRIMARY KEY,
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	refsetId BIGINT,
	referencedComponentId BIGINT,
	targetId BIGINT
);

CREATE TABLE der2_refset_simplemap (
	id VARCHAR(36),
	effectiveTime VARCHAR(8),
	active TINYINT,
	moduleId BIGINT,
	refsetId BIGINT,
	referencedComponentId BIGINT,
	mapTarget VARCHAR
);
