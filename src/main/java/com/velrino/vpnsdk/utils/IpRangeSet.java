/*
 * Holds a list of IpRange pieces that starts as one CIDR range and is narrowed by repeated exclude
 * calls, which flatten each single-or-array result of IpRange.exclude into a new list.
 */
package com.velrino.vpnsdk.utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IpRangeSet {
	public IpRangeSet(String cidr) throws UnknownHostException {
		ranges.add(new IpRange(cidr));
	}
	public void exclude(IpRange other){
		List<IpRange> result = new ArrayList<>();

		for (IpRange r : ranges) {
			try {
				Object res = r.exclude(other);
				if (res instanceof IpRange) {
					IpRange ires = (IpRange) res;
					if (!ires.isSingle())
						result.add(ires);
				}
				else
					Collections.addAll(result, (IpRange[]) res);
			}
			catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		ranges.clear();
		ranges.addAll(result);
	}

	public boolean isEmpty() {
		return ranges.isEmpty();
	}

	long getLastEnd() {
		// Returns 0 when no range remains.
		if (ranges.isEmpty()) return 0;
		return ranges.get(ranges.size()-1).getEnd();
	}

	private final List<IpRange> ranges = new ArrayList<>();
}
