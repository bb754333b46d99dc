/*
 * Holds one conversion record: an input path, an optional output path, converting and complete
 * flags, a modified time and the inherited id. The path getters derive File objects, names and
 * extensions from the stored strings, and give null or an empty string while a path is unset. The
 * item is passed between components as a Parcelable, and its read and write orders match field for
 * field.
 */
package com.prinevan.gideo.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.prinevan.gideo.db.domain.DbDomain;
import com.prinevan.gideo.util.Util;

import java.io.File;

public class ConversionItem extends DbDomain {

	public static final int PLAY_TYPE_INPUT_FILE = 0;
	public static final int PLAY_TYPE_OUTPUT_FILE = 1;

	private String inputFilePath;
	private String outputFilePath;
	private boolean isConverting;
	private boolean complete;
	private long modifiedDate;

	/**
	 * Rebuilds items through the Parcel constructor, so the fields are read in the order
	 * readFromParcel expects.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new ConversionItem(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new ConversionItem[size];
		}
	};

	public ConversionItem() {
		super();
	}
	
	public ConversionItem(Parcel source) {
		super();
		readFromParcel(source);
	}

	public String getInputFilePath() {
		return inputFilePath;
	}

	public void setInputFilePath(String inputFilePath) {
		this.inputFilePath = inputFilePath;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	/**
	 * Returns null instead of a File when no input path is set; getOutputFile does the same for
	 * the output path.
	 */
	public File getInputFile() {
		File file = null;
		if (inputFilePath != null) {
			file = new File(inputFilePath);
		}
		return file;
	}

	public File getOutputFile() {
		File file = null;
		if (outputFilePath != null) {
			file = new File(outputFilePath);
		}
		return file;
	}

	/**
	 * Gives an empty string rather than null when the path is unset, and the output-name getter
	 * does the same.
	 */
	public String getInputFileName() {
		String name = "";
		File file = getInputFile();
		if (file != null) {
			name = file.getName();
		}
		return name;
	}

	public String getOutputFileName() {
		String name = "";
		File file = getOutputFile();
		if (file != null) {
			name = file.getName();
		}
		return name;
	}

	public String getInputFileExtension() {
		String extension = "";
		if (inputFilePath != null) {
			extension = Util.getFileExtension(getInputFile());
		}
		return extension;
	}

	public String getOutputFileExtension() {
		String extension = "";
		if (outputFilePath != null) {
			extension = Util.getFileExtension(getOutputFile());
		}
		return extension;
	}

	/**
	 * Unlike the extension getters, this passes a null File on to Util when the path is unset.
	 */
	public String getInputFileNameWithoutExtension() {
		return Util.getFileNameWithoutExtension(getInputFile());
	}

	public String getOutputFileNameWithoutExtension() {
		return Util.getFileNameWithoutExtension(getOutputFile());
	}
	
	public boolean isConverting() {
		return isConverting;
	}

	/**
	 * Starting a conversion clears complete; passing false leaves complete as it was.
	 */
	public void setConverting(boolean isConverting) {
		this.isConverting = isConverting;
		if (isConverting) {
			complete = false;
		}
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * Marking the item complete clears converting; passing false leaves converting untouched.
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
		if (complete) {
			isConverting = false;
		}
	}
	
	/**
	 * Compares only the two paths, each with TextUtils.equals so two nulls count as equal; a null
	 * item throws inside the try and yields false.
	 */
	public boolean equalTo(ConversionItem item) {
		boolean result = false;
		try {
			if (TextUtils.equals(this.inputFilePath, item.getInputFilePath())
					&& TextUtils.equals(this.outputFilePath, item.getOutputFilePath())) {
				result = true;
			}
		} catch (Exception e) {
			Log.e("GIDEO", "Conversion item not equal");
		}
		return result;
	}
	

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void readFromParcel(Parcel parcel) {
		// Fields are read in exactly the order writeToParcel writes them, so a new field must be
		// added to both methods in the same position, or every later value is read from the wrong
		// slot.
		_id = parcel.readLong();
		inputFilePath = parcel.readString();
		outputFilePath = parcel.readString();
		isConverting = parcel.readInt() == 1;
		complete = parcel.readInt() == 1;
		modifiedDate = parcel.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(inputFilePath);
		dest.writeString(outputFilePath);
		// Booleans are written as 1 or 0, and readFromParcel turns them back by comparing with 1.
		dest.writeInt(isConverting ? 1 : 0);
		dest.writeInt(complete ? 1 : 0);
		dest.writeLong(modifiedDate);
	}

}
