/*
 * Runs SQL against a JDBC URL on a connection opened and closed per call, and reports failure as
 * the exception message, with null meaning success. Scripts go through MyBatis ScriptRunner;
 * single statements use a plain Statement, with an optional handler that can turn a SQLException
 * into success.
 */
package com.zalvono.maintenance.db;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Function;

import org.apache.ibatis.jdbc.RuntimeSqlException;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple class to execute SQL commands.
 */
public class SQLExecutor {
  private static final Logger logger = LoggerFactory.getLogger(SQLExecutor.class);

  public static String executeSQLScriptWithError(String url, String script, String username, String password) {
    if (url.startsWith("jdbc:mysql")) {
      if (url.contains("?")) {
        url = url + "&allowMultiQueries=true";
      } else {
        url = url + "?allowMultiQueries=true";
      }
    }

    try (Connection c = DriverManager.getConnection(url, username, password)) {
      ScriptRunner runner = new ScriptRunner(c);
      runner.setAutoCommit(true);
      runner.setStopOnError(true);
      // The full script is sent in one call and stops at the first error, so nothing after a
      // failing statement runs.
      runner.setSendFullScript(true);
      // Prevent stdout pollution from the runner.
      runner.setLogWriter(new PrintWriter(new NoOpOutputStream()));
      runner.runScript(new StringReader(sanitize(script)));
    } catch (SQLException | RuntimeSqlException e) {
      logger.debug("Could not execute SqlScript \n\n" + script + "\n\n", e);
      return e.getMessage();
    }

    return null;
  }

  public static String executeStatementWithError(String url, String statement, String username, String password, Function<Exception, Boolean> exceptionHandler) {
    try (Connection c = DriverManager.getConnection(url, username, password)) {
      c.setAutoCommit(true);
      try (Statement s = c.createStatement()) {
        s.execute(statement);
      }
    } catch (SQLException e) {
      // A handler returning true marks the error as acceptable, and the call reports success.
      if (exceptionHandler != null && exceptionHandler.apply(e)) {
        return null;
      }

      return e.getMessage();
    }

    return null;
  }

  /**
   * Sanitize the SQL script to remove any unnecessary commands.
   *
   * @param script The SQL script.
   * @return The script.
   */
  private static String sanitize(String script) {
    // PostgreSQL scripts
    return script.replace("\\set ON_ERROR_STOP true", "");
  }

  /**
   * Discards every byte, silencing the runner's log output.
   */
  private static class NoOpOutputStream extends OutputStream {
    @Override
    public void write(int b) {
      // No Op
    }
  }
}
