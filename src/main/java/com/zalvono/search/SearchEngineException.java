package com.zalvono.search;

/**
 * A request to the search engine could not be made or answered.
 */
public class SearchEngineException extends RuntimeException {
  public SearchEngineException(String message, Throwable cause) {
    // Unchecked, so callers need not declare it.
    super(message, cause);
  }
}
