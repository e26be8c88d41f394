/*
 * Turns one received frame into a typed response packet. It reads the frame header to get the
 * command id, then picks a response class for that id. It rewinds the buffer and lets the new
 * packet parse the whole frame itself. An id with no case gives null, so the caller must check the
 * result before using it.
 */
package com.zalnetro.packet;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.response.ActionResponse;
import com.zalnetro.packet.response.CardsResponse;
import com.zalnetro.packet.response.ContentListReply;
import com.zalnetro.packet.response.EmptyResponse;
import com.zalnetro.packet.response.FidResponse;
import com.zalnetro.packet.response.GameResultResponse;
import com.zalnetro.packet.response.JoinResponse;
import com.zalnetro.packet.response.LeaveResponse;
import com.zalnetro.packet.response.PlayerListReply;
import com.zalnetro.packet.response.ReadyResponse;
import com.zalnetro.packet.response.RebetNotice;
import com.zalnetro.packet.response.RoomStateNotice;
import com.zalnetro.packet.response.SeatActionAck;
import com.zalnetro.packet.response.SeatActionNotice;
import com.zalnetro.packet.response.SeatActionResult;
import com.zalnetro.packet.response.SeatMoveResponse;
import com.zalnetro.packet.response.SeatResponse;
import com.zalnetro.packet.response.SessionInfoNotice;
import com.zalnetro.packet.response.StatesResponse;
import com.zalnetro.packet.response.TextResponse;

public class CommandFactory
{
	/**
	 * Expects the buffer to hold one complete frame starting at index 0. SocketClient sets the
	 * position to 0 and shifts each frame to the front before calling.
	 */
	public static Packet createCommand(PacketBuffer bb)
	{
		Packet c = null;
		// Reading the header moves the buffer position past the header bytes.
		PacketHeader header = new PacketHeader(bb);
		Logger.debug(null, "haader.ID = " + header.cmd);
		switch(header.cmd)
		{
			case CommandIds.CMD_JOINED:
				c = new JoinResponse(); 
				break;
			case CommandIds.CMD_PLAYER_LIST:
				c = new PlayerListReply(); 
				break;
			case CommandIds.CMD_PLAYER_READY:
				c = new SeatResponse(); 
				break;
			case CommandIds.CMD_DEAL:
				c = new CardsResponse(); 
				break;
			case CommandIds.CMD_EMPEROR_TURN:
				c = new ReadyResponse(); 
				break;
			case CommandIds.CMD_EMPEROR_CHOSEN:
				c = new SeatActionNotice(); 
				break;
			case CommandIds.CMD_ROLE_CHOSEN:
				c = new SeatActionAck(); 
				break;
			case CommandIds.CMD_ROLES:
				c = new StatesResponse(); 
				break;
			case CommandIds.CMD_TURN:
				c = new SeatActionResult(); 
				break;
			case CommandIds.CMD_CARDS_PLAYED:
				c = new ActionResponse(); 
				break;
			case CommandIds.CMD_GAME_RESULT:
				c = new GameResultResponse(); 
				break;
			case CommandIds.CMD_ROUND_END:
				c = new EmptyResponse(); 
				break;
			case CommandIds.CMD_CHAT_NOTICE:
				c = new TextResponse(); 
				break;
			case CommandIds.CMD_EMOTE_NOTICE:
				c = new FidResponse(); 
				break;
			case CommandIds.CMD_LEFT:
				c = new LeaveResponse();
				break;
			case CommandIds.CMD_ROOM_STATE:
				c = new RoomStateNotice(); 
				break;
			case CommandIds.CMD_AUTO_PLAY_NOTICE:
				c = new RebetNotice(); 
				break;
			case CommandIds.CMD_KICK_NOTICE:
				c = new SeatMoveResponse();
				break;
			case CommandIds.CMD_PROTECT_NOTICE:
				c = new SessionInfoNotice();
				break;
			case CommandIds.CMD_SPEAKERS:
				c = new ContentListReply(); 
				break;

			// Ids with no case here, such as CMD_SHOP_EXTRA (4008), are only logged. The method
			// returns null and the frame is dropped.
			default:
				Logger.debug("CommandFactory", "暂未实现的命令，ID="+header.cmd);
				break;
			
			
		}
		if(c!=null){
			// The rewind makes handle see the frame from its first byte, header included, instead
			// of starting where the header read stopped.
			bb.setPosition(0);
			c.handle(bb);
		}
		return c;
		
	}
	
}
