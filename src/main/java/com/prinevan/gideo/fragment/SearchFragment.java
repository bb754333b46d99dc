/*
 * Searches YouTube videos and shows the results in a grid. A search starts only when waterfall
 * receives EVENT_SEARCH with a query: the placeholder is hidden, a progress bar is shown and
 * SearchYouTubeVideoTask runs, and on success the parsed items become data and are bound to a new
 * adapter. Tapping a result downloads the video in the background, and its context menu can stream
 * it in StreamVideoActivity. Both handlers index data by grid position. Tapping the placeholder
 * asks MainActivity to show its action-bar search view.
 */
package com.prinevan.gideo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.prinevan.gideo.R;
import com.prinevan.gideo.activity.MainActivity;
import com.prinevan.gideo.activity.StreamVideoActivity;
import com.prinevan.gideo.db.domain.YouTubeResponse;
import com.prinevan.gideo.db.domain.YouTubeVideo;
import com.prinevan.gideo.interfaces.StandardEventListener;
import com.prinevan.gideo.interfaces.StandardProcessStructure;
import com.prinevan.gideo.interfaces.SyncTaskListener;
import com.prinevan.gideo.list.SearchResultListAdapter;
import com.prinevan.gideo.task.SearchYouTubeVideoTask;
import com.prinevan.gideo.util.Util;
import com.prinevan.gideo.web.WebService;
import com.prinevan.gideo.web.YouTubeWebService;

import java.util.List;

public class SearchFragment extends Fragment implements StandardProcessStructure,
        StandardEventListener {

    private View contextView;

    private LinearLayout lytPlaceholder;
    private ProgressBar progressBar;
    private GridView gridResults;

    private SearchResultListAdapter adapter;
    /**
     * Current results in grid order; each new search replaces the whole list.
     */
    private List<YouTubeVideo> data;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_search, container, false);
        preProcess();
        inProcess();
        postProcess();
        return contextView;

    }

    @Override
    public void preProcess() {
        lytPlaceholder = (LinearLayout) contextView.findViewById(R.id.lyt_search_placeholder);
        progressBar = (ProgressBar) contextView.findViewById(R.id.progress_bar);
        gridResults = (GridView) contextView.findViewById(R.id.grid_result);

        // Long-pressing a result opens onCreateContextMenu.
        registerForContextMenu(gridResults);

        this.setViewOnClickListener(lytPlaceholder);
    }

    @Override
    public void inProcess() {

    }

    @Override
    public void postProcess() {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Every result gets the same menu, with no per-item changes.
        getActivity().getMenuInflater().inflate(R.menu.search_result_fragment, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        YouTubeVideo video = this.data.get(info.position);

        switch(item.getItemId()) {
            // Only play has an action; other items fall through to the default return.
            case R.id.action_play:
                streamVideo(video);
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    private void streamVideo(YouTubeVideo video) {
        Intent streamVideoIntent = new Intent(this.getActivity(), StreamVideoActivity.class);
        // Only the video id is passed; the activity reads it under EXTRA_STREAM_VIDEO.
        streamVideoIntent.putExtra(StreamVideoActivity.EXTRA_STREAM_VIDEO, video.getVideoId());

        startActivity(streamVideoIntent);
    }










    private void loadFormData(String query){
        // The placeholder stays hidden and the progress bar visible until onCompletion runs.
        this.lytPlaceholder.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // Of the listener callbacks, only onCompletion does anything.
        AsyncTask task = new SearchYouTubeVideoTask(this.getActivity(), query, new SyncTaskListener<WebService.HttpResponseObject>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(int donePercentage) {

            }

            @Override
            public void onCompletion(WebService.HttpResponseObject result) {
                // The progress bar is hidden whether the search succeeded or not.
                SearchFragment.this.progressBar.setVisibility(View.GONE);
                // A null result or a failed response shows the placeholder again and leaves the
                // grid as it was.
                if(result != null && result.success()){
                    YouTubeResponse response = new YouTubeResponse(result.getResponse());
                    SearchFragment.this.data = response.getItems();

                    setFormData(data);
                }else{
                    SearchFragment.this.lytPlaceholder.setVisibility(View.VISIBLE);
                }
            }
        });

        // The thread pool lets searches run alongside tasks on the default serial executor, such
        // as downloads.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    private void setFormData(List listData) {
        // A null list leaves the current grid and data unchanged.
        if(listData == null) return;

        this.data = listData;

        adapter = new SearchResultListAdapter(this.getActivity(), data);
        gridResults.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // The click listener is set again on each bind; it reads the data field, so it always uses
        // the latest results.
        setOnItemClickListener(gridResults);
    }

    private void setOnItemClickListener(final AbsListView v){
        v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the results grid is handled; the listener is attached only to that grid.
                switch(v.getId()){
                    case R.id.grid_result:
                        Log.d("GIDEO", "item " + i);
                        downloadYouTubeVideo(data.get(i));
                        break;
                    default:

                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void downloadYouTubeVideo(final YouTubeVideo video) {

        Log.d("GIDEO", "downloading youtube video...");

        // Runs the download and save off the UI thread; any exception is logged and swallowed, and
        // the result is always null, so onPostExecute has nothing to show.
        AsyncTask<Void, Void, WebService.HttpResponseObject> task = new AsyncTask<Void, Void, WebService.HttpResponseObject>(){
            @Override
            protected WebService.HttpResponseObject doInBackground(Void... voids) {
                Util util = Util.getInstance(SearchFragment.this.getActivity());
                YouTubeWebService webService = new YouTubeWebService(SearchFragment.this.getActivity());
                try {
                    Log.d("GIDEO", "downloading youtube video now...");
                    WebService.HttpResponseObject response = webService.downloadVideo(video.getVideoId());

                    util.saveVideoFileFromYoutube(response);
                }catch(Exception e){
                    Log.e("GIDEO", "Youtube download exception " + e.getMessage());
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(WebService.HttpResponseObject httpResponseObject) {
                super.onPostExecute(httpResponseObject);
            }
        };

        task.execute();
    }

    private void setViewOnClickListener(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                switch(id){
                    case R.id.lyt_search_placeholder:
                        ((MainActivity) SearchFragment.this.getActivity()).showActionBarSearchView(true);
                        break;
                }
            }
        });
    }

    /**
     * Placeholder and grid are kept mutually exclusive.
     */
    private void showPlaceholder(boolean show) {
        if(show){
            lytPlaceholder.setVisibility(View.VISIBLE);
            gridResults.setVisibility(View.GONE);
        }else{
            lytPlaceholder.setVisibility(View.GONE);
            gridResults.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void waterfall(String eventType, Object... data) {
        // Only EVENT_SEARCH is handled, and data[0] must be the query String; other events are
        // ignored.
        if(eventType.equals(EVENT_SEARCH)) {
            String query = (String) data[0];
            showPlaceholder(false);
            loadFormData(query);
        }

    }
}
