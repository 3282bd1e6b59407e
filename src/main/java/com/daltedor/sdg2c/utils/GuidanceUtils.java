package com.daltedor.sdg2c.utils;

import android.app.Activity;
import android.app.Fragment;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.RelativeGuide;

public class GuidanceUtils {
    public static GuidanceUtils instance;
    private GuidanceUtils() {
    }
    public synchronized static GuidanceUtils getInstance() {
        if (instance == null) {
            instance = new GuidanceUtils();
        }
        return instance;
    }
    /**
     * @param activity       activity
     * @param viewID         节点id
     * @param v              对应view
     * @param layoutResID    对应布局
     * @param direction      方向
     * @param XmlTranslation view 对应偏移
     */
    public static void createGuidance(Activity activity, String viewID , View v , @LayoutRes int layoutResID, int direction, int XmlTranslation) {
        NewbieGuide.with(activity)
                .setLabel(viewID)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(v, new RelativeGuide(layoutResID, direction, XmlTranslation)))
                .show();
    }
    /**
     * @param activity       activity
     * @param viewID         节点id
     * @param v              对应view
     * @param layoutResID    对应布局
     * @param direction      方向
     * @param XmlTranslation view 对应偏移
     * @param ShowCounts     显示次数
     */
    public static void createGuidance(Activity activity, String viewID , View v ,int ShowCounts, @LayoutRes int layoutResID, int direction, int XmlTranslation) {
        NewbieGuide.with(activity)
                .setLabel(viewID)
                .setShowCounts(ShowCounts)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(v, new RelativeGuide(layoutResID, direction, XmlTranslation)))
                .show();
    }

    /**
     * @param fragment       fragment
     * @param viewID         节点id
     * @param v              对应view
     * @param layoutResID    对应布局
     * @param direction      方向
     * @param XmlTranslation view 对应偏移
     */
    public static void createGuidance(android.app.Fragment fragment, String viewID , View v , @LayoutRes int layoutResID, int direction, int XmlTranslation) {
        NewbieGuide.with(fragment)
                .setLabel(viewID)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(v, new RelativeGuide(layoutResID, direction, XmlTranslation)))
                .show();
    }

    /**
     * @param fragment       fragment
     * @param viewID         节点id
     * @param v              对应view
     * @param layoutResID    对应布局
     * @param direction      方向
     * @param XmlTranslation view 对应偏移
     * @param ShowCounts     显示次数
     */
    public static void createGuidance(Fragment fragment, String viewID , View v , int ShowCounts, @LayoutRes int layoutResID, int direction, int XmlTranslation) {
        NewbieGuide.with(fragment)
                .setLabel(viewID)
                .setShowCounts(ShowCounts)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(v, new RelativeGuide(layoutResID, direction, XmlTranslation)))
                .show();
    }


}
