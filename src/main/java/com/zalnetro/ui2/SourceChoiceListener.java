/*
 * Turns the choice made in the avatar source dialog into an activity request. Index 0 opens a
 * content picker limited to images under PICK_REQUEST, and index 1 opens the camera under
 * CAPTURE_REQUEST. The results go back to GameApp.activity.
 */
package com.zalnetro.ui2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalnetro.GameApp;

import java.io.File;

class SourceChoiceListener implements DialogInterface.OnClickListener {

    SourceChoiceListener(final AvatarPicker picker) {
        this.picker = picker;
    }

    private final AvatarPicker picker;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Intent pickIntent = new Intent();
                pickIntent.setType("image/*");
                pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                GameApp.activity.startActivityForResult(pickIntent, AvatarPicker.PICK_REQUEST);
                break;
            case 1:
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without mounted storage no EXTRA_OUTPUT is set, so the camera app decides where
                // the picture goes; with mounted storage the photo is written to
                // DCIM/faceImage.jpg.
                if (AvatarPicker.isSdCardMounted()) {
                    File faceFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(faceFile, AvatarPicker.FACE_FILE_NAME)));
                }
                GameApp.activity.startActivityForResult(captureIntent, AvatarPicker.CAPTURE_REQUEST);
                break;
            // Any other index, such as a button press, starts nothing.
            default:
                break;
        }
    }
}
