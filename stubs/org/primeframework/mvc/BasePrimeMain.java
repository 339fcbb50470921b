/*
 * Stand-in for Prime MVC's BasePrimeMain (Prime MVC is not served by any registry here), written for this project from
 * its callers. It builds the Guice injector, serves HTTP with the JDK's HTTP server and reloads the injector on hup().
 */
package org.primeframework.mvc;

import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.primeframework.mvc.guice.GuiceBootstrap;
import org.primeframework.mvc.http.HTTPRequest;
import org.primeframework.mvc.http.HTTPResponse;
import org.primeframework.mvc.netty.PrimeHTTPListenerConfiguration;
import org.primeframework.mvc.netty.PrimeHTTPServerConfiguration;
import org.primeframework.mvc.workflow.MVCWorkflow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of a Prime application: the injector comes from {@link #modules()} and the listener from {@link #configuration()}.
 */
public abstract class BasePrimeMain {
  private static final Logger logger = LoggerFactory.getLogger(BasePrimeMain.class);

  private volatile Injector injector;

  public abstract PrimeHTTPServerConfiguration configuration();

  public Injector getInjector() {
    return injector;
  }

  /**
   * Builds a new injector from {@link #modules()} while the server keeps running, then closes the closeable singletons
   * of the old one.
   */
  public void hup() {
    Injector old = injector;
    injector = GuiceBootstrap.initialize(modules());
    for (Binding<?> binding : old.getAllBindings().values()) {
      if (Scopes.isSingleton(binding) && Closeable.class.isAssignableFrom(binding.getKey().getTypeLiteral().getRawType())) {
        try {
          ((Closeable) binding.getProvider().get()).close();
        } catch (IOException e) {
          logger.warn("Unable to close [" + binding.getKey() + "]", e);
        }
      }
    }
  }

  /**
   * Builds the injector, injects this object's members and starts serving HTTP on the configured listener.
   */
  public void start() throws IOException {
    Injector injector = GuiceBootstrap.initialize(modules());
    injector.injectMembers(this);
    this.injector = injector;

    PrimeHTTPListenerConfiguration listener = configuration().listener;
    // The JDK server reads this limit, in seconds, once when its first instance is created.
    System.setProperty("sun.net.httpserver.maxReqTime", String.valueOf(Math.max(1, listener.readTimeout / 1000)));
    HttpServer server = HttpServer.create(new InetSocketAddress(listener.port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    logger.info("Listening for HTTP on port [{}]", listener.port);
  }

  protected abstract Module[] modules();

  private void handle(HttpExchange exchange) {
    try (exchange) {
      HTTPResponse response = new HTTPResponse(exchange);
      HTTPRequest.current.set(new HTTPRequest(exchange));
      HTTPResponse.current.set(response);
      try {
        injector.getInstance(MVCWorkflow.class).perform(() -> response.send(404, "text/plain", "Not Found"));
      } catch (Exception e) {
        logger.error("Request for [" + exchange.getRequestURI() + "] failed", e);
        response.send(500, "text/plain", "Internal Server Error");
      }
    } catch (IOException e) {
      logger.debug("Unable to answer [" + exchange.getRequestURI() + "]", e);
    } finally {
      HTTPRequest.current.remove();
      HTTPResponse.current.remove();
    }
  }
}
