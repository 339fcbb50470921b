package com.zalvono.mysql;

import com.zalvono.configuration.ZalvonoConfiguration;

/**
 * MySQL helpers.
 */
public class MySQLHelper {
  /**
   * Makes the MySQL Connector/J driver available. The build ships Connector/J with the application, so there is nothing
   * to fetch at run time and this does nothing.
   *
   * @param configuration The configuration.
   */
  public static void downloadMySQLConnector(ZalvonoConfiguration configuration) {
  }
}
