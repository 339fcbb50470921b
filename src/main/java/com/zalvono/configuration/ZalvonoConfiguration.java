package com.zalvono.configuration;

import com.google.inject.Singleton;
import com.zalvono.search.ElasticSearchClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The configuration, read from one properties file: the system property <code>zalvono.configuration</code> names it,
 * and <code>config/zalvono.properties</code> is used when it is not set.
 */
@Singleton
public class ZalvonoConfiguration {
  private static final Logger logger = LoggerFactory.getLogger(ZalvonoConfiguration.class);

  /**
   * Read once, when the instance is built. Changing the system property afterwards does not move
   * this instance to another file.
   */
  private final Path configurationFile = Path.of(System.getProperty("zalvono.configuration", "config/zalvono.properties"));

  private final Properties properties = new Properties();

  public ZalvonoConfiguration() {
    // A missing file leaves the properties empty, so each getter returns its default or null. A
    // file that exists but cannot be read fails construction.
    if (Files.exists(configurationFile)) {
      try (Reader reader = Files.newBufferedReader(configurationFile)) {
        properties.load(reader);
      } catch (IOException e) {
        throw new UncheckedIOException("Unable to read the configuration file [" + configurationFile + "]", e);
      }
    }
  }

  /**
   * Parses a comma-separated list of URIs. Each one that is not a valid URI with one of the schemes is left out and
   * described in the errors.
   *
   * @param name    The name of the setting, for the errors.
   * @param value   The comma-separated URIs.
   * @param errors  Where the problems are appended.
   * @param schemes The schemes allowed.
   * @return The valid URIs.
   */
  public static URI[] parseURIs(String name, String value, StringBuilder errors, String[] schemes) {
    List<URI> uris = new ArrayList<>();
    for (String part : value.split(",")) {
      try {
        URI uri = new URI(part.trim());
        if (uri.getScheme() == null || !Arrays.asList(schemes).contains(uri.getScheme().toLowerCase())) {
          errors.append("[").append(name).append("] URI [").append(part.trim()).append("] must use one of the schemes ").append(Arrays.toString(schemes)).append(". ");
        } else {
          uris.add(uri);
        }
      } catch (URISyntaxException e) {
        errors.append("[").append(name).append("] URI [").append(part.trim()).append("] is invalid: ").append(e.getMessage()).append(". ");
      }
    }
    // The valid URIs keep their input order. The result is an empty array when none is valid.
    return uris.toArray(new URI[0]);
  }

  public Path configurationFile() {
    return configurationFile;
  }

  public String databasePassword() {
    return properties.getProperty("database.password");
  }

  public String databaseURL() {
    return properties.getProperty("database.url");
  }

  public String databaseUsername() {
    return properties.getProperty("database.username");
  }

  /**
   * The key is dropped from a copy. Memory changes only if the copy is written, through store().
   */
  public boolean delete(String key) {
    Properties updated = new Properties();
    updated.putAll(properties);
    updated.remove(key);
    return store(updated);
  }

  public int httpPort() {
    // A value that is not an integer throws NumberFormatException instead of falling back to 8080.
    return Integer.parseInt(properties.getProperty("http.port", "8080"));
  }

  /**
   * @return How long, in milliseconds, the server waits to read a request.
   */
  public int httpReadTimeout() {
    // The default of 20000 milliseconds is 20 seconds.
    return Integer.parseInt(properties.getProperty("http.read-timeout", "20000"));
  }

  /**
   * This is the live object, not a copy. store() replaces its contents in place, so anyone holding
   * it sees each update.
   */
  public Properties properties() {
    return properties;
  }

  public String propertyPrefix() {
    return "zalvono";
  }

  /**
   * @return Each search index's name, with the JSON body that creates it, from the resource
   *     <code>search-indexes.json</code>.
   */
  public Map<String, String> searchIndexConfiguration() {
    Map<String, String> indexes = new LinkedHashMap<>();
    try (InputStream is = ZalvonoConfiguration.class.getResourceAsStream("/search-indexes.json")) {
      // The LinkedHashMap keeps the indexes in file order. Each value is that index's body as JSON
      // text.
      ElasticSearchClient.objectMapper.readTree(is).fields().forEachRemaining(index -> indexes.put(index.getKey(), index.getValue().toString()));
    } catch (IOException e) {
      throw new UncheckedIOException("Unable to read the search index configuration", e);
    }
    return indexes;
  }

  /**
   * @return The search servers, none when the setting is missing. Invalid ones are logged and left out.
   */
  public URI[] searchServers() {
    String servers = properties.getProperty("search.servers");
    if (servers == null || servers.isBlank()) {
      return new URI[0];
    }

    StringBuilder errors = new StringBuilder();
    // Only http and https servers are accepted.
    URI[] uris = parseURIs("search.servers", servers, errors, new String[]{"http", "https"});
    if (errors.length() > 0) {
      logger.error(errors.toString());
    }
    return uris;
  }

  public boolean searchSniffer() {
    // A missing value or anything other than "true" (in any case) gives false.
    return Boolean.parseBoolean(properties.getProperty("search.sniffer"));
  }

  public boolean silentMode() {
    return Boolean.parseBoolean(properties.getProperty("silent-mode"));
  }

  /**
   * Writes the values to the configuration file and keeps them in memory, so the same request reads them.
   *
   * @param values The values by key.
   * @return false when the file could not be written.
   */
  public boolean update(Map<String, Object> values) {
    Properties updated = new Properties();
    updated.putAll(properties);
    // Each value is stored as text, so a null value becomes the string "null".
    values.forEach((key, value) -> updated.setProperty(key, String.valueOf(value)));
    return store(updated);
  }

  private boolean store(Properties updated) {
    try (Writer writer = Files.newBufferedWriter(configurationFile)) {
      updated.store(writer, null);
    } catch (IOException e) {
      logger.error("Unable to write the configuration file [" + configurationFile + "]", e);
      return false;
    }

    // Memory is replaced only after the file has been written, so a failed write leaves the values
    // in memory unchanged.
    properties.clear();
    properties.putAll(updated);
    return true;
  }
}
