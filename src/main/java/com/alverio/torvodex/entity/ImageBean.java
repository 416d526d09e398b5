/*
 * Parcelable holder for one image or image folder in a picker: position, size, resource id, URIs,
 * path, folder name, image count and checked flag. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so the two must change together. CREATOR lets Android
 * rebuild instances from a Parcel.
 */
package com.alverio.torvodex.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable {

	/**
	 * 选择图片的序号
	 */
	private int index;
	/**
	 * 图片大小
	 */
	private long imgSize;
	/**
	 * 图片资源id
	 */
	private int imgResId;
	private Uri topImagePath;
	private Uri imageUri;
	private String imagePath;
	private String folderName;
	/**
	 * 该文件下图片个数
	 */
	private int imageCounts;
	/**
	 * 该图片是否被选择
	 */
	private boolean isChecked;

	public ImageBean() {
		super();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getImgSize() {
		return imgSize;
	}

	public void setImgSize(long imgSize) {
		this.imgSize = imgSize;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public Uri getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(Uri topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	/**
	 * Sets every field except imgResId, which stays 0.
	 */
	public ImageBean(int index, long imgSize, Uri topImagePath, Uri imageUri,
			String imagePath, String folderName, int imageCounts,
			boolean isChecked) {
		super();
		this.index = index;
		this.imgSize = imgSize;
		this.topImagePath = topImagePath;
		this.imageUri = imageUri;
		this.imagePath = imagePath;
		this.folderName = folderName;
		this.imageCounts = imageCounts;
		this.isChecked = isChecked;
	}

	/**
	 * Sets only the resource id and the checked flag; the other fields keep their defaults of 0
	 * and null.
	 */
	public ImageBean(int resId, boolean isChecked) {
		super();
		this.imgResId = resId;
		this.isChecked = isChecked;
	}

	/**
	 * The read order must match writeToParcel: int, long, int, two Uris, two strings, int, then
	 * one byte for the flag.
	 */
	public ImageBean(Parcel in) {
		index = in.readInt();
		imgSize = in.readLong();
		imgResId = in.readInt();
		// Uri's class loader is passed so the stored Uri subtype can be found when unparceling; a
		// null written by writeParcelable reads back as null.
		topImagePath = in.readParcelable(Uri.class.getClassLoader());
		imageUri = in.readParcelable(Uri.class.getClassLoader());
		imagePath = in.readString();
		folderName = in.readString();
		imageCounts = in.readInt();
		isChecked = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeLong(imgSize);
		dest.writeInt(imgResId);
		dest.writeParcelable(topImagePath, flags);
		dest.writeParcelable(imageUri, flags);
		dest.writeString(imagePath);
		dest.writeString(folderName);
		dest.writeInt(imageCounts);
		// The flag is stored as byte 1 or 0, and the reader treats any nonzero byte as true.
		dest.writeByte((byte) (isChecked ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are among the contents.
		return 0;
	}

	public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
		@Override
		public ImageBean[] newArray(int size) {
			return new ImageBean[size];
		}

		@Override
		public ImageBean createFromParcel(Parcel in) {
			return new ImageBean(in);
		}
	};

	@Override
	public String toString() {
		// Leaves out imgSize, imgResId and imagePath.
		return "ImageBean [index=" + index + ", topImagePath=" + topImagePath
				+ ", imageUri=" + imageUri + ", folderName=" + folderName
				+ ", imageCounts=" + imageCounts + ", isChecked=" + isChecked
				+ "]";
	}


}
