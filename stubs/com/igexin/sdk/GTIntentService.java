// Stand-in for the GeTui push SDK's service (com.igexin.sdk), which no registry serves. It does the
// plain dispatch of the intents it is started with to the app's overrides, by the EXTRA_ACTION value:
// ACTION_CLIENT_ID (EXTRA_CLIENT_ID), ACTION_MESSAGE_DATA (EXTRA_TASK_ID, EXTRA_MESSAGE_ID,
// EXTRA_PAYLOAD bytes), ACTION_ONLINE_STATE (EXTRA_ONLINE), ACTION_COMMAND_RESULT (EXTRA_COMMAND),
// ACTION_SERVICE_PID (EXTRA_PID). No GeTui service sends them here but tests.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * A null intent, or an action value that is missing or matches no constant, does nothing here, and
 * absent extras reach the callbacks as 0, false or null, since no GeTui service fills them.
 */
public abstract class GTIntentService extends IntentService {

    public static final String EXTRA_ACTION = "action";
    public static final int ACTION_SERVICE_PID = 10000;
    public static final int ACTION_CLIENT_ID = 10002;
    public static final int ACTION_MESSAGE_DATA = 10001;
    public static final int ACTION_ONLINE_STATE = 10007;
    public static final int ACTION_COMMAND_RESULT = 10010;

    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_ONLINE = "onlineState";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_PID = "pid";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = this;
        switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
            case ACTION_SERVICE_PID:
                onReceiveServicePid(context, intent.getIntExtra(EXTRA_PID, 0));
                break;
            case ACTION_CLIENT_ID:
                onReceiveClientId(context, intent.getStringExtra(EXTRA_CLIENT_ID));
                break;
            case ACTION_MESSAGE_DATA:
                onReceiveMessageData(context, new GTTransmitMessage(intent.getStringExtra(EXTRA_TASK_ID),
                    intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getByteArrayExtra(EXTRA_PAYLOAD)));
                break;
            case ACTION_ONLINE_STATE:
                onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_ONLINE, false));
                break;
            case ACTION_COMMAND_RESULT:
                onReceiveCommandResult(context, new GTCmdMessage(intent.getIntExtra(EXTRA_COMMAND, 0)));
                break;
            default:
                break;
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
