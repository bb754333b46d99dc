/*
 * Lists saved conversion records from ConversionRepository, ordered by modified date, with a
 * thumbnail, name, path and elapsed time per row. onCreateView runs preProcess, which binds views,
 * helpers, the placeholder and pull-to-refresh, then inProcess, which loads the records and builds
 * the adapter; postProcess does nothing. The data field holds the rows in adapter order, and the
 * context-menu handlers look items up in it by row position. Tapping or long-pressing a row opens
 * a menu to play the input or output file or to delete the record, with an option to also delete
 * the output file.
 */
package com.prinevan.gideo.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinevan.gideo.R;
import com.prinevan.gideo.db.dao.ConversionRepository;
import com.prinevan.gideo.db.schema.ConversionItemSchema;
import com.prinevan.gideo.domain.ConversionItem;
import com.prinevan.gideo.interfaces.StandardEventListener;
import com.prinevan.gideo.interfaces.StandardProcessStructure;
import com.prinevan.gideo.list.StandardListAdapter;
import com.prinevan.gideo.util.ConversionUtil;
import com.prinevan.gideo.util.FileUtil;
import com.prinevan.gideo.util.Util;
import com.prinevan.gideo.view.MySwipeRefreshLayout;

import java.io.File;
import java.util.List;

public class HistoryFragment extends Fragment
        implements StandardProcessStructure, StandardEventListener {


    /**
     * Row layout that the adapter inflates for each conversion record.
     */
    private static final int LAYOUT_LISTITEM = R.layout.listitem_conversion;

    private View contextView;
    private MySwipeRefreshLayout lytSwipeRefresh;
    private ListView listHistory;
    private ProgressBar progressBar;
    private View lytPlaceholder;

    private StandardListAdapter adapter;
    /**
     * Rows in the same order the adapter shows them, so a menu position indexes straight into it;
     * reloads and deletes must keep it in step with the adapter.
     */
    private List<ConversionItem> data;
    private ConversionRepository conversionRepository;
    private Util util;
    private FileUtil fileUtil;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is stored before the process calls because preProcess finds every child view
        // through it.
        contextView = inflater.inflate(R.layout.fragment_history, container, false);
        // Order matters: preProcess creates the helpers and views that setFormData, reached from
        // inProcess, uses.
        preProcess();
        inProcess();
        postProcess();
        return contextView;
    }

    @Override
    public void preProcess() {
        util = Util.getInstance(getActivity());
        fileUtil = FileUtil.getInstance(getActivity());
        conversionRepository = new ConversionRepository(getActivity());
        listHistory = (ListView) contextView.findViewById(R.id.list_data);
        lytPlaceholder  = contextView.findViewById(R.id.lyt_placeholder);
        progressBar = (ProgressBar) contextView.findViewById(R.id.progress_bar);
        lytSwipeRefresh = (MySwipeRefreshLayout) contextView.findViewById(R.id.lyt_swipe_refresh);

        TextView icon = (TextView) lytPlaceholder.findViewById(R.id.txt_fa_icon);
        TextView title = (TextView) lytPlaceholder.findViewById(R.id.txt_title);

        icon.setText(getString(R.string.icon_time));
        title.setText("No History");

        util.setFontAwesome(icon);

        // Lets a long press, or showContextMenuForChild on a row tap, open onCreateContextMenu for
        // that row.
        registerForContextMenu(listHistory);

        Resources res = getResources();

        // The refresh spinner cycles through these four colors.
        lytSwipeRefresh.setColorSchemeColors(res.getColor(R.color.main_color_3),
                res.getColor(R.color.main_color_1), res.getColor(R.color.main_color_3),
                res.getColor(R.color.main_color_1));

        lytSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                Log.d("GIDEO", "refreshing");
                // The Handler is created in the refresh callback on the UI thread, so after 1500
                // ms the query, the adapter rebuild and the spinner reset all run there.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        HistoryFragment.this.setFormData(HistoryFragment.this.loadFormData());
                        lytSwipeRefresh.setRefreshing(false);
                    }
                }, 1500);
            }
        });


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.conversion_context, menu);

        // The cast holds because the menu is registered only for the ListView, whose menu info
        // carries the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final ConversionItem conversionItem = data.get(info.position);

        MenuItem viewItem = menu.findItem(R.id.menu_view);
        MenuItem playInputItem = menu.findItem(R.id.menu_play_input);
        MenuItem playOutputItem = menu.findItem(R.id.menu_play_output);
        MenuItem convertItem = menu.findItem(R.id.menu_convert);
        MenuItem renameItem = menu.findItem(R.id.menu_rename);

        // View, convert and rename are hidden here, so a record can only be played or acted on
        // from the remaining entries.
        viewItem.setVisible(false);
        convertItem.setVisible(false);
        renameItem.setVisible(false);

        playOutputItem.setVisible(true);

        // Each play title gets its file's extension appended, so the two play entries can be told
        // apart when the input and output formats differ.
        playInputItem.setTitle(playInputItem.getTitle() + " " + Util.getFileExtension(new File(conversionItem.getInputFilePath() )));
        playOutputItem.setTitle(playOutputItem.getTitle() + " " + Util.getFileExtension(new File(conversionItem.getOutputFilePath() )));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        final ConversionItem conversionItem = data.get(info.position);

        // Delete only opens a confirmation dialog; nothing is removed until its OK button is
        // pressed.
        switch (item.getItemId()) {
            case R.id.menu_play_input:
                ConversionUtil.playFile(getActivity(), conversionItem, ConversionItem.PLAY_TYPE_INPUT_FILE);
                break;
            case R.id.menu_play_output:
                ConversionUtil.playFile(getActivity(), conversionItem, ConversionItem.PLAY_TYPE_OUTPUT_FILE);
                break;
            case R.id.menu_delete:
                deleteItem(conversionItem);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the confirmation dialog; the record, the row and optionally the output file are
     * removed only when OK is clicked.
     */
    private void deleteItem(final ConversionItem conversionItem) {
        final Dialog dialog = util.createDialog(R.layout.dialog_history_delete, "Delete", true);
        final CheckBox chkDeleteFile = (CheckBox)dialog.findViewById(R.id.chk_delete_file);
        final TextView okButton = (TextView)dialog.findViewById(R.id.txt_ok_button);
        final TextView cancelButton = (TextView)dialog.findViewById(R.id.txt_cancel_button);
        final TextView txtContent = (TextView)dialog.findViewById(R.id.txt_content);

        txtContent.setText("Delete " + conversionItem.getOutputFileName() + "?");


        // One listener serves both buttons and tells them apart by view identity; Cancel falls
        // through to dismiss without changes.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == okButton){
                    // The item came from data, so remove finds that same instance; the list
                    // shrinks and the adapter gets it before the database row is deleted.
                    HistoryFragment.this.data.remove(conversionItem);
                    HistoryFragment.this.adapter.setData(HistoryFragment.this.data);
                    HistoryFragment.this.conversionRepository.delete(conversionItem);

                    // The output file is deleted only when the box is ticked; the record is
                    // deleted either way.
                    if(chkDeleteFile.isChecked()){
                        conversionItem.getOutputFile().delete();
                    }

                    // After removing the last row the placeholder appears and the list hides; with
                    // rows left it is the other way round.
                    HistoryFragment.this.lytPlaceholder.setVisibility((HistoryFragment.this.data.size() == 0 ? View.VISIBLE : View.GONE));
                    HistoryFragment.this.listHistory.setVisibility((HistoryFragment.this.data.size() > 0 ? View.VISIBLE : View.GONE));
                }

                dialog.dismiss();
            }
        };

        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        dialog.show();
    }

    @Override
    public void inProcess() {
        // Queries the repository synchronously on the UI thread and binds the result.
        this.setFormData(this.loadFormData());
    }

    @Override
    public void postProcess() {

    }



    /**
     * Shows either the progress bar or the list, never both.
     */
    private void showProgressBar(boolean value) {
        int progressBarVisiblity = value ? View.VISIBLE : View.GONE;
        int listVisibility = !value ? View.VISIBLE : View.GONE;

        progressBar.setVisibility(progressBarVisiblity);
        listHistory.setVisibility(listVisibility);
    }

    @Override
    public void waterfall(String eventType, Object... data) {

    }


    private List<ConversionItem> loadFormData(){

        // Stores the result in data as well as returning it; setFormData then assigns the same
        // list again.
        data = conversionRepository.findAllOrderBy(ConversionItemSchema.COL_MODIFIED_DATE, true);

        return data;
    }

    private void setFormData(final List data) {
        // The delayed refresh can run after the fragment has left its activity; then getActivity
        // is null and the views are left as they are.
        if(getActivity() == null){
            Log.e("GIDEO", "Exception: activity null in setFormData()");
            return;
        }

        this.data = data;


        // An empty result shows the placeholder and hides the list; one or more rows do the
        // opposite.
        this.lytPlaceholder.setVisibility((data.size() == 0 ? View.VISIBLE : View.GONE));
        this.listHistory.setVisibility((data.size() > 0 ? View.VISIBLE : View.GONE));



        // A new adapter is built on every load instead of updating the old one.
        adapter = new StandardListAdapter<ConversionItem>(getActivity(), LAYOUT_LISTITEM, data) {
            public View getView(int position, ConversionItem item, View v, ViewGroup parent){

                final ImageView imgThumbnail = (ImageView)v.findViewById(R.id.img_video_thumbnail);
                TextView txtFileName = (TextView)v.findViewById(R.id.txt_file_name);
                TextView txtSavePath = (TextView)v.findViewById(R.id.txt_save_path);
                TextView txtTimeLapse = (TextView)v.findViewById(R.id.txt_time_lapse);
                final TextView txtOptions = (TextView)v.findViewById(R.id.txt_menu_options);

                final ConversionItem conversionItem = item;

                txtFileName.setText(conversionItem.getOutputFileName());
                txtSavePath.setText(conversionItem.getInputFilePath());
                txtTimeLapse.setText(Util.getTimePastDesc(getActivity(), conversionItem.getModifiedDate()));

                // Clearing first stops a recycled row from showing the previous item's thumbnail
                // while the new one loads.
                imgThumbnail.setImageBitmap(null);
                // a recycled row drops the thumbnail task of the item it showed before
                if (imgThumbnail.getTag() != null) {
                    ((AsyncTask) imgThumbnail.getTag()).cancel(false);
                }

                // The per-row options control is hidden; the row tap opens the context menu
                // instead.
                txtOptions.setVisibility(View.GONE);

                // Load the video thumbnail off the UI thread
                AsyncTask<Void, Bitmap, Bitmap> task = new AsyncTask<Void, Bitmap, Bitmap>(){

                    // Takes a frame from the input video at MINI_KIND size; ThumbnailUtils returns
                    // null when no frame can be read, which leaves the image empty.
                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        return  ThumbnailUtils.createVideoThumbnail(conversionItem.getInputFilePath(),
                                MediaStore.Images.Thumbnails.MINI_KIND);
                    }

                    // Runs on the UI thread, and AsyncTask skips it for a task that was cancelled,
                    // so a recycled row never gets a stale bitmap.
                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        util.fadeIn(imgThumbnail, 350);
                        imgThumbnail.setImageBitmap(bitmap);
                    }
                };

                // Keeping the task in the tag lets the next getView for this row cancel it.
                imgThumbnail.setTag(task);
                task.execute();

                return v;
            }

            @Override
            public String getFilterCriteria(Object item) {
                // Every row gives the same empty criteria.
                return "";
            }
        };


        this.listHistory.setAdapter(adapter);
        // A plain tap opens the same context menu as a long press.
        this.listHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HistoryFragment.this.listHistory.showContextMenuForChild(view);
            }
        });

    }
}
