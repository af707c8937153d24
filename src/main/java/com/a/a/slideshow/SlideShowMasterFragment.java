/*
 * Coordinates slide show list management by handing each child fragment and dialog its callbacks
 * through the provider interfaces it implements; each callback object is created lazily and then
 * reused. Every dialog or screen it opens is linked back with setTargetFragment. The target
 * request code tells which operation a result belongs to: 1 creates, renames or deletes a list, 2
 * moves or deletes items, 3 copies, and 4 picks an import destination. The source list id travels
 * under "callerData" in the fragment's arguments. Changes go through SlideShowContentProviderUtil
 * and are reported by toast and by a one-shot completion callback to the browser, while imports
 * advance one image per StepTracker step behind a modal progress dialog.
 */
package com.a.a.slideshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ui.StepTracker;
import com.app.ui.res.AppResources.LayoutIds;
import com.app.ui.res.AppResources.PluralIds;
import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;

import java.util.List;

public class SlideShowMasterFragment extends Fragment
		implements DeleteConfirmFragment.ListenerProvider,
		SelectListFragment.SelectListenerProvider,
		ImageImporterFragment.CallbacksProvider,
		PlaylistNameDialog.NameCallbacksProvider,
		SlideShowBrowserFragment.BrowserHostProvider,
		ImageListFragment.ListenerProvider {

	/**
	 * Supplied by the activity through DelegateProvider and used for full screens (importer,
	 * browser, slide show); dialogs are shown with getFragmentManager() instead.
	 */
	interface FragmentHandler {
		void showFragment(Fragment f);
	}

	interface DelegateProvider {
		FragmentHandler getDelegate(SlideShowMasterFragment caller);
	}

	private SelectionCallbacks selectionCallbacks;
	private ActionHandler actionHandler;
	private NameCallbacks nameCallbacks;
	private ConfirmCallbacks confirmCallbacks;
	private DestinationCallbacks destinationCallbacks;

	private ListCallbacks listCallbacks;

	public static SlideShowMasterFragment newInstance() {
		SlideShowMasterFragment fragment = new SlideShowMasterFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	private FragmentHandler getDelegate() {
		// Precondition: the hosting activity implements DelegateProvider, or this cast throws
		// ClassCastException.
		return ((DelegateProvider) getActivity()).getDelegate(this);
	}

	private <T extends Fragment> T attachTarget(T f) {
		// Without a request code the target request code is 0.
		return attachTarget(f, 0);
	}

	private <T extends Fragment> T attachTarget(T f, int requestCode) {
		f.setTargetFragment(this, requestCode);
		return f;
	}

	/**
	 * Overload choice matters: attachTarget(f, 4) with an int literal sets request code 4, while
	 * passing a long such as listID picks this overload, which stores the list id with request
	 * code 0.
	 */
	private <T extends Fragment> T attachTarget(T f, long listID) {
		return attachTarget(f, 0, listID);
	}

	/**
	 * f must already have an arguments Bundle, as the newInstance factories here provide. Any
	 * previous "callerData" entry is replaced.
	 */
	private <T extends Fragment> T attachTarget(T f, int requestCode, long listID) {
		f = attachTarget(f, requestCode);
		Bundle args = new Bundle();
		args.putLong("listId", listID);
		f.getArguments().putBundle("callerData", args);
		return f;
	}

	/**
	 * Returns -1 when there are no arguments, no callerData or no listId; callers treat a negative
	 * id as "no list".
	 */
	private long getListId(Fragment f) {
		long listID = -1;
		Bundle args = f.getArguments();
		if (args != null) {
			args = args.getBundle("callerData");
		}
		if (args != null) {
			listID = args.getLong("listId", -1L);
		}
		return listID;
	}

	private void showToast(@StringRes int resID) {
		// Resource id 0 means no message; the CharSequence overload likewise skips null or empty
		// text.
		if (resID == 0) return;
		Toast.makeText(getContext(), resID, Toast.LENGTH_SHORT).show();
	}

	private void showToast(@Nullable CharSequence text) {
		if (TextUtils.isEmpty(text)) return;
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

	private String getQuantityString(@PluralsRes int resID, int quantity) {
		// The quantity doubles as the only format argument. For example, quantity 3 picks the
		// plural form for 3 and formats it with 3.
		return getQuantityString(resID, quantity, quantity);
	}

	private String getQuantityString(@PluralsRes int resID, int quantity, Object ... formatArgs) {
		return getResources().getQuantityString(resID, quantity, formatArgs);
	}

	private CharSequence getQuantityText(@PluralsRes int resId, int quantity) {
		return getResources().getQuantityText(resId, quantity);
	}

	private Cursor queryItems(long listID) {
		// all lists except listID, e.g. the current list when picking a copy/move destination
		String where = "_id != ?";
		String[] whereArgs = new String[] { String.valueOf(listID) };
		// Only _id and name are fetched, which is enough to list and choose destinations.
		return SlideShowContentProviderUtil.queryImageLists(getContext(), SLIDESHOW_PROJECTION, where, whereArgs);
	}

	private static final String[] SLIDESHOW_PROJECTION = new String[] {
			"_id",
			"name"
	};

	/**
	 * Handles the image importer's results; single check changes need no action.
	 */
	private class SelectionCallbacks implements ImageImporterFragment.ImporterCallbacks {
		@Override
		public void onItemChecked(ImageImporterFragment caller, ImageImporterFragment.ImageInfo info, boolean selected, SparseBooleanArray checks) {
		}

		@Override
		public void onImportRequested(ImageImporterFragment caller, List<ImageImporterFragment.ImageInfo> items, ImageImporterFragment.ItemUncheckListener callback) {
			// The list id is set when the importer was opened from a known list. Otherwise (-1)
			// the items and callback wait in the pending fields, and the destination picker gets
			// request code 4 so its result reaches completePending.
			long listID = getListId(caller);
			if (listID >= 0) {
				startImport(listID, items, callback);
			} else {
				pendingItems = items;
				pendingCallback = callback;
				DialogFragment dialog = createPickerDialog(-1, null);
				dialog = attachTarget(dialog, 4);
				dialog.show(getFragmentManager(), "destination");
			}
		}
	}

	/**
	 * Formats the finish message with the plural count. Hiding dismisses the dialog and nulls it,
	 * so later hide calls do nothing.
	 */
	private static abstract class ImportProgressHelper extends StepTracker.ProgressDisplay {
		private AlertDialog dialog;

		public ImportProgressHelper(Context context, AlertDialog dialog, TextView titleView, TextView messageView, ProgressBar barView) {
			super(context, titleView, messageView, barView);
			this.dialog = dialog;
		}

		@Override
		protected CharSequence formatFinishMessage(Context context, int finished) {
			return context.getResources().getQuantityString(PluralIds.slideshow__imported_N_images, finished, finished);
		}

		@Override
		protected void hideProgress() {
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
			dialog = null;
		}
	}

	// items waiting for a destination list to be chosen
	private List<ImageImporterFragment.ImageInfo> pendingItems;
	/**
	 * Only one import can wait at a time; a second request before a destination is chosen
	 * overwrites the first.
	 */
	ImageImporterFragment.ItemUncheckListener pendingCallback;

	/**
	 * The pending fields are cleared before the import starts, so a later result cannot run the
	 * same import again.
	 */
	private void completePending(long targetListId) {
		List<ImageImporterFragment.ImageInfo> items = pendingItems;
		ImageImporterFragment.ItemUncheckListener callback = pendingCallback;
		pendingItems = null;
		pendingCallback = null;
		startImport(targetListId, items, callback);
	}

	/**
	 * Runs one StepTracker step per item. Each step imports its item asynchronously; on success it
	 * adds the new image to the list, marks the step done and unchecks the item in the importer. A
	 * negative image id marks the step failed and leaves the item checked.
	 */
	private void startImport(final long listId, final List<ImageImporterFragment.ImageInfo> items, final ImageImporterFragment.ItemUncheckListener uncheckListener) {
		final ImageImporter importer = new ImageImporter(getContext());

		View view = View.inflate(getActivity(), LayoutIds.playlist__dialog_import_progress, null);
		// Non-cancelable, so Back and outside touches leave it open; only the Cancel button or the
		// finished tracker hides it.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setView(view).create();
		TextView titleView = (TextView) view.findViewById(ViewIds.title);
		TextView messageView = (TextView) view.findViewById(ViewIds.progressText);
		ProgressBar barView = (ProgressBar) view.findViewById(ViewIds.progressBar);

		final ImportProgressHelper progressHelper = new ImportProgressHelper(getActivity(), dialog, titleView, messageView, barView) {
			@Override
			protected CharSequence describeStep(int finished) {
				return getString(StringIds.slideshow__importing_);
			}
		};

		StepTracker.StepScheduler scheduler = new StepTracker.StepScheduler() {
			@Override
			public void schedule(final int stepIndex, final StepTracker.StepCallback stepCallback) {
				final ImageImporterFragment.ImageInfo info = items.get(stepIndex);
				ImageImporter.ImportSource source = importer.createSource(info.dataUri);

				importer.importAsync(null, source, new ImageImporter.ImportListener() {
					@Override
					public void onImported(long imageId) {
						if (imageId >= 0) {
							SlideShowContentProviderUtil.addImagesToList(getContext(), listId, new long[] { imageId });
							stepCallback.onComplete(stepIndex, true);
							uncheckListener.onItemUnchecked(info);
						} else {
							stepCallback.onComplete(stepIndex, false);
						}
					}
				});
			}
		};

		final StepTracker importTask = new StepTracker(items.size(), scheduler);

		progressHelper.setTracker(importTask);

		View cancel = view.findViewById(ViewIds.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses the tracker through the progress helper, then dismisses the dialog.
				progressHelper.pause();
				progressHelper.hideProgress();
			}
		});

		// The listener is attached and the dialog shown before start(), so the first progress
		// update has a visible dialog to draw into.
		importTask.setListener(progressHelper);
		dialog.show();
		importTask.start();
	}

	private class NameCallbacks implements PlaylistNameDialog.NameEnteredListener {
		@Override
		public void onNameEntered(PlaylistNameDialog fragment, String name, Bundle callerData) {
			// An empty name drops the result with no change and no toast.
			if (TextUtils.isEmpty(name)) return;

			long itemID = getListId(fragment);
			int requestCode = fragment.getTargetRequestCode();
			Log.d("SlideShowMasterFragment", name + " " + itemID + " " + requestCode);

			// Code 1 creates a list when there is no list id and renames otherwise. Codes 2 and 3
			// create a list and move or copy into it. Code 4 creates the import destination. Any
			// other code throws.
			switch (requestCode) {
				case 1: {
					if (itemID < 0) {
						createList(name);
					} else {
						renameList(itemID, name);
					}
					break;
				}
				case 2:
				case 3: {
					// A move works on item ids (entries in the source list) and a copy works on
					// image ids, matching the keys written in runSelectionAction.
					long[] selected = callerData.getLongArray(requestCode == 2 ? "itemIds" : "imageIds");
					transferToNewList(requestCode, itemID, name, selected);
					break;
				}
				case 4: {
					createListAndComplete(name);
					break;
				}
				default: throw new IllegalStateException("unexpected targetRequestCode: " + requestCode);
			}
		}

		private void createList(String name) {
			long i = SlideShowContentProviderUtil.createImageList(getContext(), name);
			// A negative id from createImageList means the list was not created.
			if (i < 0) {
				showToast(StringIds.slideshow__toast_list_create_failed);
			}
		}

		private void renameList(long itemID, String name) {
			boolean done = SlideShowContentProviderUtil.renameImageList(getContext(), itemID, name);
			if (!done) {
				showToast(StringIds.slideshow__toast_list_rename_failed);
			}
		}

		private void transferToNewList(int requestCode, long itemID, String name, long[] selected) {
			long i = SlideShowContentProviderUtil.createImageList(getContext(), name);
			if (i < 0) {
				// The browser's waiting callback is released with false even when the new list
				// could not be made.
				notifyListResult(false);
				showToast(StringIds.slideshow__toast_list_create_failed);
			} else {
				switch (requestCode) {
					case 2: {
						boolean completed = SlideShowContentProviderUtil.moveImagesToList(getContext(), itemID, i, selected);
						notifyListResult(completed);
						if (!completed) {
							showToast(getQuantityString(PluralIds.slideshow__toast_items_move_failed, selected.length));
						}
						break;
					}
					case 3: {
						// The copy result is not checked; success is always reported.
						SlideShowContentProviderUtil.addImagesToList(getContext(), i, selected);
						notifyListResult(true);
						showToast(getQuantityString(PluralIds.slideshow__toast_items_copy_completed, selected.length));
						break;
					}
				}
			}
		}

		private void createListAndComplete(String name) {
			long i = SlideShowContentProviderUtil.createImageList(getContext(), name);
			// On failure the pending import items stay parked.
			if (i < 0) {
				showToast(StringIds.slideshow__toast_list_create_failed);
			} else {
				completePending(i);
			}
		}
	}

	@Override
	public ImageListFragment.ActionListener getActionListener(ImageListFragment caller) {
		// One ActionHandler is shared by every ImageListFragment that asks.
		if (actionHandler == null) {
			actionHandler = new ActionHandler();
		}
		return actionHandler;
	}

	private class ActionHandler implements ImageListFragment.ActionListener {

		@Override
		public void addList() {
			PlaylistNameDialog dialog = PlaylistNameDialog.createInstance(null);
			// Request code 1 with no list id sends the entered name to createList.
			dialog = attachTarget(dialog, 1);
			dialog.show(getFragmentManager(), "slideshow");
		}

		@Override
		public void renameSlideShow(SlideShow slideShow) {
			PlaylistNameDialog dialog = PlaylistNameDialog.renameInstance(slideShow.name, null);
			// Storing the list id makes NameCallbacks take the rename path.
			dialog = attachTarget(dialog, 1, slideShow.id);
			dialog.show(getFragmentManager(), "slideshow");
		}

		@Override
		public void deleteSlideShow(SlideShow slideShow) {
			// The message is the singular confirm text, a blank line, then the list name.
			String message = TextUtils.join("", new CharSequence[] {
					getQuantityText(PluralIds.slideshow__delete_confirm_message, 1),
					"\n\n",
					slideShow.name
			});
			Bundle args = new Bundle();
			args.putString("listName", slideShow.name);
			DeleteConfirmFragment dialog = DeleteConfirmFragment.newInstance(getContext(), message, args);
			// Request code 1 makes ConfirmCallbacks delete the whole list.
			dialog = attachTarget(dialog, 1, slideShow.id);
			dialog.show(getFragmentManager(), "confirm");
		}

		@Override
		public void importSlideShow(SlideShow slideShow) {
			// A null slide show becomes -1, so the importer later asks for a destination.
			long listID = slideShow == null ? -1 : slideShow.id;
			ImageImporterFragment picker = attachTarget(ImageImporterFragment.newInstance(), listID);
			getDelegate().showFragment(picker);
		}

		@Override
		public void openSlideShow(SlideShow slideShow) {
			SlideShowBrowserFragment browser = SlideShowBrowserFragment.newInstance(slideShow);
			// Targeting this fragment lets the browser reach its BrowserHostProvider.
			getDelegate().showFragment(attachTarget(browser));
		}

		@Override
		public void viewSlideShow(SlideShow slideShow) {
			SlideShowFragment browser = SlideShowFragment.newInstance(slideShow.id);
			getDelegate().showFragment(attachTarget(browser));
		}
	}

	private class ConfirmCallbacks implements DeleteConfirmFragment.DeleteListener {
		@Override
		public void onDeleteConfirmed(DeleteConfirmFragment confirmFragment, Bundle callerData) {
			// Code 1 deletes the list stored on the dialog; code 2 removes the item ids in
			// callerData from it. GarbageCollector starts only after a success, and any other code
			// is ignored.
			switch (confirmFragment.getTargetRequestCode()) {
				case 1: {
					long listID = getListId(confirmFragment);
					boolean deleted = SlideShowContentProviderUtil.deleteImageLists(getContext(), new long[] { listID });
					if (deleted) {
						showToast(StringIds.slideshow__toast_list_delete_completed);
						GarbageCollector.getInstance().start(getContext());
					} else {
						showToast(StringIds.slideshow__toast_list_delete_failed);
					}
					break;
				}
				case 2: {
					long listID = getListId(confirmFragment);
					long[] itemIds = callerData.getLongArray("itemIds");
					boolean completed = SlideShowContentProviderUtil.removeImagesFromList(getContext(), listID, itemIds);
					notifyListResult(completed);
					if (completed) {
						GarbageCollector.getInstance().start(getContext());
					}
					break;
				}
			}
		}
	}

	@Override
	public DeleteConfirmFragment.DeleteListener listenerFor(DeleteConfirmFragment fragment) {
		if (confirmCallbacks == null) {
			confirmCallbacks = new ConfirmCallbacks();
		}
		return confirmCallbacks;
	}

	private PlaylistNameDialog.NameEnteredListener getNameListener() {
		if (nameCallbacks == null) {
			nameCallbacks = new NameCallbacks();
		}
		return nameCallbacks;
	}

	/**
	 * Set when a browser selection action opens a dialog; only the most recent callback is kept.
	 */
	private SlideShowBrowserFragment.ActionCompletionCallback listResultCallback;

	private void setListResultCallback(SlideShowBrowserFragment.ActionCompletionCallback callback) {
		listResultCallback = callback;
	}

	// reports once, then forgets the callback
	private void notifyListResult(boolean completed) {
		// Clearing before invoking means a nested notify from inside the callback finds nothing.
		SlideShowBrowserFragment.ActionCompletionCallback callback = listResultCallback;
		listResultCallback = null;
		if (callback != null) {
			callback.onActionComplete(completed);
		}
	}

	private class ListCallbacks implements SlideShowBrowserFragment.BrowserListener {

		@Override
		public void onItemToggled(SlideShowBrowserFragment caller, SlideShowBrowserFragment.ImageInfo image, boolean checked, SparseBooleanArray checks) {
		}

		@Override
		public void runSelectionAction(SlideShowBrowserFragment caller, SlideShowBrowserFragment.SelectionAction action, List<SlideShowBrowserFragment.ImageInfo> items, SlideShowBrowserFragment.ActionCompletionCallback callback) {
			final int count = items.size();
			// An empty selection opens no dialog and never calls the callback.
			if (count == 0) return;

			long[] itemIDs = null;
			long[] imageIDs = null;
			// Move and Delete need item ids, Copy needs image ids. For example, 3 items with Move
			// give itemIDs of length 3 and imageIDs null.
			switch (action) {
				case Move:
				case Delete:
					itemIDs = new long[count];
					break;
				case Copy:
					imageIDs = new long[count];
					break;
			}

			for (int i = 0; i < count; i++) {
				SlideShowBrowserFragment.ImageInfo info = items.get(i);
				if (itemIDs != null) itemIDs[i] = info.id;
				if (imageIDs != null) imageIDs[i] = info.imageId;
			}

			final long listID = caller.getListId();
			Bundle callerData = new Bundle();

			switch (action) {
				case Delete: {
					callerData.putLongArray("itemIds", itemIDs);
					setListResultCallback(callback);
					String message = getQuantityString(PluralIds.slideshow__delete_confirm_message_N_items, count, count);
					DeleteConfirmFragment dialog = DeleteConfirmFragment.newInstance(getContext(), message, callerData);
					// Request code 2 with the source list id routes to ConfirmCallbacks case 2.
					dialog = attachTarget(dialog, 2, listID);
					dialog.show(getFragmentManager(), "confirm");
					break;
				}
				case Move:
				case Copy: {
					final int code;
					if (action == SlideShowBrowserFragment.SelectionAction.Move) {
						code = 2;
						callerData.putLongArray("itemIds", itemIDs);
					} else {
						code = 3;
						callerData.putLongArray("imageIds", imageIDs);
					}
					setListResultCallback(callback);
					DialogFragment dialog = createPickerDialog(listID, callerData);
					// Re-attaching sets the real request code (2 move, 3 copy) and the source list
					// id on the picker.
					dialog = attachTarget(dialog, code, listID);
					dialog.show(getFragmentManager(), "destination");
					break;
				}
			}
		}

		@Override
		public void onImportRequested(SlideShowBrowserFragment caller) {
			long listID = caller.getListId();
			ImageImporterFragment picker = ImageImporterFragment.newInstance();
			// The browser's list id becomes the import destination, so no picker is needed.
			picker = attachTarget(picker, listID);
			getDelegate().showFragment(picker);
		}

		@Override
		public void openImage(SlideShowBrowserFragment caller, SlideShowBrowserFragment.ImageInfo image) {
			// Opens the slide show at the tapped image's position.
			SlideShowFragment view = SlideShowFragment.newInstance(caller.getListId(), image.position);
			getDelegate().showFragment(attachTarget(view));
		}
	}

	@Override
	public SlideShowBrowserFragment.BrowserListener createListener(SlideShowBrowserFragment fragment) {
		if (listCallbacks == null) {
			listCallbacks = new ListCallbacks();
		}
		return listCallbacks;
	}

	// asks for a new list name when there is no other list to choose from
	private DialogFragment createPickerDialog(long listID, Bundle callerData) {
		Cursor cursor = queryItems(listID);
		// The cursor is only checked for a first row and then closed. If the source list is the
		// only list, the query is empty and a name dialog appears; NameCallbacks then moves or
		// copies into the new list.
		boolean empty = !cursor.moveToFirst();
		cursor.close();

		DialogFragment dialog = empty ?
				PlaylistNameDialog.createInstance(callerData)
				: SelectListFragment.newInstance(true, callerData);

		// This stores the list id with request code 0; callers then attach again with their real
		// request code.
		dialog = attachTarget(dialog, listID);
		return dialog;
	}

	private class DestinationCallbacks implements SelectListFragment.SelectCallbacks {
		@Override
		public void onItemSelected(SelectListFragment caller, long listID, Bundle callerData) {
			// itemID is the source list id stored on the picker, while listID is the chosen
			// destination.
			long itemID = getListId(caller);
			if (listID >= 0) {
				switch (caller.getTargetRequestCode()) {
					case 2: {
						long[] selectedItemIDs = callerData.getLongArray("itemIds");
						boolean completed = SlideShowContentProviderUtil.moveImagesToList(getContext(), itemID, listID, selectedItemIDs);
						notifyListResult(completed);
						if (!completed) {
							showToast(getQuantityString(PluralIds.slideshow__toast_items_move_failed, selectedItemIDs.length));
						}
						break;
					}
					case 3: {
						long[] selectedImageIDs = callerData.getLongArray("imageIds");
						SlideShowContentProviderUtil.addImagesToList(getContext(), listID, selectedImageIDs);
						notifyListResult(true);
						showToast(getQuantityString(PluralIds.slideshow__toast_items_copy_completed, selectedImageIDs.length));
						break;
					}
					case 4: {
						completePending(listID);
						break;
					}
				}
			} else {
				// -2 asks for a new list to be created
				if (listID == -2L) {
					PlaylistNameDialog dialog = PlaylistNameDialog.createInstance(callerData);
					// The name dialog keeps the picker's request code and source id, so
					// NameCallbacks handles 2, 3 or 4 just as when no other list existed.
					dialog = attachTarget(dialog, caller.getTargetRequestCode(), itemID);
					dialog.show(getFragmentManager(), "playlist");
				}
			}
		}

		@Override
		public Cursor openCursorFor(SelectListFragment caller, Bundle callerData) {
			long itemID = getListId(caller);
			// The picker's list leaves out the source list.
			return queryItems(itemID);
		}
	}

	@Override
	public SelectListFragment.SelectCallbacks listenerFor(SelectListFragment caller) {
		if (destinationCallbacks == null) {
			destinationCallbacks = new DestinationCallbacks();
		}
		return destinationCallbacks;
	}

	@Override
	public PlaylistNameDialog.NameEnteredListener getCallbacks(PlaylistNameDialog caller) {
		return getNameListener();
	}

	@Override
	public ImageImporterFragment.ImporterCallbacks getCallbacks(ImageImporterFragment caller) {
		if (selectionCallbacks == null) {
			selectionCallbacks = new SelectionCallbacks();
		}
		return selectionCallbacks;
	}

	/**
	 * Returns a new list fragment targeted at this one, so its ListenerProvider lookup finds this
	 * fragment.
	 */
	public ImageListFragment getListener() {
		ImageListFragment fragment = ImageListFragment.newInstance();

		return attachTarget(fragment, Activity.RESULT_CANCELED);
	}

	public ImageImporterFragment getPicker() {
		ImageImporterFragment fragment = ImageImporterFragment.newInstance();

		// The picker has no callerData, so its list id reads as -1 and an import asks for a
		// destination.
		return attachTarget(fragment, Activity.RESULT_OK);
	}
}
