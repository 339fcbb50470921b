package com.zalvono.maintenance;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import search.ElasticsearchStandIn;

/**
 * The servers the tests use: PostgreSQL and MariaDB as .ci/run starts them, with the admin logins postgres/postgres and
 * root/root, and search stand-ins started in the test's JVM. Each database and user a test makes has a new name, with
 * the password <code>pw</code>.
 */
class Servers {
  static final String MARIADB = "jdbc:mysql://localhost:3306/";

  static final String POSTGRES = "jdbc:postgresql://localhost:5432/";

  /**
   * Runs the statements as root/root against the server's mysql system database.
   */
  static void mariadb(String... statements) throws Exception {
    execute(MARIADB + "mysql", "root", "root", statements);
  }

  /**
   * Creates the schema, at the version, in the PostgreSQL database of that name as its owner.
   */
  static void createSchema(String name, String version) throws Exception {
    // The table is created by the owner, who then inserts the version row as the same login.
    postgres(name, name, "CREATE TABLE version (version VARCHAR(255) NOT NULL)");
    try (Connection connection = DriverManager.getConnection(POSTGRES + name, name, "pw");
         PreparedStatement statement = connection.prepareStatement("INSERT INTO version (version) VALUES (?)")) {
      statement.setString(1, version);
      statement.executeUpdate();
    }
  }

  /**
   * Base 36 keeps the name short and lowercase, and the "zt" prefix makes it start with a letter,
   * so it works unquoted in SQL; a nanoTime of 1,000,000 gives "ztlfls".
   */
  static String newName() {
    return "zt" + Long.toString(System.nanoTime(), 36);
  }

  static void postgres(String database, String user, String... statements) throws Exception {
    // Only the admin login uses the password postgres; every user a test makes has pw.
    execute(POSTGRES + database, user, user.equals("postgres") ? "postgres" : "pw", statements);
  }

  /**
   * Creates a PostgreSQL database and its owner, and the schema at the version unless it is null.
   *
   * @return The name of both.
   */
  static String postgresDatabase(String version) throws Exception {
    String name = newName();
    // The role and the database share the name, and the role owns the database so it can create
    // the schema. CREATE DATABASE cannot run in a transaction block, which the JDBC default of
    // auto-commit allows.
    postgres("postgres", "postgres", "CREATE ROLE " + name + " LOGIN PASSWORD 'pw'", "CREATE DATABASE " + name + " OWNER " + name);
    if (version != null) {
      createSchema(name, version);
    }
    return name;
  }

  /**
   * Starts a search stand-in.
   *
   * @param withIndex True to create the index first.
   * @return Its URL.
   */
  static String searchServer(boolean withIndex) throws Exception {
    // Port 0 asks for any free port; the one actually bound is read back from the server's
    // address.
    String url = "http://localhost:" + new ElasticsearchStandIn(0).server.getAddress().getPort();
    if (withIndex) {
      // Creates the index zalvono, the same one hasIndex checks.
      HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "/zalvono")).PUT(HttpRequest.BodyPublishers.ofString("{}")).build(),
          HttpResponse.BodyHandlers.discarding());
    }
    return url;
  }

  /**
   * @return The configuration of the PostgreSQL database and user of that name and of the search server, then the other
   *     settings.
   */
  static String[] settings(String name, String searchServer, String... others) {
    // The database user has the database's name; the other settings are added after these four.
    List<String> settings = new ArrayList<>(List.of("database.url=" + POSTGRES + name, "database.username=" + name, "database.password=pw",
        "search.servers=" + searchServer));
    settings.addAll(List.of(others));
    return settings.toArray(new String[0]);
  }

  static boolean hasIndex(String searchServer) throws Exception {
    HttpRequest head = HttpRequest.newBuilder(URI.create(searchServer + "/zalvono")).method("HEAD", HttpRequest.BodyPublishers.noBody()).build();
    // Any status but 200 counts as a missing index.
    return HttpClient.newHttpClient().send(head, HttpResponse.BodyHandlers.discarding()).statusCode() == 200;
  }

  /**
   * @return The schema version of the PostgreSQL database of that name.
   */
  static String version(String name) throws Exception {
    try (Connection connection = DriverManager.getConnection(POSTGRES + name, name, "pw");
         ResultSet resultSet = connection.createStatement().executeQuery("SELECT version FROM version")) {
      // Null when the version table has no row.
      return resultSet.next() ? resultSet.getString(1) : null;
    }
  }

  private static void execute(String url, String user, String password, String... statements) throws Exception {
    // The statements run in order on one connection; the first that fails throws and the rest are
    // skipped.
    try (Connection connection = DriverManager.getConnection(url, user, password); Statement statement = connection.createStatement()) {
      for (String sql : statements) {
        statement.execute(sql);
      }
    }
  }
}
