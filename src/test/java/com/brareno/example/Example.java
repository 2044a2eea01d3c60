/*
 * Runs the SDK once, as an app would, and prints results instead of asserting. The steps are a
 * login, a composite request with a profile item and a friend item, a retried purchase followed by
 * a wait for a Graylog message, and a forced close. Delegate callbacks and composite results are
 * printed with an [app] prefix.
 */
package com.brareno.example;

import android.net.Uri;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.BasicJsonUrlRequest;
import com.brareno.core.internal.request.BasicRequestHandler;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.PPHttpClient;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.stubs.ApiServerStub;
import com.brareno.stubs.GraylogStub;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the app's part once, against the stand-ins: mvn -B test -Dtest=Example. It shows, and asserts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  @Test
  public void run() throws Throwable {
    // The API stub and the client share example-secret, so signed requests are accepted.
    ApiServerStub api = ApiServerStub.start("example-secret");
    GraylogStub graylog = GraylogStub.start();

    PPConfig config = new PPConfig();
    config.appSecret = "example-secret";
    config.graylogUrl = graylog.getUrl();
    // A dynamic proxy implements every PPDelegate method by printing the method name and its
    // single argument.
    PPDelegate delegate = (PPDelegate) Proxy.newProxyInstance(PPDelegate.class.getClassLoader(),
        new Class<?>[] { PPDelegate.class }, (proxy, method, args) -> {
          System.out.println("[app] " + method.getName() + ": " + args[0]);
          return null;
        });
    // init comes first so that PPCore holds the context and config the later calls use.
    PPImpl.init(RuntimeEnvironment.getApplication(), config, delegate);

    // Sets the login result directly. Member is parsed from nickname and feeling, and access_token
    // stays only in the raw JSON.
    PPCore.getInstance().setLoginResult("{\"access_token\":\"t1\",\"nickname\":\"kim\",\"feeling\":\"ok\"}");
    JSONManager.invokeOnLogin();

    CompositeUrlRequest request = new CompositeUrlRequest(HttpMethod.GET);
    Map<String, Object> itemParams = new HashMap<String, Object>();
    itemParams.put("member_id", 7);
    // member_id 7 fills the profile path as /members/7/profile.
    request.addReqItem(new CompositeReqItem("profile", new BasicJsonUrlRequest("/members/{member_id}/profile",
        HttpMethod.GET, new TypeToken<JsonResult<JsonObject>>() {
        }.getType()), itemParams));
    // No params and no value for {friend_id}.
    request.addReqItem(new CompositeReqItem("friend", "/friends/{friend_id}", null, null, HttpMethod.GET));
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(BasicRequestHandler.PARAM_LOCAL_CD, "ko");
    // Fills params with req_method and the JSON req array before sending.
    request.makeCompositeReqParam(params);
    String body = PPHttpClient.getClient().execute(Uri.parse(api.getUrl() + request.getRawUrl()),
        new HashMap<String, Object>(), params, request.getRequestHandler());
    // Prints each item's success flag and, when a result is present, its parsed value.
    for (Map.Entry<String, CompositeRespItem> item : request.handleResponse(body).entrySet()) {
      JsonResult<?> result = item.getValue().getResult();
      System.out.println("[app] composite item " + item.getKey() + ": success=" + item.getValue().isSuccess()
                         + (result == null ? "" : ", value=" + result.getValue()));
    }

    JSONManager.invokeOnRetryPurchase("p1", "rcpt", "inapp", "pay1", null, null, "tok", 5L, true, "E9", null);
    // executeGraylog posts on its own thread, so this waits for a message before the stubs are
    // stopped.
    graylog.nextMessage(5000);

    JSONManager.invokeOnForceClose("1", "\"maintenance\"");

    // Stops both servers so their ports are released.
    api.stop();
    graylog.stop();
  }
}
