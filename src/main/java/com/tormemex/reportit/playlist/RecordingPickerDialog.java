package com.tormemex.reportit.playlist;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.recording.DatabaseHelper;
import app.ui.PlayListFragment;

/**
 * Lets the user tick reports that are not yet in the playlist, newest first, and hands them to the
 * PlayListFragment that opened it.
 */
public class RecordingPickerDialog extends DialogFragment {

    public static RecordingPickerDialog newInstance(Integer playlistId) {
        RecordingPickerDialog dialog = new RecordingPickerDialog();
        Bundle args = new Bundle();
        args.putInt("playlistID", playlistId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Set<Integer> grabsInPlaylist = new HashSet<>();
        for (PlayListItem item : DatabaseHelper.getPlayListItemDao().queryForEq("playlist_id", requireArguments().getInt("playlistID"))) {
            grabsInPlaylist.add(item.getGrab().getId());
        }
        List<Recording> recordings = new ArrayList<>();
        for (Recording recording : DatabaseHelper.getRecordingDao().queryForAll()) {
            if (recording.getGrab() != null && !grabsInPlaylist.contains(recording.getGrab().getId())) {
                recordings.add(recording);
            }
        }
        recordings.sort((lhs, rhs) -> Long.compare(rhs.getStartTime(), lhs.getStartTime()));
        String[] titles = new String[recordings.size()];
        boolean[] checked = new boolean[recordings.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = recordings.get(i).getTitle();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.add_reports)
                .setMultiChoiceItems(titles, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<Recording> picked = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            picked.add(recordings.get(i));
                        }
                    }
                    for (Fragment fragment : getParentFragmentManager().getFragments()) {
                        if (fragment instanceof PlayListFragment) {
                            ((PlayListFragment) fragment).addRecordings(picked);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
