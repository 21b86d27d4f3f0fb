/*
 * Callback contract that takes a message and a JSON string and returns a string reply.
 */
package com.elrotro.starter.android;

public interface UnityMsgHandler {
    String onMsg(String msg, String json);
}
