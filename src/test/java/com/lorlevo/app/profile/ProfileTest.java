/*
 * Tests the profile pages reached from the drawer, each starting from members seeded in StubServer
 * and a fresh login. openProfile waits until the profile shows the member's nick before a test
 * goes on. pick drives SingleChooseActivity with clickUntil, tapRow and returnResult from
 * MenuTestCase, since the chooser opens only after its data arrives and its result is handed back
 * by the test. Each test then asserts on the next started activity or waits until StubServer's
 * tables show the change.
 */
package com.lorlevo.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.EditPersonalInformationActivity;
import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.activity.IdentityExplainActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyAttentionActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.PersonalInformationActivity;
import com.lorlevo.app.activity.SingleChooseActivity;
import com.lorlevo.app.activity.UploadPictureActivity;
import com.lorlevo.app.activity.WhoAttentionMeActivity;
import com.lorlevo.app.activity.WhoListenMeActivity;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/** My profile and stats, editing it, my photos, who listened to or follows me, whom I follow, my featured page, marking a member seen. */
public class ProfileTest extends MenuTestCase {

	private static PersonalInformationActivity openProfile(MainActivity main, String nick) {
		PersonalInformationActivity me = fromDrawer(main, "My profile", PersonalInformationActivity.class);
		TextView tv = me.findViewById(R.id.tv_nick);
		// Only the end of tv_nick is compared, so any text shown before the nick is ignored.
		waitFor("my profile", () -> tv.getText().toString().endsWith(nick));
		return me;
	}

	@Test
	public void myProfileShowsMyIncomeByType() {
		String email = newMember("Pia");
		// A gift of 90 from another member must appear in the gift income field as the amount, a
		// line break and the coin label.
		post("api_main/sendGift", "m", newMember("Fan"), "p", "secret1", "userid2", id(email), "amount", "90");
		PersonalInformationActivity me = openProfile(startLoggedIn(email, "secret1"), "Pia");
		assertEquals("90\n" + me.getString(R.string.text_coin), ((TextView) me.findViewById(R.id.tv_gift_chatpoint)).getText().toString());
	}

	@Test
	public void editMyProfileWithThePickers() {
		String email = newMember("Eda");
		PersonalInformationActivity me = openProfile(startLoggedIn(email, "secret1"), "Eda");
		EditPersonalInformationActivity edit = clickUntil(me.findViewById(R.id.btn_complete), EditPersonalInformationActivity.class);
		EditText nick = edit.findViewById(R.id.et_nick);
		// An empty nick must be refused with a toast, and the edit screen stays open for the next
		// attempt.
		nick.setText("");
		edit.findViewById(R.id.btn_complete).performClick();
		assertEquals(edit.getString(R.string.text_prompt_nick), ShadowToast.getTextOfLatestToast());
		nick.setText("Edda");
		// Rows are zero-based while the stored ids come out one higher: row 1 must save country_id
		// 2 and row 2 occupation_id 3.
		pick(edit, R.id.tv_country, 1);
		pick(edit, R.id.tv_work, 2);
		// The identity explanation opens from the edit screen, which stays usable for the save
		// that follows.
		edit.findViewById(R.id.btn_identityExplain).performClick();
		assertNotNull(follow(IdentityExplainActivity.class));
		edit.findViewById(R.id.btn_complete).performClick();
		// Saving finishes the edit screen; only after that are the stored fields checked.
		waitFor("the saved profile", () -> edit.isFinishing());
		Map<String, Object> m = StubServer.memberByEmail(email);
		assertEquals("Edda", m.get("nickname"));
		assertEquals("2", String.valueOf(m.get("country_id")));
		assertEquals("3", String.valueOf(m.get("occupation_id")));
		// Once the edit result is delivered, the profile screen must show the new nick.
		returnResult(edit, me);
		assertTrue(((TextView) me.findViewById(R.id.tv_nick)).getText().toString().endsWith("Edda"));
	}

