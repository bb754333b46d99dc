/*
 * Builds or edits a ConversionItem in a dialog: the user picks an input video through the system
 * picker, picks an output path through FileBrowserActivity, and can rename the output file or
 * change its extension. A preview of the input's attributes is loaded by a background
 * ConversionTask. onCreate reads the item from the arguments, where null means a new item, and
 * onCreateView binds the views and sends every click through one id switch. Pickers and the rename
 * dialog all change the shared conversionItem in place and then refresh the preview. On Add, the
 * item is validated, stamped and handed to the target fragment's onActivityResult, so a target
 * fragment must be set before Add is tapped.
 */
package com.prinevan.gideo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevan.gideo.DataContentProvider;
import com.prinevan.gideo.R;
import com.prinevan.gideo.activity.FileBrowserActivity;
import com.prinevan.gideo.db.domain.SimpleDomain;
import com.prinevan.gideo.domain.ConversionItem;
import com.prinevan.gideo.domain.FFmpegJob;
import com.prinevan.gideo.interfaces.SyncTaskListener;
import com.prinevan.gideo.task.ConversionTask;
import com.prinevan.gideo.util.ConversionUtil;
import com.prinevan.gideo.util.Util;

import java.io.File;
import java.util.List;

public class ConversionDetailsFragment extends DialogFragment {

    /**
     * Prefix for the error log written by updateVideoDetails.
     */
    private static final String EXCEPTION = "ConversionDetailsFragment Exception: ";

    /**
     * Used as the argument key, as the extra sent to FileBrowserActivity, and as the extra in the
     * result intent given to the target fragment.
     */
    public static final String ARG_KEY = "args key";
    public static final String ARG_KEY_EDITED = "args key edited";
    public static final String ARG_CONVERT_EXTENSION = "args conversion extension";
    public static final String ARG_SAVE_FILE_NAME = "args save file name";
    public static final String ARG_SAVE_FILE_PATH = "args save file path";

    /**
     * Request codes that onActivityResult uses to tell the video picker result from the
     * destination browser result.
     */
    public static final int REQ_CODE_SELECT_VIDEO = 0;
    public static final int REQ_CODE_SELECT_DESTINATION = 1;

    /**
     * True only when an item came in through the arguments; in the code shown it only changes the
     * Add button label.
     */
    private boolean isEditMode;

    private View contextView;
    private TextView txtInputFilePath;
    private TextView txtOutputFilePath;
    private Button btnSelectInputFile;
    private Button btnSelectOutputFile;
    private Button btnAdd;
    private Button btnCancel;
    private LinearLayout lytVideoDetailsContainer;
    private ProgressBar progressBar;

    private Util util;
    /**
     * Not null after onCreate. The pickers and the rename dialog change this object in place, and
     * Add sends it back as is.
     */
    private ConversionItem conversionItem;

    public ConversionDetailsFragment() {
    }

    /**
     * Static factory method to create new fragment
     *
     * @param conversionItem item to edit, or null to create a new one
     * @return ConversionDetailsFragment
     */
    public static ConversionDetailsFragment newInstance(ConversionItem conversionItem) {
        Bundle args = new Bundle();
        // A null item is stored as it is; onCreate treats a missing item as a request to create a
        // new one.
        args.putParcelable(ARG_KEY, conversionItem);

        ConversionDetailsFragment f = new ConversionDetailsFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Lifecycle method onCreate
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = Util.getInstance(getActivity());
        conversionItem = getArguments().getParcelable(ARG_KEY);
        // Edit mode must be worked out before a null item is replaced by a new one, or every
        // dialog would look like an edit.
        isEditMode = conversionItem != null;
        if (conversionItem == null) {
            conversionItem = new ConversionItem();
        }

    }

