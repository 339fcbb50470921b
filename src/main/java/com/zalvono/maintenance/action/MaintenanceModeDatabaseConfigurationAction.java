/*
 * Handles the database step of the maintenance workflow. GET prefills the form with a fresh random
 * password and with settings parsed from the configured database URL. POST validates the form and
 * saves the URL and credentials to the configuration. It then uses the root credentials to walk
 * the database through creating the database, creating the ordinary user, granting rights and
 * creating the schema, re-reading the status after each step until it is ACTIVE. Each failure adds
 * a general error and returns "input". When the workflow stage is not this step, both methods
 * return "success" without doing anything.
 */
package com.zalvono.maintenance.action;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.maintenance.MaintenanceModeSingleton;
import com.zalvono.maintenance.MaintenanceModeThreadSafeHelper;
import com.zalvono.maintenance.db.DatabaseStatus;
import com.zalvono.maintenance.db.JDBCURL;
import com.zalvono.maintenance.db.MaintenanceModeDatabaseService;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.primeframework.mvc.action.annotation.Action;
import org.primeframework.mvc.control.form.annotation.FormPrepareMethod;
import org.primeframework.mvc.message.MessageStore;
import org.primeframework.mvc.message.l10n.MessageProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintenance Mode (MM) workflow controller.
 * <p>
 * This is the MM database workflow action. It is a single action that implements multiple methods (views) based on
 * the current step we are on in the MM workflow.
 */
@Action(overridable = true)
public class MaintenanceModeDatabaseConfigurationAction extends BaseMaintenanceModeAction {
  private static final Logger logger = LoggerFactory.getLogger(MaintenanceModeDatabaseConfigurationAction.class);

  private final MaintenanceModeDatabaseService databaseService;

  /**
   * Filled by buildDatabaseConfiguration on GET and prepareForm, then read back by
   * validateAndUpdate on POST.
   */
  public DatabaseConfiguration database = new DatabaseConfiguration();

  /**
   * Root credentials are used only for the status checks and the provisioning steps. A null
   * rootUsername skips the root connection test in validateAndUpdate.
   */
  public String rootPassword;

  public String rootUsername;

  @Inject
  public MaintenanceModeDatabaseConfigurationAction(ZalvonoConfiguration configuration, Injector injector, MessageProvider messageProvider,
                                                    MessageStore messageStore, MaintenanceModeSingleton singleton,
                                                    MaintenanceModeDatabaseService databaseService) {
    super(configuration, injector, messageProvider, messageStore, singleton);
    this.databaseService = databaseService;
  }

  public String get() {
    String stage = MaintenanceModeThreadSafeHelper.getStage(injector);
    if (!"/maintenance-mode-database-configuration".equals(stage)) {
      return "success";
    }

    buildDatabaseConfiguration();
    return "input";
  }

  public String post() {
    String stage = MaintenanceModeThreadSafeHelper.getStage(injector);
    if (!"/maintenance-mode-database-configuration".equals(stage)) {
      return "success";
    }

    if (!validateAndUpdate()) {
      return "input";
    }

    // Every status check in this method uses the root credentials, because the ordinary user may
    // not exist or have rights yet.
    MaintenanceModeDatabaseService.DatabaseStatusResult statusResult = this.databaseService.determineDatabaseStatus(rootUsername, rootPassword, true);

    // No provisioning step below can change these three statuses, so the method stops at once and
    // shows the error with the service's message.
    if (statusResult.status == DatabaseStatus.BAD_CONNECTION
        || statusResult.status == DatabaseStatus.DOWN
        || statusResult.status == DatabaseStatus.MYSQL_DRIVER_MISSING) {
      addGeneralError("[" + statusResult.status + "]", statusResult.errorMessage);
      return "input";
    }

    // The steps run in a fixed order, and each check reads the refreshed status. One POST can
    // therefore move NO_DATABASE to ORDINARY_USER_MISSING, then NO_SCHEMA, then ACTIVE.
    if (statusResult.status == DatabaseStatus.NO_DATABASE) {
      // create database
      String createDatabaseError = this.databaseService.createDatabase(rootUsername, rootPassword);
      if (createDatabaseError != null) {
        addGeneralError("[CREATE_DATABASE_FAILED]", createDatabaseError);
        return "input";
      }

      logger.info("[1] Request an update to the database status using root credentials.");
      // Re-read the status so the following checks see the database that was just created.
      statusResult = this.databaseService.determineDatabaseStatus(rootUsername, rootPassword, true);
    }

    if (statusResult.status == DatabaseStatus.ORDINARY_USER_MISSING) {
      // create ordinary user
      String createOrdinaryUserError = this.databaseService.createOrdinaryUser(rootUsername, rootPassword);
      if (createOrdinaryUserError != null) {
        addGeneralError("[CREATE_USER_FAILED]", createOrdinaryUserError);
        return "input";
      }

      logger.info("[2] Request an update to the database status using root credentials.");
      statusResult = this.databaseService.determineDatabaseStatus(rootUsername, rootPassword, true);
    }

    // Reached either directly or after the user was just created and still lacks grants. A new
    // user that can already connect (PostgreSQL 15 and later) reports NO_SCHEMA, yet needs the
    // grants to create the schema.
    if (statusResult.status == DatabaseStatus.ORDINARY_USER_CANNOT_CONNECT || statusResult.status == DatabaseStatus.NO_SCHEMA) {
      String grantError = this.databaseService.grantOrdinaryUser(rootUsername, rootPassword);
      if (grantError != null) {
        addGeneralError("[GRANT_USER_FAILED]", grantError);
        return "input";
      }

      logger.info("[3] Request an update to the database status using root credentials.");
      statusResult = this.databaseService.determineDatabaseStatus(rootUsername, rootPassword, true);
    }

    // Reached also after the grant step above, when the re-read status is still NO_SCHEMA.
    if (statusResult.status == DatabaseStatus.NO_SCHEMA) {
      // create schema
      String createSchemaError = this.databaseService.createSchema();
      if (createSchemaError != null) {
        addGeneralError("[CREATE_SCHEMA_FAILED]", createSchemaError);
        return "input";
      }

      logger.info("[4] Request an update to the database status using root credentials.");
      statusResult = this.databaseService.determineDatabaseStatus(rootUsername, rootPassword, true);
    }

    // we have done everything we can, is the database okay?
    if (statusResult.status != DatabaseStatus.ACTIVE) {
      logger.error("Unexpected error is " + statusResult.status);
      addGeneralError("[" + statusResult.status + "]", statusResult.errorMessage);
      return "input";
    }

    return "success";
  }

