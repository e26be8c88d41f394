/*
 * Tests how the profile screen changes the player's avatar. pickSource() reaches the source list
 * from the hall and picks an entry. Each test then plays Android's part through Robolectric,
 * checking the intent the app starts and handing back a result with receiveResult.
 */
package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.ui.Widget;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AvatarTest extends AppTest {
	/** Opens the profile from the hall, taps the avatar twice (head editor, then the source list), and picks one source. */
	private ProfileScreen pickSource(int which) {
		enterHall();
		tap((Widget) field(GameApp.gameView.getMainScene(), "headButton"));
		ProfileScreen profile = (ProfileScreen) GameApp.gameView.getMainScene();
		tap(profile.headAvatar);
		tap(profile.headAvatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return profile;
	}

	@Test
	public void aGalleryPictureIsCroppedAndShownInTheProfile() {
		ProfileScreen profile = pickSource(0);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// The gallery is reached with a plain ACTION_GET_CONTENT intent.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// A picked picture is not used directly: it leads to a crop request on the same Uri.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		Bitmap face = Bitmap.createBitmap(247, 267, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xff336699);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		// assertSame shows that the avatar shows the very bitmap that came back in the crop
		// result's "data" extra.
		assertSame(face, ((com.zalnetro.ui.BitmapWrapper) field(profile.headAvatar, "image")).getBitmap());
	}

	@Test
	public void aCancelledPhotoOrOneWithoutAStorageCardChangesNothing() {
		ProfileScreen profile = pickSource(1);
		Object head = field(profile.headAvatar, "image");
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		// A cancelled capture starts nothing further, so no crop follows.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The head editor is still open, so a single tap brings back the source list.
		tap(profile.headAvatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A successful capture with null data ends in the storage-card toast and does not start a
		// crop.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("未找到存储卡，无法存储照片！", toastTexts().get(toastTexts().size() - 1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The avatar keeps the same image object after both tries.
		assertSame(head, field(profile.headAvatar, "image"));
	}
}
