/*
 * Serializable folder record holding a name, a numeric id and a path. Its identity is the path
 * when one is set, and the id otherwise. equals and hashCode follow the same rule, so entities
 * behave consistently in sets and as map keys.
 */
package com.lorrelio.manly_pro.home;

import android.text.TextUtils;

import java.io.Serializable;

public class BucketEntity implements Serializable {

	@com.google.gson.annotations.Expose
	private String bucket_name;

	@com.google.gson.annotations.Expose
	private Integer bucket_id;

	@com.google.gson.annotations.Expose
	private String path;

	public BucketEntity(String name, Integer id, String filePath) {
		this.bucket_name = name;
		this.bucket_id = id;
		this.path = filePath;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BucketEntity) {
			// With no path, the ids decide and two null ids count as equal. For example, ids 3 and
			// 3 match whatever the names are.
			if (TextUtils.isEmpty(path)) {
				return bucket_id == null ? ((BucketEntity) obj).bucket_id == null : bucket_id.equals(((BucketEntity) obj).bucket_id);
			} else {
				return path.equals(((BucketEntity) obj).getPath());
			}
		}

		// Any object that is not a BucketEntity reaches Object.equals, which returns false here.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		if (TextUtils.isEmpty(path)) {
			return bucket_id == null ? 0 : bucket_id.hashCode();
		}
		return path.hashCode();
	}

	public Integer getBucketId() {
		return bucket_id;
	}

	public String getBucketName() {
		return bucket_name;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "BucketEntity{" +
				"bucket_name='" + bucket_name + '\'' +
				", bucket_id=" + bucket_id +
				", filePath='" + path + '\'' +
				'}';
	}

}
