package israel14.androidradio.callBacks;

/**
 * Told by a nested channel grid which item took the focus: the grid's row in the outer list
 * (layoutPos), the item's position in the grid (childPos) and the grid's item count (fullChilds).
 */
public interface OnChangedFocus {
    void onChangedFocus(int layoutPos, int childPos, int fullChilds);
}
