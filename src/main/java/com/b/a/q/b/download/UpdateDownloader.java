package com.b.a.q.b.download;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.drasator.core.TaskQueue;
import com.b.a.q.UpdateInfo;
import com.b.a.update.ui.StringLookup;
import com.b.a.update.ui.UpdateChecker;
import com.b.a.update.ui.UpdateRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * An update handler that downloads APKs and prompts the user to install. This implementation shows a progress
 * dialog while downloading, then starts an intent to install the downloaded APK.
 *
 */
public class UpdateDownloader implements UpdateRunner.DownloadHandler {
	/**
	 * Application context isn't required; the same context is used to show dialogs, so it must be
	 * able to host them.
	 */
	private Context context;

	private DownloaderProvider provider;

	private StringLookup strings;

	/**
	 * An interface for creating custom download functionality.
	 */
	public interface DownloaderProvider {
		/**
		 * Constructs a new {@link Downloader} to use for downloading the specified URI.
		 *
		 * @param downloader    The downloader using this provider.
		 * @param uri           The URI about to be downloaded.
		 * @param info          The full update info that caused this update.
		 * @return              The downloader to use, or null to use the default.
		 */
		Downloader createDownloader(UpdateDownloader downloader, Uri uri, UpdateInfo info);
	}

	/**
	 * Creates a new update downloader.
	 */
	public UpdateDownloader(Context context, DownloaderProvider provider) {
		this(context, null, provider);
	}

	/**
	 * Creates a new update downloader.
	 */
	public UpdateDownloader(Context context, String baseStringId, DownloaderProvider provider) {
		this.context = context;
		this.provider = provider;

		// A null or empty prefix falls back to "UpdateCheckerEX_" for string lookups.
		baseStringId = TextUtils.isEmpty(baseStringId) ? "UpdateCheckerEX_" : baseStringId;
		this.strings = new StringLookup(context, baseStringId);
	}

	@Override
	public boolean handle(Uri url, UpdateChecker.OpenMode mode, UpdateInfo info, final TaskQueue.TaskCallback callback) {
		boolean handled = false;
		// Only direct downloads are taken; for any other mode this returns false and the callback
		// is never run.
		if(mode == UpdateChecker.OpenMode.DirectDownload) {
			handled = true;
			startDownload(context, url, info, new Runnable() {
				@Override
				public void run() {
					callback.onDone();
				}
			});
		}
		return handled;
	}

	private void startDownload(Context context, Uri url, UpdateInfo info, Runnable callback) {
		File file = getDownloadFile(context, url, info);

		// No external files directory, so an error is shown and nothing is downloaded.
		if(file == null) {
			showError(context, true, callback);
		} else {
			Downloader downloader = null;
			if(provider != null) {
				downloader = provider.createDownloader(this, url, info);
			}

			// With no provider, or a provider that returns null, the built-in HTTP downloader is
			// used.
			if(downloader == null) {
				downloader = new HttpDownloader();
			}

			downloadFile(downloader, context, url, file, callback);
		}
	}

	private CharSequence getString(String key) {
		return strings.getString(key);
	}

	private int getStringId(String key) {
		return strings.resourceId(key);
	}

	private void downloadFile(Downloader downloader, final Context context, Uri url, final File file, final Runnable onFinished) {
		FileOutputStream output;
		try {
			// Opening the stream truncates any earlier APK saved for the same version.
			output = new FileOutputStream(file);
		} catch(FileNotFoundException e) {
			showError(context, true, onFinished);
			return;
		}

		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(getString("preparing"));
		dialog.setMax(100);

		final Downloader.DownloadHandle handle = downloader.download(url, output, new Downloader.ProgressListener() {
			private long lastBucket = -1;

			@Override
			public void onProgress(long current, long total) {
				// to keep from bumping the progress dialog too frequently, restrict how often this happens
				final long UPDATE_BUCKET = 4096;

				// Buckets are 4096 bytes, so the dialog updates at most once per 4 KiB. For
				// example, 10000 bytes is bucket 2, and nothing changes until 12288.
				long bucket = current / UPDATE_BUCKET;
				if(lastBucket < bucket) {
					lastBucket = bucket;

					String message;
					// A zero or negative total means the size is unknown, so only the byte count
					// is shown.
					if(total > 0) {
						// Multiplied in long before dividing, so large sizes keep their precision.
						// For example, 512 of 2048 bytes gives 25.
						long percentage = 100 * current / total;
						dialog.setProgress((int)percentage);
						message = context.getString(getStringId("progress_determinate"), percentage, current, total);
					} else {
						message = context.getString(getStringId("progress_indeterminate"), current);
					}
					dialog.setMessage(message);
				}
			}

			@Override
			public void onSuccess() {
				// The installer is started before the dialog closes and the finish callback runs.
				openApk(context, file);
				if(dialog.isShowing()) dialog.dismiss();
				onFinished.run();
			}

			@Override
			public void onFailure() {
				if(dialog.isShowing()) dialog.dismiss();
				showError(context, false, onFinished);
			}
		});

		// The dialog is not cancelable, so this button is the only way out. It stops the download
		// and then finishes.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(getStringId("cancel")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				handle.cancel();
				dialogInterface.cancel();
				onFinished.run();
			}
		});
		dialog.setTitle(getString("downloading_dialog_title"));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
	}

	private File getDownloadFile(Context context, Uri url, UpdateInfo info) {
		File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

		File file;
		if(directory == null) {
			file = null;
		} else {
			int name = info.getVersionCode();
			// For version code 42 this gives "<package>-v42.apk", so each version has its own
			// file.
			String filename = context.getApplicationInfo().packageName + "-v" + name + ".apk";

			file = new File(directory, filename);
		}

		return file;
	}

	private void openApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer may not read the app's external files by path, so the APK is shared through the FileProvider.
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".updates", file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	private void showError(Context context, boolean mainThread, final Runnable onDismiss) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder = configureErrorDialog(builder, onDismiss);
		final AlertDialog dialog = builder.create();

		Runnable showDialog = new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		};

		// If true, showing the dialog is posted to the main looper. Otherwise it is shown right
		// away on the calling thread.
		if(mainThread) {
			new Handler(Looper.getMainLooper()).post(showDialog);
		} else {
			showDialog.run();
		}
	}

	/**
	 * The builder's setOnDismissListener needs API 17.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private AlertDialog.Builder configureErrorDialog(AlertDialog.Builder builder, final Runnable onDismiss) {
		return builder.setPositiveButton(getString("ok"), null)
				.setMessage(getString("update_error"))
				.setCancelable(false)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						onDismiss.run();
					}
				});
	}
}
