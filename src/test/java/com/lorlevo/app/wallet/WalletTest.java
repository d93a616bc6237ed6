/*
 * Robolectric tests of the wallet screen that open it through the app's drawer and check the
 * result both on screen and in StubServer's member and order records. Each test creates its own
 * member with newMember, and the orders and coins helpers look that member up again on every call,
 * so they always see the latest server state. When a test needs other server settings (recharge
 * rights, pay type, balance), it changes them with StubServer.setField before the wallet opens.
 * The paid purchase test binds a local billing service that records the SKU the app asks for and
 * signs a purchase record with a fresh RSA key. The public half of that key is given to
 * StubServer, and the signed record is fed back to the wallet as its activity result.
 */
package com.lorlevo.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.lorlevo.app.activity.ChoosePayTypeActivity;
import com.lorlevo.app.activity.InputPhoneNumberActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyPurchasingListActivity;
import com.lorlevo.app.activity.RecordActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.activity.WebViewActivity;
import com.lorlevo.app.profile.MenuTestCase;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The wallet, buying coins, free coins and tasks, the refreshed balance. */
public class WalletTest extends MenuTestCase {

	/**
	 * Logs in with the shared test password and opens the wallet from the drawer. It returns only
	 * once the list holds three packages, so callers can tap any of rows 0 to 2 without racing the
	 * package load.
	 */
	private static VoucherCenterActivity openWallet(String email) {
		VoucherCenterActivity wallet = fromDrawer(startLoggedIn(email, "secret1"), "Wallet", VoucherCenterActivity.class);
		ListView list = wallet.findViewById(R.id.listView);
		waitFor("the packages", () -> list.getAdapter().getCount() == 3);
		return wallet;
	}

	private static void tapPackage(Activity wallet, int position) {
		tapRow(wallet.findViewById(R.id.listView), position);
	}

