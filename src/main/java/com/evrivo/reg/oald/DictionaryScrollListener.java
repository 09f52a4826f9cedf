/*
 * When the user starts dragging the word list, hands the search field to
 * DictionaryActivity.callAttachEditText.
 */
package com.evrivo.reg.oald;

import android.widget.AbsListView;

final class DictionaryScrollListener implements AbsListView.OnScrollListener {
	final DictionaryActivity activity;

	DictionaryScrollListener(DictionaryActivity activity) {
		this.activity = activity;
	}

	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Only SCROLL_STATE_TOUCH_SCROLL triggers this. Fling and idle states are ignored, as is
		// every onScroll position update.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			DictionaryActivity.callAttachEditText(activity, activity.searchText);
		}
	}

	public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// do nothing
	}

}
