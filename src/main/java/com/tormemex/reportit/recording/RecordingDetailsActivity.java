package com.tormemex.reportit.recording;

import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.PlayList;
import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;

import java.util.Collections;
import java.util.List;

import app.audio.AudioFile;
import app.databinding.ReportEditBinding;
import app.databinding.ReportListItemBinding;
import app.device.FileUtils;
import app.device.TimeFormatter;
import app.recording.DatabaseHelper;
import app.task.TaskActivity;
import playback.StreamController;

/**
 * One report's details (extra "reportIdExtra"): its name, which a tap on it lets the user change,
 * time, duration, size, city and description. The city and description are saved when the screen
 * is left. It can also play the report and add it to a playlist.
 */
public class RecordingDetailsActivity extends TaskActivity {
    private Recording recording;
    private ReportListItemBinding nameBinding;
    private ReportEditBinding detailsBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recording = DatabaseHelper.getRecordingDao().queryForId(getIntent().getIntExtra("reportIdExtra", -1));
        if (recording == null) {
            finish();
            return;
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        nameBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.recording_details_layout, content, false);
        detailsBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.report_details_detailed, content, false);
        content.addView(nameBinding.getRoot());
        content.addView(detailsBinding.getRoot(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);

        nameBinding.fixedReportName.setText(recording.getTitle());
        nameBinding.nameEditCell.setVisibility(View.GONE);
        nameBinding.nameViewCell.setOnClickListener(v -> editName(true));
        nameBinding.check.setOnClickListener(v -> saveName());
        nameBinding.play.setOnClickListener(v -> togglePlay());
        nameBinding.playlist.setOnClickListener(v -> choosePlaylist());

        detailsBinding.time.setText(DateFormat.format("dd/MM/yy hh:mm:ss a", recording.getStartTime()));
        detailsBinding.duration.setText(TimeFormatter.formatDurationWithTenths(recording.getDuration()));
        AudioFile file = FileUtils.getMediaSource(recording.getUri());
        detailsBinding.size.setText(getString(R.string.recording_size) + ": "
                + (file == null ? getString(R.string.unknown) : TimeFormatter.formatBytes(file.getSize())));
        detailsBinding.city.setText(recording.getCity());
        detailsBinding.description.setText(recording.getDescription());
        detailsBinding.locationButton.setOnClickListener(v -> fillInLocation());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recording == null) {
            return;
        }
        recording.setCity(detailsBinding.city.getText().toString());
        recording.setDescription(detailsBinding.description.getText().toString());
        DatabaseHelper.getRecordingDao().update(recording);
    }

    private void editName(boolean editing) {
        nameBinding.reportName.setText(recording.getTitle());
        nameBinding.check.setChecked(false);
        nameBinding.nameEditCell.setVisibility(editing ? View.VISIBLE : View.GONE);
        nameBinding.nameViewCell.setVisibility(editing ? View.GONE : View.VISIBLE);
    }

    private void saveName() {
        recording.setTitle(nameBinding.reportName.getText().toString());
        DatabaseHelper.getRecordingDao().update(recording);
        nameBinding.fixedReportName.setText(recording.getTitle());
        editName(false);
    }

    /**
     * The city and place of the last location the app found.
     */
    private void fillInLocation() {
        Application app = Application.getInstance();
        detailsBinding.city.setText(app.getLocationName());
        Location location = app.getLastLocation();
        if (location != null) {
            recording.setLatitude(location.getLatitude());
            recording.setLongitude(location.getLongitude());
        }
    }

    private void togglePlay() {
        StreamController player = StreamController.getInstance();
        if (player.isPlaying()) {
            player.stop();
        } else {
            player.setPlaylist(Collections.singletonList(recording));
            player.setTrack(0, false);
            player.play();
        }
        nameBinding.icon.setImageResource(player.isPlaying() ? R.drawable.pause_button_drawable : R.drawable.play_button_drawable);
    }

    /**
     * Appends this report's grab to the end of the playlist the user picks.
     */
    private void choosePlaylist() {
        List<PlayList> playLists = DatabaseHelper.getPlayListDao().queryForAll();
        String[] titles = new String[playLists.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = playLists.get(i).getTitle();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.playlist_selection_title)
                .setItems(titles, (dialog, which) -> {
                    PlayList playList = playLists.get(which);
                    PlayListItem item = new PlayListItem();
                    item.setGrab(recording.getGrab());
                    item.setPlaylist(playList);
                    item.setPosition(DatabaseHelper.getPlayListItemDao().queryForEq("playlist_id", playList.getId()).size());
                    DatabaseHelper.getPlayListItemDao().create(item);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
