/*
 * Checks the passport's social calls after a guest sign-in. Friends and rewards set through
 * CometPassport are read back through SDKTxwyPassport callbacks. Invite status and reward taking
 * are judged by the toasts they show. A share is judged by its log line and by the request the
 * server recorded. Answers come by callback, so each step waits until its result holder is filled
 * before asserting.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.server.PassportServer;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

public class SocialTest extends PassportTestBase {

	@Test
	public void friendsAndRewardsComeThroughTheSdk() throws Exception {
		signIn();
		// Slot 0 holds the friend list and slot 1 the rewards; an array lets the lambdas write
		// results. Each slot is nulled before a new request so that the wait sees the fresh
		// answer.
		JSONArray[] got = new JSONArray[2];
		settle(() -> CometPassport.snsUpdate(new JSONArray().put("zhangfei")));
		SDKTxwyPassport.snsGet(game, friends -> got[0] = friends);
		await(() -> got[0] != null);
		assertEquals("[\"zhangfei\"]", got[0].toString());

		got[0] = null;
		settle(() -> CometPassport.snsInvite(new JSONArray().put("zhaoyun")));
		SDKTxwyPassport.snsGet(game, friends -> got[0] = friends);
		await(() -> got[0] != null);
		// After the invite the list holds only the invited friend, without zhangfei.
		assertEquals("[\"zhaoyun\"]", got[0].toString());

		SDKTxwyPassport.snsRewards(game, "3", rewards -> got[1] = rewards);
		await(() -> got[1] != null);
		// The rewards list for server "3" is empty until snsTake of zhaoyun; afterwards its first
		// entry names that friend and that server.
		assertEquals(0, got[1].length());
		settle(() -> CometPassport.snsTake("zhaoyun"));
		got[1] = null;
		SDKTxwyPassport.snsRewards(game, "3", rewards -> got[1] = rewards);
		await(() -> got[1] != null);
		assertEquals("zhaoyun", got[1].getJSONObject(0).getString("friend_id"));
		assertEquals("3", got[1].getJSONObject(0).getString("serverid"));
	}

	@Test
	public void inviteStatusFollowsTheServerAndARewardIsTakenOnce() throws Exception {
		signIn();
		CometPassport passport = CometPassport.model();
		boolean[] canSend = {false};
		passport.inviteQueryStatus("1", "role", "", ok -> canSend[0] = ok);
		await(() -> canSend[0]);
		// Setting the server's canned reply changes what the next query sees. cansend false gives
		// the invite-over toast, while a nonzero ret toasts the reply's msg text unchanged.
		PassportServer.inviteStatus = "{\"ret\":0,\"cansend\":false}";
		assertEquals(string("MSG_INVITE_OVER_INFO"), toast(() -> passport.inviteQueryStatus("1", "role", "", null)));
		PassportServer.inviteStatus = "{\"ret\":30001,\"msg\":\"活動已結束\"}";
		assertEquals("活動已結束", toast(() -> passport.inviteQueryStatus("1", "role", "", null)));

		assertEquals(string("MSG_INVITE_CHEST_INFO"), toast(() -> passport.takeReward("1", "role")));
		// A second take shows a different toast from the first, so the same reward is not taken
		// twice.
		assertEquals("獎勵已領過", toast(() -> passport.takeReward("1", "role")));
	}

	@Test
	public void aShareIsOfferedUntilItIsDone() throws Exception {
		PassportHelper session = signIn();
		CometPassport.model().getShare("1", game);
		// The share counts as done once the server has recorded a share.ashx request, sent after
		// the stub's showShare logs its line.
		await(() -> PassportServer.lastRequest("/interfaces/share.ashx") != null);
		assertTrue(logs("FacebookHelper").contains(
				"showShare on server 1: 分享給好友 / 一起來玩吧 http://share.passport.example/feed"));
		Map<String, String> done = PassportServer.lastRequest("/interfaces/share.ashx");
		assertEquals(session.m_uid, done.get("uid"));
		assertEquals("1", done.get("svrid"));

		settle(() -> CometPassport.model().getShare("1", game));
		// Splitting on the phrase counts its occurrences: one showShare gives two pieces, and 2 -
		// 1 = 1 shows that the second getShare offered no new share.
		assertEquals(1, logs("FacebookHelper").split("showShare on server 1").length - 1);
	}
}
