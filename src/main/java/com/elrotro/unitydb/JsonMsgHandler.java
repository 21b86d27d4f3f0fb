package com.elrotro.unitydb;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.starter.android.UnityMsgHandler;

public abstract class JsonMsgHandler implements UnityMsgHandler {
  @Override public String onMsg(String s, String s1) {
    try {
      return handle(JSONObject.parseObject(s1));
    } catch (Exception e) {
      return "0";
    }
  }

  abstract String handle(JSONObject o);
}
