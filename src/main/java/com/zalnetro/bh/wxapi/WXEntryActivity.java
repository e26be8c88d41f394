package com.zalnetro.bh.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

/** 微信回调*/
public class WXEntryActivity extends WXCallbackActivity {
}
