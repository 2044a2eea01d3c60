/*
 * Opens and runs one HTTP or HTTPS request, handing the prepared connection to a PPHandler that
 * writes the body and reads the reply. For https URLs it installs a fresh TLS context whose trust
 * manager passes server chains to the platform's default X509 trust manager. It also sets a
 * hostname verifier that defers to the default one. Connect and read timeouts are 5 seconds each,
 * and the connection is disconnected whether execute returns or throws.
 */
package com.brareno.core.internal.request;

import android.net.Uri;

import com.brareno.core.internal.util.PPLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PPHttpClient {

  private static final class SimpleX509TrustManager implements X509TrustManager {

    /**
     * Null when the factory could not be set up; checkServerTrusted then rejects every chain with
     * CertificateException.
     */
    private X509TrustManager standardTrustManager = null;

    private SimpleX509TrustManager(KeyStore keystore) {

      try {
        // A null keystore makes the factory use the platform's default trust store; only the first
        // trust manager it returns is kept.
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        tmf.init(keystore);

        TrustManager[] trustManagers = tmf.getTrustManagers();
        if (trustManagers == null || trustManagers.length == 0) {
          throw new NoSuchAlgorithmException("no trust manager found.");
        }
        this.standardTrustManager = (X509TrustManager) trustManagers[0];
      } catch (Exception e) {
        PPLog.d("failed to initialize the standard trust manager: " + e.getMessage());
        this.standardTrustManager = null;
      }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
      return;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
      // A null chain is rejected with IllegalArgumentException rather than CertificateException.
      if (certificates == null) {
        throw new IllegalArgumentException("there were no certificates.");
      }

      // every chain, including a single certificate, is validated by the platform trust manager
      if (standardTrustManager == null) {
        throw new CertificateException("no trust manager found.");
      }
      standardTrustManager.checkServerTrusted(certificates, authType);
      return;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[] {};
    }
  }

  /**
   * Built once when the class loads and shared by every https connection.
   */
  private static final TrustManager[] SIMPLE_TRUST_MANAGERS = new TrustManager[] { new SimpleX509TrustManager(null) };

  private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
    @Override
    public boolean verify(String hostname, SSLSession session) {
      // The default verifier is fetched on each call, so a later change to the global default is
      // picked up here.
      return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
  };

  /**
   * Returns a new instance each time; the class keeps no instance state.
   */
  public static PPHttpClient getClient() {
    return new PPHttpClient();
  }

  private HttpURLConnection openSSLConnection(HttpURLConnection conn) throws Throwable {

    // The cast holds only for https URLs, which is why execute calls this method just for that
    // protocol. A new SSLContext with a fresh SecureRandom is built for each connection.
    HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
    SSLContext ctx = SSLContext.getInstance("TLS");

    ctx.init(null, SIMPLE_TRUST_MANAGERS, new SecureRandom());
    httpsConn.setSSLSocketFactory(ctx.getSocketFactory());
    httpsConn.setHostnameVerifier(HOSTNAME_VERIFIER);

    PPLog.d("pplus_network", "set ssl setting!");

    return conn;
  }

  public <Response> Response execute(Uri uri, Map<String, Object> header, Map<String, Object> params,
                                     PPHandler<Response> handler)
                                                                  throws Throwable {

    URL url = new URL(uri.toString());
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

    try {

      if ("https".equalsIgnoreCase(url.getProtocol())) {
        conn = openSSLConnection(conn);
      }

      conn.setConnectTimeout(5000);
      conn.setReadTimeout(5000);

      // Every header value has to be a String, or the cast throws ClassCastException; a null
      // header map throws before the handler is called.
      for (String key : header.keySet()) {
        String val = (String) header.get(key);
        conn.setRequestProperty(key, val);
      }

      // The handler runs inside the try, so the finally block disconnects the connection whether
      // the handler returns or throws.
      return handler.sendAndRecv(conn, params);

    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

}
