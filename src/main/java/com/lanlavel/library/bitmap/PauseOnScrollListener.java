/*
 * Forwards list scroll states to BitmapUtils: touch scrolling and flinging pause loads when their
 * flag is set, and going idle always resumes them. Only loads that have not started wait; running
 * downloads continue.
 */
package com.lanlavel.library.bitmap;

import android.widget.AbsListView;

import com.lanlavel.library.BitmapUtils;

/**
 * 列表滚动（pauseOnScroll）或快速滑动（pauseOnFling）时暂停 BitmapUtils 的加载，停下后继续。
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    private final BitmapUtils bitmapUtils;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
        this.bitmapUtils = bitmapUtils;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Resumes unconditionally, so this also lifts a pause set elsewhere through
                // pauseTasks.
                bitmapUtils.resumeTasks();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnScroll) {
                    // With pauseOnScroll false, dragging leaves loading running, though a fling
                    // may still pause it.
                    bitmapUtils.pauseTasks();
                }
                break;
            case SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    bitmapUtils.pauseTasks();
                }
                break;
        }
    }

    /**
     * Position changes are ignored; only state changes matter.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
