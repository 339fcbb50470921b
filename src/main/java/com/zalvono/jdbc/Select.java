package com.zalvono.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs a select on a connection.
 */
public class Select {
  private final Connection connection;

  private final String sql;

  public Select(Connection connection, String sql) {
    this.connection = connection;
    this.sql = sql;
  }

  /**
   * @param mapper Maps the one row.
   * @return The mapped row.
   * @throws SQLException If the select fails or does not return exactly one row.
   */
  public <T> T singleResult(RowMapper<T> mapper) throws SQLException {
    // The statement and result set are closed on every path, including the throws. The connection
    // belongs to the caller and stays open.
    try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
      if (!resultSet.next()) {
        throw new SQLException("The select [" + sql + "] returned no row");
      }

      // The mapper must read only the current row. Calling next() itself would break the row-count
      // check below.
      T result = mapper.map(resultSet);
      if (resultSet.next()) {
        throw new SQLException("The select [" + sql + "] returned more than one row");
      }
      return result;
    }
  }

  /**
   * Maps the current row of a result set.
   */
  public interface RowMapper<T> {
    T map(ResultSet resultSet) throws SQLException;
  }
}
