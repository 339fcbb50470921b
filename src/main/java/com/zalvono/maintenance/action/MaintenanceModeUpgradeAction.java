/*
 * Handles the database upgrade step. POST submits databaseService.upgrade through execute and
 * returns "input". Each later GET checks the stored future. A null result means the upgrade
 * succeeded and the step continues. A non-null string is an error message, which is added as an
 * error and sets failure. While the task is missing or still running, GET returns "input".
 */
package com.zalvono.maintenance.action;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.maintenance.MaintenanceModeSingleton;
import com.zalvono.maintenance.MaintenanceModeThreadSafeHelper;
import com.zalvono.maintenance.db.MaintenanceModeDatabaseService;

import java.util.concurrent.Future;

import org.primeframework.mvc.action.annotation.Action;
import org.primeframework.mvc.message.MessageStore;
import org.primeframework.mvc.message.l10n.MessageProvider;

/**
 * This action runs the database upgrade in a background task and, on each GET, checks whether that task is done.
 */
@Action(overridable = true)
public class MaintenanceModeUpgradeAction extends BaseMaintenanceModeAction {
  private final MaintenanceModeDatabaseService databaseService;

  @Inject
  public MaintenanceModeUpgradeAction(ZalvonoConfiguration configuration, Injector injector, MessageProvider messageProvider,
                                     MessageStore messageStore, MaintenanceModeSingleton singleton, MaintenanceModeDatabaseService databaseService) {
    super(configuration, injector, messageProvider, messageStore, singleton);
    this.databaseService = databaseService;
  }

  public String get() throws Exception {
    String stage = MaintenanceModeThreadSafeHelper.getStage(injector);
    if (!"/maintenance-mode-upgrade".equals(stage)) {
      return "success";
    }

    // Reads the future stored by execute under the key "MaintenanceModeUpgradeActionFuture".
    Future<String> future = getFuture();
    if (future != null) {

      // See if he's complete
      if (future.isDone()) {
        // The future is already done, so get does not block. If the upgrade threw, get throws
        // ExecutionException, which leaves this method through its throws clause.
        String result = future.get();
        if (result == null) {
          return "success";
        }

        // Done, with error
        addGeneralError("[error]", result);
        // execute keeps the stored future, so after a failure each GET shows the same error again.
        failure = true;
      }
    } else {
      return "input";
    }

    // Not complete, not done
    return "input";
  }

  public String post() {
    String stage = MaintenanceModeThreadSafeHelper.getStage(injector);
    if (!"/maintenance-mode-upgrade".equals(stage)) {
      return "success";
    }

    execute(databaseService::upgrade);

    // Defer to the getter for the result
    return "input";
  }
}
