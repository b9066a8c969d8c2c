package israel14.androidradio.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that always lays its spans out right to left, as the Hebrew channel rows need.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Public here so that CustomRecyclerView can ask it.
     */
    @Override
    public boolean isLayoutRTL() {
        return true;
    }
}
