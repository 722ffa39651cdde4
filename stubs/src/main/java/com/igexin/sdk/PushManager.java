// Stand-in for the Getui push service's PushManager (not served): initialize does nothing, and
// no push arrives through it.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}
}
