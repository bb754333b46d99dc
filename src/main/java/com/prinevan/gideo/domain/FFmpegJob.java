/*
 * Collects the settings for one ffmpeg run and turns them into an argument array whose first
 * element is the path to the native binary in the app's lib directory. Any setting left empty or
 * false is left out of the array. The success and output fields only hold values, and toArray
 * never reads them.
 */
package com.prinevan.gideo.domain;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class FFmpegJob {

	public static final String ARG_INPUT = "-i";
	public static final String ARG_DISABLE_VIDEO = "-vn";
	public static final String ARG_BIT_RATE = "-ab";
	public static final String ARG_AUDIO_SAMPLING_RATE = "-ar";
	public static final String ARG_FORMAT = "-f";
	public static final String ARG_PREFIX = "libffmpeg.so";
	
	private Context context;
	private String basePath = "";
	private boolean success;
	/**
	 * The input, output, format and rate fields start empty rather than null because toArray calls
	 * isEmpty on them, so their setters must not be given null.
	 */
	private String output = "";
	private String inputFile = "";
	private String outputFile = "";
	private String format = "";
	private boolean disableVideo;
	private String bitRate = "";
	private String samplingRate = "";
	
	public FFmpegJob(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		
		// Resolves to /data/data/<package>/lib/libffmpeg.so, the executable path placed first in
		// every argument array.
		basePath = "/data/data/" + context.getPackageName() + "/lib/" + ARG_PREFIX;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public String getInputFile() {
		return inputFile;
	}

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public String getBitRate() {
		return bitRate;
	}

	public void setBitRate(String bitRate) {
		this.bitRate = bitRate;
	}

	public String getSamplingRate() {
		return samplingRate;
	}

	public void setSamplingRate(String samplingRate) {
		this.samplingRate = samplingRate;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	
	public boolean isDisableVideo() {
		return disableVideo;
	}

	public void setDisableVideo(boolean disableVideo) {
		this.disableVideo = disableVideo;
	}

	/**
	 * Adds the options in a fixed order and puts the output path last with no flag, since ffmpeg
	 * reads a trailing bare path as the output. For input a.mp4, video disabled, bit rate 128k,
	 * format mp3 and output a.mp3, the result is basePath, -i, a.mp4, -vn, -ab, 128k, -f, mp3,
	 * a.mp3, and the sampling rate is left out while it is empty.
	 */
	public String[] toArray() {
		ArrayList<String> argumentsList = new ArrayList<String>();
		argumentsList.add(basePath);
		
		StringBuilder string = new StringBuilder();
		string.append(basePath);
		if (!inputFile.isEmpty()) {
			argumentsList.add(ARG_INPUT);
			argumentsList.add(inputFile);
			string.append(ARG_INPUT + " \"" + inputFile + "\" ");
		}
		if (disableVideo) {
			argumentsList.add(ARG_DISABLE_VIDEO);
			string.append(ARG_DISABLE_VIDEO + " ");
		}
		if (!bitRate.isEmpty()) {
			argumentsList.add(ARG_BIT_RATE);
			argumentsList.add(bitRate);
			string.append(ARG_BIT_RATE + " " + bitRate + " ");
		}
		if (!samplingRate.isEmpty()) {
			argumentsList.add(ARG_AUDIO_SAMPLING_RATE);
			argumentsList.add(samplingRate);
			string.append(ARG_AUDIO_SAMPLING_RATE + " " + samplingRate + " ");
		}
		if (!format.isEmpty()) {
			argumentsList.add(ARG_FORMAT);
			argumentsList.add(format);
			string.append(ARG_FORMAT + " " + format + " ");
		}
		if (!outputFile.isEmpty()) {
			argumentsList.add(outputFile);
			string.append("\"" + outputFile + "\"");
		}
		
		String[] arguments = new String[argumentsList.size()];
		arguments = argumentsList.toArray(arguments);
		
		for (String s : arguments) {
			Log.d("GIDEO", "S = " + s);
		}
		
		return arguments;
	}
	
}
