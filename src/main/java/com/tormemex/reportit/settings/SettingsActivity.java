package com.tormemex.reportit.settings;

import app.task.TaskActivity;

public class SettingsActivity extends TaskActivity {
}
