/*
 * Entry point that stores a new instance in the static Instance field and starts it, with Modules
 * supplying the module for each mode: interactive, silent and main. Each of the three module
 * classes returns Modules.class from maintenanceModeModulesType, so every mode resolves the same
 * set of modules. Only MainModule adds anything of its own, the MVC module.
 */
package com.zalvono.maintenance;

import com.google.inject.Module;

import java.io.IOException;

import org.primeframework.mvc.guice.MVCModule;

/**
 * Starts the application: the maintenance wizard while the database or search needs work, else the main module.
 */
public class MaintenanceModeMain extends BaseMaintenanceModePrimeMain {
  public static void main(String[] args) throws IOException {
    // Instance is assigned before start() is called, so the field already holds this object while
    // start runs.
    Instance = new MaintenanceModeMain();
    Instance.start();
  }

  @Override
  protected MaintenanceModeModules getMaintenanceModeModules() {
    return new Modules();
  }

  /**
   * The modules of each mode.
   */
  public static class Modules extends BaseMaintenanceModeModules {
    @Override
    public Module interactiveModeModule(boolean initialStage) {
      // The initialStage flag is ignored, so every stage gets the same interactive module.
      return new InteractiveModule();
    }

    @Override
    public Module mainModule() {
      return new MainModule();
    }

    @Override
    public Module silentModeModule() {
      return new SilentModeModule();
    }
  }

  public static class InteractiveModule extends BaseMaintenanceModeInteractiveModule {
    @Override
    protected Class<? extends MaintenanceModeModules> maintenanceModeModulesType() {
      return Modules.class;
    }
  }

  /**
   * The application once maintenance mode has ended.
   */
  public static class MainModule extends BaseNonMaintenanceModeModule {
    @Override
    protected void configure() {
      // The base bindings come from super.configure(), and MVCModule is installed on top of them.
      super.configure();
      install(new MVCModule());
    }

    @Override
    protected Class<? extends MaintenanceModeModules> maintenanceModeModulesType() {
      return Modules.class;
    }
  }

  public static class SilentModeModule extends BaseMaintenanceModeSilentModeModule {
    @Override
    protected Class<? extends MaintenanceModeModules> maintenanceModeModulesType() {
      return Modules.class;
    }
  }
}