    /**
     * Lifecycle method onCreateView
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested here because a window feature must be set before the
        // dialog's content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // The root is not attached because DialogFragment adds the returned view to the dialog
        // itself.
        contextView = inflater.inflate(R.layout.fragment_conversion_details, container, false);

        txtInputFilePath = (TextView) contextView.findViewById(R.id.txt_input_file_path);
        txtOutputFilePath = (TextView) contextView.findViewById(R.id.txt_output_file_path);
        btnSelectInputFile = (Button) contextView.findViewById(R.id.btn_select_video);
        btnSelectOutputFile = (Button) contextView.findViewById(R.id.btn_select_destination);
        btnAdd = (Button) contextView.findViewById(R.id.btn_add);
        btnCancel = (Button) contextView.findViewById(R.id.btn_cancel);
        lytVideoDetailsContainer = (LinearLayout) contextView.findViewById(R.id.lyt_video_details_container);
        progressBar = (ProgressBar) contextView.findViewById(R.id.progress_bar);

        util.setFontAwesome(btnSelectInputFile);
        util.setFontAwesome(btnSelectOutputFile);

        setViewOnClickListener(btnSelectInputFile);
        setViewOnClickListener(btnSelectOutputFile);
        setViewOnClickListener(btnAdd);
        setViewOnClickListener(btnCancel);
        // The output path text is also clickable and opens the rename dialog.
        setViewOnClickListener(txtOutputFilePath);

        // Called only after every view is bound, because setFormData writes to the text fields and
        // the Add button.
        setFormData();

        return contextView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart, when the dialog window exists. For example, a 1080 x
        // 1920 screen gives a 1026 x 1824 dialog (95% of each side).
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double percentage = 0.95;
        int width = (int) (metrics.widthPixels * percentage);
        int height = (int) (metrics.heightPixels * percentage);
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Function to set the Form UI elements according to the data
     */
    private void setFormData() {

        if (conversionItem != null) {
            txtInputFilePath.setText(conversionItem.getInputFileName());
            txtOutputFilePath.setText(conversionItem.getOutputFilePath());

            // For a new item there is no input path yet, so updateVideoDetails returns at once and
            // the details area stays empty.
            updateVideoDetails();
        }

        btnAdd.setText(isEditMode ? "Save Edit" : "Add");

        //disable edit fields
        if (conversionItem.isComplete()) {
            btnSelectInputFile.setEnabled(false);
            btnAdd.setVisibility(View.GONE);
        }

    }

