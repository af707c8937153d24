/*
 * Shows every image in the device's external media store in a multi-select grid so the user can
 * pick images to import. A CursorLoader queries the media store and hands its cursor to
 * ImageGridAdapter, which builds an ImageInfo for each cell and loads its thumbnail through a
 * Volley ImageLoader. Each tap toggles a cell, refreshes whether the Import menu item is enabled,
 * and reports the change to ImporterCallbacks. Choosing Import rereads the checked rows into
 * ImageInfo objects and passes them on with an ItemUncheckListener, so the receiver can clear
 * individual checks later. The callbacks come from the target fragment when it provides them,
 * otherwise from the hosting activity.
 */
package com.a.a.slideshow;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import app.playlist.Constants;
import app.playlist.util.ThumbnailUtil;
import app.playlist.volley.VolleyUtil;
import app.widget.CustomNetworkImageView;

import com.app.ui.BaseFragment;
import com.app.ui.res.AppResources;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import common.widget.ViewFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageImporterFragment extends BaseFragment {

    /**
     * Stays null until onCreateOptionsMenu runs, which is why setImportEnabled checks for null.
     */
    private MenuItem importMenuItem;

    public static interface ImporterCallbacks {

        /**
         * Called when the user checks or unchecks an item.
         */
        void onItemChecked(ImageImporterFragment frag, ImageInfo imageInfo, boolean checked,
                           SparseBooleanArray checkedPositions);

        /**
         * Called when the user selects the "Import" menu option.
         */
        void onImportRequested(ImageImporterFragment frag, List<ImageInfo> images,
                               ItemUncheckListener listener);

    }

    public static interface ItemUncheckListener {
        void onItemUnchecked(@NonNull ImageInfo imageInfo);
    }

    public static interface CallbacksProvider {
        ImporterCallbacks getCallbacks(ImageImporterFragment frag);
    }

    private static class ImageGridAdapter extends CursorAdapter {

        private ImageLoader imageLoader;

        /**
         * Shared by every cell. It finds the loading indicator among the image view's siblings,
         * shows it while the view has no bitmap and hides it once one is set.
         */
        private CustomNetworkImageView.OnImageBitmapSetListener imageSetListener = new CustomNetworkImageView.OnImageBitmapSetListener() {
            @Override
            public void onImageBitmapSet(NetworkImageView imageView, Bitmap bitmap) {
                View loadingIndicator = ViewFinder.find(
                        (View) imageView.getParent(),
                        AppResources.ViewIds.loading_indicator);
                if (bitmap == null) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                } else {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }
        };

        /**
         * Starts with no cursor, so the grid stays empty until the loader delivers one.
         */
        public ImageGridAdapter(Context ctx, ImageLoader imageLoader) {
            super(ctx, null, true);
            this.imageLoader = imageLoader;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A fresh ImageInfo is read on every bind and stored as a tag, so the click listener
            // can get the row's data from the clicked cell.
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.readFromCursor(cursor);
            view.setTag(AppResources.ViewIds.tag_image_info, imageInfo);
            CustomNetworkImageView imageView = (CustomNetworkImageView) ViewFinder.find(
                    view, AppResources.ViewIds.imageView);
            imageView.setOnImageSetListener(imageSetListener);
            String thumbUrl = imageInfo.thumbnailUri != null ?
                    imageInfo.thumbnailUri.toString() :
                    "x-thumbnail://mediastore.image.micro/" + imageInfo.id;
            ThumbnailUtil.setThumbnailUrl(imageLoader, imageView, thumbUrl);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return new ImageCellView(context);
        }
    }

    /**
     * Prefers a target fragment that implements CallbacksProvider. Otherwise the activity is cast
     * directly, so it must implement CallbacksProvider.
     */
    @Nullable
    private CallbacksProvider getCallbacksHost() {
        Fragment targetFrag = getTargetFragment();
        if (targetFrag instanceof CallbacksProvider) {
            return (CallbacksProvider) targetFrag;
        }
        return (CallbacksProvider) getActivity();
    }

    private ImporterCallbacks getCallbacks() {
        return getCallbacksHost().getCallbacks(this);
    }

    public static ImageImporterFragment newInstance() {
        ImageImporterFragment frag = new ImageImporterFragment();
        frag.setArguments(new Bundle());
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter must exist before the loader starts, because onLoadFinished passes the
        // cursor straight to it.
        imageLoader = VolleyUtil.createImageLoader(getActivity(), Constants.IMAGE_CACHE_SIZE);
        adapter = new ImageGridAdapter(getActivity(), imageLoader);
        View root = inflater.inflate(AppResources.LayoutIds.image_importer__fragment_grid,
                container, false);
        gridView = (GridView) root.findViewById(AppResources.ViewIds.gridView);
        gridView.setAdapter(adapter);
        // In multiple choice mode the grid tracks the checks itself and toggles them before the
        // click listener runs.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        gridView.setOnItemClickListener(itemClickListener);
        Bundle args = new Bundle();
        // onCreateOptionsMenu ignores the id and the bundle. If a loader with this id already
        // exists, its last cursor is delivered again.
        getLoaderManager().initLoader(0, args, loaderCallbacks);
        setActionBarTitle(AppResources.StringIds.slideshow__select_images);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.MenuIds.slideshow__image_importer_std_mode, menu);
        importMenuItem = menu.findItem(AppResources.ViewIds.menu_import);
        // Relies on gridView having been set in onCreateView. Calling it here restores the enabled
        // state whenever the menu is rebuilt.
        updateImportEnabled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == AppResources.ViewIds.menu_import) {
            requestImport();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void updateImportEnabled() {
        // Unchecked cells stay in the array as false entries, so its size cannot tell whether
        // anything is checked. For example, {3: false} has size 1 but still disables Import.
        boolean anyChecked = gridView.getCheckedItemPositions().indexOfValue(true) >= 0;
        setImportEnabled(anyChecked);
    }

    private void setImportEnabled(boolean enabled) {
        if (importMenuItem != null) {
            importMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Walks the checked positions in ascending order, so the images come out in grid order. Each
     * true entry moves the adapter's cursor to that row and reads a new ImageInfo.
     */
    private List<ImageInfo> getCheckedImages() {
        List<ImageInfo> images = new ArrayList<ImageInfo>();
        final SparseBooleanArray positions = gridView.getCheckedItemPositions();
        final Cursor cursor = adapter.getCursor();
        int len = positions.size();
        for (int i = 0; i < len; i++) {
            if (positions.valueAt(i)) {
                cursor.moveToPosition(positions.keyAt(i));
                ImageInfo info = new ImageInfo();
                info.readFromCursor(cursor);
                images.add(info);
            }
        }
        return images;
    }

    private void requestImport() {
        // Unchecking by the stored cursor position works because grid positions match cursor rows.
        // Recomputing the enabled state means that clearing the last checked image disables
        // Import.
        final ItemUncheckListener uncheckListener = new ItemUncheckListener() {
            @Override
            public void onItemUnchecked(@NonNull ImageInfo imageInfo) {
                gridView.setItemChecked(imageInfo.position, false);
                updateImportEnabled();
            }
        };
        getCallbacks().onImportRequested(ImageImporterFragment.this, getCheckedImages(),
                uncheckListener);
    }

    /**
     * Container class with information about an image.
     */
    public static class ImageInfo {

        /**
         * The image position in the cursor.
         */
        int position;

        /**
         * The image id.
         */
        long id;

        /**
         * The image data URI.
         */
        Uri dataUri;

        /**
         * The image thumbnail URI.
         */
        Uri thumbnailUri;

        /**
         * The image orientation.
         */
        int orientation;

        void readFromCursor(Cursor cursor) {
            position = cursor.getPosition();
            id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            orientation = cursor.getInt(cursor.getColumnIndex(Media.ORIENTATION));
            Uri dataUri;
            String data = cursor.getString(cursor.getColumnIndex(Media.DATA));
            dataUri = TextUtils.isEmpty(data) ? null : Uri.parse(data);
            if (dataUri != null && (dataUri.getScheme() == null)) {
                dataUri = Uri.fromFile(new File(data));
            }
            this.dataUri = dataUri;
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            bindCursor(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // With no selection, every external image is returned, sorted by bucket display name
            // so images from one folder sit together.
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection;
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };
            return new CursorLoader(getActivity(), contentUri,
                    projection, null, null,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        }

        public void bindCursor(Loader<Cursor> loader, Cursor cursor) {
            // changeCursor closes the previous cursor.
            adapter.changeCursor(cursor);
            getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Unlike changeCursor, swapCursor leaves the old cursor open, because the loader owns
            // it and closes it itself.
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            ImageInfo imageInfo = (ImageInfo) view.getTag(AppResources.ViewIds.tag_image_info);
            // Because the grid has already applied this tap's toggle, this is the new state.
            boolean isChecked = gridView.isItemChecked(pos);
            updateImportEnabled();
            getCallbacks().onItemChecked(
                    ImageImporterFragment.this, imageInfo, isChecked, gridView.getCheckedItemPositions());
        }
    };

    private ImageGridAdapter adapter;
    private ImageLoader imageLoader;
    private GridView gridView;
}
