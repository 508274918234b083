package com.lorrelio.manly_pro.utils.bmpprovider;

import android.net.Uri;

import java.io.Serializable;

/**
 * One frame source of a TextureBmpProvider: its id and where its bitmap comes from. Serializable
 * so the list travels to TempSaverService in a Bundle; the uri is kept as a string for that.
 */
public class TextureBmpEntity implements Serializable {
	private int    id;
	private String uri;
	private String path;
	private String packageName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Uri getUri() {
		return uri == null ? null : Uri.parse(uri);
	}

	public void setUri(Uri uri) {
		this.uri = uri == null ? null : uri.toString();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
