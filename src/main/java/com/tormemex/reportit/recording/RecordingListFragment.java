/*
 * Lists recordings loaded by a loader chosen from the "PlaylistType" argument, and lets the user
 * open one or select several for deletion. A tap in normal mode opens RecordingDetailsActivity
 * with the recording id. A long press starts an action mode through the host's ListCallbacks,
 * switches the list to multiple choice and redraws the rows with checkboxes. Deleting removes the
 * checked items from the adapter and passes them to the host through onRecordingsDeleted. The host
 * must implement ListCallbacks, and the import paths expect it to be a ManageReportsActivity.
 */
package com.tormemex.reportit.recording;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.recording.AllRecordingsLoader;
import app.recording.RecentRecordingsLoader;
import app.recording.TodayRecordingsLoader;
import logging.AppLog;
import app.device.TimeFormatter;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.Recording;

import java.util.ArrayList;
import java.util.List;

public class RecordingListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Recording>> {

    /**
     * Serves as both loader id and selector: 1 for all, 2 for today, 3 for recent, with other
     * values falling back to all in onCreateLoader.
     */
    private int playlistType;
    /**
     * Set to DELETE in onPrepareActionMode and back to VIEW when the action mode ends; the adapter
     * reads it for every row.
     */
    private ViewMode viewMode = ViewMode.VIEW;
    /**
     * Replaced on each onLoadFinished; clicks and long presses read it, so it is null until the
     * first load completes.
     */
    private RecordingAdapter adapter;
    private ListCallbacks callbacks;

    public interface ListCallbacks {
        void onRecordingsDeleted(List<Recording> recordingsDeleted);

        ActionMode startActionMode(ActionMode.Callback callback);

        boolean isActionModeActive();

