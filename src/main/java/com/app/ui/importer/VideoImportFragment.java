/*
 * Lists device videos from a loader-backed cursor and imports them into a playlist. Tapping a row
 * asks the host activity's OptionCallback for a choice: 0 plays the video and 1 imports that row.
 * Selection mode, started from the toolbar or the menu, switches the ListView to multiple choice,
 * and its import action imports every checked row. With no target playlist id (0), a playlist
 * picker is shown first. The picker's request code tells the delegate which import to run: 0 for
 * the checked rows, 1 for a single row whose position travels in "userData". Imports run as
 * ImportJob steps inside a non-cancelable progress dialog, and each step unchecks its row once
 * that row is imported.
 */
package com.app.ui.importer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.playlist.Constants;
import app.playlist.entity.Playlist;
import app.playlist.fragment.dialog.GenericPlaylistSelectDialogFragment;
import app.playlist.util.VideoItemViewBinder;
import app.playlist.volley.VolleyUtil;
import app.playlist.widget.CheckableFrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.app.ui.BaseFragment;
import com.app.ui.FeatureFlags;
import com.app.ui.StepTracker;
import com.app.ui.TitleBarHelper;
import com.app.ui.ads.ChoiceListener;
import com.app.ui.res.AppResources;

public class VideoImportFragment extends BaseFragment
  implements GenericPlaylistSelectDialogFragment.DelegateProvider
{
  private static final String TAG = VideoImportFragment.class.getSimpleName();
  private ListView listView;
  private VideoListAdapter adapter;
  /**
   * Created in onCreateView before initLoader, because onCreateLoader builds the cursor loader
   * from it.
   */
  private VideoLoader videoLoader;

  TitleBarHelper toolbar;
  private View toolbarTop;

  private View toolbarItems;

  private View selectionToolbarItems;
  private ImageLoader imageLoader;
  /**
   * A value of 0 means no target was given, so each import first asks the user to pick a playlist.
   */
  private long playlistId;
  /**
   * Non-null only while selection mode is active. onDestroyActionMode clears it.
   */
  private ActionMode actionMode;

  private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
  {
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
      return VideoImportFragment.this.getVideoLoader().createLoader(VideoImportFragment.this.getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
      updateCursor(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
      if (VideoImportFragment.this.adapter != null)
        VideoImportFragment.this.adapter.swapCursor(null);
      VideoImportFragment.this.setSelectionButtonVisible(false);
    }

    // changeCursor swaps in the new rows. The selection button appears only when there is at least
    // one row, and the loading indicator is hidden whether or not the adapter exists.
    public void updateCursor(Loader<Cursor> loader, Cursor cursor)
    {
      if (VideoImportFragment.this.adapter != null)
      {
        VideoImportFragment.this.adapter.changeCursor(cursor);
        VideoImportFragment.this.setSelectionButtonVisible(VideoImportFragment.this.adapter.getCount() > 0);
      }
      VideoImportFragment.this.getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
    }
  };
  /**
   * Ignored in selection mode, where a tap only toggles the row's check. Any choice other than 0
   * or 1 does nothing.
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {
      if (!VideoImportFragment.this.adapter.isSelectionMode())
        VideoImportFragment.this.getHostDelegate().onOptionSelected(new ChoiceListener()
        {
          @Override
          public void onChoice(int choice)
          {
            if (choice == 0)
              VideoImportFragment.this.playVideo(position);
            else if (choice == 1)
              VideoImportFragment.this.importItem(position);
          }
        });
    }
  };
  private ActionMode.Callback actionModeCallback = new ActionMode.Callback()
  {
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
      if (item.getItemId() == AppResources.ViewIds.menu_import)
      {
        VideoImportFragment.this.importSelected();
        return true;
      }
      return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
      mode.getMenuInflater().inflate(AppResources.MenuIds.playlist__video_importer_selection_mode, menu);
      // 2 is ListView.CHOICE_MODE_MULTIPLE, so taps now build up the checked positions that
      // importSelected reads.
      VideoImportFragment.this.listView.setChoiceMode(2);
      VideoImportFragment.this.adapter.setSelectionMode(true);
      return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
      VideoImportFragment.this.actionMode = null;
      // Unchecks each checked row before leaving multiple choice, so the next selection session
      // starts empty.
      SparseBooleanArray checkedPositions = VideoImportFragment.this.listView.getCheckedItemPositions();
      int size = checkedPositions.size();
      for (int index = 0; index < size; index++)
        if (checkedPositions.valueAt(index))
          VideoImportFragment.this.listView.setItemChecked(checkedPositions.keyAt(index), false);
      VideoImportFragment.this.listView.setChoiceMode(0);
      VideoImportFragment.this.adapter.setSelectionMode(false);
      // 0 is View.VISIBLE. This restores the top toolbar that enterSelectionMode hid with GONE
      // (8).
      VideoImportFragment.this.toolbar.setVisibilityFor(VideoImportFragment.this.toolbarTop, 0);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
      return false;
    }
  };
  /**
   * Runs the import the picker was opened for. Request code 0 comes from importSelected and
   * imports all checked rows. Request code 1 comes from importItem and imports the single position
   * stored in the picker's "userData" bundle. A null playlist imports nothing.
   */
  private GenericPlaylistSelectDialogFragment.Delegate delegate = new GenericPlaylistSelectDialogFragment.Delegate()
  {
    @Override
    public void onSelectPlaylist(GenericPlaylistSelectDialogFragment fragment, Playlist playlist)
    {
      if (playlist != null)
      {
        int requestCode = fragment.getTargetRequestCode();
        if (requestCode == 0)
        {
          VideoImportFragment.this.importCheckedTo(playlist.id);
        }
        else if (requestCode == 1)
        {
          int position = fragment.getArguments().getBundle("userData").getInt("position");
          SparseBooleanArray positions = new SparseBooleanArray(1);
          positions.put(position, true);
          VideoImportFragment.this.importVideos(playlist.id, positions);
        }
      }
    }
  };

  @Override
  protected String getTrackerScreenName()
  {
    return "VideoImportFragment";
  }

  /**
   * The host activity must implement DelegateHost; otherwise this cast throws ClassCastException.
   */
  private DelegateHost getDelegateHost()
  {
    return (DelegateHost)getActivity();
  }

  private OptionCallback getHostDelegate()
  {
    return getDelegateHost().getDelegate(this);
  }

  private VideoLoader getVideoLoader()
  {
    return this.videoLoader;
  }

  public static VideoImportFragment newInstance()
  {
    return newInstance(0L, null);
  }

  public static VideoImportFragment newInstance(long playlistId)
  {
    return newInstance(playlistId, null);
  }

  /**
   * A playlistId of 0 makes each import ask for a playlist. A non-null name becomes the action bar
   * title.
   */
  public static VideoImportFragment newInstance(long playlistId, String playlistName)
  {
    VideoImportFragment fragment = new VideoImportFragment();
    Bundle args = new Bundle();
    // onCreateView reads this argument back under the same key spelling, so the two must stay
    // identical.
    args.putLong("platlistId", playlistId);
    args.putString("playlistName", playlistName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  /**
   * Moves the shared adapter cursor to the row and reads it with freshly mapped columns. A
   * file-backed row is opened through a file URI. If no app can view the type, the
   * ActivityNotFoundException is caught and nothing happens.
   */
  private void playVideo(int position)
  {
    this.adapter.getCursor().moveToPosition(position);
    VideoCursorReader.VideoInfo info = VideoCursorReader.readVideoInfo(this.adapter.getCursor(), null);
    Uri uri = info.uri != null ? info.uri : Uri.fromFile(info.file);
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setDataAndType(uri, info.mimeType);
    try
    {
      startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.playlistId = getArguments().getLong("platlistId", 0L);
    this.videoLoader = new VideoLoader(getActivity());
    this.imageLoader = VolleyUtil.createImageLoader(getActivity(), Constants.IMAGE_CACHE_SIZE);
    // The adapter starts with no cursor. Rows appear once the loader delivers one to updateCursor.
    this.adapter = new VideoListAdapter(getActivity(), null, this.imageLoader, this.videoLoader);
    this.adapter.setCheckListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked)
      {
        VideoImportFragment.this.refreshImportState();
      }
    });
    View view = inflater.inflate(AppResources.LayoutIds.playlist__fragment_video_importer_wrapped, container, false);
    this.listView = (ListView)view.findViewById(AppResources.ViewIds.listview);
    this.listView.setAdapter(this.adapter);
    this.listView.setChoiceMode(0);
    this.listView.setOnItemClickListener(this.itemClickListener);
    this.listView.setEmptyView(view.findViewById(android.R.id.empty));
    // Started only after the adapter is set on the list, so updateCursor finds it when the first
    // load finishes.
    getLoaderManager().initLoader(0, null, this.loaderCallbacks);
    if (getArguments().getString("playlistName") != null)
      setActionBarTitle(getArguments().getString("playlistName"));
    this.toolbar = new TitleBarHelper(this);
    this.toolbar.inflateTitleBar(inflater, FeatureFlags.getInstance().getToolbarBottomRes(),
        (ViewGroup)view.findViewById(AppResources.ViewIds.toolbar_container));
    view.findViewById(AppResources.ViewIds.backButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        VideoImportFragment.this.goBack();
      }
    });
    this.toolbarTop = view.findViewById(AppResources.ViewIds.toolbar_top);
    this.toolbar.setupTitleBar(this.toolbarTop);
    this.toolbarItems = this.toolbarTop.findViewById(AppResources.ViewIds.toolbarItems_std);
    this.toolbar.setVisibilityFor(this.toolbarItems, 0);
    this.toolbar.setClickAction(this.toolbarTop.findViewById(AppResources.ViewIds.backButton), new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        VideoImportFragment.this.goBack();
      }
    });
    // At this point the adapter has no cursor, so the count is 0 and the button starts GONE.
    // updateCursor shows it once rows arrive.
    this.toolbar.wrapView(this.toolbarTop.findViewById(AppResources.ViewIds.enterSelectionModeButton)).setVisibility(this.adapter.getCount() > 0 ? View.VISIBLE : View.GONE)
        .setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        VideoImportFragment.this.enterSelectionMode();
      }
    });
    this.selectionToolbarItems = this.toolbarTop.findViewById(AppResources.ViewIds.toolbarItems_selection);
    // 8 is View.GONE. The selection items stay hidden in standard mode.
    this.toolbar.setVisibilityFor(this.selectionToolbarItems, 8);
    return view;
  }

  private void setSelectionButtonVisible(boolean visible)
  {
    this.toolbar.wrapView(this.toolbarItems.findViewById(AppResources.ViewIds.enterSelectionModeButton)).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void goBack()
  {
    finish();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(AppResources.MenuIds.playlist__video_importer_std_mode, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == AppResources.ViewIds.menu_import)
    {
      enterSelectionMode();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The action-mode callback switches the list to multiple choice. Hiding the top toolbar leaves
   * the action mode bar as the only set of controls.
   */
  private void enterSelectionMode()
  {
    this.actionMode = startActionMode(this.actionModeCallback);
    this.toolbar.setVisibilityFor(this.toolbarTop, 8);
    refreshImportState();
  }

  @Override
  public GenericPlaylistSelectDialogFragment.Delegate getDelegate(GenericPlaylistSelectDialogFragment fragment)
  {
    return this.delegate;
  }

  private void refreshImportState()
  {
    onSelectionChanged(this.listView.getCheckedItemPositions().indexOfValue(true) > 0);
  }

  private void onSelectionChanged(boolean hasSelection)
  {
  }

  // Copies only the positions that are actually checked
  private SparseBooleanArray copyCheckedPositions(SparseBooleanArray checkedPositions)
  {
    SparseBooleanArray copy = new SparseBooleanArray();
    int size = checkedPositions.size();
    for (int index = 0; index < size; index++)
      if (checkedPositions.valueAt(index))
        copy.put(checkedPositions.keyAt(index), true);
    return copy;
  }

  /**
   * Does nothing when no row is checked. Otherwise it imports straight into the given playlist, or
   * opens the picker with request code 0 when no playlist was given.
   */
  private void importSelected()
  {
    if (this.listView.getCheckedItemPositions().indexOfValue(true) >= 0)
    {
      if (this.playlistId > 0L)
      {
        importCheckedTo(this.playlistId);
      }
      else
      {
        GenericPlaylistSelectDialogFragment fragment = GenericPlaylistSelectDialogFragment.newInstance(true);
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "playlist");
      }
    }
  }

  /**
   * With no target playlist, the row position is stored in the picker's own arguments under
   * "userData", and request code 1 lets the delegate read it back after the user chooses a
   * playlist.
   */
  private void importItem(int position)
  {
    if (this.playlistId > 0L)
    {
      SparseBooleanArray positions = new SparseBooleanArray();
      positions.put(position, true);
      importVideos(this.playlistId, positions);
    }
    else
    {
      Bundle userData = new Bundle();
      userData.putInt("position", position);
      GenericPlaylistSelectDialogFragment fragment = GenericPlaylistSelectDialogFragment.newInstance(true);
      Bundle args = fragment.getArguments();
      args.putBundle("userData", userData);
      fragment.setArguments(args);
      fragment.setTargetFragment(this, 1);
      fragment.show(getFragmentManager(), "playlist");
    }
  }

  private void importCheckedTo(long targetPlaylistId)
  {
    importVideos(targetPlaylistId, copyCheckedPositions(this.listView.getCheckedItemPositions()));
  }

  /**
   * Builds a progress dialog, wraps the import in an ImportJob with one step per key of positions,
   * and starts it. The adapter's cursor is shared by describeStep and every step, each of which
   * moves it to its own row before reading.
   */
  private void importVideos(final long targetPlaylistId, final SparseBooleanArray positions)
  {
    final Cursor cursor = this.adapter.getCursor();
    final VideoLoader loader = new VideoLoader(getActivity());
    VideoCursorReader.mapColumns(new VideoCursorReader.ColumnIndexes(), cursor);
    View view = View.inflate(getActivity(), AppResources.LayoutIds.playlist__dialog_import_progress, null);
    // Not cancelable, so the dialog closes only through hideProgress.
    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setView(view).create();
    TextView titleView = (TextView)view.findViewById(AppResources.ViewIds.title);
    TextView progressTextView = (TextView)view.findViewById(AppResources.ViewIds.progressText);
    ProgressBar progressBar = (ProgressBar)view.findViewById(AppResources.ViewIds.progressBar);
    final ImportProgressHelper progress = new ImportProgressHelper(getActivity(), dialog, titleView, progressTextView, progressBar)
    {
      @Override
      protected CharSequence describeStep(int index)
      {
        // Step index maps to a list row through keyAt. For positions {3, 8}, step 1 describes row
        // 8.
        int position = positions.keyAt(index);
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("title"));
      }
    };
    // Captured in a final local so the inner callbacks can uncheck rows after this method returns.
    final ListView list = this.listView;
    ImportJob job = new ImportJob(positions.size(), new ImportJob.ImportCallback()
    {
      @Override
      public void onImport(final int index, final StepTracker.StepCallback stepCallback)
      {
        final int position = positions.keyAt(index);
        cursor.moveToPosition(position);
        // loadVideo reads whatever row the cursor is on, so the moveToPosition call just above it
        // must come first.
        VideoLoader.VideoItem item = loader.loadVideo(cursor);
        loader.importVideo(targetPlaylistId, item, new VideoLoader.ImportCallback()
        {
          @Override
          public void onImported(long videoId)
          {
            // Completion is reported only from the import callback, so the tracker advances one
            // step per finished import.
            stepCallback.onComplete(index, true);
            list.setItemChecked(position, false);
          }
        });
      }
    });
    progress.setTracker(job);
    view.findViewById(AppResources.ViewIds.cancelButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        progress.pause();
        // The dialog is not cancelable and a paused tracker never finishes, so it is closed here.
        progress.hideProgress();
      }
    });
    // The progress helper is both given the tracker and registered as its listener before the
    // dialog is shown and the steps begin.
    job.setListener(progress);
    dialog.show();
    job.start();
  }

  /**
   * Adds dismissal of the import dialog to the shared progress display. Subclasses supply the
   * per-step label.
   */
  private static abstract class ImportProgressHelper extends StepTracker.ProgressDisplay
  {
    private AlertDialog dialog;

    public ImportProgressHelper(Context context, AlertDialog dialog, TextView titleView, TextView progressTextView, ProgressBar progressBar)
    {
      super(context, titleView, progressTextView, progressBar);
      this.dialog = dialog;
    }

    @Override
    protected CharSequence formatFinishMessage(Context context, int count)
    {
      // The count is inserted into the localized template, for example 3 for three imported items.
      return String.format(context.getString(AppResources.StringIds.playlist__imported_N_items), Integer.valueOf(count));
    }

    @Override
    protected void hideProgress()
    {
      // Dismisses at most once. Setting the dialog to null makes later calls, such as one from the
      // cancel button after finishing, do nothing.
      if ((this.dialog != null) && (this.dialog.isShowing()))
        this.dialog.dismiss();
      this.dialog = null;
    }
  }

  /**
   * Binds video rows and shows each row's checkbox only in selection mode. The third super
   * argument, true, turns on CursorAdapter's auto-requery.
   */
  public static class VideoListAdapter extends CursorAdapter
  {
    private VideoImportFragment.VideoListAdapter.ItemColumns itemColumns;
    private CompoundButton.OnCheckedChangeListener checkChangedListener;
    private boolean selectionMode;
    private ImageLoader imageLoader;

    public VideoListAdapter(Context context, Cursor cursor, ImageLoader imageLoader, VideoLoader videoLoader)
    {
      super(context, cursor, true);
      this.imageLoader = imageLoader;
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener)
    {
      this.checkChangedListener = listener;
    }

    private ItemColumns toItemColumns(Cursor cursor)
    {
      ItemColumns columns = new ItemColumns();
      columns.cursor = cursor;
      VideoCursorReader.mapColumns(columns, cursor);
      return columns;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
      long noDuration = -1L;
      // Column indexes are cached per cursor
      if ((this.itemColumns == null) || (this.itemColumns.cursor != cursor))
        this.itemColumns = toItemColumns(cursor);
      VideoCursorReader.VideoInfo info = VideoCursorReader.readVideoInfo(cursor, this.itemColumns);
      String thumbnailUrl = info.file != null
          ? Uri.parse("x-thumbnail://localhost.video/").buildUpon().path(info.file.getAbsolutePath()).build()
          .toString() : null;
      // A size of 0 or less is passed as -1. Duration is converted from milliseconds to seconds,
      // so 125000 becomes 125, and a duration of 0 or less is passed as -1. Selection mode hides
      // the play button and shows the checkbox.
      new VideoItemViewBinder().thumbnailUrl(thumbnailUrl).title(info.title).authorName(info.artist).filesize(info.size > 0L ? info.size : -1L)
          .videoDimension(info.width, info.height).duration((int)(info.duration > 0L ? info.duration / 1000L : noDuration)).playButtonHidden(this.selectionMode)
          .menuButtonHidden(true).checkboxHidden(!this.selectionMode).reorderControlHidden(true).bind(view, this.imageLoader);
      CheckBox checkBox = (CheckBox)view.findViewById(AppResources.ViewIds.checkbox);
      // The listener is reattached on every bind because row views are reused. It forwards to
      // whichever check listener is set at the time of the change.
      if (checkBox != null)
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
          @Override
          public void onCheckedChanged(CompoundButton button, boolean isChecked)
          {
            if (VideoImportFragment.VideoListAdapter.this.checkChangedListener != null)
              VideoImportFragment.VideoListAdapter.this.checkChangedListener.onCheckedChanged(button, isChecked);
          }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
      return new CheckableFrameLayout(context, AppResources.LayoutIds.playlist__element_playlist_video_item, AppResources.ViewIds.checkbox);
    }

    public void setSelectionMode(boolean selectionMode)
    {
      // Notifies only on a real change, so all visible rows rebind with the new checkbox and
      // play-button visibility.
      if (this.selectionMode != selectionMode)
      {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
      }
    }

    public boolean isSelectionMode()
    {
      return this.selectionMode;
    }

    /**
     * Remembers which cursor these indexes were mapped from, for the cache check in bindView.
     */
    private static class ItemColumns extends VideoCursorReader.ColumnIndexes
    {
      Cursor cursor;
    }
  }

  /**
   * Implemented by the host side to show the per-row options and report the picked index through
   * the ChoiceListener.
   */
  public static abstract interface OptionCallback
  {
    public abstract void onOptionSelected(ChoiceListener listener);
  }

  /**
   * The hosting activity must implement this. The fragment casts getActivity() to it to get its
   * OptionCallback.
   */
  public static abstract interface DelegateHost
  {
    public abstract VideoImportFragment.OptionCallback getDelegate(VideoImportFragment fragment);
  }
}
