/*
 * Wraps a billing Result as a PurchaseResult. The message is the result's numeric code as text.
 * Code 202 counts as retryable and 201 as cancelled, and every other code counts as neither.
 */
package com.share.bonus.items;

import com.share.bonus.PointManager;
import com.billing.points.store.Result;

public class ItemsResult implements PointManager.PurchaseResult {
	// successful result with code 0, handed out by refreshPoints
	private static ItemsResult alwaysAvailable = new ItemsResult(new Result<Void>() {

		@Override
		public boolean isSuccess() {
			return true;
		}

		@Override
		public int getCode() {
			return 0;
		}
		
	});
	
	public static ItemsResult getDefault() {
		return alwaysAvailable;
	}
	
	private Result<?> result;
	
	private ItemsResult() {}
	
	public ItemsResult(Result<?> result) {
		this.result = result;
	}
	
	public Result<?> getResult() {
		return this.result;
	}

	@Override
	public boolean isSuccess() {
		return getResult().isSuccess();
	}

	private int getStatusCode() {
		return getResult().getCode();
	}
	
	@Override
	public String getMessage() {
		// For example, a code of 0 gives the message "0".
		return String.valueOf(getStatusCode());
	}

	@Override
	public boolean isRetryable() {
		return getStatusCode() == 202;
	}

	@Override
	public boolean isCancelled() {
		return getStatusCode() == 201;
	}
	
}
