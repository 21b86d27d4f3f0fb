/*
 * Builds a MilinkOpenIdIsBindMidReq from the context, fuid, open id and app entry, then returns
 * the answer of its execute() straight to the caller.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import android.content.Context;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.milink.MilinkOpenIdIsBindMidReq;

import org.xiaomi.gamecenter.milink.msg.AccountProto;

/** Shortcuts to the SDK's account requests. */
public class MessageFactory {
    public static AccountProto.OpenIdIsBindMidRsp isOpenIdBindMid(Context context, long fuid, long openId, MiAppEntry entry) {
        return new MilinkOpenIdIsBindMidReq(context, fuid, openId, entry).execute();
    }
}
