/*
 * Builds the ad dialog's view once, on demand. Builder collects the title, close listener, frame
 * layout and an optional content provider, and build hands a copy of those settings to a new
 * AdDialogView. The first call to getView or getAdContainer inflates the frame, wires the close
 * button, sets the title, lets the provider add content to the actions container and records the
 * ad container; later calls reuse that view.
 */
package com.b.a.a.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 広告ダイアログの表示をサポートするViewを作成するビルダ
 */
public class AdDialogView {
    private LayoutInflater inflater;
    private ViewGroup container;
    private Builder builder;

    private View view;
    private ViewGroup adContainer;
    private ViewGroup actionsContainer;

    private AdDialogView() {
    }

    private AdDialogView(LayoutInflater inflater, ViewGroup container, Builder builder) {
        this.inflater = inflater;
        this.container = container;
        this.builder = builder;
    }

    public View getView() {
        if (null == view) {
            view = inflate(this.inflater, builder.actionsLayoutId,
                    this.container, false);
        }
        return view;
    }

    public ViewGroup getAdContainer() {
        // 表示を作成
        getView();
        return adContainer;
    }

    private View inflate(LayoutInflater inflater, int layoutId, ViewGroup container, boolean attachToRoot) {
        final View view = inflater.inflate(layoutId, container, attachToRoot);
        // The frame must contain the close and title ids: a missing one makes findViewById return
        // null and this chain throw, and the title view must be a TextView.
        view.findViewById(DialogResources.ViewIds.dialog_ad__close).setOnClickListener(builder.closeListener);
        ((TextView) view.findViewById(DialogResources.ViewIds.dialog_ad__title)).setText(builder.title);
        this.actionsContainer = (ViewGroup) view.findViewById(DialogResources.ViewIds.dialog_ad__actions_container);
        // actionsContainer is assigned first because it is the parent handed to the provider.
        addExtraContent(inflater, this.actionsContainer);
        this.adContainer = (ViewGroup) view.findViewById(DialogResources.ViewIds.dialog_ad__adview_container);
        return view;
    }

    private void addExtraContent(LayoutInflater inflater, ViewGroup contentContainer) {
        final ExtraContentProvider factory = builder.contentProvider;
        if (null != factory) {
            // ここでオーバーライドされたメソッドを呼び出し中であることに注意
            View child = factory.createContent(inflater, contentContainer);
            // A provider may add the child itself; only a parentless child is added here, since
            // addView throws IllegalStateException for a view that already has a parent.
            if (null != child && null == child.getParent()) {
                contentContainer.addView(child);
            }
        }
    }

    /**
     * 足りないコンテントを挿入するためのファクトリ
     */
    public interface ExtraContentProvider {
        /**
         * Returns a view built for the given container, or null to add nothing.
         */
        View createContent(LayoutInflater inflater, ViewGroup contentContainer);
    }

    /**
     * 広告ダイアログを作成するための設定
     */
    public static class Builder {
        // タイトルとする文字列
        private CharSequence title;
        // 閉じるボタンが押された時のリスナ
        private View.OnClickListener closeListener;
        // 追加コンテントを提供する場合は非null
        private ExtraContentProvider contentProvider;
        // アクションのレイアウトを指定
        private int actionsLayoutId = DialogResources.LayoutIds.dialog_ad__actions_above;

        public Builder() {
        }

        // 編集可能コピー
        public Builder(Builder c) {
            // Copies the references only, so the listener and provider objects are shared with the
            // source Builder.
            this.title = c.title;
            this.closeListener = c.closeListener;
            this.contentProvider = c.contentProvider;
            this.actionsLayoutId = c.actionsLayoutId;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setActionsLayoutId(int actionsLayoutId) {
            this.actionsLayoutId = actionsLayoutId;
            return this;
        }

        public Builder setContentProvider(ExtraContentProvider contentProvider) {
            this.contentProvider = contentProvider;
            return this;
        }

        public AdDialogView build(LayoutInflater inflater, ViewGroup container) {
            // Passing a copy freezes the settings, so a Builder that is reused and changed later
            // does not alter this view.
            return new AdDialogView(inflater, container, new Builder(this));
        }
    }
}
