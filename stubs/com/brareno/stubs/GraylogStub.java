// Stand-in for Graylog's GELF HTTP input, which can't be had here: POST /gelf on loopback keeps and
// prints each message.
package com.brareno.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GraylogStub implements HttpHandler {

  private final HttpServer server;

  private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

  private GraylogStub() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/gelf", this);
    server.start();
  }

  public static GraylogStub start() throws IOException {
    return new GraylogStub();
  }

  /** The GELF input's address, for PPConfig.graylogUrl. */
  public String getUrl() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/gelf";
  }

  /** The next message received, waiting up to millis; null when none came. */
  public String nextMessage(long millis) throws InterruptedException {
    return messages.poll(millis, TimeUnit.MILLISECONDS);
  }

  public void stop() {
    server.stop(0);
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String message = ApiServerStub.readBody(exchange.getRequestBody());
    System.out.println("[graylog] " + message);
    messages.add(message);
    exchange.sendResponseHeaders(202, -1);
    exchange.close();
  }
}
