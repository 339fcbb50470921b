/*
 * Stand-in for Prime MVC's HTTPRequest (Prime MVC is not served by any registry here), written for this project from
 * its callers. It reads the JDK server's exchange.
 */
package org.primeframework.mvc.http;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.primeframework.mvc.message.SimpleMessage;

/**
 * The request being served: its method, path, parameters (query and form body) and the messages added while serving it.
 */
public class HTTPRequest {
  public static final ThreadLocal<HTTPRequest> current = new ThreadLocal<>();

  public final List<SimpleMessage> messages = new ArrayList<>();

  public final String method;

  public final Map<String, String> parameters = new HashMap<>();

  private final String path;

  public HTTPRequest(HttpExchange exchange) throws IOException {
    this.method = exchange.getRequestMethod();
    this.path = exchange.getRequestURI().getPath();
    parse(exchange.getRequestURI().getRawQuery());
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
      parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  public String getContextPath() {
    return "";
  }

  public String getPath() {
    return path;
  }

  private void parse(String encoded) {
    if (encoded == null || encoded.isEmpty()) {
      return;
    }

    for (String pair : encoded.split("&")) {
      String[] parts = pair.split("=", 2);
      parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length == 1 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
    }
  }
}
