/*
 * Read-only view of a point item: its display name, point cost and id.
 */
package com.share.bonus;

public interface Item {

	String getName();

	int getCost();

	String getId();

}
