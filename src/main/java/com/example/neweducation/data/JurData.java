package com.example.neweducation.data;

import com.example.neweducation.GroupList;
import com.example.neweducation.MailList;
import com.example.neweducation.R;
import com.example.neweducation.ResourceLibrary;
import com.example.neweducation.entity.PageDisplay;

import java.util.HashMap;
import java.util.Map;

/**
 * Each menuKey the server sends, mapped to its tile: icon, choice_type (Data.CHOICE_TYPE_*) and
 * the screen it opens.
 */
public class JurData {
	public static final String MAIL_LIST = "mailList";

	public Map<String, PageDisplay> getAll() {
		Map<String, PageDisplay> map = new HashMap<>();
		map.put("resourceLibrary", new PageDisplay(R.mipmap.menu_resource, 0, Data.CHOICE_TYPE_CURRENCY, "", ResourceLibrary.class));
		map.put("groupList", new PageDisplay(R.mipmap.menu_group, 0, Data.CHOICE_TYPE_CURRENCY, "", GroupList.class));
		map.put(MAIL_LIST, new PageDisplay(R.mipmap.menu_mail, 0, Data.CHOICE_TYPE_CURRENCY, "", MailList.class));
		return map;
	}
}
