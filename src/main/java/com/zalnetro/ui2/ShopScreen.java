/*
 * Shows a three-tab shop: coin packs, props and exchangeable goods, each drawn as a scrollable
 * list below a top bar showing the player's balance. At most one list is alive at a time, because
 * each show method first tears down the other two lists and their item views before building its
 * own. The exchange tab needs GameData.goodsList; when it is still null, a handler message is
 * posted and the list stays unbuilt until showExchangeList is called. Purchases go through the
 * static helpers, which either spend in-game coins via buyProduct or hand off to PayManager. The
 * back button and back key leave the screen to whichever screen set a static request flag.
 */
package com.zalnetro.ui2;

import android.os.Message;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.pay.PayManager;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.GoodsInfo;
import com.zalnetro.protocol.ProductInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.ListContainer;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

/**
 * 商店界面
 */
public class ShopScreen extends RadialBackground implements TouchFilter {

    /**
     * Tab order matters: index 0 is coins, 1 is props, 2 is exchange, and dispatchTouch compares
     * against tabs[0] to tabs[2] by these positions.
     */
    static final String[] tabTitles = { "金   币", "道   具", "兑   换" };

    /**
     * Set to 2 by purchase for every non-null item, before either payment path is taken.
     */
    public static int purchaseState;

    ImageView backgroundImage;
    ImageView topBar;
    ImageTextButton backButton;

    ImageView divider;

    TabButton[] tabs;

    ImageView iconBackground;
    ImageView icon;

    TextLabel coinCountLabel;
    TextLabel titleLabel;
    ListContainer coinList;
    ShopItemView[] coinItems;

    ListContainer propList;
    ShopItemView[] propItems;
    
    ListContainer exchangeList;
    ExchangeItemView[] exchangeItems;
    boolean active = true;

    ImageView mask;
    ImageView vipDescription;
    ImageTextButton closeButton;

    public ShopScreen() {

        this.backgroundImage = new ImageView("shop/bg.jpg");
        addChild(this.backgroundImage);

        this.topBar = new ImageView("common/top.png");
        addChild(this.topBar);

        // Places the back button at x 107, y 75. The same filter registration used below routes
        // its touches to dispatchTouch.
        this.backButton = new ImageTextButton(GameApp.createImage("common/back0.png"),
                GameApp.createImage("common/back0.png"), null, 137 - 30, 35 + 40, "", 45, -1, -1, 2,
                0xff48772A, 0xff48772A, 0xffffffff, 0xff48772A, 0xffffffff, 3);
        this.backButton.eventListener.addFilter(this);
        addChild(this.backButton);

        this.divider = new ImageView("common/line.png");
        // Puts the divider flush against the right edge of the back button, so it moves if the
        // button is repositioned.
        this.divider.setX(this.backButton.getX() + this.backButton.getWidth2());
        this.divider.setY(0);
        addChild(this.divider);

        this.tabs = new TabButton[tabTitles.length];
        for (int i = 0; i < tabTitles.length; i++) {
            this.tabs[i] = new TabButton(tabTitles[i]);
            // Tabs sit 140 pixels apart, giving x values of 540, 680 and 820.
            this.tabs[i].setX(540 + i * 70 * 2);
            this.tabs[i].setY(4);
            addChild(this.tabs[i]);
            // Runs on every pass, but only ever selects the coin tab, so the screen opens on the
            // coin tab.
            this.tabs[0].setSelected(true);
            this.tabs[i].eventListener.addFilter(this);
        }

        this.iconBackground = new ImageView("shop/iconbg.png");
        this.iconBackground.setX(251 - 140);
        this.iconBackground.setY(32);
        addChild(this.iconBackground);

        this.icon = new ImageView("shop/icon.png");
        this.icon.setX(250 - 142);
        this.icon.setY(26);
        addChild(this.icon);

        // Shows the coin balance at first. The exchange tab later reuses this same label for the
        // ticket count.
        this.coinCountLabel = new TextLabel(GameData.sessionId + "", -1126510, -1126510, 1, 25);
        this.coinCountLabel.setX(137 + 18);
        this.coinCountLabel.setY(38);
        addChild(this.coinCountLabel);

        // Builds the coin list directly, without the sound, icon or selection work a tab click
        // does.
        this.showCoinList();
    }

