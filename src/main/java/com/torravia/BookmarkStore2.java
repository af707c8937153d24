/*
 * Keeps an in-memory list of bookmarks and saves it as JSON in an app-private file, falling back
 * to an imported default list when there is no usable file. Callers run open() to load, edit
 * through add, update and remove, then close() to write. Each edit sets a dirty flag, and close()
 * writes the file only after a change. The saved form is an object whose "data" array holds one
 * {uuid, title, url} object per bookmark in list order, plus a "version" of 1 that reading
 * ignores.
 */
package com.torravia;

import android.content.Context;

import com.drasator.core.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BookmarkStore2 implements BookmarkStore
{
	private Context context;
	private String fileName;
	/**
	 * Set by every edit and by a reset to defaults; close() writes the file only while this is
	 * true.
	 */
	private boolean dirty;
	private ArrayList<Entry> entries = new ArrayList<Entry>();
	/**
	 * Filled only by importAll. It is copied into entries when the file is missing or unreadable,
	 * so both lists then hold the same Entry objects.
	 */
	private ArrayList<Entry> defaults = new ArrayList<Entry>();

	public BookmarkStore2(Context context, String fileName)
	{
		this.context = context;
		this.fileName = fileName;
	}
	
	private BookmarkStore2()
	{
		this(null);
	}
	
	public BookmarkStore2(Context context)
	{
		this(context, "bookmarks.dat");
	}
	
    @Override
    public Bookmark addBookmark(String title, String url)
    {
    	String id = newId();
    	Entry entry = new Entry(id, title, url);
    	entries.add(entry);
    	dirty = true;
    	return entry;
    }
	
    @Override
    public Bookmark getBookmark(int position)
    {
    	// Throws IndexOutOfBoundsException for a position outside 0..count()-1.
    	return entries.get(position);
    }
    
    @Override
    public int indexOf(Bookmark bookmark)
    {
    	// Entry does not override equals, so this matches the same object instance, not an equal
    	// title and url. It returns -1 for a bookmark the store does not hold.
    	return entries.indexOf(bookmark);
    }
    
    @Override
    public void removeBookmark(Bookmark bookmark)
    {
    	// Matches by instance as in indexOf; removing a bookmark that is not in the list changes
    	// nothing but still marks the store dirty.
    	entries.remove(bookmark);
    	dirty = true;
    }
    
    @Override
    public int count()
    {
    	return entries.size();
    }

    @Override
    public void updateBookmark(Bookmark bookmark, String title, String url)
    {
    	// The cast needs a bookmark handed out by this store; any other Bookmark implementation
    	// throws ClassCastException.
    	Entry entry = (Entry)bookmark;
    	entry.setTitle(title);
    	entry.setUrl(url);
    	dirty = true;
    }

	@Override
	public void importAll(String[] bTitles, String[] bUrls)
	{
		// bUrls is indexed by the same position, so it must be at least as long as bTitles. Each
		// default gets a fresh id, and a second call appends to the defaults rather than replacing
		// them.
		int count = bTitles.length;
		for(int ix = 0;  ix < count; ++ix)
		{
			String title = bTitles[ix];
			String url = bUrls[ix];
			String id = newId();
			Entry entry = new Entry(id, title, url);
			defaults.add(entry);
		}
	}
	
	// Replaces the current entries with the imported defaults.
	private void resetToDefaults()
	{
		entries.clear();
		if(defaults != null)
		{
			entries.addAll(defaults);
			dirty = true;
		}
	}

	@Override
	public void open() throws BookmarkStoreException
	{
    	try
    	{
			readFile();
		}
		catch (Exception e)
		{
			// Any failure, such as malformed JSON or an entry missing a field, leaves the list
			// holding the defaults before the error is passed on.
			resetToDefaults();
			throw new BookmarkStoreException(e);
		}
	}

	private void readFile() throws JSONException
	{
		FileInputStream input;
		try
		{
			input = context.openFileInput(fileName);
		}
		catch (FileNotFoundException e)
		{
			// A missing file is not an error: the store starts from the defaults and open()
			// returns normally.
			resetToDefaults();
			return;
		}
    	byte[] buffer = FileUtils.readAllBytes(input);
    	String text = new String(buffer);
		JSONTokener tokener = new JSONTokener(text);
		JSONObject jroot = (JSONObject)tokener.nextValue();
		JSONArray jentries = jroot.getJSONArray("data");
		
		entries.clear();
		int entryCount = jentries.length(); 
		for(int ix = 0; ix < entryCount; ++ix)
		{
			JSONObject jentry = (JSONObject)jentries.get(ix);
			Entry entry = Entry.fromJson(jentry);
			entries.add(entry);
		}
	}

	@Override
	public void close() throws BookmarkStoreException
	{
		if(dirty)
		{
			try
			{
				writeFile();
			}
			catch (Exception e)
			{
				throw new BookmarkStoreException(e);
			}
		}
	}
	
	private void writeFile() throws IOException, JSONException
	{
    	JSONArray jentries = new JSONArray();
    	Iterator<Entry> iter = entries.iterator();
    	while(iter.hasNext())
    	{
    		Entry entry = iter.next();
     		JSONObject jentry = new JSONObject();
    		try
    		{
				entry.writeTo(jentry);
				jentries.put(jentry);
			}
    		catch (JSONException e)
    		{
				e.printStackTrace();
			}
    	}
    	
    	JSONObject jroot = new JSONObject();
    	jroot.put("data", jentries);
    	// Written with the data, but readFile never checks it.
    	jroot.put("version", 1);
    	
    	String data = jroot.toString();
    	byte[] buffer = data.getBytes();
    	// MODE_PRIVATE replaces the file's contents rather than appending, so the file always
    	// holds the complete current list.
    	FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    	try
    	{
    		output.write(buffer);
    	}
    	finally
    	{
    		output.close();
    	}
	}


	private String newId()
	{
		// A random UUID string becomes the bookmark's id and is saved in the file as "uuid".
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	static class Entry implements Bookmark
	{
		private String id;
		private String title;
		private String url;
		
		Entry(String id, String title, String url)
		{
			this.id = id;
			this.title = title;
			this.url = url;
		}
		
		public String getId()
		{
			return id;
		}
		
		@Override
		public String getTitle()
		{
			return title;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		@Override
		public String getUrl()
		{
			return url;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

		void writeTo(JSONObject jobj) throws JSONException
		{
			jobj.put("uuid", getId());
			jobj.put("title", getTitle());
			jobj.put("url", getUrl());
		}

		static Entry fromJson(JSONObject jobj) throws JSONException
		{
			String id = jobj.getString("uuid");
			String title = jobj.getString("title");
			String url = jobj.getString("url");
			return new Entry(id, title, url);
		}
	}
}
