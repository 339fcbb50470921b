/*
 * Checks that, with a database that has no schema and a search server that has its index, a
 * request for an ordinary page is redirected to the maintenance wizard while static files and
 * maintenance pages get through.
 */
package com.zalvono.maintenance;

import org.junit.jupiter.api.Test;

import static com.zalvono.maintenance.Program.location;
import static org.junit.jupiter.api.Assertions.assertEquals;

class RequestFilterTest {
  @Test
  void sendsPagesToTheWizardWhileAStageIsPending() throws Exception {
    // postgresDatabase(null) creates the database and its owner but no version table, so the
    // database stage stays pending.
    try (Program program = new Program(Servers.settings(Servers.postgresDatabase(null), Servers.searchServer(true)))) {
      assertEquals("/maintenance-mode-workflow", location(program.get("/account/profile?id=1")));
      // Static assets and the maintenance pages pass the filter.
      assertEquals(404, program.get("/css/site.css").statusCode());
      assertEquals(404, program.get("/fonts/a.woff").statusCode());
      assertEquals(200, program.get("/maintenance-mode-silent-configuration-failed").statusCode());
    }
  }
}
