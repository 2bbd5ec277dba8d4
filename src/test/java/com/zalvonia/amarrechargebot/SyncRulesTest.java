/*
 * Tests the data-sync pieces: DiffEngine sorting items by id and hash, and BaseRepository
 * publishing to its EventCenter listeners only when a sync changes something. It also checks that
 * a repository still syncs after a failure and that SyncManager carries on after a repository
 * throws. ScriptedRepository takes each sync's outcome from fields set just before sync is called,
 * and waitFor polls for results that arrive from the sync thread.
 */
package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvonia.amarrechargebot.mr_data_sync_system.core.SyncManager;
import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffEngine;
import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffItem;
import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffResult;
import com.zalvonia.amarrechargebot.mr_data_sync_system.event.EventCenter;
import com.zalvonia.amarrechargebot.mr_data_sync_system.event.SyncListener;
import com.zalvonia.amarrechargebot.mr_data_sync_system.executor.SyncExecutor;
import com.zalvonia.amarrechargebot.mr_data_sync_system.repository.BaseRepository;
import com.zalvonia.amarrechargebot.mr_data_sync_system.repository.RepositoryCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SyncRulesTest extends AppTestBase {

    /**
     * These items don't override equals, so the list assertions below hold only when the engine
     * returns the very objects it was given.
     */
    static DiffItem item(String id, String hash) {
        return new DiffItem() {
            @Override
            public String getDiffId() {
                return id;
            }

            @Override
            public String getDiffHash() {
                return hash;
            }
        };
    }

    @Test
    public void diffEngineSplitsInsertedChangedAndDeletedAndIgnoresUnchanged() {
        DiffItem a = item("a", "1"), b = item("b", "1"), c = item("c", "1");
        DiffItem bChanged = item("b", "2"), d = item("d", "1");
        // Old a, b, c against new a, changed b, d. Here d has a new id and is inserted; b's hash
        // went from 1 to 2, so it is changed; c is gone, so it is deleted. The fresh a with equal
        // id and hash is in none of the three.
        List<DiffItem> current = Arrays.asList(item("a", "1"), bChanged, d);

        DiffResult<DiffItem> result = DiffEngine.compare(Arrays.asList(a, b, c), current);

        assertEquals(Collections.singletonList(d), result.getInserted());
        assertEquals(Collections.singletonList(bChanged), result.getChanged());
        assertEquals(Collections.singletonList(c), result.getDeleted());
        // The current list is the new list passed in, in the same order.
        assertEquals(current, result.getCurrent());
        assertTrue(result.hasChanges());
        // Same ids and hashes, even as new objects, give no changes.
        assertFalse(DiffEngine.compare(Arrays.asList(a, b), Arrays.asList(item("a", "1"), item("b", "1"))).hasChanges());
    }

    /** A repository whose server answers with the next prepared list, or fails; or whose request throws. */
    static class ScriptedRepository extends BaseRepository<DiffItem> {
        /**
         * The list the next successful sync answers with.
         */
        List<DiffItem> next;
        /**
         * When set, the sync reports this error through the callback instead.
         */
        Exception failure;
        /**
         * When set, requestSync throws it before reaching the callback; it is checked ahead of
         * failure.
         */
        RuntimeException crash;

        ScriptedRepository() {
            // The cache key under which listeners must register with EventCenter to hear this
            // repository.
            super("scripted");
        }

        @Override
        protected void requestSync(RepositoryCallback<List<DiffItem>> callback) {
            if (crash != null) throw crash;
            if (failure != null) callback.onError(failure);
            else callback.onSuccess(next);
        }
    }

    @Test
    public void repositoryPublishesOnlyRealChangesAndReleasesItsLockAfterAnError() {
        List<String> events = new ArrayList<>();
        SyncListener<DiffItem> listener = new SyncListener<DiffItem>() {
            @Override
            public void onDataChanged(String cacheKey, DiffResult<DiffItem> diffResult) {
                events.add("changed " + diffResult.getCurrent().size());
            }

            @Override
            public void onSyncError(String cacheKey, Throwable throwable) {
                events.add("error " + throwable.getMessage());
            }
        };
        EventCenter.getInstance().register("scripted", listener);
        ScriptedRepository repository = new ScriptedRepository();

        // The first sync of a:1 against an empty cache publishes one change.
        repository.next = Arrays.asList(item("a", "1"));
        repository.sync();
        waitFor(() -> events.size() == 1);
        repository.next = Arrays.asList(item("a", "1"));
        repository.sync();
        // The unchanged sync publishes nothing; its diff has run once the single sync thread has
        // reached a task queued after it.
        boolean[] drained = new boolean[1];
        SyncExecutor.getInstance().execute(() -> drained[0] = true);
        waitFor(() -> drained[0]);
        // The failure is published as an error event carrying its message.
        repository.failure = new Exception("Server error");
        repository.sync();
        waitFor(() -> events.size() == 2);
        repository.failure = null;
        // Only a:1 to a:2 changed, and this sync still runs and publishes after the failure, so an
        // error leaves the repository able to sync.
        repository.next = Arrays.asList(item("a", "2"));
        repository.sync();
        waitFor(() -> events.size() == 3);
        // Runs what is still posted to the main thread, so any extra event would show in the list
        // checked next.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("changed 1", "error Server error", "changed 1"), events);
        // The cache holds the last successful list, with hash 2.
        assertEquals("2", repository.getCachedList().get(0).getDiffHash());
    }

    @Test
    public void syncManagerSyncsAgainAfterARepositoryThrows() {
        SyncManager manager = SyncManager.getInstance();
        ScriptedRepository repository = new ScriptedRepository();
        manager.registerRepository(repository);
        repository.crash = new IllegalStateException("broken");
        // The exception from requestSync reaches the caller of syncNow.
        assertThrows(IllegalStateException.class, manager::syncNow);
        repository.crash = null;
        repository.next = Arrays.asList(item("a", "1"));
        // A later syncNow still reaches the repository and fills its cache.
        manager.syncNow();
        waitFor(() -> repository.getCachedList().size() == 1);
    }
}
