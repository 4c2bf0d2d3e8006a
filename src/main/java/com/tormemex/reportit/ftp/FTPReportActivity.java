package com.tormemex.reportit.ftp;

import app.task.TaskActivity;

public class FTPReportActivity extends TaskActivity {
}
