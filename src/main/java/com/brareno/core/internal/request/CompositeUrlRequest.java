/*
 * Bundles several sub-requests into one POST to /composite and splits the reply back into one
 * result per request id. Callers add CompositeReqItem entries, and then makeCompositeReqParam
 * fills the request body from them. handleResponse later uses the same list to look up the
 * response type for each id. The sub-request method reqMethod travels in the body, while the outer
 * call itself is always a POST over HTTPS with token auth, sent through BasicRequestHandler.
 */
package com.brareno.core.internal.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CompositeUrlRequest implements UrlRequest<Map<String, CompositeRespItem>, String> {

  /**
   * Shared by all instances; getAndIncrement gives each new request a distinct reqId starting at
   * 0, even across threads, and that id tags the log lines.
   */
  private static final AtomicInteger REQ_COUNT = new AtomicInteger();

  private static final String url = "/composite";

  private List<CompositeReqItem> reqList;
  private HttpMethod reqMethod;
  /**
   * When true, the error fields of each failed item are passed to RequestHelper.processError; when
   * false, failed items are only recorded as unsuccessful.
   */
  private boolean shouldAllRequestSuccess = true;
  private int reqId;

  public CompositeUrlRequest(HttpMethod reqMethod) {
    this(new ArrayList<CompositeReqItem>(), reqMethod);
  }

  public CompositeUrlRequest(List<CompositeReqItem> reqList, HttpMethod reqMethod) {
    this.reqList = reqList;
    this.reqMethod = reqMethod;
    this.reqId = REQ_COUNT.getAndIncrement();
  }

  /**
   * Copies each entry of the error_params object as a string, so {"field":"email"} gives field ->
   * "email"; a JSON null value yields an empty map. The key has to be present, since get returns
   * null for a missing key.
   */
  private Map<String, Object> getErrorParamMap(JsonObject respObj) {
    Map<String, Object> errorParams = Util.newMap();

    if (!respObj.get("error_params").isJsonNull()) {
      JsonObject errObj = respObj.get("error_params").getAsJsonObject();
      for (Map.Entry<String, JsonElement> entry : errObj.entrySet()) {
        errorParams.put(entry.getKey(), entry.getValue().getAsString());
      }
    }
    return errorParams;
  }

  public void addReqItem(CompositeReqItem item) {
    reqList.add(item);
  }

  @Override
  public ApiAuthType getAuthType() {
    return ApiAuthType.TOKEN_AUTH;
  }

  @Override
  public HttpMethod getMethod() {
    // Always POST, whatever reqMethod is; reqMethod is sent in the body as req_method instead.
    return HttpMethod.POST;
  }

  @Override
  public String getRawUrl() {
    return url;
  }

  public int getReqId() {
    return reqId;
  }

  public List<CompositeReqItem> getReqList() {
    return reqList;
  }

  @Override
  public PPHandler<String> getRequestHandler() {
    // A new handler is built on each call, using POST and TOKEN_AUTH.
    return new BasicRequestHandler(getMethod().name(), getAuthType());
  }

  @Override
  public RequestScheme getScheme() {
    return RequestScheme.HTTPS;
  }

  @Override
  public Map<String, CompositeRespItem> handleResponse(String respBody) throws Exception {
    PPLog.d("pplus_network", "[" + reqId + "]respBody Str:" + respBody);

    JsonObject respObj = new JsonParser().parse(respBody).getAsJsonObject();
    Gson gson = Util.getGson();

    // A top-level error_params key marks a failure of the whole composite call. The body is then
    // parsed as one JsonResult instead of per-item entries, and processError throws it.
    if (respObj.has("error_params")) {
      Type type = new TypeToken<JsonResult<Object>>() {
      }.getType();
      RequestHelper.processError(gson.<JsonResult<?>> fromJson(respBody, type));
    }

    // 요청정보에 있는 타입 map 생성
    Map<String, Type> reqTypeMap = Util.newMap();
    // A duplicate request id keeps the response type of the later item in the list.
    for (CompositeReqItem req : this.reqList) {
      reqTypeMap.put(req.getRequestId(), req.getRespType());
    }

    Map<String, CompositeRespItem> respMap = Util.newMap();

    // Every top-level key is taken as a request id; an id that is not in reqList gets a null
    // response type.
    for (Map.Entry<String, JsonElement> entry : respObj.entrySet()) {
      String requestId = entry.getKey();
      try {

        // requestId 에 대한 req, response 타입정보
        Type respType = reqTypeMap.get(requestId);

        JsonObject respItemObj = entry.getValue().getAsJsonObject();

        // result_code 확인
        String resultCode = respItemObj.get("result_code").getAsString();
        CompositeRespItem respItem;
        // Only the exact API_OK code counts as success. The whole item object is then parsed into
        // a JsonResult of the type that item's request declared.
        if (resultCode.equals(ErrorCode.API_OK.code)) {
          // 성공
          respItem = CompositeRespItem.create(gson.<JsonResult<?>> fromJson(entry.getValue(), respType), true);
        }
        else {
          // TODO 에러가난 부분에 대해서는 client에서 무조건적인 에러처리 예외처리 필요.
          respItem = CompositeRespItem.create(null, false);
          // 실패
          if (shouldAllRequestSuccess) {
            // These fields and result_msg are read with getAsString, so a missing one throws and
            // ends up in the catch below like any other failure.
            String errorHost = respItemObj.get("error_host").getAsString();
            String timestamp = respItemObj.get("error_timestamp").getAsString();
            String errorMsg = respItemObj.get("error_message").getAsString();
            String errorMsgDescription = respItemObj.get("error_message_detail").getAsString();

            RequestHelper.processError(new JsonResult<>(resultCode,
                respItemObj.get("result_msg").getAsString(),
                getErrorParamMap(respItemObj),
                errorHost,
                timestamp,
                errorMsg,
                errorMsgDescription));
          }
        }
        respMap.put(requestId, respItem);
      } catch (Exception e) {
        // Any Exception in the block above, including one from processError or from a missing or
        // non-object field, is logged here and the id is mapped to a failed item. The loop then
        // goes on with the remaining ids.
        PPLog.e("pplus_network", "[" + requestId + "]exception in composite req ", e);
        CompositeRespItem respItem = new CompositeRespItem<Object>(null, false);
        respMap.put(requestId, respItem);
      }
    }

    PPLog.i("pplus_network", "[" + reqId + "]composite json request success");
    return respMap;
  }

  @Override
  public boolean isExternalRequest() {
    return false;
  }

  public boolean isShouldAllRequestSuccess() {
    return shouldAllRequestSuccess;
  }

  @Override
  public boolean isStaticRequest() {
    return false;
  }

  /**
   * Changes the given map and every item in reqList. local_cd is read from the map and must be a
   * String or null. It is added, together with device_cd=ANDROID, to the params of each item
   * before generateReqPath runs, so the path can use them. The items are then serialized to a JSON
   * string under req, and reqMethod is put under req_method.
   */
  public void makeCompositeReqParam(Map<String, Object> composite) {
    String localCd = (String) composite.get(BasicRequestHandler.PARAM_LOCAL_CD);

    for (CompositeReqItem req : reqList) {
      req.getParams().put(BasicRequestHandler.PARAM_LOCAL_CD, localCd);
      req.getParams().put(BasicRequestHandler.PARAM_DEVICE_CD, BasicRequestHandler.PARAM_DEVICE_CD_VAL);
      req.generateReqPath();
    }

    composite.put("req_method", reqMethod.name());
    composite.put("req", Util.getGson().toJson(reqList));
  }

  public void setReqList(List<CompositeReqItem> reqList) {
    this.reqList = reqList;
  }

  public void setShouldAllRequestSuccess(boolean shouldAllRequestSuccess) {
    this.shouldAllRequestSuccess = shouldAllRequestSuccess;
  }

  @Override
  public String toString() {
    return "CompositeUrlRequest [reqList=" + reqList + ", reqMethod=" + reqMethod + ", shouldAllRequestSuccess="
           + shouldAllRequestSuccess + ", reqId=" + reqId + "]";
  }
}
