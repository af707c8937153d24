/*
 * A dialog fragment that shows an ad layout whose content, title and buttons come from a
 * DialogDelegate. The delegate is the target fragment when it implements DialogDelegate; otherwise
 * it comes from a DelegateHost, which is the target fragment or the activity. createContentView
 * builds the frame through AdDialogView, whose content provider callback inflates the delegate's
 * content layout and binds up to two action buttons. onActivityCreated then adds the delegate's
 * view into the ad container. Every button click dismisses the dialog, reports onDismissed and
 * then reports the button index; a cancel reports only onDismissed.
 */
package com.b.a.a.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.drasator.core.app.DialogFragmentBase;

/**
 * アドを表示するダイアログ
 */
public class AdDialogFragment extends DialogFragmentBase implements DialogFragmentBase.DialogBuilder {
    public static AdDialogFragment newInstance() {
        AdDialogFragment f = new AdDialogFragment();
        // The constructor has already made this same configure call, so this repeats it with the
        // same values: no target, request code 0 and null extras.
        f.configure(null, 0, null);
        return f;
    }

    public AdDialogFragment() {
        configure(null, 0, null);
    }

    /**
     * 自分自身を設定
     */
    private AdDialogFragment configure(Fragment targetFragment, int requestCode, Bundle extraArgs) {
        // With no target fragment, the delegate lookup below falls back to the activity.
        if (null != targetFragment) {
            // ターゲットフラグメントを指定する
            setTargetFragment(targetFragment, requestCode);
        }
        // ターゲットフラグメントを使わない場合の拡張属性をセットする
        Bundle args = new Bundle();
        // The extras are stored under the key callerExtras even when null, and setArguments
        // replaces any earlier arguments bundle.
        args.putBundle("callerExtras", extraArgs);
        setArguments(args);
        return this;
    }

    /**
     * デリゲートを提供するホスト
     */
    private DelegateHost getDelegateHost() {
        final Fragment target = getTargetFragment();
        // If the target does not implement DelegateHost, the activity is cast instead, and an
        // activity that does not implement it makes the cast throw ClassCastException.
        return (target instanceof DelegateHost) ? (DelegateHost) target : (DelegateHost)getActivity();
    }

    /**
     * コンテンツを提供する分担
     */
    private DialogDelegate getDialogDelegate() {
        final Fragment target = getTargetFragment();
        // A target that implements DialogDelegate is used directly without consulting the host;
        // the delegate is looked up again on every call rather than cached.
        return (target instanceof DialogDelegate) ? (DialogDelegate) target : getDelegateHost().getDelegate(this);
    }

