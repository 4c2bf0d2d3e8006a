package com.tormemex.reportit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the playlist editor (user_playlist_fragment_layout).
 */
public class TouchListView extends ListView {
    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
