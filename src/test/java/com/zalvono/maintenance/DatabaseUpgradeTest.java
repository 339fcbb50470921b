/*
 * Tests the upgrade page on a PostgreSQL database created at 1.0.0. One run succeeds and reaches
 * 1.1.0, and the other fails on a permission error and stays at 1.0.0. The upgrade runs in the
 * background, so both tests poll the page until it settles.
 */
package com.zalvono.maintenance;

import org.junit.jupiter.api.Test;

import static com.zalvono.maintenance.Program.location;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseUpgradeTest {
  @Test
  void runsTheMigrations() throws Exception {
    String name = Servers.postgresDatabase("1.0.0");
    try (Program program = new Program(Servers.settings(name, Servers.searchServer(true)))) {
      // An old schema sends the workflow to the upgrade page.
      assertEquals("/maintenance-mode-upgrade", location(program.get("/maintenance-mode-workflow")));
      assertTrue(program.post("/maintenance-mode-upgrade").body().contains("The upgrade is running."));
      // The page stays put while the upgrade runs and redirects to the workflow once it is done.
      // It is polled every 250 ms for up to 30 seconds.
      Program.await(30, () -> location(program.get("/maintenance-mode-upgrade")).equals("/maintenance-mode-workflow"));
      assertEquals("1.1.0", Servers.version(name));
    }
  }

  @Test
  void showsTheErrorOfAMigrationThatFails() throws Exception {
    String name = Servers.postgresDatabase("1.0.0");
    // The user may read the version table but no longer update it.
    Servers.postgres(name, "postgres", "ALTER TABLE version OWNER TO postgres", "GRANT SELECT ON version TO " + name);
    try (Program program = new Program(Servers.settings(name, Servers.searchServer(true)))) {
      program.post("/maintenance-mode-upgrade");
      Program.await(30, () -> program.get("/maintenance-mode-upgrade").body().contains("The upgrade failed."));
      // The database's own error text is shown on the page.
      assertTrue(program.get("/maintenance-mode-upgrade").body().contains("permission denied for table version"));
      // The failed migration leaves the recorded version unchanged.
      assertEquals("1.0.0", Servers.version(name));
    }
  }
}
