/*
 * Memoizes child-view lookups by id alone: a miss searches the passed root with findViewById and
 * stores the result, so later hits ignore the root argument.
 */
package israel14.androidradio.v2.utils;

import android.util.SparseArray;
import android.view.View;

public class ResourceCache
{
	private final SparseArray<View> mCachedViews;

	public ResourceCache()
	{
		mCachedViews = new SparseArray<>();
	}

	@SuppressWarnings("unchecked")
	public <ViewType extends View> ViewType getViewById(View view, int id)
	{
		View v = mCachedViews.get(id, null);

		if (v == null)
		{
			v = view.findViewById(id);
			mCachedViews.put(id, v);
		}

		return (ViewType) v;
	}
}
