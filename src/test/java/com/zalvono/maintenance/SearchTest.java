/*
 * Drives the search stage of the maintenance wizard with a PostgreSQL database already at schema
 * 1.1.0, so search is the only stage left. One test starts with an unreachable server, set under
 * both search.servers and the older zalvono.search-servers key, and checks the form's validation
 * messages. It then saves a working server and reads the configuration file the program wrote. The
 * other test starts with a server that lacks the index, checks that the upgrade page reports it,
 * and checks that posting the page creates it.
 */
package com.zalvono.maintenance;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static com.zalvono.maintenance.Program.location;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SearchTest {
  @Test
  void configuresTheSearchServers() throws Exception {
    // A localhost URL on a port from Program.freePort; the checks below expect the form to find it
    // unreachable.
    String down = "http://localhost:" + Program.freePort();
    try (Program program = new Program(Servers.settings(Servers.postgresDatabase("1.1.0"), down, "zalvono.search-servers=" + down))) {
      assertEquals("/maintenance-mode-search-configuration", location(program.get("/maintenance-mode-workflow")));
      assertTrue(program.get("/maintenance-mode-search-configuration").body().contains("value=\"" + down + "\""));
      assertTrue(program.post("/maintenance-mode-search-configuration", "search.servers", "").body().contains("At least one search server is required."));
      assertTrue(program.post("/maintenance-mode-search-configuration", "search.servers", "ftp://localhost:1").body().contains("must be an http or https URL"));
      assertTrue(program.post("/maintenance-mode-search-configuration", "search.servers", down).body().contains("The search server is not reachable."));

      // searchServer(true) creates the /zalvono index first, so saving this server leaves no
      // search stage pending.
      String search = Servers.searchServer(true);
      assertEquals("/maintenance-mode-workflow", location(program.post("/maintenance-mode-search-configuration", "search.servers", search)));
      String configuration = Files.readString(program.configuration);
      assertTrue(configuration.contains("\nsearch.servers=" + search.replace(":", "\\:")), configuration);
      assertFalse(configuration.contains("zalvono.search-servers="), "The deprecated key is removed");
      // With the server saved and the schema current, the workflow has no stage left.
      assertEquals("/maintenance-mode-done", location(program.get("/maintenance-mode-workflow")));
    }
  }

  @Test
  void createsTheMissingIndex() throws Exception {
    String search = Servers.searchServer(false);
    try (Program program = new Program(Servers.settings(Servers.postgresDatabase("1.1.0"), search))) {
      assertEquals("/maintenance-mode-search-upgrade", location(program.get("/maintenance-mode-workflow")));
      assertTrue(program.get("/maintenance-mode-search-upgrade").body().contains("MISSING_INDEX"));
      // searchServer(false) skipped the PUT of /zalvono, so the HEAD request is not answered with
      // 200 before the upgrade.
      assertFalse(Servers.hasIndex(search));
      assertEquals("/maintenance-mode-workflow", location(program.post("/maintenance-mode-search-upgrade")));
      assertTrue(Servers.hasIndex(search));
    }
  }
}
