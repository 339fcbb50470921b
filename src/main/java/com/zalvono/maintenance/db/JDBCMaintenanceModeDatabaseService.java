/*
 * Sets up, checks and migrates a MySQL or PostgreSQL application database through JDBC. It uses an
 * administrative (root) login to create the database, user and grants, and the configured ordinary
 * login for schema work. Each operation reparses the configured URL with JDBCURL, builds SQL for
 * that dialect and runs it through SQLExecutor, which reports failure as an error-message string
 * and success as null. determineDatabaseStatus runs its checks in a fixed order (URL, driver,
 * socket, root access, ordinary user, schema version) and returns the first status that fails.
 * lockDatabase keeps a session-level lock on an open connection until the returned DatabaseLock
 * closes it through unlockDatabase.
 */
package com.zalvono.maintenance.db;

import com.google.inject.Inject;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.db.DatabaseType;
import com.zalvono.jdbc.JDBCTools;
import com.zalvono.jdbc.Select;
import com.zalvono.mysql.MySQLHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.SortedSet;
import java.util.function.Function;

import org.savantbuild.dep.domain.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCMaintenanceModeDatabaseService implements MaintenanceModeDatabaseService {
  /**
   * Six-character tag (4 random bytes in unpadded Base64), fixed once per class load and prefixed
   * to info logs so lines from this JVM can be told apart from other nodes sharing the database.
   */
  private static final String LocalId;

  private static final Logger logger = LoggerFactory.getLogger(JDBCMaintenanceModeDatabaseService.class);

  static {
    byte[] bytes = new byte[4];
    new SecureRandom().nextBytes(bytes);
    LocalId = Base64.getEncoder().withoutPadding().encodeToString(bytes);
  }

  private final ZalvonoConfiguration configuration;

  private final DatabaseJAR databaseJAR;

  /**
   * Injected query whose single row's first column is the schema version; getDbVersion runs it and
   * parses the result.
   */
  private final String versionSelect;

  @Inject
  public JDBCMaintenanceModeDatabaseService(ZalvonoConfiguration configuration, @VersionSelect String versionSelect) throws IOException {
    this.configuration = configuration;
    this.versionSelect = versionSelect;
    // Supplies the create scripts, the migration script sets and the latest migration version used
    // by createSchema, upgrade and determineDatabaseStatus.
    this.databaseJAR = new DatabaseJAR();
  }

  /**
   * Falls back to the path's plain string form when canonical resolution throws IOException.
   */
  private static String getCanonicalPathName(Path path) {
    try {
      return path.toFile().getCanonicalPath();
    } catch (IOException ioException) {
      return path.toString();
    }
  }

  /**
   * Connects to the system database rather than the target, because the target does not exist yet;
   * returns null on success or the driver's error message.
   */
  public String createDatabase(String rootUsername, String rootPassword) {
    JDBCURL url = JDBCURL.create(configuration.databaseURL());
    String create;
    if (url.isMysql()) {
      // Binary collation makes text comparisons in the new database case- and accent-sensitive.
      create = String.format("CREATE DATABASE %s CHARACTER SET = 'utf8mb4' COLLATE = 'utf8mb4_bin'",
          url.database);
    } else {
      // TEMPLATE template0 is needed because PostgreSQL only lets a new database's encoding and
      // locale differ from the defaults when it is copied from template0.
      create = String.format("CREATE DATABASE %s ENCODING 'UTF-8' LC_CTYPE 'en_US.UTF-8' LC_COLLATE 'en_US.UTF-8' TEMPLATE template0", url.database);
    }

    String rootURL = url.rootDatabaseURL();
    String errorMessage = SQLExecutor.executeStatementWithError(rootURL, create, rootUsername, rootPassword,
        null);
    // Any PostgreSQL failure triggers one retry with Windows locale names, and the retry's result
    // replaces the first error; MySQL errors are returned as they are.
    if (errorMessage != null && url.isPostgresql()) {
      // Try Windows syntax.
      create = String.format("CREATE DATABASE %s ENCODING 'UTF-8' LC_CTYPE 'English_United States' LC_COLLATE 'English_United States' TEMPLATE template0;",
          url.database);
      return SQLExecutor.executeStatementWithError(rootURL, create, rootUsername, rootPassword, null);
    }

    return errorMessage;
  }

  /**
   * Creates the configured ordinary user with root credentials; if the user already exists, the
   * handler turns that error into success (null) and leaves the existing password unchanged.
   */
  public String createOrdinaryUser(String rootUsername, String rootPassword) {
    JDBCURL url = JDBCURL.create(configuration.databaseURL());
    String rootURL = url.rootDatabaseURL();
    String username = configuration.databaseUsername();
    String password = configuration.databasePassword();
    String create;
    Function<Exception, Boolean> exceptionHandler;

    if (url.isMysql()) {
      create = String.format("CREATE USER %s IDENTIFIED BY '%s'", username, password);
      exceptionHandler = exception -> {
        // For MySQL, a cause message containing "failed" is taken to mean the user already exists.
        if (exception.getCause() != null &&
            exception.getCause().getMessage().contains("failed")) {
          logger.debug("Role [{}] already exists. Use existing role, password will remain unchanged.", username);
          return true;
        }

        // Returning false makes SQLExecutor hand back the exception's message as the error.
        logger.error("Exception caught executing [" + create + "]", exception);
        return false;
      };
    } else {
      create = String.format("CREATE ROLE %s WITH LOGIN PASSWORD '%s'", username, password);
      exceptionHandler = exception -> {
        if (isPostgreSQLUserExistsError(username, exception)) {
          return true;
        }

        logger.error("Exception caught executing [" + create + "]", exception);
        return false;
      };
    }

    // The handler is consulted only when the statement throws SQLException.
    return SQLExecutor.executeStatementWithError(rootURL, create, rootUsername, rootPassword, exceptionHandler);
  }

  /**
   * Runs the full create script as the ordinary user against the application database;
   * url.toString() rebuilds the URL including any attributes.
   */
  public String createSchema() {
    JDBCURL url = JDBCURL.create(configuration.databaseURL());
    String username = configuration.databaseUsername();
    String password = configuration.databasePassword();
    String errorMessage;
    if (url.isMysql()) {
      errorMessage = SQLExecutor.executeSQLScriptWithError(url.toString(), databaseJAR.mysqlScript, username, password);
    } else {
      errorMessage = SQLExecutor.executeSQLScriptWithError(url.toString(), databaseJAR.postgresqlScript, username, password);
    }
    return errorMessage;
  }

  /**
   * Used to determine the status of the database for the given configuration. Various properties to verify are inspected
   * such as URL, driver, connectivity, user access, etc.
   *
   * @param rootUsername      Administrative user name.
   * @param rootPassword      Administrative password.
   * @param logInfoMessages   Log some information messages about the database.
   * @return The Status result.
   */
  public DatabaseStatusResult determineDatabaseStatus(String rootUsername, String rootPassword, boolean logInfoMessages) {
    // Checks run in sequence and the first failing one decides the result, so later statuses imply
    // every earlier check passed.
    String url = configuration.databaseURL();
    if (url == null) {
      logger.error("Configuration [database.url] is missing.");
      return new DatabaseStatusResult(null, DatabaseStatus.NOT_CONFIGURED);
    }

    JDBCURL jdbcURL = JDBCURL.create(url);
    // create returns null for strings it cannot split into scheme, host and database.
    if (jdbcURL == null) {
      logger.error("Configuration [database.url] is invalid. It must begin with either jdbc:mysql: or jdbc:postgresql:");
      return new DatabaseStatusResult(null, DatabaseStatus.BAD_URL);
    }

    // loadDriver returns true on failure, so this branch is taken when the driver class could not
    // be loaded.
    if (loadDriver(jdbcURL)) {
      return new DatabaseStatusResult(null, DatabaseStatus.MYSQL_DRIVER_MISSING);
    }

    // A raw TCP probe with a one-second timeout reports DOWN quickly instead of waiting for a
    // driver connection timeout.
    if (!canConnectViaSocket(jdbcURL)) {
      return new DatabaseStatusResult(null, DatabaseStatus.DOWN);
    }

    // Root-level checks run only when a root username is given; otherwise the ordinary-user
    // connection below is the only access check.
    if (rootUsername != null) {
      // Root connects to the application database itself, so a failure here is reported as the
      // database not existing.
      try (Connection ignore = DriverManager.getConnection(url, rootUsername, rootPassword)) {
        // Empty
      } catch (SQLException e) {
        logger.debug("Unable to connect to the application database using the root username [" + rootUsername + "] to the URL [" + url + "]", e);
        return new DatabaseStatusResult(e.getMessage(), DatabaseStatus.NO_DATABASE);
      }

      String rootURL = jdbcURL.rootDatabaseURL();
      String userSelect;
      if (jdbcURL.isMysql()) {
        // The root URL points at the mysql system database, so the unqualified user table is the
        // server's account table; host '%' is the host grantOrdinaryUser grants to.
        userSelect = "SELECT USER FROM user WHERE USER = ? AND Host = ?";
      } else {
        userSelect = "SELECT rolname FROM pg_roles WHERE rolname = ?";
      }

      try (Connection c = DriverManager.getConnection(rootURL, rootUsername, rootPassword);
           PreparedStatement ps = c.prepareStatement(userSelect)) {
        ps.setString(1, configuration.databaseUsername());
        if (jdbcURL.isMysql()) {
          ps.setString(2, "%");
        }

        try (ResultSet rs = ps.executeQuery()) {
          // No matching row means the ordinary account has not been created.
          if (!rs.next()) {
            return new DatabaseStatusResult(null, DatabaseStatus.ORDINARY_USER_MISSING);
          }
        }
      } catch (SQLException e) {
        // Something happened, this is not good.
        return new DatabaseStatusResult(e.getMessage(), DatabaseStatus.BAD_CONNECTION);
      }
    }

    // Final stage runs as the ordinary user; any connection failure is reported as
    // ORDINARY_USER_CANNOT_CONNECT.
    try (Connection conn = DriverManager.getConnection(url, configuration.databaseUsername(), configuration.databasePassword())) {
      Version latestMigrationVersion = databaseJAR.latestVersion();
      // getDbVersion returns null when the version query fails, which is treated as no schema
      // being installed.
      Version dbVersion = getDbVersion(conn, versionSelect);
      if (dbVersion == null) {
        return new DatabaseStatusResult(null, DatabaseStatus.NO_SCHEMA);
      } else {
        if (logInfoMessages) {
          logger.info("[{}] Database Version [{}]", LocalId, dbVersion);
          logger.info("[{}] Latest Migration Version [{}]", LocalId, databaseJAR.postgresqlMigrations.isEmpty() ? "N/A" : latestMigrationVersion);
        }
      }

      // For example, a database at 1.2.0 against a latest migration of 1.3.0 compares below zero
      // and yields OLD_VERSION; an equal or newer version falls through to ACTIVE.
      if (dbVersion.compareTo(latestMigrationVersion) < 0) {
        return new DatabaseStatusResult(null, DatabaseStatus.OLD_VERSION);
      }

      // Everything is good!
      return new DatabaseStatusResult(null, DatabaseStatus.ACTIVE);
    } catch (SQLException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Unable to connect to [" + url + "] with user [" + configuration.databaseUsername()
            + "]. Either the [" + jdbcURL.database + "] does not exist, or the user does not have user does not have authority.", e);
      }

      return new DatabaseStatusResult(e.getMessage(), DatabaseStatus.ORDINARY_USER_CANNOT_CONNECT);
    }
  }

  /**
   * MySQL needs one grant; PostgreSQL runs three statements in order and stops at the first error,
   * so later steps run only after earlier ones succeed.
   */
  public String grantOrdinaryUser(String rootUsername, String rootPassword) {
    JDBCURL url = JDBCURL.create(configuration.databaseURL());
    String rootURL = url.rootDatabaseURL();
    String username = configuration.databaseUsername();
    if (url.isMysql()) {
      // %% in the format becomes a literal %, so the grant covers connections from any host.
      String grant = String.format("GRANT ALL ON %s.* TO '%s'@'%%';", url.database, username);
      return SQLExecutor.executeStatementWithError(rootURL, grant, rootUsername, rootPassword, null);
    } else {
      // PostgreSQL requires:
      //   - Ordinary user be able to login
      //   - Root user have full permissions to the ordinary users schema objects
      //   - Ordinary user owner of the database
      String grant = String.format("GRANT %s TO %s", username, rootUsername);
      String errorMessage = SQLExecutor.executeStatementWithError(rootURL, grant, rootUsername, rootPassword, null);
      if (errorMessage != null) {
        return errorMessage;
      }

      grant = String.format("GRANT ALL PRIVILEGES ON DATABASE %s TO %s", url.database, username);
      errorMessage = SQLExecutor.executeStatementWithError(rootURL, grant, rootUsername, rootPassword, null);
      if (errorMessage != null) {
        return errorMessage;
      }

      // Ownership change runs last and depends on the role membership granted above.
      grant = String.format("ALTER DATABASE %s OWNER TO %s", url.database, username);
      return SQLExecutor.executeStatementWithError(rootURL, grant, rootUsername, rootPassword, null);
    }
  }

  @Override
  public DatabaseLock lockDatabase(String username, String password, boolean rootConnection) {
    JDBCURL url = JDBCURL.create(configuration.databaseURL());
    if (url == null) {
      throw new IllegalStateException("Invalid database URL [" + configuration.databaseURL() + "]");
    }

    Connection conn = null;
    try {
      // The return value is ignored here; a missing driver shows up as a SQLException from
      // getConnection and is reported as a lock failure.
      loadDriver(url);

      // rootConnection chooses between the system database URL and the application database URL.
      String connectURL = rootConnection ? url.rootDatabaseURL() : url.toString();
      conn = DriverManager.getConnection(connectURL, username, password);
      logger.info("[{}] Attempting to lock database to prevent multi-node issues", LocalId);
      Statement statement = conn.createStatement();
      if (url.isMysql()) {
        // A negative timeout makes MySQL wait indefinitely for the named lock.
        statement.execute("SELECT GET_LOCK('fusionauth-maintenance-mode', -1);");
        ResultSet resultSet = statement.getResultSet();
        // GET_LOCK returns 1 only when the lock is acquired; 0 or NULL (read as 0) fails. The
        // connection is closed before throwing because IllegalStateException is not caught by the
        // SQLException handler below.
        if (!resultSet.next() || resultSet.getInt(1) != 1) {
          conn.close();
          throw new IllegalStateException("Unable to capture database lock. This indicates that the database either doesn't support locks or is misconfigured.");
        }
      } else {
        // Blocks until the advisory lock is granted and returns no value to check; failures arrive
        // as SQLException.
        statement.execute("SELECT PG_ADVISORY_LOCK(9833609);");
      }

      logger.info("[{}] Obtained a database lock", LocalId);
      // The caller now owns the open connection and must close the DatabaseLock to release the
      // lock.
      return new DatabaseLock(conn, this);
    } catch (SQLException e) {
      // Closing the connection also closes its statement.
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException ignore) {
          // The lock failure below is the error that is reported.
        }
      }
      throw new IllegalStateException("Unable to capture database lock. This indicates that the database either doesn't support locks or is misconfigured.", e);
    }
  }

  /**
   * Returns false for an unparseable URL or a failed login; the connection is closed immediately
   * after it opens.
   */
  public boolean testRootConnection(String rootUsername, String rootPassword) {
    JDBCURL url = JDBCURL.create(configuration.databaseURL());
    if (url == null) {
      return false;
    }

    // A load failure is not checked; it surfaces as a SQLException below and yields false.
    loadDriver(url);

    String rootURL = url.rootDatabaseURL();
    try (Connection ignore = DriverManager.getConnection(rootURL, rootUsername, rootPassword)) {
      return true;
    } catch (SQLException e) {
      logger.debug("Unable to connect using the root username [" + rootUsername + "] to the URL [" + rootURL + "]", e);
      return false;
    }
  }

  @Override
  public void unlockDatabase(Connection connection) {
    try {
      logger.info("[{}] Attempting to unlock database to prevent multi-node issues", LocalId);
      connection.close();
      logger.info("[{}] Unlock completed", LocalId);
    } catch (SQLException e) {
      throw new IllegalStateException("Unable to release database lock. This indicates that the database is misconfigured.", e);
    }
  }

  /**
   * Runs, in ascending order, every migration newer than the stored version, as the ordinary user.
   * With the database at 1.2.0 and scripts 1.1.0, 1.2.0, 1.3.0 and 1.4.0, only 1.3.0 and then
   * 1.4.0 run. Returns null on success or the first error message.
   */
  public String upgrade() {
    String url = configuration.databaseURL();
    String username = configuration.databaseUsername();
    String password = configuration.databasePassword();
    try (Connection connection = DriverManager.getConnection(url, username, password)) {
      Version dbVersion = getDbVersion(connection, versionSelect);
      if (dbVersion == null) {
        // This RuntimeException is not caught below, so it reaches the caller instead of being
        // returned as a message.
        throw new RuntimeException("Unable to find the version table");
      }

      // Dialect is chosen by URL prefix; the SortedSet ordering is what makes migrations run
      // oldest first.
      SortedSet<DatabaseJAR.Script> scripts = url.startsWith("jdbc:mysql") ? databaseJAR.mysqlMigrations : databaseJAR.postgresqlMigrations;
      for (DatabaseJAR.Script script : scripts) {
        if (script.version.compareTo(dbVersion) <= 0) {
          continue;
        }

        logger.info("[{}] Execute migration script [{}]", LocalId, script.version);
        // Each script runs on its own autocommit connection, so scripts that already succeeded
        // stay applied when a later one fails.
        String errorMessage = SQLExecutor.executeSQLScriptWithError(url, script.script, username, password);
        if (errorMessage != null) {
          logger.info("[{}] An error was returned when executing migration script [{}]\n{}", LocalId, script.version, errorMessage);
          return errorMessage;
        }
      }
    } catch (SQLException e) {
      // Only connection open or close failures reach here, because getDbVersion handles its own
      // exceptions.
      logger.error("Unable to reconnect to the database [{}] to perform the upgrade.", url);
      return e.getMessage();
    }

    return null;
  }

  private boolean canConnectViaSocket(JDBCURL jdbcURL) {
    try {
      // Defaults are the standard MySQL (3306) and PostgreSQL (5432) ports.
      int port = jdbcURL.port == null ? jdbcURL.isMysql() ? 3306 : 5432 : jdbcURL.port;
      try (Socket socket = new Socket()) {
        socket.connect(new InetSocketAddress(jdbcURL.host, port), 1000);
        logger.debug("Connection established to [{}]", jdbcURL.host + ":" + port);
      }

      return true;
    } catch (Exception e) {
      logger.debug("Cannot connect to database via URL [" + jdbcURL + "]", e);
      return false;
    }
  }

  /**
   * Reads the first column of a single-row result as a string and parses it into a Version; any
   * failure, including a missing table, becomes null.
   */
  private Version getDbVersion(Connection conn, String select) {
    try {
      return new Select(conn, select).singleResult(rs -> new Version(JDBCTools.get(rs, 1).toString()));
    } catch (Exception e) {
      logger.debug("Could not get DB version. Likely that the database_version table does not exist", e);
      return null;
    }
  }

  private boolean isPostgreSQLUserExistsError(String username, Exception exception) {
    if (exception.getCause() == null) {
      return false;
    }

    // Both the exact and the lower-cased username are checked because PostgreSQL folds unquoted
    // identifiers to lower case: "AppUser" is reported as role "appuser".
    String exceptionMessage = "ERROR: role \"" + username + "\" already exists";
    String exceptionMessageLc = "ERROR: role \"" + username.toLowerCase() + "\" already exists";
    // The text is looked for in both the wrapping exception and its cause.
    if (exception.getCause().getMessage().contains(exceptionMessage)
        || exception.getMessage().contains(exceptionMessage)
        || exception.getCause().getMessage().contains(exceptionMessageLc)
        || exception.getMessage().contains(exceptionMessageLc)) {
      logger.debug("Role [{}] already exists. Use existing role, password will remain unchanged.", username);
      return true;
    }

    return false;
  }

  /**
   * Load the driver for the URL.
   *
   * @param url The JDBCURL.
   * @return true if an error occurred loading the driver.
   */
  private boolean loadDriver(JDBCURL url) {
    // For MySQL, MySQLHelper.downloadMySQLConnector is called before the driver class is loaded.
    DatabaseType databaseType = url.isMysql() ? DatabaseType.MySQL : DatabaseType.PostgreSQL;
    if (databaseType == DatabaseType.MySQL) {
      MySQLHelper.downloadMySQLConnector(configuration);
    }

    // Class.forName runs the driver's static initialiser, which registers it with DriverManager.
    try {
      if (databaseType == DatabaseType.MySQL) {
        Class.forName("com.mysql.cj.jdbc.Driver");
      } else {
        Class.forName("org.postgresql.Driver");
      }
    } catch (ClassNotFoundException e) {
      logger.error("No [{}] Driver found. The [{}] may be missing or not be accessible.", databaseType,
          databaseType == DatabaseType.MySQL ? "Connector/J jar" : "jar");
      return true;
    }

    return false;
  }
}
