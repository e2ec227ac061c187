/*
 * Holds the server base URLs and builds image URLs from icon file names. Each builder splits a
 * numeric id into two zero-padded, three-digit directory levels, id / 1000 and id % 1000, under an
 * image base URL.
 */
package com.melbeno.constant;

public class HttpConstant {
    public static final String URL = "http://server.example/app/jy/jy.app";
    //局域网
    public static final String URL2 = "http://192.168.1.107:8080/app/jy/jy.app";
    public static final String SERVICE = "s";
    public static final String TOKEN = "token";
    public static final String WEIXIN_URL = "http://server.example/";
    public static final String TELBOOK_ICON_URL = "http://images.example/telhead/";
    public static final String MUSIC_URL = "http://server.example/music/";
    public static final String BIAOPAN_URL = "http://images.example/facepic/";
    public static final String HEAD_PIC_URL = "http://images.example/userhead/";

    /**
     * Takes the terminal id from the text before the first underscore, so "123456_a.png" gives
     * HEAD_PIC_URL + "0/123/456/123456_a.png". It returns null, through the check or the catch,
     * when there is no underscore, when the underscore comes first, when the prefix is not
     * numeric, or when the input is null.
     */
    public static String getTerminalHeadPicUrl(String customIcon) {
        try {
            int index = customIcon.indexOf("_");
            if (index > 0) {
                Integer terminalId = Integer.valueOf(customIcon.substring(0, index));
                String t1 = String.format("%1$03d", terminalId / 1000);
                String t2 = String.format("%1$03d", terminalId % 1000);
                return HEAD_PIC_URL + "0/" + t1 + "/" + t2 + "/" + customIcon;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Needs exactly three underscore-separated parts. The middle part is the user id and the first
     * part becomes its own level, so "7_2048_x.png" gives "1/7/002/048/7_2048_x.png".
     */
    public static String getParentHeadPicUrl(String customIcon) {
        try {
            String[] splt = customIcon.split("_");
            if (splt.length == 3) {
                int uid = Integer.valueOf(splt[1]);
                String u1 = String.format("%1$03d", uid / 1000);
                String u2 = String.format("%1$03d", uid % 1000);
                return HEAD_PIC_URL + "1/" + splt[0] + "/" + u1 + "/" + u2 + "/" + customIcon;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * There is no catch here, so a null terminalId throws on unboxing. Ids of 1000000 or more give
     * a first level longer than three digits.
     */
    public static String getTelBookIconUrl(Integer terminalId, String icon) {
        String t1 = String.format("%1$03d", terminalId / 1000);
        String t2 = String.format("%1$03d", terminalId % 1000);
        return TELBOOK_ICON_URL + t1 + "/" + t2 + "/" + icon;
    }
}
