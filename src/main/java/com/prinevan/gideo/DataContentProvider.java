/*
 * Supplies freshly built lists for the app's pickers and navigation drawer. The year, month and
 * day lists put a prompt first. The drawer entries get their labels through a Context, and the
 * format lists are fixed. None of these methods keeps state between calls, and each call allocates
 * a new list, so a caller may change what it receives.
 */
package com.prinevan.gideo;

import android.content.Context;

import com.prinevan.gideo.domain.DrawerMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class DataContentProvider {

    private static final String[] names1 = new String[] { "Mich", "Jack", "Bar", "Just", "Kater", "Ell", "Amj", "Thund", "Gust", "Dar"};
    private static final String[] names2 = new String[] { "ael", "on", "al", "in", "ron", "ia", "om", "er", "am", "en"};
    private static final String[] names3 = new String[] { "Frayar", "Millie", "Carl", "Souroush", "Jet", "Haikal", "Josh", "Armstrong", "Canon", "Hironi"};
    public static List<String> fakeNames = new ArrayList<String>();

    /**
     * Returns twelve entries, "Item: 0" through "Item: 11".
     */
    public static List<String> getDummySearchResults() {
        List<String> list = new ArrayList<String>();
        for(int i = 0; i < 12; i++){
            list.add("Item: " + i);
        }
        return list;
    }

    /**
     * Entries are built in converter, history, about order, with labels localized through the
     * given Context; the icons are passed on as string resource ids, not resolved text.
     */
    public static List<DrawerMenu> getDrawerMenuList(Context context){
        List<DrawerMenu> menuList = new ArrayList<DrawerMenu>();
        menuList.add(new DrawerMenu(DrawerMenu.ID_CONVERTER, R.string.icon_exchange, context.getString(R.string.navigation_converter)));
        menuList.add(new DrawerMenu(DrawerMenu.ID_HISTORY, R.string.icon_time, context.getString(R.string.navigation_history)));
        menuList.add(new DrawerMenu(DrawerMenu.ID_ABOUT, R.string.icon_info_sign, context.getString(R.string.navigation_about)));
        return menuList;
    }

    /**
     * Rebuilds the whole menu list on each call and scans it in order, returning the first entry
     * whose id matches, or null when none does.
     */
    public static DrawerMenu findDrawerMenuById(Context context, int id){
        DrawerMenu drawerMenu = null;
        List<DrawerMenu> menus = getDrawerMenuList(context);
        for(DrawerMenu menu : menus){
            if(menu.getId() == id){
                drawerMenu = menu;
                break;
            }
        }
        return drawerMenu;
    }

    public static List<String> getYears(String zeroVal){
        return processGetYears(0, zeroVal);
    }

    public static List<String> getYearsWithFuture(int addedNum, String zeroVal){
        return processGetYears(addedNum, zeroVal);
    }

    /**
     * Negative addedNum is clamped to zero, so the list never ends before the current year.
     */
    private static List<String> processGetYears(int addedNum, String zeroVal){
        if(addedNum < 0){
            addedNum = 0;
        }

        List<String> years = new ArrayList<String>();
        // Fixed lower bound; the loop below counts down from toYear to this year, both inclusive.
        int fromYear = 1990;

        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String dformat = sdf.format(d);
        // The year comes from the first four characters of the yyyy/MM/dd string; with addedNum 2
        // the list starts two years past the current year and descends from there.
        int toYear = Integer.parseInt(dformat.substring(0, 4)) + addedNum;
        // Index 0 always holds a prompt, either the given text or a default when zeroVal is null
        // or empty, so real years begin at index 1.
        if(zeroVal != null && !zeroVal.isEmpty()){
            years.add(zeroVal);
        } else {
            years.add("Choose a year");
        }
        for( int year = toYear; year >= fromYear ; year--) {
            years.add("" + year);
        }
        return  years;
    }

    /**
     * Because the prompt takes index 0, each month's index equals its calendar number, with
     * JANUARY at 1 and DECEMBER at 12.
     */
    public static List<String> getMonths(String zeroVal) {
        List<String> months = new ArrayList<String>();
        if (zeroVal != null && !zeroVal.isEmpty()){
            months.add(zeroVal);
        } else {
            months.add("Choose a month");
        }
        months.add("JANUARY");
        months.add("FEBRUARY");
        months.add("MARCH");
        months.add("APRIL");
        months.add("MAY");
        months.add("JUNE");
        months.add("JULY");
        months.add("AUGUST");
        months.add("SEPTEMBER");
        months.add("OCTOBER");
        months.add("NOVEMBER");
        months.add("DECEMBER");
        return months;
    }

    public static List<String> getDaysOfAMonth(int month, String zeroVal) {
        List<String> days = new ArrayList<String>();
        // A month outside 1..12 yields an empty list, without even the prompt.
        if(month >= 1 && month <= 12) {
            // Uses the current year, so February gives 29 days in a leap year and 28 otherwise;
            // day 1 exists in every month, so building this date cannot fail for a valid month.
            DateTime date = new DateTime(new DateTime().getYear(), month, 1, 12, 0, 0, 0);
            int daysOfTheMonth = date.dayOfMonth().getMaximumValue();
            if (zeroVal != null && !zeroVal.isEmpty()){
                days.add(zeroVal);
            } else {
                days.add("Choose a day");
            }
            // Day strings run from "1" to the month's last day, so like the month list, the index
            // of each day equals its number.
            int i = 1;
            while (i <= daysOfTheMonth) {
                days.add("" + i);
                i++;
            }
        }
        return days;
    }

    /**
     * Twelve fixed extension strings, returned in this order.
     */
    public static List<String> getAvailableCodecs(){
        List<String> codecs = new ArrayList<String>();
        codecs.add("mp3");
        codecs.add("mp4");
        codecs.add("ogg");
        codecs.add("avi");
        codecs.add("wav");
        codecs.add("flv");
        codecs.add("mpg");
        codecs.add("flac");
        codecs.add("mpeg");
        codecs.add("wmv");
        codecs.add("wma");
        codecs.add("asf");
        return codecs;
    }

    /**
     * These six entries all appear in getAvailableCodecs, in the same relative order.
     */
    public static List<String> getVideoCodecs(){
        List<String> videoCodecs = new ArrayList<String>();
        videoCodecs.add("mp4");
        videoCodecs.add("avi");
        videoCodecs.add("flv");
        videoCodecs.add("mpg");
        videoCodecs.add("mpeg");
        videoCodecs.add("wmv");
        return videoCodecs;
    }
}
