/*
 * Holds process-wide static state: the signed-in user's session that LoginActivity fills, values
 * one screen leaves for the next, three image-loading option sets, and every server route. Nothing
 * here resets the session or screen fields, so each keeps whatever was last written until the
 * process ends. The routes are plain string joins made once, when the class loads. The server
 * setting must therefore be in place before any code first touches Constants.
 */
package com.garvenor.tjutils;

import android.graphics.Bitmap;

import com.garvenor.tjutils.Model.ShowList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The user's session, the state handed between screens, the image options and the server's routes.
 * Every route is built from one server address, the setting "tj.server" (this machine by default).
 */
public class Constants {

    /**
     * Null until LoginActivity stores a successful sign-in; code that reads these earlier sees
     * null.
     */
    public static String userID;
    public static String userName;      /*base64*/
    /**
     * LoginActivity writes the token here and into the "tj.userinfo" preferences in the same step,
     * and only on a successful sign-in.
     */
    public static String token;
    public static String avatar;
    public static String signature;     /*base64*/
    /**
     * LoginActivity does not set this; DeviceUuidUtil returns an id but does not store it here.
     */
    public static String uuid;

    /**
     * These are static, so every screen reads the last value written, even one left behind by an
     * earlier screen.
     */
    public static String topicID;
    public static String topicName;     /*base64*/
    public static String themeID;
    public static String themeAuthorID;
    public static String themeFile;
    public static boolean isRelease;
    public static boolean isMytopic;
    public static int witchClick;
    public static ShowList showList;

    /**
     * RGB_565 uses two bytes per pixel instead of four and has no alpha, so transparent pictures
     * lose their transparency here.
     */
    public static DisplayImageOptions optionsImageLoader = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Draws the picture with rounded corners of radius 20 pixels; no bitmap config is set.
     */
    public static DisplayImageOptions optionsImageLoaderround = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
    /**
     * Same settings as optionsImageLoader, but a separate object, so reassigning one leaves the
     * other as it is.
     */
    public static DisplayImageOptions optionsImageLoaderInteres = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Read once, at class load, so changing the "tj.server" property afterwards does not move the
     * routes. The value must end with a slash, since each route is appended straight after it.
     */
    public static final String UrlServer = System.getProperty("tj.server", "http://127.0.0.1:8080/");

