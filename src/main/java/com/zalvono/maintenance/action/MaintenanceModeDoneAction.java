/*
 * Last step of the workflow. With no stage left, GET returns "done", which redirects to "/". At
 * any stage other than the done step it returns "success". At the done step it submits the
 * areWeDoneYet check as a background task and shows the input view.
 */
package com.zalvono.maintenance.action;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.maintenance.MaintenanceModeService;
import com.zalvono.maintenance.MaintenanceModeSingleton;
import com.zalvono.maintenance.MaintenanceModeThreadSafeHelper;

import org.primeframework.mvc.action.annotation.Action;
import org.primeframework.mvc.action.result.annotation.Redirect;
import org.primeframework.mvc.message.MessageStore;
import org.primeframework.mvc.message.l10n.MessageProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Final step of the Maintenance Mode workflow.
 */
@Action(overridable = true)
@Redirect(code = "done", uri = "/")
public class MaintenanceModeDoneAction extends BaseMaintenanceModeAction {
  private static final Logger logger = LoggerFactory.getLogger(MaintenanceModeDoneAction.class);

  @Inject
  public MaintenanceModeDoneAction(ZalvonoConfiguration configuration, Injector injector, MessageProvider messageProvider,
                                     MessageStore messageStore, MaintenanceModeSingleton singleton) {
    super(configuration, injector, messageProvider, messageStore, singleton);
  }

  public String get() {
    String stage = MaintenanceModeThreadSafeHelper.getStage(injector);
    // A null stage means the workflow has no current step, so the class-level "done" redirect
    // sends the user to the root.
    if (stage == null) {
      return "done";
    }

    if (!stage.equals("/maintenance-mode-done")) {
      return "success";
    }

    // execute submits only when no future is stored for this class, so repeated GETs do not start
    // a second check.
    execute(() -> MaintenanceModeThreadSafeHelper.areWeDoneYet(MaintenanceModeService.EXECUTOR_SERVICE));

    return "input";
  }
}
