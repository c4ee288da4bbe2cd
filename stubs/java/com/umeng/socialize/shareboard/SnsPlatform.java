package com.umeng.socialize.shareboard;

/** Stand-in for Umeng social's share-board entry (outside code, not served): the app only holds a list of them. */
public class SnsPlatform {
}
