package com.tormemex.reportit.recording;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.Recording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.recording.DatabaseHelper;
import app.recording.Reports;

@RunWith(RobolectricTestRunner.class)
public class ManageReportsTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty database, so row counts begin at zero.
        Reports.freshDatabase();
    }

    /** The screen that the main screen's menu item opens; the main screen goes to the background. */
    static <T extends Activity> T openFromMenu(int menuItem, Class<T> screen) {
        ActivityController<LiveAudioActivity> main = Robolectric.buildActivity(LiveAudioActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(menuItem);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Paused and stopped, the main screen is in the background, as it is when the new screen
        // covers it.
        main.pause().stop();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list the screen shows; hidden lists stay in the view tree. */
    static ListView shownList(View view) {
        // Lists that are not shown are skipped. The search is depth-first and returns the first
        // shown ListView.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = shownList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    static List<String> titles(Activity activity) {
        ListView list = shownList(activity.getWindow().getDecorView());
        List<String> titles = new ArrayList<>();
        // A list with no adapter yields no titles.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((Recording) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Clicks the first shown view whose text is the given one, as a finger would. */
    static void clickText(View view, String text) {
        // contentEquals compares against the CharSequence as it is, including spanned text. Every
        // shown match in the tree is clicked, because the search goes on after a click.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void listsDeletesAndImportsReports() throws Exception {
        File folder = new File(Application.getInstance().getRecordingDirectory().getUri().getPath());
        long now = System.currentTimeMillis();
        // 86,400,000 ms is one day, so Report 1 is three days old. The spinner's second entry
        // leaves it out, and its third entry lists all three, newest first.
        Reports.add("Report 1", now - 3 * 86_400_000L, 1000, Reports.wav(folder, "Report1.wav", 8000, 1000));
        File second = Reports.wav(folder, "Report2.wav", 8000, 1000);
        Reports.add("Report 2", now - 1000, 1000, second);
        File third = Reports.wav(folder, "Report3.wav", 8000, 1000);
        Reports.add("Report 3", now, 1000, third);

        ManageReportsActivity screen = openFromMenu(R.id.menuManageReports, ManageReportsActivity.class);
        Reports.await(() -> titles(screen).equals(Arrays.asList("Report 3", "Report 2", "Report 1")));
        Spinner spinner = screen.findViewById(R.id.reportsSpinner);
        spinner.setSelection(1);
        Reports.await(() -> titles(screen).equals(Arrays.asList("Report 3", "Report 2")));
        spinner.setSelection(2);
        Reports.await(() -> titles(screen).size() == 3);

        // A long press starts selecting; a tap adds the second; Delete removes rows and files.
        ListView list = shownList(screen.getWindow().getDecorView());
        // A long press on row 0 (Report 3) starts selecting, and a tap adds row 1 (Report 2). Only
        // Report 1 and its file should remain.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // Lets the selection mode show its Delete action before the action is looked up by its
        // text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        clickText(screen.getWindow().getDecorView(), screen.getString(R.string.delete));
        Reports.await(() -> DatabaseHelper.getRecordingDao().countOf() == 1 && !second.exists() && !third.exists());
        assertEquals(Arrays.asList("Report 1"), titles(screen));

        // Import asks for an audio file and adds it with the length its header gives.
        shadowOf(screen).clickMenuItem(R.id.importNewReport);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File interview = Reports.wav(screen.getFilesDir(), "Interview.wav", 8000, 2500);
        // The picked file comes back as a file URI, as a document picker would return it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(interview)));
        // The imported report takes its title from the file name without ".wav" and is listed
        // first.
        Reports.await(() -> titles(screen).equals(Arrays.asList("Interview", "Report 1")));
        // The last argument given to Reports.wav is the duration the imported row should report.
        assertEquals(2500, DatabaseHelper.getRecordingDao().queryForEq("title", "Interview").get(0).getDuration());
    }
}
