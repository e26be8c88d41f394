/*
 * Runs on the UI thread, removing the oldest queued message and showing it as a short toast.
 * Failures, including an empty queue, are logged.
 */
package com.zalnetro;

import android.widget.Toast;

class ToastRunnable implements Runnable{
	final GameApp owner;

	ToastRunnable(GameApp owner){
		this.owner=owner;
	}

	public void run() {
		try{
			String msg=GameApp.toastQueue.removeFirst();
			Toast.makeText(GameApp.activity, msg, Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Logger.error(e);
		}

	}
	
}
