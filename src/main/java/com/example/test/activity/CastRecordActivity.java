/*
 * Lists cast records and offers a selection mode for bulk select, save and delete. onCreate binds
 * views and labels and builds the list, sizing prefetch and caches by the low-performance flag.
 * Each control gets a CastRecordClickListener told apart by codes 0 to 5, then a LoadTask is
 * queued on a single background thread. onResume queues another LoadTask, so records load again
 * whenever the screen returns. The remaining public methods refresh the title, bottom bar, labels
 * and empty view from the adapter's items and flags.
 */
package com.example.test.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoiot.app.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CastRecord;
import unnamed.CastRecordAdapter;
import unnamed.CastRecordClickListener;
import unnamed.Flags;
import unnamed.LoadTask;
import unnamed.TopBarCompat;
import unnamed.ToolItemClickListener;

public class CastRecordActivity extends FragmentActivity {
    public static final int DEFAULT_MODE = 0;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public TextView selectAllView;
    public TextView saveView;
    public TextView deleteView;
    public TextView cancelView;
    public TextView selectEntryView;
    public View selectEntryContainer;
    public LinearLayout bottomBar;
    public TextView titleView;
    public CastRecordAdapter recordAdapter;
    /**
     * Runs LoadTask instances one at a time off the main thread. onDestroy calls shutdown, which
     * still lets tasks already queued run.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_record);

        bindViews();
        setupAdapter();

        findViewById(R.id.btnBack).setOnClickListener(
                new CastRecordClickListener(this, 0)
        );
        selectEntryView.setOnClickListener(
                new CastRecordClickListener(this, 1)
        );
        selectAllView.setOnClickListener(
                new CastRecordClickListener(this, 2)
        );
        cancelView.setOnClickListener(
                new CastRecordClickListener(this, 3)
        );
        deleteView.setOnClickListener(
                new CastRecordClickListener(this, 4)
        );
        saveView.setOnClickListener(
                new CastRecordClickListener(this, 5)
        );

        executor.execute(new LoadTask(3, this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        final CastRecordAdapter adapter;
        adapter = recordAdapter;
        if (adapter != null) {
            // Stops the adapter's own executor and clears its cache before shutting down the
            // loader; the null check covers an adapter that was never built.
            adapter.executor.shutdownNow();
            adapter.cache.evictAll();
        }

        executor.shutdown();
    }

    @Override
    public final void onResume() {
        super.onResume();
        executor.execute(new LoadTask(3, this));
    }

    private void bindViews() {
        final View topBar;

        recyclerView = findViewById(R.id.rvRecords);
        emptyView = findViewById(R.id.tvEmpty);
        selectAllView = findViewById(R.id.tvSelectAll);
        saveView = findViewById(R.id.tvSave);
        deleteView = findViewById(R.id.tvDelete);
        cancelView = findViewById(R.id.tvCancel);
        selectEntryView = findViewById(R.id.tvSelectEntry);
        selectEntryContainer = findViewById(R.id.selectEntryContainer);
        bottomBar = findViewById(R.id.bottomBar);
        titleView = findViewById(R.id.tvTitle);
        topBar = findViewById(R.id.topBar);

        TopBarCompat.fitTopBar(topBar);
        titleView.setText(R.string.cast_record_title);
        selectEntryView.setText(R.string.cast_record_select);
        selectAllView.setText(R.string.cast_record_select_all);
        saveView.setText(R.string.cast_record_save);
        deleteView.setText(R.string.cast_record_delete);
        cancelView.setText(R.string.action_cancel);
        emptyView.setText(R.string.cast_record_empty);
    }

    private void setupAdapter() {
        boolean lowPerformance;
        recordAdapter = new CastRecordAdapter(
                new ToolItemClickListener(this)
        );
        lowPerformance = Flags.isLowPerformance();

        final LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(this);
        // Low-performance devices prefetch 4 rows with prefetch between frames disabled and cache
        // 4 views; others use 10 for both.
        layoutManager.setInitialPrefetchItemCount(lowPerformance ? 4 : 10);
        layoutManager.setItemPrefetchEnabled(!lowPerformance);

        recyclerView.setLayoutManager(layoutManager);
        // Fixed size and no item animator keep list changes from re-laying out the RecyclerView
        // itself or animating rows.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(lowPerformance ? 4 : 10);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(recordAdapter);
    }

    /**
     * Leaves selection mode and restores the normal title and labels. Select-all and the bottom
     * bar are hidden, while the select entry shows only when records exist.
     */
    public final void exitSelectionMode() {
        recordAdapter.setSelectionMode(false);
        titleView.setText(R.string.cast_record_title);
        selectEntryContainer.setVisibility(recordAdapter.items.size() > 0 ? View.VISIBLE : View.GONE);
        selectAllView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        saveView.setText(R.string.cast_record_save);
        deleteView.setText(R.string.cast_record_delete);
    }

    /**
     * Counts records whose selected flag is set to build the title; for example, 3 of 5 selected
     * puts 3 in the title. When the adapter reports all selected, the labels switch to unselect
     * all, save all and delete all.
     */
    public final void updateSelectionUi() {
        final ArrayList selectedRecords;
        int selectedCount;
        selectedRecords = recordAdapter.items;
        selectedCount = 0;
        for (Object item : selectedRecords) {
            if (((CastRecord) item).selected) {
                selectedCount++;
            }
        }

        final boolean allSelected;
        titleView.setText(getString(R.string.cast_record_title_with_count, selectedCount));
        allSelected = recordAdapter.isAllSelected();
        selectAllView.setText(allSelected ? R.string.cast_record_unselect_all : R.string.cast_record_select_all);
        saveView.setText(allSelected ? R.string.cast_record_save_all : R.string.cast_record_save);
        deleteView.setText(allSelected ? R.string.cast_record_delete_all : R.string.cast_record_delete);
    }

    /**
     * Shows either the list or the empty text, depending on whether the adapter has items. The
     * select entry follows the same rule only while allowSelectEntry is false; when it is true,
     * this method leaves that view unchanged.
     */
    public final void updateEmptyState() {
        final boolean empty;
        empty = recordAdapter.items.size() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!recordAdapter.allowSelectEntry) {
            selectEntryContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
