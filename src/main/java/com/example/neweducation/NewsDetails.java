/*
 * Shows the current menu's message list with paging, per-message unread dots, deletion and
 * mark-all-read. Unread state comes from the local ChitChatSQL store. init loads the message ids
 * for menuKey and the user into the meu map, which the adapter receives and which deleteRed and
 * read later change. Replies return through getDataCallback, keyed by request code: 1 for a page
 * of messages, 2 for a delete. Opening a message clears its dot, then either jumps through
 * ViewJumpUtil or opens a web view.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.View;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.NewsDetailsAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.config.ViewJumpUtil;
import com.example.neweducation.data.Data;
import com.example.neweducation.data.JurData;
import com.example.neweducation.data.Jurisdiction;
import com.example.neweducation.entity.PageDisplay;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息主界面
 */

public class NewsDetails extends BaseActivity {
    DragListView cainilv;
    Map<String, PageDisplay> iocMap;
    Jurisdiction jurisd;
    ViewJumpUtil viewJumpUtil;
    /**
     * Created at field initialisation with this activity.
     */
    ChitChatSQL sql = new ChitChatSQL(this);
    /**
     * Page 1 means the next reply replaces the list; any higher page appends. Refresh resets it to
     * 1 and load-more increments it.
     */
    int page = 1;
    NewsDetailsAdapter nda;
    /**
     * Maps message id to a flag. Ids from the local store start as true, deleteRed sets an id to
     * false, and read empties the map.
     */
    Map<String, Boolean> meu = new HashMap<>();

    /**
     * pos and posid keep the row and id of the message awaiting a delete reply. A second delete
     * before the first reply overwrites them.
     */
    int pos;
    String posid;

    @Override
    protected void setView() {
        setContentViewBase(R.layout.listview_not);
        cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
        // Enables load-more, which the other list screens do not turn on here.
        cainilv.setPullLoadEnable(true);
        cainilv.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // onLoad runs before the request, so the pull state closes without waiting for
                // data.
                cainilv.onLoad();
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                cainilv.onLoad();
                page++;
                getData();

            }
        }, 54);
    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
        switch (no) {
            case 1:
                // A refresh reply replaces every row, while a later page is appended after the
                // existing ones.
                if (page == 1) {
                    nda.assLie((List) dataMap.get("rows"));
                } else {
                    nda.addLie((List) dataMap.get("rows"));
                }
                break;
            case 2:
                //删除消息
                if (contMap.get("boolCode").equals("0")) {
                    // The row is removed using the position saved when the delete was confirmed;
                    // the local unread record is then dropped.
                    nda.revem(pos);
                    deleteRed(posid);
                } else {
                    MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void init() {
        // Reads the locally stored messages for this menu and user; each id found is marked true
        // in meu.
        List<Map<String, String>> textlist = sql.messageInformationByBelongMeuKey(menuKey, Data.uid);
        for (int i = 0; i < textlist.size(); i++) {
            meu.put(textlist.get(i).get("id"), true);
        }
        nda = new NewsDetailsAdapter(this, new ArrayList<>(), meu);
        cainilv.setAdapter(nda);
        nda.setdetaOnclick(new NewsDetailsAdapter.DetaOnclikc() {
            //跳转指定界面
            @Override
            public void detaOnclickView(String id, String forwardMenuKey) {
                jump(id, forwardMenuKey);
            }

            //网页
            @Override
            public void detaOnclickViewUrl(String id, String url, String title) {
                // The dot is cleared before the page opens, so it is already gone when the user
                // returns.
                deleteRed(id);
                startActivity(new Intent(NewsDetails.this, WebViewStatistics.class).putExtra("url", url).putExtra("title", title));
            }

            //删除
            @Override
            public void OnclickDeleteView(final String id, final int position) {
                // The delete request is sent only after the user confirms; the position and id are
                // saved first for the reply handler.
                MyDialog.createChoiceDialog(NewsDetails.this, getString(R.string.news_delete), null, null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.closeDialog();
                        pos = position;
                        posid = id;
                        getDelete(id);
                    }
                });
            }
        });

        JurData jurData = new JurData();
        // The map from JurData is what jump passes to ViewJumpUtil to resolve forwardMenuKey.
        iocMap = jurData.getAll();
        jurisd = new Jurisdiction(this);
        viewJumpUtil = new ViewJumpUtil(this);

        setTitle(getString(R.string.news_title));
        title_bar.setRightText(getString(R.string.news_allRead));
        // A tap on the right-side title text reaches onClickBase as right_layout and calls read.
        title_bar.setRightLayoutClickListener(this);
        getData();
    }

    @Override
    protected void onClickBase(int id) {

        switch (id) {
            case R.id.right_layout:
                read();
                break;
            default:
                break;
        }
    }


    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", Data.uid);
        map.put("menuKey", menuKey);
        // Page number sent as a string; it matches the page value getDataCallback checks.
        map.put("page", page + "");
        map.put("errvsn", "0");

        http.getData("userCmdMessage_list", "/asch/userCmdMessage/list.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }


    //删除
    private void getDelete(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("messageId", id);

        // Code 2 sends this reply to the delete branch of getDataCallback.
        http.getData("userCmdMessage_delete", "/asch/userCmdMessage/delete.json", map, 1, MyDialog.createLoadingDialog(this), 2);
    }


    //跳转
    private void jump(String id, String forwardMenuKey) {
        // The dot is cleared before the jump, using the same path as web messages.
        deleteRed(id);
        viewJumpUtil.viewOnclick(iocMap, forwardMenuKey);
    }

    //删除小红点
    private void deleteRed(String id) {
        // Removes the local record, marks the id false in meu, and redraws so the dot disappears
        // without reloading from the server.
        sql.messageDeleteByMessId(id);
        meu.put(id, false);
        nda.notifyDataSetChanged();
    }

    //全部已读
    private void read() {
        MyDialog.createChoiceDialog(this, getString(R.string.news_determine), null, null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.closeDialog();
                // Deletes every local record for this menu and empties meu, so no row keeps an
                // unread flag; the server list is not reloaded.
                sql.messageDeleteByMessbelongMenuKey(menuKey);
                meu.clear();
                nda.notifyDataSetChanged();
                MyDialog.showTextToast(getString(R.string.news_read), NewsDetails.this);
            }
        });
    }

}
