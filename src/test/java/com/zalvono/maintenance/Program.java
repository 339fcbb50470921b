package com.zalvono.maintenance;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program started as its users start it, in a JVM of its own on a configuration file of its own, and HTTP to it.
 * Redirects are not followed, so tests see them.
 */
class Program implements AutoCloseable {
  private static final HttpClient http = HttpClient.newHttpClient();

  final Path configuration;

  /**
   * Chosen here and written to the configuration, so the test knows where to connect.
   */
  private final int port = freePort();

  private final Process process;

  /**
   * @param settings The configuration file's lines, besides the port.
   */
  Program(String... settings) throws Exception {
    // Each program gets a file of its own, so tests can run side by side and read it back.
    configuration = Files.createTempFile("zalvono", ".properties");
    List<String> lines = new ArrayList<>(List.of(settings));
    // Appended last. Properties.load keeps the last value of a repeated key, so this overrides any
    // http.port in the settings.
    lines.add("http.port=" + port);
    Files.write(configuration, lines);
    // The test's own class path, so the program runs the classes under test.
    process = new ProcessBuilder("java", "-Dzalvono.configuration=" + configuration, "-cp", System.getProperty("java.class.path"), MaintenanceModeMain.class.getName())
        .redirectErrorStream(true)
        .redirectOutput(Path.of("target", "program-" + port + ".log").toFile())
        .start();
    await(60, () -> {
      // A program that has exited fails at once instead of after the full 60 seconds.
      assertTrue(process.isAlive(), "The program ended; see target/program-" + port + ".log");
      try {
        get("/");
        return true;
      } catch (UncheckedIOException e) {
        return false;
      }
    });
  }

  static void await(int seconds, BooleanSupplier condition) throws InterruptedException {
    // The condition is checked before each 250 ms sleep. seconds * 1000L is a long, so 30 gives
    // 30000 ms without int overflow.
    for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(250)) {
      assertTrue(System.currentTimeMillis() < end, "Gave up waiting after " + seconds + " seconds");
    }
  }

  static int freePort() {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * @return Where the response redirects to, or its status and body when it does not redirect.
   */
  static String location(HttpResponse<String> response) {
    // The default HttpClient never follows redirects, so the Location header is visible here.
    return response.headers().firstValue("Location").orElse(response.statusCode() + " " + response.body());
  }

  @Override
  public void close() throws Exception {
    process.destroy();
    // Waiting for the exit frees the port and the configuration file before the next test.
    process.waitFor();
  }

  HttpResponse<String> get(String path) {
    return send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)));
  }

  /**
   * @param form The form's names and values, one after the other.
   */
  HttpResponse<String> post(String path, String... form) {
    StringBuilder body = new StringBuilder();
    // Names and values alternate, so an odd count throws. Only the values are URL-encoded.
    for (int i = 0; i < form.length; i += 2) {
      body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
    }
    return send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                           .header("Content-Type", "application/x-www-form-urlencoded")
                           .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
  }

  private HttpResponse<String> send(HttpRequest.Builder request) {
    try {
      return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (InterruptedException e) {
      // Interruption is rethrown unchecked so callers need not declare it.
      throw new IllegalStateException(e);
    }
  }
}
