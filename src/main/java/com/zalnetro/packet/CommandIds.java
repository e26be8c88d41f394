/*
 * Integer command ids shared by both directions of the socket protocol. Ids in the 1000 range are
 * ones the client sends; PingCommand uses CMD_PING. Ids in the 4000 range are the ones
 * CommandFactory switches on for incoming frames. Some names share a value, so a switch can hold
 * only one case per value.
 */
package com.zalnetro.packet;

public interface CommandIds
{
	public final static int CMD_NONE = 0; 
	public final static int CMD_PING = 1000;
	public final static int CMD_JOIN_TABLE = 1001;
	public final static int CMD_START = 1002;
	public final static int CMD_VENUE_LIST = 1003;
	public final static int CMD_PLAYER_DATA = 1004;
	public final static int CMD_PLAY_CARDS = 1005;
	public final static int CMD_CHAT = 1006;
	public final static int CMD_EMOTE = 1007;
	public final static int CMD_LEAVE = 1008;
	public final static int CMD_AUTO_PLAY = 1009;
	public final static int CMD_EMPEROR_CHOICE = 1010;
	public final static int CMD_ROLE_CHOICE = 1012;
	public final static int CMD_KICK = 1013;
	public final static int CMD_PROTECT = 1014;
	public final static int CMD_JOINED = 4001;
	public final static int CMD_PLAYER_LIST = 4003;
	public final static int CMD_PLAYER_READY = 4004;
	public final static int CMD_DEAL = 4005;
	public final static int CMD_EMPEROR_TURN = 4006;
	public final static int CMD_EMPEROR_CHOSEN = 4007;
	/**
	 * No case in CommandFactory handles 4008, so incoming frames with this id produce no packet.
	 */
	public final static int CMD_SHOP_EXTRA = 4008;
	public final static int CMD_ROLE_CHOSEN = 4009;
	public final static int CMD_ROLES = 4010;
	public final static int CMD_TURN = 4011;
	public final static int CMD_CARDS_PLAYED = 4012;
	public final static int CMD_GAME_RESULT = 4014;
	public final static int CMD_ROUND_END = 4015;
	public final static int CMD_CHAT_NOTICE = 4016;
	public final static int CMD_EMOTE_NOTICE = 4017;
	public final static int CMD_LEFT = 4018;
	public final static int CMD_ROOM_STATE = 4019;
	public final static int CMD_AUTO_PLAY_NOTICE = 4020;
	public final static int CMD_KICK_NOTICE = 4021;
	/**
	 * Same value as CMD_EMPEROR_CHOSEN, and the next constant equals CMD_ROLE_CHOSEN.
	 * CommandFactory cannot add these as separate cases, and a frame with either value is parsed
	 * by the class chosen for the older name.
	 */
	public final static int CMD_RANK_SECONDARY = 4007;
	public final static int CMD_MESSAGE_ALT = 4009;
	public final static int CMD_PROTECT_NOTICE = 4022;
	public final static int CMD_SPEAKERS = 4023;
}