    /**
     * 显示VIPDescription
     */
    public void showVipDescription() {

        // The mask is added before the description and close button. hideVipDescription removes
        // all three and nulls them, which keyUp relies on.
        this.mask = new ImageView("mask.png");
        addChild(this.mask);

        this.vipDescription = new ImageView("userinfo/VIP-Description.png");
        this.vipDescription.setX(194);
        this.vipDescription.setY(70);
        addChild(this.vipDescription);

        this.closeButton = new ImageTextButton("bh/cardclose0.png", "bh/cardclose1.png");
        this.closeButton.setX(720 + 7);
        this.closeButton.setY(70 + 18);
        addChild(this.closeButton);
        this.closeButton.eventListener.addFilter(this);
    }

    public void hideVipDescription() {
        removeChild(this.vipDescription);
        removeChild(this.closeButton);
        removeChild(this.mask);
        // Clearing these fields lets keyUp and dispatchTouch tell that the overlay is closed.
        this.vipDescription = null;
        this.closeButton = null;
        this.mask = null;
    }


    /**
     * Does nothing if the coin list already exists, so tapping the active coin tab does not
     * rebuild it. Otherwise it removes the prop and exchange lists before building the coin list,
     * and wraps the work in a progress dialog.
     */
    private void showCoinList() {
        if (this.coinList == null) {
            GameApplication.getInstance().showProgress("数据加载中,请稍侯...");
            // Each list is torn down item by item, then the container. Null slots are skipped
            // because filtered-out entries never get a view.
            if (this.propItems != null && this.propList != null) {
                for (int i = 0; i < this.propItems.length; i++) {
                    if (this.propItems[i] != null) {
                        this.propList.removeChild(this.propItems[i]);
                        this.propItems[i] = null;
                    }
                }
                this.propItems = null;
                removeChild(this.propList);
                this.propList = null;
            }
            
            if (this.exchangeItems != null && this.exchangeList != null) {
                for (int i = 0; i < this.exchangeItems.length; i++) {
                    if (this.exchangeItems[i] != null) {
                        this.exchangeList.removeChild(this.exchangeItems[i]);
                        this.exchangeItems[i] = null;
                    }
                }
                this.exchangeItems = null;
                removeChild(this.exchangeList);
                this.exchangeList = null;
            }
            if (this.coinList == null) {
                this.coinList = new ListContainer(960, 455);
                this.coinList.setX(0);
                this.coinList.setY(78);
                addChild(this.coinList);
            }
            // One view per entry in GameData.products, with no filtering, so an empty list gives
            // an empty but still scrollable container.
            int size = GameData.products.size();
            if (this.coinItems == null) {
                this.coinItems = new ShopItemView[size];
                for (int i = 0; i < size; i++) {
                    ProductInfo productInfo = GameData.products.get(i);
                    this.coinItems[i] = new ShopItemView(productInfo);
                    this.coinList.appendChild(this.coinItems[i]);
                }
            }
            this.coinList.addScrollBar(8, "common/scrollbar.png");
            GameApplication.getInstance().hideProgress();
        }
    }

    /**
     * Works the same way as showCoinList, but reads GameData.productBackup and removes the coin
     * and exchange lists instead.
     */
    private void showPropList() {
        if (this.propList == null) {
            GameApplication.getInstance().showProgress("数据加载中,请稍侯...");
            if (this.coinItems != null && this.coinList != null) {
                for (int i = 0; i < this.coinItems.length; i++) {
                    if (this.coinItems[i] != null) {
                        this.coinList.removeChild(this.coinItems[i]);
                        this.coinItems[i] = null;
                    }
                }
                this.coinItems = null;
                removeChild(this.coinList);
                this.coinList = null;
            }
            
            if (this.exchangeItems != null && this.exchangeList != null) {
                for (int i = 0; i < this.exchangeItems.length; i++) {
                    if (this.exchangeItems[i] != null) {
                        this.exchangeList.removeChild(this.exchangeItems[i]);
                        this.exchangeItems[i] = null;
                    }
                }
                this.exchangeItems = null;
                removeChild(this.exchangeList);
                this.exchangeList = null;
            }
            if (this.propList == null) {
                this.propList = new ListContainer(960, 455);
                this.propList.setX(0);
                this.propList.setY(78);
                addChild(this.propList);
            }
            int size = GameData.productBackup.size();
            if (this.propItems == null) {
                // The array is sized to the full productBackup list. Entries whose typeId exceeds
                // AppConstants.maxItems leave their slot null. For example, with maxItems 5 and
                // typeIds 3, 7, 5, slot 1 stays null and only two views are appended.
                this.propItems = new ShopItemView[size];
                for (int i = 0; i < size; i++) {
                    ProductInfo productInfo = GameData.productBackup.get(i);
                    
                    //判断这个道具是否要显示
                    if (productInfo.typeId<=AppConstants.maxItems){
                        this.propItems[i] = new ShopItemView(productInfo);
                        this.propList.appendChild(this.propItems[i]);
                    }
                    
                }
            }
            this.propList.addScrollBar(8, "common/scrollbar.png");
            GameApplication.getInstance().hideProgress();
        }
    }

