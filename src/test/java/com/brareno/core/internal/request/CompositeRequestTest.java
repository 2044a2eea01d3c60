/*
 * Drives a composite request end to end against ApiServerStub. It builds the combined params,
 * sends them through PPHttpClient and splits the reply per req_id. Each test starts a fresh stub
 * and re-initializes the SDK with the matching secret, so signatures match unless a test swaps the
 * secret. The last test runs its own HTTPS server with a freshly made self-signed certificate, to
 * check that the client refuses it.
 */
package com.brareno.core.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.stubs.ApiServerStub;
import com.brareno.ui.PPImpl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

@RunWith(RobolectricTestRunner.class)
public class CompositeRequestTest {

  /**
   * Gson target for the profile item's value. The stub's reply echoes the path, method and params
   * it received.
   */
  static class Echo {
    String reqPath;
    String reqMethod;
    Map<String, String> params;
  }

  /**
   * The stub and the client both sign with this value, so a mismatch shows up as a 401.
   */
  private static final String SECRET = "app-secret";

  private ApiServerStub server;

  @Before
  public void setUp() throws Exception {
    // Started before every test and stopped in tearDown, so tests never share captured headers or
    // params.
    server = ApiServerStub.start(SECRET);
    init(SECRET);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static void init(String appSecret) {
    PPConfig config = new PPConfig();
    config.appSecret = appSecret;
    // Each call replaces the config held in PPCore.
    PPImpl.init(RuntimeEnvironment.getApplication(), config, null);
  }

  /**
   * Builds the same two items each time. profile has member_id 7 and an access_token. friend has
   * no params, so its {friend_id} stays unfilled.
   */
  private static CompositeUrlRequest twoItems() {
    CompositeUrlRequest request = new CompositeUrlRequest(HttpMethod.GET);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("member_id", 7);
    params.put("access_token", "tok");
    BasicJsonUrlRequest profile = new BasicJsonUrlRequest("/members/{member_id}/profile", HttpMethod.GET,
        new TypeToken<JsonResult<Echo>>() {
        }.getType());
    request.addReqItem(new CompositeReqItem("profile", profile, params));
    request.addReqItem(new CompositeReqItem("friend", "/friends/{friend_id}", null, null, HttpMethod.GET));
    return request;
  }

  private String send(CompositeUrlRequest request) throws Throwable {
    Map<String, Object> params = new HashMap<String, Object>();
    // local_cd goes into the outer params; makeCompositeReqParam then copies it into each item, as
    // compositeParamsCarryFilledPathAndDeviceCode checks.
    params.put(BasicRequestHandler.PARAM_LOCAL_CD, "ko");
    request.makeCompositeReqParam(params);
    Uri uri = Uri.parse(server.getUrl() + request.getRawUrl());
    // The header map is empty, so the ver and ts headers the stub records must come from the
    // client itself.
    return PPHttpClient.getClient().execute(uri, new HashMap<String, Object>(), params,
        request.getRequestHandler());
  }

  @Test
  public void signedPostReachesServerAndReturnsBody() throws Throwable {
    String body = send(twoItems());

    // Asserts that the client's version header and a purely numeric ts reached the stub.
    assertEquals("4", server.lastHeaders.get("ver"));
    assertTrue(server.lastHeaders.get("ts").matches("\\d+"));
    assertEquals("ko", server.lastParams.get("local_cd"));
    assertEquals("GET", server.lastParams.get("req_method"));
    assertTrue(JsonParser.parseString(body).getAsJsonObject().has("profile"));
  }

  @Test
  public void requestSignedWithAnotherSecretEndsInPPException() throws Throwable {
    // Replaces the config after setUp, so fp is computed with a key the stub rejects.
    init("other-secret");
    try {
      send(twoItems());
      fail("401 was not reported");
    } catch (PPException e) {
      // The rejection is expected to surface as a PPException whose message mentions the 401
      // status.
      assertTrue(e.getMessage().contains("401"));
    }
  }

  @Test
  public void compositeParamsCarryFilledPathAndDeviceCode() {
    CompositeUrlRequest request = twoItems();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(BasicRequestHandler.PARAM_LOCAL_CD, "ko");
    request.makeCompositeReqParam(params);

    assertEquals("GET", params.get("req_method"));
    JsonObject item = JsonParser.parseString((String) params.get("req")).getAsJsonArray().get(0).getAsJsonObject();
    assertEquals("profile", item.get("req_id").getAsString());
    // The placeholder is filled from member_id 7, which the next assertions show is then removed
    // from the item's params.
    assertEquals("/members/7/profile", item.get("req_path").getAsString());
    JsonObject itemParams = item.getAsJsonObject("params");
    assertEquals("ko", itemParams.get("local_cd").getAsString());
    // device_cd is added by the request itself; the test passed only local_cd.
    assertEquals("ANDROID", itemParams.get("device_cd").getAsString());
    assertFalse(itemParams.has("member_id"));
    // The item's JSON must carry neither its response type nor its method; the outer req_method
    // holds the method.
    assertFalse(item.has("resp_type") || item.has("method"));

    String text = request.getReqList().get(0).toString();
    // Reads from params={ onward, so the masking check sees only the params section.
    String shownParams = text.substring(text.indexOf("params={"));
    assertTrue(text, shownParams.contains("access_token=***") && !shownParams.contains("=tok"));
    // Expects exactly three entries: local_cd, device_cd and access_token, with the token shown as
    // ***.
    assertEquals(text, 3, shownParams.split(", ").length);
  }

  @Test
  public void replySplitPerReqIdWithFailedItemRecorded() throws Throwable {
    CompositeUrlRequest request = twoItems();
    Map<String, CompositeRespItem> items = request.handleResponse(send(request));

    CompositeRespItem profile = items.get("profile");
    assertTrue(profile.isSuccess());
    // CompositeRespItem is used as a raw type here, so the value is cast back to the Echo type
    // given in twoItems.
    Echo echo = (Echo) profile.getResult().getValue();
    assertEquals("/members/7/profile", echo.reqPath);
    // The token is masked only in toString; the stub still received it in the clear.
    assertEquals("tok", echo.params.get("access_token"));
    // friend, sent with an unfilled {friend_id}, is recorded as failed rather than throwing.
    assertFalse(items.get("friend").isSuccess());

    try {
      // A reply that is itself a failed envelope throws ApiFailException carrying its result_code.
      request.handleResponse("{\"result_code\":\"500\",\"result_msg\":\"down\",\"error_params\":{}}");
      fail();
    } catch (ApiFailException e) {
      assertEquals("500", e.resultCode);
    }
  }

  @Test
  public void failedItemWithoutProcessErrorStaysFailed() throws Exception {
    CompositeUrlRequest request = twoItems();
    // With this turned off, failed items are expected not to make handleResponse throw.
    request.setShouldAllRequestSuccess(false);
    // friend has a failing code and profile is not an object, so both should come back as
    // failures.
    Map<String, CompositeRespItem> items = request.handleResponse(
        "{\"friend\":{\"result_code\":\"400\"},\"profile\":\"not an object\"}");

    assertFalse(items.get("friend").isSuccess());
    assertFalse(items.get("profile").isSuccess());
  }

  @Test
  public void httpsServerOutsidePlatformTrustStoreIsRefused() throws Throwable {
    // createTempFile, then delete and mkdir, yields a fresh, uniquely named directory for the
    // keystore.
    File dir = File.createTempFile("tls", "");
    dir.delete();
    dir.mkdir();
    File keystore = new File(dir, "self-signed.p12");
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "stub",
        "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(new FileInputStream(keystore), "changeit".toCharArray());
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "changeit".toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    // Null trust managers and a null random source take the JSSE defaults; only the server needs a
    // key.
    tls.init(kmf.getKeyManagers(), null, null);

    // Port 0 asks for any free port on the loopback address.
    HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(tls));
    // The stub is the handler, so lastParams would show whether any request got through.
    https.createContext("/composite", server);
    https.start();
    try {
      CompositeUrlRequest request = twoItems();
      Map<String, Object> params = new HashMap<String, Object>();
      params.put(BasicRequestHandler.PARAM_LOCAL_CD, "ko");
      request.makeCompositeReqParam(params);
      PPHttpClient.getClient().execute(Uri.parse("https://127.0.0.1:" + https.getAddress().getPort() + "/composite"),
          new HashMap<String, Object>(), params, request.getRequestHandler());
      fail("an untrusted certificate was accepted");
    } catch (SSLHandshakeException expected) {
      // The handshake failed before any params were sent.
      assertEquals(null, server.lastParams);
    } finally {
      https.stop(0);
    }
  }
}
