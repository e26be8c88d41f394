/*
 * Copies each GSM signal strength reading into GameApp.signalStrength and logs it. MainActivity
 * registers it only when the network type is positive.
 */
package com.zalnetro;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class SignalListener extends PhoneStateListener{
	final MainActivity activity;

	SignalListener(MainActivity activity){
		this.activity=activity;
	}

	public void onSignalStrengthsChanged(SignalStrength signalStrength){
        super.onSignalStrengthsChanged(signalStrength);
        GameApp.signalStrength=signalStrength.getGsmSignalStrength();
        Logger.log(null,"signalStrength.getGsmSignalStrength()="+signalStrength.getGsmSignalStrength());
    }
}
