/*
 * End-to-end tests of the database configuration page against live MariaDB and PostgreSQL servers,
 * each running a started Program on its own configuration file. Every test uses one new name as
 * the database name and the user name. The tests post the form, then check the redirect, the page
 * text, the schema version and the file the program rewrites.
 */
package com.zalvono.maintenance;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static com.zalvono.maintenance.Program.location;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseConfigurationTest {
  @Test
  void createsAMariaDBDatabaseFromNothing() throws Exception {
    String name = Servers.newName();
    // The URL points at MariaDB, and the form is expected to preselect mysql, so a MariaDB URL
    // counts as the mysql type.
    try (Program program = new Program("database.url=" + Servers.MARIADB + name, "database.username=" + name, "search.servers=" + Servers.searchServer(true))) {
      assertTrue(program.get("/maintenance-mode-database-configuration").body().contains("<option value=\"mysql\" selected>"));
      HttpResponse<String> response = program.post("/maintenance-mode-database-configuration", "database.dbType", "mysql", "database.host", "localhost",
          "database.port", "3306", "database.database", name, "database.username", name, "database.password", "pw", "rootUsername", "root",
          "rootPassword", "root");
      // A valid post redirects back to the workflow, and the workflow then redirects to the done
      // page.
      assertEquals("/maintenance-mode-workflow", location(response));
      assertEquals("/maintenance-mode-done", location(program.get("/maintenance-mode-workflow")));
    }
  }

  @Test
  void grantsAnExistingMariaDBUserItsRights() throws Exception {
    String name = Servers.newName();
    // The database and the user already exist, with the same password 'pw' the form sends, so the
    // root credentials are used to grant the user its rights.
    Servers.mariadb("CREATE DATABASE " + name, "CREATE USER " + name + "@'%' IDENTIFIED BY 'pw'");
    try (Program program = new Program("database.url=" + Servers.MARIADB + name, "database.username=" + name, "search.servers=" + Servers.searchServer(true))) {
      HttpResponse<String> response = program.post("/maintenance-mode-database-configuration", "database.dbType", "mysql", "database.host", "localhost",
          "database.port", "3306", "database.database", name, "database.username", name, "database.password", "pw", "rootUsername", "root",
          "rootPassword", "root");
      // The body is passed as the failure message, so a form error shows up in the test output.
      assertEquals("/maintenance-mode-workflow", location(response), response.body());
    }
  }

  @Test
  void createsAPostgreSQLDatabaseFromNothing() throws Exception {
    String name = Servers.newName();
    // The extra database.user line is the deprecated key, checked further down to be gone after
    // the save.
    try (Program program = new Program(Servers.settings(name, Servers.searchServer(true), "database.user=" + name))) {
      String form = program.get("/maintenance-mode-database-configuration").body();
      assertTrue(form.contains("name=\"database.database\" value=\"" + name + "\""), form);
      // The form shows the configuration file's path, and toRealPath resolves any links in the
      // temp directory's path.
      assertTrue(form.contains(program.configuration.toRealPath().toString()), form);
      HttpResponse<String> response = program.post("/maintenance-mode-database-configuration", "database.dbType", "postgresql", "database.host", "localhost",
          "database.port", "5432", "database.database", name, "database.username", name, "database.password", "pw", "rootUsername", "postgres",
          "rootPassword", "postgres");
      assertEquals("/maintenance-mode-workflow", location(response));
      assertEquals("/maintenance-mode-done", location(program.get("/maintenance-mode-workflow")));
      // The new schema is created at 1.1.0, the same version the upgrade test reaches.
      assertEquals("1.1.0", Servers.version(name));
      // Saving the form rewrote the file, and the database.user key written at start is no longer
      // in it.
      assertFalse(Files.readString(program.configuration).contains("database.user="), "The deprecated key is removed");
    }
  }

  @Test
  void showsErrorsOnTheForm() throws Exception {
    String name = Servers.newName();
    try (Program program = new Program(Servers.settings(name, Servers.searchServer(true)))) {
      // The file is read before the post, so the test can show that a rejected form leaves it
      // untouched.
      String configuration = Files.readString(program.configuration);
      // Only the type and an empty port are sent, so each of the other required fields is missing
      // as well.
      String body = program.post("/maintenance-mode-database-configuration", "database.dbType", "postgresql", "database.port", "").body();
      assertTrue(body.contains("The host is required.") && body.contains("The port is required.") && body.contains("The database name is required.")
          && body.contains("The username is required.") && body.contains("The password is required."), body);
      assertEquals(configuration, Files.readString(program.configuration));

      body = program.post("/maintenance-mode-database-configuration", "database.dbType", "postgresql", "database.host", "localhost", "database.port", "5432",
          "database.database", name, "database.username", name, "database.password", "pw", "rootUsername", "postgres", "rootPassword", "wrong").body();
      // All fields are valid here except the root password, so validation passes and the
      // connection with the superuser credentials fails.
      assertTrue(body.contains("Unable to connect to the database with the superuser credentials."), body);
    }
  }
}
