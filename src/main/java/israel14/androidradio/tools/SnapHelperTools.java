package israel14.androidradio.tools;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import israel14.androidradio.views.ControllableSnapHelper;

/**
 * Keeps the row that holds the focus at the top of the legacy channel list.
 */
public class SnapHelperTools {

    /**
     * After an up or down key moved the focus to another row of recyclerView, snaps that row to
     * the top. The language setting does not change up and down, so settingManager is not read.
     */
    public static void keyPressedTop(SettingManager settingManager, int keyCode, RecyclerView recyclerView, ControllableSnapHelper snapHelper) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return;
        }
        View focused = recyclerView.getFocusedChild();
        if (focused == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(focused);
        if (position != RecyclerView.NO_POSITION) {
            snapHelper.doUpdate(position);
        }
    }

    /**
     * Called when a nested grid reports focus: when the focus went to another row, that row is
     * snapped to the top.
     */
    public static void adapterProcessingTop(ControllableSnapHelper snapHelper, int previousPos, int currentPos) {
        if (previousPos != currentPos) {
            snapHelper.doUpdate(currentPos);
        }
    }
}
