/*
 * Maps ring ids 0 to 10 to display-name strings and to raw sounds with a _p suffix. It caches them
 * as a list of {id, name, sound} triples for the TelBookRing2UtilBase family. getRingList fills
 * that list once, calling getRingName and getRingResource per id in ascending order. Because
 * TelBookRing2UtilBase does not declare getRingResource, code holding the base type reaches the
 * sounds only through the list's third slot.
 */
package com.melbeno.util;

import android.app.Activity;

import com.melbeno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话本铃声
 */
public class TelBookRing3Util extends TelBookRing2UtilBase {
	/**
	 * Ring ids 0 to 10. Lookups and list order both rely on them, so list index equals id.
	 */
	public static int RING_TYPE1_VALUE0 = 0;
	public static int RING_TYPE1_VALUE1 = 1;
	public static int RING_TYPE1_VALUE2 = 2;
	public static int RING_TYPE1_VALUE3 = 3;
	public static int RING_TYPE1_VALUE4 = 4;
	public static int RING_TYPE1_VALUE5 = 5;
	public static int RING_TYPE1_VALUE6 = 6;
	public static int RING_TYPE1_VALUE7 = 7;
	public static int RING_TYPE1_VALUE8 = 8;
	public static int RING_TYPE1_VALUE9 = 9;
	public static int RING_TYPE1_VALUE10 = 10;
	/**
	 * Cached triples. Null before the first getRingList call, then the same object is returned
	 * each time, so caller edits persist.
	 */
	private List<Object[]> ring_list;

	@Override
	public List<Object[]> getRingList(Activity activity) {
		// Built on the first call only; later calls ignore their activity, so names keep the
		// locale from that first call.
		if (ring_list == null) {
			ring_list = new ArrayList<Object[]>();
			// Entry layout {Integer id, String name, Integer raw resource}; for example, id 2
			// gives the ring2 name and ring_02_p.
			ring_list.add(new Object[] { RING_TYPE1_VALUE0, getRingName(activity, RING_TYPE1_VALUE0),
					getRingResource(RING_TYPE1_VALUE0) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE1, getRingName(activity, RING_TYPE1_VALUE1),
					getRingResource(RING_TYPE1_VALUE1) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE2, getRingName(activity, RING_TYPE1_VALUE2),
					getRingResource(RING_TYPE1_VALUE2) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE3, getRingName(activity, RING_TYPE1_VALUE3),
					getRingResource(RING_TYPE1_VALUE3) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE4, getRingName(activity, RING_TYPE1_VALUE4),
					getRingResource(RING_TYPE1_VALUE4) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE5, getRingName(activity, RING_TYPE1_VALUE5),
					getRingResource(RING_TYPE1_VALUE5) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE6, getRingName(activity, RING_TYPE1_VALUE6),
					getRingResource(RING_TYPE1_VALUE6) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE7, getRingName(activity, RING_TYPE1_VALUE7),
					getRingResource(RING_TYPE1_VALUE7) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE8, getRingName(activity, RING_TYPE1_VALUE8),
					getRingResource(RING_TYPE1_VALUE8) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE9, getRingName(activity, RING_TYPE1_VALUE9),
					getRingResource(RING_TYPE1_VALUE9) });
			ring_list.add(new Object[] { RING_TYPE1_VALUE10, getRingName(activity, RING_TYPE1_VALUE10),
					getRingResource(RING_TYPE1_VALUE10) });
		}
		return ring_list;
	}


	@Override
	public int getDefaultRingId() {
		// Id 0, named by terminal_phonebook_ring0. Its sound is ring_06, because getRingResource
		// keeps its starting value for 0.
		return RING_TYPE1_VALUE0;
	}

	@Override
	public String getRingName(Activity activity, int value) {
		// Starts at the ring0 name, so 0 and any id outside 1 to 10 read as ring0.
		int ringRs = R.string.terminal_phonebook_ring0;
		if (value == RING_TYPE1_VALUE1) {
			ringRs = R.string.terminal_phonebook_ring1;
		} else if (value == RING_TYPE1_VALUE2) {
			ringRs = R.string.terminal_phonebook_ring2;
		} else if (value == RING_TYPE1_VALUE3) {
			ringRs = R.string.terminal_phonebook_ring3;
		} else if (value == RING_TYPE1_VALUE4) {
			ringRs = R.string.terminal_phonebook_ring4;
		} else if (value == RING_TYPE1_VALUE5) {
			ringRs = R.string.terminal_phonebook_ring5;
		} else if (value == RING_TYPE1_VALUE6) {
			ringRs = R.string.terminal_phonebook_ring6;
		} else if (value == RING_TYPE1_VALUE7) {
			ringRs = R.string.terminal_phonebook_ring7;
		} else if (value == RING_TYPE1_VALUE8) {
			ringRs = R.string.terminal_phonebook_ring8;
		} else if (value == RING_TYPE1_VALUE9) {
			ringRs = R.string.terminal_phonebook_ring9;
		} else if (value == RING_TYPE1_VALUE10) {
			ringRs = R.string.terminal_phonebook_ring10;
		}
		// Resolved through the activity's resources, so the returned text follows that activity's
		// locale.
		return activity.getResources().getString(ringRs);
	}

	/**
	 * Public lookup that getRingList uses for each entry's sound.
	 */
	public int getRingResource(int value) {
		// Starts at ring_06, without the _p suffix that ids 1 to 10 use. So id 0 and unmatched ids
		// such as 11 yield ring_06, while id 6 yields ring_06_p.
		int rs = R.raw.ring_06;
		if (value == RING_TYPE1_VALUE1) {
			rs = R.raw.ring_01_p;
		} else if (value == RING_TYPE1_VALUE2) {
			rs = R.raw.ring_02_p;
		} else if (value == RING_TYPE1_VALUE3) {
			rs = R.raw.ring_03_p;
		} else if (value == RING_TYPE1_VALUE4) {
			rs = R.raw.ring_04_p;
		} else if (value == RING_TYPE1_VALUE5) {
			rs = R.raw.ring_05_p;
		} else if (value == RING_TYPE1_VALUE6) {
			rs = R.raw.ring_06_p;
		} else if (value == RING_TYPE1_VALUE7) {
			rs = R.raw.ring_07_p;
		} else if (value == RING_TYPE1_VALUE8) {
			rs = R.raw.ring_08_p;
		} else if (value == RING_TYPE1_VALUE9) {
			rs = R.raw.ring_09_p;
		} else if (value == RING_TYPE1_VALUE10) {
			rs = R.raw.ring_10_p;
		}
		return rs;
	}
}