	private static void pick(Activity edit, int field, int position) {
		SingleChooseActivity choose = clickUntil(edit.findViewById(field), SingleChooseActivity.class);
		ListView list = choose.findViewById(R.id.listView);
		// Waits until the chooser's list holds a row at the requested position before tapping it.
		waitFor("the choices", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		tapRow(list, position);
		returnResult(choose, edit);
	}

	@Test
	public void uploadAndDeleteAPhoto() throws Exception {
		// With the camera permission denied, the first item of the picture dialog must lead to a
		// gallery request.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		String email = newMember("Pho");
		PersonalInformationActivity me = openProfile(startLoggedIn(email, "secret1"), "Pho");
		me.findViewById(R.id.img_picture).performClick();
		UploadPictureActivity up = follow(UploadPictureActivity.class);
		up.findViewById(R.id.img_picture2).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // the gallery, without the camera
		// nextStarted takes the next intent the app started, so each check here consumes one.
		assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		up.findViewById(R.id.img_picture2).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(1); // take a photo: the camera stand-in, then the system crop
		Intent camera = nextStarted();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// Answering the capture with RESULT_OK must make the screen ask for the system crop next.
		shadowOf(up).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Writes a 372 by 372 JPEG at AppContext.mCropFile before the crop result arrives, so the
		// screen finds a cropped file to upload.
		try (FileOutputStream out = new FileOutputStream(AppContext.mCropFile)) {
			Bitmap.createBitmap(372, 372, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(up).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The picture from the second slot must appear as a photo row for the member with seq "2".
		waitFor("the upload", () -> StubServer.items("photo").stream().anyMatch(p -> id(email).equals(p.get("member_id"))
				&& "2".equals(String.valueOf(p.get("seq")))));
		up.findViewById(R.id.img_picture2).performClick();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, again.getListView().getAdapter().getCount()); // now with "delete"
		// Item 2 is the delete entry, present only once the slot holds a photo.
		shadowOf(again).clickOnItem(2);
		waitFor("the delete", () -> StubServer.items("photo").stream().noneMatch(p -> id(email).equals(p.get("member_id"))
				&& "2".equals(String.valueOf(p.get("seq")))));
	}

	@Test
	public void whoFollowsMeAndWhoListened() throws Exception {
		String email = newMember("Fol");
		String fan = newMember("Fanny");
		post("api_main/insertFavorite", "m", fan, "p", "secret1", "userid2", id(email));
		// A third member logs a 5-second listen to a record uploaded for the profile owner, so the
		// owner has one listener.
		post("api_recorder/insertRecordListen", "m", newMember("Lena"), "p", "secret1", "record_id", uploadRecord(email, "Hi"), "duration", "5");
		MainActivity main = startLoggedIn(email, "secret1");
		WhoAttentionMeActivity followers = fromDrawer(main, "Who likes me", WhoAttentionMeActivity.class);
		ListView list = followers.findViewById(R.id.listView);
		waitFor("my follower", () -> rows(list).contains("Fanny"));
		// ListView positions count header views, so the first data row sits at the header count.
		tapRow(list, list.getHeaderViewsCount());
		assertEquals(id(fan), follow(OtherCentreActivity.class).getIntent().getStringExtra("userId"));
		// The listener list is opened from the same main screen after the follower check.
		WhoListenMeActivity listeners = fromDrawer(main, "Who listened to me", WhoListenMeActivity.class);
		ListView heard = listeners.findViewById(R.id.listView);
		waitFor("my listener", () -> rows(heard).contains("Lena"));
	}

	@Test
	public void editMyFeaturedPage() throws Exception {
		String email = newMember("Fin");
		StubServer.setField("record", uploadRecord(email, "Loved"), "likes", 3); // liked enough to be featured
		MainActivity main = startLoggedIn(email, "secret1");
		// The avatar opens the drawer, and its head area leads to the member's featured page.
		main.findViewById(R.id.img_head).performClick();
		main.findViewById(R.id.layout_menu_head).performClick();
		FMFineDetailActivity page = follow(FMFineDetailActivity.class);
		// The edit bar must be visible on one's own page; its picture and edit buttons must open
		// the picture upload and profile screens.
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_edit).getVisibility());
		page.findViewById(R.id.imageView).performClick();
		assertNotNull(follow(UploadPictureActivity.class));
		page.findViewById(R.id.btn_edit).performClick();
		assertNotNull(follow(PersonalInformationActivity.class));
	}

	@Test
	public void listeningToAnIntroMarksTheMemberSeen() {
		String email = newMember("See");
		String voy = newMember("Voy");
		for (String e : new String[]{email, voy}) { // both have an approved voice introduction
			StubServer.setField("member", id(e), "voice", "intro.mp3");
			StubServer.setField("member", id(e), "voice_status", 2);
		}
		// Registers the intro file with ShadowMediaPlayer as 20000 ms long with no preparation
		// delay, so playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://app.audiodate.example/files/intro.mp3"),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
		post("api_main/insertFavorite", "m", voy, "p", "secret1", "userid2", id(email));
		// The second member follows the first, so the first member reaches the second's profile
		// from the follower list.
		WhoAttentionMeActivity fans = fromDrawer(startLoggedIn(email, "secret1"), "Who likes me", WhoAttentionMeActivity.class);
		ListView list = fans.findViewById(R.id.listView);
		waitFor("the fan", () -> rows(list).contains("Voy"));
		tapRow(list, list.getHeaderViewsCount());
		OtherCentreActivity profile = follow(OtherCentreActivity.class);
		waitFor("the profile", () -> texts(profile.getWindow().getDecorView()).toString().contains("Voy"));
		// The listen button is looked up in the layout first, then inside the view held in the
		// private menuView1 field.
		View listen = profile.findViewById(R.id.btn_listenMe);
		(listen != null ? listen : ((View) ReflectionHelpers.getField(profile, "menuView1")).findViewById(R.id.btn_listenMe)).performClick();
		waitFor("the seen mark", () -> {
			// Each poll runs a second of main looper time so playback and the request that follows
			// it can proceed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// A seen row must record the listener in a and the member listened to in b.
			return StubServer.items("seen").stream().anyMatch(x -> id(email).equals(x.get("a")) && id(voy).equals(x.get("b")));
		});
	}

	@Test
	public void followingNobodySaysSo() {
		MyAttentionActivity following = fromDrawer(startLoggedIn(newMember("Nob"), "secret1"), "Following", MyAttentionActivity.class);
		LoadingStateLayout state = following.findViewById(R.id.loadingStateLayout);
		// NODATA in the loading state layout marks an empty list, and the layout must stay visible
		// to show it.
		waitFor("the empty list", () -> state.getErrorState() == LoadingStateLayout.NODATA);
		assertEquals(View.VISIBLE, state.getVisibility());
	}

	@Test
	public void unfollowSomeoneIFollow() {
		String email = newMember("Att");
		String star = newMember("Star");
		post("api_main/insertFavorite", "m", email, "p", "secret1", "userid2", id(star));
		MyAttentionActivity following = fromDrawer(startLoggedIn(email, "secret1"), "Following", MyAttentionActivity.class);
		ListView list = following.findViewById(R.id.listView);
		waitFor("whom I follow", () -> rows(list).contains("Star"));
		following.onMenuItemClick(0, null, 0); // the swipe menu's delete
		// Waits until no follow row has the member in a.
		waitFor("the unfollow", () -> StubServer.items("follow").stream().noneMatch(f -> id(email).equals(f.get("a"))));
	}
}
