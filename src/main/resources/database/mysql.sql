CREATE TABLE version (
  version VARCHAR(255) NOT NULL
)
  ENGINE = innodb;

INSERT INTO version (version) VALUES ('1.1.0');
