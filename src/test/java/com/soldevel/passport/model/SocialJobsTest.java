package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldevel.passport.server.PassportServer;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

public class SocialJobsTest extends PassportJobsBase {

	@Test
	public void friendsAreStoredAndHandedBackWithTheirRewards() throws Exception {
		PassportHelper session = signIn();
		JSONArray[] got = new JSONArray[2];
		session.m_snsget_delegete = friends -> got[0] = friends;
		session.m_snsrewards_delegete = rewards -> got[1] = rewards;
		settle(() -> CometPassport.snsUpdate(new JSONArray().put("zhangfei")));
		CometPassport.model().snsGet(game);
		await(() -> got[0] != null);
		assertEquals("[\"zhangfei\"]", got[0].toString());

		got[0] = null;
		settle(() -> CometPassport.snsInvite(new JSONArray().put("zhaoyun")));
		CometPassport.model().snsGet(game);
		await(() -> got[0] != null);
		assertEquals("[\"zhaoyun\"]", got[0].toString());

		session.m_rewards_svrID = "3";
		settle(() -> CometPassport.snsTake("zhaoyun"));
		CometPassport.model().snsRewards(game);
		await(() -> got[1] != null);
		assertEquals("zhaoyun", got[1].getJSONObject(0).getString("friend_id"));
		assertEquals("3", got[1].getJSONObject(0).getString("serverid"));
	}

	@Test
	public void inviteStatusAndRewardsFollowTheServer() throws Exception {
		signIn();
		CometPassport passport = CometPassport.model();
		boolean[] canSend = {false};
		passport.inviteQueryStatus("1", "role", "", ok -> canSend[0] = ok);
		await(() -> canSend[0]);
		PassportServer.inviteStatus = "{\"ret\":0,\"cansend\":false}";
		assertEquals(string("MSG_INVITE_OVER_INFO"), toast(() -> passport.inviteQueryStatus("1", "role", "", null)));
		PassportServer.inviteStatus = "{\"ret\":30001,\"msg\":\"活動已結束\"}";
		assertEquals("活動已結束", toast(() -> passport.inviteQueryStatus("1", "role", "", null)));

		assertEquals(string("MSG_INVITE_CHEST_INFO"), toast(() -> passport.takeReward("1", "role")));
		PassportServer.inviteAward = "{\"ret\":30002,\"msg\":\"獎勵已領過\"}";
		assertEquals("獎勵已領過", toast(() -> passport.takeReward("1", "role")));
		settle(() -> passport.rewardForFriends("[\"7\"]", "token", "9"));
		assertFalse(CometPreferences.getFacebookInviteReward());
		PassportServer.inviteAward = "{\"ret\":0,\"msg\":\"OK\"}";
		passport.rewardForFriends("[\"7\"]", "token", "9");
		await(CometPreferences::getFacebookInviteReward);
	}

	@Test
	public void shareShowsTheFeedOnlyWhenTheServerOffersIt() throws Exception {
		PassportHelper session = signIn();
		CometPassport.model().getShare("1", game);
		await(() -> logs("FacebookHelper").contains(
				"showShare on server 1: 分享給好友 / 一起來玩吧 http://share.passport.example/feed"));
		PassportServer.share = "{\"ret\":40001,\"msg\":\"今日已分享\"}";
		settle(() -> CometPassport.model().getShare("2", game));
		assertFalse(logs("FacebookHelper").contains("showShare on server 2"));

		settle(() -> CometPassport.model().doneShare("2"));
		Map<String, String> done = PassportServer.lastRequest("/interfaces/share.ashx");
		assertEquals(session.m_uid, done.get("uid"));
		assertEquals("2", done.get("svrid"));
		assertTrue(logs("doneShare").contains("\"ret\":0"));
	}
}
