/*
 * Stand-in for the statistics and ad service, which is not rebuilt here: it logs each request.
 */
package com.milavia.guitar.ads;

import android.util.Log;

public class SendStat {

	public void showAD(int value) {
		Log.i("SendStat", "showAD " + value);
	}

}
