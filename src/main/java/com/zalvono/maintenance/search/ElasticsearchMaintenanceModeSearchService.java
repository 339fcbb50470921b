/*
 * Checks whether the configured Elasticsearch servers are ready and creates missing indexes.
 * determineSearchStatus moves through stages and returns at the first one that fails: a server
 * list must be present, a raw TCP connect to each server must succeed, an HTTP GET of the root
 * must answer, and then each configured index gets a HEAD check. initializeIndex builds its own
 * client and creates each index that the HEAD check reports missing. Both methods open a REST
 * client per call and close it before returning.
 */
package com.zalvono.maintenance.search;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.search.ElasticRestClientHelper;
import com.zalvono.search.ElasticSearchClient;
import com.zalvono.search.SearchEngineException;
import com.zalvono.search.SearchEngineRequestFailedException;
import com.zalvono.search.client.CloseableTuple;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.ProtocolException;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticsearchMaintenanceModeSearchService implements MaintenanceModeSearchService {
  private static final Logger logger = LoggerFactory.getLogger(ElasticsearchMaintenanceModeSearchService.class);
  private final ZalvonoConfiguration configuration;

  @Inject
  public ElasticsearchMaintenanceModeSearchService(ZalvonoConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public SearchStatusResult determineSearchStatus(boolean logInfoMessages) {
    URI[] servers = configuration.searchServers();
    // With no servers, no connection is tried and NOT_CONFIGURED is returned at once.
    if (servers == null || servers.length == 0) {
      logger.error("You are missing the search server configuration.");
      return new SearchStatusResult("Specify at least one URL to connect to Elasticsearch", SearchStatus.NOT_CONFIGURED);
    }

    //first, just make sure the port is available
    for (URI uri : servers) {
      int port = uri.getPort();
      if (port == -1) {
        port = uri.getScheme().equalsIgnoreCase("https") ? 443 : 80;
      }
      // The first unreachable server ends the check, and its URI becomes the error message of a
      // SERVER_DOWN result.
      if (!canConnectViaSocket(uri.getHost(), port)) {
        return new SearchStatusResult(uri.toString(), SearchStatus.SERVER_DOWN);
      }
    }

    // The tuple is closed when the try block exits, so tuple.client must not be used after it.
    try (CloseableTuple tuple = ElasticRestClientHelper.buildClient(Arrays.asList(servers), logInfoMessages, configuration.searchSniffer())) {
      //SERVER_RUNNING means that Elasticsearch is up and running
      SearchStatusResult statusResult = testConnection(tuple.client);
      // Any status other than SERVER_RUNNING from the HTTP check, such as SERVER_NOT_RUNNING or
      // UNKNOWN, is returned as it is, and no index is inspected.
      if (statusResult.status != SearchStatus.SERVER_RUNNING) {
        return statusResult;
      }

      //check for missing indexes
      List<String> missingIndexes = new ArrayList<>();
      // Every configured index is checked before returning, so the result lists all missing
      // indexes rather than only the first.
      for (String indexName : configuration.searchIndexConfiguration().keySet()) {
        if (indexMissing(tuple.client, indexName)) {
          if (logInfoMessages) {
            logger.info("Missing search index [{}]", indexName);
          }
          missingIndexes.add(indexName);
        }
      }

      if (missingIndexes.size() > 0) {
        // If indexes a and b are missing, the error message is "a, b".
        return new SearchStatusResult(String.join(", ", missingIndexes), SearchStatus.MISSING_INDEX);
      }
    } catch (IOException e) {
      logger.error("Failed to build a search client. ", e);
      return new SearchStatusResult(e.getMessage(), SearchStatus.UNKNOWN);
    }

    return new SearchStatusResult(null, SearchStatus.ACTIVE);
  }

  @Override
  public SearchStatusResult initializeIndex() {
    URI[] servers = configuration.searchServers();
    // Info logging is always on here, regardless of the caller's preference.
    try (CloseableTuple tuple = ElasticRestClientHelper.buildClient(Arrays.asList(servers), true, configuration.searchSniffer())) {

      for (Map.Entry<String, String> indexConfig : configuration.searchIndexConfiguration().entrySet()) {
        // Indexes that already exist are skipped, so calling this again after a partial run only
        // creates the rest.
        if (indexMissing(tuple.client, indexConfig.getKey())) {
          try {
            Response response = new ElasticSearchClient()
                .withRestClient(tuple.client)
                .withIndexName(indexConfig.getKey())
                .initializeIndex(indexConfig.getValue());

            // Any status other than 200 stops the loop and returns INDEX_CREATE_FAILED, leaving
            // later indexes in the map unprocessed.
            if (response.getStatusLine().getStatusCode() != 200) {
              String message = "Failed to create index [" + indexConfig.getKey() + "]. Status code [" + response.getStatusLine().getStatusCode() + "]. " +
                  "Reason [" + response.getStatusLine().getReasonPhrase() + "]";
              logger.error(message);
              return new SearchStatusResult(message, SearchStatus.INDEX_CREATE_FAILED);
            }
          } catch (SearchEngineRequestFailedException e) {
            //if the index already exists, treat the search engine as active
            if (e.statusCode == 400) {
              // Reading the error body can throw IOException, which neither inner catch handles,
              // so it reaches the outer catch and yields UNKNOWN.
              JsonNode response = ElasticSearchClient.objectMapper.readTree(e.response.getEntity().getContent());
              JsonNode type = response.at("/error/type");
              // Another process created the index between the existence check and the create call,
              // so the indexes later in the map are still checked.
              if (type != null && !type.isMissingNode() && type.asText().equals("resource_already_exists_exception")) {
                continue;
              }
            }

            String message = "Failed to create index [" + indexConfig.getKey() + "]. Reason + [" + e.getMessage() + "]";
            logger.error(message, e);
            return new SearchStatusResult(message, SearchStatus.INDEX_CREATE_FAILED);
          } catch (SearchEngineException e) {
            String message = "Failed to create index [" + indexConfig.getKey() + "].";
            logger.error(message, e);
            return new SearchStatusResult(message + " Reason + [" + e.getMessage() + "]", SearchStatus.INDEX_CREATE_FAILED);
          }
        }
      }
    } catch (IOException e) {
      logger.error("Failed to build search client.", e);
      return new SearchStatusResult(e.getMessage(), SearchStatus.UNKNOWN);
    }

    // ACTIVE is returned only when every missing index was created or turned out to exist already.
    return new SearchStatusResult(null, SearchStatus.ACTIVE);
  }

  @Override
  public boolean isEnabled() {
    // Always true, so callers always consult this implementation's status methods.
    return true;
  }

  private boolean canConnectViaSocket(String host, int port) {
    // The socket is opened only to prove the port accepts connections and is closed at once; any
    // exception, such as an unknown host or a refused connection, yields false.
    try (Socket ignored = new Socket(host, port)) {
      logger.debug("Connection established to [{}]", host + ":" + port);
      return true;
    } catch (Exception ex) {
      logger.debug("Cannot connect to search engine via URL [" + host + ":" + port + "]", ex);
      return false;
    }
  }

  private boolean indexMissing(RestClient client, String indexName) {
    try {
      // Only a 404 counts as missing; any other status code counts as present.
      Response response = client.performRequest(new Request("HEAD", "/" + indexName));
      return response.getStatusLine().getStatusCode() == 404;
    } catch (IOException e) {
      logger.error("Failed to connect to elastic to identify if index [" + indexName + "] exists.", e);
      // A failed request is treated as missing, so determineSearchStatus reports MISSING_INDEX and
      // initializeIndex tries to create the index.
      return true;
    }
  }

  private SearchStatusResult testConnection(RestClient client) {
    try {
      Response response = client.performRequest(new Request("GET", "/"));
      // Only an exact 200 from the root endpoint counts as a running server.
      if (response.getStatusLine().getStatusCode() == 200) {
        return new SearchStatusResult(null, SearchStatus.SERVER_RUNNING);
      } else {
        String message = String.format("Failed to connect to Elasticsearch. HTTP Status code [%s], Reason [%s]", response.getStatusLine().getStatusCode(),
            response.getStatusLine().getReasonPhrase() == null ? "No reason provided" : response.getStatusLine().getReasonPhrase());
        logger.error(message);
        return new SearchStatusResult(message, SearchStatus.SERVER_NOT_RUNNING);
      }
    } catch (IOException e) {
      logger.error("Failed to connect to Elasticsearch.", e);
      return new SearchStatusResult("An IOException occurred while trying to test the connection to Elasticsearch. Exception message ["
          + e.getMessage() + "]", SearchStatus.SERVER_NOT_RUNNING);
    } catch (Exception e) {
      // Exceptions that are not IOException are inspected for a ProtocolException cause, which
      // signals a listener that does not speak HTTP, for example another service on that port.
      Throwable cause = e.getCause();
      if (cause instanceof ProtocolException) {
        String message = "A connection was made to the specified host and port but it is not accepting HTTP connections. Exception message ["
            + cause.getMessage() + "]";
        logger.error(message);
        return new SearchStatusResult(message, SearchStatus.SERVER_NOT_RUNNING);
      }

      // Any other exception maps to UNKNOWN rather than SERVER_NOT_RUNNING.
      logger.error("Failed to connect to Elasticsearch.", e);
      return new SearchStatusResult("An exception occurred while trying to test the connection to Elasticsearch", SearchStatus.UNKNOWN);
    }
  }

  static class SearchServersResult {
    public List<URI> uris = new ArrayList<>();

    StringBuilder errors = new StringBuilder();
  }
}