    @Override
    public boolean dispatchTouch(Widget widget, int x, int y) {
        // The flags are checked in a fixed order. Only the first one that is set is cleared and
        // its screen opened, and any later flags stay set. If none is set, the hall is shown.
        if (widget == this.backButton) {
            if (RankScreen.buyRequested) {
                RankScreen.buyRequested = false;
                GameApplication.getInstance().openRank();
            } else if (ProfileScreen.shopRequested) {
                ProfileScreen.shopRequested = false;
                GameApplication.getInstance().openProfile();
            } else if (UserSettingsScreen.closing) {
                UserSettingsScreen.closing = false;
                GameApplication.getInstance().openUserSettings();
            } else if (MainMenuScreen.storeRequested) {
                MainMenuScreen.storeRequested = false;
                
                GameApplication.getInstance().showMainMenu();
            } else {
                GameApplication.getInstance().showHall();
            }
        } else if (widget == this.tabs[0]) {
            // Both coin and prop tabs show the coin icon and balance. Only the list that gets
            // built differs.
            GameApplication.getInstance().playSound("sound/btnclick.ogg");
            this.icon.setImageFile("shop/icon.png");
            updateCoinCount();
            this.tabs[0].setSelected(true);
            this.tabs[1].setSelected(false);
            this.tabs[2].setSelected(false);
            showCoinList();
        } else if (widget == this.tabs[1]) {
            GameApplication.getInstance().playSound("sound/btnclick.ogg");
            this.icon.setImageFile("shop/icon.png");
            updateCoinCount();
            this.tabs[0].setSelected(false);
            this.tabs[1].setSelected(true);
            this.tabs[2].setSelected(false);
            showPropList();
        }else if (widget == this.tabs[2]) {
            // The exchange tab switches the icon to a ticket and the label to the ticket count
            // before deciding whether a list must be built.
            GameApplication.getInstance().playSound("sound/btnclick.ogg");
            this.icon.setImageFile("shop/topticket.png");
            updateTicketCount();
            this.tabs[0].setSelected(false);
            this.tabs[1].setSelected(false);
            this.tabs[2].setSelected(true);
            
            // An existing exchange list is kept as is. Otherwise either goods data is requested
            // (message what 5) or the list is built now.
            if (this.exchangeList==null){
              if ( GameData.goodsList ==null ){
                  // The progress dialog stays open here because nothing in this branch builds the
                  // list or hides the dialog. showExchangeList is the method that hides it.
                  GameApplication.getInstance().showProgress("获取数据中,请稍侯...");
                  Message msg = GameApplication.getInstance().handler.obtainMessage();
                  msg.what = 5;
                  msg.sendToTarget();
              }else{
                  GameApplication.getInstance().showProgress("数据加载中,请稍侯...");
                  showExchangeList();
              }
            }
            
            
        } else if (widget == this.closeButton) {
            hideVipDescription();
        }
        // Returns true for every widget, whether or not it matched a branch.
        return true;
    }
    
    
    /**
     * Public, unlike the other two show methods, and it does not open a progress dialog itself.
     * The tab handler opens one first, and this method closes it at the end. It assumes
     * GameData.goodsList is not null.
     */
    public  void showExchangeList(){
        
        //清除金币列表内存
        if (this.coinItems != null && this.coinList != null) {
            for (int i = 0; i < this.coinItems.length; i++) {
                if (this.coinItems[i] != null) {
                    this.coinList.removeChild(this.coinItems[i]);
                    this.coinItems[i] = null;
                }
            }
            this.coinItems = null;
            removeChild(this.coinList);
            this.coinList = null;
        }
        
        //清除道具列表内存
        if (this.propItems != null && this.propList != null) {
          for (int i = 0; i < this.propItems.length; i++) {
              if (this.propItems[i] != null) {
                  this.propList.removeChild(this.propItems[i]);
                  this.propItems[i] = null;
              }
          }
          this.propItems = null;
          removeChild(this.propList);
          this.propList = null;
        }

        if (this.exchangeList == null) {
            this.exchangeList = new ListContainer(960, 455);
            this.exchangeList.setX(0);
            this.exchangeList.setY(78);
            addChild(this.exchangeList);
        }

        // Filters by AppConstants.maxItems the same way the prop list does, leaving null slots for
        // skipped goods.
        if (this.exchangeItems == null) {
            int size = GameData.goodsList.size();
            this.exchangeItems = new ExchangeItemView[size];
            for (int i = 0; i < size; i++) {
                GoodsInfo goodsInfo = GameData.goodsList.get(i);
                
                //判断这个道具是否要显示
                if (goodsInfo.typeId<=AppConstants.maxItems){
                    this.exchangeItems[i] = new ExchangeItemView(goodsInfo);
                    this.exchangeList.appendChild(this.exchangeItems[i]);
                }
              
            }
        }
        this.exchangeList.addScrollBar(8, "common/scrollbar.png");
        GameApplication.getInstance().hideProgress();
    }
    
