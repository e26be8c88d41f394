/*
 * Drives the login flows through the real screens: guest login, account login with a remembered
 * password, the registration form's checks and the server's refusals, password change, and
 * switching account from the profile. Each test launches the activity and polls with waitFor until
 * the wanted scene appears. It then taps widgets and types into InputBox dialogs as a player
 * would, and checks GameData, the current main and sub scene, and the collected toast texts.
 * menuOnNewDevice gives each test a device id the server has not seen, so per-device state such as
 * the registration limit starts fresh, and newName gives account names that do not clash.
 */
package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.Widget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {
	@Test
	public void guestLoginReachesTheHallWithTheAccount() throws Exception {
		loginAsGuest();
		assertTrue(GameData.userInfo.userId >= 1000);
		assertEquals(GameData.userInfo.nickname, GameData.nickname);
		// The gold total is compared with GameData.sessionId, the same field ProfileTest sets
		// together with the account's gold.
		assertEquals(GameData.userInfo.money, GameData.sessionId);
		saveScreen("target/hall.png");
	}

	@Test
	public void accountLoginRefusesAWrongPasswordAndRemembersTheRightOne() {
		MainMenuScreen menu = menuOnNewDevice();
		String user = newName();
		// As these tests use it, requestAccount with a last argument of 1 creates the account
		// directly and with 0 checks its password; 0 is the success result in both cases.
		assertEquals(0, GameApplication.getInstance().requestAccount(user, "pw1234", 1));
		tap(menu.accountButton);
		LoginPanel panel = (LoginPanel) GameApp.gameView.getSubScene();
		type(panel.accountInput, user);
		type(panel.passwordInput, "wrong1");
		tap(panel.loginButton);
		waitFor("the refusal", 10000, () -> toastTexts().contains("登录失败，请输入正确的用户名和密码！"));
		assertSame(panel, GameApp.gameView.getSubScene());
		type(panel.passwordInput, "pw1234");
		tap(panel.loginButton);
		waitFor("the hall", 10000, () -> GameApp.gameView.getMainScene() instanceof HallScreen);
		assertTrue(toastTexts().contains("登录成功！"));
		assertEquals(user, GameData.nickname);
		// The activity is rebuilt, so the prefilled account and password can only come from what
		// the successful login stored.
		panel = restartToTheLoginPanel();
		assertEquals(user, panel.accountInput.getText());
		assertEquals("pw1234", panel.passwordInput.getText());
		// The check image is tapped rather than the item, because the label beside it covers the
		// rest of the item; clearing the box makes the next start keep the account but leave the
		// password empty.
		tap((Widget) field(panel.rememberBox.items.get(0), "selectedView"));
		assertFalse(panel.rememberBox.items.get(0).selected);
		tap(panel.loginButton);
		waitFor("the hall", 10000, () -> GameApp.gameView.getMainScene() instanceof HallScreen);
		panel = restartToTheLoginPanel();
		assertEquals(user, panel.accountInput.getText());
		assertEquals("", panel.passwordInput.getText());
	}

	private LoginPanel restartToTheLoginPanel() {
		// The old activity is fully torn down before launch, so the next panel is built anew and
		// not reused.
		controller.pause().stop().destroy();
		launch();
		waitFor("the main menu", 20000, () -> GameApp.gameView.getMainScene() instanceof MainMenuScreen);
		tap(((MainMenuScreen) GameApp.gameView.getMainScene()).accountButton);
		return (LoginPanel) GameApp.gameView.getSubScene();
	}

	@Test
	public void registerChecksTheFormThenCreatesTheAccount() {
		tap(menuOnNewDevice().registerButton);
		LoginScreen form = (LoginScreen) GameApp.gameView.getSubScene();
		for (InputBox box : new InputBox[] {form.accountInput, form.passwordInput, form.repeatInput}) {
			Widget hint = field(box, "hintView");
			// Each of the three empty inputs must show its hint, and that hint must be attached to
			// that box.
			assertTrue(hint.isVisible() && field(hint, "parent") == box);
		}
		// Pressing register with nothing typed is refused before any request, with the
		// empty-account toast.
		tap(form.registerButton);
		assertEquals("账户不能为空！", lastToast());
		String user = newName();
		type(form.accountInput, "abcdefghij0123456789");
		// type selects everything before committing, so this second call replaces the
		// twenty-character text completely.
		type(form.accountInput, user);
		// A two-character password fails the length rule before the repeat field is compared.
		type(form.passwordInput, "ab");
		tap(form.registerButton);
		assertEquals("密码长度应大于4！", lastToast());
		type(form.passwordInput, "pw1234");
		type(form.repeatInput, "pw1235");
		tap(form.registerButton);
		assertEquals("两次密码不一致！", lastToast());
		type(form.repeatInput, "pw1234");
		tap(form.registerButton);
		waitFor("the hall", 10000, () -> GameApp.gameView.getMainScene() instanceof HallScreen);
		waitFor("the welcome", 5000, () -> toastTexts().contains("恭喜注册成功！"));
		assertEquals(user, GameData.nickname);
		// The account made through the form now accepts its password through a direct check.
		assertEquals(0, GameApplication.getInstance().requestAccount(user, "pw1234", 0));
	}

	@Test
	public void registeringADeviceWithGuestDataKeepsItAndOkGoesToTheHall() {
		menuOnNewDevice();
		GameApplication app = GameApplication.getInstance();
		app.networkManager.login(app.getImei(), "m", "1.0", "1001");
		int guest = GameData.userInfo.userId;
		tap(((MainMenuScreen) GameApp.gameView.getMainScene()).registerButton);
		LoginScreen form = (LoginScreen) GameApp.gameView.getSubScene();
		String user = newName();
		type(form.accountInput, user);
		type(form.passwordInput, "pw1234");
		type(form.repeatInput, "pw1234");
		tap(form.registerButton);
		waitFor("the notice", 10000, () -> GameApp.gameView.getSubScene() instanceof MessageBox);
		assertTrue(boxText().startsWith("恭喜注册成功！本机之前数据已为您导入此注册账号。账号：" + user));
		// The OK button of the notice goes straight to the hall with no further waiting.
		tap(MessageBox.okButton);
		assertTrue(GameApp.gameView.getMainScene() instanceof HallScreen);
		assertEquals(guest, GameData.userInfo.userId);
	}

	@Test
	public void registerRefusalsGiveTheServersReasonAndTheLimitDisablesRegistering() {
		MainMenuScreen menu = menuOnNewDevice();
		String taken = newName();
		assertEquals(0, GameApplication.getInstance().requestAccount(taken, "pw1234", 1));
		// Both registrations count against this device, so the third case below reaches the limit
		// of two.
		assertEquals(0, GameApplication.getInstance().requestAccount(newName(), "pw1234", 1));
		tap(menu.registerButton);
		LoginScreen form = (LoginScreen) GameApp.gameView.getSubScene();
		type(form.passwordInput, "pw1234");
		type(form.repeatInput, "pw1234");
		// The cases are an existing name, a name starting with a banned word, and any fresh name
		// once the device limit is used up.
		String[][] cases = {{taken, "此账号有人提前注册了哦~~"},
				{"admin" + newName(), "非常抱歉，您的账号包含敏感词汇，建议您换一个！"},
				{newName(), "非常抱歉，本机注册账号超过2次限制！请用您的账号登陆。"}};
		for (String[] c : cases) {
			assertTrue(menu.registerButton.isTouchable());
			type(form.accountInput, c[0]);
			tap(form.registerButton);
			waitFor(c[1], 10000, () -> toastTexts().contains(c[1]));
			assertSame(form, GameApp.gameView.getSubScene());
		}
		waitFor("registering disabled", 5000, () -> !menu.registerButton.isTouchable());
	}

	@Test
	public void changePasswordNeedsALoginAndTheRightOldOne() {
		// With no user info, the first change request is refused as coming from someone who has
		// not logged in.
		GameData.userInfo = null; // as in a new process
		MainMenuScreen menu = menuOnNewDevice();
		tap(menu.accountButton);
		tap(((LoginPanel) GameApp.gameView.getSubScene()).changePasswordLabel);
		ChangePasswordScreen form = (ChangePasswordScreen) GameApp.gameView.getSubScene();
		String user = newName();
		type(form.usernameInput, user);
		type(form.oldPwdInput, "wrong1");
		type(form.newPwdInput, "new5678");
		tap(form.confirmButton);
		waitFor("the refusal", 10000, () -> toastTexts().contains("您还没有成功登陆哦~~无法修改密码！"));
		// Once the typed user exists, the same request gets as far as the old-password check.
		assertEquals(0, GameApplication.getInstance().requestAccount(user, "pw1234", 1));
		tap(form.confirmButton);
		waitFor("the refusal", 10000, () -> toastTexts().contains("密码修改失败，旧密码输入不正确！"));
		assertSame(form, GameApp.gameView.getSubScene());
		type(form.oldPwdInput, "pw1234");
		tap(form.confirmButton);
		// A successful change closes the form, which leaves no sub scene.
		waitFor("the form to close", 10000, () -> GameApp.gameView.getSubScene() == null);
		assertTrue(toastTexts().contains("恭喜密码修改成功！"));
		assertEquals(0, GameApplication.getInstance().requestAccount(user, "new5678", 0));
	}

	@Test
	public void changeAccountInTheProfileReturnsToTheMainMenu() {
		enterHall();
		tap((Widget) field(GameApp.gameView.getMainScene(), "headButton"));
		assertTrue(GameApp.gameView.getMainScene() instanceof ProfileScreen);
		tap((Widget) field(GameApp.gameView.getMainScene(), "changeAccountButton"));
		assertTrue(GameApp.gameView.getMainScene() instanceof MainMenuScreen);
		assertNull(GameApp.gameView.getSubScene());
	}

	/** Starts on the main menu as a device the stand-in has not seen yet. */
	private MainMenuScreen menuOnNewDevice() {
		// The id is 860000000000000 plus nanoTime modulo 100000000000; for example, a remainder of
		// 12345678901 gives 860012345678901, which always has fifteen digits.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(String.valueOf(860000000000000L + System.nanoTime() % 100000000000L));
		launch();
		waitFor("the main menu", 20000, () -> GameApp.gameView.getMainScene() instanceof MainMenuScreen);
		return (MainMenuScreen) GameApp.gameView.getMainScene();
	}

	private static String newName() {
		// The result is "u" followed by at most nine digits, for example "u123456789".
		return "u" + System.nanoTime() % 1000000000L;
	}

	/** Selects what the box's input dialog holds, types over it as a keyboard does (through its input filters) and confirms it. */
	private void type(InputBox box, String text) {
		// Tapping the box opens its input dialog, which is then the latest AlertDialog.
		tap(box);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = field(box, "editText");
		edit.selectAll();
		// Committing through an input connection replaces the selection the way a keyboard does,
		// so the EditText's input filters apply to the text.
		edit.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		// Pressing the positive button hands the text to the box; the idle after it gives the app
		// time to react.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(20);
	}

	private static String lastToast() {
		// The last toast shown is at the end of the list; with no toasts at all, get(-1) throws.
		return toastTexts().get(toastTexts().size() - 1);
	}
}
