/*
 * Decides entitlement from item type and expiry. Non-consumable items are always entitled;
 * subscriptions and cumulative items with a positive limit are entitled only until expiryTime
 * passes; all other cases are not entitled.
 */
package com.lanlefen;

class EntitlementChecker {
	private static EntitlementChecker INSTANCE = new EntitlementChecker();

	static EntitlementChecker getInstance() {
		return INSTANCE;
	}

	boolean isEntitled(Purchase item) {
		boolean entitled = false;
		switch (item.item.getType()) {
		case Cumulative:
			if (item.item.getLimit() <= 0)
				break;
		case NonConsumable:
		case Subscription:
			entitled = !isExpired(item);
		default:
			break;

		}
		return entitled;
	}

	boolean isExpired(Purchase item) {
		boolean expired = false;
		switch (item.item.getType()) {
		case Cumulative:
			if (item.item.getLimit() <= 0)
				break;
		case Subscription:
			expired = item.expiryTime.isBeforeNow();
		default:
			break;

		}
		return expired;
	}
}
