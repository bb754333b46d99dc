/*
 * Adds a setColorSchemeColors that takes four colour ints and passes them straight to the private
 * progress bar of SwipeRefreshLayout through reflection.
 */
package com.prinevan.gideo.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * SwipeRefreshLayout whose progress bar takes colour values, not only colour resources
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorSchemeColors(int color1, int color2, int color3, int color4) {
        try {
            // Depends on the private field mProgressBar and its method setColorScheme(int, int,
            // int, int); any change to those names or types makes the lookup throw.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mProgressBar");
            field.setAccessible(true);
            Object progressBar = field.get(this);
            Method method = progressBar.getClass().getDeclaredMethod("setColorScheme", int.class, int.class, int.class, int.class);
            method.setAccessible(true);
            method.invoke(progressBar, color1, color2, color3, color4);
        } catch (Exception e) {
            Log.e("GIDEO", "Swipe refresh colour exception: " + e.getMessage());
        }
    }
}
