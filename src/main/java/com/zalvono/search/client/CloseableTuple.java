package com.zalvono.search.client;

import java.io.IOException;

import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.sniff.Sniffer;

/**
 * A REST client and the sniffer that keeps its servers up to date, if any. Closing it closes both.
 */
public class CloseableTuple implements AutoCloseable {
  public final RestClient client;

  public final Sniffer sniffer;

  public CloseableTuple(RestClient client, Sniffer sniffer) {
    this.client = client;
    this.sniffer = sniffer;
  }

  @Override
  public void close() throws IOException {
    // The sniffer may be null. It is closed before the client it uses.
    if (sniffer != null) {
      sniffer.close();
    }
    client.close();
  }
}
