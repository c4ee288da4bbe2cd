/* Stand-in for Umeng social's platform list (outside code, not served): the platforms the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA, FACEBOOK
}
