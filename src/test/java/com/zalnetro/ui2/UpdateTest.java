/*
 * Covers the update offer made at login. updateOffer sets the system properties that
 * standin.GameServer reads while answering Login, so the reply carries a newer version and a
 * download address. The other tests accept the offer and check how the download ends: an install
 * intent, or a toast, depending on the faked external storage state.
 */
package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.zalnetro.AppTest;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateTest extends AppTest {
	/** Logs in while the stand-in has a newer version than the client's, mandatory or not: the offer is up after. */
	private AlertDialog updateOffer(boolean forced) {
		// "9.9" only has to differ from the client's version. forceUpdate true makes the server
		// send force 1; false makes it send 2.
		System.setProperty("standin.latestVersion", "9.9");
		System.setProperty("standin.forceUpdate", String.valueOf(forced));
		try {
			loginAsGuest();
		} finally {
			// The properties are cleared in finally, so even a failed login leaves no update on
			// offer for later tests.
			System.clearProperty("standin.latestVersion");
			System.clearProperty("standin.forceUpdate");
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle());
		return offer;
	}

	/** An optional update may be declined; the test answers its OK. */
	private void acceptUpdateOffer() {
		AlertDialog offer = updateOffer(false);
		// An optional offer must show its cancel button before OK is pressed.
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aMandatoryUpdateOffersNoCancel() {
		AlertDialog offer = updateOffer(true);
		assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void anOfferedUpdateIsDownloadedWithProgressThenInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		acceptUpdateOffer();
		// The download runs in the background, and up to 20 s is allowed for the install intent to
		// appear.
		waitFor("the installer", 20000, () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "fytbaohuang.apk"), apk);
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("assets/standin-update.txt"));
		}
		ProgressDialog progress = field(GameApplication.getInstance(), "downloadDialog");
		// The progress dialog ends at 100 and has been dismissed.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void withoutAStorageCardNothingIsDownloaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		acceptUpdateOffer();
		waitFor("the toast", 5000, () -> toastTexts().contains("无法下载，未检查到内存卡。"));
		// The extra 200 ms gives a late install intent time to appear before the test checks that
		// none was started.
		idle(200);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