    //region Button functions
    private void setViewOnClickListener(View view) {
        // Each view gets its own listener instance, but they all share this switch on the view id,
        // so a new clickable view needs a case here.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
                switch (v.getId()){
                    case R.id.btn_select_video:
                        selectVideoFromFiles();
                        break;
                    case R.id.btn_select_destination:
                        selectSaveDestination();
                        break;
                    case R.id.btn_add:
                        onAddButtonTapped();
                        break;
                    case R.id.btn_cancel:
                        onCancelButtonTapped();
                        break;
                    case R.id.txt_output_file_path:
                        showEditOutputDialog();
                }
            }
        });
    }

    /*
        show dialog to let user change the output file name and format
     */
    private void showEditOutputDialog() {

        // Renaming needs an existing output path, because the new file is placed in that file's
        // directory.
        if (conversionItem == null || conversionItem.getOutputFilePath() == null) {
            Log.e("GIDEO", "no conversion item, don't create edit dialog");
            return;
        }


        final Dialog dialog = util.createDialog(R.layout.dialog_file_browser_save, "Save As...", false);

        TextView okButton = (TextView)dialog.findViewById(R.id.txt_ok_button);
        TextView cancelButton = (TextView)dialog.findViewById(R.id.txt_cancel_button);
        TextView txtExtension = (TextView)dialog.findViewById(R.id.txt_extension);
        TextView txtDot = (TextView)dialog.findViewById(R.id.txt_dot);
        final Spinner extensionSpinner = (Spinner) dialog.findViewById(R.id.spinner_extension);
        final EditText edtFileName = (EditText) dialog.findViewById(R.id.edt_value);


        // The choices are the codecs from DataContentProvider, with the current output extension
        // selected beforehand.
        setSpinner(extensionSpinner, DataContentProvider.getAvailableCodecs());

        // Made final so the click listener can reuse its parent directory; the name field starts
        // with the old name minus its extension.
        final File oldFile = conversionItem.getOutputFile();
        String oldFileName = Util.getFileNameWithoutExtension(oldFile);
        edtFileName.setText(oldFileName);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(view.getId()) {
                    case R.id.txt_ok_button:
                        String extension = (String)extensionSpinner.getSelectedItem();
                        // For example, the name "clip" with the "mp4" choice gives "clip.mp4". If
                        // that differs from the current output file name, the item stops being
                        // complete and Add shows again.
                        String newFileName = edtFileName.getText().toString() + "." + extension;

                        //change back to edit
                        if (!newFileName.equals(conversionItem.getOutputFileName())) {
                            handleEditCompletedConversionItem();
                        }
                        // The path is rebuilt and stored even when the name has not changed; only
                        // the directory of the old file is kept.
                        File directory = oldFile.getParentFile();
                        File currentFile = new File(directory, newFileName);
                        String newFilePath = currentFile.getAbsolutePath();

                        conversionItem.setOutputFilePath(newFilePath);
                        txtOutputFilePath.setText(newFilePath);
                        updateVideoDetails();

                    break;
                    case R.id.txt_cancel_button:

                        break;
                }
                // Both OK and cancel close the dialog; cancel changes nothing.
                dialog.dismiss();
            }
        };

        okButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);

        dialog.show();
        // Set after show() so the keyboard opens for the file name field as soon as the dialog
        // appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Reopens a finished item for conversion: Add shows again and the item is marked incomplete.
     * The input button stays disabled.
     */
    private void handleEditCompletedConversionItem() {
        btnAdd.setVisibility(View.VISIBLE);
        conversionItem.setComplete(false);
    }

    /**
     * Set the formats spinner and select the current output extension
     * @param spinner
     */
    public void setSpinner(Spinner spinner, List data) {
        // "mp3" is the default choice when there is no output path. Otherwise the current
        // extension is matched without regard to case, and if nothing matches the spinner keeps
        // its first entry.
        String ext = "mp3";
        if (conversionItem.getOutputFilePath() != null) {
            ext = conversionItem.getOutputFileExtension();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The listener set here does nothing when an item is chosen; the choice is read from the
        // spinner when OK is tapped.
        setViewOnItemSelectedListener(spinner);

        String element;
        for (int i = 0; i < data.size(); i++) {
            element = (String)data.get(i);
            if (element.equalsIgnoreCase(ext)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void setViewOnItemSelectedListener(Spinner spinner) {
        if (spinner == null) {
            return;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Handle listener to btn click "select video file"
     */
    private void selectVideoFromFiles() {
        // Asks any app that can pick a video; the content URI it returns is handled under
        // REQ_CODE_SELECT_VIDEO.
        Intent i = new Intent();
        i.setType("video/*");
        i.setAction(Intent.ACTION_PICK);

        this.startActivityForResult(i, REQ_CODE_SELECT_VIDEO);
    }

    /**
     * Handle listener to btn click "select save destination"
     */
    private void selectSaveDestination() {
        // A destination can only be chosen after an input exists. FileBrowserActivity is given the
        // whole item, not just a path.
        if (conversionItem.getInputFilePath() == null) {
            String msg = "Select a video file first";
            Log.e("GIDEO", msg);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        } else {
            Intent i = new Intent(getActivity(), FileBrowserActivity.class);
            i.putExtra(ARG_KEY, conversionItem);
            startActivityForResult(i, REQ_CODE_SELECT_DESTINATION);
        }

    }

    /**
     * Handle listener to btn click "Add / Save Edit"
     */
    private void onAddButtonTapped() {
        if (!isValidConversionItem(conversionItem)) {
            return;
        }

        // The modified time is stored in epoch milliseconds each time Add or Save Edit succeeds.
        conversionItem.setModifiedDate(System.currentTimeMillis());

        Intent i = new Intent();
        i.putExtra(ARG_KEY, conversionItem);
        // The edited flag is always true in this path; cancelling sends no result at all.
        i.putExtra(ARG_KEY_EDITED, true);
        // The result goes straight to the target fragment's onActivityResult with its own request
        // code, not through the activity.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        dismiss();
    }

    /**
     * Handle listener to btn click "cancel"
     */
    private void onCancelButtonTapped() {
        dismiss();
    }
    //endregion

    //region Validation
    private boolean isValidConversionItem(ConversionItem conversionItem) {
        // A null item maps both paths to "", so it fails the check below and gets the input
        // message.
        String inputPath = conversionItem != null ? conversionItem.getInputFilePath() : "";
        String outputPath = conversionItem != null ? conversionItem.getOutputFilePath() : "";

        String errMsg = null;
        // The input is checked first, so if both paths are missing only "Select the input file" is
        // shown.
        if (conversionItem == null || inputPath == null || outputPath == null || "".equals(inputPath) || "".equals(outputPath)) {
            Log.e("GIDEO", "No file selected exception");

            if (inputPath == null || inputPath.equals("")) {
                errMsg = "Select the input file";
            } else if (outputPath == null || outputPath.equals("") ) {
                errMsg = "Select the output file";
            }
        } else {
            return true;
        }

        if (errMsg != null) {
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
        }

        return false;
    }
    //endregion

    //region Update UI with conversion details
    /**
     * Override onActivityResult, get the selected file
     *
     * @param requestCode    int
     * @param resultCode     int
     * @param intentFromFile Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentFromFile) {
        super.onActivityResult(requestCode, resultCode, intentFromFile);

        // A cancelled pick does nothing. Any other result code is handled as success, and the
        // returned intent is then used without a null check.
        if (resultCode == Activity.RESULT_CANCELED) {
            // in case of cancellation
        } else {
            switch (requestCode) {
                case REQ_CODE_SELECT_VIDEO:
                    // display file details
                    Uri uri = intentFromFile.getData();
                    // The content URI is turned into a file path by reading the media DATA column.
                    // Video and Images DATA are the same inherited column name, so the index
                    // lookup below works.
                    String[] projection = { MediaStore.Video.Media.DATA };
                    Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String inputFilePath = cursor.getString(column_index);
                        // The cursor is closed before the format check, so the early return on an
                        // unsupported file leaves nothing open.
                        cursor.close();
                        File inputFile = new File(inputFilePath);
                        // Files that ConversionUtil rejects leave the item unchanged and only show
                        // a toast.
                        if (!ConversionUtil.isValidConversionFile(inputFile)) {
                            Toast.makeText(getActivity(), "Unsupported file format", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        conversionItem.setInputFilePath(inputFile.getAbsolutePath());

                        txtInputFilePath.setText(inputFilePath);
                        Log.d("GIDEO", "selected video path = " + inputFilePath);

                        updateVideoDetails();
                    } else {
                        // When the query fails or has no rows, the failure is only logged; the
                        // user gets no message.
                        if (cursor != null) {
                            cursor.close();
                        }
                        String err = "Something went wrong, unable to select this video";
                        Log.e("GIDEO", "Select Video Exception: " + err);
                    }

                    break;

                case REQ_CODE_SELECT_DESTINATION:

                    //show the output path
                    String selectedOutputFilePath = intentFromFile.getExtras().getString(FileBrowserActivity.EXTRA_SELECTED_FILE);
                    File outputFile = new File(selectedOutputFilePath);

                    //change back to edit
                    if (!selectedOutputFilePath.equals(conversionItem.getOutputFilePath())) {
                        handleEditCompletedConversionItem();
                    }

                    conversionItem.setOutputFilePath(outputFile.getAbsolutePath());
                    txtOutputFilePath.setText(selectedOutputFilePath);

                    Log.d("GIDEO", "selected directory path = " + selectedOutputFilePath);
                    // display video details
                    updateVideoDetails();

                    break;
            }
        }
    }

    private void updateVideoDetails() {
        // Without an input file there is nothing to probe, so the existing details are left as
        // they are.
        if (conversionItem == null || conversionItem.getInputFilePath() == null) {
            Log.e("GIDEO", EXCEPTION + " null conversion item used for retrieving details");
            return;
        }

        // Old rows are cleared before the async load so details from a previous input do not stay
        // on screen.
        lytVideoDetailsContainer.removeAllViews();

        // A job with only an input file set. ConversionTask runs it and passes the finished job to
        // onCompletion, which parses the attributes out of it.
        FFmpegJob fFmpegJob = new FFmpegJob(getActivity());
        fFmpegJob.setInputFile(conversionItem.getInputFilePath());

        ConversionTask task = new ConversionTask(getActivity(), new SyncTaskListener<FFmpegJob>() {
            @Override
            public void onPreExecute() {
                // While loading, the progress bar replaces the details area (see showProgressBar).
                showProgressBar(true);
            }

            @Override
            public void onProgressUpdate(int percentDone) {

            }

            @Override
            public void onCompletion(FFmpegJob response) {
                List<SimpleDomain> videoAttributes = Util.extractFfmpegVideoAttributes(response);
                // The input and output file names are added after the attributes parsed from
                // FFmpeg, so they appear last.
                videoAttributes.add(new SimpleDomain("Input File", conversionItem.getInputFileName()));
                videoAttributes.add(new SimpleDomain("Output File", conversionItem.getOutputFileName()));

                for (SimpleDomain attribute : videoAttributes) {
                    // The fragment may be detached when the task ends. In that case the loop stops
                    // and the method returns without touching any more views.
                    if (getActivity() == null) {
                        return;
                    }
                    View view = getActivity().getLayoutInflater().inflate(R.layout.listitem_video_details, null);
                    TextView txtTitle = (TextView)view.findViewById(R.id.txt_label);
                    TextView txtValue = (TextView)view.findViewById(R.id.txt_value);

                    txtTitle.setText(attribute.getKey());
                    txtValue.setText(attribute.getValue());

                    // The params start from the container's own and are then forced to full width.
                    // The 1-pixel bottom margin leaves a thin gap between rows.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lytVideoDetailsContainer.getLayoutParams());
                    params.setMargins(0, 0, 0, 1);
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lytVideoDetailsContainer.addView(view, params);
                }

                showProgressBar(false);
            }
        });
        task.setfFmpegJob(fFmpegJob);
        task.execute();
    }

    private void showProgressBar(boolean show) {
        // The progress bar and the details container are never visible at the same time.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        lytVideoDetailsContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    }
    //endregion

}
