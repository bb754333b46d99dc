/*
 * Shows the subfolders of external storage as a list the user walks into, then asks for a file
 * name and extension and returns the chosen folder plus that name as an absolute path. onCreate
 * calls preProcess before inProcess because preProcess binds the views, listeners and
 * ConversionItem that showFolder and the save dialog use. Each step into a folder pushes the
 * folder being left, with its first visible row, onto previousFolders, and back pops it, so back
 * retraces the path taken and restores the scroll. Save ends the activity with RESULT_OK and the
 * path, and cancel ends it with RESULT_CANCELED.
 */
package com.prinevan.gideo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.prinevan.gideo.DataContentProvider;
import com.prinevan.gideo.MyApplication;
import com.prinevan.gideo.R;
import com.prinevan.gideo.domain.ConversionItem;
import com.prinevan.gideo.domain.GideoFile;
import com.prinevan.gideo.fragment.ConversionDetailsFragment;
import com.prinevan.gideo.interfaces.StandardProcessStructure;
import com.prinevan.gideo.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Lets the user walk the storage's folders and name the output file; returns its full path
 */
public class FileBrowserActivity extends SherlockActivity implements StandardProcessStructure {

    /**
     * Result key under which the absolute path of the chosen output file is returned.
     */
    public static final String EXTRA_SELECTED_FILE = "extra selected file";

    private TextView txtCurrentPath;
    private ListView listFolders;

    private Util util;
    private ConversionItem conversionItem;
    private GideoFile currentFolder;
    /**
     * Folders left on the way down, most recent on top, each with its list scroll position; when
     * empty, the user is at the folder inProcess opened.
     */
    private Stack<GideoFile> previousFolders = new Stack<GideoFile>();
    /**
     * Directories of currentFolder in the order shown; index i matches row i of listFolders
     * because showFolder fills both in the same loop.
     */
    private List<File> folders = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_browser);

        preProcess();
        inProcess();
        postProcess();
    }

    @Override
    public void preProcess() {
        ((MyApplication) getApplication()).setAppDefaultActionBarColor(this);
        util = Util.getInstance(this);
        // The starting intent must carry a ConversionItem under this key, since showSaveDialog
        // reads its input file name to prefill the name field.
        conversionItem = getIntent().getParcelableExtra(ConversionDetailsFragment.ARG_KEY);

        txtCurrentPath = (TextView) findViewById(R.id.txt_current_path);
        listFolders = (ListView) findViewById(R.id.list_data);

        setViewOnClickListener(findViewById(R.id.btn_save));
        setViewOnClickListener(findViewById(R.id.btn_cancel));
        listFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pushed before showFolder replaces currentFolder; the saved first visible row is
                // what setSelection restores when back pops this entry.
                previousFolders.push(new GideoFile(currentFolder.getFile(), listFolders.getFirstVisiblePosition()));
                showFolder(new GideoFile(folders.get(position)));
            }
        });
    }

    @Override
    public void inProcess() {
        showFolder(new GideoFile(Environment.getExternalStorageDirectory()));
    }

    @Override
    public void postProcess() {

    }

    private void showFolder(GideoFile folder) {
        currentFolder = folder;
        folders.clear();
        List<String> names = new ArrayList<String>();
        // listFiles gives null when the folder can't be read, which leaves an empty list rather
        // than failing; entries are sorted by path and only directories are kept, so files never
        // appear.
        File[] files = folder.getFile().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file);
                    names.add(file.getName());
                }
            }
        }

        txtCurrentPath.setText(folder.getFile().getAbsolutePath());
        listFolders.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        // Scrolls to the row the GideoFile carries, which after back is the row saved when that
        // folder was left.
        listFolders.setSelection(folder.getScrollPosition());
    }

    private void setViewOnClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_save:
                        showSaveDialog();
                        break;
                    case R.id.btn_cancel:
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                }
            }
        });
    }

    private void showSaveDialog() {
        final Dialog dialog = util.createDialog(R.layout.dialog_file_browser_save, "Save As...", false);
        final TextView okButton = (TextView) dialog.findViewById(R.id.txt_ok_button);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.txt_cancel_button);
        final EditText edtFileName = (EditText) dialog.findViewById(R.id.edt_value);
        final Spinner extensionSpinner = (Spinner) dialog.findViewById(R.id.spinner_extension);

        extensionSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                DataContentProvider.getAvailableCodecs()));
        edtFileName.setText(conversionItem.getInputFileNameWithoutExtension());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons close the dialog, but only OK builds a result and finishes.
                dialog.dismiss();
                if (view == okButton) {
                    // For example, the name "clip" with "mp4" selected in /sdcard/Movies gives
                    // /sdcard/Movies/clip.mp4; the name is used as typed, so it may be empty or
                    // contain dots.
                    File file = new File(currentFolder.getFile(), edtFileName.getText() + "." + extensionSpinner.getSelectedItem());
                    Intent result = new Intent();
                    result.putExtra(EXTRA_SELECTED_FILE, file.getAbsolutePath());
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        };

        okButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // With nothing stacked, back falls to the default behaviour, which finishes with the
        // canceled result.
        if (previousFolders.isEmpty()) {
            super.onBackPressed();
        } else {
            showFolder(previousFolders.pop());
        }
    }
}
