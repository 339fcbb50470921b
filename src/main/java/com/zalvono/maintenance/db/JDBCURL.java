package com.zalvono.maintenance.db;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCURL {
  private static final Logger logger = LoggerFactory.getLogger(JDBCURL.class);

  public final String attributes;

  public final String database;

  public final String dbType;

  public final String host;

  public final Integer port;

  private JDBCURL(String host, Integer port, String dbType, String database, String attributes) {
    this.host = host;
    this.port = port;
    this.database = database;
    // dbType is lower-cased so that the isMysql and isPostgresql checks ignore case.
    this.dbType = dbType.toLowerCase();
    this.attributes = attributes;
  }

  /**
   * Parse the jdcString and create a JDBCURL
   *
   * @param jdbcString The JDBC String. Expected to start with jdbc and include
   *                   the host, port, databaseName, and in some instances
   *                   database attributes.
   *                   <p>
   *                   Example:  jdbc:postgresql://host:port/database
   * @return a JDBCURL or null if we could not create one.
   */
  public static JDBCURL create(String jdbcString) {
    if (jdbcString == null) {
      return null;
    }

    try {
      jdbcString = jdbcString.trim();
      String[] parts = jdbcString.split("/");
      String[] hostParts = parts[2].split(":");
      if (hostParts[0] == null || hostParts[0].trim().length() == 0) {
        hostParts[0] = "localhost";
      }

      String attributes = null;
      String database = parts[3];
      if (database.contains("?")) {
        String[] dbAndAttributes = database.split("\\?");
        database = dbAndAttributes[0];
        attributes = dbAndAttributes[1];
      }

      String type = parts[0].split(":")[1];
      // The port always gets a value here, so the null checks on port elsewhere only matter if a
      // port is set some other way. A port that is not a number returns null.
      int port = hostParts.length == 1 ? (type.equalsIgnoreCase("mysql") ? 3306 : 5432) : Integer.parseInt(hostParts[1]);
      return new JDBCURL(hostParts[0], port, type, database, attributes);
    } catch (Exception e) {
      logger.error("Could not parse jdbcString [" + jdbcString + "].", e);
      return null;
    }
  }

  /**
   * @return If the database type is MySQL.
   */
  public boolean isMysql() {
    return dbType.equals("mysql");
  }

  /**
   * @return If the database type is PostgreSQL.
   */
  public boolean isPostgresql() {
    return dbType.equals("postgresql");
  }

  /**
   * Generates the JDBC URL for connecting to the root database. This can be used by a user with administration or schema creation rights.
   *
   * @return the JDBC URL.
   */
  public String rootDatabaseURL() {
    // Keeps the same host, port and attributes but points at the built-in admin database: "mysql"
    // for MySQL and "postgres" otherwise.
    StringBuilder sb = new StringBuilder("jdbc:")
      .append(dbType)
      .append("://")
      .append(host);
    if (port != null) {
      sb.append(":").append(port);
    }

    sb.append("/");

    if (isMysql()) {
      sb.append("mysql");
    } else {
      sb.append("postgres");
    }

    if (attributes != null) {
      sb.append("?").append(attributes);
    }

    return sb.toString();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("jdbc:")
      .append(dbType)
      .append("://")
      .append(host);
    if (port != null) {
      sb.append(":").append(port);
    }

    sb.append("/");
    sb.append(database);

    if (attributes != null) {
      sb.append("?").append(attributes);
    }

    return sb.toString();
  }
}
