package com.zalvono.maintenance.db;

import java.sql.Connection;

/**
 * Database setup steps used in maintenance mode. Methods that return a String give null on success
 * and the error message on failure.
 */
public interface MaintenanceModeDatabaseService {
  /**
   * Creates the database.
   *
   * @param rootUsername Administrative user name.
   * @param rootPassword Administrative password.
   * @return The exception error message or null if no exception was generated.
   */
  String createDatabase(String rootUsername, String rootPassword);

  /**
   * Creates an ordinary user.
   *
   * @param rootUsername Administrative user name.
   * @param rootPassword Administrative password.
   * @return The exception error message or null if no exception was generated.
   */
  String createOrdinaryUser(String rootUsername, String rootPassword);

  /**
   * Creates the database schema.
   *
   * @return The exception error message or null if no exception was generated.
   */
  String createSchema();

  /**
   * Used to determine the status of the database for the given configuration. Various properties to verify are inspected
   * such as URL, driver, connectivity, user access, etc.
   *
   * @param rootUsername    Administrative user name.
   * @param rootPassword    Administrative password.
   * @param logInfoMessages Log some information messages about the database.
   * @return The Status result.
   */
  DatabaseStatusResult determineDatabaseStatus(String rootUsername, String rootPassword, boolean logInfoMessages);

  /**
   * Grants privileges to the ordinary user that was created. The result is dependent on the type of database. For
   * example, a MySQL url grants the ordinary user all privileges on the configured database from any host, whereas
   * PostgreSQL also makes the ordinary user the owner of the database.
   *
   * @param rootUsername Administrative user name.
   * @param rootPassword Administrative password.
   * @return The exception error message or null if no exception was generated.
   */
  String grantOrdinaryUser(String rootUsername, String rootPassword);

  /**
   * Uses a JDBC connection that is left open to lock the DB from other nodes that might be running at the same time. The
   * DatabaseLock implements AutoCloseable so that it may be used in try-with-resources contexts.
   *
   * @param username       The username.
   * @param password       The password.
   * @param rootConnection If this is a root connection or an ordinary use connection.
   */
  DatabaseLock lockDatabase(String username, String password, boolean rootConnection);

  /**
   * Test to see if we can login using the supplied credentials.
   *
   * @param rootUsername Administrative user name.
   * @param rootPassword Administrative password.
   * @return true if we can log in, false otherwise.
   */
  boolean testRootConnection(String rootUsername, String rootPassword);

  /**
   * Unlocks the DB by closing the connection we used to lock the DB.
   *
   * @param connection The JDBC connection previously used to lock the DB.
   */
  void unlockDatabase(Connection connection);

  /**
   * Applies the pending migration scripts.
   */
  String upgrade();

  /**
   * Used to return the result of determining the database status.
   */
  class DatabaseStatusResult {
    public final String errorMessage;

    public final DatabaseStatus status;

    public DatabaseStatusResult(String errorMessage, DatabaseStatus status) {
      this.errorMessage = errorMessage;
      this.status = status;
    }
  }

  /**
   * Closing the lock hands its connection to the service for unlocking. Use it in
   * try-with-resources.
   */
  class DatabaseLock implements AutoCloseable {
    private final Connection connection;

    private final MaintenanceModeDatabaseService service;

    public DatabaseLock(Connection connection, MaintenanceModeDatabaseService service) {
      this.connection = connection;
      this.service = service;
    }

    @Override
    public void close() {
      service.unlockDatabase(connection);
    }
  }
}
