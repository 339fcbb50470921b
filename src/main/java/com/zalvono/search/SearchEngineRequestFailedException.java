package com.zalvono.search;

import org.elasticsearch.client.Response;

/**
 * The search engine answered a request with an error status.
 */
public class SearchEngineRequestFailedException extends SearchEngineException {
  public final Response response;

  public final int statusCode;

  public SearchEngineRequestFailedException(String message, Throwable cause, Response response) {
    super(message, cause);
    this.response = response;
    // The response must not be null. Its status line gives statusCode, for example 400.
    this.statusCode = response.getStatusLine().getStatusCode();
  }
}
