package com.zalvono.search;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;
import org.elasticsearch.client.RestClient;

/**
 * Requests to one search index through the Elasticsearch REST client.
 */
public class ElasticSearchClient {
  /**
   * This mapper is shared and static. The configuration also uses it to parse the index JSON.
   */
  public static final ObjectMapper objectMapper = new ObjectMapper();

  private String indexName;

  private RestClient restClient;

  /**
   * Creates the index.
   *
   * @param json The body that creates the index: its settings and mappings.
   * @return The response.
   * @throws SearchEngineRequestFailedException If the search engine answers with an error status.
   * @throws SearchEngineException              If the request could not be made.
   */
  public Response initializeIndex(String json) {
    // withIndexName and withRestClient must both have been called before this.
    Request request = new Request("PUT", "/" + indexName);
    request.setJsonEntity(json);
    try {
      return restClient.performRequest(request);
    } catch (ResponseException e) {
      // An error status from the server is kept with its response. An IOException, by contrast,
      // means no usable answer came back.
      throw new SearchEngineRequestFailedException(e.getMessage(), e, e.getResponse());
    } catch (IOException e) {
      throw new SearchEngineException("Unable to create the index [" + indexName + "]", e);
    }
  }

  /**
   * The setters change this instance and return it, so one client can be pointed at another index.
   */
  public ElasticSearchClient withIndexName(String indexName) {
    this.indexName = indexName;
    return this;
  }

  public ElasticSearchClient withRestClient(RestClient restClient) {
    this.restClient = restClient;
    return this;
  }
}
