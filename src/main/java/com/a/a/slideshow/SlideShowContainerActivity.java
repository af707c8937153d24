/*
 * Hosts the slide show screens: a master fragment with no view plus one content fragment, which is
 * either the slide show index or the image picker, chosen by an intent extra. The activity also
 * acts as the master fragment's delegate provider. It shows each fragment the master asks for
 * through presentFragment. On recreation it keeps the restored fragments and builds nothing new.
 */
package com.a.a.slideshow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import app.SlideShowActivity;

import com.app.ui.BaseActivity;
import com.app.ui.BaseFragment;
import com.app.ui.res.AppResources;

/**
 * An activity that serves as a container for the slide show-related fragments.
 */
public class SlideShowContainerActivity extends BaseActivity
        implements SlideShowMasterFragment.DelegateProvider {

    private static final int INITIAL_FRAGMENT_INDEX = 0;
    private static final int INITIAL_FRAGMENT_IMAGE_PICKER = 1;

    private static final String EXTRA_INITIAL_FRAGMENT = "initialFragment";

    private SlideShowMasterFragment masterFragment;

    public static Intent newIntent(Context ctx) {
        return newIntent(ctx, InitialFragment.INDEX);
    }

    /**
     * The intent targets SlideShowActivity and carries the enum's integer code, which
     * getInitialFragmentCode reads back.
     */
    public static Intent newIntent(Context ctx, InitialFragment initialFragment) {
        Intent i = new Intent(ctx, SlideShowActivity.class);
        i.putExtra(EXTRA_INITIAL_FRAGMENT, initialFragment.code);
        return i;
    }

    /**
     * Each code must stay distinct and match a case of the switch in onCreate, because intents
     * carry only the integer.
     */
    public static enum InitialFragment {
        INDEX(INITIAL_FRAGMENT_INDEX),
        IMAGE_PICKER(INITIAL_FRAGMENT_IMAGE_PICKER);

        final public int code;

        InitialFragment(int code) {
            this.code = code;
        }
    }

    /**
     * A missing intent or a missing extra both fall back to the index.
     */
    private int getInitialFragmentCode() {
        Intent i = getIntent();
        return i != null ?
                i.getIntExtra(EXTRA_INITIAL_FRAGMENT, INITIAL_FRAGMENT_INDEX) :
                INITIAL_FRAGMENT_INDEX;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started with the application context on every creation, including recreation from saved
        // state.
        GarbageCollector.getInstance().start(getApplicationContext());

        setContentView(AppResources.LayoutIds.generic_fragment_container_with_toolbar_ab);

        setActionBar(AppResources.ViewIds.toolbar_ab);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Recreated from saved state, the fragment manager restores the master and content
        // fragments itself.
        masterFragment = (SlideShowMasterFragment) getSupportFragmentManager().findFragmentByTag("master");
        if (masterFragment != null) {
            return;
        }
        masterFragment = SlideShowMasterFragment.newInstance();

        BaseFragment frag;
        String fragTag;

        // For example, code 1 opens the picker under the tag "picker". Any unknown code falls
        // through to the index.
        switch (getInitialFragmentCode()) {
            case INITIAL_FRAGMENT_IMAGE_PICKER:
                frag = masterFragment.getPicker();
                fragTag = "picker";
                break;
            case INITIAL_FRAGMENT_INDEX:
            default:
                frag = masterFragment.getListener();
                fragTag = "index";
                break;
        }

        // The master fragment has no view, so it is added without a container. Reordering lets the
        // master become active before the content fragment that targets it.
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .add(0, masterFragment, "master")
                .add(AppResources.ViewIds.fragmentContainer, frag, fragTag)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes this activity, returning to whatever screen is below it.
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public SlideShowMasterFragment.FragmentHandler getDelegate(SlideShowMasterFragment frag) {
        // The delegate is created on first request, and the same instance is returned for every
        // master fragment.
        if (masterFragmentDelegate == null) {
            masterFragmentDelegate = new MasterFragmentDelegate();
        }
        return masterFragmentDelegate;
    }

    private MasterFragmentDelegate masterFragmentDelegate;

    private class MasterFragmentDelegate implements SlideShowMasterFragment.FragmentHandler {

        @Override
        public void showFragment(@NonNull Fragment fragment) {
            presentFragment(fragment, true);
        }
    }
}
