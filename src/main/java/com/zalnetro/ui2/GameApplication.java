/*
 * Runs the game client as an application-wide singleton. It creates, shows and releases the screen
 * objects, runs blocking server calls on a background handler thread, keeps one socket connection
 * to a game room, and copies account, coin and item data into static GameData fields that all
 * screens read. onShow starts the handler thread and posts message 0, which loads the startup data
 * and then opens the main menu. login, register and autoLogin open a session and then show the
 * hall. Entering a room runs connectServer, then onConnected sends a join request, and accept
 * routes the incoming packets to the table. Purchase and item methods keep GameData.payList
 * current and refresh whichever pages are open.
 */
package com.zalnetro.ui2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.MainActivity;
import com.zalnetro.ui3.LotteryScreen;
import com.zalnetro.emperor.EmperorTable;
import com.zalnetro.emperor.HelpScreen;
import com.zalnetro.packet.Condition;
import com.zalnetro.packet.Packet;
import com.zalnetro.packet.ServerApi;
import com.zalnetro.packet.SocketClient;
import com.zalnetro.packet.request.JoinTableRequest;
import com.zalnetro.packet.request.SeatSwapRequest;
import com.zalnetro.packet.response.JoinResponse;
import com.zalnetro.packet.response.PlayerListReply;
import com.zalnetro.packet.response.RoomStateNotice;
import com.zalnetro.pay.PayManager;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.NoticeInfo;
import com.zalnetro.protocol.PayInfo;
import com.zalnetro.protocol.ProductInfo;
import com.zalnetro.protocol.ServerInfo;
import com.zalnetro.ui.DeviceInfo;
import com.zalnetro.util.ByteUtils;
import com.zalnetro.util.NetUtils;
import com.zalnetro.util.download.DownloadListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply getAppName. Every other part of the client reaches the single instance through
 * getInstance. The class receives socket events through Condition and download events through
 * DownloadListener.
 */
public abstract class GameApplication extends GameApp implements Condition, DownloadListener {

	  public static final String SMS_SENT_ACTION = "Poker_Game_SMS_Sent_OK";
	 
	 /**
	  * Casts the shared GameApp.instance, so a ClassCastException follows if that instance is some
	  * other GameApp subclass.
	  */
	 public static GameApplication getInstance() {
	        return (GameApplication) GameApp.instance;
	 }
    
    public int getVersion() {
    	return 2;
    }
    
    public abstract String getAppName();
    
    /**
     * Holds the socket to the current room, or null while there is none. connectServer sets it;
     * onHide, onDisconnected and handler message 7 clear it. sendCommand checks it before every
     * send.
     */
    SocketClient connection = null;
    
    /**
     * Handles every server call that does not go over the room socket. exitGame sets it to null,
     * after which update skips its timers and loadGameData stops at its next step.
     */
    ServerApi networkManager = new ServerApi();
    /**
     * The open* and show* methods create each screen on first use. switchPage drops them back to
     * null, and the next call builds a fresh one.
     */
    LoadingScreen loadingPage = null;
    public HallScreen hallPage = null;
    public RoomScreen gameTable = null;
    ProfileScreen profilePage = null;
     UserSettingsScreen userSettingsPage = null;
    ShopScreen shopPage = null;
     RankScreen rankPage = null;
    MainMenuScreen mainMenuPage = null;
    public HelpScreen helpPage = null;
    public LotteryScreen lotteryPage = null;
 
    /**
     * initSession sets these when the server reports a forced or optional update. showUpdateDialog
     * then reads them.
     */
    public Boolean cancelable;
    public String updateMessage;
    public String updateUrl;
    
  
    /**
     * Page ids used only by switchPage, which compares them for equality to decide which open
     * screen to release.
     */
    static final int PAGE_LOADING = 1;
    static final int PAGE_HALL = 2;
    static final int PAGE_TABLE = 3;
    static final int PAGE_MAIN_MENU = 4;
    static final int PAGE_PROFILE = 5;
    static final int PAGE_SHOP = 6;
    protected static final int PAGE_HELP = 7;
    static final int PAGE_OTHER = 8;
    static final int PAGE_RANK = 9;
    static final int PAGE_USER_SETTINGS = 10;
    
   
    /**
     * Wall-clock time of the last re-login or heartbeat. update compares it against the frame
     * time, so that time must also be epoch milliseconds.
     */
    long lastCheckTime = new Date().getTime();
    /**
     * Interval between heartbeats. It is 15 minutes after a heartbeat that succeeds and 3 minutes
     * after one that returns null.
     */
    int refreshInterval = 15 * 60 * 1000;

    /**
     * Spinner shared by showProgress and hideProgress. hideProgress sets it to null after
     * dismissing it, so each showProgress after that builds a new dialog.
     */
    private ProgressDialog waitDialog = null;
    MediaPlayer soundPlayer = null;
    
	/** Handler for commands. */
	public static class CommandHandler extends Handler {

		public CommandHandler() {
			super();
		}

		public CommandHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs on handlerThread's looper, so the blocking network calls below stay off the thread
		 * that posts them. Callers choose the work by msg.what and pass their arguments in arg1,
		 * arg2, obj or the Bundle. A message is dropped if the handler thread has been
		 * interrupted.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Startup step posted by onShow. The main menu opens only when loadGameData
				// finishes every fetch and returns true.
				case 0:
					if (GameApplication.getInstance().loadGameData() && GameApplication.getInstance() != null) {
						GameApplication.getInstance().showMainMenu();
					}
					break;
				// Posted by openRank right after it creates rankPage, so rankPage is non-null
				// here. List type 1 is fetched only the first time, while GameData.rankList is
				// still null.
				case 2:
					if(GameData.rankList==null)
					{
						GameApplication.getInstance().networkManager.fetchRankList(GameData.userInfo.userId, GameData.userInfo.sessionKey,1);
					}
					
					GameApplication.getInstance().rankPage.addUpdateTime();
					break;
				// Same pattern as message 2, using list type 0 and the second tab. rankPage and
				// GameData.userInfo must already exist.
				case 3:
					if(GameData.friendList==null)
					{
						GameApplication.getInstance().networkManager.fetchRankList(GameData.userInfo.userId, GameData.userInfo.sessionKey,0);
					}
					
					GameApplication.getInstance().rankPage.showSecondTab();
					break;
				// Same pattern, using list type 2 for GameData.blackList and the third tab.
				case 8:
					if(GameData.blackList==null)
					{
						GameApplication.getInstance().networkManager.fetchRankList(GameData.userInfo.userId, GameData.userInfo.sessionKey,2);
					}
					GameApplication.getInstance().rankPage.showThirdTab();
					break;
				case 4:
					
					Toast.makeText(GameApp.activity, "非常抱歉，此次出牌失败！", Toast.LENGTH_SHORT).show();
					
