package com.tormemex.reportit.recording;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tormemex.reportit.Application;

import app.task.TaskActivity;

/**
 * Hosts the record screen (RecordReportFragment) and opens a recording's details when its title is
 * tapped.
 */
public class RecordReportActivity extends TaskActivity implements RecordReportFragment.OpenRecordingListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RecordReportFragment(), "RecordReportFragment")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RecordingManager reads this to know that the record screen is already showing.
        Application.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.equals(Application.getInstance().getCurrentActivity())) {
            Application.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Application.getInstance().onPermissionsResult(requestCode, permissions);
    }

    @Override
    public void openRecording(int recordingId) {
        Intent intent = new Intent(this, RecordingDetailsActivity.class);
        intent.putExtra("reportIdExtra", recordingId);
        startActivity(intent);
    }
}
