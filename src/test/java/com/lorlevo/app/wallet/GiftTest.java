/*
 * Shows that a gift another member sends appears in the receiver's gift list, that tapping it
 * opens the giver's profile, and that gifts sent from that profile use the sender's coins.
 * giverProfile sets up each case: it makes the gift through a direct post and then goes through
 * the screens. giftButton finds the button in the profile's own view tree or, failing that, in the
 * view held in its menuView2 field.
 */
package com.lorlevo.app.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.lorlevo.app.activity.MyGiftsActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.profile.MenuTestCase;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Gifts I received, and a gift sent from a profile (reached from a received gift). */
public class GiftTest extends MenuTestCase {

	/** Bob gives the new member a gift; she opens her gifts and taps his to open his profile. */
	private static OtherCentreActivity giverProfile(String email) {
		String bob = newMember("Bob");
		post("api_main/sendGift", "m", bob, "p", "secret1", "userid2", id(email), "amount", "150");
		MyGiftsActivity gifts = fromDrawer(startLoggedIn(email, "secret1"), "My gifts", MyGiftsActivity.class);
		ListView list = gifts.findViewById(R.id.listView);
		// The gift list loads asynchronously, so the wait holds until a row reads "Received 150
		// coins".
		waitFor("the gift", () -> rows(list).contains("Received 150 coins"));
		// Header rows come first in a ListView, so the header count is the position of the first
		// gift row.
		tapRow(list, list.getHeaderViewsCount());
		OtherCentreActivity profile = follow(OtherCentreActivity.class);
		assertEquals(id(bob), profile.getIntent().getStringExtra("userId"));
		waitFor("the profile", () -> texts(profile.getWindow().getDecorView()).toString().contains("Bob"));
		return profile;
	}

	private static View giftButton(OtherCentreActivity profile) {
		View b = profile.findViewById(R.id.btn_gift);
		// When btn_gift is not in the activity's own view tree, it is read from the view stored in
		// the menuView2 field through reflection.
		return b != null ? b : ((View) org.robolectric.util.ReflectionHelpers.getField(profile, "menuView2")).findViewById(R.id.btn_gift);
	}

	@Test
	public void giftsIReceivedLeadToTheGiver() {
		giverProfile(newMember("Gia"));
	}

	@Test
	public void aGiftNeedsEnoughCoins() {
		OtherCentreActivity profile = giverProfile(newMember("Low"));
		giftButton(profile).performClick();
		// A brand-new member's coins are not set here, and the gift is refused with prompt2.
		assertEquals(profile.getString(R.string.text_gift_prompt2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendAGiftFromAProfile() {
		String email = newMember("Ric");
		StubServer.setField("member", id(email), "chat_point", 400);
		OtherCentreActivity profile = giverProfile(email);
		giftButton(profile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		waitFor("the gift", () -> profile.getString(R.string.btn_send_gift_prompt).equals(ShadowToast.getTextOfLatestToast()));
		// 400 − 220 = 180 coins are taken from the sender for the gift.
		assertEquals(220, ((Number) StubServer.memberByEmail(email).get("chat_point")).intValue());
	}
}
