/*
 * Builds a new HashMap from menu keys to PageDisplay entries on each call to getAll. Lookups are
 * case-sensitive, and a key that is not listed here gets null from the map. Teacher and parent
 * versions of one feature share an icon and differ in their choice type; some also open different
 * screens.
 */
package com.example.neweducation.data;

import com.example.neweducation.ADAdministration;
import com.example.neweducation.Attendance;
import com.example.neweducation.GradeManagAdministration;
import com.example.neweducation.GradeManagStuSum;
import com.example.neweducation.GroupList;
import com.example.neweducation.MailList;
import com.example.neweducation.MDAdministration;
import com.example.neweducation.R;
import com.example.neweducation.ResourceLibrary;
import com.example.neweducation.StuADData;
import com.example.neweducation.StuMotionData;
import com.example.neweducation.Balance;
import com.example.neweducation.ClassAlbum;
import com.example.neweducation.ClassCircle;
import com.example.neweducation.FamilyAffection;
import com.example.neweducation.TheLoss;
import com.example.neweducation.LearningRecord;
import com.example.neweducation.LearningRecordList;
import com.example.neweducation.LeaveManag;
import com.example.neweducation.TaskMage;
import com.example.neweducation.ClassNotice;
import com.example.neweducation.ClassCardNotice;
import com.example.neweducation.NewsDetails;
import com.example.neweducation.entity.PageDisplay;

import java.util.HashMap;
import java.util.Map;

/**
 * Each menuKey the server sends, mapped to its tile: icon, choice_type (Data.CHOICE_TYPE_*) and
 * the screen it opens.
 */
public class JurData {
	/**
	 * The same string is used as the mail-list key in getAll below.
	 */
	public static final String MAIL_LIST = "mailList";
	/** The message menu: the messages the server made for the user (the home tab's report row opens it). */
	public static final String NEWS = "news";

	/**
	 * Each call creates new PageDisplay objects and caches nothing, so a change to one returned
	 * entry does not carry over to the next call.
	 */
	public Map<String, PageDisplay> getAll() {
		Map<String, PageDisplay> map = new HashMap<>();
		// Every row passes its arguments in the same order: icon, a 0, the choice type, a string
		// and the screen class.
		map.put("resourceLibrary", new PageDisplay(R.mipmap.menu_resource, 0, Data.CHOICE_TYPE_CURRENCY, "", ResourceLibrary.class));
		map.put("balance", new PageDisplay(R.mipmap.menu_balance, 0, Data.CHOICE_TYPE_PARENT, "", Balance.class));
		map.put("theLoss", new PageDisplay(R.mipmap.menu_theloss, 0, Data.CHOICE_TYPE_PARENT, "", TheLoss.class));
		map.put("familyAffection", new PageDisplay(R.mipmap.menu_family, 0, Data.CHOICE_TYPE_PARENT, "", FamilyAffection.class));
		// gradeManag and gradeManagParent share one icon but open different screens:
		// GradeManagAdministration for the teacher type and GradeManagStuSum for the parent type.
		map.put("gradeManag", new PageDisplay(R.mipmap.menu_grade, 0, Data.CHOICE_TYPE_TEACHER, "", GradeManagAdministration.class));
		map.put("gradeManagParent", new PageDisplay(R.mipmap.menu_grade, 0, Data.CHOICE_TYPE_PARENT, "", GradeManagStuSum.class));
		// task and taskParent both open TaskMage with the same icon; only the choice type tells
		// them apart.
		map.put("task", new PageDisplay(R.mipmap.menu_task, 0, Data.CHOICE_TYPE_TEACHER, "", TaskMage.class));
		map.put("taskParent", new PageDisplay(R.mipmap.menu_task, 0, Data.CHOICE_TYPE_PARENT, "", TaskMage.class));
		map.put("learningRecordList", new PageDisplay(R.mipmap.menu_learning, 0, Data.CHOICE_TYPE_TEACHER, "", LearningRecordList.class));
		map.put("learningRecordParent", new PageDisplay(R.mipmap.menu_learning, 0, Data.CHOICE_TYPE_PARENT, "", LearningRecord.class));
		map.put("groupList", new PageDisplay(R.mipmap.menu_group, 0, Data.CHOICE_TYPE_CURRENCY, "", GroupList.class));
		map.put(MAIL_LIST, new PageDisplay(R.mipmap.menu_mail, 0, Data.CHOICE_TYPE_CURRENCY, "", MailList.class));
		// motionData opens MDAdministration for the teacher type, and stuMotion opens
		// StuMotionData for the parent type.
		map.put("motionData", new PageDisplay(R.mipmap.menu_motion, 0, Data.CHOICE_TYPE_TEACHER, "", MDAdministration.class));
		map.put("stuMotion", new PageDisplay(R.mipmap.menu_motion, 0, Data.CHOICE_TYPE_PARENT, "", StuMotionData.class));
		// Both attendance keys open Attendance; they differ only in choice type.
		map.put("attendance", new PageDisplay(R.mipmap.menu_attendance, 0, Data.CHOICE_TYPE_TEACHER, "", Attendance.class));
		map.put("attendanceParent", new PageDisplay(R.mipmap.menu_attendance, 0, Data.CHOICE_TYPE_PARENT, "", Attendance.class));
		// The dormitory pair opens ADAdministration for the teacher type and StuADData for the
		// parent type.
		map.put("dormitory", new PageDisplay(R.mipmap.menu_dormitory, 0, Data.CHOICE_TYPE_TEACHER, "", ADAdministration.class));
		map.put("stuDormitory", new PageDisplay(R.mipmap.menu_dormitory, 0, Data.CHOICE_TYPE_PARENT, "", StuADData.class));
		map.put("leave", new PageDisplay(R.mipmap.menu_leave, 0, Data.CHOICE_TYPE_TEACHER, "", LeaveManag.class));
		map.put("leaveParent", new PageDisplay(R.mipmap.menu_leave, 0, Data.CHOICE_TYPE_PARENT, "", LeaveManag.class));
		map.put("classCircle", new PageDisplay(R.mipmap.menu_circle, 0, Data.CHOICE_TYPE_CURRENCY, "", ClassCircle.class));
		map.put("classAlbum", new PageDisplay(R.mipmap.menu_album, 0, Data.CHOICE_TYPE_TEACHER, "", ClassAlbum.class));
		map.put("classAlbumParent", new PageDisplay(R.mipmap.menu_album, 0, Data.CHOICE_TYPE_PARENT, "", ClassAlbum.class));
		map.put("classNotice", new PageDisplay(R.mipmap.menu_notice, 0, Data.CHOICE_TYPE_TEACHER, "", ClassNotice.class));
		// The only entry whose fourth argument is not empty; the teacher's classNotice passes ""
		// for the same screen.
		map.put("classNoticeParent", new PageDisplay(R.mipmap.menu_notice, 0, Data.CHOICE_TYPE_PARENT, "cmdClassNotice", ClassNotice.class));
		map.put("classCardNotice", new PageDisplay(R.mipmap.menu_card, 0, Data.CHOICE_TYPE_TEACHER, "", ClassCardNotice.class));
		// Uses the NEWS constant, so if that string changes, this key changes with it.
		map.put(NEWS, new PageDisplay(R.mipmap.menu_news, 0, Data.CHOICE_TYPE_CURRENCY, "", NewsDetails.class));
		return map;
	}
}
