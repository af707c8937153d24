/*
 * Reports whether an Intent's extras can be unmarshalled, and returns false if reading them throws
 * any exception.
 */
package com.b.a.util;

import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {
	public static boolean isIntentReadable(Intent intent) {
		try {
			Bundle b = intent.getExtras();
			if(b != null) {
				b.containsKey(null); // trigger an early unmarshalling
			}
			return true;
		} catch(Exception e) {
			return false;
		}
	}
}
