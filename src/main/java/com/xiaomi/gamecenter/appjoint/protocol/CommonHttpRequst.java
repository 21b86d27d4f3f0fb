/*
 * Holds the ordered key/value parameters that request subclasses fill before turning them into a
 * query string or body. Re-adding a key replaces its value in place, so each key appears once.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import com.xiaomi.gamecenter.appjoint.milink.ParamEntry;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.ArrayList;

public class CommonHttpRequst {
	public static ChangeQuickRedirect changeQuickRedirect;

  protected ArrayList<ParamEntry> params = new ArrayList<ParamEntry>();

	public final void addParam(String key, String value) {
		 if(PatchProxy.proxy(new Object[]{key,value}, this, changeQuickRedirect, false, 856, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
		     return ;
		 }
		else {
			// The scan is linear and case-sensitive, so "appId" and "appid" would be kept as two
			// separate entries.
			for (ParamEntry entry : params) {
				if (key.equals(entry.getKey())) {
					entry.setValue(value);
					return;
				}
			}
			try {
				params.add(new ParamEntry(key, value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
