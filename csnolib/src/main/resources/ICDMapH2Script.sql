-- SNOMED CT to ICD-10 extended map refset (RF2 iisssccRefset), columns in RF2 file order:
-- the icdmap QueryManager loads the file positionally with CSVREAD.
DROP TABLE IF EXISTS der2_refset_snomedctmapicd;
CREATE TABLE der2_refset_snomedctmapicd (
	id VARCHAR(36) NOT NULL,
	effectiveTime VARCHAR(8) NOT NULL,
	active TINYINT NOT NULL,
	moduleId BIGINT NOT NULL,
	refsetId BIGINT NOT NULL,
	referencedComponentId BIGINT NOT NULL,
	mapGroup INT NOT NULL,
	mapPriority INT NOT NULL,
	mapRule VARCHAR(4000),
	mapAdvice VARCHAR(4000),
	mapTarget VARCHAR(200),
	correlationId BIGINT NOT NULL,
	mapCategoryId BIGINT NOT NULL
);
