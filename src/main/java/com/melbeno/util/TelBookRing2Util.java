/*
 * Maps ring ids 0 to 10 to the same display-name strings as the first ring set, but to raw sounds
 * named with the ring2_ prefix. getRingList builds {id, name, sound} triples once by calling
 * getRingName and getRingResource for each id in turn, then returns that cached list on every
 * later call. The first activity passed determines the language of the names held in the list.
 */
package com.melbeno.util;

import android.app.Activity;

import com.melbeno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话本铃声
 */
public class TelBookRing2Util extends TelBookRingUtilBase {
	
	/**
	 * Ring ids 0 to 10, compared against in both lookups. List position matches the id, so entry 5
	 * holds id 5.
	 */
	public static int RING_TYPE2_VALUE0 = 0;
	public static int RING_TYPE2_VALUE1 = 1;
	public static int RING_TYPE2_VALUE2 = 2;
	public static int RING_TYPE2_VALUE3 = 3;
	public static int RING_TYPE2_VALUE4 = 4;
	public static int RING_TYPE2_VALUE5 = 5;
	public static int RING_TYPE2_VALUE6 = 6;
	public static int RING_TYPE2_VALUE7 = 7;
	public static int RING_TYPE2_VALUE8 = 8;
	public static int RING_TYPE2_VALUE9 = 9;
	public static int RING_TYPE2_VALUE10 = 10;

	/**
	 * Null until getRingList first runs. It is then shared by all callers of this instance, so
	 * edits to the returned list persist.
	 */
	private List<Object[]> ring_list;

	@Override
	public List<Object[]> getRingList(Activity activity) {
		// Only the first call builds the list; afterwards the activity argument has no effect and
		// names stay in the locale seen at that time.
		if (ring_list == null) {
			ring_list = new ArrayList<Object[]>();
			// Entry layout {Integer id, String name, Integer raw resource}; for example, id 7
			// pairs the ring7 name with ring2_07.
			ring_list.add(new Object[] { RING_TYPE2_VALUE0, getRingName(activity, RING_TYPE2_VALUE0),getRingResource(RING_TYPE2_VALUE0) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE1, getRingName(activity, RING_TYPE2_VALUE1),getRingResource(RING_TYPE2_VALUE1) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE2, getRingName(activity, RING_TYPE2_VALUE2),getRingResource(RING_TYPE2_VALUE2) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE3, getRingName(activity, RING_TYPE2_VALUE3),getRingResource(RING_TYPE2_VALUE3) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE4, getRingName(activity, RING_TYPE2_VALUE4),getRingResource(RING_TYPE2_VALUE4) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE5, getRingName(activity, RING_TYPE2_VALUE5),getRingResource(RING_TYPE2_VALUE5) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE6, getRingName(activity, RING_TYPE2_VALUE6),getRingResource(RING_TYPE2_VALUE6) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE7, getRingName(activity, RING_TYPE2_VALUE7),getRingResource(RING_TYPE2_VALUE7) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE8, getRingName(activity, RING_TYPE2_VALUE8),getRingResource(RING_TYPE2_VALUE8) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE9, getRingName(activity, RING_TYPE2_VALUE9),getRingResource(RING_TYPE2_VALUE9) });
			ring_list.add(new Object[] { RING_TYPE2_VALUE10, getRingName(activity, RING_TYPE2_VALUE10),getRingResource(RING_TYPE2_VALUE10) });
		}
		return ring_list;
	}

	@Override
	public int getDefaultRingId() {
		// Id 0. Its name is terminal_phonebook_ring0 and its sound falls to ring2_06, because
		// getRingResource has no case for 0.
		return RING_TYPE2_VALUE0;
	}

	@Override
	public String getRingName(Activity activity, int value) {
		// Starts at the ring0 string, so id 0 and any value outside 1 to 10 show the ring0 name.
		int ringRs = R.string.terminal_phonebook_ring0;
		if (value == RING_TYPE2_VALUE1) {
			ringRs = R.string.terminal_phonebook_ring1;
		} else if (value == RING_TYPE2_VALUE2) {
			ringRs = R.string.terminal_phonebook_ring2;
		} else if (value == RING_TYPE2_VALUE3) {
			ringRs = R.string.terminal_phonebook_ring3;
		} else if (value == RING_TYPE2_VALUE4) {
			ringRs = R.string.terminal_phonebook_ring4;
		} else if (value == RING_TYPE2_VALUE5) {
			ringRs = R.string.terminal_phonebook_ring5;
		}else if (value == RING_TYPE2_VALUE6) {
			ringRs = R.string.terminal_phonebook_ring6;
		} else if (value == RING_TYPE2_VALUE7) {
			ringRs = R.string.terminal_phonebook_ring7;
		} else if (value == RING_TYPE2_VALUE8) {
			ringRs = R.string.terminal_phonebook_ring8;
		} else if (value == RING_TYPE2_VALUE9) {
			ringRs = R.string.terminal_phonebook_ring9;
		} else if (value == RING_TYPE2_VALUE10) {
			ringRs = R.string.terminal_phonebook_ring10;
		}
		// The string is read from the activity's resources, so it reflects that activity's locale
		// at call time.
		return activity.getResources().getString(ringRs);
	}
	
	
	/**
	 * Public sound lookup that getRingList uses for the third element of each entry.
	 */
	public int getRingResource(int value) {
		// Starts at ring2_06, so id 0, id 6 and any unmatched id all give ring2_06.
		int rs = R.raw.ring2_06;
		if (value == RING_TYPE2_VALUE1) {
			rs = R.raw.ring2_01;
		} else if (value == RING_TYPE2_VALUE2) {
			rs = R.raw.ring2_02;
		} else if (value == RING_TYPE2_VALUE3) {
			rs = R.raw.ring2_03;
		} else if (value == RING_TYPE2_VALUE4) {
			rs = R.raw.ring2_04;
		} else if (value == RING_TYPE2_VALUE5) {
			rs = R.raw.ring2_05;
		}else if (value == RING_TYPE2_VALUE6) {
			rs = R.raw.ring2_06;
		} else if (value == RING_TYPE2_VALUE7) {
			rs = R.raw.ring2_07;
		} else if (value == RING_TYPE2_VALUE8) {
			rs = R.raw.ring2_08;
		} else if (value == RING_TYPE2_VALUE9) {
			rs = R.raw.ring2_09;
		} else if (value == RING_TYPE2_VALUE10) {
			rs = R.raw.ring2_10;
		}
		return rs;
	}
}
