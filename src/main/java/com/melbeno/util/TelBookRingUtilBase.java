/*
 * Factory and contract for ring tables: getInstance returns a new TelBookRing2Util for type 2 and
 * a new TelBookRing1Util for any other value.
 */
package com.melbeno.util;

import android.app.Activity;

import java.util.List;

public abstract class TelBookRingUtilBase
{
	public static TelBookRingUtilBase getInstance(int telBookRingType)
	{
		if(telBookRingType==2){
			return new TelBookRing2Util();
		}
		return new TelBookRing1Util();
	}
	
	abstract public List<Object[]> getRingList(Activity context);
	
	abstract public int getDefaultRingId();
	
	abstract public String getRingName(Activity context,int ringId);
}
