/*
 * Callback for a typed task's start, its percentage progress and its final result.
 */
package com.prinevan.gideo.interfaces;

public interface SyncTaskListener<T> {
  void onPreExecute();

  void onProgressUpdate(int donePercentage);

  void onCompletion(T response);
}
