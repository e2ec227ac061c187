package com.melbeno.util;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReturnJsonUtil {

	/**
	 * Success means errorcode is exactly 0 under "result".
	 */
	public static boolean isSuccess(JSONObject json){
		return (getErrorCode(json)==0);
	}

	
	/**
	 * Returns -1 for a null json (a failed call) or when "result" or "errorcode" is missing.
	 */
	public static int getErrorCode(JSONObject json){
        int errorcode=-1;
        if (json == null) return errorcode;
        try {
			errorcode = json.getJSONObject("result").getInt("errorcode");
		} catch (JSONException e) {
		}
        return errorcode;
	}
	
}
