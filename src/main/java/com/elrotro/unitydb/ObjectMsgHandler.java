/*
 * Parses each message's JSON data into the type given at construction and returns what the
 * subclass's handle makes of it; cmd is ignored.
 */
package com.elrotro.unitydb;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.starter.android.UnityMsgHandler;

public abstract class ObjectMsgHandler<T> implements UnityMsgHandler {
  private Class<T> claz;
  ObjectMsgHandler(Class<T> claz) {
    this.claz = claz;
  }
  @Override public String onMsg(String cmd, String data) {
    try {
      return handle(JSONObject.parseObject(data, claz));
    } catch (Exception e) {
      // Any exception from parsing or from handle becomes the reply "0".
      return "0";
    }
  }

  abstract String handle(T t);
}
