/*
 * Binds recordings to playlist_item_cell rows. Each row shows a one-based position, the title, a
 * duration and a marker on the row whose id equals playingId. Rows are reused through a ViewHolder
 * kept in the view's tag. A row is clickable only while the credentials store is unlocked.
 */
package app.recording;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.Grab;
import com.tormemex.reportit.data.entity.Recording;

import app.device.TimeFormatter;

import java.util.List;

public class RecordingAdapter extends ArrayAdapter<Recording> {

    /**
     * Starts at 0; setPlayingId only stores the id, and rows show the change when getView next
     * runs for them.
     */
    private long playingId;

    public RecordingAdapter(Context context, List<Recording> recordings) {
        super(context, R.layout.playlist_item_cell, recordings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row gets a holder; a recycled convertView already carries one in
        // its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.playlist_item_cell, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.positionView = convertView.findViewById(R.id.position);
            vh.titleView = convertView.findViewById(R.id.itemTitle);
            vh.lengthView = convertView.findViewById(R.id.itemLength);
            vh.playingIndicator = convertView.findViewById(R.id.playingIndicator);
            convertView.setTag(vh);
        }
        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.positionView.setText(String.valueOf(position + 1));
        vh.titleView.setText(getItem(position).getTitle());
        Grab grab = getItem(position).getGrab();
        // A grab's span takes precedence over the recording's duration; for example, a grab from
        // 1000 to 4500 ms shows 3500 ms.
        int duration = grab != null ? grab.getEndTimeMs() - grab.getStartTimeMs() : getItem(position).getDuration();
        vh.lengthView.setText(TimeFormatter.formatDurationWithTenths(duration));
        boolean isPlaying = getItem(position).getId() == playingId;
        vh.playingIndicator.setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);
        // Clickability is read again on every bind, so a lock change shows up as rows are redrawn.
        convertView.setClickable(Application.getInstance().getCredentialsStore().isLocked() == false);
        return convertView;
    }

    public void setPlayingId(long playingId) {
        this.playingId = playingId;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Ids are stable because getItemId returns each recording's database id rather than its
     * position.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    class ViewHolder {
        TextView positionView;
        TextView titleView;
        TextView lengthView;
        ImageView playingIndicator;
    }
}
