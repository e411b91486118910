/*
 * Turns account operations into blocking calls. Each operation method records the Binder calling
 * pid and fills a Bundle with SdkInfo values and an operation marker. It then starts an activity
 * with that pid in its extras and waits on a per-pid lock object in the static pidLocks map. After
 * the wait, it returns the string form of whatever the static results map holds for that pid, or
 * an empty string. A running flag makes an instance refuse a second operation while one is
 * waiting. startRequest instead hands work to SdkCallTask without waiting.
 */
package com.obratix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.model.SdkInfo;
import com.obratix.android.utils.LogUtils;

import java.util.HashMap;

public final class SdkCallHelper
{
	/**
	 * Each key and its value are the same Integer pid, and that value is the monitor the operation
	 * methods wait on. This class never calls notify on it, so an operation returns only when
	 * something else notifies it or the thread is interrupted.
	 */
	public static HashMap pidLocks = new HashMap();
	/**
	 * The operation methods read this map by pid after the wait, but this class never writes or
	 * removes entries.
	 */
	public static HashMap results = new HashMap();

	/**
	 * Set at the start of an operation and cleared after the wait ends. A call made while it is
	 * true returns "have runing" and starts nothing.
	 */
	private boolean running = false;

	Activity activity = null;
	/**
	 * Created once and reused by every operation, so keys put by an earlier call stay in the
	 * Bundle for later ones. For example, "intent" from login is still present when logout later
	 * adds "action".
	 */
	private Bundle extras = null;

