/*
 * Sorts scanned media items into per-kind lists and hands them out as titled sections for display.
 * collect is called once per item found, and getSections is read afterwards. Each section wraps
 * the collector's own list rather than a copy, so items collected later still appear in it. The
 * default collector files kinds 1, 3 and 2 into videos, images and pdfs, and drops small images
 * and any item whose key was already seen. The URI variant also splits kind-1 items: the one
 * matching the page's own key is retitled and put in videos, and the rest go to a related list.
 */
package com.app.ui;

import android.content.Context;
import android.net.Uri;

import com.app.ui.res.AppResources;
import com.b.a.video.MediaRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface LinkCollector
{
	/**
	 * A titled group of items of one kind, as read by the screen that lists them.
	 */
	interface LinkSection
	{
		int getKind();

		int getTitleRes();

		List<MediaSource> getItems();
	}

	/**
	 * Maps an item to the key used for duplicate detection; a null key exempts the item from that
	 * check.
	 */
	interface KeyProvider
	{
		String keyOf(MediaSource item);
	}

	public void collect(MediaSource item);

	public LinkSection[] getSections();

	class DefaultLinkCollector implements LinkCollector
	{
		protected final ArrayList<MediaSource> videos = new ArrayList<>();

		protected final ArrayList<MediaSource> images = new ArrayList<>();

		protected final ArrayList<MediaSource> pdfs = new ArrayList<>();

		/**
		 * One set shared by all three lists, so a key added through one list also blocks it from
		 * the others; created on the first non-null key.
		 */
		private Set<String> seenKeys;

		protected KeyProvider keyProvider;

		public DefaultLinkCollector()
		{
		}

		public DefaultLinkCollector(KeyProvider provider)
		{
			keyProvider = provider;
		}

		/**
		 * Records the key and tells whether it was new, so it is called only when the item is
		 * actually added. With no provider, or a null key, every item counts as new.
		 */
		protected boolean markSeen(MediaSource item)
		{
			if (keyProvider != null)
			{
				String key;
				key = keyProvider.keyOf(item);
				if (key != null)
				{
					if (seenKeys == null)
						seenKeys = new HashSet<>();
					if (seenKeys.contains(key))
						return false;
					seenKeys.add(key);
				}
			}
			return true;
		}

		@Override
		public LinkSection[] getSections()
		{
			// The array order here (video, image, pdf) is the order the list shows. Each section's
			// kind is what the screen's interest filter matches against.
			return new LinkSection[] { new BasicLinkSection(1, AppResources.StringIds.videos, videos),
					new BasicLinkSection(3, AppResources.StringIds.images, images),
					new BasicLinkSection(2, AppResources.StringIds.pdfs, pdfs) };
		}

		@Override
		public void collect(MediaSource item)
		{
			// Items of any kind other than 1, 2 or 3 fall through the switch and are ignored.
			switch (item.getType())
			{
			case 1:
				if (markSeen(item))
					videos.add(item);
				break;
			case 3:
				long size = item.getSize();
				// A negative size is treated as unknown and kept; otherwise sizes under 10240 are
				// dropped. For example, 5000 is skipped while 20000 or -1 is added. markSeen runs
				// only after this check, so a skipped image does not claim its key.
				if (size < 0L || size >= 10240L)
				{
					if (markSeen(item))
						images.add(item);
				}
				break;
			case 2:
				if (markSeen(item))
					pdfs.add(item);
				break;
			}
		}
	}

	/**
	 * Collector for a page whose URI has a resolver: kind-1 items are compared by key against the
	 * page's own item.
	 */
	class UriLinkCollector extends DefaultLinkCollector
	{
		protected final ArrayList<MediaSource> relatedItems = new ArrayList<>();

		private Context context;

		private MediaRegistry.MediaResolver handler;

		/**
		 * Key of the page's own item, computed once in the constructor; while it is null, collect
		 * behaves exactly like the default collector.
		 */
		private String currentKey;

		private MediaSource currentItem;

		/**
		 * Makes the fallback in ensureInitialized run once, so repeated getSections calls add the
		 * current item at most one time.
		 */
		private boolean initialized;

		@SuppressWarnings("unused")
		private UriLinkCollector()
		{
		}

		public UriLinkCollector(Context context, MediaSource currentItem, MediaRegistry.MediaResolver handler, KeyProvider provider)
		{
			super(provider);
			this.context = context;
			this.handler = handler;
			this.currentItem = currentItem;
			// Needs both a provider and a current item; without either, no scanned item can be
			// recognised as the page's own.
			currentKey = provider != null && currentItem != null ? provider.keyOf(currentItem) : null;
		}

		public static UriLinkCollector create(Context context, Uri uri, String key, MediaRegistry.MediaResolver resolver, KeyProvider provider)
		{
			// Without a key no current item is built, so there is nothing to fall back to later.
			// The factory only builds a DownloadRequestBuilder for each item.
			PageMediaScanner.MediaItem current = (key == null ? null : new PageMediaScanner.MediaItem(new PageMediaScanner.DownloadBuilderFactory()
			{
				@Override
				public DownloadRequestBuilder create(Context context, MediaSource item)
				{
					return new DownloadRequestBuilder(context, item);
				}
			}));

			if (current != null)
			{
				// Given kind 1 and the page URI so it can stand in as the page's video entry.
				current.setType(1);
				current.setUri(uri);
			}

			return new UriLinkCollector(context, current, resolver, provider);
		}

		@Override
		public LinkSection[] getSections()
		{
			ensureInitialized();

			// The related section shares kind 1 with videos, so a filter that drops kind 1 removes
			// both.
			return new LinkSection[] { new BasicLinkSection(1, AppResources.StringIds.videos, videos),
					new BasicLinkSection(1, AppResources.StringIds.videos_related, relatedItems),
					new BasicLinkSection(3, AppResources.StringIds.images, images),
					new BasicLinkSection(2, AppResources.StringIds.pdfs, pdfs) };
		}

		@Override
		public void collect(MediaSource item)
		{
			if (item.getType() != 1)
			{
				super.collect(item);
				return;
			}

			if (currentKey == null)
			{
				super.collect(item);
				return;
			}

			Uri uri;
			// From here on, an item the handler cannot take, or one yielding no key, is dropped
			// entirely rather than filed as related. keyProvider was non-null when currentKey was
			// computed.
			if ((uri = item.getUri()) == null || !handler.canHandle(uri))
				return;

			String key;
			if ((key = keyProvider.keyOf(item)) == null)
				return;

			// An equal key marks the page's own video. The retitled copy still passes through
			// markSeen, so a second match with the same key is dropped.
			if (currentKey.equals(key))
				addCurrentItem(item);
			else if (markSeen(item))
				relatedItems.add(item);
		}

		private void addCurrentItem(MediaSource item)
		{
			// Wraps the item in a TitleOverrideSource titled with the current-movie string.
			TitleOverrideSource replacement = new TitleOverrideSource(item).setTitle(context.getString(AppResources.StringIds.current_movie));

			if (markSeen(replacement))
				videos.add(replacement);
		}

		private void ensureInitialized()
		{
			// Locking on the collector stops two concurrent getSections calls from both adding the
			// fallback.
			synchronized (this)
			{
				if (!initialized)
				{
					initialized = true;
					// Only when the scan put nothing in videos is the constructed current item
					// added, so the page still shows up as a video.
					if (videos.size() == 0 && currentItem != null)
						addCurrentItem(currentItem);
				}
			}
		}
	}

	/**
	 * Keeps the list reference it is given, so getItems reflects later additions to that list.
	 */
	class BasicLinkSection implements LinkSection
	{
		private int kind;

		private int titleRes;

		private List<MediaSource> items;

		public BasicLinkSection(int kind, int titleRes, List<MediaSource> items)
		{
			this.kind = kind;
			this.titleRes = titleRes;
			this.items = items;
		}

		@Override
		public int getKind()
		{
			return kind;
		}

		@Override
		public int getTitleRes()
		{
			return titleRes;
		}

		@Override
		public List<MediaSource> getItems()
		{
			return items;
		}
	}
}
