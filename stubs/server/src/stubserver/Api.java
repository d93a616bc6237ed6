// Part of the backend replacement (stand-in for the app's own server): the in-memory store and every endpoint of
// /index.php/<controller>/<action> plus the SIP host's /api/*.php scripts, answering in the forms the app parses.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Api {
	// The store lives in the system properties so that every class loader of this code (a test runner may load it
	// more than once) sees the one the running server uses; it holds JDK types only.
	static final Map<String, Object> SHARED = shared();
	static final Object LOCK = SHARED;
	static final Map<String, List<Map<String, Object>>> TABLES = cast(SHARED.get("tables"));
	static final Map<String, byte[]> FILES = cast(SHARED.get("files"));
	static Map<String, Object> D = new HashMap<>();
	private static final ThreadLocal<String> HOST = new ThreadLocal<>();
	private static final Random RND = new Random();

	private Api() {
	}

	// ---- set-up and store ----

	private static Map<String, Object> shared() {
		synchronized (System.getProperties()) {
			Map<String, Object> m = cast(System.getProperties().get("stubserver.shared"));
			if (m == null) {
				m = new HashMap<>();
				m.put("tables", new HashMap<String, List<Map<String, Object>>>());
				m.put("files", Collections.synchronizedMap(new HashMap<String, byte[]>()));
				m.put("seq", 1000);
				m.put("fileSeq", 0);
				System.getProperties().put("stubserver.shared", m);
			}
			return m;
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T cast(Object o) {
		return (T) o;
	}

	private static int next(String k) {
		int v = (Integer) SHARED.get(k) + 1;
		SHARED.put(k, v);
		return v;
	}

	static String current() {
		return (String) SHARED.get("current");
	}

	static void current(String id) {
		SHARED.put("current", id);
	}

	static int approved() {
		return Boolean.TRUE.equals(SHARED.get("autoApprove")) ? 2 : 1;
	}

	/** Wall-clock milliseconds (read through Date: a test runner may re-route System.currentTimeMillis). */
	static long ms() {
		return new Date().getTime();
	}

	static void init() throws Exception {
		String txt;
		String prop = System.getProperty("stub.data");
		InputStream in = Api.class.getResourceAsStream("/stubserver/data.json");
		if (prop != null) txt = new String(Files.readAllBytes(new File(prop).toPath()), StandardCharsets.UTF_8);
		else if (in != null) txt = new String(StubServer.readAll(in), StandardCharsets.UTF_8);
		else txt = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
		synchronized (LOCK) {
			D = map(StubServer.parseJson(txt));
			if (!SHARED.containsKey("autoApprove")) SHARED.put("autoApprove", D.get("auto_approve"));
		}
		List<Object> colors = list(D.get("cover_colors"));
		for (int i = 0; i < colors.size(); i++) {
			BufferedImage img = new BufferedImage(750, 440, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(Color.decode(String.valueOf(colors.get(i))));
			g.fillRect(0, 0, 750, 440);
			g.setColor(Color.WHITE);
			g.fillOval(315, 160, 120, 120);
			g.dispose();
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", o);
			FILES.put("cover" + (i + 1) + ".jpg", o.toByteArray());
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	static List<Map<String, Object>> t(String kind) {
		List<Map<String, Object>> l = TABLES.get(kind);
		if (l == null) TABLES.put(kind, l = new ArrayList<>());
		return l;
	}

	static Map<String, Object> add(String kind, Object... kv) {
		Map<String, Object> m = obj("id", String.valueOf(next("seq")), "time", now());
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		t(kind).add(m);
		return m;
	}

	static List<Map<String, Object>> where(String kind, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<>();
		outer:
		for (Map<String, Object> m : t(kind)) {
			for (int i = 0; i < kv.length; i += 2) if (!s(m, (String) kv[i]).equals(String.valueOf(kv[i + 1]))) continue outer;
			out.add(m);
		}
		return out;
	}

	static Map<String, Object> first(String kind, Object... kv) {
		List<Map<String, Object>> l = where(kind, kv);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	static Map<String, Object> get(String kind, String id) {
		return id == null || id.isEmpty() ? null : first(kind, "id", id);
	}

	static void del(String kind, Object... kv) {
		t(kind).removeAll(where(kind, kv));
	}

	static String s(Map<String, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	static int i(Map<String, ?> m, String k) {
		return num(s(m, k));
	}

	static int num(String v) {
		try {
			return (int) Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> byEmail(String email) {
		for (Map<String, Object> m : t("member")) if (s(m, "email").equalsIgnoreCase(email.trim())) return m;
		return null;
	}

	private static String rel(String kind, String a, String b) {
		return s(first(kind, "a", a, "b", b), "time");
	}

	private static <T> List<T> newest(List<T> l) {
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	private static <T> List<T> page(List<T> l, StubServer.Req r) {
		int start = Math.max(0, num(r.p("start"))), n = r.p("numbers").isEmpty() ? 20 : num(r.p("numbers"));
		return start >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(start, Math.min(l.size(), start + Math.max(n, 0))));
	}

	static String url(String name, String host) {
		return name == null || name.isEmpty() ? "" : "http://" + host + "/files/" + name;
	}

	private static String url(Object name) {
		return url(name == null ? null : String.valueOf(name), HOST.get());
	}

	private static String keep(StubServer.Req r, String part, String ext) {
		byte[] b = r.files.get(part);
		if (b == null || b.length == 0) return null;
		String fn = r.fileNames.get(part);
		if (fn != null && fn.lastIndexOf('.') > 0 && fn.length() - fn.lastIndexOf('.') <= 5) ext = fn.substring(fn.lastIndexOf('.')).toLowerCase();
		String name = "f" + next("fileSeq") + ext;
		FILES.put(name, b);
		return name;
	}

	/** Seconds of an MP3 from its first frame header (constant bit rate), 0 if none is found. */
	private static int mp3Seconds(byte[] b) {
		if (b == null) return 0;
		int p = 0;
		if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') p = 10 + ((b[6] & 127) << 21 | (b[7] & 127) << 14 | (b[8] & 127) << 7 | (b[9] & 127));
		int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
		for (; p + 3 < b.length; p++) {
			if ((b[p] & 0xFF) == 0xFF && (b[p + 1] & 0xE6) == 0xE2) {
				int bi = (b[p + 2] & 0xF0) >> 4;
				if (bi == 0 || bi == 15) continue;
				int kbps = ((b[p + 1] >> 3) & 3) == 3 ? v1[bi] : v2[bi];
				return (int) Math.round((b.length - p) * 8.0 / (kbps * 1000));
			}
		}
		return 0;
	}

	// ---- replies ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String[] ok(Object data, Object... extra) {
		Map<String, Object> m = obj("code", 1, "msg", "OK", "data", data == null ? new ArrayList<>() : data);
		for (int i = 0; i < extra.length; i += 2) m.put((String) extra[i], extra[i + 1]);
		return new String[]{"application/json", StubServer.json(m)};
	}

	private static String[] fail(String msg) {
		Map<String, Object> m = obj("code", 0, "msg", msg, "data", new ArrayList<>());
		return new String[]{"application/json", StubServer.json(m)};
	}

	private static String esc(Object o) {
		return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A flat XML reply: every leaf under one root. */
	private static String[] x(Object... kv) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info>");
		for (int i = 0; i < kv.length; i += 2) sb.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
		return new String[]{"text/xml", sb.append("</info>").toString()};
	}

	private static String[] xRows(List<Map<String, Object>> rows, boolean dataTag) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><code>1</code><msg>OK</msg>");
		if (dataTag) sb.append("<data>");
		for (Map<String, Object> row : rows) {
			sb.append("<oneRow>");
			for (Map.Entry<String, Object> e : row.entrySet())
				if (!(e.getValue() instanceof List)) sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
			sb.append("</oneRow>");
		}
		if (dataTag) sb.append("</data>");
		return new String[]{"text/xml", sb.append("</info>").toString()};
	}

	private static String[] noUser(boolean xml) {
		return xml ? x("code", -3, "msg", "Please log in again") : fail("Please log in again");
	}

	// ---- views of stored items ----

	private static String name(String listKey, String id) {
		for (Object o : list(D.get(listKey))) {
			Map<String, Object> m = map(o);
			if (s(m, "id").equals(id)) return m.containsKey("spklang") ? s(m, "spklang") : s(m, m.containsKey("area") ? "area" : "name");
		}
		return "";
	}

	private static String city(String cityId) {
		for (Object c : list(D.get("countries"))) {
			for (Object ci : list(map(c).get("cities"))) if (s(map(ci), "id").equals(cityId)) return s(map(ci), "area");
		}
		return "";
	}

	private static Map<String, Object> photo(String mid, int seq) {
		return first("photo", "member_id", mid, "seq", seq);
	}

	static String avatarUrl(Map<String, Object> u, String host) {
		Map<String, Object> p = photo(s(u, "id"), 1);
		return p != null && i(p, "status") == 2 ? url(s(p, "file"), host) : "";
	}

	private static boolean online(Map<String, Object> u) {
		return u != null && ms() - num(s(u, "active_min")) * 60000L < i(D, "online_minutes") * 60000L;
	}

	private static boolean inCall(Map<String, Object> u) {
		return u != null && !s(u, "in_call_until").isEmpty() && Long.parseLong(s(u, "in_call_until")) > ms();
	}

	private static int earned(String mid, String... kinds) {
		int sum = 0;
		for (Map<String, Object> p : where("profit", "member_id", mid))
			for (String k : kinds) if (s(p, "kind").equals(k)) sum += i(p, "amount");
		return sum;
	}

	private static boolean blockedEither(String a, String b) {
		return first("block", "a", a, "b", b) != null || first("block", "a", b, "b", a) != null;
	}

	/** A member as RadioAnnouncerInfo, relation fields relative to the viewer. */
	private static Map<String, Object> card(Map<String, Object> u, String viewer) {
		String id = s(u, "id");
		boolean own = id.equals(viewer);
		Map<String, Object> c = obj("userid", id);
		for (String k : new String[]{"nickname", "gender", "slogan", "ideal", "appointment", "birth_year", "birth_month", "birth_day", "country_id",
				"allow_talk", "allow_talk_period", "talk_charge", "talk_charge_rate", "msg_charge", "msg_charge_rate"})
			c.put(k, s(u, k));
		c.put("identity", i(u, "identity"));
		c.put("identity_name", name("identities", s(u, "identity")));
		c.put("country", name("countries", s(u, "country_id")));
		String city = city(s(u, "city_id"));
		c.put("city", city);
		c.put("zh_cn", city);
		c.put("zh_tw", city);
		c.put("spk_lang", name("spk_langs", s(u, "spk_lang_id")));
		c.put("height", name("heights", s(u, "height_id")));
		c.put("weight", name("weights", s(u, "weight_id")));
		c.put("occupation", name("occupations", s(u, "occupation_id")));
		for (int n = 1; n <= 5; n++) {
			Map<String, Object> p = photo(id, n);
			String key = n == 1 ? "file" : "file" + n;
			boolean show = p != null && (own || i(p, "status") == 2);
			c.put(key, show ? url(p.get("file")) : "");
			c.put(key + "_status", show ? s(p, "status") : "");
		}
		boolean voice = !s(u, "voice").isEmpty() && (own || i(u, "voice_status") == 2);
		c.put("voice", voice ? url(u.get("voice")) : "");
		c.put("voice_status", voice ? s(u, "voice_status") : "0");
		String on = online(u) ? "Y" : "N", busy = inCall(u) ? "Y" : "N";
		c.put("online", on);
		c.put("OpStat", on);
		c.put("opStat", on);
		c.put("ConnectStat", busy);
		c.put("connectStat", busy);
		c.put("sipid", s(u, "sip"));
		c.put("favorite_time", rel("follow", viewer, id));
		c.put("block_byme_time", rel("block", viewer, id));
		c.put("block_time", rel("block", id, viewer));
		c.put("auth_byme_time", rel("auth", viewer, id));
		c.put("auth_time", own ? s(u, "time") : rel("auth", id, viewer));
		c.put("seen_time", rel("seen", viewer, id));
		c.put("last_online_time", num(s(u, "active_min")) * 60L);
		int recs = 0;
		for (Map<String, Object> rec : where("record", "member_id", id)) if (visible(rec, viewer)) recs++;
		c.put("records_sum", recs);
		c.put("favorite_num", String.valueOf(where("follow", "b", id).size()));
		c.put("seen_num", String.valueOf(where("seen", "b", id).size()));
		List<Object> tags = new ArrayList<>();
		for (String tg : new String[]{s(c, "identity_name"), s(c, "occupation"), s(c, "spk_lang")})
			if (!tg.isEmpty()) tags.add(Collections.singletonMap("name", tg));
		c.put("tags_list", tags);
		c.put("radio_chatpoint", String.valueOf(earned(id, "radio")));
		c.put("chat_chatpoint", String.valueOf(earned(id, "talk", "message")));
		c.put("gift_chatpoint", String.valueOf(earned(id, "gift")));
		c.put("video_chatpoint", String.valueOf(earned(id, "video")));
		c.put("add_time", s(u, "time"));
		String listen = "";
		for (Map<String, Object> l : where("listen", "a", id)) if (s(get("record", s(l, "record_id")), "member_id").equals(viewer)) listen = s(l, "time");
		c.put("listen_time", listen);
		return c;
	}

	private static boolean visible(Map<String, Object> item, String viewer) {
		String owner = s(item, "member_id");
		if (owner.equals(viewer)) return true;
		return i(item, "status") == 2 && !"N".equals(s(item, "is_public")) && !blockedEither(owner, viewer);
	}

	private static boolean good(Map<String, Object> item) {
		return i(item, "likes") >= i(D, "fine_likes");
	}

	/** A record as RecordAudioInfo for the viewer. */
	private static Map<String, Object> rec(Map<String, Object> r, String viewer) {
		Map<String, Object> u = get("member", s(r, "member_id"));
		String id = s(r, "id"), owner = s(r, "member_id");
		Map<String, Object> c = obj("record_nums", owner.equals(viewer) ? i(r, "unseen") : 0,
				"is_like", first("like", "a", viewer, "item", "r" + id) != null ? "Y" : "N", "is_good", good(r) ? "Y" : "N",
				"is_fine", good(r) ? "Y" : "N", "is_pay", paid(r, viewer) ? "Y" : "N", "rid", id, "record_id", id, "r_record_id", id);
		for (String k : new String[]{"title", "category", "is_charge", "is_public"}) c.put(k, s(r, k));
		// the app shows `category` as text: the item's name
		for (Object t : list(D.get("record_types"))) for (Object it : list(map(t).get("items"))) if (s(map(it), "id").equals(s(r, "category"))) c.put("category", s(map(it), "name"));
		c.put("image", url(r.get("image")));
		c.put("audio", url(r.get("audio")));
		c.put("updatetime", s(r, "time"));
		c.put("effect_file_1", "");
		c.put("effect_file_1_start_timing", "");
		c.put("effect_file_2", "");
		c.put("effect_file_2_start_timing", "");
		c.put("volume", 100);
		c.put("duration", i(r, "duration"));
		c.put("status", i(r, "status"));
		Map<String, Object> m = u == null ? new HashMap<String, Object>() : card(u, viewer);
		for (String k : new String[]{"nickname", "identity", "identity_name", "favorite_time", "userid", "seen_time", "auth_time", "sipid",
				"file", "file2", "online", "OpStat", "ConnectStat", "allow_talk", "allow_talk_period", "block_time"})
			c.put(k, m.containsKey(k) ? m.get(k) : "");
		if (!(c.get("identity") instanceof Integer)) c.put("identity", 0);
		c.put("member_favorite_time", c.get("favorite_time"));
		int secs = 0;
		for (Map<String, Object> l : where("listen", "record_id", id)) secs += i(l, "duration");
		c.put("listen_duration", String.valueOf(secs));
		c.put("profit", String.valueOf(i(r, "profit")));
		c.put("record_favorite_time", rel("rfav", viewer, id));
		c.put("likes", i(r, "likes"));
		c.put("comments", where("comment", "record_id", id).size());
		c.put("seen_num", i(r, "seen_num"));
		return c;
	}

	private static boolean paid(Map<String, Object> r, String viewer) {
		return !"Y".equals(s(r, "is_charge")) || s(r, "member_id").equals(viewer) || first("listen", "a", viewer, "record_id", s(r, "id"), "paid", "Y") != null;
	}

	private static Map<String, Object> video(Map<String, Object> v, String viewer) {
		Map<String, Object> u = get("member", s(v, "member_id"));
		String id = s(v, "id");
		Map<String, Object> c = obj("video_id", id, "member_id", s(v, "member_id"), "title", s(v, "title"), "image", url(v.get("image")),
				"video", url(v.get("video")), "file", u == null ? "" : avatarUrl(u, HOST.get()), "nickname", s(u, "nickname"),
				"duration", i(v, "duration"), "seen_num", s(v, "seen_num").isEmpty() ? "0" : s(v, "seen_num"), "likes", i(v, "likes"),
				"comments", where("vcomment", "video_id", id).size(), "is_like", first("like", "a", viewer, "item", "v" + id) != null ? "Y" : "N",
				"video_favorite_time", rel("vfav", viewer, id), "is_charge", s(v, "is_charge"), "is_public", s(v, "is_public"),
				"is_good", good(v) ? "Y" : "N", "profit", String.valueOf(i(v, "profit")), "status", i(v, "status"), "updatetime", s(v, "time"),
				"video_nums", s(v, "member_id").equals(viewer) ? i(v, "unseen") : 0);
		return c;
	}

	private static Map<String, Object> sincere(Map<String, Object> v, String viewer) {
		Map<String, Object> c = new LinkedHashMap<>();
		String id = s(v, "id");
		c.put("sincere_id", id);
		c.put("title", s(v, "title"));
		c.put("sincere", url(v.get("sincere")));
		c.put("duration", i(v, "duration"));
		c.put("comments", where("scomment", "sincere_id", id).size());
		c.put("seen_num", String.valueOf(i(v, "seen_num")));
		c.put("updatetime", s(v, "time"));
		c.put("is_public", s(v, "is_public"));
		c.put("status", i(v, "status"));
		c.put("sincere_nums", s(v, "member_id").equals(viewer) ? i(v, "unseen") : 0);
		return c;
	}

	private static Map<String, Object> comment(Map<String, Object> cm) {
		Map<String, Object> u = get("member", s(cm, "member_id")), u2 = get("member", s(cm, "reply_member"));
		Map<String, Object> c = obj("id", s(cm, "id"));
		if (cm.containsKey("record_id")) c.put("record_id", s(cm, "record_id"));
		if (cm.containsKey("video_id")) c.put("video_id", s(cm, "video_id"));
		c.put("member_id", s(cm, "member_id"));
		c.put("nickname", s(u, "nickname"));
		c.put("identity", s(u, "identity"));
		c.put("identity_name", name("identities", s(u, "identity")));
		c.put("comment", s(cm, "comment"));
		c.put("file", u == null ? "" : avatarUrl(u, HOST.get()));
		c.put("reply", s(cm, "reply"));
		c.put("nickname2", s(u2, "nickname"));
		c.put("file2", u2 == null ? "" : avatarUrl(u2, HOST.get()));
		return c;
	}

	// ---- events: notices, coins ----

	/** A banner notice (NoticeTimeLyInfo) unless the member turned that kind off. */
	private static void banner(String to, int type, String content, String u1, String u2, String setting) {
		Map<String, Object> m = get("member", to);
		if (m == null || (setting != null && "N".equals(s(m, setting)))) return;
		add("tnotice", "member_id", to, "type", type, "content", content, "userid1", u1, "userid2", u2);
	}

	/** A system notice (NoticeInfo), announced by a type-6 banner. */
	private static void notice(String to, String title, String content) {
		add("notice", "member_id", to, "title", title, "content", content, "is_read", 0, "nptype", "system");
		banner(to, 6, title, "", "", null);
	}

	private static void profit(String mid, String kind, int amount) {
		Map<String, Object> m = get("member", mid);
		if (m == null || amount <= 0) return;
		m.put("chat_point_profit", i(m, "chat_point_profit") + amount);
		add("profit", "member_id", mid, "kind", kind, "amount", amount);
	}

	private static void liked(Map<String, Object> item, String kind) {
		boolean was = good(item);
		item.put("likes", i(item, "likes") + 1);
		if (!was && good(item)) {
			Map<String, Object> owner = get("member", s(item, "member_id"));
			String key = kind.equals("record") ? "upload_record_rewards" : "upload_video_rewards";
			if (owner != null) owner.put(key, i(owner, key) + i(D, kind.equals("record") ? "record_reward" : "video_reward"));
			notice(s(item, "member_id"), "Your " + kind + " is now featured", "\"" + s(item, "title") + "\" was liked by many listeners.");
		}
	}

	private static int unread(String mid) {
		return where("notice", "member_id", mid, "is_read", 0).size();
	}

	// ---- dispatch ----

	static String[] handle(StubServer.Req r) {
		synchronized (LOCK) {
			HOST.set(r.host);
			String path = r.path;
			if (path.endsWith("/api/api_get_sipalive.php")) {
				Map<String, Object> u = first("member", "sip", r.p("sipid"));
				return new String[]{"text/plain", u != null && online(u) ? "1" : "0"};
			}
			if (path.endsWith("/api/api_get_talkinfo.php")) return talkInfo(r);
			int at = path.indexOf("/index.php/");
			if (at < 0) return null;
			String[] seg = path.substring(at + 11).split("/");
			if (seg.length < 2) return null;
			String c = seg[0], a = seg[1];
			String[] out = c.equals("api_member_account") ? account(a, r) : c.equals("api_main") ? home(a, r) : c.equals("api_me") ? me(a, r)
					: c.equals("api_member") || c.equals("api_pay") || c.equals("api_talk") ? memberPayTalk(a, r)
					: c.equals("api_recorder") ? recorder(a, r) : c.equals("api_sincere") || c.equals("api_video") ? sincereVideo(a, r)
					: c.equals("api_article") ? article(a, r) : null;
			return out;
		}
	}

	/** The caller: m (+ p when sent), else the member who last made a signed request. */
	private static Map<String, Object> caller(StubServer.Req r) {
		Map<String, Object> u = null;
		if (!r.p("m").isEmpty()) {
			u = byEmail(r.p("m"));
			if (u != null && !r.p("p").isEmpty() && !r.p("p").equals(s(u, "pass"))) u = null;
			if (u != null) current(s(u, "id"));
		} else if (current() != null) {
			u = get("member", current());
		}
		if (u != null) u.put("active_min", ms() / 60000L);
		return u;
	}

	private static String[] account(String a, StubServer.Req r) {
		if (a.equals("register_v6")) {
			String m = r.p("m"), p = r.p("p");
			if (!m.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || p.length() < 4) return x("code", -1, "msg", "Enter a valid email and a password of at least 4 characters");
			if (byEmail(m) != null) return x("code", -2, "msg", "This email is already registered");
			boolean imeiUsed = !r.p("imei").isEmpty() && first("member", "imei", r.p("imei")) != null;
			Map<String, Object> u = add("member", "email", m, "pass", p, "imei", r.p("imei"), "nickname", r.p("nickname"),
					"gender", r.p("gender").equals("F") ? "F" : "M", "appointment", r.p("appointment").equals("Y") ? "Y" : "N",
					"identity", i(D, "default_identity"), "chat_point", i(D, "welcome_coins"), "chat_point_profit", 0, "talk_second", 0,
					"radio_second", 0, "allow_talk", "1", "allow_talk_period", s(D, "allow_talk_period"), "talk_charge", "N", "msg_charge", "N",
					"talk_charge_rate", s(D, "talk_rate"), "msg_charge_rate", s(D, "msg_rate"), "upload_record_rewards", 0, "upload_video_rewards", 0,
					"gift_qualified", !imeiUsed && i(D, "phone_gift_coins") > 0 ? "Y" : "N", "active_min", ms() / 60000L);
			for (String n : new String[]{"listenToMe", "noAnswerCall", "recordComment", "favoriteMe", "yourRecord", "voiceMe"}) u.put("notification_" + n, "Y");
			setBirth(u, r.p("birth"));
			String id = s(u, "id");
			u.put("sip", "8" + id);
			u.put("imtoken", Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong()));
			String f = keep(r, "file", ".jpg");
			if (f != null) add("photo", "member_id", id, "seq", 1, "file", f, "property", "public", "status", approved());
			current(id);
			Map<String, Object> sip = map(D.get("sip"));
			return x("code", 1, "msg", "OK", "userid", id, "host", s(sip, "host"), "port", s(sip, "port"), "account", s(u, "sip"), "pass", p,
					"gender", s(u, "gender"), "userpass", p, "GiftQualified", s(u, "gift_qualified"));
		}
		if (a.equals("login_v2")) {
			Map<String, Object> u = byEmail(r.p("m"));
			if (u != null && !r.p("p").isEmpty() && r.p("p").equals(s(u, "prepass"))) {
				u.put("pass", u.get("prepass"));
				u.put("prepass", "");
			}
			if (u == null || !r.p("p").equals(s(u, "pass"))) return x("code", -3, "msg", "Wrong email or password");
			String current = s(u, "id");
			current(current);
			u.put("active_min", ms() / 60000L);
			Map<String, Object> c = card(u, current), sip = map(D.get("sip"));
			Map<String, Object> av = photo(current, 1);
			return x("code", 1, "msg", "OK", "id", current, "email", s(u, "email"), "pass", s(u, "pass"), "prepass", "", "prepass_time", s(u, "prepass_time"),
					"username", s(u, "email"), "chat_point", i(u, "chat_point"), "voice_status", num(s(c, "voice_status")), "location", c.get("country"),
					"status", av == null ? "0" : s(av, "status"), "mid", current, "member_id", current, "nickname", s(u, "nickname"),
					"birth_year", s(u, "birth_year"), "birth_month", s(u, "birth_month"), "birth_day", s(u, "birth_day"), "gender", s(u, "gender"),
					"spk_lang", c.get("spk_lang"), "country", c.get("country"), "country_id", s(u, "country_id"), "city", c.get("city"),
					"updatetime", s(u, "time"), "msg_charge", s(u, "msg_charge"), "talk_charge", s(u, "talk_charge"),
					"is_fine", where("record", "member_id", current).stream().anyMatch(Api::good) ? "Y" : "N", "file", c.get("file"), "property", "public",
					"seq", "1", "last_online_time", c.get("last_online_time"), "unread", unread(current), "host", s(sip, "host"), "port", s(sip, "port"),
					"account", s(u, "sip"), "voice", c.get("voice"), "imtoken", s(u, "imtoken"), "slogan", s(u, "slogan"), "height", c.get("height"),
					"weight", c.get("weight"), "occupation", c.get("occupation"), "identity", c.get("identity"), "identity_name", c.get("identity_name"),
					"notification_voiceMe", s(u, "notification_voiceMe"), "show_topic", "N".equals(s(u, "show_topic")) ? "N" : "Y", "preferential_v2", s(D, "preferential_v2"), "show_withdraw", "Y",
					"show_recharge", s(u, "show_recharge").isEmpty() ? "Y" : s(u, "show_recharge"),
					"PAYWAY", s(u, "payway").isEmpty() ? s(D, "payway") : s(u, "payway"), "notice", s(u, "notice").isEmpty() ? s(D, "login_notice") : s(u, "notice"), "userpass", s(u, "pass"),
					"talk_second", i(u, "talk_second"), "upload_record_rewards", i(u, "upload_record_rewards"),
					"upload_video_rewards", i(u, "upload_video_rewards"));
		}
		if (a.equals("getSpkLang_forand")) return ok(D.get("spk_langs"));
		if (a.equals("getAreaData_forand")) {
			List<Object> out = new ArrayList<>();
			for (Object o : list(D.get("countries"))) {
				Map<String, Object> co = map(o);
				if (r.p("country_id").isEmpty()) out.add(idArea(co));
				else if (s(co, "id").equals(r.p("country_id"))) for (Object ci : list(co.get("cities"))) out.add(idArea(map(ci)));
			}
			return new String[]{"application/json", StubServer.json(out)};
		}
		if (a.equals("getIdentityList")) return ok(D.get("identities"));
		if (a.equals("getHeightList")) return ok(D.get("heights"));
		if (a.equals("getWeightList")) return ok(D.get("weights"));
		if (a.equals("getAppointMentList")) return ok(D.get("appointments"));
		if (a.equals("getPhoneCode")) return ok(D.get("phone_codes"));
		if (a.equals("forgotpw")) {
			Map<String, Object> u = byEmail(r.p("m"));
			if (u == null) return x("code", -1, "msg", "No account with this email");
			String temp = Long.toString(Math.abs(RND.nextLong()), 36).substring(0, 8);
			u.put("prepass", temp);
			u.put("prepass_time", now());
			add("mail", "to", s(u, "email"), "subject", "Your temporary password", "body", "Log in with " + temp + " and change it in the settings.");
			return x("code", 1, "msg", "A temporary password was sent to your email");
		}
		boolean xml = a.equals("registerMore") || a.equals("uploadPic") || a.equals("deletePic") || a.equals("getAllPics");
		Map<String, Object> u = caller(r);
		if (u == null) return noUser(xml);
		String me = s(u, "id");
		switch (a) {
			case "registerMore":
				if (!r.p("nickname").isEmpty()) u.put("nickname", r.p("nickname"));
				setBirth(u, r.p("birth"));
				setIds(u, r);
				return x("code", 1, "msg", "OK");
			case "getMemberAllInfoByUserid": {
				Map<String, Object> t = get("member", r.p("query_id"));
				return t == null ? fail("This member does not exist") : ok(card(t, me));
			}
			case "getAllPics": {
				List<Map<String, Object>> rows = new ArrayList<>();
				for (Map<String, Object> p : where("photo", "member_id", me)) {
					Map<String, Object> row = obj("id", s(p, "id"), "member_id", me, "file", url(p.get("file")), "property", s(p, "property"),
							"seq", i(p, "seq"), "status", i(p, "status"));
					rows.add(row);
				}
				return xRows(rows, false);
			}
			case "uploadPic": {
				int n = num(r.p("seq"));
				String f = keep(r, "file", ".jpg");
				if (n < 1 || n > 5 || f == null) return x("code", -1, "msg", "Choose a picture and a slot from 1 to 5");
				del("photo", "member_id", me, "seq", n);
				add("photo", "member_id", me, "seq", n, "file", f, "property", n <= 2 ? "public" : "private", "status", approved());
				return x("code", 1, "msg", "OK");
			}
			case "deletePic":
				if (photo(me, num(r.p("seq"))) == null) return x("code", -1, "msg", "No picture in this slot");
				del("photo", "member_id", me, "seq", num(r.p("seq")));
				return x("code", 1, "msg", "OK");
			case "resetPW":
				if (r.p("newpw").length() < 4) return fail("The new password needs at least 4 characters");
				u.put("pass", r.p("newpw"));
				return ok(null);
			case "sendAuthSms": {
				String phone = r.p("phone_code") + r.p("phone_number");
				if (r.p("phone_number").length() < 6) return fail("Enter a valid phone number");
				Map<String, Object> other = first("member", "phone", phone);
				if (other != null && other != u) return fail("This phone number is bound to another account");
				add("sms", "member_id", me, "phone", phone, "code", String.format("%06d", RND.nextInt(1000000)));
				return ok(null);
			}
			case "confirmAuthSms": {
				Map<String, Object> sms = first("sms", "member_id", me);
				if (sms == null || !s(sms, "code").equals(r.p("sms_code"))) return fail("Wrong verification code");
				u.put("phone", s(sms, "phone"));
				if ("Y".equals(s(u, "gift_qualified"))) {
					u.put("gift_qualified", "N");
					u.put("chat_point", i(u, "chat_point") + i(D, "phone_gift_coins"));
					notice(me, "Phone bound", "You received " + i(D, "phone_gift_coins") + " coins for binding your phone.");
				}
				return ok(null);
			}
		}
		return null;
	}

	private static Map<String, Object> idArea(Map<String, Object> m) {
		Map<String, Object> o = obj("id", s(m, "id"), "area", s(m, "area"));
		return o;
	}

	private static void setBirth(Map<String, Object> u, String birth) {
		String[] b = birth.split("[/-]");
		if (b.length != 3) return;
		u.put("birth_year", String.valueOf(num(b[0])));
		u.put("birth_month", String.valueOf(num(b[1])));
		u.put("birth_day", String.valueOf(num(b[2])));
	}

	private static void setIds(Map<String, Object> u, StubServer.Req r) {
		for (String k : new String[]{"spk_lang", "country", "city", "occupation", "height", "weight"})
			if (!r.p(k).isEmpty()) u.put(k + "_id", r.p(k));
	}

	private static int age(Map<String, Object> u) {
		Calendar c = Calendar.getInstance();
		int y = num(s(u, "birth_year"));
		if (y == 0) return -1;
		int age = c.get(Calendar.YEAR) - y;
		int m = num(s(u, "birth_month")), d = num(s(u, "birth_day"));
		if (c.get(Calendar.MONTH) + 1 < m || (c.get(Calendar.MONTH) + 1 == m && c.get(Calendar.DAY_OF_MONTH) < d)) age--;
		return age;
	}

	private static List<Map<String, Object>> cards(List<Map<String, Object>> members, String viewer) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : members) out.add(card(m, viewer));
		return out;
	}

	private static List<Map<String, Object>> recs(List<Map<String, Object>> records, String viewer) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : records) out.add(rec(m, viewer));
		return out;
	}

	private static Set<String> types(String tab) {
		Set<String> out = new LinkedHashSet<>();
		for (Object o : list(D.get("record_tabs")))
			if (s(map(o), "id").equals(tab)) for (char ch : s(map(o), "types").toCharArray()) out.add(String.valueOf(ch));
		return out;
	}

	private static String[] home(String a, StubServer.Req r) {
		if (a.equals("checkVersionUpdate")) {
			boolean older = compareVersions(r.p("version"), s(D, "latest_version")) < 0;
			return older ? ok(null, "code", "3", "bug", s(D, "forced_update")) : ok(null, "code", "2");
		}
		if (a.equals("api_ever_comment")) {
			Map<String, Object> u = get("member", r.p("mid"));
			if (u == null) return fail("No such member");
			if (r.p("md").equals("write")) {
				u.put("reviewed", "Y");
				return ok(null);
			}
			boolean ask = !"Y".equals(s(u, "reviewed")) && where("cdr", "caller", s(u, "id")).size() >= i(D, "review_after_calls");
			return ask ? ok(null, "code", "102", "url", s(D, "review_url")) : ok(null, "code", "101");
		}
		Map<String, Object> u = caller(r);
		if (u == null) return noUser(false);
		String me = s(u, "id");
		switch (a) {
			case "getOccupationList": {
				List<Object> out = new ArrayList<>();
				for (Object o : list(D.get("occupations"))) {
					Map<String, Object> oc = map(o);
					if (s(oc, "gender").isEmpty() || r.p("gender").isEmpty() || s(oc, "gender").equals(r.p("gender"))) out.add(idName(oc));
				}
				return ok(out);
			}
			case "getMemberAllInfoBySipID": {
				Map<String, Object> t = first("member", "sip", r.p("sipid"));
				return t == null ? fail("This member does not exist") : ok(card(t, me));
			}
			case "getMainPageMemberStatus":
			case "getMainPageMemberStatusBySearch": {
				boolean search = a.endsWith("Search");
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> m : newest(t("member"))) {
					String id = s(m, "id");
					if (id.equals(me) || blockedEither(id, me)) continue;
					if (search && !matches(m, r)) continue;
					l.add(m);
				}
				List<Map<String, Object>> on = new ArrayList<>();
				for (Map<String, Object> m : l) if (online(m)) on.add(m);
				l.removeAll(on);
				on.addAll(l);
				return ok(cards(page(on, r), me));
			}
			case "getMyFavoriteMember": {
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> f : newest(where("follow", "a", me))) {
					Map<String, Object> m = get("member", s(f, "b"));
					if (m != null) l.add(m);
				}
				return ok(cards(page(l, r), me));
			}
			case "getMainPageFMBySearch":
			case "getMainPageRecordsByCat": {
				String title = r.p("title").toLowerCase();
				Set<String> types = types(r.p("category"));
				int sort = num(r.p("sort"));
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> rc : newest(t("record"))) {
					if (!visible(rc, me) || !s(rc, "title").toLowerCase().contains(title)) continue;
					if (!types.isEmpty() && !types.contains(s(rc, "category").isEmpty() ? "" : s(rc, "category").substring(0, 1))) continue;
					String owner = s(rc, "member_id");
					if (sort == 4 && first("listen", "a", me, "record_id", s(rc, "id")) == null) continue;
					if (sort == 5 && first("follow", "a", me, "b", owner) == null) continue;
					if (sort == 6 && first("rfav", "a", me, "b", s(rc, "id")) == null) continue;
					if (sort == 7 && !listenedToMe(owner, me)) continue;
					if (sort == 8 && first("follow", "a", owner, "b", me) == null) continue;
					l.add(rc);
				}
				if (sort == 2) l.sort((x, y) -> (i(y, "likes") + i(y, "seen_num")) - (i(x, "likes") + i(x, "seen_num")));
				return ok(recs(page(l, r), me));
			}
			case "getMainPageRecordsFine": {
				Map<String, Map<String, Object>> by = new LinkedHashMap<>();
				for (Map<String, Object> rc : newest(t("record"))) {
					if (!visible(rc, me) || !good(rc)) continue;
					Map<String, Object> m = get("member", s(rc, "member_id"));
					if (m == null || by.containsKey(s(m, "id"))) continue;
					Map<String, Object> f = obj("userid", s(m, "id"), "nickname", s(m, "nickname"), "file", avatarUrl(m, HOST.get()),
							"seen_num", String.valueOf(where("seen", "b", s(m, "id")).size()));
					by.put(s(m, "id"), f);
				}
				return ok(page(new ArrayList<>(by.values()), r));
			}
			case "getRecordsFineByMemberId":
			case "getMainPageRecordsStatusByMyself": {
				boolean mine = a.endsWith("Myself");
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> rc : newest(where("record", "member_id", mine ? me : r.p("member_id"))))
					if (mine || (visible(rc, me) && good(rc))) l.add(rc);
				return ok(recs(page(l, r), me));
			}
			case "getMainPageRecordsStatusByMyFavorite": {
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> f : newest(where("rfav", "a", me))) {
					Map<String, Object> rc = get("record", s(f, "b"));
					if (rc != null && visible(rc, me)) l.add(rc);
				}
				return ok(recs(page(l, r), me));
			}
			case "getMainPageSincere": {
				boolean mine = r.p("flag").equals("2");
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> v : newest(t("sincere")))
					if (mine ? s(v, "member_id").equals(me) : visible(v, me) && !s(v, "member_id").equals(me)) l.add(sincere(v, me));
				return ok(page(l, r));
			}
			case "getMainPageVideo": {
				String flag = r.p("flag");
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> v : newest(t("video"))) {
					boolean in = flag.equals("2") ? s(v, "member_id").equals(me)
							: flag.equals("3") ? first("vfav", "a", me, "b", s(v, "id")) != null && visible(v, me) : visible(v, me);
					if (in) l.add(video(v, me));
				}
				return ok(page(l, r));
			}
			case "insertFavorite":
			case "deleteFavorite":
			case "insertBlock": {
				String other = r.p("userid2");
				if (get("member", other) == null || other.equals(me)) return fail("This member does not exist");
				String kind = a.equals("insertBlock") ? "block" : "follow";
				del(kind, "a", me, "b", other);
				if (!a.startsWith("delete")) add(kind, "a", me, "b", other);
				if (a.equals("insertFavorite")) banner(other, 1, s(u, "nickname") + " follows you", me, other, "notification_favoriteMe");
				return ok(null);
			}
			case "insertRecordFavorite":
			case "deleteRecordFavorite": {
				if (get("record", r.p("record_id")) == null) return fail("This record does not exist");
				del("rfav", "a", me, "b", r.p("record_id"));
				if (a.startsWith("insert")) add("rfav", "a", me, "b", r.p("record_id"));
				return ok(null);
			}
			case "insertRecordLike": {
				Map<String, Object> rc = get("record", r.p("record_id"));
				if (rc == null) return fail("This record does not exist");
				if (first("like", "a", me, "item", "r" + s(rc, "id")) != null) return fail("You already liked this record");
				add("like", "a", me, "item", "r" + s(rc, "id"));
				liked(rc, "record");
				if (!s(rc, "member_id").equals(me))
					banner(s(rc, "member_id"), 2, s(u, "nickname") + " likes your record \"" + s(rc, "title") + "\"", me, s(rc, "id"), "notification_yourRecord");
				return ok(null);
			}
			case "insertRecordComment": {
				Map<String, Object> rc = get("record", r.p("record_id"));
				if (rc == null) return fail("This record does not exist");
				if (blockedEither(s(rc, "member_id"), me)) return fail("The author has blocked you");
				if (!r.p("comment_id").isEmpty()) {
					Map<String, Object> cm = get("comment", r.p("comment_id"));
					if (cm == null || r.p("reply").isEmpty()) return fail("Write a reply");
					cm.put("reply", r.p("reply"));
					cm.put("reply_member", r.p("member_id").isEmpty() ? me : r.p("member_id"));
					banner(s(cm, "member_id"), 2, s(u, "nickname") + " replied to your comment", me, s(rc, "id"), "notification_recordComment");
					return ok(null);
				}
				if (r.p("comment").isEmpty()) return fail("Write a comment");
				add("comment", "record_id", s(rc, "id"), "member_id", me, "comment", r.p("comment"), "reply", "", "reply_member", "");
				if (!s(rc, "member_id").equals(me)) {
					rc.put("unseen", i(rc, "unseen") + 1);
					banner(s(rc, "member_id"), 2, s(u, "nickname") + " commented on \"" + s(rc, "title") + "\"", me, s(rc, "id"), "notification_recordComment");
				}
				return ok(null);
			}
			case "insertRecordReport":
			case "insertReport": {
				boolean record = a.equals("insertRecordReport");
				String target = record ? r.p("record_id") : r.p("report_id");
				if (r.p("note").length() < 3) return fail("Describe the problem in at least 3 characters");
				if (get(record ? "record" : "member", target) == null) return fail("Nothing to report");
				add("report", "a", me, "kind", record ? "record" : "member", "target", target, "note", r.p("note"));
				return ok(null);
			}
			case "sendGift": {
				Map<String, Object> to = get("member", r.p("userid2"));
				int amount = num(r.p("amount"));
				if (to == null || to == u || amount <= 0) return fail("This gift cannot be sent");
				if (i(u, "chat_point") < amount) return fail("Not enough coins");
				u.put("chat_point", i(u, "chat_point") - amount);
				add("gift", "a", me, "b", s(to, "id"), "amount", amount);
				profit(s(to, "id"), "gift", amount);
				banner(s(to, "id"), 3, s(u, "nickname") + " sent you a gift of " + amount + " coins", me, me, null);
				return ok(null, "chat_point", i(u, "chat_point"));
			}
			case "insertEverSeen": {
				String other = r.p("userid2");
				for (String k : new String[]{"seen_id", "member_id", "id", "userid"}) if (other.isEmpty() && !r.p(k).equals(me)) other = r.p(k);
				if (get("member", other) == null || other.equals(me)) return fail("This member does not exist");
				del("seen", "a", me, "b", other);
				add("seen", "a", me, "b", other);
				return ok(null);
			}
		}
		return null;
	}

	private static boolean listenedToMe(String who, String me) {
		for (Map<String, Object> l : where("listen", "a", who)) if (s(get("record", s(l, "record_id")), "member_id").equals(me)) return true;
		return false;
	}

	private static Map<String, Object> idName(Map<String, Object> m) {
		Map<String, Object> o = obj("id", s(m, "id"), "name", s(m, "name"));
		return o;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int d = (k < x.length ? num(x[k]) : 0) - (k < y.length ? num(y[k]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	private static boolean matches(Map<String, Object> m, StubServer.Req r) {
		int age = age(m);
		if (!r.p("fromage").isEmpty() && age < num(r.p("fromage"))) return false;
		if (!r.p("toage").isEmpty() && num(r.p("toage")) > 0 && (age < 0 || age > num(r.p("toage")))) return false;
		if (!r.p("online").isEmpty() && !r.p("online").equals(online(m) ? "Y" : "N")) return false;
		if (!r.p("charge").isEmpty() && !r.p("charge").equals(s(m, "talk_charge"))) return false;
		if (!r.p("identity").isEmpty() && !r.p("identity").equals(s(m, "identity"))) return false;
		if (!r.p("appointment").isEmpty() && !r.p("appointment").equals(s(m, "appointment"))) return false;
		for (String k : new String[]{"spk_lang", "city", "occupation"})
			if (!r.p(k).isEmpty() && !r.p(k).equals(s(m, k + "_id"))) return false;
		return s(m, "nickname").toLowerCase().contains(r.p("nickname").toLowerCase());
	}

	private static String[] me(String a, StubServer.Req r) {
		Map<String, Object> u = caller(r);
		if (u == null) return noUser(false);
		String me = s(u, "id");
		switch (a) {
			case "getCreditNow": {
				int phoning = num(r.p("phoning"));
				if (phoning == 99999) u.put("call_start", ms());
				if (phoning > 0) u.put("in_call_until", ms() + 90000L);
				else u.remove("in_call_until");
				Map<String, Object> d = obj("chat_point", i(u, "chat_point"), "chat_point_profit", i(u, "chat_point_profit"));
				return ok(d);
			}
			case "getMyProfit_v2": {
				Map<String, Object> d = obj("chat_point", i(u, "chat_point"), "chat_point_profit", i(u, "chat_point_profit"));
				return ok(d);
			}
			case "getFavoriteMeList":
			case "getListenToMeList": {
				boolean follows = a.equals("getFavoriteMeList");
				Map<String, Map<String, Object>> by = new LinkedHashMap<>();
				if (follows) {
					for (Map<String, Object> f : newest(where("follow", "b", me))) {
						Map<String, Object> m = get("member", s(f, "a"));
						if (m == null) continue;
						Map<String, Object> c = card(m, me);
						c.put("add_time", s(f, "time"));
						by.put(s(m, "id"), c);
					}
				} else {
					for (Map<String, Object> l : newest(t("listen"))) {
						Map<String, Object> m = get("member", s(l, "a"));
						if (m != null && !by.containsKey(s(m, "id")) && s(get("record", s(l, "record_id")), "member_id").equals(me)) by.put(s(m, "id"), card(m, me));
					}
				}
				return ok(page(new ArrayList<>(by.values()), r));
			}
			case "getMemberSetting": {
				Map<String, Object> d = obj("member_id", me, "allow_talk", i(u, "allow_talk"));
				for (String k : new String[]{"allow_talk_period", "notification_listenToMe", "notification_noAnswerCall", "notification_recordComment",
						"notification_favoriteMe", "notification_yourRecord", "notification_voiceMe", "talk_charge", "msg_charge", "talk_charge_rate", "msg_charge_rate"})
					d.put(k, s(u, k));
				d.put("updatetime", s(u, "setting_time").isEmpty() ? s(u, "time") : s(u, "setting_time"));
				return ok(d);
			}
			case "updateMemberSetting": {
				String f = r.p("field"), v = r.p("value");
				if (f.equals("allow_talk_period")) {
					if (!v.matches("\\d{1,2}:\\d{2}-\\d{1,2}:\\d{2}")) return fail("Choose a time range");
				} else if (f.equals("allow_talk")) {
					if (!v.equals("0") && !v.equals("1")) return fail("Unknown value");
				} else if (f.startsWith("notification_") || f.equals("talk_charge") || f.equals("msg_charge")) {
					if (!v.equals("Y") && !v.equals("N")) return fail("Unknown value");
					if (!f.startsWith("notification_") && v.equals("Y") && i(u, "voice_status") != 2) return fail("Your voice introduction must be approved first");
				} else {
					return fail("Unknown setting");
				}
				if (f.equals("talk_charge") || f.equals("msg_charge")) {
					String tr = r.p("talk_charge_rate"), mr = r.p("msg_charge_rate");
					if (!tr.isEmpty() && !list(D.get("talk_rates")).contains(tr)) return fail("Unknown call rate");
					if (!mr.isEmpty() && !list(D.get("msg_rates")).contains(mr)) return fail("Unknown message rate");
					if (!tr.isEmpty()) u.put("talk_charge_rate", tr);
					if (!mr.isEmpty()) u.put("msg_charge_rate", mr);
				}
				u.put(f, v);
				u.put("setting_time", now());
				return ok(null);
			}
			case "getAllMyVoice": {
				List<Object> l = new ArrayList<>();
				if (!s(u, "voice").isEmpty()) {
					Map<String, Object> v = obj("seq", "1", "status", s(u, "voice_status"), "voice", url(u.get("voice")));
					l.add(v);
				}
				return ok(l);
			}
			case "getMyTimelyNotice": {
				String since = r.p("time").isEmpty() ? "0" : r.p("time");
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> n : where("tnotice", "member_id", me)) {
					if (s(n, "time").compareTo(since) < 0 || "Y".equals(s(n, "delivered"))) continue;
					n.put("delivered", "Y");
					Map<String, Object> o = obj("addtime", s(n, "time"), "content", s(n, "content"), "type", i(n, "type"),
							"userid1", s(n, "userid1"), "userid2", s(n, "userid2"));
					l.add(o);
				}
				return ok(l);
			}
			case "sayHello": {
				String type = r.p("type"), target = r.p("userid2");
				if (type.equals("1")) {
					int n = 0;
					for (Map<String, Object> m : t("member"))
						if (!s(m, "id").equals(me) && !s(m, "gender").equals(s(u, "gender")) && online(m) && !blockedEither(me, s(m, "id"))) {
							banner(s(m, "id"), 1, s(u, "nickname") + " says hello", me, s(m, "id"), "notification_voiceMe");
							n++;
						}
					return ok(null, "count", n);
				}
				if (type.equals("7")) {
					Map<String, Object> rc = get("record", target);
					if (rc == null) return fail("This record does not exist");
					if (!s(rc, "member_id").equals(me))
						banner(s(rc, "member_id"), 7, s(u, "nickname") + " is listening to \"" + s(rc, "title") + "\"", me, s(rc, "id"), "notification_listenToMe");
					return ok(null);
				}
				if (get("member", target) == null || target.equals(me)) return fail("This member does not exist");
				banner(target, 3, s(u, "nickname") + " listened to your voice", me, me, "notification_listenToMe");
				return ok(null);
			}
			case "freeCollectCoins": {
				String reason = r.p("reason");
				if (reason.equals("2")) {
					String today = now().substring(0, 10);
					if (today.equals(s(u, "sign_day"))) return fail("You already signed in today");
					u.put("sign_day", today);
					int c = i(D, "sign_in_coins");
					u.put("chat_point", i(u, "chat_point") + c);
					return ok(null, "chat_point", c, "status", 1);
				}
				String key = reason.equals("3") ? "upload_record_rewards" : reason.equals("4") ? "upload_video_rewards" : null;
				if (key == null || i(u, key) <= 0) return fail("Nothing to collect");
				int c = i(u, key);
				u.put(key, 0);
				profit(me, reason.equals("3") ? "radio" : "video", c);
				return ok(null, "chat_point", c, "status", 1);
			}
			case "isFreeCollectCoins":
				return ok(null, "status", now().substring(0, 10).equals(s(u, "sign_day")) ? "N" : "Y");
			case "updateMyProfile": {
				if (r.p("nickname").isEmpty()) return fail("Enter a nickname");
				int id = num(r.p("identity"));
				if (!r.p("identity").isEmpty() && (id < 1 || id > list(D.get("identities")).size())) return fail("Unknown identity");
				u.put("nickname", r.p("nickname"));
				setBirth(u, r.p("birth"));
				if (id > 0) u.put("identity", id);
				for (String k : new String[]{"ideal", "slogan", "appointment"}) if (r.p.containsKey(k)) u.put(k, r.p(k));
				setIds(u, r);
				return ok(null);
			}
			case "getMyProfileInfo":
				return ok(card(u, me));
			case "uploadVoice": {
				String f = keep(r, "audio", ".mp3");
				if (f == null) return fail("Record your voice first");
				u.put("voice", f);
				u.put("voice_status", approved());
				return ok(null);
			}
			case "getMyNotice": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> n : newest(where("notice", "member_id", me))) {
					Map<String, Object> o = obj("nid", s(n, "id"), "title", s(n, "title"), "content", s(n, "content"), "is_read", i(n, "is_read"),
							"nptype", s(n, "nptype"));
					l.add(o);
				}
				return ok(page(l, r));
			}
			case "readANotice":
			case "deleteANotice": {
				Map<String, Object> n = first("notice", "id", r.p("nid"), "member_id", me);
				if (n == null) return fail("This notice does not exist");
				if (a.startsWith("read")) n.put("is_read", 1);
				else t("notice").remove(n);
				return ok(null, "unread", unread(me));
			}
			case "readAllNotice":
				for (Map<String, Object> n : where("notice", "member_id", me)) n.put("is_read", 1);
				return ok(null, "unread", 0);
			case "deleteAllNotice":
				del("notice", "member_id", me);
				return ok(null, "unread", 0);
			case "getMyProfitDetail": {
				Map<String, Object> d = new LinkedHashMap<>();
				int all = 0, today = 0, month = 0;
				String day = now().substring(0, 10);
				for (Map<String, Object> p : where("profit", "member_id", me)) {
					all += i(p, "amount");
					if (s(p, "time").startsWith(day)) today += i(p, "amount");
					if (s(p, "time").startsWith(day.substring(0, 7))) month += i(p, "amount");
				}
				int waiting = 0;
				for (Map<String, Object> w : where("withdraw", "member_id", me, "done", "N")) waiting += i(w, "amount");
				d.put("profit_history", String.valueOf(all));
				d.put("profit_today", String.valueOf(today));
				d.put("profit_thismonth", String.valueOf(month));
				d.put("profit_available_withdraw", String.valueOf((float) i(u, "chat_point_profit")));
				d.put("chatpoint", String.valueOf(i(u, "chat_point_profit")));
				d.put("withdraw_manual", Collections.singletonMap("content", s(D, "withdraw_manual")));
				d.put("profit_waiting_for_withdraw", String.valueOf(waiting));
				if (!s(D, "withdraw_fee_url").isEmpty()) d.put("withdraw_fee_url", s(D, "withdraw_fee_url"));
				if (!s(u, "pay_current").isEmpty()) {
					Map<String, Object> w = obj("current", s(u, "pay_current"), "account", s(u, "pay_account"));
					d.put("withdraw", w);
				}
				return ok(d);
			}
			case "do_withdraw": {
				int amount = i(u, "chat_point_profit");
				if (s(u, "pay_current").isEmpty()) return fail("Set a payout account first");
				if (amount <= 0) return fail("No earnings to withdraw");
				u.put("chat_point_profit", 0);
				add("withdraw", "member_id", me, "amount", amount, "company", s(u, "pay_current"), "account", s(u, "pay_account"), "done", "N");
				notice(me, "Withdrawal requested", amount + " coins will be paid to your " + s(u, "pay_current") + " account.");
				return ok(null);
			}
			case "getMyProfitTodayDetail":
			case "getMyProfitMonthDetail": {
				String prefix = now().substring(0, a.contains("Today") ? 10 : 7);
				Map<String, Object> d = new LinkedHashMap<>();
				for (String k : new String[]{"talk", "radio", "gift", "message", "video"}) {
					int sum = 0;
					for (Map<String, Object> p : where("profit", "member_id", me, "kind", k)) if (s(p, "time").startsWith(prefix)) sum += i(p, "amount");
					d.put(k, String.valueOf(sum));
				}
				return ok(d);
			}
			case "getMyGifts": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> g : newest(where("gift", "b", me))) {
					Map<String, Object> from = get("member", s(g, "a"));
					Map<String, Object> c = from == null ? new HashMap<String, Object>() : card(from, me);
					Map<String, Object> o = obj("userid", s(g, "a"), "nickname", s(from, "nickname"), "file", s(c, "file"), "file2", s(c, "file2"),
							"chat_point", s(g, "amount"), "add_time", s(g, "time"), "msg_charge", s(from, "msg_charge"));
					l.add(o);
				}
				return ok(l);
			}
			case "getMyCDR": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> c : newest(t("cdr"))) {
					if (!s(c, "caller").equals(me) && !s(c, "callee").equals(me)) continue;
					Map<String, Object> o = obj("calldate", s(c, "calldate"), "billsec", i(c, "billsec"), "src", party(s(c, "caller"), me),
							"dst", party(s(c, "callee"), me));
					l.add(o);
				}
				return ok(l);
			}
			case "getBlock":
			case "getAuthorize": {
				String kind = a.equals("getBlock") ? "block" : "auth";
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> b : page(newest(where(kind, "a", me)), r)) {
					Map<String, Object> m = get("member", s(b, "b"));
					if (m == null) continue;
					Map<String, Object> c = card(m, me);
					c.put(kind.equals("block") ? "block_time" : "auth_time", s(b, "time"));
					l.add(c);
				}
				return ok(l);
			}
			case "deleteBlock":
				del("block", "a", me, "b", r.p("block_id"));
				return ok(null);
			case "insertAuthorize":
			case "deleteAuthorize": {
				String f = r.p("friend_id");
				if (get("member", f) == null || f.equals(me)) return fail("This member does not exist");
				del("auth", "a", me, "b", f);
				if (a.startsWith("insert")) add("auth", "a", me, "b", f);
				return ok(null);
			}
			case "getMyExchangeDetail":
				return ok(Collections.singletonMap("profit_available_exchange", String.valueOf((float) i(u, "chat_point_profit"))));
			case "do_exchange": {
				int bal = num(r.p("surplus_chatpoint")), prof = num(r.p("ketixian"));
				if (bal < 0 || prof < 0 || bal + prof != i(u, "chat_point") + i(u, "chat_point_profit")) return fail("The amounts do not add up");
				u.put("chat_point", bal);
				u.put("chat_point_profit", prof);
				return ok(null);
			}
			case "getWithdrawHistory": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> w : newest(where("withdraw", "member_id", me))) {
					Map<String, Object> o = obj("book_amount", s(w, "amount"), "cashflow_company", s(w, "company"), "done", s(w, "done"),
							"updatetime", s(w, "time"));
					l.add(o);
				}
				return ok(l);
			}
			case "updateWithdrawSetting": {
				String cur = r.p("current");
				if (!cur.matches("paypal|allpay|alipay|wechat") || r.p("account").isEmpty()) return fail("Choose a payout method and enter the account");
				u.put("pay_current", cur);
				u.put("pay_account", r.p("account"));
				return ok(null);
			}
			case "getQnA":
				return ok(D.get("faq"));
			case "unregisterAccount":
				t("member").remove(u);
				for (String k : new String[]{"photo", "record", "sincere", "video"}) del(k, "member_id", me);
				for (String k : new String[]{"follow", "block", "auth", "seen"}) {
					del(k, "a", me);
					del(k, "b", me);
				}
				current(null);
				return ok(null);
		}
		return null;
	}

	private static Map<String, Object> party(String mid, String viewer) {
		Map<String, Object> m = get("member", mid), o = new LinkedHashMap<>();
		Map<String, Object> c = m == null ? new HashMap<String, Object>() : card(m, viewer);
		o.put("mid", mid);
		o.put("nickname", s(m, "nickname"));
		o.put("file", s(c, "file"));
		o.put("file2", s(c, "file2"));
		o.put("m_status", s(c, "online"));
		return o;
	}

	/** Charges a finished call (caller pays the callee's rate when the callee charges) and logs it. */
	private static Map<String, Object> call(Map<String, Object> from, Map<String, Object> to, int billsec) {
		for (Map<String, Object> c : newest(where("cdr", "caller", s(from, "id"), "callee", s(to, "id"))))
			if (ms() - Long.parseLong(s(c, "logged")) < 120000L) return c;
		int coins = 0;
		if (billsec > 3 && "Y".equals(s(to, "talk_charge")) && !"F".equals(s(from, "gender")))
			coins = Math.min(i(from, "chat_point"), billsec * num(s(to, "talk_charge_rate")) / 60);
		from.put("chat_point", i(from, "chat_point") - coins);
		profit(s(to, "id"), "talk", coins);
		from.remove("call_start");
		from.remove("in_call_until");
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms() - billsec * 1000L));
		return add("cdr", "caller", s(from, "id"), "callee", s(to, "id"), "calldate", date, "billsec", billsec, "coins", coins,
				"logged", String.valueOf(ms()));
	}

	private static String[] talkInfo(StubServer.Req r) {
		Map<String, Object> from = first("member", "sip", r.p("sipid1")), to = first("member", "sip", r.p("sipid2"));
		if (from == null || to == null || !r.p("pass").equals(s(from, "pass"))) return new String[]{"text/plain", "error: unknown account"};
		Map<String, Object> c = null;
		for (Map<String, Object> x : newest(where("cdr", "caller", s(from, "id"), "callee", s(to, "id"))))
			if (ms() - Long.parseLong(s(x, "logged")) < 120000L) {
				c = x;
				break;
			}
		if (c == null && !s(from, "call_start").isEmpty())
			c = call(from, to, (int) ((ms() - Long.parseLong(s(from, "call_start"))) / 1000));
		if (c == null) return new String[]{"text/plain", "no call"};
		Map<String, Object> o = obj("calldate", s(c, "calldate"), "billsec", s(c, "billsec"), "hangup", "caller");
		return new String[]{"text/plain", StubServer.json(o)};
	}

	private static String[] memberPayTalk(String a, StubServer.Req r) {
		if (a.equals("payOrder")) { // the web page a card/ATM/store payment opens: no payment provider is connected here
			Map<String, Object> o = first("order", "no", r.p("MerchantTradeNo"));
			String body = o == null ? "Unknown order." : "Order " + esc(s(o, "no")) + ": " + esc(s(o, "body")) + ", " + esc(s(o, "price"))
					+ (s(o, "paid").equals("Y") ? " - paid." : " - waiting for payment. Online payment is not available, the order stays unpaid.");
			return new String[]{"text/html", "<html><body><p>" + body + "</p></body></html>"};
		}
		if (a.equals("decreseTalkSeconds_NEWv2")) {
			Map<String, Object> from = first("member", "sip", r.p("sipid1")), to = first("member", "sip", r.p("sipid2"));
			if (from == null || to == null || !r.p("pass").equals(s(from, "pass"))) return fail("Unknown account");
			Map<String, Object> c = call(from, to, num(r.p("billsec")));
			return ok(null, "chat_point", i(from, "chat_point"), "coins", i(c, "coins"));
		}
		Map<String, Object> u = caller(r);
		if (u == null) return noUser(false);
		String me = s(u, "id");
		switch (a) {
			case "getMsgChargeById":
			case "getTalkChargeById": {
				Map<String, Object> t = get("member", r.p("id"));
				if (t == null) return fail("This member does not exist");
				Map<String, Object> o = new LinkedHashMap<>();
				if (a.startsWith("getMsg")) {
					o.put("msg_charge", s(t, "msg_charge"));
					o.put("msg_charge_rate", s(t, "msg_charge_rate"));
					o.put("member_id", s(t, "id"));
					return ok(Collections.singletonList(o));
				}
				Map<String, Object> c = card(t, me);
				o.put("talk_charge", s(t, "talk_charge"));
				o.put("talk_charge_rate", s(t, "talk_charge_rate"));
				o.put("ConnectStat", c.get("ConnectStat"));
				o.put("OpStat", c.get("OpStat"));
				return ok(Collections.singletonList(o), "cdr", inCall(u) ? 1 : 0);
			}
			case "getChargeList": {
				List<Object> l = new ArrayList<>();
				Matcher mt = Pattern.compile("[A-Za-z0-9_]+").matcher(r.p("id"));
				while (mt.find()) {
					Map<String, Object> t = mt.group().equals("id") ? null : get("member", mt.group());
					if (t == null) continue;
					Map<String, Object> o = obj("member_id", s(t, "id"), "msg_charge", s(t, "msg_charge"),
							"msg_charge_rate", s(t, "msg_charge_rate"));
					l.add(o);
				}
				return ok(l);
			}
			case "getBlockList_v1": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> b : where("block", "a", me)) l.add(s(b, "b"));
				l.add("-1");
				for (Map<String, Object> b : where("block", "b", me)) l.add(s(b, "a"));
				return ok(l);
			}
			case "getMemberInfoForIm": {
				List<Object> l = new ArrayList<>();
				for (String id : r.p("member_id_str").split(",")) {
					Map<String, Object> t = get("member", id.trim());
					if (t == null) continue;
					Map<String, Object> o = obj("mid", s(t, "id"), "nickname", s(t, "nickname"), "file", avatarUrl(t, HOST.get()));
					l.add(o);
				}
				return ok(l);
			}
			case "getComboProgram_v4":
				return ok(programs("combo"));
			case "getTalkProgram_v4":
				return ok(programs("talk"));
			case "getRadioProgram_v4":
				return ok(programs("radio"));
			case "getFreeTalkProgram_v4":
				return ok(programs("freetalk"));
			case "getPaidProgram":
				return ok(programs("paid"), "GiftQualified", "Y".equals(s(u, "gift_qualified")) && s(u, "phone").isEmpty() ? "Y" : "N");
			case "getOrderNum": {
				Map<String, Object> pkg = null;
				for (Object o : list(D.get("programs"))) {
					Map<String, Object> p = map(o);
					if (Math.abs(Double.parseDouble(s(p, "money")) - Double.parseDouble("0" + r.p("price"))) < 0.001
							&& i(p, "chat_point") == num(r.p("buy_chat_point")) && i(p, "talk_second") == num(r.p("buy_talk_second"))
							&& i(p, "radio_second") == num(r.p("buy_radio_second")) && i(p, "vip_time") == num(r.p("buy_vip_time"))) pkg = p;
				}
				if (pkg == null) return fail("This package is not on sale");
				String no = "TH" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ((Integer) SHARED.get("seq") + 1);
				add("order", "member_id", me, "no", no, "product", s(pkg, "ID"), "price", s(pkg, "money"), "chat_point", i(pkg, "chat_point"),
						"talk_second", i(pkg, "talk_second"), "radio_second", i(pkg, "radio_second"), "vip_time", i(pkg, "vip_time"),
						"body", r.p("body").isEmpty() ? s(pkg, "title") : r.p("body"), "paid", "N", "pay_type", r.p("pay_type"));
				return ok(Collections.singletonMap("MerchantTradeNo", no));
			}
			case "getTradeStatus": {
				Map<String, Object> o = first("order", "no", r.p("ordid"), "member_id", me);
				if (o == null) return fail("Unknown order");
				if ("Y".equals(s(o, "paid"))) return ok(null);
				if (!purchaseValid(r.p("inapp_purchase_data"), r.p("inapp_data_signature"), o)) return fail("The purchase could not be verified");
				o.put("paid", "Y");
				o.put("paid_time", now());
				for (String k : new String[]{"chat_point", "talk_second", "radio_second", "vip_time"}) u.put(k, i(u, k) + i(o, k));
				notice(me, "Top-up received", s(o, "body") + " was added to your account.");
				return ok(null);
			}
			case "getMyPaidOrder": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> o : newest(where("order", "member_id", me, "paid", "Y"))) {
					Map<String, Object> p = obj("gmt_create", s(o, "paid_time"), "body", s(o, "body"), "paid", "Y",
							"extrainfo", "<p>Order " + esc(s(o, "no")) + ": " + esc(s(o, "price")) + "</p>");
					l.add(p);
				}
				return ok(l);
			}
			case "insertMessageHistory": {
				Map<String, Object> to = get("member", r.p("to_member"));
				if (to == null) return fail("This member does not exist");
				if (blockedEither(me, s(to, "id"))) return fail("You cannot message this member");
				int rate = "Y".equals(s(to, "msg_charge")) && !"F".equals(s(u, "gender")) ? num(s(to, "msg_charge_rate")) : 0;
				if (i(u, "chat_point") < rate) return fail("Not enough coins");
				u.put("chat_point", i(u, "chat_point") - rate);
				profit(s(to, "id"), "message", rate);
				add("message", "a", me, "b", s(to, "id"), "type", r.p("message_type"), "coins", rate);
				return ok(null, "chat_point", i(u, "chat_point"));
			}
		}
		return null;
	}

	private static List<Object> programs(String group) {
		List<Object> out = new ArrayList<>();
		for (Object o : list(D.get("programs"))) {
			if (!s(map(o), "group").equals(group)) continue;
			Map<String, Object> p = new LinkedHashMap<>(map(o));
			p.remove("group");
			out.add(p);
		}
		return out;
	}

	/** A store purchase counts only with a signature the configured store key verifies, for this order's product. */
	private static boolean purchaseValid(String data, String sig, Map<String, Object> order) {
		String key = SHARED.containsKey("play_public_key") ? (String) SHARED.get("play_public_key") : s(D, "play_public_key");
		if (key.isEmpty() || data.isEmpty() || sig.isEmpty()) return false;
		try {
			Signature v = Signature.getInstance("SHA1withRSA");
			v.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
			v.update(data.getBytes(StandardCharsets.UTF_8));
			Map<String, Object> p = map(StubServer.parseJson(data));
			return v.verify(Base64.getDecoder().decode(sig)) && s(p, "productId").equals(s(order, "product")) && i(p, "purchaseState") == 0;
		} catch (Exception e) {
			return false;
		}
	}

	private static String[] recorder(String a, StubServer.Req r) {
		if (a.equals("getRecordCats_new")) {
			Map<String, Object> o = new LinkedHashMap<>();
			for (Object t : list(D.get("record_tabs"))) o.put(s(map(t), "id"), s(map(t), "name"));
			return new String[]{"application/json", StubServer.json(Collections.singletonList(o))};
		}
		if (a.equals("getRecordCats")) {
			Map<String, Object> o = new LinkedHashMap<>();
			for (Object t : list(D.get("record_types"))) {
				o.put(s(map(t), "id"), s(map(t), "name"));
				for (Object it : list(map(t).get("items"))) o.put(s(map(it), "id"), s(map(it), "name"));
			}
			return new String[]{"application/json", StubServer.json(Collections.singletonList(o))};
		}
		if (a.equals("getRecorderPics")) {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int k = 1; k <= list(D.get("cover_colors")).size(); k++) rows.add(Collections.singletonMap("filename", (Object) url("cover" + k + ".jpg")));
			return xRows(rows, true);
		}
		boolean xml = a.equals("uploadRec") || a.equals("deleteRec") || a.equals("getAllRecsByMemberByPage");
		Map<String, Object> u = caller(r);
		if (u == null) return noUser(xml);
		String me = s(u, "id");
		if (a.equals("uploadRec")) {
			boolean known = false;
			for (Object t : list(D.get("record_types"))) for (Object it : list(map(t).get("items"))) known |= s(map(it), "id").equals(r.p("category"));
			if (r.p("title").isEmpty() || !known) return x("code", -1, "msg", "Enter a title and choose a category");
			byte[] audio = r.files.get("audio");
			String img = keep(r, "image", ".jpg"), au = keep(r, "audio", ".mp3");
			if (au == null) return x("code", -1, "msg", "Record something first");
			add("record", "member_id", me, "title", r.p("title"), "category", r.p("category"), "image", img, "audio", au,
					"duration", mp3Seconds(audio), "is_charge", r.p("is_charge").equals("Y") ? "Y" : "N", "is_public", r.p("is_public").equals("N") ? "N" : "Y",
					"status", approved(), "likes", 0, "seen_num", 0, "profit", 0, "unseen", 0);
			return x("code", 1, "msg", "OK");
		}
		if (a.equals("getAllRecsByMemberByPage")) {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> rc : page(newest(where("record", "member_id", r.p("userid"))), r)) if (visible(rc, me)) rows.add(rec(rc, me));
			return xRows(rows, true);
		}
		Map<String, Object> rc = get("record", r.p("record_id"));
		if (rc == null) return a.equals("deleteRec") ? x("code", -1, "msg", "This record does not exist") : fail("This record does not exist");
		boolean own = s(rc, "member_id").equals(me);
		switch (a) {
			case "deleteRec":
				if (!own) return x("code", -1, "msg", "Not your record");
				t("record").remove(rc);
				del("comment", "record_id", s(rc, "id"));
				del("rfav", "b", s(rc, "id"));
				return x("code", 1, "msg", "OK");
			case "getRecordByID":
				if (!visible(rc, me)) return fail("This record is not available");
				if (own) rc.put("unseen", 0);
				return ok(rec(rc, me));
			case "getRecordCommentsByID": {
				if (own) rc.put("unseen", 0);
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> cm : newest(where("comment", "record_id", s(rc, "id")))) l.add(comment(cm));
				return ok(r.p("start").isEmpty() ? l : page(l, r));
			}
			case "getRecordLikeAndPay":
				return ok(null, "is_like", first("like", "a", me, "item", "r" + s(rc, "id")) != null ? "Y" : "N", "is_pay", paid(rc, me) ? "Y" : "N");
			case "insertRecordListen": {
				int d = num(r.p("duration"));
				boolean pay = !paid(rc, me) && d >= 15;
				if (pay) {
					int price = i(D, "record_price");
					if (i(u, "chat_point") < price) return fail("Not enough coins");
					u.put("chat_point", i(u, "chat_point") - price);
					rc.put("profit", i(rc, "profit") + price);
					profit(s(rc, "member_id"), "radio", price);
				}
				add("listen", "a", me, "record_id", s(rc, "id"), "duration", d, "paid", pay ? "Y" : "N");
				if (!own) rc.put("seen_num", i(rc, "seen_num") + 1);
				return ok(null, "chat_point", i(u, "chat_point"));
			}
			case "resetRec_is_charge":
				if (!own) return fail("Not your record");
				for (String k : new String[]{"is_charge", "is_public"}) {
					String v = r.p(k);
					if (v.equals("Y") || v.equals("N")) rc.put(k, v);
				}
				return ok(null);
		}
		return null;
	}

	private static String[] sincereVideo(String a, StubServer.Req r) {
		boolean xml = a.equals("uploadSincere") || a.equals("uploadVideo");
		Map<String, Object> u = caller(r);
		if (u == null) return noUser(xml);
		String me = s(u, "id");
		if (a.equals("uploadSincere")) {
			byte[] audio = r.files.get("sincere");
			String f = keep(r, "sincere", ".mp3");
			if (f == null || r.p("title").isEmpty()) return x("code", -1, "msg", "Enter a title and record something");
			int d = num(r.p("duration"));
			add("sincere", "member_id", me, "title", r.p("title"), "sincere", f, "duration", d > 0 ? d : mp3Seconds(audio),
					"is_public", r.p("is_public").equals("N") ? "N" : "Y", "status", approved(), "seen_num", 0, "unseen", 0);
			return x("code", 1, "msg", "OK");
		}
		if (a.equals("uploadVideo")) {
			String img = keep(r, "image", ".jpg"), v = keep(r, "video", ".mp4");
			if (v == null || r.p("title").isEmpty()) return x("code", -1, "msg", "Enter a title and choose a video");
			add("video", "member_id", me, "title", r.p("title"), "image", img, "video", v, "duration", num(r.p("duration")),
					"is_charge", r.p("is_charge").equals("Y") ? "Y" : "N", "is_public", r.p("is_public").equals("N") ? "N" : "Y",
					"status", approved(), "likes", 0, "seen_num", 0, "profit", 0, "unseen", 0);
			return x("code", 1, "msg", "OK");
		}
		if (a.equals("getVideoByMemberId")) {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> v : newest(where("video", "member_id", r.p("member_id")))) if (visible(v, me)) l.add(video(v, me));
			return ok(page(l, r));
		}
		boolean sc = a.contains("Sincere");
		Map<String, Object> item = get(sc ? "sincere" : "video", r.p(sc ? "sincere_id" : "video_id"));
		if (item == null) return fail("This post does not exist");
		String id = s(item, "id");
		boolean own = s(item, "member_id").equals(me);
		switch (a) {
			case "insertSincereComment": {
				String f = keep(r, "comment", ".mp3");
				if (f == null) return fail("Record a comment first");
				add("scomment", "sincere_id", id, "member_id", me, "file", f);
				if (!own) {
					item.put("unseen", i(item, "unseen") + 1);
					banner(s(item, "member_id"), 6, "Someone answered your voice post \"" + s(item, "title") + "\"", "", "", null);
				}
				return ok(null);
			}
			case "getSincereCommentsByID":
			case "getVideoCommentsByID": {
				if (own) item.put("unseen", 0);
				else item.put("seen_num", i(item, "seen_num") + 1);
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> cm : newest(where(sc ? "scomment" : "vcomment", sc ? "sincere_id" : "video_id", id))) {
					if (!sc) {
						l.add(comment(cm));
						continue;
					}
					Map<String, Object> m = get("member", s(cm, "member_id")), o = new LinkedHashMap<>();
					o.put("nickname", s(m, "nickname"));
					o.put("file", m == null ? "" : avatarUrl(m, HOST.get()));
					o.put("comment", url(cm.get("file")));
					l.add(o);
				}
				return ok(l);
			}
			case "deleteSincere":
			case "deleteVideo":
				if (!own) return fail("Not your post");
				t(sc ? "sincere" : "video").remove(item);
				del(sc ? "scomment" : "vcomment", sc ? "sincere_id" : "video_id", id);
				return ok(null);
			case "setSincereStatus":
			case "setVideoStatus":
				if (!own) return fail("Not your post");
				for (String k : new String[]{"is_charge", "is_public"}) {
					String v = r.p(k);
					if ((v.equals("Y") || v.equals("N")) && (!sc || k.equals("is_public"))) item.put(k, v);
				}
				return ok(null);
			case "insertVideoComment":
				if (r.p("comment").isEmpty()) return fail("Write a comment");
				add("vcomment", "video_id", id, "member_id", me, "comment", r.p("comment"), "reply", "", "reply_member", "");
				if (!own) item.put("unseen", i(item, "unseen") + 1);
				return ok(null);
			case "insertVideoCommentReply": {
				Map<String, Object> cm = first("vcomment", "id", r.p("comment_id"), "video_id", id);
				if (cm == null || r.p("reply").isEmpty()) return fail("Write a reply");
				cm.put("reply", r.p("reply"));
				cm.put("reply_member", r.p("member_id").isEmpty() ? me : r.p("member_id"));
				return ok(null);
			}
			case "insertVideoReport":
				if (r.p("note").length() < 3) return fail("Describe the problem in at least 3 characters");
				add("report", "a", me, "kind", "video", "target", id, "note", r.p("note"));
				return ok(null);
			case "insertVideoFavorite":
			case "deleteVideoFavorite":
				del("vfav", "a", me, "b", id);
				if (a.startsWith("insert")) add("vfav", "a", me, "b", id);
				return ok(null);
			case "insertVideoPay": {
				if (own || !"Y".equals(s(item, "is_charge")) || first("vpay", "a", me, "b", id) != null) return ok(null, "chat_point", i(u, "chat_point"));
				int price = i(D, "video_price");
				if (i(u, "chat_point") < price) return fail("Not enough coins");
				u.put("chat_point", i(u, "chat_point") - price);
				item.put("profit", i(item, "profit") + price);
				profit(s(item, "member_id"), "video", price);
				add("vpay", "a", me, "b", id, "amount", price);
				return ok(null, "chat_point", i(u, "chat_point"));
			}
			case "insertVideoLike":
				if (first("like", "a", me, "item", "v" + id) != null) return fail("You already liked this video");
				add("like", "a", me, "item", "v" + id);
				liked(item, "video");
				return ok(null);
		}
		return null;
	}

	private static String[] article(String a, StubServer.Req r) {
		Map<String, Object> u = caller(r);
		if (u == null) return noUser(false);
		String me = s(u, "id");
		switch (a) {
			case "getArticleCatCover": {
				List<Object> l = new ArrayList<>();
				for (Object o : list(D.get("article_cats"))) {
					Map<String, Object> c = new LinkedHashMap<>(map(o));
					c.put("image", url(c.get("image")));
					c.put("categories_image", c.get("image"));
					l.add(c);
				}
				return ok(l);
			}
			case "getArticleByCat":
			case "getArticleByMyFavoriteNCat": {
				boolean fav = a.contains("Favorite");
				List<Object> l = new ArrayList<>();
				for (Object o : list(D.get("articles"))) {
					Map<String, Object> p = map(o);
					if (!r.p("category_id").isEmpty() && !s(p, "category_id").equals(r.p("category_id"))) continue;
					if (fav && first("afav", "a", me, "b", s(p, "product_id")) == null) continue;
					l.add(post(p, me, false));
				}
				return ok(page(l, r));
			}
			case "getArticleContent":
				for (Object o : list(D.get("articles"))) {
					Map<String, Object> p = map(o);
					if (!s(p, "product_id").equals(r.p("product_id"))) continue;
					SHARED.put("click" + s(p, "product_id"), num(s(SHARED, "click" + s(p, "product_id"))) + 1);
					return ok(post(p, me, true));
				}
				return fail("This post does not exist");
			case "insertFavoriteArticle":
			case "deleteFavoriteArticle": {
				boolean known = false;
				for (Object o : list(D.get("articles"))) known |= s(map(o), "product_id").equals(r.p("article_id"));
				if (!known) return fail("This post does not exist");
				del("afav", "a", me, "b", r.p("article_id"));
				if (a.startsWith("insert")) add("afav", "a", me, "b", r.p("article_id"));
				return ok(null);
			}
		}
		return null;
	}

	private static Map<String, Object> post(Map<String, Object> p, String me, boolean full) {
		Map<String, Object> o = new LinkedHashMap<>();
		String img = url(p.get("image"));
		o.put("product_id", s(p, "product_id"));
		o.put("product_no", s(p, "product_id"));
		o.put("product_msg", s(p, "product_msg"));
		o.put("product_name", s(p, "product_name"));
		for (String k : new String[]{"product_image_name", "product_image_name0", "product_image_name2", "product_image_name3"}) o.put(k, img);
		o.put("product_date_added", s(p, "product_date_added"));
		o.put("product_18ban", s(p, "product_18ban").isEmpty() ? "N" : s(p, "product_18ban"));
		o.put("product_click", String.valueOf(num(s(SHARED, "click" + s(p, "product_id")))));
		o.put("isFavorite", first("afav", "a", me, "b", s(p, "product_id")) != null ? "Y" : "N");
		o.put("product_content", full ? s(p, "product_content") : "");
		return o;
	}
}
