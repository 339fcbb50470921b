package com.zalvono.maintenance;

import com.google.inject.AbstractModule;

import org.primeframework.mvc.security.NoLoginSecurityContext;
import org.primeframework.mvc.security.UserLoginSecurityContext;

/**
 * Initial Maintenance module that controls Maintenance Mode. This will run when your application starts up. You probably only need to set the enabled checker class. Override
 * configure only if necessary.
 *
 */
public abstract class BaseMaintenanceModeInitialModule extends AbstractModule {
  @Override
  protected void configure() {
    // Each application supplies its own checker class, so the decision to enter maintenance mode
    // is made before any database or search bindings exist.
    bind(MaintenanceModeEnabledChecker.class).to(maintenanceModeEnabledChecker());
    // No login context is bound here because no users can authenticate while this module runs.
    bind(UserLoginSecurityContext.class).to(NoLoginSecurityContext.class);
  }

  protected abstract Class<? extends MaintenanceModeEnabledChecker> maintenanceModeEnabledChecker();
}
