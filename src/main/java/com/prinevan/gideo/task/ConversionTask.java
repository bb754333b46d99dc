package com.prinevan.gideo.task;

import android.content.Context;
import android.util.Log;

import com.prinevan.gideo.domain.FFmpegJob;
import com.prinevan.gideo.interfaces.SyncTaskListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConversionTask extends StandardSyncTask<Void, Void, Void> {

    private Context context;
    private SyncTaskListener listener;
    private FFmpegJob fFmpegJob;

    public ConversionTask(Context context, SyncTaskListener syncTaskListener) {
        super(context, syncTaskListener);
        this.context = context;
        listener = syncTaskListener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            Process process = Runtime.getRuntime().exec(fFmpegJob.toArray());
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            StringBuilder strBuilder = new StringBuilder();
            while ((line = input.readLine()) != null) {
                strBuilder.append(line);
                strBuilder.append(System.getProperty("line.separator"));
            }
            String processOutput = strBuilder.toString();
            Log.d("GIDEO", "process output = " + processOutput);

            input = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            strBuilder = new StringBuilder();
            while ((line = input.readLine()) != null) {
                strBuilder.append(line);
                strBuilder.append(System.getProperty("line.separator"));
            }
            String error = strBuilder.toString();
            fFmpegJob.setOutput(error);

            if (error.isEmpty()) {
                fFmpegJob.setSuccess(true);
            }
            else {
                fFmpegJob.setSuccess(false);
            }

            Log.d("GIDEO", "error output = " + error);
        }
        catch (IOException e) {
            Log.e("GIDEO", "Conversion Task exception: " + e.getMessage());
            e.printStackTrace();
        }

        return super.doInBackground(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) {
            listener.onCompletion(fFmpegJob);
        }
    }

    public FFmpegJob getfFmpegJob() {
        return fFmpegJob;
    }

    public void setfFmpegJob(FFmpegJob fFmpegJob) {
        this.fFmpegJob = fFmpegJob;
    }
}
