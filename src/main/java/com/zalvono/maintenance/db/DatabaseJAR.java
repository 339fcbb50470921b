package com.zalvono.maintenance.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.savantbuild.dep.domain.Version;

/**
 * The SQL shipped with the application: the schema for each database, which creates it at the latest version, and the
 * migrations that bring an older schema up to date. The resources live under <code>database/</code>; the file
 * <code>database/migrations/versions</code> lists the migrations, one version a line.
 */
public class DatabaseJAR {
  /**
   * Ordered by version, so migrations iterate oldest first. A second script with an equal version
   * counts as a duplicate and is not added.
   */
  public final SortedSet<Script> mysqlMigrations = new TreeSet<>(Comparator.comparing((Script script) -> script.version));

  public final String mysqlScript;

  public final SortedSet<Script> postgresqlMigrations = new TreeSet<>(Comparator.comparing((Script script) -> script.version));

  public final String postgresqlScript;

  public DatabaseJAR() throws IOException {
    mysqlScript = read("mysql.sql");
    postgresqlScript = read("postgresql.sql");
    // The text is trimmed and split on whitespace, so blank lines and extra spaces are ignored.
    // For example, "1.0.1\n\n1.1.0\n" gives two versions.
    for (String version : read("migrations/versions").trim().split("\\s+")) {
      mysqlMigrations.add(new Script(new Version(version), read("migrations/mysql/" + version + ".sql")));
      // Every listed version needs a script for both databases. A missing one fails construction
      // with an IOException.
      postgresqlMigrations.add(new Script(new Version(version), read("migrations/postgresql/" + version + ".sql")));
    }
  }

  /**
   * @return The version of the newest migration.
   */
  public Version latestVersion() {
    // Only the PostgreSQL set is read, and both sets are filled from the same version list. last()
    // throws NoSuchElementException on an empty set.
    return postgresqlMigrations.last().version;
  }

  private static String read(String name) throws IOException {
    try (InputStream is = DatabaseJAR.class.getResourceAsStream("/database/" + name)) {
      if (is == null) {
        throw new IOException("The resource [database/" + name + "] is missing");
      }
      // Decoded as UTF-8 whatever the platform default is.
      return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * One SQL script and the version it brings the schema to.
   */
  public static class Script {
    public final String script;

    public final Version version;

    public Script(Version version, String script) {
      this.version = version;
      this.script = script;
    }
  }
}
