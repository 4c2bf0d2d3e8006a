package com.tormemex.reportit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tormemex.reportit.R;

/**
 * The list of the playlist editor (user_playlist_fragment_layout). While a DropListener is set, a
 * row pressed on its icon follows the finger, and lifting it tells the listener where it went.
 */
public class TouchListView extends ListView {
    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private View dragView;
    /**
     * INVALID_POSITION while no drag runs; a non-null dragView marks a running drag.
     */
    private int dragFrom = INVALID_POSITION;
    private float dragStartY;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drop listener, the list acts as a plain ListView.
        if (dropListener == null) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition(x, y);
                if (position != INVALID_POSITION) {
                    // Children are counted from the first visible row, e.g. position 12 with row
                    // 10 on top is child 2.
                    View row = getChildAt(position - getFirstVisiblePosition());
                    View grabber = row.findViewById(R.id.icon);
                    // Only the row's icon starts a drag, so the rest of the row still scrolls.
                    if (grabber != null && grabber.getVisibility() == VISIBLE && x < grabber.getRight()) {
                        dragView = row;
                        dragFrom = position;
                        dragStartY = ev.getY();
                        // Consuming the down keeps the later moves and the up coming to this view.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    // Offset from where the finger went down, so the row moves with the finger.
                    dragView.setTranslationY(ev.getY() - dragStartY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragView != null) {
                    dragView.setTranslationY(0);
                    dragView = null;
                    int to = pointToPosition(x, y);
                    // Lifted above or below the rows: the row goes to the first or last visible place.
                    if (to == INVALID_POSITION) {
                        // Above the first child's top means the first visible row; anywhere else
                        // means the last visible one.
                        to = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
                    }
                    // A cancel, or a drop on its own place, only puts the row back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && to != dragFrom) {
                        dropListener.drop(dragFrom, to);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
