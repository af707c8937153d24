/*
 * Wraps the wallet's PurchaseResult. Success and message pass straight through, while retryable
 * and cancelled are decided by exact matches on the message text.
 */
package com.share.bonus.points;

import com.share.bonus.PointManager;
import com.lanlefen.PurchaseResult;

/**
 * Maps a PurchaseResult onto PurchaseResult by comparing its message text.
 */
public class PointsResult implements PointManager.PurchaseResult {
	private PurchaseResult result;
	
	private PointsResult() {}
	
	public PointsResult(PurchaseResult result) {
		this.result = result;
	}
	
	public PurchaseResult getResult() {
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
		// The constant is on the left of equals, so a null message gives false rather than
		// throwing.
		return "0211".equals(getMessage());
	}

	@Override
	public boolean isCancelled() {
		return "0212".equals(getMessage());
	}
	
}
