-- Table of the database config in download.xml (schema TABLE, FILENAMECOLUMN, DATACOLUMN).
CREATE TABLE files (
    filename VARCHAR(255) NOT NULL PRIMARY KEY,
    data LONGBLOB NOT NULL
);
