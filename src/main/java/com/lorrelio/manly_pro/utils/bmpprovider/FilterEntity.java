/*
 * Records where one filter's data lives, either a local file or an asset path, and whether it is
 * an .avc stream (type 1) or a LUT image (type 0). It can be passed between Android components as
 * a Parcelable.
 */
package com.lorrelio.manly_pro.utils.bmpprovider;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.File;

public class FilterEntity implements Parcelable {
	private File      file;
	private String    url;
	// 1: .avc filter stream, 0: LUT image
	private int       type;
	private int       uniqueId = 0;

	public FilterEntity(MaterialsInfoEntity entity, File materialFile) {
		this.uniqueId = entity.uniqueID;
		this.file = materialFile;
		// With a file, the type follows its name: a path ending in avc, with or without a dot, is
		// a stream. Without a file, the material's isEncrypt value becomes the type.
		if (materialFile != null) {
			if (materialFile.getAbsolutePath().endsWith("avc")) {
				this.type = 1;
			} else {
				type = 0;
			}
		} else {
			this.type = entity.isEncrypt;
		}
	}

	public File getFile() {
		return file;
	}

	public int getType() {
		return type;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "FilterEntity{" +
				"uniqueID=" + uniqueId +
				", mFile=" + file +
				", mUrl='" + url + '\'' +
				", type=" + type +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the Parcel constructor, which reads uniqueId, file, url
		// and type back in this same sequence.
		dest.writeInt(this.uniqueId);
		dest.writeSerializable(this.file);
		dest.writeString(this.url);
		dest.writeInt(this.type);
	}

	public void setFile(File file) {
		this.file = file;
	}

	public FilterEntity(int uniqueId, String url) {
		this.uniqueId = uniqueId;
		this.url = url;
		// url must be non-null here; for example "filter/C1.avc" gives type 1 and
		// "filter/filter13.png" gives type 0.
		this.type = this.url.endsWith(".avc") ? 1 : 0;
	}

	protected FilterEntity(Parcel in) {
		this.uniqueId = in.readInt();
		this.file = (File) in.readSerializable();
		this.url = in.readString();
		this.type = in.readInt();
	}

	public static final Parcelable.Creator<FilterEntity> CREATOR = new Parcelable.Creator<FilterEntity>() {
		@Override
		public FilterEntity createFromParcel(Parcel source) {
			return new FilterEntity(source);
		}

		@Override
		public FilterEntity[] newArray(int size) {
			return new FilterEntity[size];
		}
	};
}
