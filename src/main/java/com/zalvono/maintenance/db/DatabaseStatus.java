package com.zalvono.maintenance.db;

/**
 * Represents the status of the database configuration
 */
public enum DatabaseStatus {
  /**
   * The schema is at the latest version and there is no further work to do.
   */
  ACTIVE, BAD_CONNECTION, BAD_URL, DOWN, MYSQL_DRIVER_MISSING, NO_DATABASE, NO_SCHEMA, NOT_CONFIGURED, OLD_VERSION, ORDINARY_USER_CANNOT_CONNECT,
  /**
   * Every status except ACTIVE sends the interactive wizard to a maintenance page.
   */
  ORDINARY_USER_MISSING
}
