package com.b.a.view;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A {@link android.widget.BaseAdapter} that supports sections on a list.
 */
public abstract class SectionedListAdapter extends BaseAdapter {
	/**
	 * Flat positions run through the sections in order. Each section takes one header position if
	 * it has a title, then its adapter's items.
	 */
	private ArrayList<AdapterSection> sections = new ArrayList<>();

	/**
	 * A change in any child adapter is forwarded as a change to the whole list.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	private static class ItemRef {
		private AdapterSection section;
		private int position;

		ItemRef(AdapterSection section, int position) {
			this.section = section;
			this.position = position;
		}

		/** Returns {@code true} if and only if this position references a section header. */
		boolean isHeader() {
			return section.isHeaderPosition(position);
		}

		/** Returns the item referenced by this {@code ItemRef} */
		Object getItem2() {
			return section.getItemAt(position);
		}

		/** Returns a view referenced by this {@code ItemRef} */
		View getView2(View view, ViewGroup group) {
			return section.getViewAt(position, view, group);
		}
	}

	/**
	 * When a title exists, local position 0 is the header and item positions are shifted by one.
	 */
	private static class AdapterSection {
		private Object key;
		private String title;
		private ListAdapter adapter;

		AdapterSection(Object key, String title, ListAdapter adapter) {
			this.key = key;
			this.title = title;
			this.adapter = adapter;
		}

		Object getKey() {
			return key;
		}

		String getTitle() {
			return title;
		}

		ListAdapter getAdapter() {
			return adapter;
		}

		/**
		 * For example, a titled section with 3 items occupies 4 positions.
		 */
		int getSize() {
			int size = 0;
			size += adapter.getCount();
			size += title == null ? 0 : 1;
			return size;
		}

		boolean hasTitle() {
			return title != null;
		}

		boolean isHeaderPosition(int position) {
			return hasTitle() && position == 0;
		}

		Object getItemAt(int position) {
			if(hasTitle()) {
				// The header position returns the section itself as its item.
				return position == 0 ? this : adapter.getItem(position - 1);
			} else {
				return adapter.getItem(position);
			}
		}

		View getViewAt(int position, View view, ViewGroup group) {
			if(hasTitle()) {
				if(position == 0) {
					// Header views never come from here, because getView sends headers to
					// getSectionView.
					return null;
				}

				position--;
			}

			return adapter.getView(position, view, group);
		}

		int getItemViewTypeAt(int position) {
			if(hasTitle()) {
				if(position == 0) {
					return -1;
				}

				position--;
			}
			return adapter.getItemViewType(position);
		}
	}

	/**
	 * Adds a new section to this adapter.
	 *
	 * @param key   A unique key associated with this section, used by overriding classes to differentiate sections
	 * @param title The title of this section, which typically appears at the top of the group
	 * @param adapter The adapter for retrieving views in this section
	 */
	public void addSection(Object key, String title, ListAdapter adapter) {
		sections.add(new AdapterSection(key, title, adapter));
		// The shared observer makes later changes in this adapter refresh the whole list.
		adapter.registerDataSetObserver(observer);

		notifyDataSetChanged();
	}

	/**
	 * Returns the index of the first element of the specified group.
	 *
	 * @param key       The key for the group, as passed to {@link #addSection(Object, String, android.widget.ListAdapter)}.
	 * @param withHeader If {@code true} and the section has a header, the position after the header is returned
	 * @return          The position, or -1 if the key is not found.
	 */
	public int getPositionOf(Object key, boolean withHeader) {
		// Adds up the sizes of the earlier sections. For example, after a first section of size 4,
		// the next one starts at 4, or at 5 past its header.
		int i = 0;
		for(AdapterSection section : sections) {
			if(key.equals(section.getKey())) {
				return withHeader && section.hasTitle() ? i + 1 : i;
			}
			i += section.getSize();
		}

		return -1;
	}

	/**
	 * Returns the number of elements in the specified group. This will not include any headers that are used for
	 * sectioning.
	 *
	 * @param key       The key for the group, as passed to {@link #addSection(Object, String, android.widget.ListAdapter)}.
	 * @return          The number of elements in the section, or -1 if the key is not found.
	 */
	public int getSectionCount(Object key) {
		for(AdapterSection section : sections) {
			if(key.equals(section.getKey())) {
				return section.getAdapter().getCount();
			}
		}

		return -1;
	}

	/**
	 * Subclasses should override to provide the views for the section headings. This will be called with the key
	 * value provided to {@link #addSection(Object, String, android.widget.ListAdapter)}.
	 *
	 * @param key           The key associated with the section for this view
	 * @param title         The title of the section for this view
	 * @param convertView   The view used for display
	 * @param parent        Parent argument passed into {@link #getView}
	 * @return              A view for this section header.
	 */
	protected abstract View getSectionView(Object key, String title, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;

		for(AdapterSection section : sections) {
			count += section.getSize();
		}

		return count;
	}

	@Override
	public Object getItem(int i) {
		ItemRef ref = getItemRef(i);
		return ref != null ? ref.getItem2() : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ItemRef ref = getItemRef(i);
		return ref != null ? (ref.isHeader() ?
				getSectionView(ref.section.getKey(), ref.section.getTitle(), view, viewGroup) :
				ref.getView2(view, viewGroup)
		) : null;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is reserved for headers. Each section's types then follow in a block, so sections
		// with 2 and 3 types use 1–2 and 3–5.
		int count = 1;
		for(AdapterSection section : sections) {
			count += section.getAdapter().getViewTypeCount();
		}

		return count;
	}

	@Override
	public int getItemViewType(int i) {
		ItemRef ref = getItemRef(i);
		if(ref == null) {
			// Positions outside every section get the ignored type.
			return IGNORE_ITEM_VIEW_TYPE;
		} else if(ref.isHeader()) {
			return 0;
		} else {
			// Shifts the section's own type by the number of types used by earlier sections.
			int base = ref.section.getItemViewTypeAt(ref.position);

			int start = 1;
			for(AdapterSection section : sections) {
				if(section == ref.section) {
					break;
				}

				start += section.getAdapter().getViewTypeCount();
			}

			return start + base;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers are disabled, so not every item is enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int i) {
		ItemRef itemRef = getItemRef(i);
		// Drops the header offset to get the adapter's own index.
		return itemRef != null && !itemRef.isHeader() ?
				itemRef.section.getAdapter().isEnabled(itemRef.section.hasTitle() ? itemRef.position - 1 : itemRef.position) :
				false;
	}

	/**
	 * Returns null for positions outside every section, negative ones included.
	 */
	private ItemRef getItemRef(int i) {
		int position = 0;
		for(AdapterSection section : sections) {
			int size = section.getSize();
			if(position <= i && i < position + size) {
				return new ItemRef(section, i - position);
			}
			position += size;
		}

		return null;
	}

	/**
	 * Transforms the specified array of checked positions to an array of SparseBooleanArrays, one per section.
	 * The returned array and their contents can be safely modified since they are newly allocated.
	 *
	 * @param arr   An array of checked positions.
	 * @return      An array of checked positions, one per section, translated to 0-based positions.
	 */
	public SparseBooleanArray[] partitionSelection(SparseBooleanArray arr) {
		SparseBooleanArray[] output = new SparseBooleanArray[sections.size()];

		for(int i = 0; i < output.length; i++) {
			// The capacity is only a sizing hint. Entries are added below.
			SparseBooleanArray entry = new SparseBooleanArray(sections.get(i).getAdapter().getCount());
			output[i] = entry;
		}

		int prevStart = 0;
		for(int i = 0; i < output.length; i++) {
			AdapterSection section = sections.get(i);
			SparseBooleanArray entry = output[i];

			final int offset = section.hasTitle() ? 1 : 0;
			final int count = section.getAdapter().getCount();

			for(int j = 0; j < count; j++) {
				// Flat index of item j: the section's start, plus one for a title. For example,
				// after a first section of 4 positions, item 0 of a titled second section is at 5.
				final int item = j + offset + prevStart;

				// Header positions are never read, so a checked header is dropped.
				if(arr.get(item)) {
					entry.put(j, true);
				}
			}

			prevStart += section.getSize();
		}

		return output;
	}
}
