/*
 * Starts the analytics SDK from an app context and turns on automatic event collection, keeping
 * the started SDK object in a static field that other classes read through getInstance.
 * initGravityEngineSDK must run first, because it assigns mInstance and then calls
 * enableAutoTrack, which dereferences it. enableAutoTrack builds one list of event types and
 * registers it several times: with two property listeners, then with a property object, then on
 * its own.
 */
package com.zalnolor.sdk;

import android.content.Context;
import android.util.Log;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GravityEngineHelper {
    /**
     * Null until initGravityEngineSDK assigns it; getInstance hands out this same reference
     * without checking it.
     */
    private static GravityEngineSDK mInstance;
    private static final String USER_CLIENT_ID = "";
    private static final String USER_CLIENT_NAME = "";

    /**
     * Used here to build the config, and also passed with CHANNEL to the initialize call SmApp
     * makes after login.
     */
    public static final String ACCESS_TOKEN = "YOUR_GRAVITY_ACCESS_TOKEN";
    public static final String CHANNEL = "233";

    public static void initGravityEngineSDK(Context context, boolean isDebug) {
        GEConfig config = GEConfig.getInstance(context, ACCESS_TOKEN);
        GravityEngineSDK.setupAndStart(config);

        if (isDebug) {
            config.setMode(GEConfig.ModeEnum.DEBUG);
        }
        config.setMultiProcess(true);
        // The stored instance comes from starting with config after setMode and setMultiProcess
        // were applied, and it must be set before enableAutoTrack runs below.
        mInstance = GravityEngineSDK.setupAndStart(config);

        /**
         * 初始化时开启app内省类型事件采集，
         * 可自行选择要开启的类型：
         * @see GravityEngineSDK.AutoTrackEventType
         */
        enableAutoTrack();
    }

    /**
     * 内省事件添加自定义属性
     */
    public static void enableAutoTrack() {
        Log.d(null, "###------------------enableAutoTrack success");
        // Collects install, end, crash, screen-view and click events; this same list object is
        // passed to every enableAutoTrack call below.
        List<GravityEngineSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL); // 监听应用安装事件
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_END); // 监听应用退出事件
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH); // 监听应用崩溃
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_VIEW_SCREEN); // 监听应用页面浏览
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CLICK);
        JSONObject properties = new JSONObject();
        JSONObject properties2 = new JSONObject();
        try {
            properties.put("$AppLogout", "用户登出");
            properties2.put("$AppLogout", "用户登出");
            // Only properties2 becomes super properties; properties keeps growing and is passed on
            // its own further down.
            mInstance.setSuperProperties(properties2);
            mInstance.enableAutoTrack(eventTypeList, new GravityEngineSDK.AutoTrackEventListener() {
                /**
                 * 内省事件回调
                 *
                 * @param eventType 触发的事件
                 * @param properties 当前事件公共属性
                 * @return 要添加的属性
                 */
                @Override
                public JSONObject eventCallback(GravityEngineSDK.AutoTrackEventType eventType, JSONObject properties) {

                    // Each event passed to this listener gets the extra key keykey with value1111;
                    // a parse failure would print the trace and return null instead.
                    try {
                        return new JSONObject("{\"keykey\":\"value1111\"}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });
            mInstance.enableAutoTrack(eventTypeList, new GravityEngineSDK.AutoTrackEventListener() {
                /**
                 * 内省事件回调
                 *
                 * @param eventType 触发的事件
                 * @param properties 当前事件公共属性
                 * @return 要添加的属性
                 */
                @Override
                public JSONObject eventCallback(GravityEngineSDK.AutoTrackEventType eventType, JSONObject properties) {

                    try {
                        return new JSONObject("{\"keykey\":\"value2222\"}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });
            mInstance.enableAutoTrack(eventTypeList, properties);
        } catch (Exception e) {
            // Any exception, including a NullPointerException when mInstance is still null, is
            // printed and the steps after this block still run.
            e.printStackTrace();
        }

        try {
            // Adds a second key, so from here properties carries both $AppLogout and $AdClick
            // instead of $AppLogout alone.
            properties.put("$AdClick", "$ad_type");
            mInstance.enableAutoTrack(eventTypeList, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These last two calls sit outside any try, so a null mInstance makes them throw to the
        // caller.
        mInstance.enableAutoTrack(eventTypeList, properties);

        mInstance.enableAutoTrack(eventTypeList);
    }

    public static GravityEngineSDK getInstance() {
        return mInstance;
    }
}
