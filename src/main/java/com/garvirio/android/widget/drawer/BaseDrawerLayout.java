package com.garvirio.android.widget.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The app's side-menu container (activity_root). RootActivity uses only DrawerLayout's own
 * members.
 */
public class BaseDrawerLayout extends DrawerLayout {

    public BaseDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
