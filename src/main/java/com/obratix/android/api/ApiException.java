/*
 * Checked exception for API failures that carries an integer error code (default -1) and,
 * optionally, the server's JSON response. It also holds a static table from codes to user-facing
 * messages, filled once in the static initializer. describeCode and describe look a code up in
 * that table and, when the code has no entry, fall back to a fixed prefix with the code appended.
 */
package com.obratix.android.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ApiException extends Exception {

	/**
	 * Stays -1 when the String or Throwable constructor is used, and -1 also has an entry in the
	 * table, so describe then returns that entry rather than the exception message.
	 */
	public int code = -1;

	public JSONObject response;

	/**
	 * Raw map keyed by autoboxed Integer; an int lookup boxes the same way, so containsKey(-101)
	 * finds the entry put with -101.
	 */
	private static Map messages = new HashMap();

	public static final String describeCode(int code) {
		if (messages.containsKey(code))
			return (String) messages.get(code);
		else
			return "未知错误" + code;
	}

	/**
	 * Unlike describeCode, the fallback appends getMessage(). For example, new ApiException(7) has
	 * no entry and no message, so the result is the prefix, then 7, then the text null.
	 */
	public static final String describe(ApiException e) {
		if (messages.containsKey(e.code))
			return (String) messages.get(e.code);
		else
			return "错误" + e.code + e.getMessage();
	}

	public ApiException(String detailMessage) {
		super(detailMessage);
	}

	public ApiException(int code, String detailMessage, JSONObject response) {
		super(detailMessage);
		this.code = code;
		this.response = response;
	}

	public ApiException(int code, String detailMessage) {
		super(detailMessage);
		this.code = code;
	}

	public ApiException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Leaves the message null, so display text should come from describe or describeCode.
	 */
	public ApiException(int errCode) {
		this.code = errCode;
	}

	static {
		// Negative and positive codes share one map, and each key here is put once; putting a key
		// again would replace its earlier text.
		messages.put(-1, "AppKey不存在或者已封禁");
		messages.put(-2, "无效的登录Token(登录已过期");
		messages.put(-3, "无效的API签名(程序错误)");

		messages.put(-101, "未登录");
		messages.put(-102, "帐号已封禁");
		messages.put(-103, "积分不足(网站功能)");
		messages.put(-104, "硬币不足(网站功能)");
		messages.put(-105, "与验证码图片不匹配");
		messages.put(-201, "抽奖还未开始(网站功能)");
		messages.put(-202, "抽奖已结束(网站功能)");
		messages.put(-203, "(网站功能)");

		messages.put(-400, "请求错误(参数不合法,请求方式不正确)");
		messages.put(-403, "拒绝访问(未登录,或用户权限不足)");
		messages.put(-404, "请求的内容不存在(网站功能)");
		messages.put(-444, "服务端维护中");
		messages.put(-500, "服务器内部错误");
		messages.put(-501, "服务器数据库错误");
		messages.put(-502, "服务器内部API请求错误");
		messages.put(-503, "服务器调用速度过快");
		
		messages.put(500006, "用户名或密码长度不对");
		messages.put(500007, "用户名不合法");
		messages.put(500005, "用户名过长");
		messages.put(500008, "用户名已存在");
		messages.put(-621, "邮箱格式不合法");
		messages.put(500009, "邮箱已注册");
		messages.put(500001, "游戏还未激活(网站功能)");
		messages.put(-624, "激活次数超过限制(网站功能)");
		messages.put(500004, "密码错误次数过多");
		messages.put(500003, "不存在此用户");
		messages.put(500002, "密码错误");
		messages.put(-628, "被泄露过的密码");
		messages.put(500010, "无效的激活码");
		messages.put(500011, "激活码已被使用");
		messages.put(500012, "该游戏不需要激活");
		messages.put(500013, "激活失败，激活码可能已被使用");
		messages.put(500014, "无效的激活码");

		messages.put(-1001, "(内部错误), code:-1001");
		messages.put(-1002, " (内部错误), code:-1002");
		messages.put(-1003, "(内部错误), code:-1003");
		messages.put(-1004, "(内部错误), code:-1004");
		messages.put(-1005, "(内部错误), code:-1005");
		messages.put(-1006, "(内部错误), code:-1006");
		messages.put(-1007, "(内部错误), code:-1007");
		messages.put(-1008, "(内部错误), code:-1008");
		messages.put(-1009, "(内部错误), code:-1009");
		messages.put(-1010, "(内部错误), code:-1010");
		messages.put(-1011, "(内部错误), code:-1011");
		
		// Codes for an empty response body and for a body that fails to parse as JSON.
		messages.put(-10002, "empty response");
		messages.put(-10001, "invalid json");
	}
}
