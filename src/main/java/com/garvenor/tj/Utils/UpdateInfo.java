/*
 * Holds an update check's status, new version and download URL.
 */
package com.garvenor.tj.Utils;

public class UpdateInfo {
    public String status;
    public String updateVersion;
    public String downUrl;
}
