/*
 * Runs chats started from the member list: paid and free chats, text, gift stickers, camera
 * pictures, and voice messages both sent and played. The other member acts through StubServer and
 * IM calls, and her IM history shows what reached her. Coin movements are checked on the server
 * records, in her profit and in AppContext's cached user. Voice recordings are made by writing the
 * recording file while the talk button is held, as no microphone is present.
 */
package com.lorlevo.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.ChatActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.ShowBigImage;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.zoomimage.HackyViewPager;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.SendChatGiftDialog;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.fragment.ChatListFragment;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.thevoicelover2.app.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import org.robolectric.shadows.ShadowToast;

/** Chats, from the member list on, with the other member acting through the backend. */
public class ChatTest extends ChatTestCase {

	/** Logs a man in and opens the chat with a woman whose messages cost rate coins, confirming the price. */
	private ChatActivity openPaidChat(String man, String woman, String herNick) {
		// The chat button on her row shows her per-message price, set by msg_charge_rate on her
		// record, before the chat opens.
		MainActivity main = startLoggedIn(man, "secret1");
		memberRow(main, herNick).findViewById(R.id.btn_tradio).performClick();
		assertEquals("Each message to this member costs 10 coins", dialogText(Button2Dialog.class));
		// btn_right accepts the price, and ChatActivity opens.
		dialog(Button2Dialog.class).findViewById(R.id.btn_right).performClick();
		return follow(ChatActivity.class);
	}

	@Test
	public void startAPaidChatFromTheMemberList() {
		String herNick = nick("Ann");
		String her = member(herNick, "msg_charge", "Y", "msg_charge_rate", "10");
		ChatActivity chat = openPaidChat(member("Bob", "gender", "M", "chat_point", 500), her, herNick);
		// Her nickname among the window's texts shows the chat is with her.
		assertTrue(texts(chat.getWindow().getDecorView()).contains(herNick));
	}

	@Test
	public void sendATextMessage() {
		String herNick = nick("Ann");
		String her = member(herNick, "msg_charge", "Y", "msg_charge_rate", "10");
		String me = member("Bob", "gender", "M", "chat_point", 500);
		ChatActivity chat = openPaidChat(me, her, herNick);
		((EditText) chat.findViewById(R.id.et_content)).setText("Hello there");
		chat.findViewById(R.id.btn_chat_send).performClick();
		// One message at 10 coins takes 500 down to 490; the charge arrives asynchronously, so the
		// cached balance is checked until it matches.
		waitFor("the charge", () -> AppContext.getUserInfo().getChat_point() == 490);
		assertEquals(490, field(me, "chat_point"));
		assertEquals(10, field(her, "chat_point_profit"));
		// Her IM history of up to five entries must hold the text, which shows the message was
		// delivered as well as billed.
		assertTrue(im(her, "history", "target", id(me), "count", "5").contains("text=Hello there"));
		assertTrue(texts(chat.findViewById(R.id.listView)).contains("Hello there"));
	}

	@Test
	public void tooFewCoinsOffersATopUp() {
		String herNick = nick("Ann");
		member(herNick, "msg_charge", "Y", "msg_charge_rate", "10");
		// 5 coins are below the 10-coin rate, so the app offers a top-up instead of opening the
		// chat.
		MainActivity main = startLoggedIn(member("Bob", "gender", "M", "chat_point", 5), "secret1");
		memberRow(main, herNick).findViewById(R.id.btn_tradio).performClick();
		assertEquals("Not enough coins. Top up now?", dialogText(Button2Dialog.class));
		dialog(Button2Dialog.class).findViewById(R.id.btn_right).performClick();
		// Accepting the offer opens VoucherCenterActivity.
		startedNext(VoucherCenterActivity.class);
	}

	@Test
	public void blockedOrIdentityOneCannotChat() {
		String herNick = nick("Ann");
		String her = member(herNick);
		String me = member("Cid");
		MainActivity main = startLoggedIn(me, "secret1");
		// The row is loaded before she blocks him, so the block is only met when the button is
		// clicked.
		memberRow(main, herNick);
		// She blocks him through the API, using her own credentials.
		post("api_main/insertBlock", "m", her, "p", "secret1", "userid2", id(me));
		memberRowClick(main, herNick);
		assertEquals(main.getString(R.string.dialog_blockMe_msg), dialogText(Button1Dialog.class));

		// Identity 1 set on the cached user is refused with a toast, which is read at once without
		// waiting.
		AppContext.getUserInfo().setIdentity(1);
		memberRowClick(main, herNick);
		assertEquals("Your identity does not allow this. Change it in your profile.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void receiveAMessage() {
		String herNick = nick("Eve");
		String her = member(herNick);
		String me = member("Bob");
		MainActivity main = startLoggedIn(me, "secret1");
		// She sends a text over IM. The app shows the red dot, posts a notification titled with
		// her nickname and stores her in its local database.
		im(her, "send", "to", id(me), "type", "text", "text", "Are you there?");
		waitFor("the red dot", () -> main.findViewById(R.id.img_main_redpoint).getVisibility() == View.VISIBLE);
		NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(notes).getAllNotifications().size() > 0);
		assertEquals(herNick, shadowOf(shadowOf(notes).getAllNotifications().get(0)).getContentTitle().toString());
		// chatPartners reads that database directly and maps her id to her nickname.
		assertEquals(herNick, chatPartners(main, me).get(id(her)));
	}