    @Override
    public void keyUp(int keyCode) {
        switch (keyCode) {
        // Android's KEYCODE_BACK is 4. It closes the VIP overlay when one is open, and otherwise
        // takes the same route as tapping the back button.
        case 4:
            if (this.vipDescription != null) {
                hideVipDescription();
            } else {
                this.dispatchTouch(this.backButton, 0, 0);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Writes the coin balance into the shared top label.
     */
    public void updateCoinCount() {
        this.coinCountLabel.setText(GameData.sessionId + "");
    }
    /**
     * Writes GameData.saveTime into the same label, so the label shows whichever tab was last
     * chosen.
     */
    public void updateTicketCount() {
        this.coinCountLabel.setText(GameData.saveTime + "");
    }

    /**
     * Searches productBackup from the start and returns the first item whose typeId matches. It
     * returns null if none matches or the list is empty.
     */
    public static ProductInfo findItemById(int itemId) {
        for (int i = 0; i < GameData.productBackup.size(); i++) {
            if (GameData.productBackup.get(i).typeId == itemId) {
                
                return GameData.productBackup.get(i);
            }
        }
        return null;
    }

    /**
     * Returns -2 when no prop has this typeId. Otherwise it returns purchase's result.
     */
    public static int buyById(int itemId) {
        ProductInfo item = findItemById(itemId);
        if (item == null) {
            return -2;
        }

        return purchase(item);
    }

    /**
     * Returns -2 for a null item or for a third-party payment. It returns -1 when coins are too
     * short, and otherwise the value from buyProduct.
     */
    public static int purchase(ProductInfo item) {
        int ret = -1;
        if (item == null) {
            ret = -2;
        } else {
            purchaseState = 2;
            // An empty picPath marks an item paid with coins. Any other value sends the purchase
            // to PayManager.
            if (item.picPath.equals("")) {
                // Compares the coin balance with priceRmb. For example, a balance of 800 against a
                // price of 1000 shows the toast and leaves ret at -1.
                if (GameData.sessionId < item.priceRmb) {
                    Toast.makeText(GameApp.activity,
                            "非常抱歉，您的金币不足购买" + item.productName + "。去游戏赢取金币或者直接购买金币吧！",
                            Toast.LENGTH_LONG).show();
                }else{
                    ret = GameApplication.getInstance().buyProduct(item, (byte) 1, null,
                            -1, null, 0, 0);
                }
            } else {
                // The flag is set before startPay is called. The -2 returned here does not report
                // how the payment ended.
                PayManager.payPropUseRmb = 1;
                PayManager.startPay(item.productId, PayManager.CHANNEL_THIRD, PayManager.STATE_DONE);
                ret=-2;
            }
        }
        return ret;
    }

}
