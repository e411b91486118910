package com.obratix.android.api;

import static com.obratix.android.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obratix.android.SdkManager;
import com.obratix.android.SdkTestSupport;
import com.obratix.android.model.ObjectSerializer;
import com.obratix.standin.SdkServerStandIn;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/**
	 * Parameters every report must carry whatever its action.
	 */
	private static final String[] COMMON = { "server_id", "merchant_id", "app_id", "uid", "udid", "ver", "channel_id",
			"platform_type", "net", "operators", "model", "pf_ver", "sdk_ver", "dp" };

	private SdkServerStandIn server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		this.host = SdkTestSupport.host();
		this.server = SdkTestSupport.startServer();
	}

	@After
	public void tearDown() {
		this.server.stop();
	}

	/**
	 * Queues a marker behind any pending reports and waits until it runs; this proves the earlier
	 * ones finished only if the executor runs its tasks one after another.
	 */
	private static void drainReports() {
		AtomicBoolean drained = new AtomicBoolean();
		CollectApi.executor.execute(() -> drained.set(true));
		await(drained::get);
	}

	private List<Map<String, String>> received(String host, String action) {
		return this.server.reports().stream()
				.filter(r -> host.equals(r.get("host")) && action.equals(r.get("actionname"))).collect(Collectors.toList());
	}

	/**
	 * A null result means nothing is cached and becomes an empty list.
	 */
	private LinkedList<Map> cache() {
		LinkedList<Map> cached = (LinkedList<Map>) ObjectSerializer
				.deserialize(SdkManager.readPrivateFile(this.host, "collectApi_params_cache"));
		return cached == null ? new LinkedList<>() : cached;
	}

	@Test
	public void eachReportArrivesWithTheCommonAndItsOwnParameters() {
		new CollectApi(this.host).reportLogin(0, "player1", 0);
		new CollectApi(this.host).reportRegister(0, "newbie", "n@example.com", 0);
		new CollectApi(this.host).reportPay(0, "600", "player1", "warrior", "60", "BS1", "T-1", "gems", 9000);
		new CollectApi(this.host).reportCreateRole("warrior", "r-1");
		drainReports();
		Map<String, String> login = received("stats.example", "login").get(0);
		Map<String, String> reg = received("stats.example", "reg").get(0);
		Map<String, String> pay = received("stats.example", "pay").get(0);
		Map<String, String> role = received("stats.example", "create_role").get(0);
		for (Map<String, String> report : Arrays.asList(login, reg, pay, role)) {
			for (String key : COMMON) {
				assertTrue(key + " in " + report, report.containsKey(key));
			}
			assertEquals("m1", report.get("merchant_id"));
		}
		assertEquals("player1", login.get("account"));
		assertEquals("n@example.com", reg.get("email"));
		assertEquals("600", pay.get("total_fee"));
		assertEquals("T-1", pay.get("out_trade_no"));
		assertEquals("9000", pay.get("code"));
		assertEquals("r-1", role.get("role_id"));
	}

	@Test
	public void withTheServerDownReportsAreCachedAndTheOldestDropsPastTwenty() {
		this.server.stop();
		// Twenty-one logins, a0 to a20, with no server: the cache keeps the newest twenty, so a0
		// is dropped and a1 is first.
		for (int i = 0; i <= 20; i++) {
			new CollectApi(this.host).reportLogin(1, "a" + i, 0);
		}
		drainReports();
		LinkedList<Map> cached = cache();
		assertEquals(20, cached.size());
		assertEquals("a1", cached.getFirst().get("account"));
		assertEquals("a20", cached.getLast().get("account"));
	}

	@Test
	public void theSchedulerActivatesOnceAndItsFlushResendsTheCacheButNotOneOffsAlreadySent() throws Exception {
		this.server.stop();
		new CollectApi(this.host).reportLogin(1, "cached", 0);
		new CollectApi(this.host).reportCreateRole("warrior", "r-1");
		// The activate report also fails and is cached, giving three entries.
		CollectApi.executor.execute(new ActivateReportTask(new CollectApi(this.host)));
		drainReports();
		assertEquals(3, cache().size());
		// Writing create_role into collectApi_create_role marks that one-off report as already
		// sent, so the flush must skip it.
		SdkManager.writePrivateFile(this.host, "collectApi_create_role", "create_role");

		this.server.start();
		// The scheduler sends activate once and records it in collectApi_activate.
		CollectApiScheduler.start(new Handler(Looper.getMainLooper()), this.host);
		await(() -> !received("collect.example", "activate").isEmpty());
		await(() -> "activate".equals(SdkManager.readPrivateFile(this.host, "collectApi_activate")));

		// The flush thread is found by its stack and interrupted to wake it now instead of after
		// its sleep.
		Thread flush = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> Arrays.toString(thread.getStackTrace()).contains("CacheFlushTask")).findFirst().get();
		flush.interrupt();
		await(() -> !received("collect.example", "login").isEmpty());
		// Back in its ten-minute sleep, the flush has queued every cached report.
		await(() -> flush.getState() == Thread.State.TIMED_WAITING);
		drainReports();
		assertEquals("cached", received("collect.example", "login").get(0).get("account"));
		assertTrue(received("collect.example", "create_role").isEmpty());
		// Activate was cached too, but reaches the server only once, and the cache ends empty.
		assertEquals(1, received("collect.example", "activate").size());
		assertTrue(cache().isEmpty());
	}
}
