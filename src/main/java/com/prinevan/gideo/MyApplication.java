/*
 * At process start, this Application subclass copies configuration strings from resources into
 * public static fields. It then opens the database and has FileUtil save it to the SD card. The
 * statics stay unset until onCreate runs, so other code should read them only after the
 * application exists. It also offers action bar colouring helpers and a version code lookup.
 */
package com.prinevan.gideo;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.prinevan.gideo.db.DbManager;
import com.prinevan.gideo.util.FileUtil;

public class MyApplication extends Application {

    public static String YOUTUBE_API_KEY;
    public static String YOUTUBE_SEARCH_URL;
    public static String YOUTUBE_DOWNLOAD_URL;
    public static String FONT_AWESOME_FILE;
    public static String DB_NAME;
    public static int DB_VERSION;
    public static boolean DEBUG_MODE_ON = false;

    private FileUtil fileUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize must run first, because setupDb dereferences the fileUtil that initialize
        // assigns.
        initialize();
        setupDb();
    }

    private void initialize(){
        fileUtil = FileUtil.getInstance(this);
        DB_NAME = getString(R.string.db_name);
        // parseInt throws NumberFormatException if the resource is not an integer string, which
        // would abort onCreate.
        DB_VERSION = Integer.parseInt(getString(R.string.db_version));
        YOUTUBE_API_KEY = getString(R.string.youtube_api_key);
        YOUTUBE_SEARCH_URL = getString(R.string.youtube_search_url);
        YOUTUBE_DOWNLOAD_URL = getString(R.string.youtube_download_url);
        FONT_AWESOME_FILE = getString(R.string.font_awesome_file);
    }

    public void setupDb(){
        DbManager dbManager = new DbManager(this);
        dbManager.openDatabase();
        fileUtil.saveDbToSdCard();
    }

    public void setAppDefaultActionBarColor(SherlockActivity activity){
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.abs__background_holo_light)));
    }

    public void setAppDefaultActionBarColor(SherlockFragmentActivity activity){
        ActionBar actionBar = activity.getSupportActionBar();
        // When the activity has no action bar, nothing is changed.
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.abs__background_holo_light)));
        }
    }

    /**
     * Returns the manifest versionCode, or 0 if the package lookup throws.
     */
    public int getAppVersion(){
        int version = 0;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception nnf){
            Log.d("TESTAPP", "Exception: error in getting app version");
        }
        return version;
    }
}
