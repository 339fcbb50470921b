/*
 * Handles the search index step. At this stage, GET loads the current search status into a public
 * field, and POST initializes the index. POST succeeds only when the resulting status is ACTIVE.
 * INDEX_CREATE_FAILED is reported with the service's message; any other non-active status is
 * logged and reported without one. At other stages both methods return "success" without doing
 * anything.
 */
package com.zalvono.maintenance.action;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.maintenance.MaintenanceModeSingleton;
import com.zalvono.maintenance.MaintenanceModeThreadSafeHelper;
import com.zalvono.maintenance.search.MaintenanceModeSearchService;
import com.zalvono.maintenance.search.SearchStatus;

import org.primeframework.mvc.action.annotation.Action;
import org.primeframework.mvc.message.MessageStore;
import org.primeframework.mvc.message.l10n.MessageProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintenance Mode (MM) search index workflow controller.
 * <p>
 * Initializes the search index and returns <code>success</code> once the search status is active, otherwise adds an
 * error for the status and returns <code>input</code>.
 */
@Action(overridable = true)
public class MaintenanceModeSearchUpgradeAction extends BaseMaintenanceModeAction {
  private static final Logger logger = LoggerFactory.getLogger(MaintenanceModeSearchUpgradeAction.class);

  private final MaintenanceModeSearchService searchService;

  /**
   * Set only by get at this stage; null otherwise.
   */
  public MaintenanceModeSearchService.SearchStatusResult result;

  @Inject
  public MaintenanceModeSearchUpgradeAction(ZalvonoConfiguration configuration, Injector injector, MessageProvider messageProvider,
                                            MessageStore messageStore, MaintenanceModeSingleton singleton, MaintenanceModeSearchService searchService) {
    super(configuration, injector, messageProvider, messageStore, singleton);
    this.searchService = searchService;
  }

  public String get() {
    String stage = MaintenanceModeThreadSafeHelper.getStage(injector);
    if (!"/maintenance-mode-search-upgrade".equals(stage)) {
      return "success";
    }

    result = this.searchService.determineSearchStatus(true);

    return "input";
  }

  public String post() {
    String stage = MaintenanceModeThreadSafeHelper.getStage(injector);
    if (!"/maintenance-mode-search-upgrade".equals(stage)) {
      return "success";
    }

    // Index creation runs inside this request, unlike the database upgrade, which runs as a
    // background task.
    MaintenanceModeSearchService.SearchStatusResult statusResult = this.searchService.initializeIndex();

    if (statusResult.status == SearchStatus.INDEX_CREATE_FAILED) {
      addGeneralError("[INDEX_CREATE_FAILED]", statusResult.errorMessage);
      return "input";
    }

    // Any other non-active status is unexpected, so it is logged, and the error carries only the
    // status code.
    if (statusResult.status != SearchStatus.ACTIVE) {
      logger.error("Unexpected error attempting to create search index, status [" + statusResult.status + "]");
      addGeneralError("[" + statusResult.status + "]");
      return "input";
    }

    return "success";
  }
}
