/*
 * Supplies a wheel's content as display strings fetched by index, along with the item count and
 * the longest item length, which sets the wheel's width.
 */
package com.ws.pangayi.timepicker;

public interface WheelAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return a string to display for the specified item.
	 */
	String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the width of wheel.
	 * 
	 * @return the maximum length of item string
	 */
	int getMaximumLength();
}
