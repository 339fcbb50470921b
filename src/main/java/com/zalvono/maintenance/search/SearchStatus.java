package com.zalvono.maintenance.search;

/**
 * Represents the status of the search engine configuration
 */
public enum SearchStatus {

  /**
   * The search engine is up and running and there is no further work to do.
   */
  ACTIVE, BAD_CONFIGURATION, SERVER_DOWN, SERVER_NOT_RUNNING, SERVER_RUNNING, INDEX_CREATE_FAILED, MISSING_INDEX, NOT_CONFIGURED, UNKNOWN
}