	public SdkCallHelper(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Puts the pid under "CallingPid", creating a Bundle when none is given. A Bundle that is
	 * passed in is modified in place.
	 */
	public static void startActivityForPid(Context context, Class activityClass, int pid, Bundle bundle)
	{
		Intent intent = new Intent(context, activityClass);
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt("CallingPid", pid);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Runs SdkCallTask with one empty-string argument, which the task ignores, and returns at
	 * once.
	 */
	public final void startRequest() {
		SdkCallTask task = new SdkCallTask(this);
		task.execute(new String[] { "" });
	}

	/**
	 * Blocks the calling thread until the pid's lock is notified. Called on the UI thread, it
	 * holds that thread for the whole wait.
	 */
	public final String register()
	{
		if (this.running) {
			return "have runing";
		}
		this.running = true;

		// Outside a Binder transaction this returns the current process's own pid, so the lock is
		// then keyed by the local pid.
		int pid = Binder.getCallingPid();

		Integer callingPid = Integer.valueOf(pid);
		// An existing lock for the pid is reused, so calls from the same pid wait on one object.
		if (!pidLocks.containsKey(callingPid)) {
			pidLocks.put(callingPid, callingPid);
		}

		if (this.extras == null) {
			this.extras = new Bundle();
		}
		try
		{
			// Key names do not match the SdkInfo field names: "appId" carries appKey, "serverId"
			// carries channel, "key" carries deviceId and "appKey" carries appSecret.
			this.extras.putString("appId", SdkInfo.appKey);
			this.extras.putString("merchantId", SdkInfo.gameId);
			this.extras.putString("serverId", SdkInfo.channel);
			this.extras.putString("key", SdkInfo.deviceId);
			this.extras.putString("channel", SdkInfo.distributor);
			this.extras.putString("appKey", SdkInfo.appSecret);
			this.extras.putInt("CallingPid", pid);
			// Marks this call as a registration. login puts "login" under the same key.
			this.extras.putString("intent", "register");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		startActivityForPid(this.activity, Login_RegActivity.class, pid, this.extras);
		try
		{
			// Blocks until the started activity notifies the lock registered for this pid
			synchronized (pidLocks.get(callingPid)) {
				pidLocks.get(callingPid).wait();
				// Removing the entry after the wait means the next call for this pid puts a new
				// lock object in the map.
				pidLocks.remove(callingPid);
			}

			Object result = results.get(callingPid);
			this.running = false;
			// An absent result becomes an empty string, so the return value is never null.
			if (result == null) {
				return "";
			}
			return result.toString();
		}
		catch (InterruptedException e) {
			// On interruption the pidLocks entry is not removed and is reused by the next call for
			// this pid. Callers see the marker string "localInterruptedException", not an
			// exception.
			LogUtils.printExceptionStackTrace(e);
			this.running = false;
			return "localInterruptedException";
		}
	}

	/**
	 * Follows the same steps as register, with "intent" set to "login".
	 */
	public final String login() {
		if (this.running) {
			return "have runing";
		}
		this.running = true;

		int pid = Binder.getCallingPid();

		Integer callingPid = Integer.valueOf(pid);
		if (!pidLocks.containsKey(callingPid)) {
			pidLocks.put(callingPid, callingPid);
		}

		if (this.extras == null) {
			this.extras = new Bundle();
		}
		try
		{
			this.extras.putString("appId", SdkInfo.appKey);
			this.extras.putString("merchantId", SdkInfo.gameId);
			this.extras.putString("serverId", SdkInfo.channel);
			this.extras.putString("key", SdkInfo.deviceId);
			this.extras.putString("channel", SdkInfo.distributor);
			this.extras.putString("appKey", SdkInfo.appSecret);
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "login");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		startActivityForPid(this.activity, Login_RegActivity.class, pid, this.extras);
		try
		{
			synchronized (pidLocks.get(callingPid)) {
				pidLocks.get(callingPid).wait();
				pidLocks.remove(callingPid);
			}

			Object result = results.get(callingPid);
			this.running = false;
			if (result == null) {
				return "";
			}
			return result.toString();
		}
		catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			this.running = false;
			return "localInterruptedException";
		}

	}

	/**
	 * Starts LoadingActivity with action "obratix_logout" instead of Login_RegActivity. Waiting
	 * and result handling match register.
	 */
	public final String logout() {
		if (this.running) {
			return "have runing";
		}
		this.running = true;

		int pid = Binder.getCallingPid();

		Integer callingPid = Integer.valueOf(pid);
		if (!pidLocks.containsKey(callingPid)) {
			pidLocks.put(callingPid, callingPid);
		}

		if (this.extras == null) {
			this.extras = new Bundle();
		}
		try
		{
			// This method uses the "action" key, not "intent".
			this.extras.putString("action", "obratix_logout");
			this.extras.putString("appId", SdkInfo.appKey);
			this.extras.putString("merchantId", SdkInfo.gameId);
			this.extras.putString("serverId", SdkInfo.channel);
			this.extras.putString("key", SdkInfo.deviceId);
			this.extras.putString("channel", SdkInfo.distributor);
			this.extras.putString("appKey", SdkInfo.appSecret);
			this.extras.putInt("CallingPid", pid);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		startActivityForPid(this.activity, LoadingActivity.class, pid, this.extras);
		try
		{
			synchronized (pidLocks.get(callingPid)) {
				pidLocks.get(callingPid).wait();
				pidLocks.remove(callingPid);
			}

			Object result = results.get(callingPid);
			this.running = false;
			if (result == null) {
				return "";
			}
			return result.toString();
		}
		catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			this.running = false;
			return "localInterruptedException";
		}
	}

	/**
	 * Sends "checklogin" under "action" to LoadingActivity and then blocks like register.
	 * "CallingPid" is put here and again, with the same value, by startActivityForPid.
	 */
	public final String checkLogin()
	{
		if (this.running) {
			return "have runing";
		}
		this.running = true;

		int pid = Binder.getCallingPid();

		Integer callingPid = Integer.valueOf(pid);
		if (!pidLocks.containsKey(callingPid)) {
			pidLocks.put(callingPid, callingPid);
		}

		if (this.extras == null) {
			this.extras = new Bundle();
		}
		try
		{
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("action", "checklogin");

			this.extras.putString("appId", SdkInfo.appKey);
			this.extras.putString("merchantId", SdkInfo.gameId);
			this.extras.putString("serverId", SdkInfo.channel);
			this.extras.putString("key", SdkInfo.deviceId);
			this.extras.putString("channel", SdkInfo.distributor);
			this.extras.putString("appKey", SdkInfo.appSecret);
		}
		catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		startActivityForPid(this.activity, LoadingActivity.class, pid, this.extras);
		try
		{
			synchronized (pidLocks.get(callingPid)) {
				pidLocks.get(callingPid).wait();
				pidLocks.remove(callingPid);
			}

			Object result = results.get(callingPid);
			this.running = false;
			if (result == null) {
				return "";
			}
			return result.toString();
		}
		catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			this.running = false;
			return "localInterruptedException";
		}
	}

	/**
	 * Sends "getuserinfo" under "action" to LoadingActivity. The returned string is the toString
	 * of whatever results holds for the pid.
	 */
	public final String getUserInfo()
	{
		if (this.running) {
			return "have runing";
		}
		this.running = true;

		int pid = Binder.getCallingPid();

		Integer callingPid = Integer.valueOf(pid);
		if (!pidLocks.containsKey(callingPid)) {
			pidLocks.put(callingPid, callingPid);
		}

		if (this.extras == null) {
			this.extras = new Bundle();
		}
		try
		{
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("action", "getuserinfo");

			this.extras.putString("appId", SdkInfo.appKey);
			this.extras.putString("merchantId", SdkInfo.gameId);
			this.extras.putString("serverId", SdkInfo.channel);
			this.extras.putString("key", SdkInfo.deviceId);
			this.extras.putString("channel", SdkInfo.distributor);
			this.extras.putString("appKey", SdkInfo.appSecret);
		}
		catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		startActivityForPid(this.activity, LoadingActivity.class, pid, this.extras);
		try
		{
			synchronized (pidLocks.get(callingPid)) {
				pidLocks.get(callingPid).wait();
				pidLocks.remove(callingPid);
			}

			Object result = results.get(callingPid);
			this.running = false;
			if (result == null) {
				return "";
			}
			return result.toString();
		}
		catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			this.running = false;

			return "localInterruptedException";
		}
	}
}
