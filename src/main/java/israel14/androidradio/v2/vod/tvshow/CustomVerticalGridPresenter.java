/*
 * Leanback vertical grid presenter that, after the base class sets up each grid view holder, keeps
 * that holder's VerticalGridView in a field the presenter exposes within its package.
 */
package israel14.androidradio.v2.vod.tvshow;

import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

public class CustomVerticalGridPresenter extends VerticalGridPresenter {

	VerticalGridView gridView;

	CustomVerticalGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
		super(focusZoomFactor, useFocusDimmer);
	}


	@Override
	protected void initializeGridViewHolder(ViewHolder vh) {
		super.initializeGridViewHolder(vh);
		gridView = vh.getGridView();
	}

}
