package com.zalvono.maintenance.search;

import com.google.inject.Inject;
import com.zalvono.maintenance.MaintenanceModeSilentModeWorkflowTask;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticsearchSilentModeWorkflowTask implements MaintenanceModeSilentModeWorkflowTask {
  private static final Logger logger = LoggerFactory.getLogger(ElasticsearchSilentModeWorkflowTask.class);

  private final MaintenanceModeSearchService searchService;

  @Inject
  public ElasticsearchSilentModeWorkflowTask(MaintenanceModeSearchService searchService) {
    this.searchService = searchService;
  }

  @Override
  public boolean perform() {
    MaintenanceModeSearchService.SearchStatusResult searchStatusResult = new MaintenanceModeSearchService.SearchStatusResult(null, SearchStatus.ACTIVE);

    if (searchService.isEnabled()) {
      //wait for search to become available
      searchStatusResult = waitForIt(() -> searchService.determineSearchStatus(true));
    }

    if (searchStatusResult.status == SearchStatus.ACTIVE) {
      return true;
    }

    // These two states mean the server answers, so creating the indexes can finish setup without a
    // user.
    if (searchStatusResult.status == SearchStatus.MISSING_INDEX
        || searchStatusResult.status == SearchStatus.SERVER_RUNNING) {
      searchStatusResult = searchService.initializeIndex();
    } else {
      // Other states cannot be repaired here; setting a message makes the check below return
      // false.
      searchStatusResult.errorMessage = "Silent configuration was unable to complete search configuration. Entering maintenance mode. State [" + searchStatusResult.status + "]";
    }

    if (searchStatusResult.errorMessage != null) {
      logger.error(searchStatusResult.errorMessage);
      return false;
    }

    return true;
  }

  /**
   * Retries only while the server is down: up to 100 attempts 10 seconds apart, about 16.7 minutes
   * at most, or until the thread is interrupted. Returns the last result, which may still be
   * SERVER_DOWN.
   */
  private MaintenanceModeSearchService.SearchStatusResult waitForIt(Supplier<MaintenanceModeSearchService.SearchStatusResult> supplier) {
    MaintenanceModeSearchService.SearchStatusResult statusResult = null;
    int attempts = 100;
    for (int i = 0; i < attempts; i++) {
      statusResult = supplier.get();
      if (statusResult.status != SearchStatus.SERVER_DOWN) {
        return statusResult; //server is running, or something else is happening.
      }

      if (statusResult.errorMessage == null) {
        logger.info("Attempt {} of {}. Waiting for search to become available [{}].",
            i + 1, attempts, statusResult.status);
      } else {
        logger.info("Attempt {} of {}. Waiting for search to become available [{}]. Error [{}].",
            i + 1, attempts, statusResult.status, statusResult.errorMessage);
      }

      try {
        Thread.sleep(10 * 1000);
      } catch (InterruptedException e) {
        // Keep the interrupt for the caller and stop waiting.
        Thread.currentThread().interrupt();
        break;
      }
    }

    return statusResult;
  }
}
