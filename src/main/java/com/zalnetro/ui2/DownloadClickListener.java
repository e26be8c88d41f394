/*
 * Handles a dialog button by starting a DownloadTask that saves owner.updateUrl as an apk under
 * the external storage path. When NetUtils returns no path, nothing is downloaded and a long toast
 * says no memory card was found.
 */
package com.zalnetro.ui2;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.util.DownloadTask;
import com.zalnetro.util.NetUtils;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final GameApplication owner;

	DownloadClickListener(GameApplication activity) {
		super();
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.log("", "statr to download");
		DownloadTask task = new DownloadTask(GameApplication.getInstance());
		String url = owner.updateUrl;
		String path = NetUtils.getExternalStoragePath();
		if (path != null) {
			task.execute(url, path + "/fytbaohuang.apk");
		} else {
			Toast toast = Toast.makeText(GameApp.activity, "无法下载，未检查到内存卡。", Toast.LENGTH_LONG);
			toast.show();
		}
		Logger.log("", "statr to download1");
	}
}
