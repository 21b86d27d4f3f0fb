/*
 * Holds the key strings under which a game user's balance, vip status, level, party name, role id,
 * role name and server name are identified.
 */
package com.xiaomi.gamecenter.appjoint;

public class GameInfoField {
	public static final String GAME_USER_BALANCE = "balance";
	public static final String GAME_USER_GAMER_VIP = "vip";
	public static final String GAME_USER_LV = "";
	public static final String GAME_USER_PARTY_NAME = "partyName";
	public static final String GAME_USER_ROLEID = "roleId";
	public static final String GAME_USER_ROLE_NAME = "roleName";
	public static final String GAME_USER_SERVER_NAME = "serverName";
}