					break;
				// Fetches the award list and then shows the exchange list. shopPage must be open
				// when this message arrives.
				case 5:
					GameApplication.getInstance().networkManager.fetchAwardList();
					GameApplication .getInstance().shopPage.showExchangeList();
					break;
				// Uses item arg1 with count arg2. The boolean result of useProp is not passed back
				// to the sender.
				case 6:
					GameApplication.getInstance().useProp(msg.arg1, msg.arg2);
					break;
				// Reconnects to the current room. It stops any old socket, waits 200 ms, then
				// connects to the port of the first server entry whose venueId equals
				// GameData.roomId. For example, with roomId 3 and venues [1, 3], it uses the
				// second entry's port. If no entry matches, the connection stays null.
				case 7:
					if (GameApplication.getInstance().connection != null) {
		            	GameApplication.getInstance().connection.stop();
		            	GameApplication.getInstance().connection = null;
		            }
					
					try {
						Thread.sleep(200);
					} catch (Exception e) {
						Logger.error(e);
					}
	    			Logger.log(null, "5s start rebind GlobalData.roomID = " + GameData.roomId);
	    			for (int i = 0; i < GameData.serverList.size(); i++) {
	    				if (GameData.roomId == GameData.serverList.get(i).venueId) {
	    					GameApplication.getInstance().connectServer(AppConstants.SERVER_HOST, GameData.serverList.get(i).port);
	    					break;
	    				}
	    			}
	    			Logger.log(null, "5s start end");
					break;
				// autoLogin logs in with the device identity and opens the hall when it succeeds.
				case 9:
					GameApplication.getInstance().autoLogin();
					break;
				// Messages 10, 11 and 12 read their strings from the Bundle keys "user", "pwd",
				// "rempwd", "oldpwd" and "newpwd", which the senders must fill.
				case 10:
					Bundle registerData = msg.getData();
					String user = registerData.getString("user");
					String pwd = registerData.getString("pwd");
					GameApplication.getInstance().register(user,pwd);
					break;
				case 11:
					Bundle loginData = msg.getData();
					String username = loginData.getString("user");
					String password = loginData.getString("pwd");
					boolean rempwd = loginData.getBoolean("rempwd");
					GameApplication.getInstance().login(username, password, rempwd);
					break;
				case 12:
					Bundle passwordData = msg.getData();
					String account = passwordData.getString("user");
					String oldPassword = passwordData.getString("oldpwd");
					String newPassword = passwordData.getString("newpwd");
					GameApplication.getInstance().changePassword(account, oldPassword, newPassword);
					break;
				// Sends a seat-swap request built from the first player's id and seat (uid, sid)
				// and the second player's id and seat (suid, ssid). If no socket is connected,
				// nothing is sent.
				case 13:
					Bundle swapData = msg.getData();
					long uid=swapData.getLong("uid");
					int sid=swapData.getInt("sid");
					long suid=swapData.getLong("suid");
					int ssid=swapData.getInt("ssid");
					GameApplication.getInstance().sendCommand(new SeatSwapRequest(uid, sid, suid, ssid));
					break;
				// The lottery result, which may be null, goes to the most recently created lottery
				// page, if any.
				case 14:
					JSONObject result=GameApplication .getInstance().drawLottery(msg.arg1);
					if(GameApplication .getInstance().lotteryPage!=null)
					{
						GameApplication .getInstance().lotteryPage.applyServerResult(result);
					}
					
