/*
 * Maps eleven ring ids, 0 to 10, to a display name from string resources and a sound from raw
 * resources, and offers them as a picker list. getRingList builds each entry by calling
 * getRingName and getRingResource for every id, so the three methods must agree on the id set.
 * getDefaultRingId names id 0 as the starting choice. The list is built once per instance and then
 * reused.
 */
package com.melbeno.util;

import android.app.Activity;

import com.melbeno.R;

import java.util.ArrayList;
import java.util.List;

public class TelBookRing4Util extends TelBookRing2UtilBase
{
	/**
	 * Ring ids; each one is the key stored in a list entry and the selector passed to getRingName
	 * and getRingResource.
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
     * Cache for getRingList; null until the first call fills it.
     */
    private List<Object[]> ring_list = null;
    /**
     * Returns entries of the form {Integer id, String name, Integer raw resource id}, in id order.
     * The Activity is used only on the first call to resolve names; later calls return the same
     * list object, so the names stay as that first call resolved them.
     */
    public List<Object[]> getRingList(Activity context)
    {
    	if(ring_list==null){
    		ring_list = new ArrayList<Object[]>();
    		ring_list.add(new Object[]{RING_TYPE2_VALUE0, getRingName(context,RING_TYPE2_VALUE0), getRingResource(RING_TYPE2_VALUE0)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE1, getRingName(context,RING_TYPE2_VALUE1), getRingResource(RING_TYPE2_VALUE1)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE2, getRingName(context,RING_TYPE2_VALUE2), getRingResource(RING_TYPE2_VALUE2)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE3, getRingName(context,RING_TYPE2_VALUE3), getRingResource(RING_TYPE2_VALUE3)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE4, getRingName(context,RING_TYPE2_VALUE4), getRingResource(RING_TYPE2_VALUE4)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE5, getRingName(context,RING_TYPE2_VALUE5), getRingResource(RING_TYPE2_VALUE5)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE6, getRingName(context,RING_TYPE2_VALUE6), getRingResource(RING_TYPE2_VALUE6)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE7, getRingName(context,RING_TYPE2_VALUE7), getRingResource(RING_TYPE2_VALUE7)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE8, getRingName(context,RING_TYPE2_VALUE8), getRingResource(RING_TYPE2_VALUE8)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE9, getRingName(context,RING_TYPE2_VALUE9), getRingResource(RING_TYPE2_VALUE9)});
			ring_list.add(new Object[]{RING_TYPE2_VALUE10, getRingName(context,RING_TYPE2_VALUE10), getRingResource(RING_TYPE2_VALUE10)});
    	}
    	return ring_list;
    }
    
    /**
     * Id 0 is the first entry that getRingList builds, so the default is the top of the list.
     */
    public int getDefaultRingId(){
    	return RING_TYPE2_VALUE0;
    }
    
    public String getRingName(Activity context,int ringId)
    {
    	// An id outside 0..10 falls through to the last else and gets the name of id 0, so 11 or
    	// -1 both show ring0's text.
    	int resId = 0;
    	if (ringId == RING_TYPE2_VALUE0)
    		resId = R.string.terminal_phonebook_ring0;
    	else if (ringId == RING_TYPE2_VALUE1)
    		resId = R.string.terminal_phonebook_ring1;
    	else if (ringId == RING_TYPE2_VALUE2)
    		resId = R.string.terminal_phonebook_ring2;
    	else if(ringId == RING_TYPE2_VALUE3)
    		resId = R.string.terminal_phonebook_ring3;
    	else if(ringId == RING_TYPE2_VALUE4)
    		resId = R.string.terminal_phonebook_ring4;
    	else if(ringId == RING_TYPE2_VALUE5)
    		resId = R.string.terminal_phonebook_ring5;
    	else if(ringId == RING_TYPE2_VALUE6)
    		resId = R.string.terminal_phonebook_ring6;
    	else if(ringId == RING_TYPE2_VALUE7)
    		resId = R.string.terminal_phonebook_ring7;
    	else if(ringId == RING_TYPE2_VALUE8)
    		resId = R.string.terminal_phonebook_ring8;
    	else if(ringId == RING_TYPE2_VALUE9)
    		resId = R.string.terminal_phonebook_ring9;
    	else if(ringId == RING_TYPE2_VALUE10)
    		resId = R.string.terminal_phonebook_ring10;
    	else
    		resId = R.string.terminal_phonebook_ring0;
    	return context.getResources().getString(resId);
    }
    
    public int getRingResource(int ringId)
    {
    	// Id 0 has no branch of its own, so it and any unknown id reach the else and get
    	// ring_06_p, the same sound as id 6; 1 maps to ring_01_p and 10 to ring_10_p.
    	int resId = 0;
    	if (ringId == RING_TYPE2_VALUE1)
    		resId = R.raw.ring_01_p;
    	else if (ringId == RING_TYPE2_VALUE2)
    		resId = R.raw.ring_02_p;
    	else if(ringId == RING_TYPE2_VALUE3)
    		resId = R.raw.ring_03_p;
    	else if(ringId == RING_TYPE2_VALUE4)
    		resId = R.raw.ring_04_p;
    	else if(ringId == RING_TYPE2_VALUE5)
    		resId = R.raw.ring_05_p;
    	else if(ringId == RING_TYPE2_VALUE6)
    		resId = R.raw.ring_06_p;
    	else if(ringId == RING_TYPE2_VALUE7)
    		resId = R.raw.ring_07_p;
    	else if(ringId == RING_TYPE2_VALUE8)
    		resId = R.raw.ring_08_p;
    	else if(ringId == RING_TYPE2_VALUE9)
    		resId = R.raw.ring_09_p;
    	else if(ringId == RING_TYPE2_VALUE10)
    		resId = R.raw.ring_10_p;
    	else
    		resId = R.raw.ring_06_p;
    	return resId;
    }
}
