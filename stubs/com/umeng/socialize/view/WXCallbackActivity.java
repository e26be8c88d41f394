package com.umeng.socialize.view;

import android.app.Activity;

/**
 * Stand-in for the social SDK's WeChat callback activity: an empty activity.
 */
public class WXCallbackActivity extends Activity {
}
