/*
 * Serializable pair of maps holding UserParcelable records, keyed by username and by uid string,
 * which UserInfoManager fills.
 */
package com.obratix.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class UserInfoCache implements Serializable{
	//username,userInfo
	public Map userInfos;
	//uid,userInfo
	public Map uidInfos;
	
	public UserInfoCache(){
		userInfos = new HashMap();
		uidInfos = new HashMap();
	}
}
