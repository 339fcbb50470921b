/*
 * Maps the search engine's current status to the path of a maintenance-mode page: a missing index
 * leads to the upgrade page, any other status that is not ACTIVE leads to the configuration page,
 * and null means no page is needed.
 */
package com.zalvono.maintenance.search;

import com.google.inject.Inject;
import com.zalvono.maintenance.MaintenanceModeInteractiveWorkflowTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticsearchInteractiveWorkflowTask implements MaintenanceModeInteractiveWorkflowTask {
  private static final Logger logger = LoggerFactory.getLogger(ElasticsearchInteractiveWorkflowTask.class);

  private final MaintenanceModeSearchService searchService;

  @Inject
  public ElasticsearchInteractiveWorkflowTask(MaintenanceModeSearchService searchService) {
    this.searchService = searchService;
  }

  @Override
  public String perform(boolean logInfoMessages) {
    // When the service is disabled, no status is computed and null is returned, the same result as
    // ACTIVE.
    if (searchService.isEnabled()) {
      MaintenanceModeSearchService.SearchStatusResult searchResult = searchService.determineSearchStatus(logInfoMessages);
      logger.debug("Determine search status : " + searchResult.status + (searchResult.errorMessage == null ? "" : " [" + searchResult.errorMessage + "]"));

      // Every SearchStatus constant has a case here; a constant without one would fall out of the
      // switch and return null.
      switch (searchResult.status) {
        case BAD_CONFIGURATION:
        case SERVER_DOWN:
        case SERVER_NOT_RUNNING:
        case SERVER_RUNNING:
        case INDEX_CREATE_FAILED:
        case NOT_CONFIGURED:
        case UNKNOWN:
          return "/maintenance-mode-search-configuration";
        case MISSING_INDEX:
          return "/maintenance-mode-search-upgrade";
        case ACTIVE:
          break;
      }
    }

    return null;
  }
}
