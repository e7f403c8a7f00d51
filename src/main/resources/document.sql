-- Table of the documents that Filter -t red keeps (MySQL / MariaDB).
CREATE TABLE IF NOT EXISTS document (
	url VARCHAR(760) NOT NULL,
	title TEXT,
	content MEDIUMTEXT,
	ptime DATETIME,
	ctime DATETIME,
	website VARCHAR(255),
	media VARCHAR(255),
	hash VARCHAR(128),
	htmlencode SMALLINT,
	valid SMALLINT,
	lang VARCHAR(255),
	region VARCHAR(255),
	crawler VARCHAR(255),
	pdate DATE,
	cdate DATE,
	PRIMARY KEY (url),
	INDEX (hash, website)
) DEFAULT CHARSET=utf8mb4;
