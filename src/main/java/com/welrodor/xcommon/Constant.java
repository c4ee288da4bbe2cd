package com.welrodor.xcommon;

/** Shared constants of the editing screens. */
public class Constant {
    /** The text colours offered by the layer editor's colour strip, left to right. */
    public static final String[] colors = {
            "#ffffff", "#000000", "#7f7f7f", "#c3c3c3", "#ff0000", "#ff7f27", "#ffc90e", "#fff200",
            "#b5e61d", "#22b14c", "#00a2e8", "#99d9ea", "#3f48cc", "#7092be", "#a349a4", "#c8bfe7",
            "#ffaec9", "#880015", "#b97a57", "#efe4b0"
    };
}
