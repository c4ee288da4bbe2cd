package com.garvenor.tjutils.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 负责接受微信的回调
 * 直接继承友盟的WXCallbackActivity
 */
public class WXEntryActivity extends WXCallbackActivity {

}
