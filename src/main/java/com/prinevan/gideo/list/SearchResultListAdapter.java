/*
 * Shows search results as rows of title plus thumbnail, loading each thumbnail on a background
 * AsyncTask. getView fills the title, clears the old image and starts a task for the row's video.
 * The task is stored in the ImageView tag, so a recycled row can cancel the request made for its
 * previous video. A thumbnail comes from the bitmap cached on the video object, or is downloaded
 * and then cached there, while a counter tracks downloads in flight.
 */
package com.prinevan.gideo.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevan.gideo.R;
import com.prinevan.gideo.db.domain.YouTubeVideo;
import com.prinevan.gideo.util.FileUtil;
import com.prinevan.gideo.util.Util;
import com.prinevan.gideo.web.WebService;
import com.prinevan.gideo.web.YouTubeWebService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SearchResultListAdapter extends ArrayAdapter {

  private static final int ITEM_LAYOUT_ID = R.layout.listitem_search_result;
  private Context context;
  private List<YouTubeVideo> data;
  private YouTubeWebService youTubeWebService;
  private FileUtil fileUtil;

  private static final int MAX_TASK_COUNT = 10;

  /**
   * Raised and lowered around each download in downloadVideoThumbnail.
   */
  private int taskCount = 0;

  public SearchResultListAdapter(Context context, List data) {
    super(context, ITEM_LAYOUT_ID, data);
    this.context = context;
    this.fileUtil = FileUtil.getInstance(context);
    this.youTubeWebService = new YouTubeWebService(context);
    // getCount and getItem read this field, so a null list gives zero rows instead of failing.
    this.data = data == null ? new ArrayList<YouTubeVideo>() : data;
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public YouTubeVideo getItem(int i) {
    return data.get(i);
  }

  @Override
  public View getView(int i, View rowView, ViewGroup viewGroup) {
    if (rowView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(ITEM_LAYOUT_ID, viewGroup, false);
    }

    final YouTubeVideo video = getItem(i);
    final ImageView imageView = (ImageView) rowView.findViewById(R.id.img_image);

    TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_title);

    txtTitle.setText(video.getTitle());
    // Clears the previous thumbnail so a recycled row shows no other video's image while its own
    // loads.
    imageView.setImageDrawable(null);

    getVideoThumbnail(video, imageView);

    return rowView;
  }

  private void getVideoThumbnail(final YouTubeVideo video, final ImageView imageView) {
    Executor executor = taskCount <= MAX_TASK_COUNT ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR;
    // a recycled row drops the thumbnail task of the video it showed before
    if (imageView.getTag() != null) {
      ((AsyncTask) imageView.getTag()).cancel(false);
    }
    AsyncTask<Void, Void, Bitmap> bitmapAsyncTask = new AsyncTask<Void, Void, Bitmap>() {
      @Override
      protected Bitmap doInBackground(Void... voids) {
        // use the cached thumbnail when present, otherwise download it
        Bitmap image = video.getThumbnail();
        if (image == null) {
          image = downloadVideoThumbnail(video);
        }
        return image;
      }

      @Override
      protected void onPostExecute(Bitmap image) {
        // A null image means the download failed or returned no success, so the row stays blank.
        if (image != null) {
          Log.d("GIDEO", "setting image");
          Util.fadeIn(imageView, 300);
          imageView.setImageBitmap(image);
        }
      }
    };
    // The tag is set before execution so the next bind of this view can find and cancel it;
    // cancel(false) does not stop a running download, but a cancelled AsyncTask skips
    // onPostExecute, so a stale bitmap is not shown.
    imageView.setTag(bitmapAsyncTask);
    bitmapAsyncTask.executeOnExecutor(executor);
  }

  private Bitmap downloadVideoThumbnail(YouTubeVideo video) {
    try {
      // The counter goes up before the request and comes down in finally, so it returns to its
      // earlier value even when getImage or decoding throws.
      taskCount++;
      WebService.HttpResponseObject httpResponseObject = youTubeWebService.getImage(video.getThumbnailDefault().getUrl());
      if (httpResponseObject != null && httpResponseObject.success()) {
        Bitmap bitmap = BitmapFactory.decodeStream(httpResponseObject.getRawResponse());
        // Caching the bitmap on the video lets later binds of the same video skip the network in
        // doInBackground.
        video.setThumbnail(bitmap);
        return bitmap;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      taskCount--;
    }
    return null;
  }
}
