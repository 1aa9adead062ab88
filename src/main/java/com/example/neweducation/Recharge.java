/*
 * Recharge screen where a student account is topped up through Alipay or WeChat Pay. The grid
 * adapter reports the picked amount into pri, and the pay button runs getpay to check the amount
 * and method. The matching request goes to the server with stuid and pri, getDataCallback stores
 * the returned order data, and pay() hands it to the chosen payment helper. Both helpers' result
 * callbacks set result 111 and close the screen on success. isShow limits the visible methods to
 * those allowed by the stored school config.
 */
package com.example.neweducation;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.neweducation.adapter.OlRechargeAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.moblie.json.JsonAnalytical;
import com.tool.pay.PayDemoActivity;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.simcpux.PayActivity;

//充值页面
public class Recharge extends BaseActivity {
	RadioButton zfb, wx, ls;
	GridView gridView1;
	OlRechargeAdapter pra;
	PayDemoActivity pay = new PayDemoActivity(this);
	PayActivity wxpay = new PayActivity(this);
	/**
	 * wxpaymap is filled by the WeChat order response and orderInfo by the Alipay one; pay() reads
	 * whichever one matches the checked button.
	 */
	Map<String, String> wxpaymap = new HashMap<String, String>();
	String orderInfo;
	ChitChatSQL sql = new ChitChatSQL(this);
	JsonAnalytical js = new JsonAnalytical();
	/**
	 * stuid comes from the stored user's extraInfo.student.studentId; pri is the amount last
	 * picked in the grid and stays empty until a pick.
	 */
	String stuid = "", pri = "";
	JsonAnalytical jsonAnalytical = new JsonAnalytical();

