/*
 * Serializable record of one account login, with public fields that UserInfoManager fills from an
 * auth result and ObjectSerializer stores. clone copies every field by assignment; sharing the
 * String references is enough because strings are immutable. toString lists most of the fields on
 * one line.
 */
package com.obratix.android.model;

import java.io.Serializable;

public class UserParcelable implements Serializable {
	
	public int uid;
	public String username;
	public String password;
	public String nickname;
	public String original_password;
	public String access_token;
	public String avatar;
	public String s_avatar;
	public String refresh_token;
	public String activation;
	/**
	 * Milliseconds since the epoch, as set from System.currentTimeMillis by UserInfoManager.
	 */
	public long last_login_time;
	public long expire_in;
	public boolean is_fast_reg;
	public boolean is_original_password;
	public String remember_passwrod;
	
	
	public UserParcelable() {}
	
	/**
	 * Overrides Object.clone without calling super.clone, so the class does not need to implement
	 * Cloneable and no exception is declared.
	 */
	public UserParcelable clone(){
		UserParcelable user = new UserParcelable();
		user.uid = uid;
		user.username = username;
		user.password = password;
		user.nickname = nickname;
		user.original_password = original_password;
		user.access_token = access_token;
		user.avatar = avatar;
		user.s_avatar = s_avatar;
		user.refresh_token = refresh_token;
		user.activation = activation;
		user.last_login_time = last_login_time;
		user.expire_in = expire_in;
		user.is_fast_reg = is_fast_reg;
		user.is_original_password = is_original_password;
		user.remember_passwrod = remember_passwrod;
		return user;
	}
	
	@Override
	public String toString() {
		return "UserParcelable [uid=" + uid + ", username=" + username + ", password=" + password + ", nickname="
				+ nickname + ", original_password=" + original_password + ", access_token=" + access_token
				+ ", avatar=" + avatar + ", s_avatar=" + s_avatar + ", refresh_token=" + refresh_token + ", activation="
				+ activation + ", last_login_time=" + last_login_time + ", expire_in=" + expire_in + ", is_fast_reg="
				+ is_fast_reg + ", is_original_password=" + is_original_password + "]";
	}
}
