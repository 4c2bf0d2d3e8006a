/*
 * Holds the playlist list as LiveData, created on the first getPlayLists call, which also starts
 * the first load. Loads run one at a time on a single background thread and publish with
 * postValue, which may be called off the main thread. A query failure publishes an empty list.
 */
package app.recording;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import logging.AppLog;

import com.tormemex.reportit.data.entity.PlayList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayListsViewModel extends ViewModel {
    private MutableLiveData<List<PlayList>> playLists;

    ExecutorService executor = Executors.newSingleThreadExecutor();

    private void loadPlayLists() {
        try {
            List<PlayList> list = DatabaseHelper.getPlayListDao().queryForAll();
           playLists.postValue(list);
        } catch (Exception e) {
            AppLog.logError(e, "Error loading play lists");
            playLists.postValue(new ArrayList<>());
        }
    }

    public LiveData<List<PlayList>> getPlayLists() {
        if (playLists == null) {
            playLists = new MutableLiveData<>();
            loadPlayListsAsync();
        }
        return playLists;
    }

    /**
     * Expects getPlayLists to have been called first, since the load posts to playLists.
     */
    public void loadPlayListsAsync() {

        executor.submit(() -> {
            loadPlayLists();
        });

    }
}
