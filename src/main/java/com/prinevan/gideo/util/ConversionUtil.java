/*
 * Static helpers over ConversionItem lists and files. They open a conversion's input or output in
 * a video viewer, find and count items still waiting to convert, and check a file's extension
 * against the codec list from DataContentProvider.
 */
package com.prinevan.gideo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prinevan.gideo.DataContentProvider;
import com.prinevan.gideo.domain.ConversionItem;

import java.io.File;
import java.util.List;

public class ConversionUtil {

    public static void playFile(Context context, ConversionItem conversionItem, int playType) {

        String filePath = "";
        // Any playType other than the two handled leaves the path empty, and then no activity is
        // started.
        switch (playType) {

            case ConversionItem.PLAY_TYPE_INPUT_FILE:
                filePath = conversionItem.getInputFilePath();
                break;

            case ConversionItem.PLAY_TYPE_OUTPUT_FILE:
                filePath = conversionItem.getOutputFilePath();
                break;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(filePath), "video/*");
        if (!filePath.equals("")) {
            context.startActivity(i);
        }
    }

    public static boolean hasPendingConversionItems(List<ConversionItem> conversionItems) {
        for (ConversionItem conversionItem : conversionItems) {
            // Pending means neither complete nor converting. An empty list gives false here and 0
            // in getNumOfPendingConversionItems.
            if (!conversionItem.isComplete() && !conversionItem.isConverting()) {
                return true;
            }
        }

        return false;
    }

    public static int getNumOfPendingConversionItems(List<ConversionItem> conversionItems) {
        int count = 0;
        for (ConversionItem conversionItem : conversionItems) {
            if (!conversionItem.isComplete() && !conversionItem.isConverting()) {
                count++;
            }
        }

        return count;
    }

    public static boolean isValidConversionFile(File file) {
        List<String> availableCodecs = DataContentProvider.getAvailableCodecs();
        for (String codec : availableCodecs) {
            // Matches when the extension from Util.getFileExtension equals a codec entry, ignoring
            // case, so upper-case and lower-case names behave alike.
            if (Util.getFileExtension(file).equalsIgnoreCase(codec)) {
                return true;
            }
        }

        return false;
    }
}
