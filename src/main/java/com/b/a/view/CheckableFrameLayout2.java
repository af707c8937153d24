/*
 * A frame layout that inflates a given layout into itself and forwards the Checkable calls to one
 * child found by its id. Every constructor calls init, which sets both fields that the getters
 * return.
 */
package com.b.a.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public abstract class CheckableFrameLayout2 extends FrameLayout implements Checkable {
	private View view;
	private Checkable checkable;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CheckableFrameLayout2(Context context, int layoutId, int checkableId, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, layoutId, checkableId);
	}

	public CheckableFrameLayout2(Context context, int layoutId, int checkableId, AttributeSet attrs) {
		super(context, attrs);
		init(context, layoutId, checkableId);
	}

	public CheckableFrameLayout2(Context context, int layoutId, int checkableId) {
		super(context);
		init(context, layoutId, checkableId);
	}

	protected void init(Context context, int layoutId, int checkableId) {
		// With attachToRoot true, inflate returns this layout itself, not the inflated child.
		view = LayoutInflater.from(context).inflate(layoutId, this, true);
		// A view that isn't Checkable makes this cast throw, and an id that isn't found leaves
		// checkable null, which breaks isChecked, setChecked and toggle.
		checkable = (Checkable) view.findViewById(checkableId);
	}

	protected View getView() {
		return view;
	}

	protected Checkable getCheckable() {
		return checkable;
	}

	@Override
	public boolean isChecked() {
		return getCheckable().isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		getCheckable().setChecked(checked);
	}

	@Override
	public void toggle() {
		getCheckable().toggle();
	}
}
