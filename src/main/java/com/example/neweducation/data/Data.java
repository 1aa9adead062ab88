/*
 * Holds app-wide values as statics: the server base URL and endpoint paths, session fields for the
 * signed-in user, and integer code groups for roles, attendance, ranking, view and statistics
 * types. It also has a few helpers. The static mainAc list tracks open activities through
 * addActivity and removeActivity, so exitActi can finish them all at once. The session fields and
 * activity list are mutable and shared by every caller.
 */
package com.example.neweducation.data;

import android.app.Activity;

import com.example.neweducation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量
 */
public class Data {

	//接口地址
	public static String url = "http://203.0.113.10:8081/";
	public static String upload = "/asch/fileud/upAndThumbImgs.json";
	public static final String upfileload = "/asch/fileud/upload.json";	//个人上传 头像

	public static String FAQ = "/asch/FAQ/index.html";
	/**
	 * The session values start as empty strings.
	 */
	public static String uid = "";
	public static String name = "";
	public static String type = "";
	/**
	 * exitActi closes the app from this registry, so it is accurate only while each activity is
	 * added when created and removed when it ends.
	 */
	public static List<Activity> mainAc = new ArrayList<>(); 	//当前activity


	//用户类别
	public class UserType {
		public static final int USER_TYPE_PRINCIPAL = 1;    //校长
		public static final int USER_TYPE_DIRECTOR = 2;    //教导主任
		public static final int USER_TYPE_GRADE = 3;    //年级组长
		public static final int USER_TYPE_TEACHER = 4;    //代课老师
		public static final int USER_TYPE_TEACHERBE = 5;    //班主任
		public static final int USER_TYPE_STUDENT = 6;    //学生
	}

	/**
	 * 根据角色获取头像显示
	 */
	public static int getUserTypeHead(int userType) {
		// Role 6 maps to head_l and role 1 to head_x. Every other value, including roles 2 to 5
		// and unknown codes, falls back to head_t.
		if (userType == Data.UserType.USER_TYPE_STUDENT) {
			return R.mipmap.head_l;
		} else if (userType == Data.UserType.USER_TYPE_PRINCIPAL) {
			return R.mipmap.head_x;
		} else {
			return R.mipmap.head_t;
		}
	}

	//考勤级别
	public class AttendanceType {
		public static final int ATTENDANCE_LEVEL_ZERO = 0;
		public static final int ATTENDANCE_LEVEL_ONE = 1;
		public static final int ATTENDANCE_LEVEL_TWO = 2;
		public static final int ATTENDANCE_LEVEL_TGREE = 3;
	}


	/**
	 * 班级成绩统计类别
	 */
	public class Achievement {
		public static final int ACHIEVEMENT_GRADE = 1;	//年级排序
		public static final int ACHIEVEMENT_CLASS = 2;		//班级排序
	}

	/**
	 * 视图显示类型
	 */
	public static final int MAIN_TOP = 0;	//头部
	public static final int MAIN_NOTICE = 1;	//短信通知
	public static final int MAIN_TITLE = 2;	//标题
	public static final int MAIN_VIEW = 3;	//主功能区域

	/**
	 * 运动统计类型
	 */
	public static final int MOTION_SCHOOL = 1;	//学校
	public static final int MOTION_GRADE = 2;	//年级
	public static final int MOTION_CLASS = 3;	//班级

	/**
	 * 全局选择
	 */
	public static final int CHOICE_TYPE_TEACHER = 0;    //教职工的选择统计功能区域
	public static final int CHOICE_TYPE_PARENT = 1;    //学生家长的选择统计功能
	public static final int CHOICE_TYPE_CURRENCY = 2;    //通用的选择统计功能


	//用户身份
	public static final int MAIL_TEACHER = 1;	//教师
	public static final int MAIL_STUDENT = 2;	//学生
	//默认参数
	public static final String cuId = "client1";

	/**
	 * 钱包充值金额
	 */
	public static List<Map<String, String>> moneyRecharge() {
		// Each call returns a new list of six options from 30 to 500 in ascending order. price
		// holds the amount as a digit string and name holds its display label.
		List<Map<String, String>> money = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("name", "30元充值");
		map.put("price", "30");
		money.add(map);
		Map<String, String> map1 = new HashMap<>();
		map1.put("name", "50元充值");
		map1.put("price", "50");
		money.add(map1);
		Map<String, String> map2 = new HashMap<>();
		map2.put("name", "100元充值");
		map2.put("price", "100");
		money.add(map2);
		Map<String, String> map3 = new HashMap<>();
		map3.put("name", "200元充值");
		map3.put("price", "200");
		money.add(map3);
		Map<String, String> map4 = new HashMap<>();
		map4.put("name", "300元充值");
		map4.put("price", "300");
		money.add(map4);
		Map<String, String> map5 = new HashMap<>();
		map5.put("name", "500元充值");
		map5.put("price", "500");
		money.add(map5);
		return money;
	}

	/**
	 * 去除掉从 "(" 开始的后缀
	 *
	 * @param con 处理过得串
	 */
	public static String removeKIN(String con) {
		// Cuts at the first "(": "Math(2)" gives "Math", "(x)" gives "", and a string without "("
		// comes back unchanged.
		int index = con.indexOf("(");
		if (index != -1) {
			return con.substring(0, index);
		} else
			return con;
	}

	/*
	 * 程序关闭使用
	 * */
	public static void addActivity(Activity ac) {
		mainAc.add(ac);
	}

	public static void removeActivity(Activity ac) {
		mainAc.remove(ac);
	}

	public static void exitActi() {
		// Finishes every registered non-null activity, then empties the list so a later exit
		// starts from nothing.
		for (Activity ac : mainAc) {
			if (ac != null)
				ac.finish();
		}
		mainAc.clear();
	}

}
