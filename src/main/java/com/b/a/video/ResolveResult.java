/*
 * Holds either a resolved URI with file name, display name and extras, or an error code and
 * message. Each kind is tied to the resolver that produced it.
 */
package com.b.a.video;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class ResolveResult {
	private MediaRegistry.MediaResolver resolver;
	
	private Uri uri;
	private String fileName;
	private String displayName;
	
	private int errorCode;
	private String errorMessage;
	
	private Bundle extras;
	
	public static ResolveResult create(MediaRegistry.MediaResolver resolver, 
			Uri uri, String fileName, String displayName, Bundle extras) {
		return new ResolveResult(resolver, uri, fileName, displayName, extras);
	}
	
	/**
	 * Error results leave uri, names and extras null; successes keep errorCode at 0.
	 */
	public static ResolveResult error(MediaRegistry.MediaResolver resolver, int errorCode, String errorMessage) {
		return new ResolveResult(resolver, errorCode, errorMessage);
	}
	
	private ResolveResult() {
		
	}
	
	private ResolveResult(MediaRegistry.MediaResolver resolver, 
			Uri uri, String fileName, String displayName, Bundle extras) {
		this.resolver = resolver;

		this.uri = uri;
		this.fileName = sanitizeName(fileName);
		this.displayName = sanitizeName(displayName);
		
		// Successful results never hold null extras.
		this.extras = extras == null ? new Bundle() : extras;
	}
	
	private ResolveResult(MediaRegistry.MediaResolver resolver, 
			int errorCode, String errorMessage) {
		this.resolver = resolver;

		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * Slashes become dashes before File.getName, so a/b.mp4 becomes a-b.mp4 rather than b.mp4;
	 * null stays null.
	 */
	private String sanitizeName(String fileName) {
		String result = null;
		if (fileName != null) {
			result = new File(fileName.replace('/', '-')).getName();
		}
		return result;
	}
	
	public Uri getUri() { return uri; }
	public String getFileName() { return fileName; }
	public String getDisplayName() { return displayName; }
}
