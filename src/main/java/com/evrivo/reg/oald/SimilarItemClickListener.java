/*
 * Opens the dictionary on the similar word the user tapped.
 */
package com.evrivo.reg.oald;

import android.view.View;
import android.widget.AdapterView;

import com.evrivo.core.Utils;

final class SimilarItemClickListener implements AdapterView.OnItemClickListener {
	final SimilarItemsActivity activity;

	SimilarItemClickListener(SimilarItemsActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView adapterView, View view, int itemIndex, long itemId) {
		// The word is taken from the list view by position, so every item must be a String or the
		// cast throws ClassCastException.
		final String selectedWord =  (String)activity.listView.getItemAtPosition(itemIndex);		
		Utils.openDictionary(activity, selectedWord);
	}

}