	@Override
	protected void setView() {
		// 初始化界面
		setContentViewBase(R.layout.recharge);
		zfb = (RadioButton) findViewByIdBase(R.id.zfb);
		wx = (RadioButton) findViewByIdBase(R.id.wx);
		ls = (RadioButton) findViewByIdBase(R.id.ls);
		gridView1 = (GridView) findViewByIdBase(R.id.gridView1);
		findViewByIdBase(R.id.pay).setOnClickListener(this);
		TextView seven = (TextView) findViewByIdBase(R.id.money)
				.findViewById(R.id.context);
		seven.setText(getString(R.string.balance_money));
		TextView mode = (TextView) findViewByIdBase(R.id.mode)
				.findViewById(R.id.context);
		mode.setText(getString(R.string.balance_mode));

	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.pay:
			// 订单充值完成
			getpay();
			break;
		}
	}

	@Override
	protected void init() {
		// 初始化数据
		setTitle(getString(R.string.balance_recharge_title));
		pra = new OlRechargeAdapter(this, new ArrayList<Map<String, String>>());
		gridView1.setAdapter(pra);
		pay.setPayResultCont(new PayDemoActivity.PayResultCont() {

			@Override
			public void payResult(String resultStatus, String orderIdRe) {

				if (TextUtils.equals(resultStatus, "9000")) {
					// 判断resultStatus 为9000则代表支付成功
					MyDialog.showTextToast(
							getString(R.string.balance_success), Recharge.this);
					setResult(
							111,
							new Intent().putExtra(
									getString(R.string.balance_refresh),
									getString(R.string.balance_refresh)));
					finish();
				} else {
					MyDialog.showTextToast(getString(R.string.balance_fail),
							Recharge.this);

				}

			}
		});
		wxpay.setPayResultCont(new PayActivity.WXPayResultCont() {

			@Override
			public void payResult(String resultStatus, String orderIdRe) {
				if (resultStatus.equals("0")) {
					// 判断resultStatus 为0则代表支付成功
					MyDialog.showTextToast(
							getString(R.string.balance_success), Recharge.this);
					setResult(
							111,
							new Intent().putExtra(
									getString(R.string.balance_refresh),
									getString(R.string.balance_refresh)));
					finish();
				} else {
					Toast.makeText(Recharge.this,
							getString(R.string.balance_fail),
							Toast.LENGTH_LONG).show();

				}

			}
		});

		Map<String, String> user = sql.userInformation();
		if (user.size() > 0) {
			// Read once here; with no stored user, stuid stays empty and is sent that way.
			stuid = (String) ((Map) js.JsonRe(user.get("extraInfo")).get("student")).get("studentId");
		}
		pra.setOncli(new OlRechargeAdapter.OnCli() {

			@Override
			public void OnClick(String name, String price) {
				pri = price;
			}
		});
		pra.assLie(Data.moneyRecharge());
		isShow();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		@SuppressWarnings("unchecked")
		Map<String, String> dataMap = (Map<String, String>) contMap.get("data");
		// The request number picks the branch: 1 is the Alipay order from getData, and 3 is the
		// WeChat order from getWXData.
		switch (no) {
		case 1:
			// The Alipay order string arrives Base64-encoded and is decoded with the platform
			// default charset before pay() passes it on.
			orderInfo = new String(Base64.decode(dataMap.get("orderInfo")
					.getBytes(), Base64.DEFAULT));
			pay();
			break;
		case 3:
			wxpaymap = dataMap;
			pay();
			break;
		}

	}

	/**
	 * 得到订单信息并支付
	 */
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("studentId", stuid);
		map.put("total", pri);
		http.getData("alipayInfo", "/asch/studentAliPay/alipayInfo.json", map, 1,
				MyDialog.createLoadingDialog(this), 1);
	}

	/**
	 * 微信支付
	 */
	private void getWXData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("studentId", stuid);
		map.put("total", pri);
		http.getData("wechatPayInfo", "/asch/wechatPay/wechatPayInfo.json", map, 1,
				MyDialog.createLoadingDialog(this), 3);

	}

	/**
	 * 支付
	 */
	private void pay() {
		// The branch follows the radio button checked when the response arrives, so the order data
		// for that method must already be stored.
		if (zfb.isChecked()) {
			// 支付宝充值
			pay.pay(orderInfo);
		} else if (wx.isChecked()) {
			// 微信支付。判断是否安装微信
			if (MyData.isAvilible(this, "com.tencent.mm")) {
				wxpay.pay(wxpaymap.get("appid"), wxpaymap.get("prepayid"),
						wxpaymap.get("partnerid"), wxpaymap.get("noncestr"),
						wxpaymap.get("timestamp"), wxpaymap.get("package"),
						wxpaymap.get("sign"));
			} else {
				Toast.makeText(this, getString(R.string.currency__not_wx),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 判断是否选择了充值方式
	 */
	private void getpay() {
		// An empty pri means no amount has been picked yet; the payment method is checked only
		// after an amount is set.
		if (pri != null && pri.length() == 0) {
			MyDialog.showTextToast(getString(R.string.balance_money_chi), Recharge.this);
		} else {
			// 得到选择支付方式
			if (zfb.isChecked()) {
				// 支付宝
				getData();
			} else if (wx.isChecked()) {
				// 微信
				getWXData();
			} else if (ls.isChecked()) {
				// 从上机内充值
			} else {
				MyDialog.showTextToast(getString(R.string.balance_method),
						Recharge.this);
			}
		}

	}

	/**
	 * 是否显示在线支付方式
	 */
	private void isShow() {
		Map<String, String> userMap = sql.userInformation();
		if (userMap.size() > 0) {
			// onlineRechargePayModes is matched by lower-cased substring: "AliPay,WxPay" becomes
			// "alipay,wxpay", which shows the Alipay and WeChat buttons and hides ls. With no
			// stored user, all three keep their layout visibility.
			String test = MyData.mToString(jsonAnalytical
					.JsonRe(userMap.get("schoolConfig"))
					.get("onlineRechargePayModes"));
			test = test.toLowerCase();
			if (test.contains("alipay")) {
				zfb.setVisibility(View.VISIBLE);
			} else {
				zfb.setVisibility(View.GONE);
			}
			if (test.contains("wxpay")) {
				wx.setVisibility(View.VISIBLE);
			} else {
				wx.setVisibility(View.GONE);
			}
			if (test.contains("lszshpay")) {
				ls.setVisibility(View.VISIBLE);
			} else {
				ls.setVisibility(View.GONE);
				findViewByIdBase(R.id.ls).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying data is treated as a finished payment, so the screen reports
		// success, sets result 111 and closes.
		if (data != null) {
			MyDialog.showTextToast(getString(R.string.balance_success), Recharge.this);
			setResult(
					111,
					new Intent().putExtra(getString(R.string.balance_fail),
							getString(R.string.balance_fail)));
			finish();
		}
	}
}
