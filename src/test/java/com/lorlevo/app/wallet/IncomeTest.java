/*
 * Covers the income screen: earnings from a received gift, setting a payout account, withdrawing,
 * the withdrawal history and exchanging earnings for coins. Earnings come either from a real gift,
 * through earner, or from fields set directly on the StubServer. openIncome reaches the screen
 * from the drawer and waits until the total is shown. Server-side changes made after a screen has
 * loaded are picked up only by opening the screen again, as the withdraw test does.
 */
package com.lorlevo.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlevo.app.activity.ChoosePaymentActivity;
import com.lorlevo.app.activity.ExchangeActivity;
import com.lorlevo.app.activity.ExtractHistoryActivity;
import com.lorlevo.app.activity.HowToGetIncomeActivity;
import com.lorlevo.app.activity.IncomeDetailActivity;
import com.lorlevo.app.activity.SetPaymentActivity;
import com.lorlevo.app.profile.MenuTestCase;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** Earnings, the payout account, withdrawing, its history, exchanging earnings and coins. */
public class IncomeTest extends MenuTestCase {

	/** A member who earned a gift of this many coins from another member. */
	private static String earner(String name, int gift) {
		String email = newMember(name);
		// Each call makes a fresh giver, so the earner's income comes only from this one gift.
		String giver = newMember("Giver");
		post("api_main/sendGift", "m", giver, "p", "secret1", "userid2", id(email), "amount", String.valueOf(gift));
		return email;
	}

	private static IncomeDetailActivity openIncome(String email) {
		IncomeDetailActivity income = fromDrawer(startLoggedIn(email, "secret1"), "Income", IncomeDetailActivity.class);
		TextView total = income.findViewById(R.id.tv_total);
		// The total fills in after the server answers, so the wait holds until its text is
		// non-empty.
		waitFor("the earnings", () -> total.getText().length() > 0);
		return income;
	}

	@Test
	public void seeMyEarnings() {
		IncomeDetailActivity income = openIncome(earner("Ear", 150));
		// The total puts a space before the coin word, while the today dialog below does not.
		assertTrue(((TextView) income.findViewById(R.id.tv_total)).getText().toString().endsWith("150 " + income.getString(R.string.text_coin)));
		income.findViewById(R.id.ll_income_today).performClick();
		Dialog today = ShadowDialog.getLatestDialog();
		TextView gifts = today.findViewById(R.id.tv_earnings_shouli);
		waitFor("today's gifts", () -> gifts.getText().toString().equals("150" + income.getString(R.string.text_coin)));
		income.findViewById(R.id.tv_howToGetIncome).performClick();
		HowToGetIncomeActivity how = follow(HowToGetIncomeActivity.class);
		assertTrue(((TextView) how.findViewById(R.id.tv_text)).getText().toString().startsWith("Earnings come from calls"));
	}

	@Test
	public void setThePayoutAccount() {
		String email = earner("Acc", 50);
		IncomeDetailActivity income = openIncome(email);
		income.findViewById(R.id.tv_getaccount_empty).performClick();
		ChoosePaymentActivity choose = follow(ChoosePaymentActivity.class);
		choose.findViewById(R.id.btn_complete).performClick();
		SetPaymentActivity set = follow(SetPaymentActivity.class);
		set.findViewById(R.id.btn_complete).performClick();
		// An empty account is rejected with a toast before anything is saved.
		assertEquals(set.getString(R.string.text_payment_account_empty), ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.et_account)).setText("ann@pay.example");
		set.findViewById(R.id.btn_complete).performClick();
		// The set screen finishes once the server has saved the account.
		waitFor("the saved account", () -> set.isFinishing());
		assertEquals("ann@pay.example", StubServer.memberByEmail(email).get("pay_account"));
		// Results are handed back in order: first from the set screen to the choose screen, then
		// from the choose screen to income, which then updates its account label.
		returnResult(set, choose);
		returnResult(choose, income);
		assertEquals("Payout account: paypal",
				((TextView) income.findViewById(R.id.tv_getaccount_empty)).getText().toString());
	}

	@Test
	public void withdrawNeedsAnAccountThenPaysOut() {
		String email = earner("Wdr", 80);
		IncomeDetailActivity income = openIncome(email);
		income.findViewById(R.id.btn_extract).performClick();
		// Without a payout account, a withdrawal is refused with a toast.
		assertEquals(income.getString(R.string.text_getaccount_empty), ShadowToast.getTextOfLatestToast());
		StubServer.setField("member", id(email), "pay_current", "paypal");
		StubServer.setField("member", id(email), "pay_account", "w@pay.example");
		// The account fields were set on the server after the first screen loaded, so the income
		// screen is opened again to read them.
		income = openIncome(email);
		income.findViewById(R.id.btn_extract).performClick();
		waitFor("the payout", () -> StubServer.items("withdraw").stream().anyMatch(w -> id(email).equals(w.get("member_id"))));
		// Withdrawing moves all 80 earned coins out of chat_point_profit, which leaves 0.
		assertEquals(0, ((Number) StubServer.memberByEmail(email).get("chat_point_profit")).intValue());
		TextView waiting = income.findViewById(R.id.tv_withdrawal_amounting);
		waitFor("the waiting amount", () -> waiting.getText().toString().startsWith("80 "));
	}

	@Test
	public void withdrawalHistory() {
		String email = earner("His", 70);
		StubServer.setField("member", id(email), "pay_current", "wechat");
		// The withdrawal is made through a direct post, so the history already holds it when the
		// screen opens.
		post("api_me/do_withdraw", "m", email, "p", "secret1");
		IncomeDetailActivity income = openIncome(email);
		income.findViewById(R.id.tv_getincome_list).performClick();
		ExtractHistoryActivity history = follow(ExtractHistoryActivity.class);
		waitFor("the withdrawal", () -> texts(history.getWindow().getDecorView()).contains("$ 70 USD"));
		assertTrue(texts(history.getWindow().getDecorView()).contains("wechat"));
	}

	@Test
	public void exchangeEarningsToCoverADebt() {
		String email = newMember("Exc");
		for (Object[] f : new Object[][]{{"chat_point", -100}, {"chat_point_profit", 30000}, {"pay_current", "paypal"}})
			StubServer.setField("member", id(email), (String) f[0], f[1]);
		IncomeDetailActivity income = openIncome(email);
		income.findViewById(R.id.btn_extract).performClick();
		// With these values the withdraw button brings up a dialog, and btn_right on it leads to
		// the exchange screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		ExchangeActivity exchange = follow(ExchangeActivity.class);
		TextView coins = exchange.findViewById(R.id.tv_surplus_chatpoint);
		waitFor("the amounts", () -> coins.getText().toString().equals("-100"));
		View toCoins = exchange.findViewById(R.id.btn_exchangeLiaotianka);
		// Each down and up pair counts as one tap, and the 150 taps take the coins from −100 to
		// 50.
		for (int i = 0; i < 150; i++) {
			long t = SystemClock.uptimeMillis();
			toCoins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
			toCoins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		assertEquals("50", coins.getText().toString());
		exchange.findViewById(R.id.btn_complete).performClick();
		waitFor("the exchange", () -> exchange.isFinishing());
		Map<String, Object> m = StubServer.memberByEmail(email);
		assertEquals(50, ((Number) m.get("chat_point")).intValue());
		// The exchange takes the 150 units out of earnings: 30000 − 150 = 29850.
		assertEquals(29850, ((Number) m.get("chat_point_profit")).intValue());
	}
}
