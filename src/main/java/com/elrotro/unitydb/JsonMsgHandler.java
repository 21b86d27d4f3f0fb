/*
 * Turns each Unity message's data string into a JSON object for handle; cmd is ignored, and any
 * exception returns "0".
 */
package com.elrotro.unitydb;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.starter.android.UnityMsgHandler;

public abstract class JsonMsgHandler implements UnityMsgHandler {
  @Override public String onMsg(String cmd, String data) {
    try {
      return handle(JSONObject.parseObject(data));
    } catch (Exception e) {
      return "0";
    }
  }

  abstract String handle(JSONObject o);
}
