/*
 * Screen where the user chooses a media source, either a browser or a typed URL, above an embedded
 * download history list. Both choices end in the host's ChoiceDelegate.onChoice, where a null URL
 * means the browser. The delegate is looked up again on every choice, from the target fragment
 * when it provides one and otherwise from the activity. The back button closes the screen.
 */
package com.app.ui.chooser;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.a.a.picker.ItemPicker;
import com.app.downloads.DownloadListFragment;
import com.app.ui.res.R;
import com.app.ui.BaseFragment;
import com.app.ui.FeatureFlags;
import com.app.ui.TitleBarHelper;
import com.app.ui.UrlDialog;

public class SourceChooserFragment extends BaseFragment {
    public interface DelegateProvider {
        ChoiceDelegate getDelegate(SourceChooserFragment fragment);
    }

    public interface ChoiceDelegate {
        /**
         * @param url null means browser
         */
        void onChoice(SourceChooserFragment fragment, String url);
    }

    /**
     * Prefers the target fragment; otherwise the activity must implement DelegateProvider or the
     * cast throws ClassCastException.
     */
    private DelegateProvider getHostDelegate() {
        Fragment target = getTargetFragment();
        if (target instanceof DelegateProvider) {
            return (DelegateProvider) target;
        } else {
            return (DelegateProvider) getActivity();
        }
    }

    /**
     * Not cached, so each choice follows the current target fragment or activity.
     */
    private ChoiceDelegate getChoiceDelegate() {
        return getHostDelegate().getDelegate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the action bar is hidden again after returning to this screen.
        setActionBarHidden(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clipbox__second_screen, container, false);

        // toolbar
        new TitleBarHelper(this).inflateTitleBar(inflater, FeatureFlags.getInstance().getToolbarBottomRes(),
                (ViewGroup) view.findViewById(R.id.toolbar_container));

        // link list
        final ListView listView = (ListView) view.findViewById(R.id.listView);
        // Each picker entry carries the Runnable that a list click will run.
        final ItemPicker<Runnable> picker = new ItemPicker<>(getActivity());
        picker.addItem(R.drawable.clipbox__browser, R.string.clipbox__browser, new Runnable() {
            @Override
            public void run() {
                chooseBrowser();
            }
        });
        picker.addItem(R.drawable.clipbox__url, R.string.clipbox__url, new Runnable() {
            @Override
            public void run() {
                chooseUrl();
            }
        });
        listView.setAdapter(picker.createAdapter(getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs the action stored for the clicked position.
                picker.getItem(i).run();
            }
        });

        // buttons
        bindClick(R.id.back, view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // history list
        DownloadListFragment fragment = new DownloadListFragment();
        // A new history fragment replaces whatever history_container holds each time the view is
        // created.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.history_container, fragment).commit();

        return view;
    }

    /**
     * Skips the binding silently when the layout has no view with that id.
     */
    private void bindClick(int buttonId, View view, View.OnClickListener listener) {
        View button = view.findViewById(buttonId);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    private void chooseBrowser() {
        // A null URL tells the delegate the browser was chosen.
        getChoiceDelegate().onChoice(this, null);
    }

    private void chooseUrl() {
        AlertDialog dialog = new UrlDialog(getActivity().getLayoutInflater())
                .setDefaultUrl("http://")
                .setPrompt(R.string.clipbox__url_dialog_prompt)
                .setCallback(new UrlDialog.UrlCallback() {
                    @Override
                    public void onUrlSubmitted(String url) {
                        getChoiceDelegate().onChoice(SourceChooserFragment.this, url);
                    }
                })
                .buildDialog()
                .setTitle(R.string.clipbox__url_dialog_title)
                .create();
        // Tapping outside the dialog dismisses it without a choice.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void close() {
        finish();
    }
}
