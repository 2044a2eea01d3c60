/*
 * Checks, under Robolectric, how JSONManager turns results and failures into JSON strings built
 * around response_code and value, and where it sends them. Before each test, setUp initialises
 * PPImpl with a proxy PPDelegate that records every delegate call in delivered as a method name
 * plus its JSON argument, so last() can check both where a result went and what it held. A
 * callback registered in CallbackManager, or passed in directly, takes a delivery in place of the
 * delegate, and the tests read it through Recorder. Retried purchases are also checked against the
 * GELF messages GraylogStub receives, and force close against UnityPlayer.SENT.
 */
package com.brareno.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.stubs.GraylogStub;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Robolectric supplies the Application passed to PPImpl.init and captures android.util.Log output
 * in ShadowLog, which the test-server login case reads.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONManagerTest {

	/**
	 * Keeps the last string handed to each PPCallback method, so a test can tell a callback
	 * delivery (a field is set) from a delegate one (a new entry in delivered); both fields stay
	 * null until called.
	 */
	static class Recorder implements PPCallback {
		String success;
		String error;

		@Override
		public void onSuccess(String value) {
			success = value;
		}

		@Override
		public void onError(String value) {
			error = value;
		}
	}

	/**
	 * Tests store this on PPCore before login and profile-change events, which read access_token,
	 * nickname and feeling back from it.
	 */
	private static final String LOGIN_RESULT = "{\"access_token\":\"t1\",\"nickname\":\"kim\",\"feeling\":\"ok\"}";

	/**
	 * JUnit makes a new test instance per test, so this list starts empty each time; entries are
	 * in call order and last() reads the final one.
	 */
	private final List<String[]> delivered = new ArrayList<String[]>();

	/**
	 * Held so tests can set targetServer or graylogUrl on the same object after PPImpl.init has
	 * received it, and expect the change to take effect.
	 */
	private PPConfig config;

	@Before
	public void setUp() {
		config = new PPConfig();
		// One handler serves every PPDelegate method; it casts args[0] to String, so it holds only
		// while each delegate method takes the JSON message as its first argument.
		PPDelegate delegate = (PPDelegate) Proxy.newProxyInstance(PPDelegate.class.getClassLoader(),
				new Class<?>[] { PPDelegate.class }, (proxy, method, args) -> {
					delivered.add(new String[] { method.getName(), (String) args[0] });
					return null;
				});
		// JSONManager delivers nothing until this has run, as nothingIsDeliveredBeforeInit shows.
		PPImpl.init(RuntimeEnvironment.getApplication(), config, delegate);
	}

	/** The JSON of the last delivery, which must have gone to the delegate's method. */
	private JSONObject last(String method) throws Exception {
		// With nothing delivered this index is -1 and get throws, so a result that never reached
		// the delegate fails the test.
		String[] call = delivered.get(delivered.size() - 1);
		assertEquals(method, call[0]);
		return new JSONObject(call[1]);
	}

	private static int code(String json) throws Exception {
		// getInt throws when response_code is missing or not numeric, so this also checks that the
		// key is there.
		return new JSONObject(json).getInt("response_code");
	}

	@Test
	public void nothingIsDeliveredBeforeInit() throws Exception {
		// Clearing the static instance by reflection puts PPImpl back in its uninitialised state;
		// setAccessible lets this work whatever the field's access.
		Field instance = PPImpl.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Recorder logout = new Recorder();
		CallbackManager.put(CallbackManager.LOGOUT, logout);

		// Without an instance neither the registered logout callback nor the view-close delegate
		// path may fire; the empty delivered check at the end also covers this view close.
		JSONManager.invokeOnLogout();
		JSONManager.invokeOnViewClose(1);
		assertNull(logout.success);

		// Calling setUp by hand re-inits PPImpl; the callback registered earlier is still held by
		// CallbackManager and now receives the logout.
		setUp();
		JSONManager.invokeOnLogout();
		// Compared as an exact string, so key order and the explicit null value are part of the
		// check.
		assertEquals("{\"response_code\":0,\"value\":null}", logout.success);
		assertTrue(delivered.isEmpty());
	}

	@Test
	public void loginGoesToRegisteredCallbackOnceThenToDelegate() throws Exception {
		// Login events build their value from PPCore's stored login result, so it has to be set
		// first.
		PPCore.getInstance().setLoginResult(LOGIN_RESULT);
		Recorder login = new Recorder();
		CallbackManager.put(CallbackManager.LOGIN, login);

		// The first login goes to the registered callback; the second, with that callback no
		// longer taking it, reaches the delegate's onLogin.
		JSONManager.invokeOnLogin();
		JSONObject first = new JSONObject(login.success);
		assertEquals(0, first.getInt("response_code"));
		assertEquals("kim", first.getJSONObject("value").getString("nickname"));
		JSONManager.invokeOnLogin();
		assertEquals("t1", last("onLogin").getJSONObject("value").getString("access_token"));

		// Each failure kind has its own code: cancel 500, unknown error 300, TimeoutException 100;
		// a ready JSON string keeps its own code, here 7.
		JSONManager.invokeOnLoginFailByCancel();
		assertEquals(500, last("onLoginFail").getInt("response_code"));
		JSONManager.invokeOnLoginFailByUnknownError();
		assertEquals(300, last("onLoginFail").getInt("response_code"));
		JSONManager.invokeOnLoginFail(new TimeoutException("slow"));
		assertEquals(100, last("onLoginFail").getInt("response_code"));
		JSONManager.invokeOnLoginFail("{\"response_code\":7}");
		assertEquals(7, last("onLoginFail").getInt("response_code"));
		// getLoginFailString only builds the message, so its result is read directly rather than
		// from delivered; RequestFailException gives 200.
		assertEquals(200, code(JSONManager.getLoginFailString(new RequestFailException("down"))));
	}

	@Test
	public void loginOnTestServerLogsAccessTokenAndStillDelivers() throws Exception {
		// With DEV set after init, login must log the access token under the pplus_login tag and
		// still deliver.
		config.targetServer = PPConfig.ApiServer.DEV;
		PPCore.getInstance().setLoginResult(LOGIN_RESULT);
		JSONManager.invokeOnLogin();
		assertEquals(0, last("onLogin").getInt("response_code"));
		assertTrue(ShadowLog.getLogsForTag("pplus_login").get(0).msg.contains("getAccessToken : t1"));

		// A login result with no access_token must still reach onLogin with its nickname intact.
		PPCore.getInstance().setLoginResult("{\"nickname\":\"kim\"}");
		JSONManager.invokeOnLogin();
		assertEquals("kim", last("onLogin").getJSONObject("value").getString("nickname"));
	}

	@Test
	public void logoutGoesToCallbackOrDelegate() throws Exception {
		Recorder logout = new Recorder();
		CallbackManager.put(CallbackManager.LOGOUT, logout);
		JSONManager.invokeOnLogout();
		assertEquals(0, code(logout.success));

		// Both failures are read from the delegate's onLogoutFail after the callback has taken the
		// successful logout; the string form passes its code, 9, through unchanged.
		JSONManager.invokeOnLogoutFail(new RequestFailException("down"));
		assertEquals(200, last("onLogoutFail").getInt("response_code"));
		JSONManager.invokeOnLogoutfail("{\"response_code\":9}");
		assertEquals(9, last("onLogoutFail").getInt("response_code"));
	}

	@Test
	public void purchaseResultsCarryTheirFields() throws Exception {
		// The assertions tie positions to keys: the seventh argument becomes purchase_token, the
		// second transaction_id, and the long purchased_time.
		JSONManager.invokeOnPurchase("p1", "rcpt", "inapp", "pay1", "dev", "user", "sig", 123L, "Y", "s", "e", false);
		JSONObject purchase = last("onPurchase").getJSONObject("value");
		assertEquals("sig", purchase.getString("purchase_token"));
		assertEquals("rcpt", purchase.getString("transaction_id"));
		assertEquals(123L, purchase.getLong("purchased_time"));

		// The onestore variant also reaches onPurchase, and its last argument becomes purchase_id.
		JSONManager.invokeOnPurchase_onestore("p1", "rcpt", "inapp", "pay1", "dev", "user", "tok", 5L, false, "o1", "pid");
		assertEquals("pid", last("onPurchase").getJSONObject("value").getString("purchase_id"));

		// A MarketFailException gives 400 with its code as result_code; error_params gets the
		// product id as store_product_id and errcode from the map, while the key other is left
		// out.
		JSONManager.invokeOnPurchaseFail("p1", 5L, new MarketFailException("M01", "declined",
				Util.newMap("description", "card", "errcode", "E1", "errmsg", "no", "other", "x")));
		JSONObject market = last("onPurchaseFail");
		assertEquals(400, market.getInt("response_code"));
		assertEquals("M01", market.getJSONObject("value").getString("result_code"));
		JSONObject marketParams = market.getJSONObject("value").getJSONObject("error_params");
		assertEquals("p1", marketParams.getString("store_product_id"));
		assertEquals("E1", marketParams.getString("errcode"));
		assertFalse(marketParams.has("other"));

		// A pay-limit failure carries the ApiFailException's 300 and its host as error_host; the
		// third argument, 100, appears as pay_limit in error_params.
		JSONManager.invokeOnPurchaseFailPayLimit("p1", 5L, 100L, 20L,
				new ApiFailException("301", "limit", null, "host", "ts", "msg"));
		JSONObject limit = last("onPurchaseFail");
		assertEquals(300, limit.getInt("response_code"));
		assertEquals("host", limit.getJSONObject("value").getString("error_host"));
		assertEquals(100L, limit.getJSONObject("value").getJSONObject("error_params").getLong("pay_limit"));
	}

	@Test
	public void retriedPurchasesAreLoggedToGraylogFirst() throws Exception {
		// GraylogStub listens on a free loopback port; pointing graylogUrl at it after init lets
		// the test read the GELF messages that retries send.
		GraylogStub graylog = GraylogStub.start();
		config.graylogUrl = graylog.getUrl();
		try {
			// The last argument of a single retry comes back as wrong_member.
			JSONManager.invokeOnRetryPurchase("p1", "rcpt", "inapp", "pay1", "dev", "user", "tok", 5L, true, "E9", "kim");
			assertEquals("kim", last("onRetryPurchase").getJSONObject("value").getString("wrong_member"));
			// nextMessage waits up to 5 seconds and gives null when nothing came, and parsing null
			// then throws, so a missing GELF message fails the test.
			JSONObject gelf = new JSONObject(graylog.nextMessage(5000));
			// Expected GELF fields: level 5, the event name as short_message, the SDK version
			// under _SDKVERSION, and the app's package name as host.
			assertEquals(5, gelf.getInt("level"));
			assertEquals("RETRY_PURCHASE", gelf.getString("short_message"));
			assertEquals(UIHelper.getSDKVersion(), gelf.getString("_SDKVERSION"));
			assertEquals(RuntimeEnvironment.getApplication().getPackageName(), gelf.getString("host"));

			Recorder retry = new Recorder();
			// The list form delivers both items as one JSON array to the given callback, and two
			// RETRY_PURCHASE_CALLBACK messages are expected for the two items.
			List<Map<String, Object>> items = Arrays.asList(
					JSONManager.makePurchaseItem("p1", "r1", "inapp", "pay1", null, null, "t1", 1L, false, "E1", null),
					JSONManager.makePurchaseItem("p2", "r2", "inapp", "pay2", null, null, "t2", 2L, false, "E2", null));
			JSONManager.invokeOnRetryPurchase(items, retry);
			JSONArray array = new JSONObject(retry.success).getJSONArray("value");
			// E2 at index 1 shows the array keeps the list's order.
			assertEquals("E2", array.getJSONObject(1).getString("error_code"));
			assertEquals("RETRY_PURCHASE_CALLBACK", new JSONObject(graylog.nextMessage(5000)).getString("short_message"));
			assertEquals("RETRY_PURCHASE_CALLBACK", new JSONObject(graylog.nextMessage(5000)).getString("short_message"));

			// In the onestore retry the tenth argument, o1, becomes order_id.
			JSONManager.invokeOnRetryPurchase_onestore("p1", "rcpt", "inapp", "pay1", null, null, "tok", 5L, true, "o1", "pid", "E9", null);
			assertEquals("o1", last("onRetryPurchase").getJSONObject("value").getString("order_id"));
		} finally {
			// Stopped in finally so the loopback server is shut down even when an assertion fails.
			graylog.stop();
		}
	}

	@Test
	public void invitationsSentAndShared() throws Exception {
		Recorder send = new Recorder();
		CallbackManager.put(CallbackManager.SEND_INVITATION, send);
		JSONManager.invokeOnSendInvitation();
		assertEquals(0, code(send.success));
		JSONManager.invokeOnSendInvitationFailByCancel();
		assertEquals(500, last("onSendInvitationFail").getInt("response_code"));
		JSONManager.invokeOnSendInvitationFail(new RequestFailException("down"));
		assertEquals(200, last("onSendInvitationFail").getInt("response_code"));
		// The int overload gives only the code, with no value key, checked as an exact string.
		JSONManager.invokeOnSendInvitationFail(3);
		assertEquals("{\"response_code\":3}", delivered.get(delivered.size() - 1)[1]);

		Recorder share = new Recorder();
		CallbackManager.put(CallbackManager.SHARE_INVITATION, share);
		JSONManager.invokeOnShareInvitation();
		assertEquals(0, code(share.success));
		// An exception of no recognised kind gives 600.
		JSONManager.invokeOnShareInvitationFail(new IllegalStateException());
		assertEquals(600, last("onShareInvitationFail").getInt("response_code"));
	}

	@Test
	public void requestResultCarriesPathExtraInfoAndValue() throws Exception {
		// The value is taken from the value field of the third argument and placed beside path and
		// extra_info.
		JSONManager.invokeOnRequest("/p", "x", "{\"value\":{\"a\":\"b\"}}", null);
		JSONObject object = last("onRequest");
		assertEquals("/p", object.getString("path"));
		assertEquals("x", object.getString("extra_info"));
		assertEquals("b", object.getJSONObject("value").getString("a"));
		JSONManager.invokeOnRequest("/p", "x", "{\"value\":{\"a\":1}}", null);
		assertEquals("{\"a\":1}", last("onRequest").getString("value"));

		Recorder request = new Recorder();
		// With a callback given, the result goes to it rather than the delegate; isNull passes
		// whether extra_info is absent or JSON null.
		JSONManager.invokeOnRequest("/p", null, "{\"value\":\"plain\"}", request);
		assertEquals("plain", new JSONObject(request.success).getString("value"));
		assertTrue(new JSONObject(request.success).isNull("extra_info"));

		// ApiFailException gives 300, with its map as error_params and its host as error_host.
		JSONManager.invokeOnRequestFail("/p", "x", new ApiFailException("301", "bad", Util.newMap("k", "v"), "h", "t", "m"), null);
		JSONObject api = last("onRequestFail");
		assertEquals(300, api.getInt("response_code"));
		assertEquals("v", api.getJSONObject("value").getJSONObject("error_params").getString("k"));
		assertEquals("h", api.getJSONObject("value").getString("error_host"));

		// A market failure goes to the passed callback's onError with 400.
		JSONManager.invokeOnRequestFail("/p", "x", new MarketFailException("M1", "no", null), request);
		assertEquals(400, code(request.error));
		// The test expects 600 for this anonymous subclass, so a subclass is not treated as
		// ApiFailException.
		JSONManager.invokeOnRequestFail("/p", "x", new ApiFailException("302", "sub", null, null, null, null) {
		}, null);
		assertEquals(600, last("onRequestFail").getInt("response_code"));
		JSONManager.invokeOnRequestFail("/p", "x", new TimeoutException("slow"), null);
		assertEquals(100, last("onRequestFail").getInt("response_code"));
	}

	@Test
	public void viewClosed() throws Exception {
		JSONManager.invokeOnViewClose(2);
		assertEquals(2, last("onViewClose").getJSONObject("value").getInt("view_kind"));
	}

	@Test
	public void forceCloseGoesToUnityMainObject() throws Exception {
		// Force close skips the delegate and goes through UnityPlayer.UnitySendMessage to PPMain;
		// the message argument is JSON text, so the quoted string arrives as the plain value
		// maintenance and "1" as response_code 1.
		JSONManager.invokeOnForceClose("1", "\"maintenance\"");
		String[] sent = UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
		assertEquals("PPMain", sent[0]);
		assertEquals("onForceClose", sent[1]);
		assertEquals(1, code(sent[2]));
		assertEquals("maintenance", new JSONObject(sent[2]).getString("value"));
	}

	@Test
	public void profileDelivered() throws Exception {
		JSONManager.invokeOnProfile("friend", "{\"n\":1}", null);
		JSONObject profile = last("onProfile");
		assertEquals("friend", profile.getString("profile_type"));
		assertEquals(1, profile.getJSONObject("value").getInt("n"));
		Recorder all = new Recorder();
		// With a callback, the parsed array becomes value: [1,2] gives a two-element array.
		JSONManager.invokeOnProfileAll("[1,2]", all);
		assertEquals(2, new JSONObject(all.success).getJSONArray("value").length());
		JSONManager.invokeOnProfileAllFail(new TimeoutException("slow"), null);
		assertEquals(100, last("onProfileAllFail").getInt("response_code"));

		PPCore.getInstance().setLoginResult(LOGIN_RESULT);
		// The given nickname overrides the stored login result while feeling comes from it; with a
		// null nickname the stored kim is kept.
		JSONManager.invokeOnProfileChange("lee", null, false);
		JSONObject change = last("onProfileChange").getJSONObject("value");
		assertEquals("lee", change.getString("nickname"));
		assertEquals("ok", change.getString("feeling"));
		assertFalse(change.getBoolean("profile_image_changed"));
		JSONManager.invokeOnProfileChange(null, null, true);
		assertEquals("kim", last("onProfileChange").getJSONObject("value").getString("nickname"));
		assertTrue(last("onProfileChange").getJSONObject("value").getBoolean("profile_image_changed"));

		// A true second argument gives 500, and profile_type is carried on the failure too.
		JSONManager.invokeOnProfileFail("friend", true, null, null);
		JSONObject fail = last("onProfileFail");
		assertEquals("friend", fail.getString("profile_type"));
		assertEquals(500, fail.getInt("response_code"));
	}

	@Test
	public void localPricesFromTriples() throws Exception {
		// The list is read in triples of product id, price and old price: ("a","$1","$2") gives
		// price a=$1 and price_old a=$2, ("b","$3","$4") gives price b=$3, and the currency code
		// is added once.
		JSONManager.invokeOnLocalPrice(new ArrayList<Object>(Arrays.asList("a", "$1", "$2", "b", "$3", "$4")), "USD");
		JSONObject value = last("onPriceLocalization").getJSONObject("value");
		assertEquals("USD", value.getString("price_currency_code"));
		assertEquals("$3", value.getJSONObject("price").getString("b"));
		assertEquals("$2", value.getJSONObject("price_old").getString("a"));

		// The first argument is added to the market error's params as store_product_id next to
		// errcode.
		JSONManager.invokeOnLocalPriceFail("a", new MarketFailException("M1", "no", Util.newMap("errcode", "E1")));
		JSONObject fail = last("onPriceLocalizationFail");
		assertEquals(400, fail.getInt("response_code"));
		assertEquals("E1", fail.getJSONObject("value").getJSONObject("error_params").getString("errcode"));
		assertEquals("a", fail.getJSONObject("value").getJSONObject("error_params").getString("store_product_id"));
	}

	@Test
	public void deviceContactsCheckedAndExported() throws Exception {
		// The boolean is passed as cancel_code and the JSON text as value.
		JSONManager.invokeOnCheckDeviceContacts("{\"count\":3}", true);
		JSONObject check = last("onCheckDeviceContacts");
		assertTrue(check.getBoolean("cancel_code"));
		assertEquals(3, check.getJSONObject("value").getInt("count"));
		// UnknownHostException gives 200, the same code as RequestFailException.
		JSONManager.invokeOnCheckDeviceContactsFail(new UnknownHostException());
		assertEquals(200, last("onCheckDeviceContactsFail").getInt("response_code"));

		// The export count is the bare value, not an object.
		JSONManager.invokeOnExportContacts(42, null);
		assertEquals(42, last("onExportContacts").getInt("value"));
		Recorder export = new Recorder();
		JSONManager.invokeOnExportContactsFail(new IllegalStateException(), export);
		assertEquals(600, code(export.error));
	}

	@Test
	public void memberApprovalDelivered() throws Exception {
		// The code follows the boolean: false gives 0, true gives 500, and true is also the value.
		JSONManager.invokeonMemberApproved(false);
		assertEquals(0, last("onMemberApproved").getInt("response_code"));
		JSONManager.invokeonMemberApproved(true);
		assertEquals(500, last("onMemberApproved").getInt("response_code"));
		assertTrue(last("onMemberApproved").getBoolean("value"));

		// A message string becomes result_msg under 300; an unrecognised exception gives 600; an
		// ApiFailException keeps its result_code.
		JSONManager.invokeonMemberApprovedFail("not approved");
		JSONObject fail = last("onMemberApprovedFail");
		assertEquals(300, fail.getInt("response_code"));
		assertEquals("not approved", fail.getJSONObject("value").getString("result_msg"));
		JSONManager.invokeonMemberApprovedFail(new IllegalStateException());
		assertEquals(600, last("onMemberApprovedFail").getInt("response_code"));
		JSONManager.invokeonMemberApprovedFail(new ApiFailException("301", "bad", null, "h", "t", "m"));
		assertEquals("301", last("onMemberApprovedFail").getJSONObject("value").getString("result_code"));
	}

	@Test
	public void inspectionDelivered() throws Exception {
		// true is checked through kill_app Y and false through inspection N.
		JSONManager.invokOnInspection(true);
		assertEquals("Y", last("onInspection").getJSONObject("value").getString("kill_app"));
		JSONManager.invokOnInspection(false);
		assertEquals("N", last("onInspection").getJSONObject("value").getString("inspection"));
	}

	@Test
	public void responseCodeFollowsExceptionType() throws Exception {
		// Exact string: with a null second argument, value is an empty object rather than null.
		assertEquals("{\"response_code\":100,\"value\":{}}", JSONManager.composeDelegateMsg(new TimeoutException("t"), null));
		// java.util.concurrent.TimeoutException gives 100 just as the SDK's own TimeoutException
		// does.
		assertEquals(100, code(JSONManager.composeDelegateMsg(new java.util.concurrent.TimeoutException(), null)));
		assertEquals(200, code(JSONManager.composeDelegateMsg(new RequestFailException("r"), null)));
		JSONObject api = new JSONObject(JSONManager.composeDelegateMsg(new ApiFailException("301", "bad", null, "h", "t", "m"), null));
		assertEquals(300, api.getInt("response_code"));
		assertEquals("301", api.getJSONObject("value").getString("result_code"));
		assertEquals("bad", api.getJSONObject("value").getString("result_msg"));
		JSONObject market = new JSONObject(JSONManager.composeDelegateMsg(new MarketFailException("M1", "no", null), null));
		assertEquals(400, market.getInt("response_code"));
		assertEquals("M1", market.getJSONObject("value").getString("result_code"));
		assertEquals(600, code(JSONManager.composeDelegateMsg(new IllegalStateException(), null)));
	}

	@Test
	public void valueFromMapArrayOrString() throws Exception {
		// The value text is parsed: TRUE becomes boolean true, object text a nested object, and
		// null passes isNull.
		assertTrue(new JSONObject(JSONManager.composeDelegateMsgWithValue(0, "TRUE")).getBoolean("value"));
		assertEquals(1, new JSONObject(JSONManager.composeDelegateMsgWithValue(0, "{\"a\":1}")).getJSONObject("value").getInt("a"));
		assertTrue(new JSONObject(JSONManager.composeDelegateMsgWithValue(0, null)).isNull("value"));
		assertEquals(2, new JSONObject(JSONManager.composeDelegateArrayMsg(0, new JSONArray("[1,2]"))).getJSONArray("value").length());
		assertEquals(1, new JSONObject(JSONManager.composeDelegateMsg(Util.newMap("m", Util.newMap("n", 1))))
				.getJSONObject("value").getJSONObject("m").getInt("n"));

		// Entries with null values are dropped, so only rank remains in the exact string.
		assertEquals("{\"rank\":\"1\"}", JSONManager.makeParams(Util.newMap("rank", "1", "gone", null)));
		assertEquals("v", JSONManager.makeErrorParams(Util.newMap("k", "v")).getJSONObject("error_params").getString("k"));
		// The onestore item map adds order_id and purchase_id to the purchase fields.
		Map<String, Object> onestore = JSONManager.makePurchaseItem_onestore("p", "r", "inapp", "pay", null, null, "t", 1L,
				false, "o1", "pid", "E1", null);
		assertEquals("o1", onestore.get("order_id"));
		assertEquals("pid", onestore.get("purchase_id"));
	}
}
