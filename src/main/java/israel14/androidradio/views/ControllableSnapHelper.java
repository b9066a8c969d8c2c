package israel14.androidradio.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * A snap helper whose snap target is set by the app: it keeps the chosen row of the list at the
 * top (or start) whenever the list comes to rest, instead of picking the row nearest the edge.
 */
public class ControllableSnapHelper extends SnapHelper {

    public interface OnScrollStateChanged {
        /**
         * newState is one of RecyclerView.SCROLL_STATE_*.
         */
        void onScrollStateChanged(int newState);
    }

    private final OnScrollStateChanged listener;
    private RecyclerView recyclerView;
    private int position;

    public ControllableSnapHelper(OnScrollStateChanged listener) {
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    listener.onScrollStateChanged(newState);
                }
            });
        }
    }

    /**
     * Makes position the row to keep at the top and scrolls it there now.
     */
    public void doUpdate(int position) {
        this.position = position;
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            // Not laid out yet: bring it on screen; the snap on rest aligns it.
            recyclerView.smoothScrollToPosition(position);
            return;
        }
        int[] distance = calculateDistanceToFinalSnap(layoutManager, view);
        if (distance[0] != 0 || distance[1] != 0) {
            recyclerView.smoothScrollBy(distance[0], distance[1]);
        }
    }

    /**
     * Makes position the row to keep at the top without scrolling now; it is aligned the next
     * time the list comes to rest.
     */
    public void doUpdateIgnore(int position) {
        this.position = position;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = layoutManager.getDecoratedLeft(targetView) - layoutManager.getPaddingLeft();
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = layoutManager.getDecoratedTop(targetView) - layoutManager.getPaddingTop();
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.findViewByPosition(position);
    }

    /**
     * Flings are not redirected; the list snaps to the chosen row once it comes to rest.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        return RecyclerView.NO_POSITION;
    }
}
