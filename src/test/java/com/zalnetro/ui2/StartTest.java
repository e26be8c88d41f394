package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTest {
	@Test
	public void withoutNetworkTheBoxSaysSoAndOkExits() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		launch();
		assertTrue(GameApp.gameView.getMainScene() instanceof LoadingScreen);
		waitFor("the error box", 10000, () -> GameApp.gameView.getSubScene() instanceof MessageBox);
		assertEquals("网络连接失败，请检查您的网络设置。", boxText());
		tap(MessageBox.okButton);
		assertTrue(activity.isFinishing());
	}
}
