/*
 * Robolectric tests of the passport payment calls: local store prices, the Unity pay entry points,
 * the in-game product list and the external charge page, store calls that end cancelled, the
 * server inventory and ad exchange. Delegate callbacks are recorded as strings in calls, so each
 * test asserts on their text and order. External pages are ended by closePage, which returns their
 * url. Tests that need a session call signIn first, and each change of PassportServer.thirdPay is
 * followed by signIn(game) before the next pay.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.server.PassportServer;
import com.unity3d.player.UnityPlayer;
import com.xd.rotk.GameTestBase;
import com.xd.rotk.Start;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends GameTestBase {

	private static final String COVER = "XCodeMsgManager.DisableChargeCover()";
	/**
	 * Outcome log that payer and shelf fill in callback order; txwyWillPay adds nothing, so only
	 * results show up here.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final SDKTxwyPassport.PassportPayDelegete payer = new SDKTxwyPassport.PassportPayDelegete() {
		public void txwyWillPay(String product, Number amount, String mark, Number url) {
		}

		public void txwyDidPay(String product, Number amount, String mark, Number url, String info) {
			calls.add("paid " + mark);
		}

		public void txwyDidBindAdExchange(String product, Number amount, String mark, Number url) {
			calls.add("ad " + product + " " + amount);
		}

		public void txwyPayCancelled(String info) {
			calls.add("cancelled " + info);
		}
	};
	private final SDKTxwyPassportEx.InventoryDelegete shelf = new SDKTxwyPassportEx.InventoryDelegete() {
		public void txwyDidInventory(List<SkuDetails> products) {
			calls.add(products.get(0).getSku() + " " + products.get(0).getDisplayPrice());
		}

		public void txwyDidInventory() {
			calls.add("none");
		}
	};

	/**
	 * The id and price go into the JSON unescaped, so they must contain no quote.
	 */
	private static SkuDetails sku(String id, String price) throws Exception {
		return new SkuDetails("{\"productId\":\"" + id + "\",\"price\":\"" + price + "\"}");
	}

	private ListView shop() throws Exception {
		return (ListView) ((ViewGroup) next(game).findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Waits up to 5 s for the game to start an activity, runs a WebViewActivity on that intent
	 * through setup and destroy, then hands the game RESULT_CANCELED for the same intent.
	 */
	private String closePage() throws Exception {
		Intent page = Start.awaitStarted(game, 5000);
		Robolectric.buildActivity(WebViewActivity.class, page).setup().destroy();
		shadowOf(game).receiveResult(page, Activity.RESULT_CANCELED, null);
		return page.getStringExtra("url");
	}

	@Test
	public void localCurrencyIsThePriceOfTheMappedSkuTheStoreReturned() throws Exception {
		String[] skus = { "10", "20", "30", "40", "50", "60", "70", "yk", "80", "81", "82", "83", "84", "85", "67",
				"66", "68" };
		// The loop starts at 1, so sglms_10 is never offered and id 1 has no price; the sku at
		// index i is priced NT$i.
		for (int i = 1; i < skus.length; i++) {
			CometIabHelper.model().addProduct(sku("sglms_" + skus[i], "NT$" + i));
		}
		signIn();
		// The price for id 2 appearing marks the store list as loaded.
		await(() -> !unity.getLocalCurrency(2).isEmpty());
		for (int i = 1; i < skus.length; i++) {
			// Indexes 1 to 6 map to ids 2 to 7; from index 7 the id is 9993 + i, so "yk" is 10000
			// and "68" (index 16) is 10009, which leaves 10010 beyond the list.
			assertEquals("NT$" + i, unity.getLocalCurrency(i < 7 ? i + 1 : 9993 + i));
		}
		assertEquals("", unity.getLocalCurrency(1));
		assertEquals("", unity.getLocalCurrency(10010));
	}

	@Test
	public void unityPayGoesToTheStoreOrThroughThePayOptions() throws Exception {
		signIn();
		UnityPlayer.messages.clear();
		// Id 10008 is 9993 + 15, the index of "66", and the mark joins the last two arguments as
		// 3_1001; with no store, the log names that sku and the cover message still arrives.
		unity.pay(10008, 1, "1001", "3");
		await(() -> UnityPlayer.messages.contains(COVER));
		assertTrue(ShadowLog.getLogsForTag("PassportIabHelper").stream()
				.anyMatch(l -> l.msg.equals("pay sglms_66 (3_1001): the store is not here")));

		PassportServer.thirdPay = 1;
		signIn(game);
		// 0 stands for cancelling the options dialog instead of pressing a button; every path must
		// end with the cover message.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, 0 }) {
			UnityPlayer.messages.clear();
			unity.dopay(1, 1, "1001", "3", "x");
			idle();
			AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
			if (button == 0) {
				options.cancel();
			} else {
				options.getButton(button).performClick();
			}
			idle();
			if (button == DialogInterface.BUTTON_NEUTRAL) {
				assertTrue(closePage().startsWith("http://pay.passport.example/charge.ashx?t=YOUR_APP_ID&s=1&mark=3_1001_x"));
			}
			await(() -> UnityPlayer.messages.contains(COVER));
		}
	}

	@Test
	public void payShowsTheInventoryOrTheChargePage() throws Exception {
		PassportServer.products = "[{\"productId\":\"sglms_10\",\"price\":\"NT$30\"}]";
		signIn();
		CometPassport.model().pay(game, "3", 60, 30.0, "3_1001", 1, payer);
		ListView list = shop();
		// Each item shows the sku and the price separated by two spaces.
		assertEquals("sglms_10  NT$30", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		await(() -> calls.contains("cancelled 3_1001"));

		// payWithProducts lists the JSON it is given rather than PassportServer.products.
		CometPassport.model().payWithProducts(game, "3", "m2", 1, "[{\"productId\":\"sglms_20\",\"price\":\"NT$60\"}]",
				payer);
		assertEquals("sglms_20  NT$60", shop().getItemAtPosition(0));

		PassportServer.thirdPay = 2;
		signIn(game);
		// Expected charge query for each pass: s is the server argument, and mark and level are
		// the pay arguments.
		String[] charges = { "s=3&mark=3_1001&level=1", "s=4&mark=m4&level=2" };
		for (int i = 0; i < charges.length; i++) {
			if (i == 0) {
				CometPassport.model().pay(game, "3", 60, 30.0, "3_1001", 1, payer);
			} else {
				CometPassport.model().payWithProducts(game, "4", "m4", 2, "[]", payer);
			}
			// With thirdPay 2, both calls open /api/login, whose base64 data carries the fuid and
			// a continue link that wraps the encoded charge URL.
			Uri url = Uri.parse(closePage());
			assertEquals("/api/login", url.getPath());
			JSONObject data = new JSONObject(new String(Base64.decode(url.getQueryParameter("data"), Base64.DEFAULT), "UTF-8"));
			assertEquals(PassportHelper.model(game).m_fuid, data.getString("fuid"));
			assertEquals("http://user.passport.example/go?url="
					+ Uri.encode("http://pay.passport.example/charge.ashx?t=YOUR_APP_ID&" + charges[i]),
					data.getString("continue"));
		}
		// passportThirdPay opens the charge page directly, without the login hop.
		CometPassport.model().passportThirdPay(game, "5", 0, 0.0, "m5", 3, payer);
		assertTrue(closePage().startsWith("http://pay.passport.example/charge.ashx?t=YOUR_APP_ID&s=5&mark=m5&level=3"));
		assertEquals(List.of("cancelled 3_1001", "paid 3_1001", "paid m4"), calls.subList(0, 3));
		// The fourth callback is a payment whose mark is not checked.
		assertTrue(calls.size() == 4 && calls.get(3).startsWith("paid "));
	}

	@Test
	public void storeCallsEndUnpaidAndTellTheirDelegates() throws Exception {
		signIn();
		CometPassport passport = CometPassport.model();
		// payCancelled reaches the Runnable given to googlePay again, so it logs a second "google
		// cancelled".
		passport.googlePay(game, "1", "sglms_10", "p1", () -> calls.add("google cancelled"));
		passport.passportGooglePay(game, "3", "sglms_30", "m3", payer);
		passport.exchange(game, "sglms_50", "m5", "order-5", payer);
		passport.payCancelled();
		passport.passportPayCancelled("m6");
		assertEquals(List.of("google cancelled", "cancelled m3", "cancelled m5", "google cancelled", "cancelled m6"), calls);
	}

	@Test
	public void thirdInventoryIsTheServersProductList() throws Exception {
		// An empty reply and a malformed reply both give the no-argument callback; waiting for a
		// new entry keeps each answer paired with its list.
		for (String list : new String[] { "[{\"productId\":\"t_1\",\"price\":\"$1\"}]", "", "{broken" }) {
			PassportServer.inventory = list;
			int before = calls.size();
			CometPassport.model().getThirdInventory(game, "YOUR_APP_ID", shelf);
			await(() -> calls.size() > before);
		}
		assertEquals(List.of("t_1 $1", "none", "none"), calls);
	}

	@Test
	public void adExchangeTellsTheDelegateAndClosesTheInventory() throws Exception {
		signIn();
		CometPassport.model().payWithProducts(game, "3", "m", 1, "[]", payer);
		Activity shop = next(game);
		// The exchange is reported to the payer passed to payWithProducts above.
		CometPassport.model().adExchange("ad-7", "50", "video");
		await(() -> calls.contains("ad ad-7 50"));
		assertEquals("兌換成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.isFinishing());
	}
}
