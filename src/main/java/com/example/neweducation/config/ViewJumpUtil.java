/*
 * Opens app screens from a menu key, which each method looks up in a map of PageDisplay entries.
 * When the entry names an activity class, the method starts it with extras such as menuKey, title,
 * menuAuthKey, choice_type and a SeriaMap wrapper under viewData. Otherwise it shows a toast or,
 * for news, opens WebViewStatistics on a server URL. Jurisdiction supplies permission records by
 * key, and ChitChatSQL deletes a page's message before the second viewOnclick navigates.
 */
package com.example.neweducation.config;

import android.content.Context;
import android.content.Intent;

import com.example.neweducation.R;
import com.example.neweducation.WebViewStatistics;
import com.example.neweducation.data.Data;
import com.example.neweducation.data.Jurisdiction;
import com.example.neweducation.entity.PageDisplay;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 跳转方法封装
 */
public class ViewJumpUtil {
    Context context;
    /**
     * Local message store, used here only to delete a page's message on navigation.
     */
    ChitChatSQL sql;
    /**
     * 点击获取模块权限
     */
    Jurisdiction jurisd;

    public ViewJumpUtil(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        jurisd = new Jurisdiction(context);
        sql = new ChitChatSQL(context);
    }

    /**
     * 页面
     */
    public void viewOnclick(Map<String, PageDisplay> iocMap, String forwardMenuKey) {
        // The entry must exist and name an activity class; otherwise the user gets the main_not
        // toast.
        if (iocMap.get(forwardMenuKey) != null && iocMap.get(forwardMenuKey).getIntent() != null) {
            Intent intent = new Intent(context, iocMap.get(forwardMenuKey).getIntent());
            // When no permission record exists, menuAuthKey and title are not put, and viewData
            // carries a one-element list holding null.
            Map<String, Object> text = jurisd.getMapById(forwardMenuKey);
            if (text != null) {
                intent.putExtra("menuAuthKey", MyData.mToString(text.get("menuAuthKey")));
                intent.putExtra("title", MyData.mToString(text.get("menuName")));
            }
            intent.putExtra("choice_type", iocMap.get(forwardMenuKey).getMenuAuth());
            intent.putExtra("menuKey", forwardMenuKey);
            List<Map<String, Object>> conList = new ArrayList<>();
            conList.add(text);
            SeriaMap ser = new SeriaMap();
            ser.setListMapobj(conList);
            intent.putExtra("viewData", ser);
            context.startActivity(intent);
        } else {
            MyDialog.showTextToast(context.getString(R.string.main_not), context);
        }
    }

    /**
     * 新闻跳转提供
     *
     * @param menuKey 模块对应值
     */
    public void viewOnclickNews(Map<String, PageDisplay> iocMap, String menuKey, String title) {
        if (iocMap.get(menuKey) != null && iocMap.get(menuKey).getIntent() != null) {
            Intent intent = new Intent(context, iocMap.get(menuKey).getIntent());
            intent.putExtra("menuKey", menuKey);
            context.startActivity(intent);
        } else {
            // The fallback opens a web view on Data.url followed by the entry's urlString, passing
            // the caller's title.
            context.startActivity(new Intent(context, WebViewStatistics.class).putExtra("url", Data.url + iocMap.get(menuKey).getUrlString()).putExtra("title", title));
        }
    }

    /**
     * Same extras as the key-only overload, but menuAuthKey and title come from the caller's
     * conMap instead of the Jurisdiction lookup.
     */
    public void viewOnclick(Map<String, PageDisplay> iocMap, Map<String, Object> conMap, String menuKey) {
        if (iocMap.get(menuKey) != null && iocMap.get(menuKey).getIntent() != null) {
            // Only a single message id is deleted: "12" is removed, while "" or a list such as
            // "12,13" is left alone.
            if (iocMap.get(menuKey).getMessageId().length() > 0 && !iocMap.get(menuKey).getMessageId().contains(",")) {
                sql.messageDeleteById(iocMap.get(menuKey).getMessageId());
            }

            Intent intent = new Intent(context, iocMap.get(menuKey).getIntent());
            intent.putExtra("menuAuthKey", MyData.mToString(conMap.get("menuAuthKey")));
            intent.putExtra("title", MyData.mToString(conMap.get("menuName")));
            intent.putExtra("choice_type", iocMap.get(menuKey).getMenuAuth());
            intent.putExtra("menuKey", menuKey);
            List<Map<String, Object>> conList = new ArrayList<>();
            conList.add(conMap);
            SeriaMap ser = new SeriaMap();
            ser.setListMapobj(conList);
            intent.putExtra("viewData", ser);
            context.startActivity(intent);
        } else {
            MyDialog.showTextToast(context.getString(R.string.main_not), context);
        }
    }

}
