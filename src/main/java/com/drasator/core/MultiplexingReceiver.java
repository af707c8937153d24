/*
 * Fans one broadcast out to several receivers listed in this receiver's own manifest meta-data.
 * Each entry whose key starts with receiver. names a BroadcastReceiver class. Those classes are
 * instantiated by reflection through their no-argument constructor, lazily as iteration reaches
 * them, and each gets the same context and intent. Intents that fail the readability check are
 * dropped before any lookup, and a failure in one target is logged without stopping the rest.
 */
package com.drasator.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.b.a.util.IntentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MultiplexingReceiver extends BroadcastReceiver {
	protected static String TAG = "BroadcastReceiver";

	@Override
    public void onReceive(Context context, Intent intent) {
		if (isSafeIntent(intent)) {
			multiplex(context, intent);
		}
    }

	/**
	 * Gate run before any meta-data lookup; returning false drops the broadcast.
	 */
	protected boolean isSafeIntent(Intent intent) {
		return IntentUtils.isIntentReadable(intent);
	}

	/**
	 * The try covers both construction and onReceive, so an exception from one target is logged
	 * and the loop continues. A class that failed to load comes back as null and is skipped.
	 */
	protected void multiplex(Context context, Intent intent) {
		Iterator<BroadcastReceiver> iterator = broadcastReceiversIterator(context, intent);
		while(iterator.hasNext()) {
			try {
				BroadcastReceiver receiever = iterator.next();
				if (receiever != null) {
					receiever.onReceive(context, intent);
				}
			}
			catch(Exception ex) {
				Log.w(TAG, ex);
			}
		}
	}

	/**
	 * The intent is ignored here; an override can use it to choose targets for each broadcast.
	 */
	protected String[] broadCastReceiverClassNames(Context context, Intent intent) {
		List<String> classNames = extractReceiverClassNamesFromMetaData(context, this);
		return classNames.toArray(new String[0]);
	}

	protected Iterator<BroadcastReceiver> broadcastReceiversIterator(Context context, Intent intent) {
		return broadcastReceiversIteratorForClassNames(broadCastReceiverClassNames(context, intent));
	}

	protected static Iterator<BroadcastReceiver> broadcastReceiversIteratorForClassNames(String[] classNames) {
		return new ReceiverIterator(Arrays.asList(classNames).iterator());
	}

	/**
	 * Uses the concrete runtime class, so a subclass reads its own manifest entry.
	 */
	public static List<String> extractReceiverClassNamesFromMetaData(Context context, MultiplexingReceiver instance) {
		return extractReceiverClassNamesFromMetaData(context, new ComponentName(context, instance.getClass().getName()));
	}

	private static List<String> EMPTY = new ArrayList<String>();
	/**
	 * Returns the shared empty list when the receiver is not in the manifest or has no meta-data.
	 * The order follows the bundle's key set and is not sorted. A matching key with a non-string
	 * value adds null, which later fails in Class.forName and is logged.
	 */
	public static List<String> extractReceiverClassNamesFromMetaData(Context context, ComponentName receiverComponentName) {
		ActivityInfo receiverInfo;

		try {
			receiverInfo = context.getPackageManager().getReceiverInfo(receiverComponentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
			return EMPTY;
		}

		Bundle metaData = receiverInfo.metaData;
		List<String> classNames;
		if (metaData == null) {
			Log.w(TAG, "metadata unavailable");
			classNames = EMPTY;
		}
		else {
			classNames = new ArrayList<String>();
			Set<String> keys = metaData.keySet();
			for (String key: keys) {
				if (key.startsWith("receiver.")) {
					String className = metaData.getString(key);
					classNames.add(className);

				}
			}

		}
		return classNames;
	}


	/**
	 * Raw Iterator that turns class names into receiver instances on demand, one for each next
	 * call.
	 */
	private static class ReceiverIterator implements Iterator {

		private Iterator<String> iterator;

		ReceiverIterator(Iterator<String> iterator) {
			this.iterator = iterator;
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public Object next() {
			return nextReceiver();
		}

		/**
		 * Any failure to load, instantiate or cast yields null instead of an exception, so callers
		 * must skip nulls.
		 */
		public BroadcastReceiver nextReceiver() {
			String clzName = iterator.next();

			BroadcastReceiver incomingReceiver = null;
			try {

				Class<?> clz = Class.forName(clzName);
				incomingReceiver = (BroadcastReceiver)clz.newInstance();

			}
			catch(Exception ex) {
				Log.w(TAG, ex);
			}
			return incomingReceiver;

		}

		@Override
		public void remove() {
			iterator.remove();
		}

	}

}
