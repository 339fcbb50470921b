/*
 * Checks where the first request goes. It reaches the main module's page when the database is at
 * schema 1.1.0 and the index exists. It goes to the wizard, starting at its database stage, when
 * the configured database was never created.
 */
package com.zalvono.maintenance;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import static com.zalvono.maintenance.Program.location;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {
  @Test
  void startsTheMainModuleWhenDatabaseAndSearchAreReady() throws Exception {
    try (Program program = new Program(Servers.settings(Servers.postgresDatabase("1.1.0"), Servers.searchServer(true)))) {
      HttpResponse<String> response = program.get("/");
      assertEquals(200, response.statusCode());
      assertTrue(response.body().contains("The application is running."));
    }
  }

  @Test
  void startsTheWizardWhenTheDatabaseDoesNotExist() throws Exception {
    // newName() only makes a name, and nothing is created under it.
    try (Program program = new Program(Servers.settings(Servers.newName(), Servers.searchServer(true)))) {
      assertEquals("/maintenance-mode-workflow", location(program.get("/")));
      assertEquals("/maintenance-mode-database-configuration", location(program.get("/maintenance-mode-workflow")));
    }
  }
}
