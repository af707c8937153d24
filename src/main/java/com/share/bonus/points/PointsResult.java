package com.share.bonus.points;

import com.app.ui.bonus.PointManager;
import com.billing.sdk.points.WalletResult;

/**
 * Maps a WalletResult onto PurchaseResult by comparing its message text.
 */
public class PointsResult implements PointManager.PurchaseResult {
	private WalletResult result;
	
	private PointsResult() {}
	
	public PointsResult(WalletResult result) {
		this.result = result;
	}
	
	public WalletResult getResult() {
		return this.result;
	}

	@Override
	public boolean isSuccess() {
		return getResult().isSuccess();
	}

	@Override
	public String getMessage() {
		return getResult().getMessage();
	}

	@Override
	public boolean isRetryable() {
		// Compared as strings, so the leading zero must match exactly.
		return "0211".equals(getMessage());
	}

	@Override
	public boolean isCancelled() {
		return "0212".equals(getMessage());
	}
	
}
