/*
 * Gson fills these public fields from the recommended-app reply, and each getter returns its field
 * unchanged.
 */
package com.garvenor.tjutils.Model;

import java.util.List;

/**
 * The server's list of recommended apps.
 */
public class AppRecommend {

    public String status;
    public String appLogoHearder;
    /**
     * Null when the reply has no result array, because Gson leaves missing fields unset.
     */
    public List<Result> result;

    public String getAppLogoHearder() {
        return appLogoHearder;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One entry per app; name and intr need Base64 decoding before display.
     */
    public static class Result {
        public String pkid;
        public String name;     /*base64*/
        public String url;
        public String intr;     /*base64*/
        public String logo;

        public String getPkid() {
            return pkid;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getIntr() {
            return intr;
        }

        public String getLogo() {
            return logo;
        }
    }
}
