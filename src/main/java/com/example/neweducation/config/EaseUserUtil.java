/*
 * Resolves user ids to a nickname and avatar, reading a local SQL cache first and fetching unknown
 * or first-seen ids from the server one at a time. getUser records each id in the static ids map
 * and queues it in easeUserControlList. The list head is the only request in flight, and its reply
 * is stored in SQL before getUser runs again for it, filling its views and reporting through
 * GetUserCallback. When the queue empties, complete fires and an open ChatActivity is refreshed.
 * An avatar is either a server URL or a drawable resource id turned into a string.
 */
package com.example.neweducation.config;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.neweducation.ChatActivity;
import com.example.neweducation.data.Data;
import com.example.neweducation.entity.EaseUserControl;
import com.hyphenate.easeui.domain.EaseUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseUserUtil {
    Context context;
    /**
     * Queue head, whose request is in flight; null while the queue is idle.
     */
    EaseUserControl easeUserControl=null;
    List<EaseUserControl> easeUserControlList=new ArrayList<>();
    HttpDream http;
    ChitChatSQL sql;
    /**
     * Static, so it spans all instances: each id is queued at most once per process, unless its
     * lookup fails. Once an id is present, cached lookups report through getUserNetWork instead of
     * getUser.
     */
    public static Map<String,String> ids=new HashMap<>();

    public EaseUserUtil(Context context){
        this.context=context;
        http=new HttpDream(Data.url,context);
        sql=new ChitChatSQL(context);
        init();
    }

    /**
     * 获取用户详细信息
     * */
    public void getUser(String id,ImageView head,TextView name){
        EaseUser user=new EaseUser(id);
        Map<String,String> userMap=sql.userInfor(id);
        // On a cache hit the user is reported at once, yet an id not yet in ids is still queued
        // below so its row is refreshed from the server once.
        if(userMap.size()>0){
            user.setNickname(userMap.get("name"));
            if(userMap.get("headerImageUrl")!=null&&userMap.get("headerImageUrl").length()>0){
                user.setAvatar(Data.url+userMap.get("headerImageUrl"));
            }else{
                // With no stored image, the avatar is the user type's drawable resource id written
                // as a string, which the view branch below parses back with mToInt.
                user.setAvatar(MyData.mToString(getAvatar(MyData.mToInt(userMap.get("type")))));
            }
            if(getUserCallback!=null){
                // getUserNetWork fires when this id has been queued before, such as the re-run
                // after its server reply; getUser fires on the first sighting.
                if(ids.get(id)!=null){
                    getUserCallback.getUserNetWork(id,user);
                }else{
                    getUserCallback.getUser(id,user);
                }

            }
            // Views are filled only when both are supplied.
            if(head!=null&&name!=null){
                if(userMap.get("headerImageUrl")!=null&&userMap.get("headerImageUrl").length()>0){
                    ImageLoader.getInstance().displayImage(Data.url+userMap.get("headerImageUrl"), head);
                }else{
                    head.setImageResource(MyData.mToInt(user.getAvatar()));
                }
                name.setText(userMap.get("name"));
            }
            if(ids.get(id)==null){
                addList(new EaseUserControl(id,name,head));
                ids.put(id,id);
            }
        }else{
            // Cache miss: nothing is reported now; the callback fires once the queued fetch stores
            // the row and getUser runs again for it.
            addList(new EaseUserControl(id,name,head));
            ids.put(id,id);
        }
    }

    /**
     * 获取文字详细信息
     * */
    public EaseUser getUser(String id){
        // Same lookup without views; on a cache miss the returned user holds only its id until the
        // fetch completes.
        EaseUser user=new EaseUser(id);
        Map<String,String> userMap=sql.userInfor(id);
        if(userMap.size()>0){
            user.setNickname(userMap.get("name"));
            if(userMap.get("headerImageUrl")!=null&&userMap.get("headerImageUrl").length()>0){
                user.setAvatar(Data.url+userMap.get("headerImageUrl"));
            }else{
                user.setAvatar(MyData.mToString(getAvatar(MyData.mToInt(userMap.get("type")))));
            }
            if(getUserCallback!=null){
                if(ids.get(id)!=null){
                    getUserCallback.getUserNetWork(id,user);
                }else{
                    getUserCallback.getUser(id,user);
                }

            }
            if(ids.get(id)==null){
                addList(new EaseUserControl(id,null,null));
                ids.put(id,id);
            }
        }else{
            addList(new EaseUserControl(id,null,null));
            ids.put(id,id);
        }
        return user;
    }

    /**
     *获取头像
     * type：用户类型
     * */
    public int getAvatar(int type){
        return Data.getUserTypeHead(type);
    }

    public GetUserCallback getUserCallback;
    /**
     * complete fires each time the queue drains, after the last id's row is stored.
     */
    public static interface GetUserCallback{
        public void getUser(String id,EaseUser user);
        public void getUserNetWork(String id,EaseUser user);
        public void complete();
    }
    public void setGetUserCallback(GetUserCallback getUserCallback){
        this.getUserCallback=getUserCallback;
    }

    /**
     * An id already queued keeps its place and takes the new views. Starts a request only when
     * none is in flight, keeping easeUserControl equal to the list head.
     */
    private void addList(EaseUserControl cont){
        for(int i=0;i<easeUserControlList.size();i++){
            if(easeUserControlList.get(i).getId().equals(cont.getId())){
                easeUserControlList.set(i,cont);
                if(i==0) easeUserControl=cont;
                return;
            }
        }
        easeUserControlList.add(cont);
        if(easeUserControl==null){
            easeUserControl=cont;
            getUserInfo(easeUserControl.getId());
        }
    }

    /**
     * Runs after the head's reply is stored. The head leaves the list before getUser runs, and
     * because easeUserControl still points at it, a re-queue by getUser cannot start a second
     * request. Afterwards the queue either goes idle, firing complete and the chat refresh, or
     * requests its new head.
     */
    private void remList(){
        easeUserControlList.remove(0);
        getUser(easeUserControl.getId(),easeUserControl.getHead(),easeUserControl.getName());
        if(easeUserControlList.size()==0){
            easeUserControl=null;
            if(getUserCallback!=null){
                getUserCallback.complete();
            }
            if(ChatActivity.activityInstance!=null){
                ChatActivity.activityInstance.refreshChat();
            }
        }else{
            easeUserControl=easeUserControlList.get(0);
            getUserInfo(easeUserControl.getId());
        }
    }

    /**
     * Called when the head's request failed. Its id leaves ids, so a later getUser asks for it
     * again, and the next id, if any, is requested.
     */
    private void failList(){
        ids.remove(easeUserControlList.remove(0).getId());
        easeUserControl=easeUserControlList.size()>0?easeUserControlList.get(0):null;
        if(easeUserControl!=null){
            getUserInfo(easeUserControl.getId());
        }
    }
    /* 网络处理 */
    private void getUserInfo(String id){
        // Posts only userId; the reply reaches the listener set in init and carries no request id,
        // so it is matched to the current head.
        Map<String,String> map=new HashMap<>();
        map.put("userId",id);
        http.getData(null,null,"/asch/user/userInfo.json",map,1,null,1);
    }

    private void init(){
        http.setOnTheReturnValue(new HttpDream.Cont() {
            @Override
            public void content(Object content, int no) {
                // A reply whose statusCode is "0" is stored before the queue advances. On a null
                // reply or an error, the queue advances without storing anything.
                if(content!=null){
                    Map<String,Object> conMap=(Map<String,Object>)content;
                    if(MyData.mToString(conMap.get("statusCode")).equals("0")){
                        Map<String,String> dataMap=(Map<String,String>)conMap.get("data");
                        switch (no) {
                            case 1: //获取用户信息
                                // The row is keyed by the head's id rather than by anything in the
                                // reply, which holds because only one request is in flight.
                                sql.userInsert(easeUserControl.getId(),dataMap.get("userName"),dataMap.get("userType"),dataMap.get("headerImageUrl"));
                                remList();
                                break;
                        }
                    }else{
                        MyDialog.showTextToast(MyData.mToString(conMap.get("errorMsg")),context);
                        failList();
                    }
                }else{
                    MyDialog.showTextToast("获取信息失败",context);
                    failList();
                }
            }
        });
    }

}
