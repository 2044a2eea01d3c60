/*
 * Sends one HTTP request over an already opened connection and returns the response body as a
 * string. sendAndRecv sets the method, a locale header and three packet headers: a hash of the
 * current time with the app secret, that time, and an API version. It writes URL-encoded params as
 * the body only for POST, and it throws on status 400 or higher before reading. readStreamToString
 * does the reading and closes the stream.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.EncryptUtil;
import com.brareno.core.internal.util.PPLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;

public class BasicRequestHandler implements PPHandler<String> {

  public static final String PARAM_USER_AGENT = "User-Agent";

  /**
   * local_cd, device_cd and its value ANDROID are also added to the params of each composite item
   * by CompositeUrlRequest.makeCompositeReqParam.
   */
  public static final String PARAM_LOCAL_CD = "local_cd";

  public static final String PARAM_DEVICE_CD = "device_cd";

  public static final String PARAM_DEVICE_CD_VAL = "ANDROID";

  public static final String PARAM_PACKET_FP = "fp";

  public static final String PARAM_PACKET_TS = "ts";

  public static final String PARAM_PACKET_VER = "ver";

  public static final String PARAM_ACCESS_TOKEN = "access_token";

  public static final String PARAM_SECURE_ID = "cp-ud";

  public static final String PARAM_LOCALE = "locale";

  public static final String PARAM_IMEI = "pp-imei";

  /**
   * Sent as the ver header on every request made through this handler.
   */
  private static final String API_VERSION = "4";

  private String method;

  private ApiAuthType authType;

  public BasicRequestHandler(String method, ApiAuthType authType) {
    this.method = method;
    this.authType = authType;
  }

  /**
   * Reads the whole stream in 8192-char chunks until read returns -1, so an empty stream gives an
   * empty string. No charset is named, so bytes are decoded with the platform default. Both
   * wrappers are closed in finally, even when a read throws.
   */
  public String readStreamToString(InputStream in) throws IOException {

    BufferedInputStream bis = null;
    BufferedReader reader = null;

    try {
      bis = new BufferedInputStream(in);
      reader = new BufferedReader(new InputStreamReader(bis));

      StringBuilder stringBuilder = new StringBuilder();
      int len = -1;
      char[] buf = new char[8192];
      while ((len = reader.read(buf)) != -1) {
        stringBuilder.append(buf, 0, len);
      }
      return stringBuilder.toString();
    } finally {
      if (bis != null) bis.close();
      if (reader != null) reader.close();
    }
  }

  @Override
  public String sendAndRecv(HttpURLConnection conn, Map<String, Object> params) throws Throwable {
    // set http method
    conn.setRequestMethod(method);
    conn.setRequestProperty(PARAM_LOCALE, Locale.getDefault().toString());

    // ts and fp come from the same clock reading, so the hash sent in fp always matches the ts
    // header sent beside it.
    long ts = System.currentTimeMillis();
    String fp = EncryptUtil.generateTimestampHash(ts, PPCore.getInstance().getConfig().appSecret);
    conn.setRequestProperty(PARAM_PACKET_FP, fp);
    conn.setRequestProperty(PARAM_PACKET_TS, Long.toString(ts));
    conn.setRequestProperty(PARAM_PACKET_VER, API_VERSION);

    // Only POST writes a body; for any other method this handler does not send params at all.
    if (method.equalsIgnoreCase(HttpMethod.POST.name())) {
      conn.setDoOutput(true);
      // A chunk length of 0 asks HttpURLConnection for its default chunk size, so the body length
      // need not be known before writing.
      conn.setChunkedStreamingMode(0);
      OutputStream os = conn.getOutputStream();
      String p = RequestHelper.appendUrlParam(params);
      os.write(p.getBytes("UTF-8"));
    }

    PPLog.d("pplus_network", "requset v2 url:" + conn.getURL());
    PPLog.d("pplus_network", "requset v2 header:" + conn.getHeaderFields());

    // getResponseCode makes the connection send the request if it has not been sent yet, so this
    // is where network failures surface for non-POST calls.
    int responseCode = conn.getResponseCode();
    PPLog.d("pplus_network", "response v2 code:" + conn.getResponseCode());
    PPLog.d("pplus_network", "response v2 message:" + conn.getResponseMessage());

    // Any 4xx or 5xx code, for example 401 or 500, throws here before the body is read; only codes
    // below 400 go on to read the input stream.
    if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
      throw new PPException("http bad request! response code: " + responseCode);
    }

    String respStr = readStreamToString(conn.getInputStream());

    PPLog.d("pplus_network", "response body:" + respStr);

    return respStr;
  }
}
