/*
 * Shared base for the maintenance-mode actions: it holds the injected configuration, injector,
 * message provider, message store and singleton. It adds localized error messages to the request
 * scope, and it runs at most one background task per concrete action class. Tasks go to
 * MaintenanceModeService.EXECUTOR_SERVICE. Their Future is kept in the singleton's map under the
 * subclass's simple name plus "Future", so a later request for the same action class can read it
 * back through getFuture.
 */
package com.zalvono.maintenance.action;

import com.google.inject.Injector;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.maintenance.MaintenanceModeService;
import com.zalvono.maintenance.MaintenanceModeSingleton;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.primeframework.mvc.action.result.annotation.Redirect;
import org.primeframework.mvc.action.result.annotation.Status;
import org.primeframework.mvc.message.MessageStore;
import org.primeframework.mvc.message.MessageType;
import org.primeframework.mvc.message.SimpleFieldMessage;
import org.primeframework.mvc.message.SimpleMessage;
import org.primeframework.mvc.message.l10n.MessageProvider;
import org.primeframework.mvc.message.scope.MessageScope;

/**
 * Base class for Maintenance Mode Actions.
 */
@Redirect(uri = "/maintenance-mode-workflow")
@Status.List({
    // The "not-allowed" and "not-implemented" result codes answer with HTTP 405 and 501.
    @Status(code = "not-allowed", status = 405),
    @Status(code = "not-implemented", status = 501)
})
public abstract class BaseMaintenanceModeAction {
  public final MaintenanceModeSingleton singleton;

  protected final ZalvonoConfiguration configuration;

  protected final Injector injector;

  protected final MessageProvider messageProvider;

  protected final MessageStore messageStore;

  // Public flag; MaintenanceModeUpgradeAction sets it when its background upgrade finished with an
  // error message.
  public boolean failure;

  protected BaseMaintenanceModeAction(ZalvonoConfiguration configuration, Injector injector, MessageProvider messageProvider, MessageStore messageStore,
                                      MaintenanceModeSingleton singleton) {
    this.configuration = configuration;
    this.injector = injector;
    this.messageProvider = messageProvider;
    this.messageStore = messageStore;
    this.singleton = singleton;
  }

  // The error is attached to the named form field, and its text is looked up by code.
  protected void addFieldError(String field, String code) {
    messageStore.add(MessageScope.REQUEST, new SimpleFieldMessage(MessageType.ERROR, field, code, messageProvider.getMessage(code)));
  }

  // The values are passed to the message provider as arguments for the message looked up by code.
  protected void addGeneralError(String code, Object... values) {
    messageStore.add(MessageScope.REQUEST, new SimpleMessage(MessageType.ERROR, code, messageProvider.getMessage(code, values)));
  }

  // If the executor is shut down this returns silently, so getFuture keeps returning whatever was
  // stored before, possibly null.
  protected void execute(Callable<?> task) {
    if (MaintenanceModeService.EXECUTOR_SERVICE.get().isShutdown()) {
      return;
    }

    // Only submit the task once per action class
    synchronized (singleton) {
      if (getFuture() == null) {
        setFuture(MaintenanceModeService.EXECUTOR_SERVICE.get().submit(task));
      }
    }
  }

  // Unchecked cast; the caller chooses T. For MaintenanceModeUpgradeAction the key is
  // "MaintenanceModeUpgradeActionFuture". Returns null when nothing was submitted.
  protected <T> Future<T> getFuture() {
    Map<String, Future<?>> map = singleton.getMaintenanceModeFutures();
    String name = this.getClass().getSimpleName() + "Future";
    return (Future<T>) map.get(name);
  }

  // Uses the same key as getFuture; only execute calls it, while holding the singleton lock.
  private void setFuture(Future<?> future) {
    Map<String, Future<?>> map = singleton.getMaintenanceModeFutures();
    String name = this.getClass().getSimpleName() + "Future";
    map.put(name, future);
  }
}
