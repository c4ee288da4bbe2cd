package com.garvenor.tj.activity;

import java.util.ArrayList;

/**
 * What the old editing tools use of their start screen: the album paths, newest first, that
 * SelectActivity fills from the media store and shows. That start screen is not part of this
 * program (LogoActivity starts it), so only the list is here.
 */
public class SplashActivity {
    public static ArrayList<String> imagePaths = new ArrayList<String>();
}
