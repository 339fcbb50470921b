/*
 * Stand-in for Prime MVC's HTTPResponse (Prime MVC is not served by any registry here), written for this project from
 * its callers. It writes to the JDK server's exchange.
 */
package org.primeframework.mvc.http;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The response to the request being served.
 */
public class HTTPResponse {
  public static final ThreadLocal<HTTPResponse> current = new ThreadLocal<>();

  private final HttpExchange exchange;

  public HTTPResponse(HttpExchange exchange) {
    this.exchange = exchange;
  }

  public void send(int status, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public void sendRedirect(String uri) throws IOException {
    exchange.getResponseHeaders().set("Location", uri);
    send(302, "text/plain", "");
  }
}
