// Stand-in for the game's API server, which can't be had here: it serves POST /composite on loopback,
// checks the request's signature and answers each item of the composite request by its req_id.
package com.brareno.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServerStub implements HttpHandler {

  private static final Pattern UNFILLED_PARAM = Pattern.compile("\\{([^{}]+)\\}");

  private final HttpServer server;

  private final String secret;

  /** The form params and the fp, ts and ver headers of the last signed request. */
  public volatile Map<String, String> lastParams;

  public volatile Map<String, String> lastHeaders;

  private ApiServerStub(String secret) throws IOException {
    this.secret = secret;
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/composite", this);
    server.start();
  }

  /** Starts the stand-in on a free loopback port; it accepts requests signed with secret. */
  public static ApiServerStub start(String secret) throws IOException {
    return new ApiServerStub(secret);
  }

  /** http://127.0.0.1:port, to which the caller appends the request's raw url. */
  public String getUrl() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String ts = exchange.getRequestHeaders().getFirst("ts");
    String fp = exchange.getRequestHeaders().getFirst("fp");
    if (!"POST".equals(exchange.getRequestMethod()) || ts == null || !hmacHex(ts).equals(fp)) {
      exchange.sendResponseHeaders(401, -1);
      exchange.close();
      return;
    }

    Map<String, String> params = parseForm(readBody(exchange.getRequestBody()));
    Map<String, String> headers = new HashMap<String, String>();
    for (String name : new String[] { "fp", "ts", "ver", "locale" }) {
      headers.put(name, exchange.getRequestHeaders().getFirst(name));
    }
    lastParams = params;
    lastHeaders = headers;

    JsonObject reply = new JsonObject();
    for (JsonElement element : JsonParser.parseString(params.get("req")).getAsJsonArray()) {
      JsonObject item = element.getAsJsonObject();
      reply.add(item.get("req_id").getAsString(), answer(item, params.get("req_method")));
    }

    byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    OutputStream os = exchange.getResponseBody();
    os.write(body);
    os.close();
  }

  /** Echoes the item back as its value, or fails it when its path still holds a {name}. */
  private JsonObject answer(JsonObject item, String reqMethod) {
    String path = item.get("req_path").getAsString();
    JsonObject result = new JsonObject();
    Matcher unfilled = UNFILLED_PARAM.matcher(path);
    if (unfilled.find()) {
      JsonObject errorParams = new JsonObject();
      errorParams.addProperty("param", unfilled.group(1));
      result.addProperty("result_code", "400");
      result.addProperty("result_msg", "missing path param");
      result.add("error_params", errorParams);
      result.addProperty("error_host", "api-stub");
      result.addProperty("error_timestamp", Long.toString(System.currentTimeMillis()));
      result.addProperty("error_message", "path param " + unfilled.group(1) + " is not filled");
      result.addProperty("error_message_detail", path);
      return result;
    }

    JsonObject value = new JsonObject();
    value.addProperty("req_path", path);
    value.addProperty("req_method", reqMethod);
    value.add("params", item.get("params"));
    result.addProperty("result_code", "000");
    result.addProperty("result_msg", "OK");
    result.add("value", value);
    return result;
  }

  private String hmacHex(String ts) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      StringBuilder hex = new StringBuilder();
      for (byte b : mac.doFinal(ts.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static Map<String, String> parseForm(String body) throws IOException {
    Map<String, String> form = new HashMap<String, String>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return form;
  }

  static String readBody(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int len;
    while ((len = in.read(buf)) != -1) {
      out.write(buf, 0, len);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
}
