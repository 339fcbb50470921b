/*
 * Stand-in for an Elasticsearch server (Elasticsearch cannot be had on these machines), written for this project from
 * the requests its code sends. It keeps its indexes in memory and answers on the port given as its argument (9200 when
 * none is given): java -cp target/classes search.ElasticsearchStandIn 9200
 */
package search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers <code>GET /</code>, <code>GET /_nodes/http</code> (itself as the only node), <code>HEAD /{index}</code> and
 * <code>PUT /{index}</code>.
 */
public class ElasticsearchStandIn {
  public final HttpServer server;

  private final Set<String> indexes = ConcurrentHashMap.newKeySet();

  public ElasticsearchStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public static void main(String[] args) throws IOException {
    ElasticsearchStandIn standIn = new ElasticsearchStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9200);
    System.out.println("Search stand-in listening on port " + standIn.server.getAddress().getPort());
  }

  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      // The request body is read and thrown away, so settings and mappings sent with PUT are
      // ignored, unlike Elasticsearch, which applies them to the new index.
      exchange.getRequestBody().readAllBytes();
      String method = exchange.getRequestMethod();
      String path = exchange.getRequestURI().getPath();
      String index = path.substring(1);
      if (method.equals("GET") && path.equals("/")) {
        send(exchange, 200, "{\"name\":\"stand-in\",\"cluster_name\":\"stand-in\",\"version\":{\"number\":\"8.19.9\"},\"tagline\":\"You Know, for Search\"}");
      } else if (method.equals("GET") && path.equals("/_nodes/http")) {
        String address = exchange.getLocalAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        send(exchange, 200, "{\"nodes\":{\"stand-in\":{\"name\":\"stand-in\",\"version\":\"8.19.9\",\"roles\":[\"data\",\"master\"],"
            + "\"http\":{\"bound_address\":[\"" + address + "\"],\"publish_address\":\"" + address + "\"}}}}");
      } else if (method.equals("HEAD")) {
        exchange.sendResponseHeaders(indexes.contains(index) ? 200 : 404, -1);
      } else if (method.equals("PUT") && indexes.add(index)) {
        send(exchange, 200, "{\"acknowledged\":true,\"shards_acknowledged\":true,\"index\":\"" + index + "\"}");
      } else if (method.equals("PUT")) {
        send(exchange, 400, "{\"error\":{\"type\":\"resource_already_exists_exception\",\"reason\":\"index [" + index + "] already exists\"},\"status\":400}");
      } else {
        send(exchange, 405, "{\"error\":\"Incorrect HTTP method for uri [" + path + "] and method [" + method + "]\",\"status\":405}");
      }
    }
  }

  private static void send(HttpExchange exchange, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
