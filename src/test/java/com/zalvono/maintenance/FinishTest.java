/*
 * Tests the three ways maintenance mode ends: through the done page, by building the main module
 * directly, and by the background poller noticing a fixed database with no request driving it.
 */
package com.zalvono.maintenance;

import com.google.inject.Injector;
import com.zalvono.maintenance.search.ElasticsearchSilentModeWorkflowTask;

import org.junit.jupiter.api.Test;
import org.primeframework.mvc.guice.GuiceBootstrap;

import static com.zalvono.maintenance.Program.location;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FinishTest {
  @Test
  void theDonePageTakesTheServerIntoTheMainModule() throws Exception {
    try (Program program = new Program(Servers.settings(Servers.postgresDatabase("1.1.0"), Servers.searchServer(false)))) {
      program.post("/maintenance-mode-search-upgrade");
      assertTrue(program.get("/maintenance-mode-done").body().contains("Setup complete"));
      // Within 3 seconds, before the poller's first check.
      Program.await(3, () -> program.get("/").statusCode() == 200);
      // After the switch, the maintenance pages redirect to the root.
      assertEquals("/", location(program.get("/maintenance-mode-workflow")));
      assertEquals("/", location(program.get("/maintenance-mode-done")));
    }
  }

  @Test
  void theMainModuleNeedsNoSilentConfiguration() {
    // The main module is built without any configuration file prepared, and both silent checks
    // still report success.
    Injector injector = GuiceBootstrap.initialize(new MaintenanceModeMain.MainModule());
    assertTrue(injector.getInstance(MaintenanceModeWorkflow.class).performSilentConfiguration());
    assertTrue(injector.getInstance(ElasticsearchSilentModeWorkflowTask.class).perform());
  }

  @Test
  void thePollerEndsMaintenanceModeOnItsOwn() throws Exception {
    // A null version gives a database with no schema, so the root redirects into the workflow
    // until the schema is created behind the program's back.
    String name = Servers.postgresDatabase(null);
    try (Program program = new Program(Servers.settings(name, Servers.searchServer(true)))) {
      assertEquals("/maintenance-mode-workflow", location(program.get("/")));
      Servers.createSchema(name, "1.1.0");
      // No request posts anything, so the root returning 200 within 20 seconds shows the poller
      // left maintenance mode on its own.
      Program.await(20, () -> program.get("/").statusCode() == 200);
    }
  }
}
