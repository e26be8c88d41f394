package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;

import org.junit.Test;

public class LoginTest extends AppTest {
	@Test
	public void guestLoginReachesTheHallWithTheAccount() throws Exception {
		loginAsGuest();
		assertTrue(GameData.userInfo.userId >= 1000);
		assertEquals(GameData.userInfo.nickname, GameData.lastMessage);
		assertEquals(GameData.userInfo.money, GameData.sessionId);
		saveScreen("target/hall.png");
	}
}
