/*
 * Talks to the HTTP API with one GET per call. The URL carries action, an optional raw extra query
 * string and a URL-encoded JSON param, and the reply is JSON with an int "ret" and an optional
 * "data" object. request keeps "data" in lastResponse when ret is 0; requestObject returns it, and
 * fetchList copies it into a static GameData list or a single bean. Most calls that carry uid and
 * skey read them from GameData.userInfo, so login or register must have filled it first. Because
 * lastResponse is per instance, a result is valid only until the next request on the same object.
 */
package com.zalnetro.packet;

import com.zalnetro.Logger;
import com.zalnetro.protocol.ContentInfo;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.GoodsInfo;
import com.zalnetro.protocol.JsonBean;
import com.zalnetro.protocol.MailInfo;
import com.zalnetro.protocol.NoticeInfo;
import com.zalnetro.protocol.PayInfo;
import com.zalnetro.protocol.ProductInfo;
import com.zalnetro.protocol.RankInfo;
import com.zalnetro.protocol.ServerInfo;
import com.zalnetro.protocol.UserInfo;
import com.zalnetro.protocol.VenueCounts;
import com.zalnetro.ui.DeviceInfo;
import com.zalnetro.ui2.AppConstants;
import com.zalnetro.ui2.GameApplication;
import com.zalnetro.util.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi
{
	private HttpRequest httpRequest = null;
	/**
	 * The URL already ends in '?', so request appends "action=" directly.
	 */
	static final String SERVER_URL = "http://" + AppConstants.SERVER_HOST + ":9191/api.php?";
	
	/**
	 * Holds the "data" object of the latest reply. It is null after a failed request, a non-zero
	 * ret, or a reply without data.
	 */
	JSONObject lastResponse = null;

	/**
	 * Returns -1 when there is no response body or the reply cannot be parsed, otherwise the
	 * server's ret. For example, request("Broke", null, "uid=7&skey=k") fetches SERVER_URL +
	 * "action=Broke&uid=7&skey=k". extra goes in unencoded; only param is URL-encoded.
	 */
	public int request(String action,String param,String extra)
	{
		// Cleared first so a failed call never leaves the previous call's data readable.
		lastResponse = null;
		StringBuilder url = new StringBuilder();
		url.append(SERVER_URL);			
		url.append("action=");
		url.append(action);	
		if(extra!=null && extra.length()>0){
			url.append("&");
			url.append(extra);
		}
		if(param!=null && param.length()>0){
			url.append("&param=");
			try
			{
				// UTF-8 is a charset every Java platform must support, so the catch branch is not
				// reached in practice.
				url.append(URLEncoder.encode(param, "utf-8"));
			}
			catch(UnsupportedEncodingException e)
			{
				Logger.debug(null, "e="+e.getMessage());
			}
		}
		httpRequest = new HttpRequest(url.toString());
		Logger.debug(null, "url=****action="+action);
		String sRet = httpRequest.getResponse();
		Logger.debug(null, "GetDataFromServer ret="+(sRet==null?null:sRet.length()+" chars"));
		return sRet==null?-1:parseResponse(sRet);
	}
	/**
	 * A non-zero ret is returned unchanged and leaves lastResponse null. ret 0 with "data" absent
	 * or JSON null also leaves it null. A body that is not JSON, or has no int "ret", gives -1.
	 */
	private int parseResponse(String response)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			int ret = jsonObject.getInt("ret");
			if(ret!=0){
				Logger.debug(null, "Parse ret="+ret);
			}else{
				if(!jsonObject.isNull("data")){
					lastResponse = jsonObject.getJSONObject("data");
				}
			}
			return ret;
		}
		catch(JSONException e)
		{
			Logger.debug(null, "Parse e="+e.getMessage());
			return -1;
		}
	}
	public JSONObject getLastResponse(){
		return lastResponse;
	}
	public void fetchGoodsList()
	{
		// The list is replaced before the request, so after a failure GameData.products is empty
		// rather than stale.
		GameData.products = new ArrayList<ProductInfo>();
		ProductInfo info = new ProductInfo();
		// cid comes from the app metadata value under this key and is sent in the param JSON.
		String strCid = DeviceInfo.getMetaDataValue("FYT_CID");
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("cid", strCid);
			jsonObject.put("pm", AppConstants.stateOnline);
		}
		catch(JSONException e1)
		{
			Logger.error(e1);
		}
		fetchList("GoodsList", jsonObject.toString(), null, "goodses", info, GameData.products);
	}
	public void fetchVenueList()
	{
		GameData.serverList = new ArrayList<ServerInfo>();
		fetchList("VenueList", null, null, "vs", null, GameData.serverList);
	}
	public void fetchVenueList6()
	{
		GameData.serverList = new ArrayList<ServerInfo>();
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("bb", AppConstants.stateOffline);
		}
		catch(JSONException e1)
		{
			Logger.error(e1);
		}
		fetchList("VenueList6", jsonObject.toString(), null, "vs", null, GameData.serverList);
	}
	public void fetchAwardList()
	{
		GameData.goodsList = new ArrayList<GoodsInfo>();
		JSONObject jsonObject = new JSONObject();
		String strCid = DeviceInfo.getMetaDataValue("FYT_CID");
		try
		{
			jsonObject.put("cid", strCid);
		}
		catch(JSONException e1)
		{
			Logger.error(e1);
		}
		fetchList("AwardList", jsonObject.toString(), null, "awdes",null, GameData.goodsList);
	}
	public void fetchMessageList(int userId,String skey)
	{
		GameData.mailList = new ArrayList<MailInfo>();
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);

		fetchList("MessageList", null, extra.toString(),"msgs", null, GameData.mailList);
	}
	public void fetchPackageList(int userId,String skey,String ver)
	{
		GameData.payList = new ArrayList<PayInfo>();
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("ver", ver);
		}
		catch(JSONException e1)
		{
			Logger.error(e1);
		}
		fetchList("PackageList", jsonObject.toString(), extra.toString(), "packages", null, GameData.payList);
	}
	public void fetchOtherGoodsList()
	{
		GameData.productBackup = new ArrayList<ProductInfo>();
		ProductInfo info = new ProductInfo();
		JSONObject jsonObject = new JSONObject();
		String strCid = DeviceInfo.getMetaDataValue("FYT_CID");
		try
		{
			jsonObject.put("cid", strCid);
		}
		catch(JSONException e1)
		{
			Logger.error(e1);
		}
		fetchList("OtherGoodsList", jsonObject.toString(), null, "goodses", info, GameData.productBackup);
	}
	/**
	 * type chooses which static list is refilled: 0 friendList, 1 rankList, 2 blackList. Any other
	 * type sends no request and changes nothing.
	 */
	public void fetchRankList(int userId, String skey,int type)
	{
		
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("type", type);
		}
		catch(JSONException e)
		{
			Logger.error(e);
		}
		if(type == 0)
		{
			GameData.friendList = new ArrayList<RankInfo>();
			fetchList("RankList", jsonObject.toString(), null, "ranks", null, GameData.friendList);
		}
		else if(type == 1)
		{
			GameData.rankList = new ArrayList<RankInfo>();
			fetchList("RankList", jsonObject.toString(), null, "ranks", null, GameData.rankList);
		}
		else if(type == 2)
		{
			GameData.blackList = new ArrayList<RankInfo>();
			fetchList("RankList", jsonObject.toString(), null, "ranks", null, GameData.blackList);
		}
	}
	/**
	 * reg 1 also sends the device IMEI. On ret 0 the reply's data is parsed into a fresh
	 * GameData.userInfo, and the server's ret is returned.
	 */
	public int register(String userName, String pwd, int reg,String ver,String cid,String model)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("user", userName);
			jsonObject.put("pwd", pwd);
			jsonObject.put("reg", reg);
			jsonObject.put("ver", ver);
			jsonObject.put("cid", cid);
			jsonObject.put("model", model);
			if(reg==1){
			jsonObject.put("imei", GameApplication.getInstance().getImei());
			}
		}
		catch(JSONException e)
		{
			Logger.error(e);
		}
		// Replaced before the request, so a failed register leaves an empty UserInfo in GameData.
		GameData.userInfo = new UserInfo();

		return fetchList("Register", jsonObject.toString(), null, null, GameData.userInfo, null);
	}
	/**
	 * Returns the "errcode" from the reply's data. It returns -1 if the request failed, ret was
	 * non-zero, data lacked errcode, or a JSON error occurred.
	 */
	public int modifyPassword(String oldPwd,String newPwd)
	{
		int retVal = -1;
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("oldpwd", oldPwd);
			jsonObject.put("newpwd", newPwd);
			// Only JSONException is caught here, so a null GameData.userInfo makes this method
			// throw.
			int userId = GameData.userInfo.userId;
			String skey = GameData.userInfo.sessionKey;
			StringBuilder extra = new StringBuilder();
			extra.append("uid=");
			extra.append(userId);
			extra.append("&skey=");
			extra.append(skey);
			JSONObject root = requestObject("ModifyPassword", jsonObject.toString(), extra.toString());
			if(root!=null && !root.isNull("errcode")){
				retVal = root.getInt("errcode");
			}
		}
		catch(JSONException e)
		{
			Logger.error(e);
		}
		return retVal;
	}
	/**
	 * Same flow as register without the IMEI or reg flag. The caller reads the result from
	 * GameData.userInfo, since nothing is returned.
	 */
	public void login(String imei,String model,String ver,String cid)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("imei", imei);
			jsonObject.put("ver", ver);
			jsonObject.put("cid", cid);
			jsonObject.put("model", model);
		}
		catch(JSONException e)
		{
			Logger.error(e);
		}
		GameData.userInfo = new UserInfo();

		fetchList("Login", jsonObject.toString(), null, null, GameData.userInfo, null);
	}
	public void fetchAnnouncements()
	{
		GameData.contentList = new ArrayList<ContentInfo>();
		fetchList("Announcement", null, null, "cs", null, GameData.contentList);
	}
	public void reportOnPlayInfo()
	{
		GameData.venueInfo = new VenueCounts();
		fetchList("OnPlayInfo", null, null, null, GameData.venueInfo, null);
	}
	/**
	 * Returns the reply's data object, or null on any failure or non-zero ret.
	 */
	public JSONObject reportBuyResponse(int packageId,int error,String orderNo,String param,int wayos,int chargeWay)
	{
		JSONObject jsonObject = new JSONObject();
		String strCid = DeviceInfo.getMetaDataValue("FYT_CID");
		try
		{
			jsonObject.put("gid", packageId);
			jsonObject.put("err", error);
			jsonObject.put("oid", orderNo);
			jsonObject.put("pp", param);
			jsonObject.put("cid", strCid);
			jsonObject.put("w", wayos);
			jsonObject.put("tp", chargeWay);
		}
		catch(JSONException e1)
		{
			e1.printStackTrace();
		}
		
		int userId = GameData.userInfo.userId;
		String skey = GameData.userInfo.sessionKey;
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);

		return requestObject("BuyResponse", jsonObject.toString(), extra.toString());
	}
	public JSONObject reportOtherBuy(int packageId)
	{
		JSONObject jsonObject = new JSONObject();
		String strCid = DeviceInfo.getMetaDataValue("FYT_CID");
		try
		{
			jsonObject.put("gid", packageId);
			jsonObject.put("cid", strCid);
		}
		catch(JSONException e1)
		{
			Logger.error(e1);
		}
		
		int userId = GameData.userInfo.userId;
		String skey = GameData.userInfo.sessionKey;
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);
		return requestObject("OtherBuyResponse", jsonObject.toString(), extra.toString());
	}
	public JSONObject lottery(int gameType)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("pid", gameType);
		}
		catch(JSONException e1)
		{
			e1.printStackTrace();
		}
		
		int userId = GameData.userInfo.userId;
		String skey = GameData.userInfo.sessionKey;
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);

		return requestObject("Lottery", jsonObject.toString(), extra.toString());
	}
	/**
	 * Posts to the same "OtherBuyResponse" action as reportOtherBuy, adding result, order, price
	 * and channel fields.
	 */
	public JSONObject reportOtherBuyDetailed(int packageId,byte suc,String orderNo,int error,String price,int chargeWay,int wayos)
	{
		JSONObject jsonObject = new JSONObject();
		String strCid = DeviceInfo.getMetaDataValue("FYT_CID");
		try
		{
			jsonObject.put("gid", packageId);
			// The byte widens to int, so "use" is sent as a JSON number.
			jsonObject.put("use", suc);
			jsonObject.put("err", error);
			jsonObject.put("oid", orderNo);
			jsonObject.put("pp", price);
			jsonObject.put("tp", chargeWay);
			jsonObject.put("cid", strCid);
			jsonObject.put("w", wayos);
		}
		catch(JSONException e1)
		{
			e1.printStackTrace();
		}
		
		int userId = GameData.userInfo.userId;
		String skey = GameData.userInfo.sessionKey;
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);

		return requestObject("OtherBuyResponse", jsonObject.toString(), extra.toString());
	}
	public JSONObject useItem(int itemId,int count)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("typeid", itemId);
			jsonObject.put("amount", count);
		}
		catch(JSONException e1)
		{
			e1.printStackTrace();
		}
		
		int userId = GameData.userInfo.userId;
		String skey = GameData.userInfo.sessionKey;
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);

		return requestObject("UseResponse", jsonObject.toString(), extra.toString());
	}
	/**
	 * type picks the one field sent besides "type". Types 2, 3 and 5 parse value as an int, and a
	 * non-numeric value throws NumberFormatException out of this method. For example,
	 * updateUserInfo("1", 2) sends {"type":2,"sex":1}. Types outside 1 to 6 send only the type.
	 * Only the server's ret is returned.
	 */
	public int updateUserInfo(String value,int type)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("type", type);
			if(type == 1)
			{
				jsonObject.put("name", value);
			}
			else if(type == 2)
			{
				jsonObject.put("sex", Integer.parseInt(value));
			}
			else if(type == 3)
			{
				jsonObject.put("h_p_i", Integer.parseInt(value));
			}
			else if(type == 4)
			{
				jsonObject.put("qq", value);
			}
			else if(type == 5)
			{
				jsonObject.put("mood", Integer.parseInt(value));
			}
			else if(type == 6)
			{
				jsonObject.put("sign", value);
			}
		}
		catch(JSONException e1)
		{
			Logger.error(e1);
		}

		int userId = GameData.userInfo.userId;
		String skey = GameData.userInfo.sessionKey;
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);
		return fetchList("UpdateUserInfo", jsonObject.toString(), extra.toString(),null, null, null);
	}
	public JSONObject exchangeAward(short awardId,String strMobile)
	{
		JSONObject jsonObject = new JSONObject();
		String strCid = DeviceInfo.getMetaDataValue("FYT_CID");
		try
		{
			jsonObject.put("aid", awardId);
			jsonObject.put("mobile", strMobile);
			jsonObject.put("cid", strCid);
		}
		catch(JSONException e1)
		{
			Logger.error(e1);

		}
		int userId = GameData.userInfo.userId;
		String skey = GameData.userInfo.sessionKey;
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);

		return requestObject("ExchangeAward", jsonObject.toString(), extra.toString());
	}
	public JSONObject submitBroadcast(String notice,int wayos)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("ctn", notice);
			jsonObject.put("w", wayos);
		}
		catch(JSONException e1)
		{
			Logger.error(e1);
		}
		
		int userId = GameData.userInfo.userId;
		String skey = GameData.userInfo.sessionKey;
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);

		return requestObject("SubmitBroadcast", jsonObject.toString(), extra.toString());
	}
	public void fetchBroadcasts()
	{
		GameData.noticeList = new ArrayList<NoticeInfo>();
		fetchList("Broadcast", null, null, "broads", null, GameData.noticeList);
	}
	/**
	 * Unlike the other session calls, uid and skey are taken from the arguments rather than
	 * GameData.userInfo.
	 */
	public JSONObject broke(int userId, String skey)
	{
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);

		return requestObject("Broke", null, extra.toString());
	}
	public JSONObject heartBeat(int userId, String skey)
	{
		StringBuilder extra = new StringBuilder();
		extra.append("uid=");
		extra.append(userId);
		extra.append("&skey=");
		extra.append(skey);

		return requestObject("HeartBeat", null, extra.toString());
	}
	
	/**
	 * Returns the request's ret, -1 on any JSONException, or -2 on any other exception. With
	 * arrayName set, each element of data[arrayName] becomes a new bean from createItem and is
	 * appended to list in order. For example, Broadcast data {"broads":[{...},{...}]} adds two
	 * NoticeInfo and returns 0. With arrayName null or empty, data is parsed into beanObject
	 * instead. An error midway keeps the items already appended.
	 */
	@SuppressWarnings("unchecked")
	public int fetchList(String action,String param,String extra,String arrayName,JsonBean beanObject,List list)
	{
		int retVal = -1;
		try
		{
			retVal = request(action,param,extra);
			if(retVal==0){
				JSONObject jsonObject = getLastResponse();
				if(jsonObject!=null){
					if(arrayName!=null && arrayName.length()>0){
						// A missing array name throws JSONException here, giving -1 with the list
						// left empty.
						JSONArray array = jsonObject.getJSONArray(arrayName);
						Logger.debug(null, "GetData arrayName="+arrayName+",array.length()="+array.length());
						if(array.length() > 0)
						{
							for(int i = 0;i < array.length();i++)
							{
								JSONObject item = array.getJSONObject(i);
								Logger.debug(null, "item="+item.toString());
								// The bean type is chosen from the action, not from the list. An
								// action without a mapping gives null, and the parseJson call then
								// fails, which is returned as -2.
								JsonBean bean = createItem(action);			
								bean.parseJson(item);
								list.add(bean);
							}
						}
					}else{
						if(beanObject != null){
							beanObject.parseJson(jsonObject);
						}
					}
				}
			}
		}
		catch(JSONException e)
		{
			Logger.error(e);
			retVal = -1;
		}
		catch(Exception e)
		{
			Logger.error(e);
			retVal = -2;
		}
		return retVal;
	}
	public JSONObject requestObject(String action,String param,String extra){
		return request(action,param,extra)==0?getLastResponse():null;
	}
	/**
	 * Matching uses reference equality. The string literals passed by this class match because
	 * Java interns literals, but an equal action string built at run time would fall through and
	 * return null.
	 */
	private JsonBean createItem(String action)
	{
		JsonBean bean = null;
		if(action == "VenueList" || action == "VenueList6")
		{
			bean = new ServerInfo();
		}
		else if(action == "GoodsList")
		{
			bean = new ProductInfo();
		}
		else if(action == "MessageList")
		{
			bean = new MailInfo();
		}
		else if(action == "RankList")
		{
			bean = new RankInfo();
		}
		else if(action == "AwardList")
		{
			bean = new GoodsInfo();
		}
		else if(action == "Announcement")
		{
			bean = new ContentInfo();
		}
		else if(action == "PackageList")
		{
			bean = new PayInfo();
		}
		else if(action == "OtherGoodsList")
		{
			bean = new ProductInfo();
		}
		else if(action == "Broadcast")
		{
			bean = new NoticeInfo();
		}
		return bean;
	}
	
}
