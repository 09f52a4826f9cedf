/*
 * Search query that forwards stop and result-limit changes to an attached ISearch. Both calls do
 * nothing until setSearch has supplied one, so calls made before that are dropped.
 */
package com.evrivo.core.search;

import com.evrivo.core.ISearch;

public class SearchQueryImpl extends SearchQueryAbstract {
	
	private ISearch search;

	public SearchQueryImpl(String query, SearchType searchType, int limit) {
		super(query, searchType, limit);
	}

	@Override
	public final void stop() {
		if(search != null)
			search.cancel();
	}
	
	@Override
	public final void setMaxResults(int limit) {
		if(search != null)
			search.setResultLimit(limit);
	}
	
	public final void setSearch(ISearch search) {
		this.search = search;
	}

}
