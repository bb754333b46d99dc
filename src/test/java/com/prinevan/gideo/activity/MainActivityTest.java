package com.prinevan.gideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevan.gideo.MyApplication;
import com.prinevan.gideo.R;
import com.prinevan.gideo.fragment.ConversionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsConverter() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
        assertTrue(f instanceof ConversionFragment);
        ListView list = (ListView) activity.findViewById(R.id.list_drawer_menu);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("gideo.db", MyApplication.DB_NAME);
    }

    @Test
    public void startAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity);
    }
}
