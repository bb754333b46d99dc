/*
 * File, image and preference helpers bound to one Context. Images go either to the app's external
 * files area under Pictures/thumbnails or to Pictures/ in internal storage. saveImage and
 * loadImage pick the area from the current external storage state, so both must see the same state
 * for a saved image to be found. The URL-based methods take the last two path segments as folder
 * and file name: for example, "a/b/img.png" gives folder "b" and file "img.png". Videos and the
 * debug database copy go to the external storage root, and each saved video is then handed to the
 * media scanner.
 */
package com.prinevan.gideo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prinevan.gideo.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * Pictures folder name with a trailing slash, so appending a folder name, as
     * loadImageFromInternalStorage does, gives a nested path.
     */
    public static final String DIR_PICTURES_ROOT = Environment.DIRECTORY_PICTURES + "/";
    /**
     * Relative path under the app's external files area where thumbnails are stored, either
     * directly or in per-folder subdirectories.
     */
    public static final String DIR_VIDEO_THUMBNAILS = Environment.DIRECTORY_PICTURES + "/thumbnails";
    public static final String EXCEPTION = "Exception (" + FileUtil.class.getSimpleName() + "): ";
    /**
     * Relative to the external storage root, not to the app's own area; saveVideo creates both
     * levels with mkdirs.
     */
    public static final String DIR_VIDEO = "XYZA/XYZA Videos";

    private Context context;
    private static FileUtil fileUtil;

    private FileUtil(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new instance for the given context; getInstance keeps nothing between
     * calls.
     */
    public static FileUtil getInstance(Context context) {
        return new FileUtil(context);
    }

    /**
     * Writes img as a PNG named imgFileName in the thumbnails folder and returns its absolute
     * path. The result is null when external storage is not mounted, when the folder is missing
     * and cannot be made, or when the write throws, so callers must check for null.
     */
    public String saveImageToSdCard(String imgFileName, Bitmap img) {
        String savedPath = null;
        String folder = DIR_VIDEO_THUMBNAILS;

        if (!isSdCardWritable()) {
            Log.e("GIDEO", EXCEPTION + "SD card is not writable");
        }
        else {
            File dir = context.getExternalFilesDir(folder);
            if (!dir.exists() && !dir.mkdir()) {
                Log.e("GIDEO", EXCEPTION + "unable to create directory ");
            }
            else {
                File file = new File(dir, imgFileName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    img.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    Log.d("GIDEO", "backup path = " + file.getAbsolutePath());
                    savedPath = file.getAbsolutePath();
                }
                catch (Exception e) {
                    Log.e("GIDEO", EXCEPTION + e.getMessage());
                }
            }
        }

        return savedPath;
    }

    /**
     * Reads imgFileName from the thumbnails folder; the name may include a subfolder, as loadImage
     * passes "folder/name". Any failure, including a missing file, gives null.
     */
    public Bitmap loadImageFromSdCard(String imgFileName) {
        Bitmap bitmap;
        String folder = DIR_VIDEO_THUMBNAILS;
        File dir = context.getExternalFilesDir(folder);
        try {
            File imgFile = new File(dir, imgFileName);
            FileInputStream stream = new FileInputStream(imgFile);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        }
        catch (Exception e) {
            Log.d("ACME", EXCEPTION + e.getMessage());
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Removes the thumbnail subfolder named by the URL's second-to-last segment: first its plain
     * files, then the folder. Returns false when the folder is missing, or when it still holds a
     * subdirectory and so cannot be deleted.
     */
    public boolean deleteImageFromSdCard(String url) {
        boolean success = false;
        String[] arr = url.split("[/]");
        String folder = DIR_VIDEO_THUMBNAILS + "/" + arr[arr.length - 2];
        File dir = context.getExternalFilesDir(folder);
        if (dir.isDirectory()) {
            String[] files = dir.list();
            for (int i = 0; i < files.length; i++) {
                new File(dir, files[i]).delete();
            }
            success = dir.delete();
        }
        return success;
    }

    /**
     * Deletes one level deep: each direct child, then file itself. A child that is a non-empty
     * directory remains, so the final delete fails and false is returned. false is also returned
     * when file does not exist. For a plain file, listFiles is null and only the file is deleted.
     */
    public boolean deleteFile(File file) {
        boolean success = false;
        if (file.exists()) {
            File[] inFiles = file.listFiles();
            if (inFiles != null) {
                for (File f : inFiles) {
                    f.delete();
                }
            }
            success = file.delete();
        }

        return success;
    }

    /**
     * Depth-first removal: a plain file or an empty directory is deleted at once. Otherwise every
     * child is removed first, so the directory is empty when its own delete runs. Failures are
     * ignored and nothing is returned.
     */
    public void deleteFileRecursively(File file) {
        File[] arr = file.listFiles();
        if (arr == null || arr.length == 0) {
            // delete file
            file.delete();
        }
        else {
            for (File f : arr) {
                deleteFileRecursively(f);
            }
            file.delete();
        }
    }

    /**
     * Stores the bitmap as Pictures/<folder>/<name> in the app's files directory, taking folder
     * and name from the URL's last two segments. It returns the Pictures root path, not the image
     * path. It returns null only when that root cannot be made; a failed write is just logged.
     */
    public String saveImageToInternalStorage(String url, Bitmap bitmap) {

        String[] arr = url.split("[/]");
        String folder = arr[arr.length - 2];
        String imgFileName = arr[arr.length - 1];

        File dir = new File(context.getFilesDir(), DIR_PICTURES_ROOT);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                Log.d("ACME", EXCEPTION + "unable to create directory ");
                return null;
            }
        }
        else {
            Log.d("ACME", EXCEPTION + "directory already exists ");
        }

        File modelDir = new File(dir.getAbsolutePath(), folder);
        if (!modelDir.exists()) {
            // If this mkdir fails, opening the output stream below throws and the catch logs it.
            modelDir.mkdir();
        }
        File imgPath = new File(modelDir, imgFileName);

        try {
            FileOutputStream fos = new FileOutputStream(imgPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (Exception e) {
            Log.d("ACME", EXCEPTION + e.getMessage());
        }
        return dir.getAbsolutePath();
    }

    /**
     * Reads the image that saveImageToInternalStorage stored for the same URL, from
     * Pictures/<folder>/<name> in the files directory. Any failure, including a missing file,
     * gives null. The file listing is logged first on every call.
     */
    public Bitmap loadImageFromInternalStorage(String url) {
        Bitmap bitmap;
        String[] arr = url.split("[/]");
        String folder = arr[arr.length - 2];
        String imgFileName = arr[arr.length - 1];

        showInternalStorageFiles();

        File dir = new File(context.getFilesDir(), DIR_PICTURES_ROOT + folder);
        try {
            File imgFile = new File(dir, imgFileName);
            FileInputStream stream = new FileInputStream(imgFile);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        }
        catch (Exception e) {
            Log.d("ACME", EXCEPTION + e.getMessage());
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Internal-storage counterpart of deleteImageFromSdCard: deletes the plain files in the URL's
     * folder, then the folder itself. Returns false when the folder is absent or cannot be
     * removed.
     */
    public boolean deleteImageFromInternalStorage(String url) {
        boolean success = false;
        String[] arr = url.split("[/]");
        String folder = arr[arr.length - 2];
        File dir = new File(context.getFilesDir(), DIR_PICTURES_ROOT + folder);
        if (dir.isDirectory()) {
            String[] files = dir.list();
            for (int i = 0; i < files.length; i++) {
                new File(dir, files[i]).delete();
            }
            success = dir.delete();
        }
        return success;
    }


    /**
     * Performs the same steps as saveImageToInternalStorage and returns the same Pictures root
     * path.
     */
    public String saveggg(String url, Bitmap bitmap) {

        String[] arr = url.split("[/]");
        String folder = arr[arr.length - 2];
        String imgFileName = arr[arr.length - 1];

        File dir = new File(context.getFilesDir(), DIR_PICTURES_ROOT);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                Log.d("ACME", EXCEPTION + "unable to create directory ");
                return null;
            }
        }
        else {
            Log.d("ACME", EXCEPTION + "directory already exists ");
        }

        File modelDir = new File(dir.getAbsolutePath(), folder);
        if (!modelDir.exists()) {
            modelDir.mkdir();
        }
        File imgPath = new File(modelDir, imgFileName);

        try {
            FileOutputStream fos = new FileOutputStream(imgPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (Exception e) {
            Log.d("ACME", EXCEPTION + e.getMessage());
        }
        return dir.getAbsolutePath();
    }

    /**
     * Logs the number and names of the entries in the listed directory, for diagnostics only.
     */
    public void showInternalStorageFiles() {
        File file = new File(context.getFilesDir(), "");
        if (file.exists()) {
            Log.d("ACME", "*** List of files *** : " + file.list().length);
            for (String f : file.list()) {
                Log.d("ACME", "internal file: " + f);
            }
        }
    }

    /**
     * When external storage is mounted read-write, writes thumbnails/<folder>/<name> through
     * saveToSdCard; otherwise falls back to internal storage. Nothing is returned, so a failed
     * write shows only in the log.
     */
    public void saveImage(String url, Bitmap bitmap) {
        if (isSdCardFullAccess()) {
            String[] arr = url.split("[/]");
            saveToSdCard(DIR_VIDEO_THUMBNAILS + "/" + arr[arr.length - 2], arr[arr.length - 1], bitmap);
        }
        else {
            saveImageToInternalStorage(url, bitmap);
        }
    }

    public Bitmap loadImage(String url) {
        String[] arr = url.split("[/]");
        // Mirrors saveImage: with external storage mounted, it reads "<folder>/<name>" under
        // thumbnails, otherwise the internal copy. For example, "a/b/img.png" reads
        // thumbnails/b/img.png from the app's external files area.
        return (isSdCardFullAccess())? loadImageFromSdCard(arr[arr.length - 2] + "/" + arr[arr.length - 1]) : loadImageFromInternalStorage(url);
    }

    /**
     * Copies stream into a file named fileName under DIR_VIDEO at the external storage root, then
     * asks the media scanner to index it. A null or empty name, or a null stream, writes nothing.
     * The caller's stream is closed here even when the copy fails, and any exception is logged,
     * not thrown.
     */
    public void saveVideo(String fileName, InputStream stream) {
        if (fileName != null && !fileName.equals("") &&  stream != null) {
            try {
                Log.d("ACME", "Saving video " + fileName + " ...");
                File storageRoot = Environment.getExternalStorageDirectory();
                File dir = new File(storageRoot, DIR_VIDEO);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                // The buffered stream and the copy chunk both use 5 * 1024 = 5120 bytes.
                BufferedInputStream inStream = new BufferedInputStream(stream, 5 * 1024);
                FileOutputStream outStream = new FileOutputStream(file);
                try {
                    byte[] buff = new byte[5 * 1024];
                    int len;
                    while ((len = inStream.read(buff)) != -1) {
                        outStream.write(buff, 0, len);
                    }
                    outStream.flush();
                }
                finally {
                    outStream.close();
                    inStream.close();
                }
                // Scanning starts only after both streams are closed, so the scanner sees the
                // finished file.
                saveToMediaContentProvider(new String[] {file.getAbsolutePath()});
            }
            catch (Exception e) {
                Log.e("ACME", EXCEPTION + " saveVideo: " + e.getMessage());
            }
        }
        else {
            Log.e("ACME", "File name and data stream cannot be empty");
        }
    }

    private void saveToMediaContentProvider(String[] files) {
        if (files != null) {
            // A null MIME type array lets the scanner infer the type from the file extension. The
            // completion callback does nothing, so no one waits for the scan.
            MediaScannerConnection.scanFile(context, files, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(java.lang.String path, Uri uri) {

                        }
                    });
        }
    }

    /**
     * Writes object into dirName/imgFileName in the app's external files area: a Bitmap as PNG,
     * anything else cast to String and written as bytes in the default charset. Returns the
     * directory path, not the file path, or null if storage is unmounted or the directory cannot
     * be made. An exception during the write, such as a null object or one that is neither Bitmap
     * nor String, is only logged, and the directory path is still returned.
     */
    public String saveToSdCard(String dirName, String imgFileName, Object object) {
        String savedPath = null;

        if (!isSdCardWritable()) {
            Log.d("ACME", "Exception: SD card is not writable");
        }
        else {
            File dir = context.getExternalFilesDir(dirName);
            if (!dir.exists() && !dir.mkdir()) {
                Log.d("ACME", "Exception: unable to create directory ");
            }
            else {
                File file = new File(dir, imgFileName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    if (object.getClass().equals(Bitmap.class)) {
                        Bitmap bitmap = (Bitmap) object;
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                    else {
                        String string = (String) object;
                        fos.write(string.getBytes());
                    }
                    fos.close();
                }
                catch (Exception e) {
                    Log.d("ACME", "Exception: " + e.getMessage());
                }
                savedPath = dir.getAbsolutePath();
            }
        }

        return savedPath;
    }

    /**
     * Returns the app-specific external directory for filePath, not the contents of a file.
     */
    public File loadFromSdCard(String filePath) {
        return context.getExternalFilesDir(filePath);
    }

    /**
     * True only when external storage is mounted read-write.
     */
    public boolean isSdCardWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Also true for a read-only mount.
     */
    public boolean isSdCardReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Every writable state is also readable, so this gives the same answer as isSdCardWritable.
     */
    public  boolean isSdCardFullAccess() {
        return isSdCardReadable()&& isSdCardWritable();  
    }
    
    public boolean fileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Side effect: creates dir under the external storage root when it is missing (one level
     * only), even though the method only checks for fileName.
     */
    public boolean fileExistInExternalStorage(String dir, String fileName) {
        File root = new File(Environment.getExternalStorageDirectory(), dir);
        if (!root.exists()) {
            root.mkdir();
        }
        File file = new File(root, fileName);
        return (file.exists());
    }

    /**
     * Unlike fileExistInExternalStorage, creates nothing; returns null when either the directory
     * or the file is missing.
     */
    public File findFileInExternalStorage(String dir, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), dir);
        if (file.exists()) {
            File namedFile = new File(file, fileName);
            if (namedFile.exists()) {
                return namedFile;
            }
        }

        return null;
    }

    /**
     * Stores value in the default SharedPreferences under key. The typed put is chosen by value's
     * exact boxed class: Integer, Float, Long, Boolean or String. Any other class, for example a
     * Double from 3.0, returns false and writes nothing, and a null value throws. apply updates
     * memory at once and disk later, so true means the change was queued.
     */
    public boolean savePreference(String key, Object value) {
        boolean success = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Class valueClass = value.getClass();

        if (valueClass.equals(Integer.class)) {
            editor.putInt(key, (Integer) value);
        }
        else if (valueClass.equals(Float.class)) {
            editor.putFloat(key, (Float) value);
        }
        else if (valueClass.equals(Long.class)) {
            editor.putLong(key, (Long) value);
        }
        else if (valueClass.equals(Boolean.class)) {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (valueClass.equals(String.class)) {
            editor.putString(key, (String) value);
        }
        else {
            return success;
        }

        editor.apply();

        return true;
    }

    /**
     * Same as the two-argument form, but writes to the private preference file prefName.
     */
    public boolean savePreference(String prefName, String key, Object value) {
        boolean success = false;
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Class valueClass = value.getClass();

        if (valueClass.equals(Integer.class)) {
            editor.putInt(key, (Integer) value);
        }
        else if (valueClass.equals(Float.class)) {
            editor.putFloat(key, (Float) value);
        }
        else if (valueClass.equals(Long.class)) {
            editor.putLong(key, (Long) value);
        }
        else if (valueClass.equals(Boolean.class)) {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (valueClass.equals(String.class)) {
            editor.putString(key, (String) value);
        }
        else {
            return success;
        }

        editor.apply();

        return true;
    }

    /**
     * Reads key from the default preferences, with the type taken from defaultValue's class. A
     * null default becomes "" and so reads a String, and a default of any other class returns
     * null. Callers cast the result, for example (Integer) getPreference("k", 0). If key holds a
     * type other than the default's, SharedPreferences throws ClassCastException.
     */
    public Object getPreference(String key, Object defaultValue) {

        Object value = null;
        if (defaultValue == null) {
            defaultValue = "";
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Class valueClass = defaultValue.getClass();

        if (valueClass.equals(Integer.class)) {
            value = preferences.getInt(key, (Integer) defaultValue);
        }
        else if (valueClass.equals(Float.class)) {
            value = preferences.getFloat(key, (Float) defaultValue);
        }
        else if (valueClass.equals(Long.class)) {
            value = preferences.getLong(key, (Long) defaultValue);
        }
        else if (valueClass.equals(Boolean.class)) {
            value = preferences.getBoolean(key, (Boolean) defaultValue);
        }
        else if (valueClass.equals(String.class)) {
            value = preferences.getString(key, (String) defaultValue);
        }

        return value;
    }

    /**
     * Same lookup as the two-argument form, but in the private preference file prefName.
     */
    public Object getPreference(String prefName, String key, Object defaultValue) {

        Object value = null;
        if (defaultValue == null) {
            defaultValue = "";
        }

        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Class valueClass = defaultValue.getClass();

        if (valueClass.equals(Integer.class)) {
            value = preferences.getInt(key, (Integer) defaultValue);
        }
        else if (valueClass.equals(Float.class)) {
            value = preferences.getFloat(key, (Float) defaultValue);
        }
        else if (valueClass.equals(Long.class)) {
            value = preferences.getLong(key, (Long) defaultValue);
        }
        else if (valueClass.equals(Boolean.class)) {
            value = preferences.getBoolean(key, (Boolean) defaultValue);
        }
        else if (valueClass.equals(String.class)) {
            value = preferences.getString(key, (String) defaultValue);
        }

        return value;
    }

    /**
     * Returns true whether or not the key existed; the removal reaches disk asynchronously.
     */
    public boolean deletePreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(key).apply();
        return true;
    }

    public boolean deletePreference(String prefName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(key).apply();
        return true;
    }

    /**
     * Uses MyApplication.DB_NAME, and like the other form does nothing unless debug mode is on.
     */
    public void saveDbToSdCard() {
        processSaveDbToSdCard(MyApplication.DB_NAME);
    }

    public void saveDbToSdCard(String dbName) {
        processSaveDbToSdCard(dbName);
    }

    /**
     * Only when MyApplication.DEBUG_MODE_ON is set, copies /data/data/<package>/databases/<dbName>
     * to a file of the same name at the external storage root, replacing any file already there.
     * Unwritable storage or a missing database skips the copy silently, and errors are only
     * logged.
     */
    private void processSaveDbToSdCard(String dbName) {

        if (MyApplication.DEBUG_MODE_ON) {

            try {
                File sd = Environment.getExternalStorageDirectory();

                if (sd.canWrite()) {
                    String currentDBPath = "/data/data/" + context.getPackageName() + "/databases/" + dbName;
                    String backupDBPath = dbName;
                    File currentDB = new File(currentDBPath);
                    File backupDB = new File(sd, backupDBPath);

                    if (currentDB.exists()) {
                        FileChannel src = new FileInputStream(currentDB).getChannel();
                        FileChannel dst = new FileOutputStream(backupDB).getChannel();
                        try {
                            dst.transferFrom(src, 0, src.size());
                        }
                        finally {
                            src.close();
                            dst.close();
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.d("ACME", EXCEPTION + e.getMessage());
            }
        }
    }

    /**
     * copies an asset file from the application's assets folder to the given location
     * @param fromFile: the relative path of the file in the assets folder
     * @param toPath: location to which the asset is copied
     * @return: file reference to the copied file (or null if it failed)
     */
    public File copyFromAssetsTo(String fromFile, String toPath) {
        AssetManager assetManager = context.getAssets();

        File file;
        try {
            // Example: toPath "dir/sub/app.db" gives fileName "app.db" and directory "dir/sub/".
            // split drops a trailing empty segment, so "dir/sub/" gives fileName "sub" and the
            // asset is written as the file dir/sub.
            String[] arr = toPath.split("/");
            String fileName = arr[arr.length - 1];

            // Generally we want a path without the filename only
            String fileDirPath = toPath.substring(0, toPath.lastIndexOf(fileName));
            File fileDir = new File(fileDirPath);
            // Create the directory first
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // Create the file next
            file = new File(fileDir, fileName);

            // Opening the asset throws IOException when fromFile is absent; the catch then returns
            // null, and only the directory has been created.
            InputStream in = assetManager.open(fromFile);
            OutputStream out = new FileOutputStream(file);
            try {
                copyFile(in, out);
            }
            finally {
                // Both streams are closed even when the copy throws; the exception then reaches
                // the catch and null is returned.
                out.close();
                in.close();
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }

    /**
     * copies everything from the input stream to the output stream
     * @param in: InputStream to the opened file
     * @param out: OutputStream to where we need to copy it to
     * @throws IOException: if the input and output streams cannot be read or written to
     */
    public void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1. It neither flushes nor closes, so the
        // caller owns both streams.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
