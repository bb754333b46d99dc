/*
 * Robolectric tests of the main screen, each starting from a fresh database and conversion list
 * and a MainActivity built through its full lifecycle. They check the three drawer rows with their
 * Font Awesome icons, the converter shown first with its placeholder and add menu, the home button
 * opening and closing the drawer, screen switches that pass through a LoadingFragment until the
 * drawer has closed, and the playlist and unknown menu ids falling back to coming-soon screens.
 */
package com.prinevan.gideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevan.gideo.MyApplication;
import com.prinevan.gideo.R;
import com.prinevan.gideo.TestHelper;
import com.prinevan.gideo.domain.DrawerMenu;
import com.prinevan.gideo.fragment.AboutFragment;
import com.prinevan.gideo.fragment.ComingsoonFragment;
import com.prinevan.gideo.fragment.ConversionFragment;
import com.prinevan.gideo.fragment.HistoryFragment;
import com.prinevan.gideo.fragment.LoadingFragment;
import com.prinevan.gideo.fragment.PlaylistFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private DrawerLayout drawer;
    private ListView drawerList;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so it starts on a new database and an empty
        // conversion list rather than on state a previous test left in the static fields.
        TestHelper.freshState();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = (DrawerLayout) activity.findViewById(R.id.container);
        drawerList = (ListView) activity.findViewById(R.id.list_drawer_menu);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    /**
     * assertNotSame compares references, so this passes only when the view was given a Typeface
     * object other than the default, as loading the icon font does.
     */
    private void assertFontAwesome(TextView textView) {
        assertNotSame(Typeface.DEFAULT, textView.getTypeface());
        assertNotNull(textView.getTypeface());
    }

    @Test
    public void startShowsTheDrawerAndTheConverterWithItsPlaceholder() {
        assertEquals("gideo.db", MyApplication.DB_NAME);
        assertEquals(1, MyApplication.DB_VERSION);
        assertEquals("fonts/fontawesome-webfont.ttf", MyApplication.FONT_AWESOME_FILE);
        // The database file exists after setup, so building the activity created it under the name
        // pinned just above.
        assertTrue(activity.getDatabasePath("gideo.db").exists());

        String[] titles = {"Converter", "History", "About"};
        int[] icons = {R.string.icon_exchange, R.string.icon_time, R.string.icon_info_sign};
        // setup() lays the activity out, so the list has real child rows to count and inspect.
        assertEquals(3, drawerList.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = drawerList.getChildAt(i);
            TextView icon = (TextView) row.findViewById(R.id.txt_fa_icon);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.txt_item_name)).getText().toString());
            assertEquals(activity.getString(icons[i]), icon.getText().toString());
            assertFontAwesome(icon);
        }

        assertTrue(current() instanceof ConversionFragment);
        assertEquals("Converter", activity.getTitle().toString());
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.lyt_placeholder).getVisibility());

        RoboMenu menu = new RoboMenu(activity);
        // Calling onCreatePanelMenu for the options panel fills the RoboMenu the way the framework
        // would, so the add action can be looked up.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.menu_add));
    }

    @Test
    public void drawerSwitchesScreensOnceItCloses() {
        // The home button toggles the drawer; settle runs the slide animation to its end, since
        // the open state flips only when the slide finishes.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        TestHelper.settle(drawer);
        assertTrue(drawer.isDrawerOpen(drawerList));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        TestHelper.settle(drawer);
        assertTrue(!drawer.isDrawerOpen(drawerList));

        Class<?>[] screens = {HistoryFragment.class, AboutFragment.class};
        String[] titles = {"History", "About"};
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
            TestHelper.settle(drawer);
            // Position i + 1 skips row 0, Converter, so the loop picks History and then About.
            drawerList.performItemClick(drawerList.getChildAt(i + 1), i + 1, i + 1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Right after the click only the loading screen is shown; the chosen screen replaces
            // it once the drawer has finished closing, which the next settle brings about.
            assertTrue(current() instanceof LoadingFragment);

            TestHelper.settle(drawer);
            assertTrue(screens[i].isInstance(current()));
            assertEquals(titles[i], activity.getTitle().toString());
        }
        // After the loop the About screen is current, so this reads its version title.
        TextView title = (TextView) current().getView().findViewById(R.id.txt_title);
        assertEquals("Gideo v" + activity.getString(R.string.app_version), title.getText().toString());
    }

    @Test
    public void playlistAndUnknownMenusOpenComingSoon() {
        Fragment playlist = new DrawerMenu(DrawerMenu.ID_PLAYLIST, 0, "Playlist").getFragment();
        // Id 9 is treated here as unknown; the exact class check proves it gets plain
        // ComingsoonFragment and not a subclass.
        Fragment unknown = new DrawerMenu(9, 0, "Unknown").getFragment();
        assertTrue(playlist instanceof PlaylistFragment);
        assertEquals(ComingsoonFragment.class, unknown.getClass());
        for (Fragment f : new Fragment[] {playlist, unknown}) {
            activity.startFragment(f, null);
            // The view is read right after startFragment with no looper idle in between, so this
            // relies on startFragment leaving the fragment's view created.
            assertFontAwesome((TextView) f.getView().findViewById(R.id.txt_fa_comingsoon));
        }
    }
}
