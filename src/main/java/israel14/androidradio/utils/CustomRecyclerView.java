/*
 * Extends RecyclerView with scaled fling speed and left/right focus handling that stops at row
 * edges. focusSearch asks getNextPos for the neighbour, which derives the focused item's row
 * bounds from the span count, layout direction and reverse flag, then steps one position. When
 * that step leaves the row, focus goes to the view set as next-focus for that side, or to none.
 * Other directions and layouts use the default search.
 */
package israel14.androidradio.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView
{

    /**
     * Fling multipliers; at the default 0.5 a 3000 px/s fling is passed on as 1500.
     */
    private double velocityY = 0.5;
    private double velocityX = 0.5;

    Context context;

    public CustomRecyclerView(Context context)
    {
        super(context);
        this.context=context;
    }



    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Scale the fling speed by the configured coefficients
        return super.fling((int) (velocityX * this.velocityX), (int) (velocityY * this.velocityY));
    }

    /**
     * Sets both multipliers to the same coefficient; 1.0 restores the normal fling speed.
     */
    public void setVelocity(double coefficient) {
            velocityX = velocityY = coefficient;

            invalidate();
    }


    @Override
    public View focusSearch(View focused, int direction)
    {
        // Only horizontal moves are handled here, and only in a horizontal linear list or a
        // vertical RTL grid, where they move between neighbours within one row.
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)
        {
            final LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager)
                    .getOrientation() == LinearLayoutManager.HORIZONTAL
                    ||
                    layoutManager instanceof RtlGridLayoutManager
                            && ((RtlGridLayoutManager) layoutManager)
                            .getOrientation() == LinearLayoutManager.VERTICAL)
            {
                // Get the next position
                final int nextPosition = getNextPos(focused, direction);
                // We are on an edge
                if (nextPosition == -1){
                    // At an edge, focus goes to the view whose id is set as next-focus for that
                    // side; with none set, null is returned, reporting no view to move to instead
                    // of wrapping to another row.
                    long id;

                    if (direction == View.FOCUS_LEFT){
                        id = this.getNextFocusLeftId();

                    }
                    else if (direction == View.FOCUS_RIGHT){
                        id = this.getNextFocusRightId();

                    }
                    else{
                        id = View.NO_ID;
                    }

                    if (id != View.NO_ID)
                    {
                        // The id is looked up in the whole Activity, so the target can lie outside
                        // this list; the context must be an Activity.
                        return ((Activity) getContext()).findViewById((int) id);
                    }
                    else
                        return null;
                }

            }
        }
        // Vertical moves, other layouts and moves inside a row use the default search.
        return super.focusSearch(focused, direction);
    }

    /**
     * Get the next position of focus, or -1 when the focus is on an edge of the current row
     */
    public int getNextPos(View view, int direction)
    {
        // start and end are the row's index range ordered along inc, and inc is +1 when indexes
        // grow rightward on screen or -1 when they grow leftward. An adapter must be set, since
        // its item count is read.
        int position = this.getChildLayoutPosition(view);
        int count = this.getAdapter().getItemCount();

        int start = 0;
        int end = 0;
        int inc = 0;
        LayoutManager layout = getLayoutManager();
        if(layout instanceof RtlGridLayoutManager)
        {
            RtlGridLayoutManager gLayout = (RtlGridLayoutManager) layout;

            int col = gLayout.getSpanCount();

            boolean isReverse = gLayout.getReverseLayout();

            if (gLayout.isLayoutRTL())
            {
                if (isReverse)
                {
                    // Reverse RTL: rows are blocks of span count counted back from the last item;
                    // the block holding the position gives start as its lowest index (clamped to
                    // 0) and end as its highest, with inc 1.
                    int temp = 0, last = 0, mId;

                    // Walk the rows from the end to find the one holding the position
                    for (mId = count - 1; mId >= 0; mId -= col)
                    {
                        temp = mId - col + 1;
                        if (temp <= position && position <= mId)
                        {
                            break;
                        }
                        else
                            last = mId;
                    }
                    if (mId < 0)
                        mId = last;
                    start = temp < 0 ? 0 : temp;
                    end = mId;
                    inc = 1;
                }
                else
                {
                    // Start is the last elem of the actual row, end is its first elem
                    int mId = 0;
                    {
                        int temp = 0;
                        int last = 0;

                        // Plain RTL: rows are blocks from index 0; start is the block's highest
                        // index clamped to count - 1 and end its lowest, with inc -1 because
                        // higher indexes sit further left. With span 3 and position 4, start is 5
                        // and end is 3.
                        for (mId = 0; mId < count; mId += col)
                        {
                            temp = mId + col - 1;
                            if (temp >= position && position >= mId)
                            {
                                // We have find the column where is the position
                                break;
                            }
                            else
                                last = mId;
                        }
                        if (mId >= count)
                            mId = last;
                        start = temp > count - 1 ? count - 1 : temp;
                        end = mId;
                        inc = -1;
                    }
                }
            }
            else
            {
                if (!isReverse)
                {
                    // We are on LTR, count is the inc
                    int mId = 0;
                    {
                        int temp = 0;
                        int last = 0;

                        // Plain LTR traced: with span 3, 7 items and position 4, the loop stops at
                        // mId 3 with temp 5, so the row is 3..5; for position 6 the row 6..8 is
                        // clamped to 6..6.
                        for (mId = 0; mId < count; mId += col)
                        {
                            temp = mId + col - 1;
                            if (mId <= position && position <= temp)
                            {
                                // We have find the column where is the position
                                break;
                            }
                            else
                                last = mId;
                        }
                        if (mId >= count)
                            mId = last;
                        start = mId;
                        end = temp > count - 1 ? count - 1 : temp;
                        inc = 1;
                    }
                }
                else
                {
                    // Start is the last elem of the actual row, end is its first elem
                    int mId = count - 1;
                    {
                        int temp = 0;
                        int last = 0;
                        mId = count - 1;
                        // Reverse LTR walks blocks down from the last item as in reverse RTL, but
                        // start is the block's highest index and inc is -1.
                        for (; mId >= 0; mId -= col)
                        {
                            temp = mId - col + 1;

                            if (mId >= position && position >= temp)
                            {
                                break;
                            }
                            else
                                last = mId;
                        }
                        if (mId < 0)
                            mId = last;
                        start = mId;
                        end = temp < 0 ? 0 : temp;

                        inc = -1;
                    }
                }
            }

            // Left subtracts inc and right adds it, so with inc -1 a left move goes to the next
            // higher index.
            if(direction == FOCUS_LEFT){

                position -= inc;
            }
            else if(direction == FOCUS_RIGHT){
                position += inc;
            }
            else
                position=-1;
        }
        else if(layout instanceof LinearLayoutManager)
        {

            LinearLayoutManager linearLayout = (LinearLayoutManager) layout;
            boolean isReverse = linearLayout.getReverseLayout();

            // A linear list is one row covering all items; its direction flips when exactly one of
            // RTL and reverse layout is set.
            int rtlOrient = linearLayout.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1 : 0;

            if ((rtlOrient == 0 && !isReverse) || (rtlOrient == 1 && isReverse))
            {
                // LtR
                start = 0;
                end = count - 1;
                inc = 1;
            }
            else
            {
                start = count - 1;
                end = 0;
                inc = -1;
            }


            if(direction == FOCUS_LEFT){

                position -= inc;
            }
            else if(direction == FOCUS_RIGHT){
                position += inc;
            }
            else
                position=-1;
        }
        else
            position=-1;

        // Results outside the row become -1; with inc -1 the range is read backwards. In an LTR
        // row 3..5, right from 5 gives 6 > 5, so -1. Unhandled directions or layouts set position
        // to -1, which always fails this check.
        if (inc > 0 ? position < start || end < position : position > start || end > position)
            return -1;

        return position;
    }
}
