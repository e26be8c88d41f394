/*
 * Lets the user choose a new avatar from a local image or a camera shot, then runs the system crop
 * activity on a chosen image and stores what comes back. showSourceDialog hands the two choices to
 * SourceChoiceListener, which starts the picker or the camera under PICK_REQUEST or
 * CAPTURE_REQUEST. startCrop asks for a 1:1 crop returned inline under CROP_REQUEST.
 * handleCropResult takes that result, sets the avatar, and then writes a PNG to /sdcard/temp.
 */
package com.zalnetro.ui2;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;

import java.io.File;
import java.io.FileOutputStream;

public class AvatarPicker {

    /**
     * Request codes passed to startActivityForResult so each returned result can be matched to the
     * request that started it.
     */
    public static final int PICK_REQUEST = 0;
    public static final int CAPTURE_REQUEST = 1;
    public static final int CROP_REQUEST = 2;

    /**
     * Name of the file the camera writes into, inside the public DCIM directory, when external
     * storage is mounted.
     */
    public static final String FACE_FILE_NAME = "faceImage.jpg";

    /**
     * The order matters: SourceChoiceListener treats item 0 as the gallery picker and item 1 as
     * the camera.
     */
    private String[] sourceOptions = {"选择本地图片", "拍照"};

    public void showSourceDialog() {
        new AlertDialog.Builder(GameApp.activity)
                .setTitle("设置头像")
                .setItems(sourceOptions, new SourceChoiceListener(this))
                .setNegativeButton("取消", new CancelListener(this))
                .show();
    }

    //调用图片剪辑程序
    public static void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 247);
        intent.putExtra("outputY", 267);
        // With return-data set to true, the cropped bitmap comes back in the result extras under
        // "data", which is where handleCropResult reads it.
        intent.putExtra("return-data", true);
        GameApp.activity.startActivityForResult(intent, CROP_REQUEST);
    }

    public static void handleCropResult(Intent intent) {
        Bundle extras = intent.getExtras();
        // A result with no extras sets nothing and saves nothing.
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            GameApplication.getInstance().setAvatar(photo);

            saveTempPng("head");
        }
    }

    public static boolean isSdCardMounted(){
        String status = Environment.getExternalStorageState();
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount or any other state gives
        // false.
        if(status.equals(Environment.MEDIA_MOUNTED)){
            return true;
        } else{
            return false;
        }
    }

    public static void saveTempPng(String filename) {
        // For example, "head" becomes /sdcard/temp/head.png; if the file already exists,
        // createNewFile leaves it in place and the stream truncates it.
        File pngFile = new File("/sdcard/temp/" + filename + ".png");
        try {
            //创建文件
            pngFile.createNewFile();

            FileOutputStream outStream = new FileOutputStream(pngFile);

            // PNG is lossless, so the quality value of 100 has no effect.
            GameData.utils.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outStream);

            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            // Every failure is only printed, and the caller gets no signal that the save failed.
            e.printStackTrace();
        }
    }
}
