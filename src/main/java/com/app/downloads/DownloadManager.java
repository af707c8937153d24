/*
 * Owns every Download the app knows about. It keeps three lists: downloads (history plus
 * unfinished items, in creation order), unfinished, and a FIFO queue drained by pollQueue.
 * startDownload makes the manager the download's listener and enqueues it. Status callbacks move
 * finished items out of queue and unfinished into the store and then reach the status listeners;
 * progress callbacks go to observers. load opens the store on its own thread, and whenLoaded lets
 * the UI wait for that. History events 1, 2 and 4 go to listeners whose mask matches. The first
 * instance constructed becomes the one returned by getInstance.
 */
package com.app.downloads;

import android.content.Context;
import android.os.AsyncTask;

import com.drasator.core.MediaScanHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadManager implements Download.DownloadListener, DownloadStore.StoreListener {

	public interface LoadStateListener {
		void onStateChanged(int state);
	}


	// singleton instance
	private static DownloadManager sInstance;
	/**
	 * When true, a completed download is passed to the media scanner as it finishes.
	 */
	private boolean scanOnComplete = true;

	// cache of the history watchers
	private HashMap<HistoryListener,HistoryWatch> historyWatchers = new HashMap<HistoryListener,HistoryWatch>();

	/**
	 * Holds one listener's subscription mask. Only the bits 1, 2 and 4 count, and the watch is
	 * dropped once none of them remain.
	 */
	private static class HistoryWatch {
		@SuppressWarnings("unused")
		public final HistoryListener listener;

		private long mask;

		private HistoryWatch() {
			this(0, null);
		}

		HistoryWatch(long mask, HistoryListener listener) {
			// For example, a mask of 15 is stored as 7.
			this.mask = 7L & mask;
			this.listener = listener;
		}

		boolean matches(long event) {
			// For example, a mask of 5 matches events 1 and 4 but not 2.
			return (mask & event) != 0;
		}

		void addBits(long bits) {
			mask |= bits;
		}

		void clearBits(long bits) {
			mask &= ~bits;
		}

		boolean isIdle() {
			return (mask & 7L) == 0;
		}
	}


	// observers
	private Set<DownloadObserver> observers = new LinkedHashSet<DownloadObserver>();
	/**
	 * Linked sets keep registration order and ignore a duplicate registration.
	 */
	private Set<DownloadStatusObserver> statusListeners = new LinkedHashSet<DownloadStatusObserver>();

	// all downloads, stored and unfinished
	private List<Download> downloads = new ArrayList<Download>();


	/**
	 * Unfinished items are merged back in by onHistoryLoaded, so a history reload does not lose
	 * them.
	 */
	private List<Download> unfinished = new ArrayList<Download>();

	private List<Download> queue = new LinkedList<Download>();
	private Context context;
	private DownloadSettings settings;
	private DownloadStore store;

	/**
	 * volatile lets whenLoaded read the flag without locking and still see the value set on the
	 * loader thread.
	 */
	volatile boolean loaded;


	public DownloadManager(Context context) {
		this.context = context;
		// Only the first instance registers. Later instances are never returned by getInstance.
		registerInstance();
	}

	public static DownloadManager getInstance() {
		synchronized ( DownloadManager.class) {
			return sInstance;
		}
	}

	private DownloadManager() {
		this(null);
	}

	private void registerInstance() {
		synchronized (DownloadManager.class) {
			if (sInstance == null) {
				sInstance = this;
			}
		}
	}



	/**
	 * The store opens and loads on a background thread.
	 */
	public void load() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Settings must be set before load, since initStore reads the history capacity on
				// this thread.
				initStore(DownloadStore.open(context));
			}
		});
		t.start();
	}

	private void initStore(DownloadStore store) {
		this.store = store;
		this.store
			.setListener(this)
			.setHistoryCapacity(getSettings().getHistoryCapacity());
		this.store.load();
		// The flag is set and notifyAll is called under the monitor, so tasks waiting in
		// whenLoaded wake up.
		synchronized (this) {
			this.loaded = true;
			this.notifyAll();
		}
	}


	abstract class LoadTask extends AsyncTask<Void, Void, Integer> {
	}

	/**
	 * Reports 0 to the listener once loaded, 1 while loading.
	 */
	public void whenLoaded(final LoadStateListener listener) {
		// When already loaded, 0 is reported synchronously. Otherwise 1 is reported at once, and a
		// background task waits for the store and then posts 0; an interrupt ends the wait and
		// still reports 0.
		if (loaded) {
			listener.onStateChanged(0);
		}
		else {
			listener.onStateChanged(1);
			LoadTask loadTask = new LoadTask() {
				@Override
				protected Integer doInBackground(Void... params) {
					// wait until the store has been loaded
					synchronized (DownloadManager.this) {
						while (!loaded) {
							try {
								DownloadManager.this.wait();
							} catch (InterruptedException e) {
								break;
							}
						}
					}
					return 0;
				}

				@Override
				protected void onPostExecute(Integer state) {
					listener.onStateChanged(state);
				}
			};
			TaskExecutor.getInstance().execute(loadTask, new Void[0]);
		}
	}

	// actions

	public DownloadSettings getSettings() {
		return this.settings;
	}

	public DownloadManager setSettings(DownloadSettings settings) {
		this.settings = settings;
		return this;
	}

	public void addObserver(DownloadObserver observer) {
		this.observers.add(observer);
	}

	public void removeObserver(DownloadObserver observer) {
		this.observers.remove(observer);
	}
	public void addStatusListener(DownloadStatusObserver observer) {
		this.statusListeners.add(observer);
	}

	public void removeStatusListener(DownloadStatusObserver observer) {
		this.statusListeners.remove(observer);
	}

	public void watchHistory(HistoryListener listener, long mask) {
		// Repeated calls add bits to the existing watch. A new watch whose mask lacks all of bits
		// 1, 2 and 4 is not stored.
		HistoryWatch w = historyWatchers.get(listener);
		if (w != null) {
			w.addBits(mask);
		}
		else {
			w = new HistoryWatch(mask, listener);
			if (!w.isIdle()) {
				historyWatchers.put(listener, w);
			}
		}
	}

	public void stopWatchingHistory(HistoryListener listener) {
		unwatchHistory(listener, 7L);
	}

	public void unwatchHistory(HistoryListener listener, long mask) {
		// An unknown listener is ignored. Clearing the last remaining bit removes the watch.
		HistoryWatch w = historyWatchers.get(listener);
		if (w != null) {
			w.clearBits(mask);
			if (w.isIdle()) {
				historyWatchers.remove(listener);
			}
		}
	}

	// event bits: 1 added, 2 removed, 4 history reloaded
	private void notifyHistoryChanged(long event, Map<String, ?> data) {
		for (HistoryWatch w : historyWatchers.values()) {
			if (w.matches(event)) {
				w.listener.downloadHistoryDidChange(event, data);
			}
		}
	}


	// media scanning //

	public DownloadManager setScanOnComplete(boolean value) {
		this.scanOnComplete = value;
		return this;
	}

	// download queue //

	List<Download> getDownloads() {
		return downloads;
	}

	public Download pollQueue() {
		Download next = null;
		if (queue.size() > 0) {
			next = queue.get(0);
			queue.remove(0);
		}
		return next;
	}

	public void enqueue(Download download) {
		// Throws for a finished or active download. createdAt, in seconds as a double, is the sort
		// key in onHistoryLoaded, and event 1 carries the download under the key "download".
		if (download.isFinished() || download.isActive()) {
			throw new IllegalStateException("only a fresh Download can be added.");
		}
		// keep the order of downloads
		download.setCreatedAt(System.currentTimeMillis() / 1000.0);
		queue.add(download);
		this.unfinished.add(download);
		this.downloads.add(download);
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("download", download);
		notifyHistoryChanged(1L, data);
	}

	public boolean removeDownload(Download download) {
		boolean ret = false;
		// Returns false, and touches nothing else, when the download is not in the list.
		if (this.getDownloads().remove(download)) {
			queue.remove(download);
			unfinished.remove(download);
			this.store.delete(download);
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("download", download);
			notifyHistoryChanged(2L, data);
			ret = true;
		}
		return ret;
	}
	@Override
	public void downloadDidChangeStatus(Download item) {
		// finishDownload runs before the status listeners, so they see the item already saved and
		// out of queue and unfinished.
		if (item.isFinished()) {
			finishDownload(item);
		}
		for (DownloadStatusObserver observer : this.statusListeners) {
			observer.downloadDidChangeStatus(item);
		}
	}

	@Override
	public void onDownloadUpdated(Download item) {
		for (DownloadObserver observer : this.observers) {
			observer.onDownloadUpdated(item);
		}
	}

	public Download.DownloadListener asObserver() {
		return this;
	}

	public void startDownload(Download download) {
		download.setListener(asObserver());
		enqueue(download);
	}

	/**
	 * Persist the finished download and take care of other finish-actions.
	 * @param item to handle
	 */
	private void finishDownload(Download item) {
		queue.remove(item);
		unfinished.remove(item);
		store.save(item);
		// Status 4 is completed. Scanning needs the saved file to be set.
		if (scanOnComplete && item.getStatus() == 4) {
			MediaScanHelper.scanFile(context, item.getSavedFile().getPath(), null, null);
		}
	}


	@Override
	public void onHistoryLoaded(DownloadStore store, int itemCount) {
		// Rebuilds the list from the store's entries plus the unfinished items, sorted by
		// createdAt in ascending order. The contents are replaced in place, so the list object
		// handed out by getDownloads stays valid. Event 4 is then sent with null data.
		ArrayList<Download> allDownloads = new ArrayList<Download>();
		allDownloads.addAll(this.store.getAll());
		allDownloads.addAll(unfinished);
		Collections.sort(allDownloads, new Comparator() {
			@Override
			public int compare(Object l, Object r) {
				return compareByCreatedAt((Download)l, (Download)r);
			}
			int compareByCreatedAt(Download a, Download b) {
				double dateA = a.getCreatedAt();
				double dateB = b.getCreatedAt();
				// Equal timestamps compare as 0. Collections.sort is stable, so ties keep store
				// items before unfinished ones.
				return dateA < dateB ? -1 : dateA > dateB ? 1 : 0;
			}
		});
		downloads.clear();
		downloads.addAll(allDownloads);
		notifyHistoryChanged(4L, null);
	}

	public void reloadStore() {
		// Needs the store that load sets up, and re-applies the current history capacity before
		// reloading.
		store.setHistoryCapacity(getSettings().getHistoryCapacity());
		store.load();
	}
}
