package com.zalvono.db;

/**
 * The databases the application runs on.
 */
public enum DatabaseType {
  /**
   * Reordering the constants changes their ordinals and their natural order.
   */
  MySQL, PostgreSQL
}
