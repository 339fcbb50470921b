/*
 * Handles the search configuration step. At this stage, GET prefills the form with the configured
 * search server URIs joined by commas. POST validates the value, saves it as "search.servers" and
 * then checks the search status. It continues unless the status is one of five listed error
 * states. At other stages both methods return "success" without doing anything.
 */
package com.zalvono.maintenance.action;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.maintenance.MaintenanceModeSingleton;
import com.zalvono.maintenance.MaintenanceModeThreadSafeHelper;
import com.zalvono.maintenance.search.MaintenanceModeSearchService;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.primeframework.mvc.action.annotation.Action;
import org.primeframework.mvc.message.MessageStore;
import org.primeframework.mvc.message.l10n.MessageProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintenance Mode (MM) search configuration workflow controller.
 * <p>
 * Stores the configured search servers and returns <code>success</code> if the search status allows continuing,
 * otherwise adds an error for the status and returns <code>input</code>.
 */
@Action(overridable = true)
public class MaintenanceModeSearchConfigurationAction extends BaseMaintenanceModeAction {
  private static final Logger logger = LoggerFactory.getLogger(MaintenanceModeSearchConfigurationAction.class);

  private final MaintenanceModeSearchService searchService;

  public SearchConfiguration search = new SearchConfiguration();

  @Inject
  public MaintenanceModeSearchConfigurationAction(ZalvonoConfiguration configuration, Injector injector, MessageProvider messageProvider,
                                                  MessageStore messageStore, MaintenanceModeSingleton singleton, MaintenanceModeSearchService searchService) {
    super(configuration, injector, messageProvider, messageStore, singleton);
    this.searchService = searchService;
  }

  public String get() {
    String stage = MaintenanceModeThreadSafeHelper.getStage(injector);
    if (!"/maintenance-mode-search-configuration".equals(stage)) {
      return "success";
    }

    search.servers = Arrays.stream(configuration.searchServers()).map(URI::toString).collect(Collectors.joining(","));
    return "input";
  }

  public String post() {
    String stage = MaintenanceModeThreadSafeHelper.getStage(injector);
    if (!"/maintenance-mode-search-configuration".equals(stage)) {
      return "success";
    }

    if (!validateAndUpdate()) {
      return "input";
    }

    MaintenanceModeSearchService.SearchStatusResult statusResult = this.searchService.determineSearchStatus(true);

    // Only the five listed statuses block the step; every other status falls to default and
    // continues.
    switch (statusResult.status) {
      case BAD_CONFIGURATION:
      case NOT_CONFIGURED:
      case SERVER_DOWN:
      case SERVER_NOT_RUNNING:
      case UNKNOWN:
        addGeneralError("[" + statusResult.status + "]", statusResult.errorMessage);
        return "input";
      default:
        return "success";
    }
  }

  /**
   * parseURIs is used only for its error output, with http and https as the allowed schemes.
   * Anything it appends to the builder marks the value invalid. Its return value is discarded and
   * the raw string is what gets saved.
   */
  public boolean validateAndUpdate() {
    if (search.servers == null || search.servers.isBlank()) {
      addFieldError("search.servers", "[missing]search.servers");
      return false;
    }

    StringBuilder builder = new StringBuilder();
    ZalvonoConfiguration.parseURIs("not-used", search.servers, builder, new String[]{"http", "https"});
    if (builder.length() > 0) {
      addFieldError("search.servers", "[invalid]search.servers");
      return false;
    }

    // Remove the deprecated key if present
    String deprecatedKey = configuration.propertyPrefix() + ".search-servers";
    if (configuration.properties().containsKey(deprecatedKey)) {
      configuration.delete(deprecatedKey);
    }

    Map<String, Object> properties = new HashMap<>();
    properties.put("search.servers", search.servers);

    // A failed update redisplays the form with a general error.
    if (!configuration.update(properties)) {
      addGeneralError("[configuration-error]");
      return false;
    }
    return true;
  }

  /**
   * All servers are held as one comma-separated string, the same form that get builds and
   * validateAndUpdate parses.
   */
  public static class SearchConfiguration {
    public String servers;
  }
}
