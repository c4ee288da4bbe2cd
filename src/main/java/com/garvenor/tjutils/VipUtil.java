/*
 * Treats the user as VIP only when a non-empty "VIP" value is stored in "tj.userinfo" and
 * "vipDedline", read as seconds since the epoch, is later than the current time in seconds.
 */
package com.garvenor.tjutils;

import android.content.Context;
import android.content.SharedPreferences;

public class VipUtil {
    private static SharedPreferences mySharedPreferences;
    /**
     * Static fields that are overwritten on every call and keep only the last values read.
     */
    private static String VIP;
    private static String vipDedline;
    public static boolean isVip(Context context) {
        mySharedPreferences = context.getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE);
        VIP = mySharedPreferences.getString("VIP", "");
        // The default "0" makes a missing deadline count as not VIP.
        vipDedline = mySharedPreferences.getString("vipDedline", "0");
        System.out.println("VIP = " + VIP);
        System.out.println("vipDedline = " + vipDedline);
        if(VIP.equals("") || vipDedline.equals("0")){
            return false;
        }else{
            // Current time is converted from milliseconds to seconds before comparing. For
            // example, a deadline of 1000 against a current time of 999 returns true, and equal
            // values return false. A non-numeric deadline makes Long.parseLong throw.
            if(Long.parseLong(vipDedline) > (System.currentTimeMillis())/1000){
                return true;
            }else{
                return false;
            }
        }
    }
}
