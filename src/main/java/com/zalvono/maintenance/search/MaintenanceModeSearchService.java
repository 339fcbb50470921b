/*
 * Contract for checking search engine readiness and creating indexes; each result pairs a
 * SearchStatus with an error message that stays null when there is none.
 */
package com.zalvono.maintenance.search;

public interface MaintenanceModeSearchService {

  SearchStatusResult determineSearchStatus(boolean logInfoMessages);

  SearchStatusResult initializeIndex();

  boolean isEnabled();

  class SearchStatusResult {

    public String errorMessage;

    public SearchStatus status;

    public SearchStatusResult(String errorMessage, SearchStatus status) {
      this.errorMessage = errorMessage;
      this.status = status;
    }

  }
}
