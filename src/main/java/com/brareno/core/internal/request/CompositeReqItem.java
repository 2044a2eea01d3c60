/*
 * Describes one sub-request of a composite call: an id, a request path and string-valued params,
 * plus a response type and HTTP method kept for the client side. With Gson, the id and path are
 * written under the keys req_id and req_path. CompositeUrlRequest adds params through getParams(),
 * then calls generateReqPath to rewrite the path from them, and then serializes the list.
 */
package com.brareno.core.internal.request;

import com.google.gson.annotations.SerializedName;
import com.brareno.core.internal.util.JsonExclude;
import com.brareno.core.internal.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CompositeReqItem {

  @SerializedName("req_id")
  private String requestId = null;

  @SerializedName("req_path")
  private String reqPath = null;

  @JsonExclude
  private Type respType = null;

  @JsonExclude
  private HttpMethod method = null;

  private Map<String, String> params = null;

  /**
   * Takes the raw URL, the response type and the method straight from the given request's fields.
   */
  public CompositeReqItem(String requestId, BasicJsonUrlRequest req, Map<String, ? super Object> params) {
    this(requestId, req.getRawUrl(), params, req.type, req.method);
  }

  public CompositeReqItem(String requestId, String rawUrl, Map<String, ? super Object> params, Type respType,
                          HttpMethod method) {
    this.requestId = requestId;
    // Params are copied into a new map, so later changes to the caller's map do not reach this
    // item. Each value becomes its toString(), for example Integer 5 becomes "5", and a null value
    // stays null.
    this.params = new HashMap<String, String>();

    if (params != null) {
      for (Map.Entry<String, ? super Object> entry : params.entrySet()) {
        Object value = entry.getValue();
        this.params.put(entry.getKey(), value == null ? null : value.toString());
      }
    }

    this.method = method;
    this.respType = respType;
    this.reqPath = rawUrl;
  }

  /**
   * Builds a log form such as {id=7, k=***} when Util.isSecureAttribute flags k. A comma is added
   * only once something follows the opening brace.
   */
  private String toStringParams(Map<String, String> map) {
    StringBuilder builder = new StringBuilder();
    builder.append("{");

    for (Map.Entry<String, String> entry : map.entrySet()) {
      if (builder.length() > 1) builder.append(", ");
      builder.append(entry.getKey()).append("=")
          .append(Util.isSecureAttribute(entry.getKey()) ? "***" : entry.getValue());
    }

    builder.append("}");
    return builder.toString();
  }

  /**
   * Replaces reqPath with the result of applying params to it, so it has to run after all params
   * are added. A second call works on the already rewritten path, not on the raw URL.
   */
  public void generateReqPath() {
    this.reqPath = Util.applyPathParam(this.reqPath, params, true);
  }

  public HttpMethod getMethod() {
    return method;
  }

  public Map<String, String> getParams() {
    return params;
  }

  public String getReqPath() {
    return reqPath;
  }

  public String getRequestId() {
    return requestId;
  }

  public Type getRespType() {
    return respType;
  }

  public void setReqPath(String reqPath) {
    this.reqPath = reqPath;
  }

  @Override
  public String toString() {
    return "CompositeReqItem [requestId=" + requestId + ", reqPath=" + reqPath + ", respType=" + respType + ", method="
           + method + ", params=" + toStringParams(params) + "]";
  }

}
