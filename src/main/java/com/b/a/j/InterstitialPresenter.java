/*
 * Shows one interstitial in a dialog and then tears it down. The constructor builds a hidden view
 * tree for the chosen style. The owner then sets the ad image, the click URI and optionally the
 * close image before calling show, which fills in a default close icon, opens an
 * InterstitialDialog and plays the in animation. A tap on the image or on the close button leads
 * to finish, which dismisses the dialog, reports the dismissal and detaches the views, after which
 * the presenter cannot be shown again.
 */
package com.b.a.j;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class InterstitialPresenter {
    private InterstitialDialog dialog;
    private ViewGroup container;
    private ImageView adImage;
    private ImageView closeButton;

    private InterstitialAd2 ad;
    private InterstitialOptions options;
    private Activity activity;

    private InterstitialListener listener;

    private Uri clickUri;
    private InterstitialPresenter() { /*no-op*/}

    public InterstitialPresenter(InterstitialAd2 ad, InterstitialOptions options) {
        this.ad = ad;
        // A null options falls back to the OVERLAY default, and a null listener to one that
        // ignores every call, so later code uses both without null checks.
        this.options = (options != null) ? options : new InterstitialOptions();
        this.activity = ad.getActivity();
        this.listener = ad.getListener();

        if (listener == null) {
            listener = new NoOpListener();
        }

        // The views are built here, so the setters below can be called right after construction.
        buildViews();
    }

    public void setAdDrawable(Drawable drawable) {
        adImage.setImageDrawable(drawable);

        // Only OVERLAY sizes the image view. The intrinsic size is treated as dip, so a 300x250
        // image at density 2 gets a 600x500 px view; full-screen keeps its match-parent size.
        if (options.style == InterstitialOptions.Style.OVERLAY) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, metrics);
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, metrics);

            ViewGroup.LayoutParams lp = adImage.getLayoutParams();
            lp.width = w;
            lp.height = h;
            adImage.setLayoutParams(lp);
        }
    }

    public void setCloseDrawable(Drawable drawable) {
        closeButton.setImageDrawable(drawable);
    }

    public void setClickUri(Uri uri) {
        clickUri = uri;
    }

    public void show() {
        // Must run before isReady, which needs a close image.
        ensureCloseButton();

        if (isReady()) {
            //Show dialog and bring up the ad's view in it.
            if (activity.isFinishing()) {
                Log.w("InterstitialAd", "unable to show an ad -- the activity is not running");
            } else {
                InterstitialDialog dialog = new InterstitialDialog(activity);
                ViewGroup container = dialog.getContainer();
                container.setBackgroundColor(options.backgroundColor);
                // The built tree goes inside the dialog's frame, which takes the style's
                // background color.
                container.addView(this.container);

                this.dialog = dialog;
                dialog.show();

                // A null in animation falls back to the default slide; animateIn attaches the
                // listener that reveals the container first and the close button later.
                Animation animation = (options.inAnimation != null) ? options.inAnimation : createSlideDown();
                this.container.startAnimation(animateIn(animation));
            }
        } else {
            throw new IllegalStateException("cannot show --- not prepared yet or finished already.");
        }
    }

    protected void ensureCloseButton() {
        // Only fills a missing image, so a close image set earlier wins.
        if (closeButton != null && closeButton.getDrawable() == null) {
            Drawable drawable = createCloseIcon();
            if (drawable != null) {
                closeButton.setImageDrawable(drawable);
            } else {
                Log.e("InterstitialAd", "cannot acquire the close button image!!");
            }
        }
    }

    protected Drawable createCloseIcon() {
        Bitmap bitmap = CloseIcon.create(activity);
        // Built with the activity's resources, so the bitmap draws at the density CloseIcon set on
        // it.
        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    protected boolean isReady() {
        // True only while the views exist and the close button has an image; removeViews clears
        // the views, so show throws after finish.
        return container != null
                && adImage != null
                && closeButton != null && closeButton.getDrawable() != null;
    }

    @SuppressWarnings("ConstantConditions")
    protected void buildViews() {
        ViewGroup container = createContainer();
        ImageView adImage = createAdImageView();
        ImageView closeButton = createCloseView();

        // OVERLAY nests the image and close button in a wrap-content frame centered in a
        // RelativeLayout, which puts the button at the image's top right; full-screen adds both
        // straight to a full-size frame, which puts the button at the screen's top right.
        switch (options.style) {
            case OVERLAY:
                ViewGroup overlayFrame = createOverlayFrame();
                overlayFrame.addView(adImage);
                overlayFrame.addView(closeButton);

                container.addView(overlayFrame);
                break;

            case FULLSCREEN_FIT_XY:
                container.addView(adImage);
                container.addView(closeButton);
                break;
        }

        // Everything starts hidden; animateIn makes the container visible when the in animation
        // starts and the close button when it ends.
        container.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        this.container = container;
        this.adImage = adImage;
        this.closeButton = closeButton;
    }

    protected void removeViews() {
        // Detaches the tree from the dialog's frame, then drops the references that isReady
        // checks.
        ViewGroup parent = (ViewGroup)container.getParent();
        parent.removeView(container);
        this.container = null;
        this.adImage = null;
        this.closeButton = null;
    }

    protected ViewGroup createContainer() {
        ViewGroup container = null;
        switch (options.style) {
            case OVERLAY:
                container = new RelativeLayout(activity);
                container.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                ((RelativeLayout)container).setGravity(Gravity.CENTER);
                break;
            case FULLSCREEN_FIT_XY:
                container = new FrameLayout(activity);
                container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
        }

        // Transparent so the background color set on the dialog frame shows through.
        container.setBackgroundColor(Color.TRANSPARENT);
        return container;
    }

    protected ViewGroup createOverlayFrame() {
        ViewGroup layout = new FrameLayout(activity);
        layout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    protected ImageView createAdImageView() {
        ImageView imageView = new ImageView(activity);

        LinearLayout.LayoutParams layoutParams = null;
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
        switch (options.style) {
            case OVERLAY:
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                scaleType = ImageView.ScaleType.FIT_CENTER;
                break;

            case FULLSCREEN_FIT_XY:
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
                scaleType = ImageView.ScaleType.FIT_XY;
                break;
        }

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(scaleType);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event keeps ACTION_DOWN consumed, so the later
                // ACTION_UP arrives; the click acts on release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onAdClick();
                }

                return true;
            }
        });

        return imageView;
    }

    protected ImageView createCloseView() {
        ImageView imageView = new ImageView(activity);

        int w = FrameLayout.LayoutParams.WRAP_CONTENT;
        int h = FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.RIGHT);
        imageView.setLayoutParams(layoutParams);
        imageView.setVisibility(View.GONE);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // As with the ad image, the close acts on ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onCloseClick();
                }

                return true;
            }
        });

        return imageView;
    }

    protected void onAdClick() {
        // Without a click URI, a tap acts like the close button.
        if (clickUri == null) {
            animateOut();
            return;
        }

        // onAdClicked fires before the target opens. A missing handler is only logged, and either
        // way the ad closes at once without the out animation.
        listener.onAdClicked(ad);
        Intent intent = new Intent(Intent.ACTION_VIEW, clickUri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("InterstitialAd", "no activity can handle the click target", e);
        }
        hideAndFinish();
    }

    protected void onCloseClick() {
        animateOut();
    }

    /**
     * Replaces any listener already on the animation with one that hides the container and
     * finishes the ad when the animation ends.
     */
    protected Animation withHideOnEnd(Animation animation) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animation;
    }

    protected void animateOut() {
        Animation outAnimation = options.outAnimation;

        // The sentinel is compared by identity: noAnimation closes at once, and a null out
        // animation falls back to the default slide.
        if (outAnimation == InterstitialOptions.noAnimation) {
            playAnimation(null);
        } else {
            if (outAnimation == null) {
                outAnimation = createSlideUp();
            }

            playAnimation(outAnimation);
        }
    }

    protected void playAnimation(Animation animation) {
        if (animation == null) {
            hideAndFinish();
        } else {
            container.startAnimation(withHideOnEnd(animation));
        }
    }

    protected void hideAndFinish() {
        container.setVisibility(View.GONE);
        finish();
    }

    protected void finish() {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = null;
        // onAdDismissed fires after the dialog is dismissed but before the views are detached.
        listener.onAdDismissed(ad);

        removeViews();
    }

    /**
     * A 500 ms fade from transparent to opaque, used to reveal the close button.
     */
    protected Animation createFadeIn() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(500);

        return animation;
    }

    /**
     * Replaces any listener on the given animation: on start it shows the container, and on end it
     * reports onAdShown and fades in the close button.
     */
    protected Animation animateIn(Animation animation) {
        final Animation fadeIn = createFadeIn();

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onAdShown(ad);

                closeButton.startAnimation(fadeIn);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animation;
    }

    static Animation createSlideUp() {
        // Moves the view from its place down by its own full height over 500 ms; used as the
        // default out animation.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(500);

        return animation;
    }

    static Animation createSlideDown() {
        // Starts one parent height below its final place and moves into place over 700 ms; used as
        // the default in animation.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(700);
        return animation;
    }

    private static class NoOpListener implements InterstitialListener {
        @Override
        public void onAdDismissed(InterstitialAd2 ad) {

        }

        @Override
        public void onAdFailedToLoad(InterstitialAd2 ad, AdResponse.ErrorSource source) {

        }

        @Override
        public void onAdClicked(InterstitialAd2 ad) {

        }

        @Override
        public void onAdShown(InterstitialAd2 ad) {

        }

        @Override
        public void onAdReady(InterstitialAd2 ad) {

        }
    }
}
