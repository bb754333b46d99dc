/*
 * Runs one FFmpegJob as an external process on the AsyncTask background thread and reports the job
 * to a SyncTaskListener. setfFmpegJob must be called before execute, because doInBackground turns
 * the job into the command array at once. Standard output is drained on the task thread and
 * standard error on a helper thread. The task then waits for both and for the process, stores the
 * error text on the job, and marks the job successful only when that text is empty. onPostExecute
 * hands the same job back through onCompletion.
 */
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
    /**
     * Same listener as the base class's dp; this class calls it directly for the pre-execute and
     * completion callbacks.
     */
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

        Process process = null;
        try {
            // Each element of the job's array is passed as one argument, so no shell splitting or
            // quoting applies.
            process = Runtime.getRuntime().exec(fFmpegJob.toArray());
            // ffmpeg reports on its error stream: read it beside the output, so that neither pipe fills and blocks it
            final BufferedReader errorInput = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            final StringBuilder errorBuilder = new StringBuilder();
            Thread errorReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    String line;
                    try {
                        while ((line = errorInput.readLine()) != null) {
                            errorBuilder.append(line);
                            errorBuilder.append(System.getProperty("line.separator"));
                        }
                    }
                    catch (IOException e) {
                        Log.e("GIDEO", "Conversion Task exception: " + e.getMessage());
                    }
                }
            });
            errorReader.start();
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            StringBuilder strBuilder = new StringBuilder();
            while ((line = input.readLine()) != null) {
                strBuilder.append(line);
                strBuilder.append(System.getProperty("line.separator"));
            }
            String processOutput = strBuilder.toString();
            Log.d("GIDEO", "process output = " + processOutput);

            // Joining the reader before reading errorBuilder makes sure the text is complete and
            // that the other thread no longer appends to it.
            errorReader.join();
            process.waitFor();
            String error = errorBuilder.toString();
            fFmpegJob.setOutput(error);

            // Any text at all on the error stream, even a single line, marks the job failed; only
            // a silent error stream counts as success.
            if (error.isEmpty()) {
                fFmpegJob.setSuccess(true);
            }
            else {
                fFmpegJob.setSuccess(false);
            }

            Log.d("GIDEO", "error output = " + error);
        }
        catch (IOException | InterruptedException e) {
            // On an exception the job's output and success flag keep whatever values they had, yet
            // onPostExecute still reports the job.
            Log.e("GIDEO", "Conversion Task exception: " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            // closes the streams and ends the process if it still runs
            if (process != null) {
                process.destroy();
            }
        }

        // The base implementation returns null, so onPostExecute always receives null; the job
        // itself carries the outcome.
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
