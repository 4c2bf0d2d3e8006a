/*
 * Shows a list of recordings chosen by a type number: types 1 to 3 are read-only lists and type 4
 * is an editable playlist. The type also serves as the loader id, and each finished load replaces
 * the adapter, so a reload drops any unsaved reordering or removal. For type 4, a mode field
 * drives the options menu, the row widgets and click handling. Menu actions switch modes and call
 * invalidateOptionsMenu so the menu is rebuilt. Edits reach the database only through
 * savePlaylist, which writes the adapter order and the displayed title on a background task.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.j256.ormlite.stmt.QueryBuilder;
import com.tormemex.reportit.R;
import com.tormemex.reportit.components.TouchListView;
import com.tormemex.reportit.data.entity.PlayList;
import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;
import com.tormemex.reportit.playlist.RecordingPickerDialog;
import com.tormemex.reportit.recording.RecordingDetailsActivity;

import app.context.AppContext;
import app.device.TimeFormatter;
import logging.AppLog;
import app.recording.AllRecordingsLoader;
import app.recording.DatabaseHelper;
import app.recording.PlayListRecordingsLoader;
import app.recording.RecentRecordingsLoader;
import app.recording.TodayRecordingsLoader;
import app.task.BackgroundTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PlayListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Recording>> {

    /**
     * Installed on the list only in EDIT mode; done, delete and cancel clear it again.
     */
    private TouchListView.DropListener dropListener;
    private EditText nameEditor;
    private int playlistType;
    private TextView nameView;
    private TouchListView listView;
    private String playlistName;
    private Integer playlistId;
    private RecordingAdapter adapter;
    private enum PlaylistMode{
        VIEW, EDIT, DELETE
    }

    private PlaylistMode mode = PlaylistMode.VIEW;

  
  private Handler mainHandler;

  public PlayListFragment() {
    
    this.mainHandler = new Handler(Looper.getMainLooper());
    
    // Moves the dragged row by removing it and reinserting it at the target index. For [A, B, C],
    // drop(0, 2) gives [B, C] and then [B, C, A]. The new order is stored only when done calls
    // savePlaylist.
    this.dropListener = new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {
          Recording item = adapter.getItem(from);
          adapter.remove(item);
          adapter.insert(item, to);
        }
      };
  }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Multiple choice is used while editing or deleting.
        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        // The layout's list must be a TouchListView, or this cast fails.
        this.listView = (TouchListView)getListView();
        this.listView.setDivider(getActivity().getResources()
            .getDrawable(android.R.drawable.divider_horizontal_bright));
        this.listView.setDividerHeight(1);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument keys differ in case ("PlaylistType", "PlaylistName", "playlistID"). A
        // missing type falls back to 1, and without arguments the name and id stay unset.
        Bundle args = getArguments();
        if (args != null) {
            this.playlistType = args.getInt("PlaylistType", 1);
            this.playlistName = args.getString("PlaylistName");
            this.playlistId = args.getInt("playlistID", 0);
        } else {
            this.playlistType = 1;
        } 
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Types other than 4 add no items. For type 4, VIEW offers add, edit and delete, while
        // EDIT and DELETE offer cancel plus done or remove-confirm.
        if (this.playlistType == 4) {
            if (this.mode == PlaylistMode.VIEW) {
                inflater.inflate(R.menu.add_menu, menu);
                inflater.inflate(R.menu.edit_menu, menu);
                inflater.inflate(R.menu.delete_menu, menu);
            } 
            if (this.mode == PlaylistMode.DELETE) {
                inflater.inflate(R.menu.cancel_menu, menu);
                inflater.inflate(R.menu.remove_confirm_menu, menu);
            } 
            if (this.mode == PlaylistMode.EDIT) {
                inflater.inflate(R.menu.cancel_menu, menu);
                inflater.inflate(R.menu.done_menu, menu);
            } 
        } 
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_playlist_fragment_layout, container, false);
        View titleview = v.findViewById(R.id.playListTitle);
        // The title row appears only for type 4. Its editor starts hidden behind the read-only
        // name.
        if (this.playlistType != 4) {
            titleview.setVisibility(View.GONE);
        } else {
            this.nameView = v.findViewById(R.id.playListName);
            this.nameEditor = v.findViewById(R.id.playListNameEditor);
            this.nameEditor.setVisibility(View.GONE);
            this.nameView.setText(this.playlistName);
            this.nameEditor.setText(this.playlistName);
            this.nameView.setVisibility(View.VISIBLE);
        } 
        return v;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Entering EDIT: the adapter refresh makes rows show their icon, the drop listener enables
        // dragging, and the editor is refilled from the displayed name.
        if (item.getItemId() == R.id.editMenuItem) {
            this.mode = PlaylistMode.EDIT;
            getActivity().invalidateOptionsMenu();
            this.adapter.notifyDataSetChanged();
            this.listView.setDropListener(this.dropListener);
            this.nameEditor.setText("");
            this.nameEditor.append(this.nameView.getText());
            this.nameEditor.setVisibility(View.VISIBLE);
            this.nameView.setVisibility(View.GONE);
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            this.nameEditor.requestFocus();
            return true;
        } 
        // The displayed name is updated before savePlaylist because the save task reads the title
        // from nameView, not from the editor.
        if (item.getItemId() == R.id.doneMenuIter) {
            this.mode = PlaylistMode.VIEW;
            getActivity().invalidateOptionsMenu();
            this.listView.setRemoveListener(null);
            this.listView.setDropListener(null);
            this.adapter.notifyDataSetChanged();
            this.nameView.setText(this.nameEditor.getText().toString());
            this.nameEditor.setVisibility(View.GONE);
            this.nameView.setVisibility(View.VISIBLE);
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
            savePlaylist();
            return true;
        } 
        if (item.getItemId() == R.id.addMenuItem) {
            RecordingPickerDialog r = RecordingPickerDialog.newInstance(this.playlistId);
            r.show(getParentFragmentManager(), "SelectionList");
            return true;
        } 
        // DELETE keeps the read-only name and discards editor text by resetting it to the
        // displayed name; rows show check boxes once the adapter refreshes.
        if (item.getItemId() == R.id.deleteMenuItem) {
            this.mode = PlaylistMode.DELETE;
            getActivity().invalidateOptionsMenu();
            this.adapter.notifyDataSetChanged();
            this.listView.setDropListener(null);
            this.nameEditor.setText(this.nameView.getText());
            this.nameEditor.setVisibility(View.GONE);
            this.nameView.setVisibility(View.VISIBLE);
            this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            return true;
        } 
        // removeCheckedRecordings reads the checked positions, so the choice mode goes back to
        // none only after it has run.
        if (item.getItemId() == R.id.removeConfirmItem) {
            this.mode = PlaylistMode.VIEW;
            getActivity().invalidateOptionsMenu();
            removeCheckedRecordings();
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
            return true;
        } 
        // Cancel does not save. Restarting the loader reloads the stored list, and onLoadFinished
        // replaces the adapter, which drops unsaved reorders or removals.
        if (item.getItemId() == R.id.cancelMenuItem) {
            this.mode = PlaylistMode.VIEW;
            getActivity().invalidateOptionsMenu();
            this.listView.setRemoveListener(null);
            this.listView.setDropListener(null);
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
            this.nameEditor.setVisibility(View.GONE);
            this.nameView.setVisibility(View.VISIBLE);
            // onCreateLoader reads "playlistID" from this bundle when it builds the type-4 loader.
            Bundle args = new Bundle();
            args.putInt("playlistID", this.playlistId);
            getLoaderManager().restartLoader(this.playlistType, args, this)
                .forceLoad();
            return true;
        } 
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Only type 4 needs arguments. onCreateLoader reads the playlist id from them.
        if (this.playlistType != 4) {
            // initLoader reuses an existing loader with the same id, so forceLoad is what makes
            // each start fetch fresh data.
            getLoaderManager().initLoader(this.playlistType, null, this)
                .forceLoad();
        } else {
            getLoaderManager().initLoader(this.playlistType, getArguments(), this)
                .forceLoad();
        } 
        setHasOptionsMenu(true);
    }
    
    @Override
    public Loader<List<Recording>> onCreateLoader(int id, Bundle args) {
        // The id is the playlist type; an unknown type gets no loader.
        if (id == 1)
            return new AllRecordingsLoader(getActivity()); 
        if (id == 2)
            return new TodayRecordingsLoader(getActivity()); 
        if (id == 3)
            return new RecentRecordingsLoader(getActivity()); 
        if (id == 4)
            return new PlayListRecordingsLoader(getActivity(), args.getInt("playlistID"));
        return null;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Outside type 4, every click opens the details screen. In type 4 only VIEW opens it,
        // DELETE re-applies the current checked state at that position, and EDIT ignores clicks.
        Recording item = this.adapter.getItem(position);
        if (this.playlistType != 4) {
            Intent reportDetailsIntent = new Intent(getActivity(), RecordingDetailsActivity.class);
            reportDetailsIntent.putExtra("reportIdExtra", item.getId());
            startActivity(reportDetailsIntent);
        } else if (this.mode == PlaylistMode.DELETE) {
            this.listView.setItemChecked(position, this.listView.isItemChecked(position));
        } else if (this.mode == PlaylistMode.VIEW) {
            Intent reportDetailsIntent = new Intent(getActivity(), RecordingDetailsActivity.class);
            reportDetailsIntent.putExtra("reportIdExtra", item.getId());
            startActivity(reportDetailsIntent);
        } 
    }
    
    /**
     * Skips recordings already in the adapter, found by getPosition using equals, so adding the
     * same recording twice keeps one row. It saves even when the collection is empty.
     */
    public void addRecordings(Collection<Recording> recordings) {
        for (Recording r : recordings) {
            int pos = this.adapter.getPosition(r);
            if (pos == -1)
                this.adapter.add(r); 
        } 
        if (recordings.size() != 0)
            this.adapter.notifyDataSetChanged(); 
        savePlaylist();
    }
    
    public void removeCheckedRecordings() {
        // Rows are collected first and removed afterwards, because removing inside the index loop
        // would shift later rows and skip some. Each checked position is also cleared so its check
        // does not carry over to the row that moves into it.
        ArrayList<Recording> toremove = new ArrayList<>();
        for (int i = 0; i < this.adapter.getCount(); i++) {
            if (getListView().isItemChecked(i)) {
                toremove.add(this.adapter.getItem(i));
                getListView().setItemChecked(i, false);
            } 
        } 
        for (Recording r : toremove)
            this.adapter.remove(r); 
        savePlaylist();
        this.adapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
    }
    
    @Override
    public void onLoadFinished(Loader<List<Recording>> loader, List<Recording> recordings) {
        // Each load creates a new adapter. The adapter stays null until the first load finishes,
        // and menu actions and addRecordings use it.
        this.adapter = new RecordingAdapter(recordings);
        getListView().setAdapter(this.adapter);
    }
    
    @Override
    public void onLoaderReset(Loader<List<Recording>> loader) {}
    
    // writes the adapter order and the edited title back to the database
    private class SavePlaylistTask extends BackgroundTask<Void> {
        /**
         * Captured when the task is built; the title update reads the fragment's own playlistId
         * instead.
         */
        int playlistId;

        public SavePlaylistTask(int playlistId) {
            this.playlistId = playlistId;
        }

        @Override
        public void doInBackground() {
            try {
                // First clears the entity's item collection and saves it. Then each adapter
                // position is looked up by playlist id and grab id: a found row gets its new
                // position, and a missing one is created. For adapter [A, B], with A stored at
                // position 3 and B not stored, A is updated to 0 and B is created at 1. Last, the
                // title is taken from nameView. An SQLException logs and stops the remaining
                // writes.
                int count = adapter.getCount();
                PlayList entity = DatabaseHelper.getPlayListDao().queryForId(this.playlistId);
                entity.getPlaylistItems().clear();
                DatabaseHelper.getPlayListDao().update(entity);
                int pos = 0;
                while (pos < count) {
                    Recording r = adapter.getItem(pos);
                    int grabid = r.getGrab().getId();
                    QueryBuilder<PlayListItem, Integer> itemq = DatabaseHelper.getPlayListItemDao().queryBuilder();
                    itemq.where().eq("playlist_id", this.playlistId).and().eq("grab_id", grabid);
                    PlayListItem item = itemq.queryForFirst();
                    if (item != null) {
                        item.setPosition(pos);
                        DatabaseHelper.getPlayListItemDao().update(item);
                    } else {
                        item = new PlayListItem();
                        item.setGrab(r.getGrab());
                        item.setPlaylist(entity);
                        item.setPosition(pos);
                        DatabaseHelper.getPlayListItemDao().create(item);
                    }
                    pos++;
                }
                playlistName = nameView.getText().toString();
                PlayList dbentity = DatabaseHelper.getPlayListDao().queryForId(PlayListFragment.this.playlistId);
                dbentity.setTitle(playlistName);
                DatabaseHelper.getPlayListDao().update(dbentity);
            } catch (SQLException e) {
                AppLog.error(e, "Failed to save playlist");
            }
        }
    }

    /**
     * Called after done, addRecordings and removeCheckedRecordings; each call builds a separate
     * task holding the current playlist id.
     */
    private void savePlaylist(){
        AppContext.executeCached(new SavePlaylistTask(playlistId));
    }
    
    /**
     * Row appearance follows the fragment's mode, so the adapter is refreshed whenever the mode
     * changes.
     */
    class RecordingAdapter extends ArrayAdapter<Recording> {
        class ViewHolder {
            CheckBox checkBox;

            TextView detailsView;

            ImageView iconView;

            TextView titleView;
        }

        public RecordingAdapter(List<Recording> recordings) {
            super(PlayListFragment.this.getActivity(), R.layout.report_overview_cell, recordings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // Only a newly inflated row gets a ViewHolder; a recycled convertView already carries
            // its holder in the tag.
            if (convertView == null) {
                v = PlayListFragment.this.getActivity().getLayoutInflater().inflate(R.layout.report_overview_cell, null);
                ViewHolder h = new ViewHolder();
                h.checkBox = v.findViewById(android.R.id.checkbox);
                h.detailsView = v.findViewById(R.id.reportDetails);
                h.titleView = v.findViewById(R.id.reportName);
                h.iconView = v.findViewById(R.id.icon);
                v.setTag(h);
            } else {
                v = convertView;
            }
            ViewHolder h = (ViewHolder) v.getTag();
            Recording r = getItem(position);
            // EDIT shows the icon, VIEW shows neither, and DELETE shows the check box.
            if (PlayListFragment.this.mode == PlaylistMode.EDIT) {
                h.iconView.setVisibility(View.VISIBLE);
                h.checkBox.setVisibility(View.GONE);
            } else if (PlayListFragment.this.mode == PlaylistMode.VIEW) {
                h.iconView.setVisibility(View.GONE);
                h.checkBox.setVisibility(View.GONE);
            } else if (PlayListFragment.this.mode == PlaylistMode.DELETE) {
                h.iconView.setVisibility(View.GONE);
                h.checkBox.setVisibility(View.VISIBLE);
                // The listener is cleared before setChecked so a recycled row's listener does not
                // fire while the box is synced to the list's checked state.
                h.checkBox.setOnCheckedChangeListener(null);
                h.checkBox.setChecked(PlayListFragment.this.listView.isItemChecked(position));
            }
            h.titleView.setText(r.getTitle());
            StringBuilder b = new StringBuilder();
            // Details read as day/month/two-digit year with a 12-hour time and AM/PM marker,
            // followed by the duration in parentheses.
            b.append(DateFormat.format("dd/MM/yy hh:mm:ss a", r.getStartTime()));
            b.append("  ( ");
            b.append(TimeFormatter.formatDurationWithTenths(r.getDuration()));
            b.append(" ) ");
            h.detailsView.setText(b.toString());
            return v;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are recording ids; with hasStableIds true, the list can track checked rows
            // by id.
            Recording r = getItem(position);
            return r.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
