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
	public static Packet createCommand(PacketBuffer bb)
	{
		Packet c = null;
		PacketHeader header = new PacketHeader(bb);
		Logger.debug((String)null, "haader.ID = " + header.cmd);
		switch(header.cmd)
		{
			case CommandIds.CMD_LOGIN: //CMD_LOGIN
				c = new JoinResponse(); 
				break;
			case CommandIds.CMD_REGISTER: //CMD_REGISTER
				c = new PlayerListReply(); 
				break;
			case CommandIds.CMD_GOODS_LIST: //CMD_GOODS_LIST
				c = new SeatResponse(); 
				break;
			case CommandIds.CMD_BUY: //CMD_BUY
				c = new CardsResponse(); 
				break;
			case CommandIds.CMD_LOTTERY: //CMD_LOTTERY
				c = new ReadyResponse(); 
				break;
			case CommandIds.CMD_RANK_LIST: //CMD_RANK_LIST
				c = new SeatActionNotice(); 
				break;
			case CommandIds.CMD_MESSAGE_LIST: //CMD_MESSAGE_LIST
				c = new SeatActionAck(); 
				break;
			case CommandIds.CMD_PACKAGE_LIST: //CMD_PACKAGE_LIST
				c = new StatesResponse(); 
				break;
			case CommandIds.CMD_MODIFY_PASSWORD: //CMD_MODIFY_PASSWORD
				c = new SeatActionResult(); 
				break;
			case CommandIds.CMD_USER_INFO: //CMD_USER_INFO
				c = new ActionResponse(); 
				break;
			case CommandIds.CMD_AWARD_LIST: //CMD_AWARD_LIST
				c = new GameResultResponse(); 
				break;
			case CommandIds.CMD_EXCHANGE_AWARD: //CMD_EXCHANGE_AWARD
				c = new EmptyResponse(); 
				break;
			case CommandIds.CMD_BROADCAST://CMD_BROADCAST
				c = new TextResponse(); 
				break;
			case CommandIds.CMD_NOTICE: //CMD_NOTICE
				c = new FidResponse(); 
				break;
			case CommandIds.CMD_USE_ITEM: //CMD_USE_ITEM
				c = new LeaveResponse();
				break;
			case CommandIds.CMD_ONLINE_INFO: //CMD_ONLINE_INFO
				c = new RoomStateNotice(); 
				break;
			case CommandIds.CMD_BREAK: //CMD_BREAK
				c = new RebetNotice(); 
				break;
			case CommandIds.CMD_HEARTBEAT: //CMD_HEARTBEAT
				c = new SeatMoveResponse();
				break;
			case CommandIds.CMD_OTHER_BUY: //CMD_OTHER_BUY
				c = new SessionInfoNotice();
				break;
			case CommandIds.CMD_REPORT: //CMD_REPORT
				c = new ContentListReply(); 
				break;

			default:
				Logger.debug("CommandFactory", "暂未实现的命令，ID="+header.cmd);
				break;
			
			
		}
		if(c!=null){
			bb.setPosition(0);
			c.handle(bb);
		}
		return c;
		
	}
	
}
