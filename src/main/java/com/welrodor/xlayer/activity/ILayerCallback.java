/*
 * Declares two no-argument callbacks, onInvertBtnClick and onDelBtnClick, for implementers.
 */
package com.welrodor.xlayer.activity;

public interface ILayerCallback {
	void onInvertBtnClick();
	void onDelBtnClick();
}
