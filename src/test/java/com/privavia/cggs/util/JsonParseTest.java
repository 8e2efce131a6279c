/*
 * Checks how JsonParse turns hand-built server JSON into UserModel and MatchModel objects: the
 * user-info reply, the login reply with its fallback key spellings and defaults, and the match
 * list, which is split into three lists by its two status fields. Plain JUnit is enough because
 * only JSON strings are parsed.
 */
package com.privavia.cggs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.model.UserModel;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** JsonParse on the shapes its callers hand it (org.json of android-all works without Robolectric). */
public class JsonParseTest {
	/**
	 * A holding whose pxchgRatio is negative, so the parsed stock should not count as rising.
	 */
	private static final String STOCK = "{\"stockId\":\"1\",\"stockName\":\"浦发银行\",\"stockCode\":\"600000\",\"pxchgRatio\":\"-1.2\"}";

	/**
	 * The two status arguments are what the tests vary; the id also sets the title ("赛"+id) and
	 * signupId ("s"+id).
	 */
	private static String match(String id, String joinStatus, String signupStatus) {
		return "{\"gameId\":\"" + id + "\",\"title\":\"赛" + id + "\",\"signupId\":\"s" + id + "\",\"startTime\":\"1\",\"endTime\":\"2\","
				+ "\"gameStatus\":\"1\",\"description\":\"d\",\"joinStatus\":\"" + joinStatus + "\",\"signupStatus\":\"" + signupStatus + "\"}";
	}

	@Test
	public void userInfoReplyFillsTheInvestmentHead() {
		String reply = "{\"uid\":\"7\",\"userName\":\"王\",\"gameId\":\"2\",\"totalRevenue\":\"-3.5\","
				+ "\"isLock\":\"0\",\"followInfo\":{\"price\":\"5\",\"days\":\"30\"},\"holdings\":[" + STOCK + "]}";
		UserModel user = JsonParse.getUserInvestMentData(reply, new UserModel());
		assertEquals("7", user.getId());
		assertEquals("2", user.getMatchId());
		// totalRevenue is -3.5, below zero, so the user is not earning.
		assertFalse(user.isEarning());
		assertFalse(user.isLock());
		assertEquals("5", user.getFollowCondition());
		assertEquals("30", user.getFollowDays());
		assertEquals("600000", user.getHoldingStockList().get(0).getStockCode());
		assertFalse(user.getHoldingStockList().get(0).isRise());
		// a refresh parses into the same user
		assertEquals(1, JsonParse.getUserInvestMentData(reply, user).getHoldingStockList().size());
	}

	@Test
	public void loginReplyFallsBackToTheOtherKeySpellings() {
		// The first key "username" is empty, so the name has to come from "userName"; passing null
		// leaves it to the parser to make the user.
		UserModel user = JsonParse.getUserData("{\"username\":\"\",\"userName\":\"李\",\"uid\":\"8\",\"revenue\":\"0\"}", null);
		assertEquals("李", user.getUserName());
		assertEquals("8", user.getId());
		// Revenue "0" counts as earning; with no isLock key and no followInfo, the user comes out
		// locked, with follow condition "0" and follow days left null.
		assertTrue(user.isEarning());
		assertTrue(user.isLock());
		assertEquals("0", user.getFollowCondition());
		assertNull(user.getFollowDays());
	}

	@Test
	public void matchStatusesLandSwappedAndSortTheMatches() {
		// Match 1 has both statuses "1", match 2 only joinStatus "1" and match 3 neither, so each
		// lands in a different list.
		Map<String, List<MatchModel>> map = JsonParse.getMatchMap("[" + match("1", "1", "1") + "," + match("2", "1", "0") + ","
				+ match("3", "0", "0") + "]");
		assertEquals("1", map.get("myMatchList").get(0).getMatchId());
		MatchModel attended = map.get("attendMatchList").get(0);
		assertEquals("2", attended.getMatchId());
		// The JSON's joinStatus ends up in signupStatus, and its signupStatus in joinStatus.
		assertEquals("1", attended.getSignupStatus());
		assertEquals("0", attended.getJoinStatus());
		assertEquals("3", map.get("signUpMatchList").get(0).getMatchId());

		// With joinStatus removed, signupStatus comes out "1", and joinStatus takes the JSON's
		// signupStatus "0".
		MatchModel remind = JsonParse.getBeginMatchPointList("[" + match("4", "x", "0").replace("\"joinStatus\":\"x\",", "") + "]").get(0);
		assertEquals("1", remind.getSignupStatus());
		assertEquals("0", remind.getJoinStatus());
	}

	@Test
	public void aMatchMissingAFieldEndsTheSortButKeepsAllThreeLists() {
		// Match 2 has no title: match 1 is still sorted, the later ones are not, and all three
		// keys stay in the map.
		Map<String, List<MatchModel>> map = JsonParse.getMatchMap("[" + match("1", "1", "1") + ","
				+ match("2", "1", "0").replace("\"title\":\"赛2\",", "") + "," + match("3", "0", "0") + "]");
		assertEquals(1, map.get("myMatchList").size());
		assertTrue(map.get("attendMatchList").isEmpty());
		assertTrue(map.get("signUpMatchList").isEmpty());
	}
}