    /**
     * Reached through clickListener from the close button and both action buttons.
     */
    protected void onButtonClick(View view) {
        // ボタンが押されたらいったん自動的に閉じる
        getDialog().dismiss();
        // onDismissed is reported before onButtonPressed, so the delegate learns of the close
        // before it learns the choice.
        getDialogDelegate().onDismissed(this);
        final int id = view.getId();
        // Close maps to -1, primary to 0 and secondary to 1; any other id gets only the dismissal.
        if (id == DialogResources.ViewIds.dialog_ad__close) {
            getDialogDelegate().onButtonPressed(this, -1);
        } else if (id == DialogResources.ViewIds.dialog_ad__button_primary) {
            getDialogDelegate().onButtonPressed(this, 0);
        } else if (id == DialogResources.ViewIds.dialog_ad__button_secondary) {
            getDialogDelegate().onButtonPressed(this, 1);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside touch closes the dialog too, so the delegate releases its ad.
        super.onCancel(dialog);
        // Cancel never reaches onButtonPressed, only onDismissed.
        getDialogDelegate().onDismissed(this);
    }

    /**
     * One shared listener serves the close button and both action buttons, and onButtonClick tells
     * them apart by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onButtonClick(view);
        }
    };

    private void bindButton(final Button button, int whichButton, final CharSequence label) {
        if (null != button) {
            // Clearing the listener as well as hiding the button keeps a hidden button from
            // reaching onButtonClick.
            if (null == label) {
                // ボタンがないように見せる
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
            } else {
                button.setText(label);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * フラグメントから呼び出されるように作業
     */
    public interface DelegateHost {
        /**
         * Called each time a delegate is needed, with this dialog as the argument.
         */
        DialogDelegate getDelegate(AdDialogFragment that);
    }

    /**
     * ダイアログ作成のデリゲート
     */
    public interface DialogDelegate {
        /** コンテント追加処理 */
        View createView(AdDialogFragment that);
        /** コンテントデータの提供 */
        AdContent getContent(AdDialogFragment that);
        /** ボタン処理 */
        void onButtonPressed(AdDialogFragment that, int which);
        /** ダイアログを閉じた */
        void onDismissed(AdDialogFragment that);
    }

    /**
     * 広告コンテント
     */
    public interface AdContent {
        /**
         * Passed to AdDialogView as the frame layout, which must contain the close, title,
         * actions-container and ad-container ids.
         */
        int getActionsLayoutId();
        /**
         * Inflated by contentFactory into the actions container; the action buttons are looked up
         * in it by the primary and secondary ids.
         */
        int getContentLayoutId();
        /**
         * A null title leaves the builder's title unset.
         */
        CharSequence getTitle();
        /** ラベル取得 */
        CharSequence getActionLabel(int index);
        /** アクション数 */
        int getActionCount();
    }

    ////////////////////////////////////////////////////////////
    // ここから擬似フラグメント

    // コンテントの挿入先ビューグループ
    private ViewGroup contentContainer;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // コンテントからレイアウトとタイトルを決定
        AdContent content = getDialogDelegate().getContent(this);
        // contentFactory asks the delegate for getContent again, so the content is read at least
        // twice per view creation.
        AdDialogView.Builder builder = new AdDialogView.Builder()
                .setActionsLayoutId(content.getActionsLayoutId())
                // 閉じるボタンのデフォルトリスナは、閉じる
                .setCloseListener(clickListener)
                // アクションボタンは拡張コンテントで作成する
                .setContentProvider(contentFactory)
                ;
        // タイトルが設定されている場合は変更
        final CharSequence title = content.getTitle();
        if(null != title) {
            builder.setTitle(title);
        }
        AdDialogView advw = builder.build(inflater, container);
        // getAdContainer triggers the inflation, which is when contentFactory actually runs; the
        // field stays null if the frame has no ad container id.
        contentContainer = advw.getAdContainer();
        return advw.getView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // コンテンツを提供する分担に対しコンテントの作成・反映を要請
        final DialogDelegate delegate = getDialogDelegate();
        // Relies on createContentView having already set contentContainer; the delegate's view is
        // added as the ad content.
        contentContainer.addView(delegate.createView(this));
    }

    @Override
    protected DialogBuilder getDialogBuilder() {
        // 自分自身がダイアログ作成ヘルパ兼用
        return this;
    }

    @Override
    public Dialog build(View contentView) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so Back cancels the dialog and reaches onCancel above.
        dialog.setCancelable(true);
        dialog.setContentView(contentView);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment that is destroyed before createContentView ever ran.
        if (null != contentContainer) {
            contentContainer.removeAllViews();
        }
        super.onDestroy();
    }

    private final AdDialogView.ExtraContentProvider contentFactory = new AdDialogView.ExtraContentProvider() {
        @Override
        public View createContent(LayoutInflater inflater, ViewGroup contentContainer) {
            // ダイアログに追加するコンテントを作成
            final DialogDelegate delegate = getDialogDelegate();
            final AdContent content = delegate.getContent(AdDialogFragment.this);
            // Inflated without attaching, so AdDialogView sees no parent and adds the view to the
            // actions container itself.
            View contentView = inflater.inflate(content.getContentLayoutId(), contentContainer, false);
            // 広告の表示・非表示のセットアップ
            final int[] buttonIds = {
                DialogResources.ViewIds.dialog_ad__button_primary,
                DialogResources.ViewIds.dialog_ad__button_secondary,
            };

            // Binds at most two buttons: with an action count of 3 only indices 0 and 1 are bound,
            // and with a count of 1 only the primary is bound; unbound buttons keep their layout
            // state.
            int actionCount = Math.min(buttonIds.length, content.getActionCount());
            for(int ii=0;ii<actionCount;ii++) {
                // A missing id yields null, which bindButton ignores; a view with that id that is
                // not a Button makes this cast fail.
                Button button = (Button) contentView.findViewById(buttonIds[ii]);
                bindButton(button, ii, content.getActionLabel(ii));
            }
            return contentView;
        }
    };

}
