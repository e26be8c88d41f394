package com.zalnetro.packet;

public interface CommandIds
{
	public final static int CMD_NONE = 0; 
	public final static int CMD_PING = 1000;
	public final static int CMD_SERVER_TIME = 1001;
	public final static int CMD_ANNOUNCEMENT = 1002;
	public final static int CMD_VENUE_LIST = 1003;
	public final static int CMD_PLAYER_DATA = 1004;
	public final static int CMD_FRIEND_LIST = 1005;
	public final static int CMD_ADS = 1006;
	public final static int CMD_PLAYER_STATE = 1007;
	public final static int CMD_SIGN_IN = 1008;
	public final static int CMD_SHOP = 1009;
	public final static int CMD_GAME_RESULT = 1010;
	public final static int CMD_WALLET = 1012;
	public final static int CMD_PAYMENT = 1013;
	public final static int CMD_VERSION = 1014;
	public final static int CMD_LOGIN = 4001;
	public final static int CMD_REGISTER = 4003;
	public final static int CMD_GOODS_LIST = 4004;
	public final static int CMD_BUY = 4005;
	public final static int CMD_LOTTERY = 4006;
	public final static int CMD_RANK_LIST = 4007;
	public final static int CMD_SHOP_EXTRA = 4008;
	public final static int CMD_MESSAGE_LIST = 4009;
	public final static int CMD_PACKAGE_LIST = 4010;
	public final static int CMD_MODIFY_PASSWORD = 4011;
	public final static int CMD_USER_INFO = 4012;
	public final static int CMD_AWARD_LIST = 4014;
	public final static int CMD_EXCHANGE_AWARD = 4015;
	public final static int CMD_BROADCAST = 4016;
	public final static int CMD_NOTICE = 4017;
	public final static int CMD_USE_ITEM = 4018;
	public final static int CMD_ONLINE_INFO = 4019;
	public final static int CMD_BREAK = 4020;
	public final static int CMD_HEARTBEAT = 4021;
	public final static int CMD_RANK_SECONDARY = 4007;
	public final static int CMD_MESSAGE_ALT = 4009;
	public final static int CMD_OTHER_BUY = 4022;
	public final static int CMD_REPORT = 4023;
}
