/*
 * Turns SDK results and errors into JSON text and hands each message either to a PPCallback or to
 * the app's PPDelegate. Most invoke methods first check that PPImpl has a delegate. They then
 * build the message with a composeDelegateMsg overload, with makeData or by hand with a
 * StringBuilder. Finally they take the one-shot callback registered in CallbackManager, or fall
 * back to the delegate. response_code carries the outcome: 0 is success and 500 is a cancel.
 * Exceptions map to 100 for timeouts, 200 for request or network failures, 300 for API failures,
 * 400 for market failures and 600 for anything else. The class keeps no state of its own; it reads
 * the PPCore and PPImpl singletons.
 */
package com.brareno.ui.internal;

import android.widget.Toast;

import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONManager {

	/**
	 * Top-level key naming the numeric outcome code in composed messages.
	 */
	private static final String PP_KEY_RESPONSE_CODE = "response_code";

	/**
	 * Top-level key for the payload, which may be an object, an array, a boolean or JSON null,
	 * depending on which composer builds it.
	 */
	private static final String PP_KEY_VALUE = "value";

	 //Payment defines
	 private static final String PRICE_CURRENCY_CODE = "price_currency_code";
	 /**
	  * Key of the product-id-to-price object in the localized price message; the same key with
	  * "_old" appended holds the old prices.
	  */
	 public static final String LOCAL_PRICE = "price";
	 public static final String LOCAL_PRICE_PRODUCT_ID = "productId";

	 // Key Defines
	 public static final String KEY_ERROR_CODE = "error_code";
	 public static final String KEY_WRONG_MEMBER = "wrong_member";
	 public static final String KEY_VIEW_KIND = "view_kind";
	 public static final String KEY_PATH = "path";
	 public static final String KEY_EXTRA_INFO = "extra_info";
	 /**
	  * result_code and result_msg come from the server failure; composeDelegateMsg(Throwable, Map)
	  * copies them out of the caller's data map.
	  */
	 public static final String PP_KEY_RESULT_CODE = "result_code";
	 public static final String PP_KEY_RESULT_MSG = "result_msg";
	 /**
	  * These three keys are only filled from an ApiFailException, in getErrorParamsFromAE and
	  * composeDelegateMsgForRequest.
	  */
	 public static final String PP_KEY_ERR_TIMESTAMP = "error_timestamp";
	 public static final String PP_KEY_ERR_PARAMS = "error_params";
	 public static final String PP_KEY_ERR_HOST = "error_host";
	 public static final String PP_KEY_ERR_MESSAGE = "error_message";

	 // purchase
	 public static final String KEY_PAY_ID = "pay_id";
	 public static final String KEY_STORE_PRODUCT_TYPE = "store_product_type";
	 public static final String KEY_STORE_INAPP_ID = "store_product_id";
	 public static final String KEY_PURCHASE_TOKEN = "purchase_token";
	 public static final String KEY_TRANSACTION_ID = "transaction_id";
	 public static final String KEY_USER_PAYLOAD = "user_payload";
	 public static final String KEY_DEVELOPER_PAYLOAD = "developer_payload";
	 public static final String KEY_IS_ALREADY_PURCHASED = "is_already_purchased";
	 public static final String KEY_PURCHASED_TIME = "purchased_time";
	 public static final String SUBS_AUTO_RENEWING_YN = "subs_auto_renewing_yn";
	 public static final String SUBS_START_DATETIME = "subs_start_datetime";
	 public static final String SUBS_EXPIRE_DATETIME = "subs_expire_datetime";
	 public static final String KEY_PAY_LIMIT = "pay_limit";
	 public static final String KEY_PAY_REMAINING_AMOUNT = "pay_remaining_amount";

	 // purchase : onestore
	 public static final String KEY_PURCHASE_ID = "purchase_id";
	 public static final String KEY_ORDER_ID = "order_id";

	/**
	 * Success shorthand: response_code 0, with the map converted by makeData.
	 */
	public static String composeDelegateMsg(Map<String, Object> value) {
		return composeDelegateMsg(0, value);
	}

	/**
	 * Wraps an already built array as the value; each element appears exactly as it was put into
	 * the array.
	 */
	public static String composeDelegateArrayMsg(int responseCode,
			JSONArray array) {
		JSONObject jobj = new JSONObject();

		try {
			jobj.put(PP_KEY_RESPONSE_CODE, responseCode);
			jobj.put(PP_KEY_VALUE, array);
			// toString(4) is only used for the pretty log; the returned string is compact.
			PPLog.i("compose result :  \n" + jobj.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return jobj.toString();

	}

	/**
	 * A null map gives an explicit JSON null value. A non-null map goes through makeData, which
	 * leaves out keys whose value is null.
	 */
	public static String composeDelegateMsg(int responseCode,
			Map<String, Object> data) {
		JSONObject jobj = new JSONObject();

		try {
			jobj.put(PP_KEY_RESPONSE_CODE, responseCode);
			if (data == null)
				jobj.put(PP_KEY_VALUE, JSONObject.NULL);
			else {
				jobj.put(PP_KEY_VALUE, makeData(data));
			}
			PPLog.i("compose result :  \n" + jobj.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return jobj.toString();
	}

	/**
	 * Maps the exception class to response_code and builds the value from data. Example: a
	 * java.util.concurrent.TimeoutException with makeDefaultErrorData gives response_code 100 and
	 * the value {}, because all three entries are null and makeData drops them.
	 */
	public static String composeDelegateMsg(Throwable e,
			Map<String, Object> data) {
		// A null map is replaced so that the data.get calls below cannot fail.
		if (data == null) {
			data = Util.newMap();
		}

		// Default error value: only these three keys are taken from data and anything else in it
		// is ignored, unless the 300 or 400 branch rebuilds the map.
		Map<String, Object> errorParams = Util.newMap(PP_KEY_ERR_PARAMS,
				data.get(PP_KEY_ERR_PARAMS), PP_KEY_RESULT_CODE,
				data.get(PP_KEY_RESULT_CODE), PP_KEY_RESULT_MSG,
				data.get(PP_KEY_RESULT_MSG));

		// 600 stays for any exception class not matched below, including a null e, since
		// instanceof is false for null.
		int resCode = 600;

		if ((e instanceof TimeoutException) == true
				|| (e instanceof java.util.concurrent.TimeoutException) == true) {
			resCode = 100;
		} else if ((e instanceof RequestFailException) == true
				|| (e instanceof UnknownHostException) == true) {
			resCode = 200;
		} else if ((e instanceof MarketFailException) == true) {
			// The market branch is tested before ApiFailException, so an exception that is an
			// instance of both gets 400. getErrorParamsFromAE casts e to ApiFailException.
			errorParams = getErrorParamsFromAE(e, data);
			resCode = 400;
		} else if ((e instanceof ApiFailException) == true) {
			errorParams = getErrorParamsFromAE(e, data);
			resCode = 300;
		}
		return composeDelegateMsg(resCode, errorParams);
	}

	/**
	 * Failure message for a generic request, built by hand so that path and extra_info sit next to
	 * response_code. Unlike composeDelegateMsg(Throwable, Map), it matches ApiFailException and
	 * MarketFailException by exact class, so a subclass of either ends at 600, and an
	 * UnknownHostException also gets 600.
	 */
	public static String composeDelegateMsgForRequest(Throwable e,
			String path, String extra_info) {
		int responseCode = 600;
		Map<String, Object> data = null;
		Object errorParams = null, resultCode = null, errorHost = null, errorTimestamp = null, errorMessage = null;
		Object resultMsg = null;

		if ((e instanceof TimeoutException) == true
				|| (e instanceof java.util.concurrent.TimeoutException) == true) {
			responseCode = 100;
		} else if ((e instanceof RequestFailException) == true) {
			responseCode = 200;
		} else if ((e.getClass().equals(ApiFailException.class)) == true) {
			responseCode = 300;
			ApiFailException exception = (ApiFailException) e;
			data = exception.getErrorParams();
			errorParams = data;
			resultCode = exception.resultCode;
			resultMsg = exception.resultMsg;
			errorHost = exception.getErrorHost();
			errorTimestamp = exception.getErrorTimestamp();
			errorMessage = exception.getErrorMessage();
		} else if ((e.getClass().equals(MarketFailException.class)) == true) {
			responseCode = 400;
			ApiFailException exception = (ApiFailException) e;
			data = exception.getErrorParams();
			errorParams = data;
			resultCode = exception.resultCode;
			resultMsg = exception.resultMsg;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("{\"response_code\":" + responseCode + ",");
		sb.append("\"" + KEY_PATH + "\":\"" + path + "\",");
		// extra_info is quoted when present. A null one is appended as the bare word null, which
		// JSON reads as null.
		if (extra_info != null) {
			sb.append("\"" +KEY_EXTRA_INFO + "\":\"" + extra_info + "\",");
		} else {
			sb.append("\"" +KEY_EXTRA_INFO + "\":" + extra_info + ",");
		}

		JSONObject jObj = new JSONObject();
		try {
			// JSONObject.NULL is put instead of Java null because put with null would drop the
			// key; this keeps all six error keys present in the value.
			if (errorParams == null) {
				errorParams = JSONObject.NULL;
			} else {
				// The cast holds because errorParams is only ever set from getErrorParams(), whose
				// result is stored in a Map variable.
				errorParams = makeData((Map<String, Object>) errorParams);
			}
			jObj.put(PP_KEY_ERR_PARAMS, errorParams);

			if (resultCode == null) {
				resultCode = JSONObject.NULL;
			}
			jObj.put(PP_KEY_RESULT_CODE, resultCode);

			if (resultMsg == null) {
				resultMsg = JSONObject.NULL;
			}
			jObj.put(PP_KEY_RESULT_MSG, resultMsg);

			if (errorHost == null) {
				errorHost = JSONObject.NULL;
			}
			jObj.put(PP_KEY_ERR_HOST, errorHost);

			if (errorTimestamp == null) {
				errorTimestamp = JSONObject.NULL;
			}
			jObj.put(PP_KEY_ERR_TIMESTAMP, errorTimestamp);

			if (errorMessage == null) {
				errorMessage = JSONObject.NULL;
			}
			jObj.put(PP_KEY_ERR_MESSAGE, errorMessage);

			// The error object is appended through its compact toString().
			sb.append("\"value\":" + jObj);
			sb.append("}");
		} catch (JSONException je) {
			PPLog.e("[composeDelegateMsgForRequest]", e);
		}
		PPLog.i("[composeDelegateMsgForRequest_fail]\n" + sb.toString());
		return sb.toString();
	}

	/**
	 * Success message for a generic request; value is expected to be a composed message whose
	 * "value" member is embedded again under this path.
	 */
	public static String composeDelegateMsgForRequest(String path,
			String extra_info, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"response_code\":0,");
		sb.append("\"" + KEY_PATH + "\":\"" + path + "\",");
		if (extra_info != null) {
			sb.append("\"" + KEY_EXTRA_INFO + "\":\"" + extra_info + "\",");
		} else {
			sb.append("\"" + KEY_EXTRA_INFO + "\":" + extra_info
					+ ",");
		}

		JSONObject vJObj;
		try {
			// A value without a "value" member also throws JSONException and takes the raw path
			// below.
			vJObj = new JSONObject(value);
			// The inner value is embedded raw only when its text starts with [ or { and contains a
			// quote-colon-quote sequence; otherwise it is embedded as a quoted string. Example:
			// {"value":{"k":"v"}} embeds the object {"k":"v"} and {"value":"ok"} embeds "ok".
			// {"value":{"n":1}} fails the quote-colon-quote test and is embedded as the string
			// "{\"n\":1}".
			if ((vJObj.getString(PP_KEY_VALUE).charAt(0) == '[' || vJObj
					.getString(PP_KEY_VALUE).charAt(0) == '{')
					&& vJObj.getString(PP_KEY_VALUE).contains("\":\"") == true) {
				sb.append("\"value\":" + vJObj.getString(PP_KEY_VALUE) + "}");
			} else {
				sb.append("\"value\":" + JSONObject.quote(vJObj.getString(PP_KEY_VALUE)) + "}");
			}
		} catch (JSONException ex) {
			// Not a JSON object: the raw value is passed through unquoted
			return sb.append("\"value\":" + value + "}").toString();
		}

		// Only the parsed path reaches this log; the raw path returns earlier without logging.
		PPLog.i("[composeDelegateMsgForRequest_success]\n" + sb.toString());
		return sb.toString();
	}

	/**
	 * Builds the six-key error map from an ApiFailException. An error_params already in data wins
	 * over the exception's own, and it must be a JSONObject or absent, because the value is cast.
	 * It is called only from the 300 and 400 branches of composeDelegateMsg(Throwable, Map).
	 */
	private static Map<String, Object> getErrorParamsFromAE(Throwable e,
			Map<String, Object> data) {
		ApiFailException exception = (ApiFailException) e;
		JSONObject errorParams = (JSONObject) data.get(PP_KEY_ERR_PARAMS);
		return Util.newMap(PP_KEY_ERR_PARAMS,
				errorParams == null ? exception.getErrorParams() : errorParams,
				PP_KEY_ERR_HOST, exception.getErrorHost(),
				PP_KEY_ERR_TIMESTAMP, exception.getErrorTimestamp(),
				PP_KEY_ERR_MESSAGE, exception.getErrorMessage(),
				PP_KEY_RESULT_CODE, exception.resultCode, PP_KEY_RESULT_MSG,
				exception.resultMsg);
	}

	/**
	 * <pre>
	 * {
	 *  "response_code" : 0,
	 *  "value" : {
	 *  	"price_currency_code" : "USD",
	 *		"price" : {
	 *			"product_id" : "$ 9.99",
	 *			...
	 *		},
	 *		"price_old" : {
	 *			...
	 *		}
	 *  }
	 * }
	 * </pre>
	 * 
	 * @param responseCode
	 * @param skuArray
	 *            product id, price and old price, in groups of three
	 * @return
	 */
	public static String composeDelegateMsg_LocalPrice(int responseCode,
			ArrayList skuArray, String currencyCode) {
		JSONObject totalData = new JSONObject();
		JSONObject values = new JSONObject();
		JSONObject price = new JSONObject();
		JSONObject price_old = new JSONObject();

		// Reads skuArray as consecutive triples of product id, price and old price. Example: [a,
		// $1, $2, b, $3, $4] runs for i=0 and i=3 and stops at 6, giving price {a:$1, b:$3} and
		// price_old {a:$2, b:$4}. An empty list skips the loop and leaves both objects empty.
		for (int i = 0; i < skuArray.size() - 1; i += 3) {
			try {
				// Elements are turned into strings with toString(), so any element type is
				// accepted. A repeated product id overwrites the earlier entry.
				price.put(skuArray.get(i).toString(), skuArray.get(i + 1)
						.toString());
				price_old.put(skuArray.get(i).toString(), skuArray.get(i + 2)
						.toString());
			} catch (JSONException e) {
				PPLog.w("composeDeleageMessage", e);
			}
		}

		try {
			values.put(PRICE_CURRENCY_CODE, currencyCode);

			values.put(LOCAL_PRICE, price);
			values.put(LOCAL_PRICE + "_old", price_old);
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}

		try {
			totalData.put(PP_KEY_VALUE, values);
			totalData.put(PP_KEY_RESPONSE_CODE, responseCode);

			PPLog.i("compose result :  \n" + totalData.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}

		return totalData.toString();
	}

	/**
	 * data is either a boolean word or JSON object text. "TRUE" or "False" become JSON booleans,
	 * with case ignored. Anything else is parsed as an object; if parsing fails, the error is
	 * logged and the result holds only response_code.
	 */
	public static String composeDelegateMsgWithValue(int responseCode,
			String data) {
		JSONObject jobj = new JSONObject();

		try {
			jobj.put(PP_KEY_RESPONSE_CODE, responseCode);
			if (data == null)
				jobj.put(PP_KEY_VALUE, JSONObject.NULL);
			else {
				if ("true".equalsIgnoreCase(data)
						|| "false".equalsIgnoreCase(data)) {
					jobj.put(PP_KEY_VALUE, ("true".equalsIgnoreCase(data)));
				} else {
					jobj.put(PP_KEY_VALUE, new JSONObject(data));
				}
			}

			PPLog.i("compose result :  \n" + jobj.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return jobj.toString();
	}

	/**
	 * Delivers the stored login result with response_code 0. The string from PPCore is spliced in
	 * verbatim as the value, so it must already be JSON text; a null result becomes the word null.
	 */
	public static void invokeOnLogin() {
	    // This check runs before the callback lookup, so a registered login callback is not
	    // invoked when there is no valid delegate.
	    if (isMainDelegateValid() == false) {
	        return;
	    }

	    String jsonLoginResult = PPCore.getInstance().getJsonLoginResult();

        StringBuffer buffer = new StringBuffer(512);
        buffer.append("{\"");
        buffer.append("response_code").append("\":").append("0").append(",\"");
        buffer.append(PP_KEY_VALUE).append("\":");
        buffer.append(jsonLoginResult);
        buffer.append("}");

        PPLog.d("pplus", "jsonLoginResult composed, length : " + buffer.length());

        PPConfig config = PPCore.getInstance().getConfig();
        PPConfig.ApiServer server = config.targetServer;
        // On servers other than REAL and REAL_GLOBAL, the login result is parsed only to log its
        // access_token and show it in a toast. A parse failure is logged and does not stop delivery.
        if(server != PPConfig.ApiServer.REAL && server != PPConfig.ApiServer.REAL_GLOBAL) {

        	try {
        		JSONObject jObj = new JSONObject(jsonLoginResult);

        		PPLog.d("pplus_login", "onLogin verify....\nvalue : " + jsonLoginResult + "\ngetAccessToken : " + jObj.getString("access_token"));
        		Toast.makeText(PPCore.getInstance().getCtx(), "access_token\n" + jObj.getString("access_token"), Toast.LENGTH_LONG).show();

    		} catch (Exception e) {
    			PPLog.e("pplus_login", "login result json parsing error... " + e);
    			Toast.makeText(PPCore.getInstance().getCtx(), "access_token parsing fail...\n show logcat", Toast.LENGTH_LONG).show();
			}
        }


        // The value is built before the debug branch and is not changed by it.
        String value = buffer.toString();

        // getAndRemove makes the registered callback one-shot: it gets this result, and a later
        // login result goes to the delegate's onLogin unless a new callback is registered.
        PPCallback loginCallback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
        if (loginCallback == null) {
            getMainDelegate().onLogin(value);
        } else {
            loginCallback.onSuccess(value);
        }
	}

	/**
	 * A cancel is reported as response_code 500 with the default error data, which makeData
	 * reduces to an empty value object.
	 */
	public static void invokeOnLoginFailByCancel() {
		if (isMainDelegateValid() == false) {
			return;
		}

		String value = composeDelegateMsg(500, makeDefaultErrorData());

		PPCallback loginCallback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (loginCallback == null) {
			getMainDelegate().onLoginFail(value);
		} else {
			loginCallback.onError(value);
		}
	}

	/**
	 * Fixed code 300 without an exception, so no ApiFailException details are added.
	 */
	public static void invokeOnLoginFailByUnknownError() {
		if (isMainDelegateValid() == false) {
			return;
		}

		String value = composeDelegateMsg(300, makeDefaultErrorData());

		PPCallback loginCallback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (loginCallback == null) {
			getMainDelegate().onLoginFail(value);
		} else {
			loginCallback.onError(value);
		}
	}

	/**
	 * The exception picks the code; see composeDelegateMsg(Throwable, Map).
	 */
	public static void invokeOnLoginFail(Throwable e) {
		if (isMainDelegateValid() == false) {
			return;
		}

		String value = composeDelegateMsg(e, makeDefaultErrorData());

		PPCallback loginCallback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (loginCallback == null) {
			getMainDelegate().onLoginFail(value);
		} else {
			loginCallback.onError(value);
		}
	}

	/**
	 * Passes an already composed message through unchanged, using the same one-shot callback rule.
	 */
	public static void invokeOnLoginFail(String value) {
		if (isMainDelegateValid() == false) {
			return;
		}

		PPCallback loginCallback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (loginCallback == null) {
			getMainDelegate().onLoginFail(value);
		} else {
			loginCallback.onError(value);
		}
	}

	/**
	 * Logout success always sends the same constant message with a null value.
	 */
	public static void invokeOnLogout() {
		if (isMainDelegateValid() == false) {
			return;
		}

		PPCallback logoutCallback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (logoutCallback == null) {
			getMainDelegate().onLogout("{\"response_code\":0,\"value\":null}");
		} else {
			logoutCallback.onSuccess("{\"response_code\":0,\"value\":null}");
		}
	}

	public static void invokeOnLogoutFail(Throwable e) {
		if (isMainDelegateValid() == false) {
			return;
		}

		String msg = composeDelegateMsg(e, makeDefaultErrorData());

		PPCallback logoutCallback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (logoutCallback == null) {
			getMainDelegate().onLogoutFail(msg);
		} else {
			logoutCallback.onError(msg);
		}
	}

	/**
	 * Passes an already composed logout failure through unchanged.
	 */
	public static void invokeOnLogoutfail(String value) {
		if (isMainDelegateValid() == false) {
			return;
		}

		PPCallback logoutCallback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (logoutCallback == null) {
			getMainDelegate().onLogoutFail(value);
		} else {
			logoutCallback.onError(value);
		}
	}

	/**
	 * Purchase success goes straight to the delegate; no CallbackManager entry is consulted. The
	 * mapping is crossed: signature is sent as purchase_token and receipt as transaction_id.
	 */
	public static void invokeOnPurchase(final String productId,
			final String receipt, String storeProductType, String pay_id,
			String developerPayload, String userPayload,
			final String signature, final long purchasedTime,
			String subsAutoRenewingYn, String subsStartDatetime,
			String subsExpireDatetime, boolean isAlreadyPurchased) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> map = Util.newMap(KEY_STORE_INAPP_ID, productId,
				KEY_PURCHASE_TOKEN, signature, KEY_TRANSACTION_ID, receipt,
				KEY_STORE_PRODUCT_TYPE, storeProductType, KEY_PAY_ID, pay_id,
				KEY_DEVELOPER_PAYLOAD, developerPayload, KEY_USER_PAYLOAD,
				userPayload, KEY_PURCHASED_TIME, purchasedTime,
				KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased,
				SUBS_AUTO_RENEWING_YN, subsAutoRenewingYn, SUBS_START_DATETIME,
				subsStartDatetime, SUBS_EXPIRE_DATETIME, subsExpireDatetime);

		String value = composeDelegateMsg(map);

		getMainDelegate().onPurchase(value);
	}

	/**
	 * Failure value carries store_product_id and purchased_time. For a MarketFailException it also
	 * carries the description, errcode and errmsg entries that are present in its error params.
	 */
	public static void invokeOnPurchaseFail(final String productId,
			long purchasedTime, Throwable e) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> purchaseInfo = Util.newMap(KEY_STORE_INAPP_ID, productId, KEY_PURCHASED_TIME, purchasedTime);
		if (e instanceof MarketFailException) {
			MarketFailException maErr = (MarketFailException) e;
			Map<String, Object> params = maErr.getErrorParams();
			if (params != null) {
				if (params.get("description") != null) purchaseInfo.put("description", params.get("description"));
				if (params.get("errcode") != null) purchaseInfo.put("errcode", params.get("errcode"));
				if (params.get("errmsg") != null) purchaseInfo.put("errmsg", params.get("errmsg"));
			}
		}
		// The purchase info is converted to a JSONObject here because getErrorParamsFromAE casts
		// error_params to JSONObject. For a MarketFailException that object sits next to host,
		// timestamp and message; for a timeout it passes through the default three-key map as
		// error_params.
		Map<String, Object> data = Util.newMap(PP_KEY_ERR_PARAMS, makeData(purchaseInfo));

		String value = composeDelegateMsg(e, data);

		getMainDelegate().onPurchaseFail(value);
	}

	/**
	 * Same shape as invokeOnPurchaseFail, with pay_limit and pay_remaining_amount in place of the
	 * market error details.
	 */
	public static void invokeOnPurchaseFailPayLimit(final String productId, long purchasedTime, long payLimit, long payRemainingAmount, Throwable e) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> purchaseInfo = Util.newMap(KEY_STORE_INAPP_ID, productId, KEY_PURCHASED_TIME, purchasedTime, KEY_PAY_LIMIT, payLimit, KEY_PAY_REMAINING_AMOUNT, payRemainingAmount);
		Map<String, Object> data = Util.newMap(PP_KEY_ERR_PARAMS, makeData(purchaseInfo));

		String value = composeDelegateMsg(e, data);

		getMainDelegate().onPurchaseFail(value);
	}

	/**
	 * Invitation success uses the same constant null-value message as logout.
	 */
	public static void invokeOnSendInvitation() {
		if (isMainDelegateValid() == false) {
			return;
		}

		PPCallback socialCallback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (socialCallback == null) {
			getMainDelegate().onSendInvitation("{\"response_code\":0,\"value\":null}");
		} else {
			socialCallback.onSuccess("{\"response_code\":0,\"value\":null}");
		}
	}

	public static void invokeOnSendInvitationFailByCancel() {
		if (isMainDelegateValid() == false) {
			return;
		}

		String msg = composeDelegateMsg(500, makeDefaultErrorData());

		PPCallback socialCallback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (socialCallback == null) {
			getMainDelegate().onSendInvitationFail(msg);
		} else {
			socialCallback.onError(msg);
		}
	}

	public static void invokeOnSendInvitationFail(Throwable e) {
		if (isMainDelegateValid() == false) {
			return;
		}

		String msg = composeDelegateMsg(e, makeDefaultErrorData());

		PPCallback socialCallback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (socialCallback == null) {
			getMainDelegate().onSendInvitationFail(msg);
		} else {
			socialCallback.onError(msg);
		}
	}

	/**
	 * Only response_code is sent and this message has no value key. Example: errorCode 500 gives
	 * {"response_code":500}.
	 */
	public static void invokeOnSendInvitationFail(int errorCode) {
		if (isMainDelegateValid() == false) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("{\"");
		sb.append("response_code");
		sb.append("\":");
		sb.append(errorCode);
		sb.append("}");

		PPCallback socialCallback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (socialCallback == null) {
			getMainDelegate().onSendInvitationFail(sb.toString());
		} else {
			socialCallback.onError(sb.toString());
		}
	}

	public static void invokeOnShareInvitation() {
		if (isMainDelegateValid() == false) {
			return;
		}

		PPCallback socialCallback = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
		if (socialCallback == null) {
			getMainDelegate().onShareInvitation("{\"response_code\":0,\"value\":null}");
		} else {
			socialCallback.onSuccess("{\"response_code\":0,\"value\":null}");
		}
	}

	public static void invokeOnShareInvitationFail(Throwable e) {
		if (isMainDelegateValid() == false) {
			return;
		}

		String msg = composeDelegateMsg(e, makeDefaultErrorData());

		PPCallback socialCallback = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
		if (socialCallback == null) {
			getMainDelegate().onShareInvitationFail(msg);
		} else {
			socialCallback.onError(msg);
		}
	}

	/**
	 * Builds the item with makePurchaseItem, so error_code and wrong_member are included. The
	 * composed message goes to executeGraylog before the delegate's onRetryPurchase receives it.
	 */
	public static void invokeOnRetryPurchase(final String productID,
			final String receipt, String storeProductType, String pay_id,
			String developerPayload, String userPayload,
			final String purchaseToken, final long purchasedTime,
			final boolean isAlreadyPurchased, String errorCode, String wrongMember) {

		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> map = makePurchaseItem(productID, receipt,
				storeProductType, pay_id, developerPayload, userPayload,
				purchaseToken, purchasedTime, isAlreadyPurchased, errorCode,
				wrongMember);

		String value = composeDelegateMsg(map);

		PPCore.getInstance().executeGraylog(5, "RETRY_PURCHASE", value, Util.newMap("SDKVERSION", UIHelper.getSDKVersion()));

		getMainDelegate().onRetryPurchase(value);
	}

	/**
	 * Passes all retried purchases to the callback as one JSON array.
	 *
	 * @param messageList
	 *            : array
	 */
	public static void invokeOnRetryPurchase(List<Map<String, Object>> messageList, PPCallback retryPurchaseCallback) {
		// Unlike the other invoke methods, this one checks only the given callback, not the main
		// delegate. A null list yields an empty array with response_code 0. Each message is
		// converted by makeData and also logged one by one.
		if (retryPurchaseCallback == null)
			return;

		JSONArray array = new JSONArray();
		if (messageList != null) {
			for (Map<String, Object> message : messageList) {
				array.put(makeData(message));
				PPCore.getInstance().executeGraylog(5, "RETRY_PURCHASE_CALLBACK", message.toString(), Util.newMap("SDKVERSION", UIHelper.getSDKVersion()));
			}
		}

		retryPurchaseCallback.onSuccess(composeDelegateArrayMsg(
				0, array));

	}

	/**
	 * The callback passed in wins; otherwise the delegate gets the message. No CallbackManager
	 * lookup is made.
	 */
	public static void invokeOnRequest(String path, String extra_info,
			String json, PPCallback requestCallback) {
		if (isMainDelegateValid() == false) {
			return;
		}

		String value = composeDelegateMsgForRequest(path, extra_info,
				json);
		if (requestCallback == null) {
			getMainDelegate().onRequest(value);
		} else {
			requestCallback.onSuccess(value);
		}
	}

	public static void invokeOnRequestFail(String path, String extra_info,
			Throwable e, PPCallback requestCallback) {
		if (isMainDelegateValid() == false) {
			return;
		}

		// Same routing as invokeOnRequest, using the exception-based request composer.
		String errorString = composeDelegateMsgForRequest(e, path, extra_info);
		if (requestCallback == null) {
			getMainDelegate().onRequestFail(errorString);
		} else {
			requestCallback.onError(errorString);
		}
	}

	/**
	 * view_kind is the only member of the value.
	 */
	public static void invokeOnViewClose(int viewKind) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> map = Util.newMap(KEY_VIEW_KIND, viewKind);

		String value = composeDelegateMsg(map);

		getMainDelegate().onViewClose(value);
	}

	/**
	 * Goes to UnityMessageSender rather than the delegate and skips the delegate check. code and
	 * message are inserted as raw JSON text, so code must be a number literal and message valid
	 * JSON such as an object or a quoted string.
	 */
	public static void invokeOnForceClose(String code, String message) {
		StringBuilder json = new StringBuilder();
		json.append("{");
		json.append("\"").append("response_code").append("\":")
				.append(code);
		json.append(",").append("\"").append("value")
				.append("\":").append(message);
		json.append("}");
		UnityMessageSender.UnityMessageToMain("onForceClose", json.toString());
	}

	/**
	 * result is spliced in raw as the value, and type is placed between quotes as profile_type.
	 */
	public static void invokeOnProfile(String type, String result,
			PPCallback callback) {
		if (isMainDelegateValid() == false) {
			return;
		}

		StringBuilder json = new StringBuilder();
		json.append("{");
		json.append("\"")
				.append("response_code")
				.append("\":")
				.append(0);
		json.append(",").append("\"").append("profile_type").append("\":")
				.append("\"").append(type).append("\"");
		json.append(",").append("\"").append("value")
				.append("\":").append(result);
		json.append("}");

		String value = json.toString();
		if (callback == null) {
			getMainDelegate().onProfile(value);
		} else {
			callback.onSuccess(value);
		}
	}

	/**
	 * Same raw splice as invokeOnProfile, without profile_type.
	 */
	public static void invokeOnProfileAll(String result, PPCallback callback) {
		if (isMainDelegateValid() == false) {
			return;
		}

		StringBuilder json = new StringBuilder();
		json.append("{");
		json.append("\"")
				.append("response_code")
				.append("\":")
				.append(0);
		json.append(",").append("\"").append("value")
				.append("\":").append(result);
		json.append("}");

		String value = json.toString();
		if (callback == null) {
			getMainDelegate().onProfileAll(value);
		} else {
			callback.onSuccess(value);
		}
	}

	public static void invokeOnProfileAllFail(Throwable e, PPCallback callback) {
		if (isMainDelegateValid() == false) {
			return;
		}

		String value = composeDelegateMsg(e, makeDefaultErrorData());
		if (callback == null) {
			getMainDelegate().onProfileAllFail(value);
		} else {
			callback.onError(value);
		}
	}

	public static void invokeOnProfileChange(String nickname, String feeling,
			boolean isImageChange) {
		if (isMainDelegateValid() == false) {
			return;
		}

		// Needs a logged-in member, since its current nickname and feeling fill the fields that
		// did not change.
		Member member = PPCore.getInstance().getLoginMember();
		String currentNickname = member.getNickname();
		String currentFeeling = member.getFeeling();
		String currentImageChange = "false";
		// Only one change is reported per call: a non-null nickname wins, then feeling, and when
		// both are null the image flag becomes true. Example: nickname "nick1" with feeling "calm"
		// reports nick1, the old feeling and profile_image_changed false.
		if (nickname != null) {
			currentNickname = nickname;
		} else if (feeling != null) {
			currentFeeling = feeling;
		} else {
			currentImageChange = "true";
		}

		StringBuffer buffer = new StringBuffer(512);
		buffer.append("{\"");
		buffer.append("response_code").append("\":").append("0")
				.append(",\"");
		buffer.append("value").append("\":{");
		buffer.append("\"nickname\":\"").append(currentNickname)
				.append("\",");
		buffer.append("\"feeling\":\"").append(currentFeeling).append("\",");
		buffer.append("\"profile_image_changed\":")
				.append(currentImageChange);
		buffer.append("}}");

		String value = buffer.toString();

		getMainDelegate().onProfileChange(value);
	}

	public static void invokeOnProfileFail(String type, boolean isCancel,
			Throwable e, PPCallback callback) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> data = makeDefaultErrorData();
		// A cancel gives 500 regardless of e; otherwise the exception chooses the code.
		String msg = isCancel ? composeDelegateMsg(
				500, data) : composeDelegateMsg(
				e, data);
		StringBuilder json = new StringBuilder();
		json.append("{\"profile_type\":\"");
		json.append(type).append("\"");
		json.append(",");
		// Dropping the leading brace splices profile_type in as the first key. Example:
		// {"response_code":500,"value":{}} becomes
		// {"profile_type":"T","response_code":500,"value":{}} for type T.
		json.append(msg.substring(1));
		String value = json.toString();

		if (callback == null) {
			getMainDelegate().onProfileFail(value);
		} else {
			callback.onError(value);
		}
	}

	/**
	 * Delegate-only delivery of the triple-based price message with response_code 0.
	 */
	public static void invokeOnLocalPrice(ArrayList skuArray,
			String currencyCode) {
		if (isMainDelegateValid() == false) {
			return;
		}

		String valueLocalPrice = composeDelegateMsg_LocalPrice(
				0, skuArray,
				currencyCode);
		getMainDelegate().onPriceLocalization(valueLocalPrice);
	}

	/**
	 * Built the same way as invokeOnPurchaseFail, but without purchased_time.
	 */
	public static void invokeOnLocalPriceFail(String productID, Throwable e) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> purchaseInfo = Util.newMap(KEY_STORE_INAPP_ID, productID);
		if (e instanceof MarketFailException) {
			MarketFailException maErr = (MarketFailException) e;
			Map<String, Object> params = maErr.getErrorParams();
			if (params != null) {
				if (params.get("description") != null) {
					purchaseInfo.put("description", params.get("description"));
				}
				if (params.get("errcode") != null) {
					purchaseInfo.put("errcode", params.get("errcode"));
				}
				if (params.get("errmsg") != null) {
					purchaseInfo.put("errmsg", params.get("errmsg"));
				}
			}
		}
		Map<String, Object> data = Util.newMap(PP_KEY_ERR_PARAMS, makeData(purchaseInfo));

		String value = composeDelegateMsg(e, data);

		getMainDelegate().onPriceLocalizationFail(value);
	}

	/**
	 * cancel_code carries the boolean. response_code stays 0 even on cancel, unlike
	 * invokeonMemberApproved.
	 */
	public static void invokeOnCheckDeviceContacts (String result, boolean isCancel) {
		if (isMainDelegateValid() == false) {
			return;
		}

		StringBuilder json = new StringBuilder();
		json.append("{");
		json.append("\"").append("response_code").append("\":").append(0);
		json.append(",\"").append("cancel_code").append("\":").append(isCancel);
		json.append(",\"").append("value").append("\":").append(result);
		json.append("}");

		String value = json.toString();
		PPLog.d("invokeOnCheckDeviceContacts onSuccess: "+value);

		getMainDelegate().onCheckDeviceContacts(value);
	}

	public static void invokeOnCheckDeviceContactsFail(Throwable e) {
		if (isMainDelegateValid() == false) {
			return;
		}

		// Same three null entries as makeDefaultErrorData, built inline.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(PP_KEY_ERR_PARAMS, null);
		data.put(PP_KEY_RESULT_MSG, null);
		data.put(PP_KEY_RESULT_CODE, null);

		String msg = composeDelegateMsg(e, data);

		getMainDelegate().onCheckDeviceContactsFail(msg);
	}

	public static void invokeOnExportContacts(long result, PPCallback callback) {
		if (isMainDelegateValid() == false) {
			return;
		}

		// %d formats the long count. Example: 42 gives {"response_code":0,"value":42}.
		String value = String.format("{\"%s\":%d,\"%s\":%d}", "response_code", 0, "value", result);
		if (callback == null) {
			getMainDelegate().onExportContacts(value);
		} else {
			callback.onSuccess(value);
		}
	}

	public static void invokeOnExportContactsFail(Throwable e, PPCallback callback) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> data = makeDefaultErrorData();

		String msg = composeDelegateMsg(e, data);
		if (callback == null) {
		    getMainDelegate().onExportContactsFail(msg);
        } else {
            callback.onError(msg);
        }
	}

	/**
	 * Adds purchase_id to the map. purchasedTime is a boxed Long, so a null value drops
	 * purchased_time from the output through makeData.
	 */
	public static void invokeOnPurchase_onestore(String productID,
			String receipt, String storeProductType, String pay_id,
			String developerPayload, String userPayload,
			final String purchaseToken, final Long purchasedTime,
			final boolean isAlreadyPurchased, final String orderId,
			final String purchaseId) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> map = Util.newMap(KEY_STORE_INAPP_ID, productID,
				KEY_PURCHASE_TOKEN, purchaseToken, KEY_PURCHASE_ID,
				purchaseId, KEY_TRANSACTION_ID, receipt, KEY_STORE_PRODUCT_TYPE,
				storeProductType, KEY_PAY_ID, pay_id, KEY_DEVELOPER_PAYLOAD,
				developerPayload, KEY_USER_PAYLOAD, userPayload,
				KEY_PURCHASED_TIME, purchasedTime);

		String value = composeDelegateMsg(map);

		getMainDelegate().onPurchase(value);
	}

	/**
	 * Adds is_already_purchased and order_id. It goes to onRetryPurchase without the
	 * executeGraylog step of the other single-item retry path.
	 */
	public static void invokeOnRetryPurchase_onestore(String productID,
			String receipt, String storeProductType, String pay_id,
			String developerPayload, String userPayload,
			final String purchaseToken, final Long purchasedTime,
			final boolean isAlreadyPurchased, final String orderId,
			final String purchaseId, String errorCode, String wrongMember) {

		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> map = Util.newMap(KEY_STORE_INAPP_ID, productID,
				KEY_PURCHASE_TOKEN, purchaseToken, KEY_PURCHASE_ID,
				purchaseId, KEY_TRANSACTION_ID, receipt, KEY_STORE_PRODUCT_TYPE,
				storeProductType, KEY_PAY_ID, pay_id, KEY_DEVELOPER_PAYLOAD,
				developerPayload, KEY_USER_PAYLOAD, userPayload,
				KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED,
				isAlreadyPurchased, KEY_ORDER_ID, orderId);

		String value = composeDelegateMsg(map);

		getMainDelegate().onRetryPurchase(value);
	}

	public static void invokeonMemberApproved(boolean isCancel) {
		if (isMainDelegateValid() == false) {
			return;
		}

		// response_code is 500 when isCancel is true and 0 otherwise. value echoes the flag.
		String value = "{\"response_code\":"+(isCancel?500:0)+",\"value\":"+isCancel+"}";
		getMainDelegate().onMemberApproved(value);
	}

	/**
	 * response_code is fixed at 300 and msg becomes result_msg, while makeData drops the null
	 * entries. Example: "denied" gives {"response_code":300,"value":{"result_msg":"denied"}}.
	 */
	public static void invokeonMemberApprovedFail(String msg) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> data = new HashMap<String, Object>();
		data.put(PP_KEY_ERR_PARAMS, null);
		data.put(PP_KEY_RESULT_MSG, msg);
		data.put(PP_KEY_RESULT_CODE, null);
		String value = composeDelegateMsg(300, data);
		getMainDelegate().onMemberApprovedFail(value);
	}

	public static void invokeonMemberApprovedFail(Throwable e) {
		if (isMainDelegateValid() == false) {
			return;
		}

		Map<String, Object> data = new HashMap<String, Object>();
		data.put(PP_KEY_ERR_PARAMS, null);
		data.put(PP_KEY_RESULT_MSG, null);
		data.put(PP_KEY_RESULT_CODE, null);

		// Exception-driven variant; the value holds only what composeDelegateMsg(Throwable, Map)
		// derives from e.
		String value = composeDelegateMsg(e, data);
		getMainDelegate().onMemberApprovedFail(value);
	}

	/**
	 * Dereferences the instance without a check. Every caller except invokOnInspection calls
	 * isMainDelegateValid first.
	 */
	private static PPDelegate getMainDelegate() {
		return PPImpl.getInstanceIfValid().getDelegate();
	}

	/**
	 * Sends one of two fixed messages: kill_app and inspection are both Y or both N, and
	 * result_code is "000" in both. No validity check is made here.
	 */
	public static void invokOnInspection(boolean killApp){
		if(killApp){
			getMainDelegate().onInspection("{\"value\":{\"kill_app\":\"Y\",\"result_code\":\"000\",\"inspection\":\"Y\"},\"response_code\":0}");
		}else{
			getMainDelegate().onInspection("{\"value\":{\"kill_app\":\"N\",\"result_code\":\"000\",\"inspection\":\"N\"},\"response_code\":0}");
		}

	}

	/**
	 * Both the instance and its delegate must exist; the instance is fetched twice rather than
	 * kept in a local.
	 */
	private static boolean isMainDelegateValid() {
		return PPImpl.getInstanceIfValid() != null
				&& PPImpl.getInstanceIfValid().getDelegate() != null;
	}

	/**
	 * Converts a map one level deep: a nested Map becomes a JSONObject and other values go in as
	 * they are. In org.json, put with a null value removes the key, so null entries are absent. A
	 * JSONException stops the loop, and the object is returned with the keys added before it.
	 */
	private static JSONObject makeData(final Map<String, Object> data) {
		JSONObject value = new JSONObject();
		try {
			for (String key : data.keySet()) {
				Object eachValue = data.get(key);
				if (eachValue != null && eachValue instanceof Map) {
					value.put(key, new JSONObject((Map<?, ?>) eachValue));
				} else {
					value.put(key, eachValue);
				}
			}
		} catch (JSONException e) {
			PPLog.e("JSONException in makeData. e:", e + ", params:"
					+ data.toString());
		}
		return value;
	}

	/**
	 * Wraps makeData's result under error_params; only the catch path returns null.
	 */
	public static JSONObject makeErrorParams(Map<String, Object> errorParams) {
		try {
			JSONObject json = new JSONObject();
			json.put(PP_KEY_ERR_PARAMS, makeData(errorParams));
			return json;
		} catch (JSONException e) {
			PPLog.w("makeErrorParams", e);
		}
		return null;
	}

	/**
	 * <pre>
	 * Example: 
	 * 	 value - {
	 * 	 	'rank' : '1', 
	 * 	 	'start_dt' : '20120413'
	 * 	 }
	 * </pre>
	 */
	public static String makeParams(Map<String, Object> value) {
		// Unlike makeData, nested maps are not converted, and a key whose put fails is skipped
		// while the loop continues.
		JSONObject params = new JSONObject();
		for (String key : value.keySet()) {
			try {
				params.put(key, value.get(key));
			} catch (JSONException e) {
				PPLog.e("[makeParams]", e);
			}
		}
		return params.toString();
	}

	public static Map<String, Object> makePurchaseItem(String productID,
			String transactionID, String storeProductType, String pay_id,
			String developerPayload, String userPayload,
			String purchaseToken, long purchasedTime,
			boolean isAlreadyPurchased, String errorCode, String wrongMember) {
		// Plain map of purchase fields, including error_code and wrong_member; it becomes JSON
		// only when a composer runs makeData on it.
		return Util.newMap(KEY_STORE_INAPP_ID, productID, KEY_PURCHASE_TOKEN,
				purchaseToken, KEY_TRANSACTION_ID, transactionID,
				KEY_STORE_PRODUCT_TYPE, storeProductType, KEY_PAY_ID, pay_id,
				KEY_DEVELOPER_PAYLOAD, developerPayload, KEY_USER_PAYLOAD,
				userPayload, KEY_PURCHASED_TIME, purchasedTime,
				KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased, KEY_ERROR_CODE,
				errorCode, KEY_WRONG_MEMBER, wrongMember);
	}

	public static Map<String, Object> makePurchaseItem_onestore(
			String productID, String transactionID, String storeProductType,
			String pay_id, String developerPayload, String userPayload,
			String purchaseToken, long purchasedTime,
			boolean isAlreadyPurchased, String orderId, String purchaseId,
			String errorCode, String wrongMember) {
		// Onestore variant that adds purchase_id and order_id to the same fields.
		return Util.newMap(KEY_STORE_INAPP_ID, productID, KEY_PURCHASE_TOKEN,
				purchaseToken, KEY_PURCHASE_ID, purchaseId, KEY_TRANSACTION_ID,
				transactionID, KEY_STORE_PRODUCT_TYPE, storeProductType,
				KEY_PAY_ID, pay_id, KEY_DEVELOPER_PAYLOAD, developerPayload,
				KEY_USER_PAYLOAD, userPayload, KEY_PURCHASED_TIME,
				purchasedTime, KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased,
				KEY_ORDER_ID, orderId, KEY_ERROR_CODE, errorCode,
				KEY_WRONG_MEMBER, wrongMember);
	}

	private static Map<String, Object> makeDefaultErrorData() {
		// composeDelegateMsg(Throwable, Map) reads only these three keys. Their null values vanish
		// in makeData, so a non-API error ends with an empty value object.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(PP_KEY_ERR_PARAMS, null);
		data.put(PP_KEY_RESULT_MSG, null);
		data.put(PP_KEY_RESULT_CODE, null);

		return data;
	}

	/**
	 * Returns the same string that invokeOnLoginFail(Throwable) delivers, without dispatching it
	 * or checking the delegate.
	 */
	public static String getLoginFailString(Throwable e) {
		Map<String, Object> data = makeDefaultErrorData();

		return composeDelegateMsg(e, data);
	}
}
