/*
 * Reads two user-visible FTP log files from the app's files directory and shows every line as its
 * own TextView inside a scroll container. Error lines are tinted with the danger colour and
 * warning lines with the warning colour. A placeholder is shown when nothing could be read. After
 * layout, the view is scrolled to the bottom.
 */
package app.settings.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tormemex.reportit.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import app.context.AppContext;
import app.databinding.LogScrollBaseBinding;
import logging.AppLog;

public class ViewLogsFragment extends Fragment {
    public static ViewLogsFragment newInstance() {
        Bundle args = new Bundle();
        ViewLogsFragment fragment = new ViewLogsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogScrollBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.settings_view_logs_layout, container, false);
        // Set only when at least one line is read. Otherwise the no-logs placeholder is appended
        // below.
        boolean success = false;

        try {
            List<String> lines = new ArrayList<>();

            // userVisibleFtpLog2 is read before userVisibleFtpLog1, and the lines are shown in
            // that concatenated order. A file that does not exist is skipped.
            File[] files = new File[]{
                    new File(AppContext.getApplication().getFilesDir().getAbsolutePath() + File.separator + "userVisibleFtpLog2.log"),
                    new File(AppContext.getApplication().getFilesDir().getAbsolutePath() + File.separator + "userVisibleFtpLog1.log")};

            for (File f : files) {
                if (f.exists()) {
                    // Both readers are closed by try-with-resources. An IOException in one file is
                    // logged, lines read before it are kept, and the next file is still read.
                    try (Reader r = new FileReader(f); BufferedReader reader = new BufferedReader(r)) {
                        String line;
                        while ((line = reader.readLine()) != null)
                            lines.add(line);
                    } catch (IOException e) {
                        AppLog.warn(e, "Error reading logs");
                    }
                }
            }
            for (String line : lines) {
                TextView textView = new TextView(getActivity());
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView.setText(line);
                // indexOf > 0 requires the marker after the first character, so a line starting
                // with [Error] stays uncoloured. Error is tested first, so a line with both
                // markers gets the danger colour.
                if (line.indexOf("[Error]") > 0)
                    textView.setTextColor(ContextCompat.getColor(AppContext.getApplication(), R.color.text_color_danger));
                else if (line.indexOf("[Warning]") > 0)
                    textView.setTextColor(ContextCompat.getColor(AppContext.getApplication(), R.color.text_color_warning));
                binding.logTextContainer.addView(textView);
            }
            AppLog.debug("FTP log rows: %s", lines.size());
            success = lines.size() > 0;

        } catch (Exception e) {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setText("Error loading logs.");
            binding.logTextContainer.addView(textView);

            AppLog.error(e, "Unable to display user visible FTP logs");
        }

        if (!success) {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setText("No logs available.");
            binding.logTextContainer.addView(textView);

            AppLog.debug("No FTP logs to view");
        }

        // Posted so the scroll runs after layout, when the container's bottom reflects every added
        // line.
        binding.scrollView.post(() -> scrollToBottom(binding));

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().setTitle(R.string.ftp_logs);
        }
    }

    private static void scrollToBottom(LogScrollBaseBinding binding) {
        // Scrolls vertically to the container's bottom edge, keeping the newest lines of the last
        // file read in view.
        binding.scrollView.scrollTo(0, binding.logTextContainer.getBottom());
    }
}