					break;
				// Sends a speaker message with type 1 from a table or type 0 from the hall. If
				// neither page exists, nothing is sent. At a table, the text is also shown there
				// at once.
				case 15:
					String content=(String) msg.obj;
					if (GameApplication.getInstance().gameTable != null) {
						GameApplication.getInstance().requestLaba(content,1);
						GameApplication.getInstance().gameTable.showLatestSpeaker(content);
			    	} else if (GameApplication.getInstance().hallPage != null) {
			    		GameApplication.getInstance().requestLaba(content,0);
			    	}
					break;
				default:
					break;
				}
			}
		}
	}
    /**
     * Set when the object is built. initSession copies it into every slot of lastUpdateTimes.
     */
    long startTime = System.currentTimeMillis();
    /**
     * Indexed by item id minus one. setItemCount stamps a slot when it adds a new item, so item
     * ids must lie in 1..AppConstants.maxItems.
     */
    public long[] lastUpdateTimes = new long[AppConstants.maxItems];
    /**
     * switchPage saves the hall's room-list position here when it releases the hall.
     */
    public int hallListOffset = 0;
    public long lastPlayInfoTime = 0L;

	/**
	 * Puts the loading screen up as the first scene. loadGameData later drives this screen's
	 * progress bar.
	 */
	public GameApplication(MainActivity activity) {
    	super(activity);
    	Logger.log(null, "Enter net.loyogame.hallv2.App()");
  	
    	loadingPage = new LoadingScreen();
        GameApp.gameView.setMainScene(loadingPage);
        
        Logger.log(null, "Leave net.loyogame.hallv2.App()");
    }
    
    /**
     * Checks two timers on every frame. After 30 minutes since the last check, it logs in again
     * with the device identity. Otherwise, once refreshInterval has passed and a user is logged
     * in, it sends a heartbeat. For example, a check 16 minutes after the last one sends a
     * heartbeat. If that heartbeat returns null, the interval drops to 3 minutes, so the next one
     * comes at minute 19. Without a logged-in user, lastCheckTime does not move, so the 30-minute
     * login eventually runs.
     */
    @Override
    public void update(long time) {
    	super.update(time);
    	if (networkManager != null && (time - lastCheckTime) >= 30 * 60 * 1000) {
           	lastCheckTime = time;
           	String imei = getImei();
           	String model = DeviceInfo.getModel();
           	String ver = DeviceInfo.getVersionName();
        	String channel = DeviceInfo.getMetaDataValue("FYT_CID");
        	Logger.log(null, "login outtime IMEI=" + imei + ",model=" + model);
        	networkManager.login(imei, model, ver, channel);
    	} else if (networkManager != null && (time - lastCheckTime) >= refreshInterval) {
    		if (GameData.userInfo != null && GameData.userInfo.userId > 0) {
    			lastCheckTime = time;
    			refreshInterval = 15 * 60 * 1000;
	    		JSONObject result = networkManager.heartBeat(GameData.userInfo.userId, GameData.userInfo.sessionKey);
	    		if (result == null) {
	    			refreshInterval = 3 * 60 * 1000;
	    		}
    	}
    	}
    }
    
    /**
     * Forwards the pause to the table only while a table exists.
     */
    @Override
    public void onPause() {
        if (gameTable != null) {
        	gameTable.start();
        	gameTable.onPause();
        }
    }
    
    /**
     * Forwards the resume to the table only while a table exists.
     */
    @Override
    public void onResume() {
        if (gameTable != null) {
        	gameTable.stop();
        	gameTable.onResume();
        }
    }
    
    public HandlerThread handlerThread;
    public CommandHandler handler;
    
    /**
     * Creates the handler thread and CommandHandler that every other method posts to. Messages
     * cannot be posted before this runs. It then starts the startup load by posting message 0.
     */
    @Override
    public void onShow() {
    	Logger.log(null, "进入App.onStart()");
        super.onShow();
        
	    handlerThread = new HandlerThread("handle_thread");
	    handlerThread.start();
	    handler = new CommandHandler(handlerThread.getLooper());
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.sendToTarget();
		
        Logger.log(null, "离开App.onStart()");
    }
    
    /**
     * The host always comes from AppConstants.SERVER_HOST; only the port changes from venue to
     * venue. The SocketClient reports back through onConnected, accept and onDisconnected.
     */
    public void connectServer(String serverip, int serverport) {
    	Logger.log(null, "正在连接服务器....");
    	// The socket thread calls onConnected once connected, which may be before connection is set.
    	synchronized (GameApp.gameView) {
    		connection = new SocketClient(AppConstants.SERVER_HOST, serverport, this);
    	}
	}

    @Override
    public boolean onConnected() {
    	Logger.log(null, "网络连接成功");
    	synchronized (GameApp.gameView) {
			sendCommand(new JoinTableRequest(GameData.userId, GameData.roomId, GameData.userInfo.sessionKey, GameData.tableType,sequenceId));
    	}
		
        return true;
    }

    /**
     * Returns false when no socket is open; otherwise it returns what SocketClient.send reports.
     */
    public boolean sendCommand(Packet command) {
        if (connection != null) {
        	return connection.send(command);
        }
        
    	return false;
    }
    
    /**
     * Handles incoming packets in a fixed order. A player list is handled only while no table
     * exists or the table is not ready; after that, further player lists are ignored. A join
     * response stores the user id and seat. A room-state notice either triggers a rejoin or builds
     * the table. When a table exists, every other packet, null included, goes to its onRequest,
     * and that result is returned; in all other cases the method returns true.
     */
    @Override
    public boolean accept(Packet command) {
    	
        if (command instanceof PlayerListReply) {
            PlayerListReply playerList = (PlayerListReply) command;
           
            if (gameTable == null || !gameTable.isReady()) {
            	Logger.log(null, "收到游戏桌子信息");
                // Switches before the table is created, so switchPage releases the first other
                // open screen, such as the loading page or the hall.
                switchPage(PAGE_TABLE);
                
                if (gameTable == null) {
                	gameTable = createGamePage();
                	gameTable.onUpdateCount(0, 20);
                }
                
                getInstance().hideProgress();
                
                // Only seats with a positive userId are cached. Each one replaces any earlier
                // GameData.playerMap entry for the same user.
                for(int i=0;i<playerList.players.length;i++)
    		   {
    			   if(playerList.players[i].userId>0){
    				   long uid=playerList.players[i].userId;
    				   if(GameData.playerMap.containsKey(uid))
    				   {
    					   GameData.playerMap.remove(uid);
    				   }
    				   
    				   GameData.playerMap.put(uid,playerList.players[i]);
    				   Logger.log(null, "往 GlobalData.cachedUsersData 中增加数据，key="+uid+",size="+GameData.playerMap.size()+",uid = "+playerList.players[i].userId);
    				 //自己的人
    				   if(playerList.players[i].userId==GameData.userId)
    				   {
    					   // For the local player, it stores the win count, drops the hall and
    					   // makes the table the visible scene.
    					   Logger.log(null, "STableInfoBCCommand._UserID  = "+playerList.players[i].userId);
    					   GameData.winCount = playerList.players[i].winCount;
					    	   if (hallPage != null) {
                           			hallPage = null;
                           	   }
                           	   GameApp.gameView.setMainScene(gameTable);
                           	   gameTable.updateRoundText();
    				   }
    				   // Every seated player, the local one included, is passed to the table with
    				   // its seat and ready state.
    				   gameTable.onNetwork( playerList.players[i].userId, playerList.players[i].seatId,playerList.players[i].readyState);
    			   }
    			   
    		   }
            } 
        } else if (command instanceof JoinResponse) {
        	Logger.log(null, "收到加入游戏");
			JoinResponse jtr = (JoinResponse) command;
	    	GameData.userId = jtr.uid;
	    	GameData.mySeat = jtr.sid;
		} else if (command instanceof RoomStateNotice) {
			Logger.log(null, "收到断线重连消息");
          RoomStateNotice roomNotice = (RoomStateNotice) command;
          
          // State 4 sends a fresh join request and returns before any table is created or any
          // notice is forwarded.
          if (roomNotice.state == 4) {
        	sendCommand(new JoinTableRequest(GameData.userId, GameData.roomId, GameData.userInfo.sessionKey,GameData.tableType,sequenceId));
        	return true;
          }
          
          // A notice that arrives with no table open builds the table here and shows it.
          if (gameTable == null) {
        	  gameTable = new EmperorTable();
        	  
              if (hallPage != null) {
              	hallPage = null;
              }
              
              GameApp.gameView.setMainScene(gameTable);
          }

          getInstance().hideProgress();
          gameTable.onRoomStatePacket(roomNotice);
		} else if (gameTable != null) {
        	// The table decides the return value for every packet not handled above.
        	return gameTable.onRequest(command);
        } else if (command == null) {
        	Logger.log(null, "接收到空Command");
        } else {
        	Logger.log(null, "接收到未处理的命令：cmd.ID=" + command.header.cmd + ",cmd.Size=" + command.header.length);
        }
        return true;
    }
    
    /**
     * Shows the disconnect message with the table as its owner, which requires gameTable to be an
     * EmperorTable or null. Clearing connection makes later sendCommand calls return false.
     */
    @Override
    public boolean onDisconnected() {
        Logger.log(null, "网络连接已断开");
        MessageBox.show("网络连接已经断开，请点击确定后退出并重试", (EmperorTable)gameTable, false);
        connection = null;
        getInstance().hideProgress();
        return true;
    }
    
    public void openMessages() {
    	 new MessageListScreen();
    }
    
    
    /**
     * Switches first, then reuses an existing hall after releasing its room items, or builds a new
     * one. GameData.userInfo must be set, because pageIndex is read from it.
     */
    public void showHall() {
        switchPage(PAGE_HALL);
        if (hallPage == null) {
            hallPage = new HallScreen();
        } else {
        	hallPage.releaseRoomItems();
        }
        GameApp.gameView.setMainScene(hallPage);
        GameData.pageIndex =  GameData.userInfo.qkgId;
    }
    
    /**
     * Creates the main menu once and reuses it until switchPage releases it.
     */
    public void showMainMenu() {
        switchPage(PAGE_MAIN_MENU);
		if (mainMenuPage == null) {
			mainMenuPage = new MainMenuScreen();
		}
		GameApp.gameView.setMainScene(mainMenuPage);
    }
    
    public boolean isSignInPending() {
    	return GameData.userInfo.signInPending;
    }
    
    /**
     * When cancelable is false, the second button label is empty. DownloadClickListener receives
     * this object, so download progress and completion come back to onUpdateProgress and
     * onDownloadFinished.
     */
    public void showUpdateDialog() {
        DialogHelper.showTwoButtonDialog(GameApp.activity, 
                "软件更新", 
                updateMessage, 
                "确定",
                new DownloadClickListener(this), 
                (cancelable) ? "取消" : "",null);
 }
    
    /**
     * Shows the sign-in layer only while the server marks the sign-in as pending, passing the
     * login days, values and VIP money from userInfo.
     */
    void showSignIn()
    {
    	
    	if (isSignInPending()) {
    		SignInLayer.show(GameData.userInfo.loginDays,GameData.userInfo.logValues,GameData.userInfo.vipMoney);
    	}
    		
    }
    
    
    public void openBag() {
        InventoryScreen.open();
    }

    public void openProfile() {
        switchPage(PAGE_PROFILE);
		if (profilePage == null) {
			profilePage = new ProfileScreen();
		}
		GameApp.gameView.setMainScene(profilePage);
    } 
    
    public void openUserSettings() {
        switchPage(PAGE_USER_SETTINGS);
		if (userSettingsPage == null) {
			userSettingsPage = new UserSettingsScreen();
		}
		GameApp.gameView.setMainScene(userSettingsPage);
    }
    
    /**
     * The goods list is fetched only while GameData.products is null, and the spinner stays up
     * around that synchronous fetch.
     */
    public void openShop() {
    	GameApplication.getInstance().showProgress("加载中,请稍侯...");
    	if (GameData.products == null) {
    		networkManager.fetchGoodsList();
    	}
    	
        switchPage(PAGE_SHOP);
		if (shopPage == null) {
			shopPage = new ShopScreen();
		}
		GameApp.gameView.setMainScene(shopPage);
		GameApplication.getInstance().hideProgress();
    }
    
    /**
     * Only a newly created rank page posts message 2 to load its list on the handler thread.
     * Reopening an existing page posts nothing.
     */
    public void openRank() {
        switchPage(PAGE_RANK);
		if (rankPage == null) {
			rankPage = new RankScreen();
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		}
		GameApp.gameView.setMainScene(rankPage);
    }
    
    public void openHelp() {
        switchPage(PAGE_HELP);
		if (helpPage == null) {
			helpPage = new HelpScreen();
		}
		GameApp.gameView.setMainScene(helpPage);
    }
    
    /**
     * Builds a new lottery page on every call without setting it as the main scene. Message 14
     * delivers results to the latest one.
     */
    public void openLottery(){
      lotteryPage=new LotteryScreen();
    }

	/**
	 * Builds the buy prompt shown when the player's coins (GameData.sessionId) do not fit a room.
	 * It looks up the type-9 product in productBackup. It picks the first ordinary product
	 * (promotionType 0) whose coins plus the balance reach room.minValue, or else the last
	 * ordinary one. For example, with minValue 1000, a balance of 200 and products giving 500 and
	 * 900, the second product is chosen because 1100 reaches 1000. needRelief 1 may offer free
	 * coins or the type-9 product instead. needRelief 3 offers only the type-9 product. An empty
	 * products list makes get(willIndex) throw.
	 */
	public void showBuyDialog(ServerInfo room, int needRelief) {
			if (room != null) {
				String addtion = "";
				long amount = room.minValue - GameData.sessionId;

				int willIndex = 0;
				
				ProductInfo pp = null;
				ProductInfo passProp = null;
				// Leaves passProp null when productBackup has no product of type 9.
				for (int i = 0; i < GameData.productBackup.size(); i++) {
					passProp = GameData.productBackup.get(i);
					if (passProp.typeId == 9) break;
					passProp = null;
				}
				
				for (int i = 0; i < GameData.products.size(); i++) {
					ProductInfo temp = GameData.products.get(i);
					// Products with a promotionType other than 0 are never chosen. If no product
					// is ordinary, willIndex stays 0.
					if (temp.promotionType != 0) continue;
					
					if (temp.gameMode + temp.mode + GameData.sessionId >= room.minValue) {
						willIndex = i;
						break;
					}
					willIndex = i;
				}
				
				pp = (ProductInfo) GameData.products.get(willIndex);
				GameData.pageCount = pp.productId;
				PayManager.payPropUseRmb = 0;
				
				if (needRelief == 1) {
					// Finds the lowest room minimum. A player below it who also has a positive
					// GameData.selectedIndex (copied from userInfo.breakCount) gets the free-coin
					// prompt, action 6, and nothing else.
					int tmp = GameData.serverList.get(0).minValue;
					for (int i = 0; i < GameData.serverList.size(); i++) {
						ServerInfo info = GameData.serverList.get(i);
						if (tmp > info.minValue) {
							tmp = info.minValue;
						}
					}
					
					if (GameData.sessionId < tmp && GameData.selectedIndex > 0) {
						hallPage.actionMode = 6;
						MessageBox.show("购买", "您的金币不足以继续进行游戏，点击确定领取免费金币，祝您玩的开心！", hallPage, false);
						return;
					} else {
						hallPage.actionMode = 1;
						addtion = "可充值" + pp.priceRmb + "元补充" + (pp.mode+pp.gameMode) + "金币。";
						//判断是否购买过过关
						if (passProp != null) {
							// Offers the type-9 product instead of the recharge only when the
							// player holds none and its price is higher than the chosen product's.
							// The price and product for payment then switch to it.
							if (getInstance().getItemCount(9) == 0) {
								if (passProp.priceRmb > pp.priceRmb) {
									Logger.log(null, "buy pass prop");
									GameData.pageCount = passProp.productId;
									PayManager.payPropUseRmb = 1;
									addtion = "可支付" + passProp.priceRmb + "元购买’" + passProp.productName + "‘道具。";
								}
							}
						}
					}
				}

				String msg = "";
				
				msg = "您还需要" + amount + "金币，才能进入"+ room.serverName +"游戏。" + addtion;
				if (needRelief == 3) {
					// Returns with no prompt when the player already holds a type-9 item or no
					// such product exists. hallPage must be open for the prompts below.
					if (getInstance().getItemCount(9) != 0 || passProp == null) return;
					
					hallPage.actionMode = 3;
					PayManager.payPropUseRmb = 1;
					
					GameData.pageCount = passProp.productId;
					msg = "您的金币已经超出该房间上限，可支付" + passProp.priceRmb + "元购买’" + passProp.productName + "‘道具进入" + room.serverName + "场游戏。";
				}
				MessageBox.show("购买", msg, hallPage, false);
			}
	}	    
    
    /**
     * Created on the first progress callback and reused until onDownloadFinished dismisses it.
     */
    private ProgressDialog downloadDialog;
    /**
     * values[0] is the total and values[1] the amount received. For example, 512 of 2048 gives 25
     * percent. A zero total turns into Integer.MAX_VALUE or 0 through the double-to-int cast.
     */
    @Override
	public void onUpdateProgress(Long... values) {
		Logger.log("", "onUpdateProgress");
		// 更新进度
		if (downloadDialog == null) {
			downloadDialog = new ProgressDialog(GameApp.activity);
			downloadDialog.setMessage("正在下载");
			downloadDialog.setIndeterminate(false);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setMax(100);
			downloadDialog.setProgress(0);
			downloadDialog.setCanceledOnTouchOutside(false);
			downloadDialog.show();
		}
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.setProgress((int) (values[1] * 100.0 / values[0]));
		}
	}

	/**
	 * result is a file path. Only when the file exists does it open the file with the
	 * package-archive type, in a new task.
	 */
	@Override
	public void onDownloadFinished(String result) {
		Logger.log("", "onDownloadFinished");
		// 下载完成
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		if (ByteUtils.fileExists(result)) {
			Logger.log("", "onDownloadFinished1");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + result),"application/vnd.android.package-archive");
			GameApp.activity.startActivity(intent);
			
		}
	}
    
    /**
     * Updates the first entry of that type in place. Otherwise it stamps lastUpdateTimes[itemId -
     * 1] and appends a new entry, so only items seen for the first time get a timestamp. An itemId
     * of 0 or one above maxItems throws on the array index.
     */
    public void setItemCount(int itemId, int amount) {
		for (int i = 0; i < GameData.payList.size(); i++) {
			PayInfo item = GameData.payList.get(i);
			if (item.typeId == itemId) {
				item.amount = amount;
				return;
			}
		}
		
		GameApplication.getInstance().lastUpdateTimes[itemId - 1] = System.currentTimeMillis();
		PayInfo item = new PayInfo();
		item.typeId = itemId;
		item.amount = amount;
		GameData.payList.add(item);
	}
    
    /**
     * Returns the count of the first entry with this type, or 0 when no entry exists.
     * GameData.payList must not be null.
     */
    public int getItemCount(int itemId) {
    	int count = 0;
    	for (int i = 0; i < GameData.payList.size(); i++) {
    		if (GameData.payList.get(i).typeId == itemId) {
    			count = GameData.payList.get(i).amount;
    			break;
    		}
    	}
    	return count;
    }
    
    /**
     * Called after the coin balance changes, so every page that is open refreshes what it shows.
     */
    public void refreshPages() {
    	if (hallPage != null) {
    		hallPage.refreshGold();
    	}
    	if (gameTable != null) {
    		gameTable.onExit();
    	}
    	if (shopPage != null) {
    		shopPage.updateCoinCount();
    	}
    }
    
    /**
     * Copies the server's statMap counts into payList but skips any type already there, so
     * existing counts win. When statMap is empty, the loop never runs and payList stays as it was,
     * possibly null.
     */
    private void addVipItems() {
    	for (Map.Entry<Integer, Integer> entry : GameData.userInfo.statMap.entrySet()) {
    	    if (GameData.payList == null) GameData.payList = new ArrayList<>();
    		PayInfo item = new PayInfo();
    		item.typeId = entry.getKey();
    		item.amount = entry.getValue();
    		
    		boolean tag = false;
    		for (int i = 0; i < GameData.payList.size(); i++) {
    			if (item.typeId == GameData.payList.get(i).typeId) {
    				tag = true;
    			}
    		}
    		
    		if (!tag) {
    			GameData.payList.add(item);
    		}
    	}
    }
    
    public void refreshTicketCount() {
    	if (shopPage != null) {
    		shopPage.updateTicketCount();
    	}
    }
    
    public void updateMood(int value) {
    	if (profilePage != null) {
    		profilePage.setMood(value);
    	}
    }
    
    /**
     * For example, opening the shop with loadingPage null and the hall open releases the hall and
     * saves its list offset, while any other open page stays. The loading page is always released
     * first when any other page opens.
     */
    protected void switchPage(int page) {
    	// Only the first open page that differs from the target is released.
    	if (PAGE_LOADING != page && loadingPage != null) {
    		loadingPage = null;
    	} else if (PAGE_HALL != page && hallPage != null) {
    		getInstance().hallListOffset = hallPage.getRoomListIndex();
    		hallPage = null;
    	} else if (PAGE_TABLE != page && gameTable != null) {
    		gameTable = null;
    	} else if (PAGE_PROFILE != page && profilePage != null) {
    		profilePage = null;
    	} else if (PAGE_USER_SETTINGS != page && userSettingsPage != null) {
    		userSettingsPage = null;
    	} else if (PAGE_SHOP != page && shopPage != null) {
    		shopPage = null;
    	} else if (PAGE_RANK != page && rankPage != null) {
    		rankPage = null;
    	} else if (PAGE_HELP != page && helpPage != null) {
    		helpPage = null;
    	} else if (PAGE_MAIN_MENU != page && mainMenuPage != null) {
    		mainMenuPage = null;
    	}
    }
    
    /**
     * Returns false for null or when the first 14 characters are one digit repeated, and true
     * otherwise. The caller's length check keeps substring(0, 14) in range.
     */
    private boolean isValidImei(String mImei){
        boolean flag = false;
        
        if (mImei != null) {
                String notImeiArray[] = {"00000000000000","11111111111111",
                        "22222222222222","33333333333333","44444444444444",
                        "55555555555555","66666666666666","77777777777777",
                        "88888888888888","99999999999999"};
                for (int i = 0; i < notImeiArray.length; i++) { 
                         if(mImei.substring(0, 14).equals(notImeiArray[i])){
                             return flag;
                         }
                }
                return true;
        }
        return flag;
}
    
    /**
     * Tries the value stored in preferences first, then the device IMEI. The IMEI is used and
     * stored only when it has 14 or 15 characters and passes isValidImei. Otherwise it builds an
     * id from the MAC address with its colons removed and "mac" appended, for example
     * AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFFmac; this id is not stored.
     */
    public String getImei() {
 		String IMEI = "";
 		IMEI = PreferenceHelper.getString("imei");
 		if (IMEI.equals("")) {
 			IMEI = DeviceInfo.getImei();
 			if (IMEI != null && IMEI.length() >= 14 && IMEI.length() <= 15 && isValidImei(IMEI)) {
 				PreferenceHelper.setString("imei", IMEI);
 				Logger.log(null, "IMEI NOMAL = " + IMEI);
 			} else {
 				String storedImei = PreferenceHelper.getString("imei");
 				if (storedImei.equals("")) {
 					String mac = DeviceInfo.getMacAddress();
 					mac = mac.replaceAll(":", "");
 					IMEI = mac +"mac";
 					Logger.log(null, "IMEI MAC = " + IMEI);
 				} else {
 					Logger.log(null, "IMEI LOCAL = " + IMEI);
 					IMEI = storedImei;
 				}
 			} 				
 		}
 		
 		return IMEI;
 	}
    
     public JSONObject drawLottery(int itemId) {
    	 return networkManager.lottery(itemId);
     }
    	    
     public JSONObject claimFreeCoins() {
  		return networkManager.broke(GameData.userInfo.userId, GameData.userInfo.sessionKey);
  	}
     
     /**
      * Logs in with the device id, model, version and channel. Only when initSession succeeds does
      * it load the config, show the hall and record loginstate 0; login and register record 1. The
      * spinner is hidden in every case.
      */
     public void autoLogin() {
			String mdn = DeviceInfo.getModel();
			String ver = DeviceInfo.getVersionName();
			String appId = DeviceInfo.getMetaDataValue("FYT_CID");
			String IMEI = getInstance().getImei();
			getInstance().networkManager.login(IMEI, mdn, ver, appId);
			if (getInstance().initSession()) {
				getInstance().loadGlobalConfig();
				getInstance().showHall();
				PreferenceHelper.setInt("loginstate", 0);
			}
			
			getInstance().hideProgress();
	}
     
     /**
      * Forwards the confirmation to the table, which must exist.
      */
     public void kickSelectedPlayer() {
    	 gameTable.onConfirm();
     }
     
     /**
      * Nulls every shared list and the user info. Any later read of them, such as in getItemCount
      * or showHall, would throw.
      */
     private void clearGlobals() {
    	    GameData.serverList = null;
    		GameData.userInfo = null;
    		GameData.venueInfo = null;
    		GameData.mailList = null;
    		GameData.rankList = null;
    		GameData.friendList = null;
    		GameData.goodsList = null;
    		GameData.contentList = null;
    		GameData.payList = null;
    		GameData.productBackup = null;
    		GameData.noticeList = null;
    		GameData.blackList = null;
    		GameData.products = null;
     }
     
     /**
      * Dropping networkManager first stops update's timers before the globals are cleared and the
      * activity finishes.
      */
     void exitGame() {
		networkManager = null;
		stopSound();
		clearGlobals();
		GameApp.activity.finish();
     }
    /**
     * Stops any current sound first, so at most one player exists. A new sound plays only while
     * music is switched on.
     */
    public void playSound(String file) {
    	stopSound();
		
		if (SettingsScreen.isMusicOn()) {
			soundPlayer = NetUtils.playAssetSound(file, false);
		}
    }
    
    /**
     * Releases the player and drops the reference, so calling it again does nothing.
     */
    public void stopSound() {
    	if (soundPlayer != null) {
			soundPlayer.stop();
			soundPlayer.release();
			soundPlayer = null;
		}
    }

	/**
	 * Same as onHide: stops and drops the room socket.
	 */
	public void disconnect() {
		onHide();
	}
	
	@Override
	public void onHide() {
		if (connection != null) {
			connection.stop();
			connection = null;
		}
	}
    
	private RoomScreen createGamePage() {
		return new EmperorTable();
	}
     
     /**
      * sequenceId goes into every JoinTableRequest; this class never changes it.
      */
     public int retryCount = 0;
     public long sequenceId = 0l;
     
    /**
     * Runs on the handler thread and fetches the startup data in order: announcements, venues,
     * goods, then other goods. It advances the loading bar through 5, 20, 50, 85 and 100. It
     * returns true only after the last fetch. No network, or an empty or missing venue list, shows
     * a message on the loading page and returns false. Each step checks networkManager again, so
     * clearing it stops loading at the next step.
     */
    private boolean loadGameData() {
        if (! NetUtils.isAnyNetworkConnected()) {
            MessageBox.show("网络连接失败，请检查您的网络设置。", loadingPage, false);
        } else if (networkManager != null) {
        	 loadingPage.progressBar.setProgress(5);
        	 networkManager.fetchAnnouncements();
        	 loadingPage.progressBar.setProgress(20);
             if (networkManager != null) {
            	 networkManager.fetchVenueList6();
            	 if (GameData.serverList != null && (GameData.serverList == null || GameData.serverList.size() > 0)) {
            		 loadingPage.progressBar.setProgress(50);
            		 if (networkManager != null) {
            			 networkManager.fetchGoodsList();
            			 loadingPage.progressBar.setProgress(85);
            			 if (networkManager != null) {
            				 networkManager.fetchOtherGoodsList();
            				 loadingPage.progressBar.setProgress(100);
            				 return true;
            			 }
            		 }
            	 } else {
            		 MessageBox.show("网络信号不稳定，请检查您的网络设置。", loadingPage, false);
            	 }
             }
        }
        
        return false;
    }
    
    /**
     * Writes quick phrases to the keys word0, word1 and so on until it finds a key already stored.
     * For example, with 8 phrases and none stored, word0 to word7 are written and oldmaxNum ends
     * at 8. When GameData.endTime is above 0, member phrases then go into the keys after those. If
     * word0 already exists, oldmaxNum stays 0, so the member phrases would also start at word0 and
     * stop at once.
     */
    private void loadWords() {
    	int oldmaxNum = 0;
    	for (oldmaxNum = 0; oldmaxNum < ChatLayer.quickPhrases.length; oldmaxNum++) {
			String value = PreferenceHelper.getString("word" + oldmaxNum);
			if (value.equals("")) {
				PreferenceHelper.setString("word" + oldmaxNum, ChatLayer.quickPhrases[oldmaxNum]);
			} else {
				break;
			}
		}
    	
    	if (GameData.endTime > 0) {
    		for (int i = 0; i < ChatLayer.memberPhrases.length; i++) {
    			String value = PreferenceHelper.getString("word" + (oldmaxNum + i));
    			if (value.equals("")) {
    				PreferenceHelper.setString("word" + (oldmaxNum + i), ChatLayer.memberPhrases[i]);
    			} else {
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Copies userInfo into the GameData fields; userInfo must be set. vipGiftCount packs three
     * counters. For example, 1234 gives dataCount 12, currentType 3 and currentIndex 4. vipLevel
     * 1275 gives endTime 12 and errorCode 7, which is capped at 3. addVipItems runs before
     * addVipProps so that server counts are in payList before the zero placeholders are checked.
     */
    public void loadGlobalConfig() {
    	 GameData.sessionId = GameData.userInfo.money;
      	 GameData.gender = GameData.userInfo.gender;
       	 GameData.headIndex = GameData.userInfo.headIndex;
	     GameData.userId = GameData.userInfo.userId;
	     GameData.nickname = GameData.userInfo.nickname;
	     GameData.score= GameData.userInfo.experience;
	     GameData.saveTime = GameData.userInfo.coins;
	     GameData.qqNumber =GameData.userInfo.qqNumber;
	     GameData.mood=GameData.userInfo.mood;
	     GameData.signature =  GameData.userInfo.signature;
	     GameData.selectedIndex=GameData.userInfo.breakCount;
	     GameData.startTime=GameData.userInfo.vipTime;
	     GameData.dataCount = GameData.userInfo.vipGiftCount/100;
	     GameData.currentType = GameData.userInfo.vipGiftCount%100/10;
	     GameData.currentIndex = GameData.userInfo.vipGiftCount%10;
	     GameData.endTime = GameData.userInfo.vipLevel / 100;
	     GameData.errorCode = (int)GameData.userInfo.vipLevel % 100 / 10;
	     if (GameData.errorCode > 3) GameData.errorCode = 3;
	     
	     
	  	 addVipItems();
	  	 addVipProps();
	  	 loadWords();
    }
    
    /**
     * Reuses the existing dialog and sets its message on every call.
     */
    public void showProgress(String msg) {
    	if (waitDialog == null) {
			waitDialog = new ProgressDialog(GameApp.activity);
			waitDialog.setIndeterminate(false);
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.setCanceledOnTouchOutside(false);
		}
    	waitDialog.setMessage(msg);
		waitDialog.show();
    }
    
    public void hideProgress() {
    	if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
			waitDialog = null;
		}
    }
	
	@Override
	public void sendBackKey() {
		super.sendBackKey();
	}
	
	/**
	 * Reports a completed payment and sets the coin balance from the reply. A sound plays only
	 * when the balance changed, and sta 2 shows a pending notice. A null reply or a missing
	 * "money" field throws inside the try and is only logged.
	 */
	public void confirmPay(int payType, String orderNo, String payCode, int productId, int price, int count) {
		JSONObject res = networkManager.reportBuyResponse(productId, payType, orderNo, payCode, price, count);
		try {
			long money = res.getLong("money");
			int status = !res.isNull("sta") ? res.getInt("sta") : 0;
			if (money != GameData.sessionId) {
				getInstance().playSound("sound/getmoney.ogg");
			}
			GameData.sessionId = money;
			getInstance().refreshPages();
			if (status == 2) {
				Toast.makeText(GameApp.activity, "付费请求已成功，请稍后留意道具变化或稍后重新登录查看！", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Reports a purchase. payMode 1 uses the short report; any other mode sends the payment
	 * details. It returns the current item count when sta is 1 or 2, or when a mode-0 payment
	 * failed. Otherwise it stores and returns the reply's amount, or -2 when the reply has none.
	 * If an exception occurs after amount was read, that amount is returned.
	 */
	public int buyProduct(ProductInfo product, byte payMode, String orderNo, int payResult, String payCode, int price, int count) {
		JSONObject res;
		if (payMode == 1) {
			res = networkManager.reportOtherBuy(product.productId);
		} else {
			res = networkManager.reportOtherBuyDetailed(product.productId, payMode, orderNo, payResult, payCode, price, count);
		}
		int amount = -2;
		try {
			// vpresent uses the same three-digit packing as vipGiftCount in loadGlobalConfig, for
			// example 205 gives dataCount 2, currentType 0 and currentIndex 5. The placeholders
			// are then refreshed from these counters.
			if (!res.isNull("vpresent")) {
				int vpresent = res.getInt("vpresent");
				GameData.dataCount = vpresent / 100;
				GameData.currentType = vpresent % 100 / 10;
				GameData.currentIndex = vpresent % 10;
				getInstance().addVipProps();
			}
			if (!res.isNull("money")) {
				GameData.sessionId = res.getLong("money");
				refreshPages();
			}
			int status = 0;
			if (!res.isNull("sta")) {
				status = res.getInt("sta");
			}
			if (status == 1) {
				return getInstance().getItemCount(product.typeId);
			}
			if (status == 2) {
				Toast.makeText(GameApp.activity, "付费请求已成功，请稍后留意道具变化或稍后重新登录查看！", Toast.LENGTH_LONG).show();
				return getInstance().getItemCount(product.typeId);
			}
			if (payResult != 0 && payMode == 0) {
				return getInstance().getItemCount(product.typeId);
			}
			if (!res.isNull("amount")) {
				amount = res.getInt("amount");
			} else {
				amount = -2;
			}
			if (payMode == 1) {
				Toast.makeText(GameApp.activity, "恭喜您购买" + product.productName + "成功！", Toast.LENGTH_SHORT).show();
			}
			setItemCount(product.typeId, amount);
			// For product type 16, the amount also becomes GameData.startTime, and errorCode and
			// endTime are raised to at least 1 and 10.
			if (product.typeId == 16) {
				GameData.startTime = amount;
				if (GameData.errorCode <= 0) {
					GameData.errorCode = 1;
				}
				if (GameData.endTime <= 0) {
					GameData.endTime = 10;
				}
			}
			if (gameTable != null) {
				gameTable.updateCoinCount();
			}
			return amount;
		} catch (Exception e) {
			Toast.makeText(GameApp.activity, "非常抱歉，购买" + product.productName + "失败！", Toast.LENGTH_LONG).show();
			Logger.error(e);
		}
		return amount;
	}
	
	/**
	 * Runs from handler message 6. A null reply zeroes the VIP counter for item 1 or 10 and
	 * returns false without changing the held count. Otherwise "vleft" (0 when missing) becomes
	 * that counter, and "amount" replaces the held count. The table's coin display is refreshed
	 * either way.
	 */
	public boolean useProp(int itemId, int amount) {
		boolean result = false;
		JSONObject res = networkManager.useItem(itemId, amount);
		int tmpCount = getInstance().getItemCount(itemId);
		
		if (res == null) {
			if (itemId == 1) {
				GameData.currentIndex = 0;
				if (gameTable != null) {
					gameTable.updateCoinCount();
				}
			}
            if (itemId == 10) {
            	GameData.currentType = 0;
            }
			return false;
		}
		
		try {
			Logger.log(null, "GlobalData.vpresent_tirenaaa = " + GameData.currentType);
			int vleft = 0;
			if (!res.isNull("vleft")) {
				vleft = res.getInt("vleft");
			}
			if (itemId == 1) {
				GameData.currentIndex = vleft;
			}
            if (itemId == 10) { 
            	GameData.currentType = vleft;
            	Logger.log(null, "GlobalData.vpresent_tiren = " + GameData.currentType);
            }
			if (!res.isNull("amount")) {
				tmpCount = res.getInt("amount");
			}
			setItemCount(itemId, tmpCount);
			result = true;
		} catch (Exception e) {
			Toast.makeText(GameApp.activity, "非常抱歉，由于网络原因使用道具失败！", Toast.LENGTH_SHORT).show();
			Logger.error(e);
		}
		
		if (gameTable != null) {
			gameTable.updateCoinCount();
		}
		
		return result;
	}
	
	public void setAvatar(Bitmap bitmap) {
		if (profilePage != null) {
			profilePage.setAvatar(bitmap);
		}
	}
	
	/**
	 * Needs userInfo with a session key. It then fetches messages, packages and broadcasts and
	 * resets the item timestamps to startTime. A forceLevel of 1 shows an update dialog that
	 * cannot be dismissed, while any other nonzero level shows one that can; the result is true in
	 * both cases. Without a session it shows a network message on the main menu and returns false.
	 */
	public boolean initSession() {
	  boolean hallIsReady = false;
      if (GameData.userInfo != null && (GameData.userInfo == null || GameData.userInfo.sessionKey != null)) {
    	  String version = DeviceInfo.getVersionName();
          getInstance().networkManager.fetchMessageList(GameData.userInfo.userId, GameData.userInfo.sessionKey);
          getInstance().networkManager.fetchPackageList(GameData.userInfo.userId, GameData.userInfo.sessionKey, version);
          getInstance().networkManager.fetchBroadcasts();
          lastPlayInfoTime = System.currentTimeMillis();
          for (int i = 0; i < AppConstants.maxItems; i++) {
        	  lastUpdateTimes[i] = startTime;
          }
          
          if (GameData.userInfo.forceLevel != 0) {
            	if(GameData.userInfo.forceLevel==1)
            	{
                    getInstance().cancelable= false;
            	}else{
                    getInstance().cancelable= true;
            	}

            	
            	getInstance().updateUrl = "http://" + GameData.userInfo.updateUrl;
            	getInstance().updateMessage = "检测到有新版本更新。";
            	getInstance().showUpdateDialog();
            }
          
          hallIsReady = true;
      }  else {
 		MainMenuScreen.exitConfirmMode = 1;
 		MessageBox.show("网络信号不良，请检查您的网络设置。", mainMenuPage, false);
 	}
      
      return hallIsReady;
	}
	
	/**
	 * requestAccount with 1 registers. On 0 with a session, it saves the credentials, closes the
	 * sub scene and loads the config. A bound account is told by message on the main menu;
	 * otherwise the hall opens. The codes 315, 502 and 320 each show their own notice. Code 320
	 * also records regcount so the main menu can update its register button.
	 */
	public void register(String user, String pwd) {
		int result = getInstance().requestAccount(user, pwd, 1);
        if (result == 0) {
       	 	if(getInstance().initSession())
       	 	{
       	 		PreferenceHelper.setInt("loginstate", 1);
                PreferenceHelper.setString("username", user);
                PreferenceHelper.setString("userpwd", pwd);
                PreferenceHelper.setInt("regcount", 1);
                getInstance().hideProgress();
                GameApp.gameView.popSubScene();//刷新一下界面
                getInstance().loadGlobalConfig();//把服务器返回的信息复制给全局变量
            	if (GameData.userInfo.isBound) {
            		String tip = "恭喜注册成功！本机之前数据已为您导入此注册账号。账号："+user+"\r\n密码:"+pwd+"\r\n请牢记您的账号和密码。";
            		if (mainMenuPage != null) {
            			MainMenuScreen.exitConfirmMode = 0;
            			MessageBox.show("提示",tip, mainMenuPage, false);
            		}
            	} else {
            		getInstance().showHall();
            		Toast.makeText(GameApp.activity, "恭喜注册成功！", Toast.LENGTH_SHORT).show();
            	}
        	
       	 	}else
       	 	{
       	 		getInstance().hideProgress();
       	 		Toast.makeText(GameApp.activity, "非常抱歉，注册失败，请稍等重试！", Toast.LENGTH_SHORT).show();
       	 	}
        } else if (result == 315) {
       	 	getInstance().hideProgress();
       	 	Toast.makeText(GameApp.activity, "此账号有人提前注册了哦~~", Toast.LENGTH_SHORT).show();
        } else if (result == 502) {
       	 	getInstance().hideProgress();
       	 	Toast.makeText(GameApp.activity, "非常抱歉，您的账号包含敏感词汇，建议您换一个！", Toast.LENGTH_SHORT).show();
        } else if (result == 320) {
        	 getInstance().hideProgress();
        	 Toast.makeText(GameApp.activity, "非常抱歉，本机注册账号超过2次限制！请用您的账号登陆。", Toast.LENGTH_LONG).show();
             PreferenceHelper.setInt("regcount", 1);
             if (mainMenuPage != null) {
             	mainMenuPage.updateRegisterVisibility();
             }
         }
	}
	
	/**
	 * requestAccount with 0 logs in. Credentials and the remember flag are saved only when
	 * initSession also succeeds, and initSession shows its own message when it fails. The spinner
	 * is hidden on both paths.
	 */
	public void login(String user, String pwd, boolean rempwd) {
		if (getInstance().requestAccount(user, pwd, 0) == 0) {
  	    if(getInstance().initSession()) {
  	    	Toast.makeText(GameApp.activity, "登录成功！", Toast.LENGTH_SHORT).show();
  	    	PreferenceHelper.setBoolean("rempwd", rempwd);
  	    	PreferenceHelper.setString("username", user);
  	    	PreferenceHelper.setString("userpwd", pwd);
  	    	PreferenceHelper.setInt("loginstate", 1);
  	    	GameApp.gameView.popSubScene();//刷新一下界面
  	    	getInstance().loadGlobalConfig();//把服务器返回的信息复制给全局变量
  	    	getInstance().showHall();
  	    }
  	  getInstance().hideProgress();
          
        } else {
      	getInstance().hideProgress();
      	Toast.makeText(GameApp.activity, "登录失败，请输入正确的用户名和密码！", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Requires a session key. A result of 0 saves the new password, 1 means the old password was
	 * wrong, and any other value shows a generic failure. The spinner is hidden in every branch.
	 */
	public void changePassword(String user, String oldPwd, String newPwd) {
        if (GameData.userInfo != null && (GameData.userInfo == null || GameData.userInfo.sessionKey != null)) {
       	 	int result = networkManager.modifyPassword(oldPwd, newPwd);
       	 	if (result == 0) {
       	 		PreferenceHelper.setString("username", user);
       	 		PreferenceHelper.setString("userpwd", newPwd);
				
       	 		getInstance().hideProgress();
       	 		Toast.makeText(GameApp.activity, "恭喜密码修改成功！", Toast.LENGTH_SHORT).show();
       	 		GameApp.gameView.popSubScene();//刷新一下界面
       	 	} else if (result == 1) {
       	 		getInstance().hideProgress();
       	 		Toast.makeText(GameApp.activity, "密码修改失败，旧密码输入不正确！", Toast.LENGTH_SHORT).show();
       	 	} else {
       	 		getInstance().hideProgress();
       	 		Toast.makeText(GameApp.activity, "非常抱歉密码修改失败！", Toast.LENGTH_SHORT).show();
       	 	}
        } else {
       	 	getInstance().hideProgress();
       	 	Toast.makeText(GameApp.activity, "您还没有成功登陆哦~~无法修改密码！", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * reg is 1 to register and 0 to log in. The server's result code is returned unchanged,
	 * together with the device model, version and channel.
	 */
	public int requestAccount(String user, String pwd, int reg) {
		String mdn = DeviceInfo.getModel();
		String ver = DeviceInfo.getVersionName();
		String appId = DeviceInfo.getMetaDataValue("FYT_CID");
	
		return networkManager.register(user, pwd, reg, ver, appId, mdn);
	}

	/**
	 * A reply with "amount" adds the text as a local notice under the player's nickname and sets
	 * the type-12 count; noticeList must then be non-null. dataCount is reset to 0 and then taken
	 * from "vleft" when present. A null reply returns false with dataCount 0.
	 */
	public boolean requestLaba(String text, int type) {
       	boolean success = false;	
       	JSONObject result =networkManager.submitBroadcast(text,type);
       	try {
       	if (result != null) {
       		if (!result.isNull("amount")) {
       			NoticeInfo notice = new NoticeInfo();
       			notice.text = text;
       			notice.sender = GameData.nickname;
       			GameData.noticeList.add(notice);
       			setItemCount(12, result.getInt("amount"));			
       		}  
       		GameData.dataCount = 0;
       		//v-left 消耗后的剩余喇叭数
			if (!result.isNull("vleft")){
				GameData.dataCount=result.getInt("vleft");
			}
			Logger.log(null,"vpresent_laba = "+GameData.dataCount);
			
				success = true;
		} else {
				GameData.dataCount = 0;
		}
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return success;
	}
	
	/**
	 * Adds zero-count placeholders for item types 1, 10 and 12 when their counters (currentIndex,
	 * currentType, dataCount) are positive and the player holds none. For example, currentType 2
	 * with no type-10 entry appends a type-10 entry with amount 0. payList must not be null.
	 */
	public void addVipProps() {
		Logger.log(null, "tjs addVipProps");
	    	PayInfo counterItem = new PayInfo();
	    	if (getInstance().getItemCount(1) <= 0 && GameData.currentIndex > 0) {
				counterItem.typeId = 1;
				counterItem.amount = 0;
				GameData.payList.add(counterItem);
			}
	    	
	    	PayInfo kickItem = new PayInfo();
	    	if (getInstance().getItemCount(10) <= 0 && GameData.currentType > 0) {
				kickItem.typeId = 10;
				kickItem.amount = 0;
				GameData.payList.add(kickItem);
			}
	    	
	    	PayInfo speakerItem = new PayInfo();
	    	if (getInstance().getItemCount(12) <= 0 && GameData.dataCount > 0) {
				speakerItem.typeId = 12;
				speakerItem.amount = 0;
				GameData.payList.add(speakerItem);
			}
	}
	
}
