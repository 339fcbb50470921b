package com.zalvono.search;

import com.zalvono.search.client.CloseableTuple;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.sniff.Sniffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds Elasticsearch REST clients.
 */
public class ElasticRestClientHelper {
  private static final Logger logger = LoggerFactory.getLogger(ElasticRestClientHelper.class);

  /**
   * @param servers         The search servers.
   * @param logInfoMessages True to log the servers.
   * @param sniffer         True to add a sniffer that finds the other nodes of the cluster.
   * @return The client, with its sniffer if asked for.
   */
  public static CloseableTuple buildClient(List<URI> servers, boolean logInfoMessages, boolean sniffer) {
    if (logInfoMessages) {
      logger.info("Connecting to the search servers {}", servers);
    }

    RestClient client = RestClient.builder(servers.stream()
                                                  .map(uri -> new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()))
                                                  .toArray(HttpHost[]::new))
                                  .build();
    // The sniffer is built on the same client. The caller owns the tuple and must close it.
    return new CloseableTuple(client, sniffer ? Sniffer.builder(client).build() : null);
  }
}
