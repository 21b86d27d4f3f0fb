/*
 * Lazily created singleton that carries string messages between Java and Unity. Outgoing messages
 * go to the OnMsg method of the Unity object MainMono. Incoming ones are split into a command and
 * a payload and dispatched to the handler registered for that command, and the handler's return
 * value is passed back.
 */
package com.elrotro.starter.android;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class UnityBridge {
    private Map<String, UnityMsgHandler> handlers = new HashMap<>(50);

    private static UnityBridge _instance;

    public static UnityBridge Instance() {
        if (_instance == null)
            _instance = new UnityBridge();
        return _instance;
    }

    private UnityBridge() {
    }

    void sendMessage(String msg) {
        UnityPlayer.UnitySendMessage("MainMono", "OnMsg", msg);
    }

    public void sendCmd(String cmd, String arg) {
        sendMessage(String.format("%s::%s", cmd, arg));
    }

    String onReceiveMessage(String msg) {
        Log.d("elrotro", msg);
        // Splits on the first :: only, so "a::b::c" gives command "a" and payload "b::c". Without
        // any ::, the handler receives a null payload.
        String[] tokens = msg.split("::", 2);
        String cmd = tokens[0];
        if (cmd.length() == 0)
            return null;
        if (handlers.containsKey(cmd)) {
            String ret = null;
            if (tokens.length < 2) {
                ret = handlers.get(cmd).onMsg(cmd, null);
            } else {
                ret = handlers.get(cmd).onMsg(cmd, tokens[1]);
            }
            return ret;
        }
        return null;
    }

    public void registerHandler(String key, UnityMsgHandler handler) {
        // Registering an existing key replaces its previous handler.
        handlers.put(key, handler);
    }

    public void unRegisterHandler(String key) {
        this.handlers.remove(key);
    }

}
