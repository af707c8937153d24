/*
 * Serves as the client's delegate, decides whether a fetched notification is new, and shows it as
 * a dialog. start registers the presenter on the client and runs the fetch with a copy of the
 * settings. onSuccess compares the item's sequence with the scheduler's last stored one and tells
 * the listener either to schedule it or that nothing needs showing. Showing the dialog saves the
 * item through the scheduler, and the buttons report accept or decline to the listener.
 */
package com.sdk.core.notification.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sdk.core.notification.NotificationClient;
import com.sdk.core.notification.NotificationDelegate;
import com.sdk.core.notification.NotificationItem;
import com.sdk.core.notification.NotificationOptions;
import com.sdk.core.notification.http.ClientSettings;
import com.b.a.o.b.a.SequenceStore;

import android.app.Dialog;

public class NotificationPresenter implements NotificationDelegate {
	private Context context;
	private NotificationListener listener;
	private ClientSettings settings;
	private NotificationScheduler client;

	public static NotificationPresenter create(Context context,
			ClientSettings settings, NotificationListener listener) {
		return new NotificationPresenter(context, settings, listener);
	}

	private NotificationPresenter(Context context, ClientSettings settings,
			NotificationListener listener) {
		this.context = context;
		this.listener = listener;

		// A private copy keeps later changes to the caller's settings out; null gives empty
		// defaults.
		this.settings = settings == null ? new ClientSettings()
				: new ClientSettings(settings);
	}

	public Context getContext() {
		return context;
	}

	public NotificationListener getListener() {
		return listener;
	}

	public NotificationScheduler getClient() {
		// Created on first use and reused afterwards.
		if (client == null)
			client = new SequenceStore(getContext());

		return client;
	}

	public void start(NotificationClient client, NotificationOptions settings) {
		NotificationOptions usingSettings = settings == null ? this.settings
				: settings;
		// Each start works on its own copy, whether the options came from the caller or the
		// presenter.
		usingSettings = usingSettings.copy();

		final NotificationPresenter presenter = this;

		getClient().fetchNotification(usingSettings);
		// The delegate must be set before execute, because the HTTP client throws when it is null.
		client.setDelegate(presenter);
		client.execute(usingSettings);
	}

	@Override
	public void onSuccess(NotificationClient client, NotificationItem result) {
		// Example: with last stored sequence 4, item 5 is scheduled, and item 4 or lower is
		// treated as already seen.
		if (result.getSequence() <= getClient().getLastSequence())
			getListener().onStarted(this);
		else
			getListener().onScheduled(this, result);
	}

	@Override
	public void onError(NotificationClient client, int error) {
		// Any failure status is handled like having nothing new to show.
		getListener().onStarted(this);
	}

	public Dialog buildDialog(final Context context,
			final NotificationItem result) {
		final NotificationPresenter presenter = this;
		// Not cancelable and not dismissed by outside touches, so the dialog closes only through
		// one of its two buttons.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(false)
				.setMessage(result.getMessage())
				.setPositiveButton(
						resolveString(context, result.getOkButton(), "ok",
								"OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (listener != null)
									listener.onAccepted(presenter, result);
								openUri(context, result.getUri());
							}
						})
				.setNegativeButton(
						resolveString(context, result.getCancelButton(),
								"cancel", "Cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (listener != null)
									listener.onDeclined(presenter, result);
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void showFor(NotificationItem result) {
		showNotification(getContext(), result);
	}

	public void showNotification(Context context, NotificationItem result) {
		buildDialog(context, result).show();
		// The item is saved as soon as the dialog is shown, before any button is pressed.
		markShown(result);
	}

	public void markShown(NotificationItem result) {
		getClient().saveNotification(result);
	}

	private String resolveString(Context context, String value, String id,
			String alt) {
		// An empty value falls back to the string resource named PullNotification_ plus id in the
		// app package, then to alt; getIdentifier returns 0 when no such resource exists.
		if (TextUtils.isEmpty(value)) {
			String valueId = "PullNotification_" + id;
			int resId = context.getResources().getIdentifier(valueId, "string",
					context.getPackageName());
			value = (resId != 0) ? context.getResources().getString(resId)
					: alt;
		}
		return value;
	}

	private void openUri(Context context, Uri notificationUri) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, notificationUri));
	}
}
