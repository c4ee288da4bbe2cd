package com.garvenor.tjutils.Model;

/**
 * 用来解析服务器返回的通用数据
 */
public class GsonParse {
    /*登录返回的状态*/
    public String status;
    /*登录成功注册成功返回的数据*/
    public String data;
    /*返回的用户ID*/
    public String userID;
    /*返回的用户名*/
    public String nickName;
    /*返回的用户签名*/
    public String signature;
    /*返回的用户头像数据*/
    public String avatarData;
    /*返回的用户头像*/
    public String avatar;
    /*返回的主题ID*/
    public String themeID;
    public String sign;
    /*返回的URL头部*/
    public String avatURL;
    public String filterURLHeader;
    public String token; /*返回的token*/
    public String commonID; /*返回的是通用社交圈的ID*/
    /**
     * VIP and vipDedline are plain strings; the caller must interpret their text, as nothing here
     * converts them.
     */
    public String VIP; /*是否是VIP用户*/
    public String vipDedline; /*如果是，是在哪一天到期*/
    public String versionString; /*服务器版本信息*/
}
