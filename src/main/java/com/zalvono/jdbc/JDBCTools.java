package com.zalvono.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Helpers for reading JDBC results.
 */
public class JDBCTools {
  /**
   * @return The value of the column (1 based) in the current row.
   */
  public static Object get(ResultSet resultSet, int column) throws SQLException {
    // Returns null for SQL NULL. Column numbers start at 1.
    return resultSet.getObject(column);
  }
}
