/* Stand-in for Umeng social's share-board entry (outside code, not served): the app only holds a list of them. */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
