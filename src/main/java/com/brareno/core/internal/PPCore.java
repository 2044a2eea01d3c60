/*
 * Process-wide holder of the SDK's shared state. PPImpl.init stores the app Context and PPConfig
 * here, and the login step stores its JSON result, which is also parsed into a Member. Every
 * getter returns whatever was last set, so each returns null before init or before setLoginResult.
 * executeGraylog reads ctx and config from this same instance on a separate thread, so init must
 * come first for its messages to go out.
 */
package com.brareno.core.internal;

import android.content.Context;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The SDK's one core instance: the app's Context and PPConfig, and the login result.
 */
public class PPCore {

  /**
   * Created eagerly when the class loads, so getInstance never returns null and needs no locking.
   */
  private static final PPCore INSTANCE = new PPCore();

  private Context ctx;

  private PPConfig config;

  private String jsonLoginResult;

  private Member loginMember;

  private PPCore() {
  }

  public static PPCore getInstance() {
    return INSTANCE;
  }

  /**
   * A second call simply overwrites both values; nothing else is reset.
   */
  public void init(Context ctx, PPConfig config) {
    this.ctx = ctx;
    this.config = config;
  }

  public Context getCtx() {
    return ctx;
  }

  public PPConfig getConfig() {
    return config;
  }

  /**
   * Keeps the login result JSON and the Member read from it.
   */
  public void setLoginResult(String json) {
    this.jsonLoginResult = json;
    // Gson's underscore naming fills nickname and feeling. Other keys, such as access_token, are
    // ignored and remain only in jsonLoginResult.
    this.loginMember = Util.getGson().fromJson(json, Member.class);
  }

  public String getJsonLoginResult() {
    return jsonLoginResult;
  }

  public Member getLoginMember() {
    return loginMember;
  }

  /**
   * Posts one GELF 1.1 message to config.graylogUrl on a background thread. Each field goes out as
   * "_" + key. A failure is logged and never reaches the caller.
   */
  public void executeGraylog(final int level, final String shortMessage, final String fullMessage,
                             final Map<String, Object> fields) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject gelf = new JSONObject();
          gelf.put("version", "1.1");
          // Before init, ctx is null and this throws inside the try, so the message is only logged
          // as a failure.
          gelf.put("host", ctx.getPackageName());
          gelf.put("short_message", shortMessage);
          gelf.put("full_message", fullMessage);
          gelf.put("level", level);
          // With fields {"user": "kim"}, the message carries "_user": "kim". A null fields map
          // throws here and is logged the same way.
          for (Map.Entry<String, Object> field : fields.entrySet()) {
            gelf.put("_" + field.getKey(), field.getValue());
          }

          // A null graylogUrl makes the URL constructor throw, which the catch below also logs.
          HttpURLConnection conn = (HttpURLConnection) new URL(config.graylogUrl).openConnection();
          try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(gelf.toString().getBytes("UTF-8"));
            // The body is written and closed first; getResponseCode then completes the exchange
            // and reads the status.
            os.close();
            PPLog.d("pplus_graylog", "graylog response code: " + conn.getResponseCode());
          } finally {
            // Runs even when writing fails, so the connection is always released.
            conn.disconnect();
          }
        } catch (Exception e) {
          PPLog.e("pplus_graylog", "graylog send failed", e);
        }
      }
    }).start();
  }
}
