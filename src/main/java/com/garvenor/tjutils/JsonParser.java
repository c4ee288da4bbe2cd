/*
 * Turns JSON strings into model objects with one shared Gson instance built in a static
 * initializer. The single-object methods return a newly constructed instance when parsing throws.
 * The list methods return null, so their callers must check for null. Gson itself returns null for
 * null or empty input, so even the object methods can return null.
 */
package com.garvenor.tjutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garvenor.tjutils.Model.AppRecommend;
import com.garvenor.tjutils.Model.Bind;
import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.IndexBanner;
import com.garvenor.tjutils.Model.Interes;
import com.garvenor.tjutils.Model.LayerList;
import com.garvenor.tjutils.Model.MyTopicSynchronize;
import com.garvenor.tjutils.Model.ShowList;
import com.garvenor.tjutils.Model.TopicInfo;
import com.garvenor.tjutils.Model.TopicSqlData;
import com.garvenor.tjutils.Model.WxOrderInfo;

import java.util.List;

public class JsonParser {
	
	/**
	 * One instance built at class load is reused by every parser method, so no Gson is created per
	 * call.
	 */
	public static Gson gson;
    public static GsonBuilder gsonBuilder;

    static {
        gson = new Gson();
        gsonBuilder = new GsonBuilder();
    }

    /**
     * Malformed JSON or a type mismatch throws inside fromJson. The catch replaces the result with
     * a newly constructed TopicSqlData, so the caller gets an object instead of an exception.
     */
    public static TopicSqlData parserTopicData(String json) {
        TopicSqlData data = null;
        try {
        	data = gson.fromJson(json, TopicSqlData.class);
        } catch (Exception e) {
            data = new TopicSqlData();
        }
        return data;
    }
    
    /**
     * Same fallback as parserTopicData: any parse exception yields a new MyTopicSynchronize.
     */
    public static MyTopicSynchronize parsermtsynchronize(String json) {
        MyTopicSynchronize data = null;
        try {
        	data = gson.fromJson(json, MyTopicSynchronize.class);
        } catch (Exception e) {
            data = new MyTopicSynchronize();
        }
        return data;
    }
    
    public static TopicInfo parserTopicInfo(String json) {
        TopicInfo data = null;
        try {
            data = gson.fromJson(json, TopicInfo.class);
        } catch (Exception e) {
            data = new TopicInfo();
        }
        return data;
    }
    
    
    /**
     * The anonymous TypeToken subclass keeps the element type at runtime; with a raw List class,
     * Gson would build maps instead of TopicResult objects. On failure the exception is swallowed
     * and null is returned.
     */
    public static List<TopicInfo.TopicResult> parserTopicResult(String json) {
        List<TopicInfo.TopicResult> results = null;
        try {
            results = gson.fromJson(json, new TypeToken<List<TopicInfo.TopicResult>>(){}.getType());
        } catch (Exception e) {
            
        }
        return results;
    }

    /**
     * Same pattern as parserTopicResult, for DetailInfo.ResultInfo elements: null on any parse
     * failure.
     */
    public static List<DetailInfo.ResultInfo> parserDetailResult(String json) {
        List<DetailInfo.ResultInfo> results = null;
        try {
            results = gson.fromJson(json, new TypeToken<List<DetailInfo.ResultInfo>>(){}.getType());
        } catch (Exception e) {
            
        }
        return results;
    }

    /**
     * Unlike parserDetailResult, a failure here gives a new DetailInfo, not null.
     */
    public static DetailInfo parserDetailInfo(String json) {
        DetailInfo data = null;
        try {
            data = gson.fromJson(json, DetailInfo.class);
        } catch (Exception e) {
            data = new DetailInfo();
        }
        return data;
    }

    public static IndexBanner parserIndexBanner(String json) {
        IndexBanner data = null;
        try {
            data = gson.fromJson(json, IndexBanner.class);
        } catch (Exception e) {
            data = new IndexBanner();
        }
        return data;
    }

    /**
     * List parser for IndexBanner.ResultInfo elements; a failed parse leaves results null.
     */
    public static List<IndexBanner.ResultInfo> parserResult(String json) {
        List<IndexBanner.ResultInfo> results = null;
        try {
            results = gson.fromJson(json, new TypeToken<List<IndexBanner.ResultInfo>>(){}.getType());
        } catch (Exception e) {
            
        }
        return results;
    }

    public static Interes parserInteres(String json) {
        Interes data = null;
        try {
            data = gson.fromJson(json, Interes.class);
        } catch (Exception e) {
            data = new Interes();
        }
        return data;
    }

    public static Bind parserBindInfo(String json) {
        Bind data = null;
        try {
            data = gson.fromJson(json, Bind.class);
        } catch (Exception e) {
            data = new Bind();
        }
        return data;
    }

    public static ShowList parserShowList(String json) {
        ShowList data = null;
        try {
            data = gson.fromJson(json, ShowList.class);
        } catch (Exception e) {
            data = new ShowList();
        }
        return data;
    }

    public static AppRecommend parserAppRecommend(String json) {
        AppRecommend data = null;
        try {
            data = gson.fromJson(json, AppRecommend.class);
        } catch (Exception e) {
            data = new AppRecommend();
        }
        return data;
    }

    public static WxOrderInfo parserWxOrderInfo(String json) {
        WxOrderInfo data = null;
        try {
            data = gson.fromJson(json, WxOrderInfo.class);
        } catch (Exception e) {
            data = new WxOrderInfo();
        }
        return data;
    }

    /**
     * As in the other object parsers, a parse failure yields a new LayerList rather than null.
     */
    public static LayerList parserLayerList(String json) {
        LayerList data = null;
        try {
            data = gson.fromJson(json, LayerList.class);
        } catch (Exception e) {
            data = new LayerList();
        }
        return data;
    }
}
