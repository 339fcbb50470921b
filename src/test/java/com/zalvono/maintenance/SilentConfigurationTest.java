/*
 * Runs the program with silent-mode=true, where it sets up the database and search without the
 * wizard. It creates the schema and the index in an empty database and upgrades a schema at 1.0.0
 * to 1.1.0. When the database does not exist, it sends pages to a failure page, and the wizard
 * then starts at its database stage.
 */
package com.zalvono.maintenance;

import org.junit.jupiter.api.Test;

import static com.zalvono.maintenance.Program.location;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SilentConfigurationTest {
  @Test
  void createsTheSchemaAndTheIndexThenStartsTheMainModule() throws Exception {
    String name = Servers.postgresDatabase(null);
    String search = Servers.searchServer(false);
    try (Program program = new Program(Servers.settings(name, search, "silent-mode=true"))) {
      assertEquals(200, program.get("/").statusCode());
    }
    // Read after the program is closed, from the version table the program wrote.
    assertEquals("1.1.0", Servers.version(name));
    assertTrue(Servers.hasIndex(search));
  }

  @Test
  void upgradesAnOldSchema() throws Exception {
    String name = Servers.postgresDatabase("1.0.0");
    try (Program program = new Program(Servers.settings(name, Servers.searchServer(true), "silent-mode=true"))) {
      assertEquals(200, program.get("/").statusCode());
    }
    assertEquals("1.1.0", Servers.version(name));
  }

  @Test
  void sendsPagesToTheFailurePageWhenTheDatabaseDoesNotExist() throws Exception {
    // newName() only makes a name, and no database or role is created under it.
    try (Program program = new Program(Servers.settings(Servers.newName(), Servers.searchServer(true), "silent-mode=true"))) {
      assertEquals("/maintenance-mode-silent-configuration-failed", location(program.get("/")));
      assertEquals("/maintenance-mode-database-configuration", location(program.get("/maintenance-mode-workflow")));
    }
  }
}
