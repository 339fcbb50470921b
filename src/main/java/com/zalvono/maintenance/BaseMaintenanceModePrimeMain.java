package com.zalvono.maintenance;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.zalvono.configuration.ZalvonoConfiguration;

import org.primeframework.mvc.BasePrimeMain;
import org.primeframework.mvc.guice.GuiceBootstrap;
import org.primeframework.mvc.netty.PrimeHTTPListenerConfiguration;
import org.primeframework.mvc.netty.PrimeHTTPServerConfiguration;

/**
 * Extend this class and provide your own MaintenanceModeModules to get going quickly.
 *
 */
public abstract class BaseMaintenanceModePrimeMain extends BasePrimeMain {
  /**
   * This is set to true when the silent tasks fail, so other code can tell why the interactive
   * wizard was loaded.
   */
  public static boolean SilentConfigurationFailed = false;

  /**
   * This is read by the poller and MaintenanceModeService to reach the live injector and to
   * restart the server.
   */
  protected static BaseMaintenanceModePrimeMain Instance;

  @Inject
  public ZalvonoConfiguration configuration;

  private Module module;

  public static BaseMaintenanceModePrimeMain getInstance() {
    return Instance;
  }

  @Override
  public PrimeHTTPServerConfiguration configuration() {
    // The port and read timeout come from configuration, which must have been injected before this
    // call.
    return new PrimeHTTPServerConfiguration(
        new PrimeHTTPListenerConfiguration(configuration.httpPort()).with(c -> c.readTimeout = configuration.httpReadTimeout()));
  }

  protected abstract MaintenanceModeModules getMaintenanceModeModules();

  /**
   * Inspects the status of the database and elastic search to determine if the application should get started, start in maintenance mode, or start in real time maintenance mode
   * or some combination in between. This means that the correct module must be loaded for Prime and then started up.
   */
  protected Module[] modules() {
    // Setup the initial module that is used only to look for the flag that tells us if maintenance is enabled.
    MaintenanceModeModules modules = getMaintenanceModeModules();

    // Now that we have a way to bring up a module, let's see if maintenance mode is enabled and then proceed to decide how to bring up the system.
    Injector injector = GuiceBootstrap.initialize(modules.initialModule());

    // A throwaway injector built from the initial module answers only this question and is then
    // discarded.
    MaintenanceModeEnabledChecker maintenanceModeEnabledChecker = injector.getInstance(MaintenanceModeEnabledChecker.class);
    if (!maintenanceModeEnabledChecker.isEnabled()) {
      // If maintenance mode is not enabled just start up normally
      return new Module[] {modules.mainModule()};
    }

    // Perform the silent and interactive workflow tasks here.
    //  - If the silent module fails, then halt the load of the mainModule.
    injector = GuiceBootstrap.initialize(modules.silentModeModule());
    MaintenanceModeWorkflow workflow = injector.getInstance(MaintenanceModeWorkflow.class);
    boolean result = workflow.performSilentConfiguration();
    // If silent setup fails, the interactive wizard starts at its first stage so the operator can
    // finish the setup by hand.
    if (!result) {
      SilentConfigurationFailed = true;
      // Don't check the current stage as the silent initialization failed
      return new Module[] {modules.interactiveModeModule(false)};
    }

    // Check if interactive maintenance mode is enabled.
    //  - If we are already in Maintenance Mode, just proceed below with starting Prime, but be sure to add the left over interactive stuff.
    Module interactiveModule = modules.interactiveModeModule(false);
    // A separate injector is built here only to ask for the current stage, and the module that
    // actually serves requests is built again below.
    injector = GuiceBootstrap.initialize(interactiveModule);
    workflow = injector.getInstance(MaintenanceModeWorkflow.class);
    String stage = workflow.getCurrentStage(true);
    // This string must match the value that DefaultMaintenanceModeWorkflow returns when no task
    // reports pending work.
    if (stage.equals("/maintenance-mode-done")) {
      return new Module[] {modules.mainModule()};
    }

    // Passing true starts the wizard in its first-load state, because some stage still has work
    // left.
    return new Module[] {modules.interactiveModeModule(true)};
  }
}
