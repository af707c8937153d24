package com.share.bonus;

import java.util.List;

public interface ItemManager {

	/**
	 * Load all applicable items
	 * 
	 */
	List<Item> listItems(String itemId);

	/**
	 * @return the reward associated with the given id
	 */
	Item findItem(String id);
}