	/**
	 * Scans every order record and keeps those whose member_id equals the member's current id. An
	 * empty list means the server has created no order for that member yet.
	 */
	private static List<Map<String, Object>> orders(String email) {
		Object id = StubServer.memberByEmail(email).get("id");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> o : StubServer.items("order")) if (id.equals(o.get("member_id"))) out.add(o);
		return out;
	}

	/**
	 * The balance is the member's chat_point field. Casting to Number accepts whatever numeric
	 * type the record holds, including the int that the refresh test stores through setField.
	 */
	private static int coins(String email) {
		return ((Number) StubServer.memberByEmail(email).get("chat_point")).intValue();
	}

	@Test
	public void openTheWallet() {
		VoucherCenterActivity wallet = openWallet(newMember("Wal"));
		List<String> shown = rows(wallet.findViewById(R.id.listView));
		assertTrue(shown.toString(), shown.contains("300" + wallet.getString(R.string.text_coin)));
		// 200 is the starting balance of a new member, the figure the other tests add to (200 +
		// 300 = 500 after a purchase, 200 + 12 = 212 after a sign-in).
		assertEquals("200", ((TextView) wallet.findViewById(R.id.tv_chat_point)).getText().toString());
	}

	@Test
	public void theWalletClosesWithoutRechargeRights() {
		String email = newMember("Nor");
		// show_recharge is set to N before the screen opens, so the wallet must finish itself
		// while starting; that is all this test checks.
		StubServer.setField("member", (String) StubServer.memberByEmail(email).get("id"), "show_recharge", "N");
		VoucherCenterActivity wallet = fromDrawer(startLoggedIn(email, "secret1"), "Wallet", VoucherCenterActivity.class);
		assertTrue(wallet.isFinishing());
	}

	@Test
	public void aPlayPurchaseStaysUnpaid() {
		String email = newMember("Unp");
		VoucherCenterActivity wallet = openWallet(email);
		tapPackage(wallet, 0);
		waitFor("the order", () -> orders(email).size() == 1);
		// Idling the main looper runs whatever the app queued after creating the order, so the
		// checks below see the final state: the order is still unpaid and the balance is still the
		// starting 200.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("N", orders(email).get(0).get("paid"));
		assertEquals(200, coins(email));
	}

	/** Stands in for a Play account that pays: a test-only billing service that signs what it sells. */
	static final class PaidPlay extends IInAppBillingService.Stub {
		/**
		 * One key pair per instance; the test hands its public half to StubServer so that the
		 * signature made in result() can be checked against it.
		 */
		final KeyPair keys;
		/**
		 * SKU of the last getBuyIntent call. It stays null until the app asks to buy, which is
		 * what the test waits on before sending the purchase result.
		 */
		String bought;

		PaidPlay() throws Exception {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			keys = g.generateKeyPair();
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// 0 is the billing success code, so the app treats billing as supported.
			return 0;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			bought = sku;
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			// The buy intent is an empty immutable PendingIntent and carries no purchase; the
			// purchase data reaches the app only through the Intent built by result().
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(),
					PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String token) {
			// Every consume succeeds.
			return 0;
		}

		Intent result() throws Exception {
			// JSON purchase record for the last bought SKU, with token "tok-" plus that SKU and
			// purchaseState 0; for a SKU x the token is tok-x. If called before getBuyIntent, the
			// SKU is the text null. The UTF-8 bytes of this exact string are what gets signed, so
			// the verifier must see it unchanged.
			String data = "{\"productId\":\"" + bought + "\",\"purchaseToken\":\"tok-" + bought + "\",\"purchaseState\":0}";
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(keys.getPrivate());
			s.update(data.getBytes("UTF-8"));
			return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(s.sign()));
		}
	}

	@Test
	public void aPaidPlayPurchaseCreditsCoinsAndShowsInTheHistory() throws Exception {
		PaidPlay play = new PaidPlay();
		// The public key is passed as Base64 of getEncoded, which for an RSA public key is its
		// X.509 encoding, so the server can verify the SHA1withRSA signature from result().
		StubServer.setPlayPublicKey(Base64.getEncoder().encodeToString(play.keys.getPublic().getEncoded()));
		// Binding with the Play billing action and package now connects to play. Because play is
		// itself an IInAppBillingService, the stub asInterface hands it back unchanged instead of
		// the unpaid answerer.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), play);
		String email = newMember("Pay");
		VoucherCenterActivity wallet = openWallet(email);
		tapPackage(wallet, 0);
		waitFor("the buy intent", () -> play.bought != null);
		// Delivers the signed purchase as a RESULT_OK result for request code 1001, in place of a
		// real Play purchase screen.
		shadowOf(wallet).callOnActivityResult(1001, Activity.RESULT_OK, play.result());
		waitFor("the credit", () -> wallet.getString(R.string.text_pay_success).equals(ShadowToast.getTextOfLatestToast()));
		// 200 starting coins plus the 300 of package 0 make 500.
		assertEquals(500, coins(email));
		wallet.findViewById(R.id.btn_purchasing_list).performClick();
		MyPurchasingListActivity history = follow(MyPurchasingListActivity.class);
		waitFor("the order", () -> texts(history.getWindow().getDecorView()).toString().contains("300 coins"));
	}

	@Test
	public void anotherPaymentTypeOpensThePaymentPage() {
		String email = newMember("Atm");
		// With payway set to Y, tapping a package must lead to ChoosePayTypeActivity, as the
		// follow below expects.
		StubServer.setField("member", (String) StubServer.memberByEmail(email).get("id"), "payway", "Y");
		VoucherCenterActivity wallet = openWallet(email);
		tapPackage(wallet, 1);
		ChoosePayTypeActivity choose = follow(ChoosePayTypeActivity.class);
		choose.findViewById(R.id.btn_pay).performClick();
		WebViewActivity page = follow(WebViewActivity.class);
		String no = (String) orders(email).get(0).get("no");
		// The payment page's URL must carry the order number the server created, while the order
		// itself stays unpaid.
		assertTrue(page.getIntent().getStringExtra("URL").contains(no));
		assertEquals("N", orders(email).get(0).get("paid"));
	}

	@Test
	public void thePromoLinkOpensTheOffer() {
		VoucherCenterActivity wallet = openWallet(newMember("Pro"));
		wallet.findViewById(R.id.tv_preferential_v2).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://app.talkhub.example/promo", view.getDataString());
	}

	@Test
	public void dailySignInGivesCoinsOncePerDay() {
		String email = newMember("Sig");
		VoucherCenterActivity wallet = openWallet(email);
		wallet.findViewById(R.id.btn_play_video).performClick();
		// tv_dialogMsg, in the dialog opened by btn_play_video, leads to the sign-in dialog. The
		// wait below lets the sign-in state load before the button text is checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMsg).performClick();
		android.app.Dialog signIn = ShadowDialog.getLatestDialog();
		TextView ok = signIn.findViewById(R.id.btn_ok);
		waitFor("the sign-in state", () -> ok.getText().toString().equals(wallet.getString(R.string.dialog_sign_in)));
		ok.performClick();
		// A sign-in gives 12 coins, so 200 becomes 212. The second tap on the same button must be
		// refused with a toast and leave the balance at 212.
		waitFor("the coins", () -> wallet.getString(R.string.text_collect_coin_success, 12).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(212, coins(email));
		ok.performClick();
		waitFor("the refusal", () -> "You already signed in today".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(212, coins(email));
	}

	@Test
	public void earningTasksOpenRecordingAndThePhoneGift() {
		// RECORD_AUDIO is granted first so that the recording task can open RecordActivity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		VoucherCenterActivity wallet = openWallet(newMember("Tsk"));
		wallet.findViewById(R.id.btn_play_video).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMsg2).performClick();
		assertNotNull(follow(RecordActivity.class));
		// The task dialog is opened again for the second task: tv_dialogMsg2 leads to recording,
		// and tv_dialogMsg4 leads to the phone number gift.
		wallet.findViewById(R.id.btn_play_video).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMsg4).performClick();
		assertNotNull(follow(InputPhoneNumberActivity.class));
	}

	@Test
	public void theBalanceIsRefreshedOnResume() {
		String email = newMember("Ref");
		MainActivity main = startLoggedIn(email, "secret1");
		// The balance changes after login but before the wallet opens, so the 345 can only come
		// from a fresh fetch by the wallet, not from the balance that login loaded.
		StubServer.setField("member", (String) StubServer.memberByEmail(email).get("id"), "chat_point", 345);
		VoucherCenterActivity wallet = fromDrawer(main, "Wallet", VoucherCenterActivity.class);
		TextView balance = wallet.findViewById(R.id.tv_chat_point);
		waitFor("the new balance", () -> {
			// Each poll advances the main looper by 300 ms, so delayed work posted by the wallet
			// can run before the text is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return balance.getText().toString().equals("345");
		});
	}
}
