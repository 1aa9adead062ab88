/*
 * Shows the class circle feed, either as a paged list of posts or, when an "actId" extra is given,
 * as a single post. It lets the user delete posts, comment, delete comments and add or cancel
 * likes. Each server call passes a request number that getDataCallback switches on, and the
 * adapter position it acts on is kept in mindex (with feindex and cmindex) from the click until
 * the response. After a successful change, the activity sends an EMClient CMD message to each id
 * the adapter gives for that post, with the change as JSON in "extInfo". onCmdMessageReceived
 * applies the same actions from others to the adapter and refreshes the unread badge.
 */
package com.example.neweducation;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.Interface.AdapterInterface;
import com.example.neweducation.adapter.CampusCircleAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.config.EMCallbackUtil;
import com.example.neweducation.data.Data;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.lin.mobile.emo.EmojiParser;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.sy.moblie.json.JsonAnalytical;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassCircle extends BaseActivity implements EMCallbackUtil.MessageListener {
	CampusCircleAdapter cca;
	String actId="";
//	网络线程解析
	JsonAnalytical jsona;
	EaseChatInputMenu input_menu;
	EditText cont;
	
	LinearLayout bottomLin;
	
	String friendsTalkId;
	String reUserId;
	String reUserName;
	
	/**
	 * Adapter position of the post the pending request acts on. The click handlers set it and
	 * getDataCallback reads it back, so it holds for one outstanding action at a time.
	 */
	int mindex;
	/**
	 * Index of the like that setList(mindex, feindex) removes once request 5 succeeds.
	 */
	int feindex;
	/**
	 * Index of the comment within the post at mindex, used to build the cmdCommentDelete message
	 * and to remove that comment.
	 */
	int cmindex;

	DragListView cainilv;
	Map<String,Object> retuCenMap=new HashMap<String, Object>();
	List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
	ChitChatSQL sql=new ChitChatSQL(this);
	Gson gs=new Gson();
	MyData myData=new MyData();
	
	Map<String, Object> getTest;
	/**
	 * True while the badge shows unread items; showXin uses the change back to zero to reload the
	 * feed once.
	 */
	boolean isxiao=false;
	/**
	 * Paging cursor sent as beforeTime; while it is empty, the next list response is handled as a
	 * first page.
	 */
	String lastTimer="";
	TextView news_tips;
	EMCallbackUtil emCallbackUtil;
	@Override
	protected void setView() {
		setContentViewBase(R.layout.class_circle);

		cainilv=(DragListView) findViewByIdBase(R.id.cainilv);
		cainilv.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				// Clearing the cursor makes getDataCallback case 1 treat the reply as a fresh
				// first page.
				lastTimer="";
				if (actId!=null) {
					getData(actId);
				} else {
					getData();
				}

				cainilv.onLoad();
			}

			@Override
			public void onLoadMore() {
				// Load-more is enabled only when no actId was given, so this always continues the
				// paged list from lastTimer.
				getData();
				cainilv.onLoad();
			}
		}, 11);
		
		bottomLin=(LinearLayout) findViewByIdBase(R.id.bottomLin);
		input_menu=(EaseChatInputMenu) findViewByIdBase(R.id.input_menu);
		findViewByIdBase(R.id.oncl).setOnClickListener(this);
	}

	@Override
	protected void init() {
		emCallbackUtil=new EMCallbackUtil();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		actId=getIntent().getStringExtra("actId");

		// With actId the screen shows one post (request 7) and hides posting. Otherwise posting
		// rights are fetched first (request 8), and that reply then loads the list.
		if (actId!=null) {
			getData(actId);
			setTitle(getString(R.string.circle_message));
			title_bar.setRightLayoutVisibility(View.GONE);
			findViewById(R.id.send).setVisibility(View.GONE);
		} else {
			cainilv.setPullLoadEnable(true);
			title_bar.setRightLayoutClickListener(this);
			title_bar.setRightText(getString(R.string.universal_send));
			getApply();
		}


		http.getJsonAnalytical().setOnt("comment");
		jsona=new JsonAnalytical();
		// getTopView builds the list header and assigns news_tips, which showXin relies on.
		cca=new CampusCircleAdapter(this,list, getTopView());
		cainilv.setAdapter(cca);
		cca.setAdapterOp(new AdapterInterface() {
			//删除
			@Override
			public void Click(String id,int index) {
				mindex=index;
				getDataDelete(id);
			}
			//赞
			@Override
			public void Click(String id, Boolean isde, int index, int findex) {
				mindex=index;
				feindex=findex;
				if (isde) {
					getDataDeFavour(id);
				} else {
					getDataFavour(id);
				}
			}
			//评论
			@Override
			public void Click(String id, String replyUserId,
					String replyUserName, int index) {
				mindex=index;
				bottomLin.setVisibility(View.VISIBLE);
				// Saves the target post and reply user for onSendMessage to read later; an empty
				// replyUserId means a plain comment, so the hint stays as hiSend left it.
				friendsTalkId=id;
				reUserId=replyUserId;
				reUserName=replyUserName;
				if (reUserId.length()>0) {
					cont.setHint(String.format(getString(R.string.circle_reply),reUserName));
				}
			}

			@Override
			public void Click(String id, int index, int comindex) {
				mindex=index;
				cmindex=comindex;
				getDataDeComment(id);
			}
		});
		
		input_menu.init(null);
		input_menu.hideButtonSetModeVoice();
		cont=input_menu.getEditText();
		input_menu.hideExtendMenuContainer();
		input_menu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

			@Override
			public void onSendMessage(String content) {
				// Empty input sends nothing; the text goes to the post chosen by the most recent
				// comment click.
				if(content.length()>0){
					getDataComment(friendsTalkId,reUserId,reUserName,content);
				}
			}

			@Override
			public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
				return false;
			}

			@Override
			public void onBigExpressionClicked(EaseEmojicon emojicon) {
			}

		});
		// Registers this activity for incoming messages; onDestroy removes the listener again.
		emCallbackUtil.setTransfer(this);
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
			case R.id.oncl:
				hiSend();
				break;
			case R.id.right_layout:
				Intent intent = new Intent(this,ClassCircleAdd.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is what onActivityResult matches to take the new post back.
				startActivityForResult(intent,1);
				break;
		}
	}
	
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			@SuppressWarnings("unchecked")
			Map<String, Object> testMap=(Map<String, Object>) contMap.get("data");
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> conList=(List<Map<String, Object>>) testMap.get("rows");
			// First page: an empty map is inserted at position 0 and the rows go to assLie. Later
			// pages are passed to addLie.
			if (lastTimer.length()==0) {
				conList.add(0,new HashMap<String, Object>());
				cca.assLie(conList);
			} else {
				cca.addLie(conList);
			}
			String test=(String) testMap.get("beforeTime");
			// Only a beforeTime longer than two characters moves the cursor; a shorter or empty
			// one keeps the previous cursor.
			if(test.length()>2){
				lastTimer=test;
			}
			break;
		case 2:
			// Recipients and post id are read before revem, because after the removal mindex no
			// longer points at this post.
			List<String> sclist=cca.getOfId(mindex);
			Map<String, String> scMap=new HashMap<String, String>();
			scMap.put("id", cca.getId(mindex));
			for (int i = 0; i < sclist.size(); i++) {
				sendH(sclist.get(i), scMap,"cmdActivityDelete");
			}
			cca.revem(mindex);	
			break;
			
		case 3:
			// The comment map returned by the server is added to the post, then the same map is
			// broadcast so other users' lists match.
			Map<String, String> comMap=(Map<String, String>) contMap.get("data");
			cca.setList(mindex,comMap);
			addCommSend(comMap);
			break;
			
		case 4:
			// The like is added locally, and addFapSend broadcasts it because this reply's data is
			// not used.
			cca.setList(mindex);
			addFapSend();
			break;
			
		case 5:
			// Removes the like at feindex locally, then tells the post's recipients to drop the
			// like sent by this user.
			cca.setList(mindex,feindex);
			List<String> defalist=cca.getOfId(mindex);
			Map<String, String> faaMap=new HashMap<String, String>();
			faaMap.put("id", cca.getId(mindex));
			for (int i = 0; i < defalist.size(); i++) {
				sendH(defalist.get(i), faaMap,"cmdFavourCancel");
			}
			break;
			
		case 6:
			List<String> decomlist=cca.getOfId(mindex);
			Map<String, String> decomMap=new HashMap<String, String>();
			decomMap.put("id", cca.getId(mindex));
			// The comment id is read before revem removes that comment from the post.
			decomMap.put("commentId", cca.getComId(mindex, cmindex));
			for (int i = 0; i < decomlist.size(); i++) {
				sendH(decomlist.get(i), decomMap,"cmdCommentDelete");
			}
			cca.revem(mindex,cmindex);
			break;
		case 7:
			// Detail view: the single returned post goes to assLie as a one-item list, without the
			// empty first entry that the paged list gets.
			Map<String, Object> dataMap=(Map<String, Object>) contMap.get("data");
			List<Map<String, Object>> conList1=new ArrayList<Map<String,Object>>();
			conList1.add(dataMap);
			cca.assLie(conList1);
			break;
		case 8:
			// The rights answer sets the send button, then the first page of the list is loaded.
			Map<String, String> datamap=(Map<String, String>) contMap.get("data");
			showView(datamap);
			getData();
			break;
		default:
			break;
		}

	}
	
	private void addCommSend(Map<String, String> comMap) {
		// Hides the input, then sends cmdCommentAdd with the post's id, author fields and content
		// copied from the adapter. The new comment goes under commentModel, which receivers pass
		// to setList.
		hiSend();
		List<String> list=cca.getOfId(mindex);
		getTest= cca.getMap(mindex);
		Map<String, Object> cccMap=new HashMap<String, Object>();
		cccMap.put("id",getTest.get("id"));
		cccMap.put("publishUserName",getTest.get("publishUserName"));
		cccMap.put("content",getTest.get("content"));
		cccMap.put("publishUserTypeName",getTest.get("publishUserTypeName"));
		cccMap.put("publishUserType",Data.type);
		cccMap.put("publishUserId",getTest.get("publishUserId"));
		cccMap.put("commentModel",comMap);
		cccMap.put("userType",Data.type);
		for (int i = 0; i < list.size(); i++) {
			sendH(list.get(i), cccMap,"cmdCommentAdd");
		}
	}

	/**
	 * Builds the like entry from Data.name and Data.uid with an empty favourTime. Receivers read
	 * favourUserId and favourUserName from userFavours.
	 */
	@SuppressWarnings("unchecked")
	private void addFapSend() {
		List<String> listzan=cca.getOfId(mindex);
		getTest= cca.getMap(mindex);
		
		Map<String, String> faMap=new HashMap<String, String>();
		faMap.put("favourUserName", Data.name);
		faMap.put("favourTime", "");
		faMap.put("favourUserId",Data.uid);
		
		Map<String, Object> zanMap=new HashMap<String, Object>();
		zanMap.put("id",getTest.get("id"));
		zanMap.put("publishUserName",getTest.get("publishUserName"));
		zanMap.put("content",getTest.get("content"));
		zanMap.put("publishUserTypeName",getTest.get("publishUserTypeName"));
		zanMap.put("publishUserId",getTest.get("publishUserId"));
		zanMap.put("userFavours",faMap);
		zanMap.put("userType",Data.type);
		
		for (int i = 0; i < listzan.size(); i++) {
			sendH(listzan.get(i), zanMap,"cmdFavourAdd");
		}
	}
	
	/**
	 * Inflates the list header with the head image for the current user type; tapping news_tips
	 * opens ClassCircleHistory.
	 */
	public View getTopView() {
		View view = LayoutInflater.from(this).inflate(R.layout.classcircle_top, null);
		news_tips= (TextView) view.findViewById(R.id.news_tips);
		ImageView head=(ImageView) view.findViewById(R.id.head);
		ImageView top_bg=(ImageView) view.findViewById(R.id.top_bg);

		myData.setWProportion(7.5, 5.2, top_bg, null);
		head.setImageResource(Data.getUserTypeHead(MyData.mToInt(Data.type)));
		
		news_tips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClassCircle.this, ClassCircleHistory.class));
			}
		});
		return view;
	}

	private void getApply() {
		// Asks for this user's operate rights under menuAuthKey; the reply comes back as request
		// 8.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		http.getData("findOperateAuth", "/asch/friendsTalk/findOperateAuth.json", map, 1,
				MyDialog.createLoadingDialog(this),8);
	}

	private void getData() {
		// counts is left empty and beforeTime carries lastTimer, so an empty lastTimer fetches the
		// newest page.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("counts", "");
		map.put("beforeTime", lastTimer);
		http.getData("list", "/asch/friendsTalk/list.json", map, 1,
				MyDialog.createLoadingDialog(this),1);
	}
	
	private void getData(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("friendsTalkId", id);
		http.getData("details", "/asch/friendsTalk/details.json", map, 1,
				MyDialog.createLoadingDialog(this),7);
	}
	
	private void getDataDelete(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("friendsTalkId", id);
		http.getData("delete", "/asch/friendsTalk/delete.json", map, 1,
				MyDialog.createLoadingDialog(this),2);
	}
	
	private void getDataComment(String id,String reUserId,String reUserName,String con) {
		// Emoji are turned into aliases with skin-tone modifiers removed, then any remaining emoji
		// are stripped before the comment is sent as request 3.
		String result = EmojiParser.parseToAliases(con, EmojiParser.FitzpatrickAction.REMOVE);
		result = EmojiParser.removeAllEmojis(result);
		Map<String, String> map = new HashMap<String, String>();
		map.put("friendsTalkId", id);
		map.put("comment", result);
		map.put("commentUserId", Data.uid);
		map.put("commentUserName", Data.name);
		map.put("replyUserId", reUserId);
		map.put("replyUserName", reUserName);
		http.getData("comment", "/asch/friendsTalk/comment.json", map, 1,
				MyDialog.createLoadingDialog(this),3);
	}
	
	private void getDataDeComment(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("friendsTalkCommentId", id);
		http.getData("deleteComment", "/asch/friendsTalk/deleteComment.json", map, 1,
				MyDialog.createLoadingDialog(this),6);
	}
	
	private void getDataFavour(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("friendsTalkId", id);
		map.put("favourUserId", Data.uid);
		map.put("favourUserName", Data.name);
		http.getData("favour", "/asch/friendsTalk/favour.json", map, 1,
				MyDialog.createLoadingDialog(this),4);
	}
	
	private void getDataDeFavour(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("friendsTalkId", id);
		map.put("userId", Data.uid);
		http.getData("deleteFavour", "/asch/friendsTalk/deleteFavour.json", map, 1,
				MyDialog.createLoadingDialog(this),5);
	}
	
	private void showView(Map<String, String> datamap) {
		// Shows the send button only when addFriendsTalk is "1". If the key is missing, the
		// exception is caught and the title bar keeps the state init gave it.
		try {
			if (datamap.get("addFriendsTalk").equals("1")) {
				title_bar.setRightLayoutClickListener(this);
				title_bar.setRightText(getString(R.string.universal_send));
				title_bar.setRightLayoutVisibility(View.VISIBLE);
			} else {
				title_bar.setRightLayoutVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch (requestCode) {
		case 1:
			if (data!=null) {
				// The new post comes back from ClassCircleAdd as a SeriaMap under orderinfo and is
				// added to the adapter with addMap(…, 1).
				SeriaMap serializableMap =(SeriaMap) data.getExtras().get("orderinfo");
				retuCenMap=serializableMap.getMapObj();
				cca.addMap(retuCenMap,1);
				
				// cmdActivityAdded goes to every joined group as a group message, not to the
				// per-post ids used for the other actions.
				List<EMGroup> grouplist=EMClient.getInstance().groupManager().getAllGroups();
				for (int i = 0; i < grouplist.size(); i++) {
					EMGroup emgroup=grouplist.get(i);
					sendH(emgroup.getGroupId(),serializableMap.getMapObj(),"cmdActivityAdded");
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		showXin();
	}

	private void showXin() {
		// Clears stored cmdActivityAdded records through the SQL helper, then counts what
		// circleInformation returns. A count of 3 shows "3" followed by the circle_news text.
		sql.circleCmdActivityAddedDelete();
		int i=sql.circleInformation().size();
		if(i>0){
			news_tips.setVisibility(View.VISIBLE);
			news_tips.setText(i+getString(R.string.circle_news));
			isxiao=true;
		}else{
			// When the badge goes from shown to zero, the feed reloads once so it picks up what
			// the unread items pointed to. As on refresh, the cursor is cleared for a first page.
			if(isxiao){
				lastTimer="";
				if (actId!=null) {
					getData(actId);
				} else {
					getData();
				}
				isxiao=false;
			}
			news_tips.setVisibility(View.GONE);
		}
	}
	
	//发送环信消息
	private void sendH(String id,Object obj,String acti) {
		// Each action is one CMD message whose body holds the action name and whose extInfo
		// attribute holds obj as Gson JSON; onCmdMessageReceived reads both back.
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		EMCmdMessageBody cmdBody = new EMCmdMessageBody(acti);
		//接收方username
		cmdMsg.setTo(id);
		// Only cmdActivityAdded is addressed to a group id; the other actions go to the ids that
		// getOfId returned.
		if(acti.equals("cmdActivityAdded")){
			cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
		}
		cmdMsg.addBody(cmdBody);
		String gss=gs.toJson(obj);
		cmdMsg.setAttribute("extInfo",gss);
		EMClient.getInstance().chatManager().sendMessage(cmdMsg);
		Log.i("extInfo", gss);

	}
	
	private void hiSend() {
		// Hides the input bar and clears the text and reply hint so the next opening starts blank;
		// the saved reply ids are overwritten by the next comment click.
		bottomLin.setVisibility(View.GONE);
		input_menu.hideExtendMenuContainer();
		cont.setText("");
		cont.setHint("");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		emCallbackUtil.removeMessageListener();
	}
	
	@Override
	public void onMessageReceived(List<EMMessage> messages) {
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
		for (int i = 0; i < messages.size(); i++) {
			
			EMMessage mee=messages.get(i);
			EMCmdMessageBody body = (EMCmdMessageBody) mee.getBody();
			String ac = body.action();
			String extInfo = mee.getStringAttribute("extInfo",null);
			// Only new posts, comments and likes refresh the badge; deletions and cancels update
			// the list without it.
			if(ac.equals("cmdActivityAdded")||ac.equals("cmdCommentAdd")||ac.equals("cmdFavourAdd")){
				showXin();
			}
			
			if(ac.equals("cmdCommentAdd")){
				Map<String,Object> conMap=jsona.JsonRe(extInfo);
				Map<String, String> comMap=(Map<String, String>) conMap.get("commentModel");
				// The post is located by the id in extInfo, and the received commentModel is added
				// to it.
				cca.setList(
						cca.getListIndex(MyData.mToString(conMap.get("id"))),comMap);
				
			}else if(ac.equals("cmdCommentDelete")){
				Map<String,Object> conMap=jsona.JsonRe(extInfo);
				int testIndex=cca.getListIndex(MyData.mToString(conMap.get("id")));
				if(testIndex!=-1){
					// Removal needs both the post and the comment to be found; a -1 from either
					// lookup skips it.
					int teine=cca.getListComIndex(testIndex, MyData.mToString(conMap.get("commentId")));
					if(teine!=-1){
						cca.revem(testIndex, teine);
					}
				}
				
			}else if(ac.equals("cmdFavourAdd")){
				
				Map<String,Object> conMap=jsona.JsonRe(extInfo);
				// A cmdFavourAdd without a userFavours entry is ignored.
				if(conMap.get("userFavours")!=null){
					@SuppressWarnings("unchecked")
					Map<String, String>  userFavours=(Map<String, String>) conMap.get("userFavours");
					int testIndex=cca.getListIndex(MyData.mToString(conMap.get("id")));
					cca.setList(testIndex,userFavours.get("favourUserId"),userFavours.get("favourUserName"));
				}
				
			}else if(ac.equals("cmdFavourCancel")){
				
				Map<String,Object> conMap=jsona.JsonRe(extInfo);
				int testIndex=cca.getListIndex(MyData.mToString(conMap.get("id")));
				if(testIndex!=-1){
					// The like to remove is found by the sender's username, since cmdFavourCancel
					// carries only the post id.
					int f=cca.getListFavoursIndex(testIndex,mee.getFrom());
					if (f!=-1) {
						cca.setList(testIndex, f);
					}
				}
			}else if(ac.equals("cmdActivityDelete")){
				Map<String,Object> conMap=jsona.JsonRe(extInfo);
				int testIndex=cca.getListIndex(MyData.mToString(conMap.get("id")));
				if (testIndex!=-1) {
					cca.revem(testIndex);
				}
			}
		}
	}

}