    /**
     * Static fields initialise in the order written, so UrlServer must stay above these. Moved
     * below, a qualified reference would read null and yield routes that start with "null".
     */
    public static final String UrlAlbumToolRecord = UrlServer + "AlbumToolRecord";
    public static final String UrlAppRecommend = UrlServer + "AppRecommend";
    public static final String UrlBindAccount = UrlServer + "BindAccount";
    public static final String UrlBindStatus = UrlServer + "BindStatus";
    public static final String UrlCancelCollect = UrlServer + "CancelCollect";
    public static final String UrlCollecedList = UrlServer + "CollecedList";
    public static final String UrlCollecedListNext = UrlServer + "CollecedListNext";
    public static final String UrlDefaultTopicShow = UrlServer + "DefaultTopicShow";
    public static final String UrlDefaultTopicShowNext = UrlServer + "DefaultTopicShowNext";
    public static final String UrlDelPost = UrlServer + "DelPost";
    public static final String UrlDelPostReply = UrlServer + "DelPostReply";
    public static final String UrlGetPostReplyHeader = UrlServer + "GetPostReplyHeader";
    public static final String UrlGetTopic = UrlServer + "GetTopic";
    public static final String UrlGetTopicListbySector = UrlServer + "GetTopicListbySector";
    public static final String UrlGetTopicNext = UrlServer + "GetTopicNext";
    public static final String UrlIndex = UrlServer + "Index";
    public static final String UrlLoginDay = UrlServer + "LoginDay";
    public static final String UrlLoginRecord = UrlServer + "LoginRecord";
    public static final String UrlModifyAvatar = UrlServer + "ModifyAvatar";
    public static final String UrlModifyName = UrlServer + "ModifyName";
    public static final String UrlModifyNotice = UrlServer + "ModifyNotice";
    public static final String UrlModifySignature = UrlServer + "ModifySignature";
    public static final String UrlNotLoginRecord = UrlServer + "NotLoginRecord";
    public static final String UrlPostPraiseInfo = UrlServer + "PostPraiseInfo";
    public static final String UrlPostPraiseInfoNext = UrlServer + "PostPraiseInfoNext";
    public static final String UrlPostReplyInfo = UrlServer + "PostReplyInfo";
    public static final String UrlPostReplyInfoNext = UrlServer + "PostReplyInfoNext";
    public static final String UrlPrReport = UrlServer + "PrReport";
    public static final String UrlPraisePostGroup = UrlServer + "PraisePostGroup";
    public static final String UrlPtReport = UrlServer + "PtReport";
    public static final String UrlRecommend = UrlServer + "Recommend";
    public static final String UrlReleaseReplyt = UrlServer + "ReleaseReplyt";
    public static final String UrlScrollImageRecord = UrlServer + "ScrollImageRecord";
    public static final String UrlSearchRecordAndroid = UrlServer + "SearchRecordAndroid";
    public static final String UrlSearchTopicHot = UrlServer + "SearchTopicHot";
    public static final String UrlSectorandHotTopicRecordAndroid = UrlServer + "SectorandHotTopicRecordAndroid";
    public static final String UrlSelect = UrlServer + "Select";
    public static final String UrlSelectNext = UrlServer + "SelectNext";
    public static final String UrlShowList = UrlServer + "ShowList";
    public static final String UrlShowNextLIst = UrlServer + "ShowNextLIst";
    public static final String UrlThReport = UrlServer + "ThReport";
    public static final String UrlThemePostInfo = UrlServer + "ThemePostInfo";
    public static final String UrlTopic = UrlServer + "Topic";
    public static final String UrlTopicComplete = UrlServer + "TopicComplete";
    public static final String UrlTopicInter = UrlServer + "TopicInter";
    public static final String UrlTotal = UrlServer + "Total";
    public static final String UrlTotalNext = UrlServer + "TotalNext";
    public static final String UrlUpdataPostPraiseAuthor = UrlServer + "UpdataPostPraiseAuthor";
    public static final String UrlUpdatePostAuthor = UrlServer + "UpdatePostAuthor";
    public static final String UrlappRecmdRecordAndroid = UrlServer + "appRecmdRecordAndroid";
    public static final String UrlunBindAccount = UrlServer + "unBindAccount";

    // Sign-in (LoginActivity)
    public static final String UrlLogin = UrlServer + "Login";

    // Publishing a theme or a post, and the files of published themes (XML and layer pictures)
    public static final String UrlReleaseTheme = UrlServer + "ReleaseTheme";
    public static final String UrlReleasePost = UrlServer + "ReleasePost";
    /**
     * Ends with a slash so that a file name can be appended to reach a published theme's file.
     */
    public static final String UrlThemeFile = UrlServer + "files/";

    // The membership order (PayActivity)
    public static final String UrlWxOrder = UrlServer + "WxOrder";

    // The expression (face) template list
    public static final String UrlExpressionTemplateList = UrlServer + "ExpressionTemplateList";

    // The community - a theme's like, collecting a theme, a theme's posts, a user's name card, a topic's notice
    public static final String UrlPraiseTheme = UrlServer + "PraiseTheme";
    public static final String UrlCollectTheme = UrlServer + "CollectTheme";
    public static final String UrlThemePost = UrlServer + "ThemePost";
    /**
     * CardDialog posts a userID here.
     */
    public static final String UrlUserCard = UrlServer + "UserCard";
    public static final String UrlTopicNotice = UrlServer + "TopicNotice";

    // The user's own screens - the messages about the user's themes and posts, the user's own themes and posts
    public static final String UrlMyComment = UrlServer + "MyComment";
    public static final String UrlMyAnnounce = UrlServer + "MyAnnounce";

    // The search for topics by name (RecommendActivity)
    public static final String UrlSearchTopic = UrlServer + "SearchTopic";

    // sending a collage's XML and layer pictures to the theme files (OperationXML.UploadToColud)
    public static final String UrlUploadCollage = UrlServer + "UploadCollage";
}
