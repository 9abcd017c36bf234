-- Stand-in data for the outside ICD-10 term database that icd.properties names (jdbc_url_icd,
-- icd.query): the ICD-10 codes of the test release's extended map with their terms.
-- Load it with H2's RunScript into the database of jdbc_url_icd (see the README).
DROP TABLE IF EXISTS icd10;
CREATE TABLE icd10 (code VARCHAR(10) PRIMARY KEY, term VARCHAR(255) NOT NULL);
INSERT INTO icd10 VALUES
	('R51', 'Headache'),
	('G44.2', 'Tension-type headache'),
	('G44.8', 'Other specified headache syndromes'),
	('N94.3', 'Premenstrual tension syndrome');
