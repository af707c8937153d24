/*
 * Process-wide singleton that decides what the user sees when leaving an activity. init or
 * configure stores the activity, a style and two ad factories. loadAds fills whichever of the two
 * ad slots is empty, and a load failure empties its slot again. showExit tries the primary ad,
 * then the secondary, and clears the slot whose ad starts showing; if neither shows, it opens a
 * fallback dialog chosen by style. Exit and cancel outcomes go back to the caller's listener, or
 * to a built-in listener that finishes the activity.
 */
package com.b.a.a.exit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public class ExitGuard {

    public interface ExitListener{
        void onExit();
        void onCancel();
    }

    public enum Style{
        ConfirmDialog,//确认退出对话框，带取消按钮，取消按钮会加载新的广告。
        AdMobSafe//显示离开提示，1秒后直接退出。
    }

    public interface AdFactory{
        ExitAd create();
    }

    /**
     * Only gates the debug output of log; it is off unless set.
     */
    public boolean loggingEnabled;
    private final String tag = "ExitGuard";
    private Style style;
    private Activity activity;
    private AdFactory primaryFactory,secondaryFactory;
    private ExitAd primaryAd,secondaryAd;
    private static ExitGuard instance = new ExitGuard();
    private ExitGuard(){

    }
    public static ExitGuard getInstance(){
        return instance;
    }

    /**
     * Same as init with the ConfirmDialog style.
     */
    public void configure(Activity activity, AdFactory promaryAdFactory, AdFactory secondaryAdFactory){
        init(Style.ConfirmDialog, activity, promaryAdFactory, secondaryAdFactory);
    }

    public void init(Style style, Activity activity, AdFactory primaryFactory, AdFactory secondaryFactory){
        this.style = style;
        this.activity = activity;
        this.primaryFactory = primaryFactory;
        this.secondaryFactory = secondaryFactory;
    }

    /**
     * 加载广告。
     */
    public void loadAds() {
        // Slots that already hold an ad are kept, so repeated calls never replace an ad that is
        // still loading or already loaded.
        if (primaryAd == null) {
            primaryAd = loadAd(primaryFactory);
        }
        if (secondaryAd == null) {
            secondaryAd = loadAd(secondaryFactory);
        }
    }


    /**
     * Returns null when the factory is null, when create returns null, or when the ad's loadAd
     * returns false. A returned ad may still be loading.
     */
    private ExitAd loadAd(AdFactory factory){
        ExitAd result = null;
        if(factory != null) {
            ExitAd ad = factory.create();
            if(ad != null && ad.loadAd(getActivity(), new ExitAd.ExitAdLoadListener(){
                 @Override
                 public void onLoaded(ExitAd ad) {
                        log("onReceiveAd: " + ad);

                    }

                    @Override
                    public void onFailed(ExitAd ad) {
                        log("onFailedToReceiveAd: " + ad);
                        // Compared by identity, so a failure clears only the slot that still holds
                        // this ad; a slot already emptied by showExit is left alone.
                        if (primaryAd == ad) {
                            primaryAd = null;
                        } else if (secondaryAd == ad) {
                            secondaryAd = null;
                        }

                    }
                })){
                result = ad;
            }
        }
        return result;
    }

    /**
     * 释放广告资源
     */
    public void releaseAds(){
        destroyAd(primaryAd);
        primaryAd = null;
        destroyAd(secondaryAd);
        secondaryAd = null;
    }

    private void destroyAd(ExitAd ad){
        if(ad != null){
            ad.destroy();
        }
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Used when showExit gets no callback: exit finishes the stored activity and cancel does
     * nothing.
     */
    private ExitListener finishCallback = new ExitListener(){
        @Override
        public void onExit() {
            getActivity().finish();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * 会根据广告展示情况，以及Style判断最终退出界面。
     * @param callback 为null时直接结束Activity
     */
    public void showExit(final ExitGuard.ExitListener callback){
        if(callback == null){
            showExit(finishCallback);
        }else {
            // A slot is cleared only when its ad actually started showing, so a used ad is never
            // offered twice; the next loadAds refills the slot.
            if (tryShow(primaryAd, callback)) {
                primaryAd = null;
            } else if (tryShow(secondaryAd, callback)) {
                secondaryAd = null;
            } else {
                showDialog(callback);
            }
        }
    }

    /**
     * Returns showAd's result only when the ad exists and reports ready, otherwise false without
     * touching it. The listener treats a null result as Unknown; Unknown opens the fallback
     * dialog, while Exit and Cancel go straight to the callback.
     */
    private boolean tryShow(final ExitAd ad, final ExitListener callback){
        log("present " + ad + " " + (ad == null? "" : ad.isReady()));
        boolean result = false;
        boolean ready = ad != null && ad.isReady();
        if(ready){
            result = ad.showAd(getActivity(), new ExitAd.ExitResultListener(){

                @Override
                public void onResult(ExitAd ad, ExitAd.ExitResult result) {
                    result = result == null ? ExitAd.ExitResult.Unknown : result;
                    switch (result){
                        case Unknown:
                            showDialog(callback);
                            break;
                        case Exit:
                            callback.onExit();
                            break;
                        case Cancel:
                            callback.onCancel();
                            break;
                    }
                }
            });
        }

        return result;
    }

    private void showDialog(ExitListener callback){
        // Any style other than AdMobSafe, including ConfirmDialog, gets the confirm dialog.
        switch (style){
            case AdMobSafe:
                showLeavingDialog(callback);
                break;
            default:
                showConfirmDialog(callback);
        }
    }

    private void showLeavingDialog(final ExitListener callback){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.exit_ad__leaving_app,null,false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).show();
        final Handler handler = new Handler();
        // The exit callback runs one second after the non-cancelable dialog appears. The dialog is
        // dismissed 500 ms later, at 1.5 s, if it is still showing; dismiss errors are swallowed
        // because onExit may already have finished the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onExit();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(dialog.isShowing()){
                            try{
                                dialog.dismiss();
                            }catch (Exception e){}
                        }
                    }
                }, 500);
            }
        },1000);
    }

    private void showConfirmDialog(final ExitListener callback){
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exitad_confirm_message)
                .setCancelable(false)
                .setPositiveButton(R.string.exitad_button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExit();
                    }
                })
                .setNegativeButton(R.string.exitad_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel refills any empty ad slots before reporting back, so the next
                        // exit attempt can show an ad.
                        loadAds();
                        callback.onCancel();
                    }
                })
                .show();
    }

    private void log(String msg){
        if(loggingEnabled){
            Log.d(tag, msg);
        }
    }

}
