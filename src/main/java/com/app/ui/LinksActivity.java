/*
 * Scans a page's HTML for media links, lists them by section with checkboxes, and returns the
 * picked items to its caller. A caller builds the start intent with newIntentToExtractDocument,
 * which parks the HTML and URI in the shared ObjectRegistry under an id. handleIntent reads that
 * id on start, picks a collector and runs a scanner whose observer passes each found item to the
 * collector. When the scan ends, sections are filtered by the wanted kinds and shown in a
 * sectioned list whose headers carry select-all buttons. Download gathers the checked rows, stores
 * them in the registry and finishes with that id as the result.
 */
package com.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ui.res.AppResources;
import com.a.a.a.AdColonyHelper;
import com.app.ui.LinkCollector.DefaultLinkCollector;
import com.app.ui.LinkCollector.UriLinkCollector;
import com.drasator.core.ObjectRegistry;
import com.b.a.video.IdExtractor;
import com.b.a.video.MediaRegistry;
import com.b.a.view.SectionedListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LinksActivity extends android.support.v7.app.AppCompatActivity
{
	public static final String EXTRA_DOCUMENT_OBJECT_MAP_ID = "DOCUMENT_OBJECT_MAP_ID";

	public static final String EXTRA_RESULT_OBJECT_MAP_ID = "RESULT_OBJECT_MAP_ID";

	static String TAG = "LinksActivity";

	public static Intent newIntentToExtractDocument(Activity parent, String html, Uri uri)
	{
		Intent intent = new Intent();
		intent.setClass(parent, ClassLocator.resolve(LinksActivity.class));
		// Only the registry id travels in the intent, not the HTML itself.
		intent.putExtra(EXTRA_DOCUMENT_OBJECT_MAP_ID, ObjectRegistry.getInstance().store(new PendingDocument(html, uri)));
		return intent;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<MediaSource> extractInterestingItemsFromResultData(Intent data)
	{
		// Reads the list back by the id in the result intent; the unchecked cast relies on
		// returnSelectedItems having stored an ArrayList of MediaSource.
		return (ArrayList<MediaSource>)ObjectRegistry.getInstance().getFromIntent(data, EXTRA_RESULT_OBJECT_MAP_ID);
	}

	public static void disposeResultData(Intent data)
	{
		// Does the same registry lookup as extractInterestingItemsFromResultData and discards the
		// value.
		ObjectRegistry.getInstance().getFromIntent(data, EXTRA_RESULT_OBJECT_MAP_ID);
	}

	/**
	 * Bridges scanner callbacks to the collector and the activity. It holds the progress dialog so
	 * that both onScanFinished and onDestroy can dismiss it.
	 */
	private static class ExtractionObserver implements PageMediaScanner.ScanListener
	{
		protected LinksActivity activity;

		private ProgressDialog progressDialog;

		private LinkCollector collector;

		/**
		 * Set by the dialog's cancel listener or by onDestroy; it makes onScanFinished close the
		 * screen instead of showing results.
		 */
		private boolean cancelled;

		private Set<Integer> interestingTypes;

		ExtractionObserver(LinksActivity activity, LinkCollector collector, Set<Integer> interestingTypes)
		{
			this.activity = activity;
			this.collector = collector;
			this.interestingTypes = interestingTypes;
		}

		@Override
		public void onScanFinished()
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			if (cancelled) {
				activity.finish();
				return;
			}

			LinkCollector.LinkSection[] sections = filterItems(collector.getSections(), interestingTypes);
			activity.didCollectLinks(sections);
		}

		@Override
		public void onMediaFound(MediaSource item)
		{
			collector.collect(item);
		}

		private LinkCollector.LinkSection[] filterItems(LinkCollector.LinkSection[] sections, Set<Integer> interestingTypes)
		{
			// A null or empty interest set means no filtering at all, which is why
			// filterInterestingFileTypes never leaves the set empty.
			if (sections == null || interestingTypes == null || interestingTypes.size() == 0)
				return sections;

			List<LinkCollector.LinkSection> sectionList = new ArrayList<>(Arrays.asList(sections));
			// Drops each section whose kind is not wanted. For example, with {3, 2} both kind-1
			// sections of a URI collector go, leaving images and pdfs.
			for (Iterator<LinkCollector.LinkSection> i = sectionList.iterator(); i.hasNext();)
				if (!interestingTypes.contains(i.next().getKind()))
					i.remove();
			return sectionList.toArray(new LinkCollector.LinkSection[0]);
		}
	}

	private static Set<Integer> allFileTypes;

	/**
	 * The three kinds the collectors file; used as the default interest set and to refill an empty
	 * one.
	 */
	static
	{
		allFileTypes = new HashSet<>();
		allFileTypes.add(1);
		allFileTypes.add(3);
		allFileTypes.add(2);
	}

	private ListView listView;

	private PageMediaScanner extractor;

	private ExtractionObserver extractionObserver;

	/**
	 * One SectionState per displayed section, in display order; the adapter's per-section
	 * partitions of checked rows use the same indexing.
	 */
	private SectionState[] sectionTuples;

	private ListView getListView()
	{
		return listView;
	}

	private ListAdapter getListAdapter()
	{
		return listView.getAdapter();
	}

	private void setListAdapter(ListAdapter adapter)
	{
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before the content view is set, so this comes first.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.links);
		listView = (ListView)findViewById(android.R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemsCanFocus(false);
		listView.setEmptyView(findViewById(android.R.id.empty));

		// Each lifecycle callback here reports to the ActivityHooks listener with its own action
		// code, 1 through 6.
		ActivityHooks.getListener().onActivityAction(this, 1);
	}

	@Override
	protected void onDestroy()
	{
		// Flags the observer before stopping the scanner, so a finish callback that still arrives
		// only calls finish instead of building the list.
		if (extractionObserver != null)
		{
			extractionObserver.cancelled = true;
			if (extractionObserver.progressDialog != null && extractionObserver.progressDialog.isShowing())
				extractionObserver.progressDialog.dismiss();
		}
		if (extractor != null)
			extractor.stop();
		super.onDestroy();
		ActivityHooks.getListener().onActivityAction(this, 2);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		updateDynamicButtons();
		AnalyticsTracker.create(this).startSession(this);
		ActivityHooks.getListener().onActivityAction(this, 3);
		// handleIntent removes the document id from this intent, so a later onStart does not look
		// up the same document again.
		handleIntent(getIntent());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AnalyticsTracker.create(this).stopSession(this);
		ActivityHooks.getListener().onActivityAction(this, 4);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityHooks.getListener().onActivityAction(this, 5);

		AdColonyHelper.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ActivityHooks.getListener().onActivityAction(this, 6);

		AdColonyHelper.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		handleIntent(intent);
	}

	private void handleIntent(Intent intent)
	{
		String html = null;
		Uri uri = null;

		PendingDocument extra = null;
		try
		{
			// A registry entry of another type is treated as no document.
			extra = (PendingDocument)ObjectRegistry.getInstance().getFromIntent(intent, EXTRA_DOCUMENT_OBJECT_MAP_ID);
		}
		catch (ClassCastException ignored)
		{
		}

		// Removed whether or not the lookup found a document.
		intent.removeExtra(EXTRA_DOCUMENT_OBJECT_MAP_ID);
		if (extra != null)
		{
			html = extra.objectId;
			uri = extra.uri;
		}

		// Scanning needs both the HTML and the URI; otherwise the screen is left as it is.
		if (html != null && uri != null)
			startExtracting(html, uri);
	}

	public void onCancelButtonPressed(View view)
	{
		if (extractor != null)
			extractor.stop();

		setResult(RESULT_CANCELED);
		finish();
	}

	public void onDownloadButtonPressed(View view)
	{
		// partitionSelection splits the list's checked positions into one array per section, each
		// indexed from 0 within its section, matching sectionTuples.
		SparseBooleanArray[] partitions = ((SectionAdapter)getListAdapter()).partitionSelection(getListView().getCheckedItemPositions());
		final ArrayList<MediaSource> items = new ArrayList<>();
		for (int i = 0; i < partitions.length; ++i)
			putItems(items, sectionTuples[i].items, partitions[i]);

		Runnable submit = new Runnable()
		{
			@Override
			public void run()
			{
				UiActionTracker.getInstance().trackUiAction(LinksActivity.this, "dl_button_press");
				returnSelectedItems(items);
			}
		};

		((ClipApplication)getApplication()).getFeatureExecutor().execute(this, items, submit);
	}

	private void returnSelectedItems(ArrayList<MediaSource> items)
	{
		// The list goes into the registry and only its id goes to the caller, which reads it back
		// with extractInterestingItemsFromResultData.
		Long id = ObjectRegistry.getInstance().store(items);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT_OBJECT_MAP_ID, id);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void putItems(ArrayList<MediaSource> list, ArrayList<MediaSource> items, SparseBooleanArray selection)
	{
		int count = items.size();
		for (int i = 0; i < count; ++i)
		{
			if (selection.get(i))
			{
				MediaSource item = items.get(i);
				Log.d("MultiClip", "enque " + titleOfItem(item));
				list.add(item);
			}
		}
	}

	private MediaRegistry.MediaResolver handlerForCurrentUri(Uri uri)
	{
		return MediaRegistry.getInstance().findResolver(uri);
	}

	private void startExtracting(String html, final Uri uri)
	{
		DefaultLinkCollector collector;
		// With no resolver for the page URI the plain collector is used. Otherwise a URI collector
		// is built, whose keys come from the resolver only when it is also an IdExtractor.
		MediaRegistry.MediaResolver mediaResolver = handlerForCurrentUri(uri);
		IdExtractor idExtractor = null;
		if (mediaResolver == null)
			collector = new DefaultLinkCollector();
		else
		{
			if (mediaResolver instanceof IdExtractor)
				idExtractor = (IdExtractor)mediaResolver;
			final String id = idExtractor == null ? null : idExtractor.extractId(uri);
			final IdExtractor keyExtractor = idExtractor;
			collector = UriLinkCollector.create(this, uri, id, mediaResolver, new LinkCollector.KeyProvider()
			{
				@Override
				public String keyOf(MediaSource item)
				{
					// Items without a URI, or every item when the resolver extracts no ids, get a
					// null key and so skip the duplicate check in markSeen.
					return keyExtractor != null && item.getUri() != null ? keyExtractor.extractId(item.getUri()) : null;
				}
			});
		}
		// The supported-site check runs only in blocking variation 2. Otherwise the page counts as
		// unsupported.
		boolean isSupportedSite = FeatureFlags.getInstance().getSharedSettings().isVariantTwo() && new SupportedSiteChecker(getApplicationContext()).isSupportedSite(uri.toString());
		Set<Integer> interestingTypes = getInterestingFileTypes();
		// The set is narrowed in place, so the same set reaches both the scanner and the
		// observer's section filter.
		filterInterestingFileTypes(uri, interestingTypes, isSupportedSite);

		final ExtractionObserver observer = new ExtractionObserver(this, collector, interestingTypes);
		final PageMediaScanner scanner = MediaSourceRegistry.getInstance().createScanner(new PageParser(html, uri), observer);
		scanner.setAllowedTypes(interestingTypes);
		// The scanner is told to accept only URIs that some registered resolver can resolve.
		scanner.setFilter(new PageMediaScanner.UriFilter()
		{
			@Override
			public boolean accept(Uri uri)
			{
				return MediaRegistry.getInstance().canResolve(uri);
			}
		});

		// The dialog is indeterminate and cancelable; cancelling stops the scanner and flags the
		// observer, so onScanFinished closes the screen.
		observer.progressDialog = ProgressDialog.show(LinksActivity.this, null, this.getString(AppResources.StringIds.extracting), true, true, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				scanner.stop();
				observer.cancelled = true;
			}
		});

		// Stored before start so that onDestroy and the cancel button can stop this scan.
		this.extractionObserver = observer;
		this.extractor = scanner;
		this.extractor.start();
	}

	private Set<Integer> getInterestingFileTypes()
	{
		// Defaults to all three kinds. On API 11 and up, a saved string-set preference replaces
		// the default, and each kind is included only when its preference value string is present.
		// A saved empty set gives an empty interest set, meaning no filtering.
		Set<Integer> interestingTypes = new HashSet<>(LinksActivity.allFileTypes);
		if (Build.VERSION.SDK_INT >= 11)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Set<String> types = prefs.getStringSet("interestingItemTypes", null);
			if (types != null)
			{
				interestingTypes = new HashSet<>(types.size());
				if (types.contains(this.getString(AppResources.StringIds.prefval_interesting_item_type_video)))
					interestingTypes.add(1);
				if (types.contains(this.getString(AppResources.StringIds.prefval_interesting_item_type_image)))
					interestingTypes.add(3);
				if (types.contains(this.getString(AppResources.StringIds.prefval_interesting_item_type_pdf)))
					interestingTypes.add(2);
			}
		}
		return interestingTypes;
	}

	private void filterInterestingFileTypes(Uri currentUri, Set<Integer> interestingTypes, boolean isSupportedSite)
	{
		// Kind 1 is dropped when the site is supported or the backup licence flag is off. For
		// example, {1, 3} becomes {3}, while {1} becomes {0}, after which filterItems removes
		// every section.
		boolean excludeVideos = isSupportedSite || !FeatureFlags.getInstance().isBackupLicensed();
		if (excludeVideos)
		{
			// An empty set means every kind, so it is filled first; kind 0, which no section has,
			// keeps a set left empty from meaning every kind again.
			if (interestingTypes.isEmpty())
				interestingTypes.addAll(allFileTypes);
			interestingTypes.remove(1);
			if (interestingTypes.isEmpty())
				interestingTypes.add(0);
		}
	}

	private void didCollectLinks(LinkCollector.LinkSection[] sections)
	{
		SectionAdapter adapter = new SectionAdapter();

		List<SectionState> tupleList = new ArrayList<>();

		for (int i = 0; i < sections.length; ++i)
		{
			LinkCollector.LinkSection section = sections[i];
			List<MediaSource> items = section.getItems();
			// Empty sections get no header or SectionState, except a first section the scanner can
			// describe. So sectionTuples is indexed by the sections shown, not by the collector's.
			if (items.size() > 0 || (i == 0 && !TextUtils.isEmpty(extractor.describe(this))))
			{
				SectionState tuple = new SectionState();
				// The cast holds because both collectors build their sections from ArrayLists.
				tuple.items = (ArrayList<MediaSource>)items;

				if (i == 0 && tuple.items.size() == 0)
				{
					// 如果items大小为0，获取一个描述
					String descript = extractor.describe(this);
					if (!TextUtils.isEmpty(descript))
					{
						tuple.auxText = descript;
					}
				}

				tupleList.add(tuple);
				// The SectionState is both the adapter's section key and the header row's tag,
				// which updateSelectAllButton uses to find the header.
				adapter.addSection(tuple, getString(section.getTitleRes()), adapterWithItems(items));
			}
		}
		this.sectionTuples = tupleList.toArray(new SectionState[0]);
		this.setListAdapter(adapter);
		// Old checks are cleared because checked positions refer to the previous adapter's rows.
		this.getListView().clearChoices();
		// Each row click re-evaluates the download button and the select-all buttons.
		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				updateDynamicButtons();
			}
		});
		updateDynamicButtons();
	}

	private ArrayAdapter<String> adapterWithItems(List<MediaSource> items)
	{
		ArrayList<String> itemTitles = new ArrayList<>();
		Iterator<MediaSource> i = items.iterator();
		while (i.hasNext())
			itemTitles.add(titleOfItem(i.next()));
		String[] values = new String[itemTitles.size()];
		itemTitles.toArray(values);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, values)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView view = (TextView)super.getView(position, convertView, parent);
				view.setTextSize(16);
				view.setEllipsize(TextUtils.TruncateAt.END);
				view.setMaxLines(2);
				return view;
			}
		};
		return adapter;
	}

	private String titleOfItem(MediaSource item)
	{
		String title = item.getTitle();
		// An empty or missing title falls back to the last path segment of the URI, or of the
		// alternate URI when the first is null; a result still null becomes an empty string.
		if (title == null || "".equals(title))
		{
			Uri uri = item.getUri();
			if (uri == null)
				uri = item.getAlternateUri();
			title = uri.getLastPathSegment();
		}
		if (title == null)
			title = "";
		return title;
	}

	/**
	 * Carries the page into the registry; objectId holds the HTML passed to
	 * newIntentToExtractDocument.
	 */
	private static class PendingDocument
	{
		private String objectId;

		private Uri uri;

		PendingDocument(String objectId, Uri uri)
		{
			this.objectId = objectId;
			this.uri = uri;
		}
	}

	private void updateDynamicButtons()
	{
		updateDownloadButtonEnabled();
		updateSelectAllButtons();
	}

	private void updateDownloadButtonEnabled()
	{
		Button button = (Button)findViewById(AppResources.ViewIds.downloadButton);
		// Enabled when at least one recorded position is checked.
		button.setEnabled(getListView().getCheckedItemPositions().indexOfValue(true) >= 0);
	}

	private void updateSelectAllButtons()
	{
		SectionAdapter adapter = (SectionAdapter)getListAdapter();
		if (adapter == null)
			return;
		// A non-null adapter means didCollectLinks has set sectionTuples. Passing a null button
		// makes each call find its header by tag, and headers not currently on screen are skipped.
		for (SectionState section : sectionTuples)
			updateSelectAllButton(section, null);
	}

	private void updateSelectAllButton(SectionState section, Button button)
	{
		updateSelectAllButton(section, button, 0);
	}

	/**
	 * A selectionState of 0 asks for it to be computed from the rows: any unchecked row gives 1
	 * (the button selects all), none gives 2 (it deselects all). For example, 3 rows with rows 0
	 * and 2 checked gives 1.
	 */
	private void updateSelectAllButton(SectionState section, Button button, int selectionState)
	{
		if (button == null)
		{
			View header = getListView().findViewWithTag(section);
			if (header != null)
				button = (Button)header.findViewById(AppResources.ViewIds.selectAllButton);
		}

		if (button == null)
			return;

		if (section.items.size() == 0)
			button.setVisibility(View.GONE);
		else
		{
			button.setVisibility(View.VISIBLE);

			if (selectionState == 0)
			{
				SectionAdapter adapter = (SectionAdapter)getListAdapter();
				int start = adapter.getPositionOf(section, true);
				int count = adapter.getSectionCount(section);
				ListView lv = getListView();
				for (int i = 0; i < count; ++i)
				{
					if (!lv.isItemChecked(start + i))
					{
						selectionState = 1;
						break;
					}
				}
				if (selectionState == 0)
					selectionState = 2;
			}
			assert selectionState == 1 || selectionState == 2;

			button.setText(selectionState == 2 ? AppResources.StringIds.button_deselect_all : AppResources.StringIds.button_select_all);
			button.setOnClickListener(createOnClickSelectAllButtonListener(section));

			// Saved so the click listener knows which action the button currently offers.
			section.selectionState = selectionState;
		}
	}

	private void selectAll(SectionState section)
	{
		checkAllItems(section, true);
	}

	private void deselectAll(SectionState section)
	{
		checkAllItems(section, false);
	}

	private void checkAllItems(SectionState section, boolean checked)
	{
		SectionAdapter adapter = (SectionAdapter)getListAdapter();

		int start = adapter.getPositionOf(section, true);
		int count = adapter.getSectionCount(section);
		ListView lv = getListView();
		for (int i = 0; i < count; ++i)
			lv.setItemChecked(start + i, checked);
		updateDownloadButtonEnabled();
		// The new state is passed in (2 after selecting, 1 after deselecting) so the rows are not
		// scanned again.
		updateSelectAllButton(section, null, checked ? 2 : 1);
	}

	private View.OnClickListener createOnClickSelectAllButtonListener(final SectionState section)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// State 0 means not yet computed, so a click then does nothing.
				switch (section.selectionState)
				{
				case 0:
					break;
				case 1:
					selectAll(section);
					break;
				case 2:
					deselectAll(section);
					break;
				}
			}
		};
	}

	private class SectionAdapter extends SectionedListAdapter
	{
		@Override
		protected View getSectionView(Object section, String value, View previousView, ViewGroup parent)
		{
			// A recycled header row is reused when offered; its tag is reset every time because
			// the row may have belonged to another section.
			ViewGroup row = (ViewGroup)previousView;
			if (row == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				row = (ViewGroup)inflater.inflate(AppResources.LayoutIds.links_header, parent, false);
			}
			row.setTag(section);

			TextView textView = (TextView)row.findViewById(AppResources.ViewIds.textView);
			textView.setText(value);

			Button selectAll = (Button)row.findViewById(AppResources.ViewIds.selectAllButton);
			updateSelectAllButton((SectionState)section, selectAll);

			TextView auxText = (TextView)row.findViewById(AppResources.ViewIds.auxTextView);
			SectionState sectionState = (SectionState)section;
			if (sectionState.auxText == null)
			{
				auxText.setVisibility(View.GONE);
			}
			else
			{
				auxText.setVisibility(View.VISIBLE);
				auxText.setText(sectionState.auxText);
			}
			return row;
		}
	}

	/**
	 * Per displayed section: its items, the select-all state (0 not computed, 1 some unchecked, 2
	 * all checked) and an optional description shown under the header.
	 */
	static class SectionState
	{
		ArrayList<MediaSource> items;

		int selectionState = 0;

		String auxText;
	}
}
