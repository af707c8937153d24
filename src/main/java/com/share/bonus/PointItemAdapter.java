/*
 * List adapter that shows each item's name and point cost, and can disable items above a point
 * limit. The limit is boxed so that null can mean no limit. isEnabled and getView both consult
 * isAffordable, so the same items block clicks and show dimmed text.
 */
package com.share.bonus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;

import java.util.List;

public class PointItemAdapter extends BaseAdapter
{
	/**
	 * Null when the adapter is constructed without a limit.
	 */
	private Long points;
	private List<Item> items;
	private int layoutRes;

	private PointItemAdapter()
	{

	}

	public PointItemAdapter(List<Item> items, int layoutRes)
	{
		this.items = items;
		this.layoutRes = layoutRes;
	}

	public PointItemAdapter(List<Item> items, int layoutRes, long pointLimit)
	{
		this(items, layoutRes);
		this.points = Long.valueOf(pointLimit);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		Context context = parent.getContext();
		// Reuses the recycled cell when there is one, and inflates a new cell only otherwise.
		convertView = convertView == null ? LayoutInflater.from(context).inflate(
				layoutRes, parent, false) : convertView;

		Item item = items.get(position);
		String title = item.getName();
		int points = item.getCost();
		TextView textView = (TextView) convertView.findViewById(ViewIds.text);
		TextView subView = (TextView) convertView.findViewById(ViewIds.subtext);
		textView.setText(title);
		subView.setText(context.getString(StringIds.item_points_format, points));
		// Set both ways, so a recycled cell that was disabled turns active again.
		textView.setEnabled(isAffordable(position));
		subView.setEnabled(isAffordable(position));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return points == null ? super.isEnabled(position) : isAffordable(position);
	}

	/**
	 * A cost equal to the limit counts as affordable: a limit of 30 allows cost 30 but not 31.
	 */
	protected boolean isAffordable(int position)
	{
		// Without a point limit every item counts as affordable
		return points == null || items.get(position).getCost() <= points;
	}
}
