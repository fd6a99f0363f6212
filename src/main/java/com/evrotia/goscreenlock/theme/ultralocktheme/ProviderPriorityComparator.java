/*
 * Orders ad provider responses by ascending priority.start, so a sort puts the lowest start first.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import com.evrotia.goscreenlock.theme.ultralocktheme.api.response.ProviderResponse;

import java.util.Comparator;

class ProviderPriorityComparator implements Comparator<ProviderResponse> {
	final MainActivity activity;

	ProviderPriorityComparator(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(ProviderResponse lhs, ProviderResponse rhs) {
		// Uses explicit comparisons, so 2 against 5 gives -1, 5 against 2 gives 1 and 5 against 5
		// gives 0.
		return (lhs.priority.start < rhs.priority.start) ? -1 : (lhs.priority.start > rhs.priority.start) ? 1 : 0;
	}
}
