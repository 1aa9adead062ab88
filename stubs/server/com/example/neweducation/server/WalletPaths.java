/*
 * Stand-in for the school's server: the campus card (balance, spending per day, top-up orders and
 * the payment service's report of a paid order, cards and their loss) and the family phone numbers
 * of a student with their call bills.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class WalletPaths {
	/** Call bills per page; family numbers per student; days a number stays locked after a change. */
	private static final int PAGE = 10, MAX_PHONES = 3, LOCK_DAYS = 30;
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private final SchoolServer server;
	private final Store st;

	WalletPaths(SchoolServer server) {
		this.server = server;
		st = server.store;
		server.on("/asch/spendMoney/cardBalance.json", this::cardBalance);
		server.on("/asch/spendMoney/studentSpendDetails.json", this::spendDays);
		server.on("/asch/spendMoney/studentSpend.json", this::spendDay);
		server.on("/asch/studentAliPay/alipayInfo.json", this::alipay);
		server.on("/asch/wechatPay/wechatPayInfo.json", this::wechat);
		server.on("/asch/pay/notify.json", this::paid);
		server.on("/asch/eCard/findStudentECards.json", this::cards);
		server.on("/asch/eCard/lossECard.json", this::loss);
		server.on("/asch/studentFamilyPhone/list.json", this::phones);
		server.on("/asch/studentFamilyPhone/add.json", this::addPhone);
		server.on("/asch/studentFamilyPhone/update.json", this::updatePhone);
		server.on("/aedu/studentFamilyPhone/delete.json", this::deletePhone);
		server.on("/asch/studentFamilyPhone/billList.json", this::bills);
	}

	/** The student of the (parent) account userId. */
	private String studentOf(Request r) throws Fail {
		String id = s(st.user(r.need("userId")).get("studentId"));
		if (id.isEmpty()) throw new Fail("该账号未绑定学生");
		return id;
	}

	/** The student's card in use, else the newest one. */
	private Map<String, Object> card(String studentId) throws Fail {
		List<Map<String, Object>> cards = st.where("cards", "studentId", studentId);
		if (cards.isEmpty()) throw new Fail("该学生没有一卡通");
		for (Map<String, Object> c : cards) if ("0".equals(c.get("status"))) return c;
		return cards.stream().max(Comparator.comparing(c -> s(c.get("createTime")))).get();
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private Object cardBalance(Request r) throws Fail {
		Map<String, Object> c = card(studentOf(r));
		return m("accountMoney", c.get("accountMoney"), "balanceMoney", c.get("balanceMoney"));
	}

	/**
	 * One row per day of the period, newest first, with the day's total: timeType 0 (or none) the
	 * last 7 days, 1 the last 30, 2 the last 90; spendType 0 (or none) every day, 1 days with
	 * spending, 2 days without.
	 */
	private Object spendDays(Request r) throws Fail {
		String student = studentOf(r);
		int days = switch (r.p("timeType")) {
			case "", "0" -> 7;
			case "1" -> 30;
			case "2" -> 90;
			default -> throw new Fail("时间类型有误");
		};
		String type = r.p("spendType");
		if (!type.matches("[012]?")) throw new Fail("消费类型有误");
		Map<String, BigDecimal> perDay = new HashMap<>();
		for (Map<String, Object> x : st.where("spending", "studentId", student))
			perDay.merge(s(x.get("date")), new BigDecimal(s(x.get("spendMoney"))), BigDecimal::add);
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < days; i++) {
			String day = LocalDate.now().minusDays(i).toString();
			BigDecimal total = perDay.getOrDefault(day, BigDecimal.ZERO);
			if (type.equals("1") && total.signum() == 0 || type.equals("2") && total.signum() != 0) continue;
			rows.add(m("spendTime", day, "spendMoney", money(total)));
		}
		return rows;
	}

	/** The items of queryDay (yyyy-MM-dd) in time order and their total. */
	private Object spendDay(Request r) throws Fail {
		String student = studentOf(r), day = r.need("queryDay");
		try {
			LocalDate.parse(day);
		} catch (DateTimeParseException e) {
			throw new Fail("日期格式有误");
		}
		List<Map<String, Object>> items = new ArrayList<>();
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, Object> x : st.where("spending", "studentId", student)) {
			if (!day.equals(x.get("date"))) continue;
			items.add(m("spendTime", x.get("time"), "spendMoney", x.get("spendMoney"), "place", x.get("place")));
			total = total.add(new BigDecimal(s(x.get("spendMoney"))));
		}
		items.sort(Comparator.comparing(x -> s(x.get("spendTime"))));
		return m("totalSpend", money(total), "spendList", items);
	}

	/** An unpaid top-up order of total yuan for studentId, when the school allows the pay mode. */
	private Map<String, Object> order(Request r, String mode) throws Fail {
		Map<String, Object> student = st.byId("students", r.need("studentId"));
		if (student == null) throw new Fail("学生不存在");
		Map<?, ?> config = (Map<?, ?>) st.obj("school").getOrDefault("config", m());
		if (!"1".equals(config.get("enableOnlineRecharge")) || !s(config.get("onlineRechargePayModes")).contains(mode))
			throw new Fail("学校未开通该充值方式");
		BigDecimal total;
		try {
			total = new BigDecimal(r.need("total"));
		} catch (NumberFormatException e) {
			throw new Fail("充值金额有误");
		}
		if (total.signum() <= 0 || total.scale() > 2) throw new Fail("充值金额有误");
		card(s(student.get("id")));
		Map<String, Object> o = m("id", "P" + st.nextId(), "studentId", student.get("id"), "total", money(total),
				"mode", mode, "status", "unpaid");
		st.table("payOrders").add(o);
		return o;
	}

	/** The order as the Alipay client takes it, Base64-encoded, naming where the payment is reported. */
	private Object alipay(Request r) throws Fail {
		Map<String, Object> o = order(r, "alipay");
		String info = "out_trade_no=\"" + o.get("id") + "\"&subject=\"一卡通充值\"&total_fee=\"" + o.get("total")
				+ "\"&notify_url=\"" + server.url() + "asch/pay/notify.json\"";
		return m("orderInfo", Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8)));
	}

	/** The prepared order as the WeChat client takes it; the prepay id is the order id. */
	private Object wechat(Request r) throws Fail {
		Map<String, Object> o = order(r, "wxpay");
		Map<String, Object> p = m("appid", "wxschool", "noncestr", Long.toHexString(System.nanoTime()),
				"package", "Sign=WXPay", "partnerid", "school", "prepayid", o.get("id"),
				"timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		try {
			byte[] sign = MessageDigest.getInstance("SHA-256").digest(p.toString().getBytes(StandardCharsets.UTF_8));
			p.put("sign", HexFormat.of().formatHex(sign).toUpperCase());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	/** The payment service's report (out_trade_no, trade_status): a paid order tops the card up once. */
	private Object paid(Request r) throws Fail {
		Map<String, Object> o = st.byId("payOrders", r.need("out_trade_no"));
		if (o == null) throw new Fail("订单不存在");
		if (!"unpaid".equals(o.get("status"))) throw new Fail("订单已处理");
		if (!r.p("trade_status").equals("TRADE_SUCCESS")) return "";
		o.put("status", "paid");
		Map<String, Object> c = card(s(o.get("studentId")));
		c.put("balanceMoney", money(new BigDecimal(s(c.get("balanceMoney"))).add(new BigDecimal(s(o.get("total"))))));
		return "";
	}

	private Object cards(Request r) throws Fail {
		Map<String, Object> student = st.byId("students", studentOf(r));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : st.where("cards", "studentId", s(student.get("id"))))
			rows.add(m("studentName", student.get("name"), "studentNo", student.get("no"), "eCardId", c.get("eCardId"),
					"createTime", c.get("createTime"), "status", c.get("status")));
		rows.sort(Comparator.comparing((Map<String, Object> x) -> s(x.get("createTime"))).reversed());
		return rows;
	}

	/** Reports a card lost: only a card in use (status 0) can be; it becomes -1. */
	private Object loss(Request r) throws Fail {
		Map<String, Object> c = st.first("cards", "eCardId", r.need("eCardId"));
		if (c == null) throw new Fail("卡号不存在");
		if (!"0".equals(c.get("status"))) throw new Fail("只能挂失使用中的卡");
		c.put("status", "-1");
		return "";
	}

	private Object phones(Request r) throws Fail {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> p : st.where("familyPhones", "studentId", studentOf(r)))
			rows.add(m("id", p.get("id"), "studentId", p.get("studentId"), "telephone", p.get("telephone"),
					"application", p.get("application"), "expiryTime", p.get("expiryTime"), "canModifyTime", p.get("canModifyTime")));
		return rows;
	}

	/** A new number for the user's student: at most three, no repeats; locked for LOCK_DAYS. */
	private Object addPhone(Request r) throws Fail {
		String student = studentOf(r), tel = telephone(r, student, null);
		if (st.where("familyPhones", "studentId", student).size() >= MAX_PHONES) throw new Fail("最多绑定" + MAX_PHONES + "个亲情号码");
		st.table("familyPhones").add(m("id", st.nextId(), "studentId", student, "telephone", tel,
				"application", r.p("application").trim(), "expiryTime", LocalDate.now().plusYears(1).toString(),
				"canModifyTime", LocalDateTime.now().plusDays(LOCK_DAYS).format(MINUTE)));
		return "";
	}

	private Object updatePhone(Request r) throws Fail {
		Map<String, Object> p = unlocked(r);
		p.put("telephone", telephone(r, s(p.get("studentId")), p));
		p.put("application", r.p("application").trim());
		p.put("canModifyTime", LocalDateTime.now().plusDays(LOCK_DAYS).format(MINUTE));
		return "";
	}

	private Object deletePhone(Request r) throws Fail {
		st.table("familyPhones").remove(unlocked(r));
		return "";
	}

	/** The number id, refused until its canModifyTime. */
	private Map<String, Object> unlocked(Request r) throws Fail {
		Map<String, Object> p = st.byId("familyPhones", r.need("id"));
		if (p == null) throw new Fail("号码不存在");
		if (LocalDateTime.parse(s(p.get("canModifyTime")), MINUTE).isAfter(LocalDateTime.now()))
			throw new Fail("未到可修改时间：" + p.get("canModifyTime"));
		return p;
	}

	/** The telephone sent: 7 to 12 digits, not yet bound to the student (by a record other than self). */
	private String telephone(Request r, String student, Map<String, Object> self) throws Fail {
		String tel = r.need("telephone");
		if (!tel.matches("\\d{7,12}")) throw new Fail("号码格式有误");
		for (Map<String, Object> p : st.where("familyPhones", "studentId", student))
			if (p != self && tel.equals(p.get("telephone"))) throw new Fail("该号码已绑定");
		return tel;
	}

	/** The calls between studentId and telephone, newest first, PAGE a page. */
	private Object bills(Request r) throws Fail {
		String student = r.need("studentId"), tel = r.need("telephone");
		if (st.byId("students", student) == null) throw new Fail("学生不存在");
		int page;
		try {
			page = Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page"));
		} catch (NumberFormatException e) {
			throw new Fail("页码有误");
		}
		if (page < 1) throw new Fail("页码有误");
		List<Map<String, Object>> calls = new ArrayList<>();
		for (Map<String, Object> c : st.where("calls", "studentId", student))
			if (tel.equals(c.get("telephone"))) calls.add(c);
		calls.sort(Comparator.comparing((Map<String, Object> c) -> c.get("date") + " " + c.get("time")).reversed());
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> c : calls.subList(Math.min((page - 1) * PAGE, calls.size()), Math.min(page * PAGE, calls.size()))) {
			int sec = Integer.parseInt(s(c.get("callDuration")));
			rows.add(m("callTime", c.get("date") + " " + c.get("time"), "callDuration", sec / 60 + "分" + sec % 60 + "秒",
					"machine", c.get("machine")));
		}
		return m("rows", rows, "total", String.valueOf(calls.size()), "page", String.valueOf(page));
	}
}