  /**
   * The configuration file path is shown with symbolic links resolved. toRealPath throws
   * IOException when the path cannot be resolved, for example if the file is missing; then the
   * unresolved absolute path is used.
   */
  @FormPrepareMethod
  public void prepareForm() {
    try {
      database.configurationFile = configuration.configurationFile().toRealPath().toString();
    } catch (IOException e) {
      database.configurationFile = configuration.configurationFile().toAbsolutePath().toString();
    }
  }

  public boolean validateAndUpdate() {
    boolean error = false;
    if (database.host == null || database.host.isBlank()) {
      addFieldError("database.host", "[missing]database.host");
      error = true;
    }

    if (database.port == null) {
      addFieldError("database.port", "[missing]database.port");
      error = true;
    }

    if (database.database == null || database.database.isBlank()) {
      addFieldError("database.database", "[missing]database.database");
      error = true;
    }

    if (database.username == null || database.username.isBlank()) {
      addFieldError("database.username", "[missing]database.username");
      error = true;
    }

    if (database.password == null || database.password.isBlank()) {
      addFieldError("database.password", "[missing]database.password");
      error = true;
    }

    if (error) {
      return false;
    }

    // Need to build the url
    String url = "jdbc:" + database.dbType + "://" + database.host + ":" + database.port + "/" + database.database;
    if (database.dbType.equals("mysql")) {
      url += "?serverTimezone=UTC";
      if (database.ssl) {
        url += "&useSSL=true&verifyServerCertificate=true&allowPublicKeyRetrieval=true";
      } else {
        url += "&useSSL=false&allowPublicKeyRetrieval=true";
      }
    }

    // Remove the deprecated key if present
    String deprecatedKey = "database.user";
    // The old "database.user" key is removed so the configuration does not hold it next to
    // "database.username".
    if (configuration.properties().containsKey(deprecatedKey)) {
      configuration.delete(deprecatedKey);
    }

    Map<String, Object> properties = new HashMap<>();
    properties.put("database.url", url);
    properties.put("database.username", database.username);
    properties.put("database.password", database.password);

    // update returns false when it could not store the properties; the form is then redisplayed
    // with a general error.
    if (!configuration.update(properties)) {
      addGeneralError("[configuration-error]");
      return false;
    }

    // test the database configuration
    if (rootUsername != null && !databaseService.testRootConnection(rootUsername, rootPassword)) {
      addGeneralError("[connection-failed-superuser-credentials]");
      return false;
    }

    return true;
  }

  /**
   * 32 random bytes in URL-safe Base64 without padding give a 43-character password. Host, port,
   * type and database name are only filled in when the configured URL parses. Otherwise they stay
   * null and ssl stays false.
   */
  private void buildDatabaseConfiguration() {
    SecureRandom rand = new SecureRandom();
    byte[] buf = new byte[32];
    rand.nextBytes(buf);
    database.password = Base64.getUrlEncoder().withoutPadding().encodeToString(buf);
    database.username = configuration.databaseUsername();

    // Just use the main database URL if it exists and parses
    JDBCURL jdbcURL = JDBCURL.create(configuration.databaseURL());
    if (jdbcURL != null) {
      database.port = jdbcURL.port;
      database.host = jdbcURL.host;
      database.dbType = jdbcURL.dbType;
      database.database = jdbcURL.database;
    }
  }

  /**
   * Holds the form values. configurationFile is display-only; validateAndUpdate does not write it
   * to the configuration.
   */
  public static class DatabaseConfiguration {
    public String configurationFile;

    public String database;

    public String dbType;

    public String host;

    public String password;

    public Integer port;

    public boolean ssl;

    public String username;
  }
}
