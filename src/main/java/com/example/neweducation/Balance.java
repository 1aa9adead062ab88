/*
 * Shows a card's balance and a filtered spending history. init builds the adapter and two rows of
 * filter choices (period and spend type), decides whether to show the recharge button from the
 * stored school config, then requests the balance. The balance callback fills the two amount
 * labels and only then requests the history, so the list always loads after the balance. Each
 * filter tap stores its id and reloads the history; the arrow toggles the filter panel, which is
 * hidden again whenever new history arrives.
 */
package com.example.neweducation;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.neweducation.adapter.BalanceAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.ChoiceControl;
import com.sy.mobile.control.MyDialog;
import com.sy.moblie.json.JsonAnalytical;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Balance extends BaseActivity{
	ChitChatSQL sql = new ChitChatSQL(this);
	JsonAnalytical jsonAnalytical = new JsonAnalytical();
	RecyclerView cainilv;
	BalanceAdapter ba;
	TextView pei,re;
	ChoiceControl timesView, situationView;
	Button recharge;
	/**
	 * Both are null until a filter is tapped, so the first history request puts null for timeType
	 * and spendType.
	 */
	String timeType,spendType;
	LinearLayout screen_view;//筛选
	ImageView arrow;
	@Override
	protected void setView() {
		setContentViewBase(R.layout.balance);
		cainilv = (RecyclerView) findViewByIdBase(R.id.cainilv);
		pei = (TextView) findViewByIdBase(R.id.pei);
		re = (TextView) findViewByIdBase(R.id.re);
		timesView = (ChoiceControl) findViewByIdBase(R.id.times);
		situationView = (ChoiceControl) findViewByIdBase(R.id.situation);
		screen_view = (LinearLayout) findViewByIdBase(R.id.screen_view);
		recharge = (Button) findViewByIdBase(R.id.recharge);
		recharge.setOnClickListener(this);
		arrow = (ImageView) findViewByIdBase(R.id.arrow);
		arrow.setOnClickListener(this);
	}

	@Override
	protected void init() {
		ba = new BalanceAdapter(this, new ArrayList<Map<String,String>>());
		cainilv.setAdapter(ba);
		cainilv.setLayoutManager(new LinearLayoutManager(this));
		timesView.setColor(getResources().getColor(R.color.colorPrimary), -1, -1, -1);
		timesView.setGap(10);
		timesView.setOnclickView(new ChoiceControl.OnclickView() {
			
			@Override
			public void onClick(Map<String, String> map) {
				timeType = map.get("id");
				getData();
			}
		});
		situationView.setColor(getResources().getColor(R.color.colorPrimary), -1, -1, -1);
		situationView.setGap(10);
		situationView.setOnclickView(new ChoiceControl.OnclickView() {
			
			@Override
			public void onClick(Map<String, String> map) {
				spendType = map.get("id");
				getData();
				
			}
		});
		// Filter data and button visibility are set up before the balance request starts the chain
		// of loads.
		showRoom();
		isShowButton();
		getDatabalance();
	}
	
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			Map<String, String> dataMap = (Map<String, String>) contMap.get("data");
			// The amounts are shown as received, with the currency suffix; a missing key would
			// show "null".
			pei.setText(dataMap.get("accountMoney") + getString(R.string.currency_element));
			re.setText(dataMap.get("balanceMoney") + getString(R.string.currency_element));
			// Chained here so the history loads only after the balance response succeeds.
			getData();
			break;
		case 2:
			// New history closes the filter panel and resets the arrow, so applying a filter also
			// hides the panel.
			arrow.setImageResource(R.mipmap.right_tick);
			screen_view.setVisibility(View.GONE);
			ba.assLie((List<Map<String, String>>) contMap.get("data"));
			break;
		}
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.arrow:
			isShow();
			break;
		case R.id.recharge:
			startActivityForResult(new Intent(this, Recharge.class), 1);
			break;
		}
	}
	
	private void getData(){
		Map<String,String> map=new HashMap<String, String>();
		map.put("userId",Data.uid);
		map.put("timeType", timeType);
		map.put("spendType", spendType);
		http.getData("studentSpendDetails", "/asch/spendMoney/studentSpendDetails.json", map, 1, MyDialog.createLoadingDialog(this), 2);
	}
	
	private void getDatabalance(){
		Map<String,String> map=new HashMap<String, String>();
		map.put("userId",Data.uid);
		http.getData("cardBalance", "/asch/spendMoney/cardBalance.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showRoom(){
		List<Map<String, String>> listTime = new ArrayList<Map<String,String>>();
		Map<String, String> times = new HashMap<String, String>();
		// These ids "0", "1" and "2" become timeType when tapped; the labels come from string
		// resources.
		times.put("id", "0");
		times.put("name", getString(R.string.balance_seven));
		listTime.add(times);
		Map<String, String> times1 = new HashMap<String, String>();
		times1.put("id", "1");
		times1.put("name", getString(R.string.balance_one));
		listTime.add(times1);
		Map<String, String> times2 = new HashMap<String, String>();
		times2.put("id", "2");
		times2.put("name", getString(R.string.balance_three));
		listTime.add(times2);
		timesView.setDatas(listTime);
		
		List<Map<String, String>> listSituation = new ArrayList<Map<String,String>>();
		Map<String, String> situation = new HashMap<String, String>();
		// These ids become spendType in the same way.
		situation.put("id", "0");
		situation.put("name", getString(R.string.balance_all));
		listSituation.add(situation);
		Map<String, String> situation1 = new HashMap<String, String>();
		situation1.put("id", "1");
		situation1.put("name", getString(R.string.balance_yes));
		listSituation.add(situation1);
		Map<String, String> situation2 = new HashMap<String, String>();
		situation2.put("id", "2");
		situation2.put("name", getString(R.string.balance_not));
		listSituation.add(situation2);
		situationView.setDatas(listSituation);
	}
	
	//筛选
	private void isShow(){
		// Open shows arrow_b and closed shows right_tick; case 2 of getDataCallback uses the same
		// closed state.
		if(screen_view.getVisibility() == View.GONE){
			screen_view.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.mipmap.arrow_b);
		}else{
			arrow.setImageResource(R.mipmap.right_tick);
			screen_view.setVisibility(View.GONE);
		}
	}
	//充值按钮
	private void isShowButton(){
		Map<String, String> userMap = sql.userInformation();
		// With no stored user row, the button keeps its layout visibility. Otherwise the
		// schoolConfig JSON is parsed, and only an enableOnlineRecharge value of exactly "1" shows
		// it; "0" hides it.
		if(userMap.size() > 0){
			Map<String, Object> map = jsonAnalytical.JsonRe(userMap.get("schoolConfig"));
			if(MyData.mToString(map.get("enableOnlineRecharge")).equals("1")){
				recharge.setVisibility(View.VISIBLE);
			}else{
				recharge.setVisibility(View.GONE);
			}
			
		}
	}
}
