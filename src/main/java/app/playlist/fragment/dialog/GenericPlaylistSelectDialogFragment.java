package app.playlist.fragment.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;
import app.widget.AbsGenericSelectDialogFragment;

import com.app.ui.res.AppResources;

/**
 * Asks for a playlist, optionally offering to create a new one. The delegate comes from the
 * target fragment, else the activity; it gets null when the user cancels.
 */
public class GenericPlaylistSelectDialogFragment extends AbsGenericSelectDialogFragment {

    public interface Delegate {
        void onSelectPlaylist(GenericPlaylistSelectDialogFragment fragment, Playlist playlist);
    }

    public interface DelegateProvider {
        Delegate getDelegate(GenericPlaylistSelectDialogFragment fragment);
    }

    public static GenericPlaylistSelectDialogFragment newInstance(boolean createAllowed) {
        Bundle args = new Bundle();
        args.putBoolean("createAllowed", createAllowed);
        GenericPlaylistSelectDialogFragment fragment = new GenericPlaylistSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Delegate getDelegate() {
        // The target fragment is used when it provides a delegate; otherwise the activity must
        // implement DelegateProvider, or the cast throws.
        Object provider = getTargetFragment() instanceof DelegateProvider ? getTargetFragment() : getActivity();
        return ((DelegateProvider) provider).getDelegate(this);
    }

    @Override
    protected void onSelectItem(int position) {
        // -2 opens the create prompt and -1 reports null as a cancel; any other value is a cursor
        // row.
        if (position == -2) {
            askNameAndCreate(getDelegate());
        } else if (position == -1) {
            getDelegate().onSelectPlaylist(this, null);
        } else {
            Cursor c = getCursor();
            c.moveToPosition(position);
            // Columns 0 and 1 are read as id and name, in the order
            // openCursorForPlaylistIdentifiersAndTitles selects them.
            getDelegate().onSelectPlaylist(this, new Playlist(c.getLong(0), c.getString(1)));
        }
    }

    private void askNameAndCreate(final Delegate delegate) {
        View view = View.inflate(getActivity(), AppResources.LayoutIds.playlist__dialog_playlist_create, null);
        final EditText nameView = (EditText) view.findViewById(AppResources.ViewIds.playlist_name);
        // Captured for the click listener, where this is the listener.
        final GenericPlaylistSelectDialogFragment fragment = this;
        new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.playlist__new_playlist)
                .setView(view)
                .setPositiveButton(AppResources.StringIds.playlist__create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameView.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            // A blank or whitespace-only name creates nothing and reports null, as
                            // a cancel does.
                            delegate.onSelectPlaylist(fragment, null);
                            return;
                        }
                        // Uses the view's context, which stays set even if the fragment has
                        // detached by the time of the tap.
                        long id = PlaylistUtil.create(nameView.getContext(), name);
                        delegate.onSelectPlaylist(fragment, new Playlist(id, name));
                    }
                })
                .setNegativeButton(AppResources.StringIds.playlist__cancel, null)
                .show();
    }

    @Override
    protected Cursor openCursor() {
        return PlaylistUtil.openCursorForPlaylistIdentifiersAndTitles(getActivity());
    }

    @Override
    protected String getCursorLabelColumn() {
        return "name";
    }

    @Override
    protected CharSequence getCancelButtonTitle() {
        return getString(AppResources.StringIds.playlist__cancel);
    }

    @Override
    protected CharSequence getCreateButtonTitle() {
        // null when createAllowed is false, so no create entry is offered.
        return getArguments().getBoolean("createAllowed") ? getString(AppResources.StringIds.playlist__new_playlist) : null;
    }

    @Override
    protected CharSequence getDialogTitle() {
        return getString(AppResources.StringIds.playlist__select_playlist);
    }
}
