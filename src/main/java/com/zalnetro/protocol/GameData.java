/*
 * Process-wide static store shared through the class itself: login and session values, current
 * room and table settings, and lists of parsed protocol beans such as servers, mails, ranks, goods
 * and products. Nothing is instantiated; callers read and assign the fields directly, so whoever
 * assigns a list also decides its lifetime. Only playerMap and cachedTimes are Hashtables, whose
 * single calls are synchronized; the other fields have no locking.
 */
package com.zalnetro.protocol;

import com.zalnetro.ui.BitmapWrapper;
import java.util.ArrayList;
import java.util.Hashtable;

public class GameData {
	public static Hashtable<Integer, Long> cachedTimes = new Hashtable<Integer, Long>();
	public static String qqNumber;
	public static String signature;
	public static ArrayList<ProductInfo> products = null;
	public static int pageIndex = 1;
	public static int pageCount = 1;
	public static long userId = -1;
	public static byte gender = 0;
	public static byte headIndex = 0;
	public static BitmapWrapper utils = new BitmapWrapper();
	
	public static String nickname = "";
	public static long sessionId = 0;
	public static int dataCount = 0;
	public static int currentType = 0;
	public static int currentIndex = 0;
	public static long startTime = 0;
	public static long endTime = 0;
	public static int errorCode = 0;
	public static boolean roundFinished = false;
	public static long score = 0;
	public static long saveTime = 0;
	

	
	public static int roomId = -1;
	public static int baseScore = 0;
	public static int winTarget = 1;
	public static int winCount = 0;
	public static int ticketReward = 0;
	public static int tableType = 0;
	public static int mood = 0;
	public static int selectedIndex = 0;
	/**
	 * Players keyed by their long user id; Hashtable rejects null keys and values.
	 */
	public static Hashtable<Long, PlayerInfo> playerMap = new Hashtable<Long, PlayerInfo>();
	public static ArrayList<ServerInfo> serverList = null;
	public static UserInfo userInfo = null;
	public static VenueCounts venueInfo = null;
	public static ArrayList<MailInfo> mailList = null;
	public static ArrayList<RankInfo> rankList = null;
	public static ArrayList<RankInfo> friendList = null;
	public static ArrayList<RankInfo> blackList = null;
	public static ArrayList<GoodsInfo> goodsList = null;
	public static ArrayList<ContentInfo> contentList = null;
	public static ArrayList<NoticeInfo> noticeList = null;
	public static ArrayList<PayInfo> payList = null;
	public static ArrayList<ProductInfo> productBackup = null;
	
	/**
	 * Linear search over products returning the first entry with a matching productId, or null
	 * when none matches; products must be assigned first, since it starts null.
	 */
	public static ProductInfo findProduct(int productId){
		ProductInfo temp = null;
		for(ProductInfo it: products){
			if(it.productId == productId){
				temp = it;
				break;
			}
		}
		return temp;
	}
	
	public static short mySeat = -1;
}
