/*
 * A HomeIconAdView is an AdView whose constructors pass through to the superclass unchanged; it
 * overrides getNameSpace to return its own fixed XML namespace string.
 */
package to.rainy.d.android;

import android.content.Context;
import android.util.AttributeSet;

import com.mirezo.core.ad.AdView;

public class HomeIconAdView extends AdView {
	private static final String NAMESPACE = "http://d.rainy.to/apk/res/homeiconad";

	public HomeIconAdView(Context context, String publisherId) {
		super(context, publisherId);
	}

	public HomeIconAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeIconAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String getNameSpace() {
		return NAMESPACE;
	}

}