        void onSelectionEnded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.auto_playlist_fragment_layout, container, false);
        Button importButton = rootView.findViewById(R.id.importFileButton);
        // The import button starts hidden, and the options menu item offers import instead.
        importButton.setVisibility(View.GONE);
        importButton.setOnClickListener((v)-> onImportClicked(v));
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.import_report_menu,  menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.importNewReport) {
            // Import is handed to the host activity, and any other kind of host only gets a log
            // entry.
            if ((getActivity() != null) && (getActivity() instanceof ManageReportsActivity)) {
                ((ManageReportsActivity) getActivity()).importReport();
            } else
                AppLog.log("Expecting a ManageReportsActivity to import new report");
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the host that selection ended on every pause, whether or not an action mode was
        // open.
        callbacks.onSelectionEnded();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Single choice for normal mode; a long press switches the list to multiple choice.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails on attach if the host lacks ListCallbacks, so later calls on callbacks need no
        // null check.
        if (activity instanceof ListCallbacks) {
            callbacks = (ListCallbacks) activity;
        } else {
            throw new IllegalArgumentException(
                    activity.getClass().getCanonicalName()
                            + " Does not implement "
                            + ListCallbacks.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments or a missing key both give type 1, all recordings.
            playlistType = args.getInt("PlaylistType", 1);
        } else {
            playlistType = 1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loader belongs to the activity's LoaderManager under the playlistType id; initLoader
        // reuses an existing one, and forceLoad makes it load again on every start.
        LoaderManager.getInstance(getActivity()).initLoader(playlistType, getArguments(), this).forceLoad();
        setHasOptionsMenu(true);
        getListView().setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Only the first long press starts the action mode; while one is active the press
            // returns false and is left unhandled.
            if (!callbacks.isActionModeActive()) {
                callbacks.startActionMode(RecordingListFragment.this.actionModeCallback);
                // The pressed row becomes the first checked item, then the redraw shows checkboxes
                // in every row.
                view.setSelected(true);
                getListView().setItemChecked(position, true);
                getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                adapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }
    };

    @Override
    public Loader<List<Recording>> onCreateLoader(int id, Bundle args) {
        if (id == 1)
            return new AllRecordingsLoader(getActivity());
        else if (id == 2)
            return new TodayRecordingsLoader(getActivity());
        else if (id == 3)
            return new RecentRecordingsLoader(getActivity());
        else {
            return new AllRecordingsLoader(getActivity());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Recording data = adapter.getItem(position);
        // In multiple choice the ListView has already toggled this row's checked state, so a
        // redraw is enough to sync its checkbox.
        if (viewMode == ViewMode.DELETE) {
            adapter.notifyDataSetChanged();
        } else if (viewMode == ViewMode.VIEW) {
            Intent intent = new Intent(getActivity(), RecordingDetailsActivity.class);
            // Passes the recording id under "reportIdExtra".
            intent.putExtra("reportIdExtra", data.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Recording>> loader) {
    }

    @Override
    public void onLoadFinished(Loader<List<Recording>> loader, List<Recording> data) {
        // Each load replaces the adapter with a new one backed by the loaded list.
        adapter = new RecordingAdapter(data);
        getListView().setAdapter(adapter);
    }

    private enum ViewMode {
        VIEW, EDIT, DELETE
    }

    private void onImportClicked(View view) {
        ((ManageReportsActivity)getActivity()).importReport();
    }

    /**
     * Collects the checked items first and removes them in a second loop, because removing while
     * walking by index would shift positions and skip rows. Each checked flag is cleared on the
     * way. With positions 1 and 3 of 5 checked, 3 rows remain and two recordings go to the host.
     */
    private void deleteSelectedRecordings() {
        ArrayList<Recording> selectedRecordings = new ArrayList<Recording>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (getListView().isItemChecked(i)) {
                selectedRecordings.add(adapter.getItem(i));
                getListView().setItemChecked(i, false);
            }
        }
        for (Recording data : selectedRecordings) {
            adapter.remove(data);
        }
        callbacks.onRecordingsDeleted(selectedRecordings);
        adapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Switches rows to checkbox display when the mode is prepared; it returns false
            // because the menu is left unchanged.
            viewMode = ViewMode.DELETE;
            adapter.notifyDataSetChanged();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ends delete mode: back to single choice, rows redrawn without checkboxes, host
            // notified.
            viewMode = ViewMode.VIEW;
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            adapter.notifyDataSetChanged();
            callbacks.onSelectionEnded();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.deleteMenuItem) {
                deleteSelectedRecordings();
                // Finishing the mode after the delete runs onDestroyActionMode, which restores
                // view mode.
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.delete_menu, menu);
            return true;
        }

    };

    class RecordingAdapter extends ArrayAdapter<Recording> {

        public RecordingAdapter(List<Recording> reports) {
            // The loaded list backs the adapter directly, so adapter.remove changes that list.
            super(getActivity(), R.layout.report_overview_cell, reports);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Only new rows are inflated and get a ViewHolder; recycled rows reuse the holder kept
            // in their tag.
            if (convertView == null) {
                rowView = getActivity().getLayoutInflater().inflate(
                        R.layout.report_overview_cell, null);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.checkBox = rowView
                        .findViewById(android.R.id.checkbox);
                viewHolder.detailsView = rowView
                        .findViewById(R.id.reportDetails);
                viewHolder.titleView = rowView.findViewById(R.id.reportName);
                viewHolder.iconView = rowView.findViewById(R.id.icon);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            Recording recording = getItem(position);
            if (viewMode == ViewMode.EDIT) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            } else if (viewMode == ViewMode.VIEW) {
                holder.iconView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            } else if (viewMode == ViewMode.DELETE) {
                holder.iconView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // The listener is cleared before setChecked so a recycled row fires no old
                // callback; the checked state comes from the ListView.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(getListView().isItemChecked(position));
            }
            holder.titleView.setText(recording.getTitle());
            StringBuilder builder = new StringBuilder();
            // Uses 12-hour hh with an AM/PM marker, so 14:05:09 shows as 02:05:09 PM after the
            // date, with the duration in parentheses after it.
            builder.append(DateFormat.format("dd/MM/yy hh:mm:ss a",
                    recording.getStartTime()));
            builder.append("  ( ");
            builder.append(TimeFormatter.formatDurationWithTenths(recording
                    .getDuration()));
            builder.append(" ) ");
            holder.detailsView.setText(builder.toString());
            // Stores the position under a separate tag key, leaving the holder in the default tag.
            rowView.setTag(R.id.RecordingPosition, position);
            return rowView;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the recording ids, and hasStableIds declares that they stay with each
            // item as positions change.
            return getItem(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        class ViewHolder {
            TextView titleView, detailsView;
            ImageView iconView;
            CheckBox checkBox;
        }
    }

}
