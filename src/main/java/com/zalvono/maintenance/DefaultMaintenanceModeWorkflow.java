/*
 * Runs the injected task sets that drive maintenance mode. performSilentConfiguration runs the
 * silent tasks only when the configuration enables silent mode. getCurrentStage asks each
 * interactive task in turn for a dispatch location, and the first non-null answer is the stage to
 * show.
 */
package com.zalvono.maintenance;

import com.google.inject.Inject;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.util.LoggerTool;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation for a maintenance mode workflow.
 *
 */
public class DefaultMaintenanceModeWorkflow implements MaintenanceModeWorkflow {
  private static final Logger logger = LoggerFactory.getLogger(DefaultMaintenanceModeWorkflow.class);

  private final ZalvonoConfiguration configuration;

  private final Set<MaintenanceModeSilentModeWorkflowTask> silentTasks;

  private final Set<MaintenanceModeInteractiveWorkflowTask> tasks;

  @Inject
  public DefaultMaintenanceModeWorkflow(ZalvonoConfiguration configuration,
                                        Set<MaintenanceModeInteractiveWorkflowTask> tasks,
                                        Set<MaintenanceModeSilentModeWorkflowTask> silentTasks) {
    this.configuration = configuration;
    this.tasks = tasks;
    this.silentTasks = silentTasks;
  }

  @Override
  public boolean performSilentConfiguration() {
    // With silent mode off nothing runs and true is returned, so startup moves on to the
    // interactive stage check.
    if (!configuration.silentMode()) {
      return true;
    }

    LoggerTool.logPrettyInfoMessage(logger, "Entering Silent Configuration Mode");

    for (MaintenanceModeSilentModeWorkflowTask task : silentTasks) {
      // Short-circuits: tasks after a failing one are not run.
      if (!task.perform()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String getCurrentStage() {
    return getCurrentStage(false);
  }

  @Override
  public String getCurrentStage(boolean logInfoMessages) {
    for (MaintenanceModeInteractiveWorkflowTask task : tasks) {
      String result = task.perform(logInfoMessages);
      if (result != null) {
        return result;
      }
    }

    // Reached when every task returns null, including when the set is empty;
    // BaseMaintenanceModePrimeMain compares against this exact string to load the main module.
    return "/maintenance-mode-done";
  }
}
