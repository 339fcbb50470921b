package com.zalvono.maintenance.db;

import java.sql.Connection;

public class NonMaintenanceModeDatabaseService implements MaintenanceModeDatabaseService {

  /**
   * A null resource in try-with-resources is skipped at close, so callers that use it that way
   * still work.
   */
  public DatabaseLock lockDatabase(String username, String password, boolean rootConnection) {
    return null;
  }

  public void unlockDatabase(Connection connection) {
  }

  public String createDatabase(String rootUsername, String rootPassword) {
    return null;
  }

  public String createOrdinaryUser(String rootUsername, String rootPassword) {
    return null;
  }

  public String createSchema() {
    return null;
  }

  public DatabaseStatusResult determineDatabaseStatus(String rootUsername, String rootPassword, boolean logInfoMessages) {
    return new DatabaseStatusResult(null, DatabaseStatus.ACTIVE);
  }

  public String grantOrdinaryUser(String rootUsername, String rootPassword) {
    return null;
  }

  public boolean testRootConnection(String rootUsername, String rootPassword) {
    return true;
  }

  public String upgrade() {
    return null;
  }
}