	@Test
	public void theConversationListShowsUnreadChatsAndOpensThem() {
		String herNick = nick("Eve");
		String her = member(herNick);
		String me = member("Bob");
		MainActivity main = startLoggedIn(me, "secret1");
		im(her, "send", "to", id(me), "type", "text", "text", "Call me later");
		waitFor("the red dot", () -> main.findViewById(R.id.img_main_redpoint).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.btn_main_chattable).performClick();
		ListView list = fragment(main, ChatListFragment.class).getView().findViewById(R.id.listView);
		// The one-element array lets the lambda hand the found row out, since a lambda can only
		// capture locals that are effectively final.
		final View[] row = new View[1];
		waitFor("the conversation row", () -> {
			// Rows are rebuilt through getView on each check; the first row holding her nickname
			// is kept and clicked.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				if (texts(v).contains(herNick)) {
					row[0] = v;
					list.performItemClick(v, i, i);
					return true;
				}
			}
			return false;
		});
		// img_new on the row built before opening the chat marks it as unread.
		assertEquals(View.VISIBLE, row[0].findViewById(R.id.img_new).getVisibility());
		ChatActivity chat = follow(ChatActivity.class);
		waitFor("the message", () -> texts(chat.findViewById(R.id.listView)).contains("Call me later"));
		// Once the chat has been opened, her last message reports read=1.
		assertTrue(im(her, "history", "target", id(me), "count", "1").contains("read=1"));
	}

	/** Logs a woman in (her messages are free) and opens the chat with the member of this nickname from the list. */
	private ChatActivity openChat(String me, String herNick) {
		// No price dialog comes up here, because the members in these tests are made without
		// msg_charge.
		MainActivity main = startLoggedIn(me, "secret1");
		memberRow(main, herNick).findViewById(R.id.btn_tradio).performClick();
		return follow(ChatActivity.class);
	}

	@Test
	public void authoriseAChatPartner() {
		String herNick = nick("Fay");
		String her = member(herNick);
		String me = member("Gil");
		ChatActivity chat = openChat(me, herNick);
		chat.findViewById(R.id.btn_mainMore).performClick();
		// The more button opens a popup, and the authorise entry is found in its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_authorization).performClick();
		// Authorising writes one auth record and sends her an IM notice of type
		// msg_type_authorization.
		waitFor("the authorisation", () -> count("auth", id(me), id(her)) == 1);
		waitFor("the IM notice", () -> im(her, "history", "target", id(me), "count", "1").contains("msg=msg_type_authorization"));
		assertEquals(chat.getString(R.string.btn_authorization) + " done", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendAChatGiftSticker() {
		String herNick = nick("Fay");
		String her = member(herNick);
		String me = member("Gil", "chat_point", 1000);
		ChatActivity chat = openChat(me, herNick);
		chat.findViewById(R.id.btn_chat_gift).performClick();
		GridView grid = chat.findViewById(R.id.gridView);
		// The first sticker in the grid is picked, and its prompt shows the price of 180.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(chat.getString(R.string.text_imgPrompt, "180"), ((TextView) chat.findViewById(R.id.tv_imgPrompt)).getText().toString());
		chat.findViewById(R.id.img_big).performClick();
		dialog(SendChatGiftDialog.class).findViewById(R.id.button).performClick();
		waitFor("the gift", () -> count("gift", id(me), id(her)) == 1);
		assertEquals(180, field(her, "chat_point_profit"));
		// 1000 minus 180 leaves him 820, and she earns 180.
		assertEquals(820, field(me, "chat_point"));
		waitFor("the sticker message and its picture", () -> {
			String sent = im(her, "history", "target", id(me), "count", "2");
			// The gift reaches her as two messages, the gift notice and an image, hence a count of
			// 2.
			return sent.contains("msg=msg_type_gift_3") && sent.contains("type=image");
		});
	}

	@Test
	public void sendAPictureFromTheCamera() throws Exception {
		String herNick = nick("Fay");
		String her = member(herNick);
		String me = member("Gil");
		// The camera permission starts out denied, so the app has to ask for it, and grantAsked
		// answers that request as granted.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		ChatActivity chat = openChat(me, herNick);
		chat.findViewById(R.id.btn_chat_camera).performClick();
		waitFor("the camera permission request", () -> shadowOf(chat).getLastRequestedPermission() != null);
		grantAsked(chat, Manifest.permission.CAMERA);
		waitFor("the picture choice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// Item 1 of the picture choice starts an image capture for a result.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The JPEG is written into the file the app gave the camera before RESULT_OK is returned,
		// since nothing else fills that file.
		Files.write(AppContext.mCameraFile.toPath(), jpeg());
		shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
		waitFor("the picture message", () -> im(her, "history", "target", id(me), "count", "1").contains("type=image"));
		waitFor("the message record", () -> count("message", id(me), id(her)) == 1);
		// The server's message record sent by him, with his id under a, must have type image.
		assertEquals("image", StubServer.items("message").stream().filter(m -> id(me).equals(m.get("a"))).findFirst().get().get("type"));
	}

	@Test
	public void openAChatPicturePlayAVoiceMessageAndOpenTheSender() {
		String herNick = nick("Fay");
		String her = member(herNick);
		String me = member("Gil");
		// A picture and a voice file are uploaded as her and sent to him before he opens the chat,
		// so the list holds exactly these two messages.
		String picture = imUpload(her, "jpg", jpeg());
		String voice = imUpload(her, "amr", "#!AMR\n".getBytes());
		im(her, "send", "to", id(me), "type", "image", "thumb", picture, "remote", picture);
		im(her, "send", "to", id(me), "type", "voice", "uri", voice, "dur", "4");
		ChatActivity chat = openChat(me, herNick);
		ListView list = chat.findViewById(R.id.listView);
		waitFor("both messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView).performClick();
		ShowBigImage big = follow(ShowBigImage.class);
		assertTrue(((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0) instanceof HackyViewPager);
		// The media player needs duration info for the voice uri; 4000 ms matches the dur of 4
		// that was sent.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(4000, 0));
		View voiceRow = list.getAdapter().getView(1, null, list);
		assertEquals("00:04", ((TextView) voiceRow.findViewById(R.id.tv_voiceDuration)).getText().toString());
		voiceRow.findViewById(R.id.layout_voice).performClick();
		// While the voice message plays, its icon is drawn from chat_voice2.
		assertEquals(R.drawable.chat_voice2, shadowOf(((ImageView) voiceRow.findViewById(R.id.img_voicePlaying)).getDrawable()).getCreatedFromResId());
		voiceRow.findViewById(R.id.img_head).performClick();
		// Tapping the sender's head opens her profile, and her id is passed in the userId extra.
		assertEquals(id(her), startedNext(OtherCentreActivity.class).getStringExtra("userId"));
	}

	/** Holds the talk button for the given time (its length counts begun seconds) while the microphone (this test) fills the recording, then lets go. */
	private static void talk(ChatActivity chat, long millis) throws Exception {
		View button = chat.findViewById(R.id.btn_record);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The recording file is written while the button is held down.
		Files.write(new File(AppConfig.AUDIODIR, "temprecord.amr").toPath(), "#!AMR\n".getBytes());
		// A hold of 3500 ms counts as four begun seconds and is sent as dur=4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private ChatActivity openVoiceChat(String me, String herNick) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ChatActivity chat = openChat(me, herNick);
		// The mic button switches the chat's input to the talk button that talk presses.
		chat.findViewById(R.id.btn_mic).performClick();
		return chat;
	}

	@Test
	public void sendAVoiceMessage() throws Exception {
		String herNick = nick("Fay");
		String her = member(herNick);
		String me = member("Gil");
		ChatActivity chat = openVoiceChat(me, herNick);
		talk(chat, 3500);
		waitFor("the voice message", () -> im(her, "history", "target", id(me), "count", "1").contains("type=voice"));
		// 3500 ms of holding is sent as dur=4.
		assertTrue(im(her, "history", "target", id(me), "count", "1").contains("dur=4"));
		waitFor("the message record", () -> count("message", id(me), id(her)) == 1);
	}

	@Test
	public void voiceMessagesLastFrom2To15Seconds() throws Exception {
		String herNick = nick("Fay");
		String her = member(herNick);
		String me = member("Gil");
		ChatActivity chat = openVoiceChat(me, herNick);
		// A hold of 800 ms is too short, so the recording fails with a toast and nothing is sent.
		talk(chat, 800);
		assertEquals("时间太短，录音失败", ShadowToast.getTextOfLatestToast());
		// A 20-second hold is cut at 15 seconds and sent as a single message with dur=15.
		talk(chat, 20000);
		waitFor("the voice message", () -> im(her, "history", "target", id(me), "count", "5").contains("type=voice"));
		assertTrue(im(her, "history", "target", id(me), "count", "5").contains("dur=15"));
		waitFor("the one message record", () -> count("message", id(me), id(her)) == 1);
	}

	/** The chat partners the app keeps in its local database: id to nickname. */
	private static Map<String, String> chatPartners(MainActivity main, String me) {
		Map<String, String> out = new HashMap<>();
		try {
			// The database file name is message_2 followed by the member's id, and findAll reads
			// every UserInfo stored in it.
			List<UserInfo> all = DbUtils.create(main, "message_2" + id(me) + ".db").findAll(UserInfo.class);
			for (UserInfo u : all) {
				out.put(u.getMid(), u.getNickname());
			}
		} catch (DbException e) {
			throw new AssertionError(e);
		}
		return out;
	}

	private static void memberRowClick(MainActivity main, String nick) {
		// Only the chat button is clicked here; the caller reads whatever dialog or toast the
		// click produces.
		memberRow(main, nick).findViewById(R.id.btn_tradio).performClick();
	}
}
