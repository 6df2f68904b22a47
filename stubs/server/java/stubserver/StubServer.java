// Stand-in for the news servers (main API, member API, life-service API, article pages, images,
// avatars and the update apk): answers the app's calls from in-memory data seeded from
// /stub-data.json. See SERVER.md of the project's shared notes for the protocol.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every request through handle(), which merges query and body fields (URL-encoded or
 * multipart) into one map, then picks a reply by path. That reply is a generated PNG, an uploaded
 * avatar, an article page, a placeholder package, or JSON from api(), member(), retrieve() or
 * avatarUpload(). The constructor builds all the news, comment, vote, account and life-service
 * records before any request arrives. After that, requests read and change these lists only while
 * holding this object's lock, so the four pool threads take turns. Obtain a running instance
 * through start() and end it with stop().
 */
public class StubServer implements HttpHandler {
	/**
	 * Base of the avatar address that user() returns; the uid and a size parameter are appended to
	 * it.
	 */
	static final String AVATAR = "http://forum.example/uc_server/avatar.php?uid=";
	/**
	 * ISO-8859-1 maps each byte to one char and back unchanged, so form() and multipart() can
	 * handle bodies as strings and still recover the exact bytes.
	 */
	static final String ISO = "ISO-8859-1";

	private HttpServer server;
	private ExecutorService pool;
	/**
	 * Parsed seed data, kept so explain, weather, version, wap and links replies can be read from
	 * it at request time.
	 */
	private final JSONObject data;
	private final String site;
	private final int pageSize;
	private final List<JSONObject> columns = new ArrayList<JSONObject>();
	/**
	 * Articles of all columns, in seed order; each object is returned as-is in replies, so later
	 * changes (n_replies, isvote) show up in them.
	 */
	private final List<JSONObject> news = new ArrayList<JSONObject>();
	/**
	 * Newest first, because addComment() inserts at index 0.
	 */
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> accounts = new ArrayList<JSONObject>();
	/**
	 * Each vote holds a "voters" object mapping a uid to the option number that uid chose.
	 */
	private final List<JSONObject> votes = new ArrayList<JSONObject>();
	private final List<JSONObject> life = new ArrayList<JSONObject>();
	/**
	 * Uploaded avatar bytes keyed by uid string; a later upload replaces the earlier one.
	 */
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	/**
	 * Cache of generated PNGs by file name, so each name is drawn once.
	 */
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** 收到的反馈、订报和报料（feedback / tiplines / disclose） */
	public final JSONObject received = new JSONObject();
	/**
	 * Source of p_id: seed comments take 1 to n, and later posts continue from there.
	 */
	private int lastCommentId;

	/**
	 * Binds to loopback only, with a backlog of 50. Headless mode lets image() draw without a
	 * display. The pool threads are daemons, so they do not keep the JVM alive by themselves.
	 */
	public static StubServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		s.pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public void stop() {
		// A delay of 0 closes at once without waiting for open exchanges; shutdownNow then
		// interrupts the pool threads.
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		// Port 80 when no argument is given.
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("stub server running");
		// Joining its own thread never returns, which keeps the process alive because the pool
		// threads are daemons.
		Thread.currentThread().join();
	}

	StubServer() throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			site = data.getString("site");
			pageSize = data.getInt("pagesize");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Fixed base time; all seeded dates count back from it.
			long base = f.parse("2024-06-01 08:00").getTime();
			JSONArray cs = data.getJSONArray("columns");
			for (int c = 0; c < cs.length(); c++) {
				JSONObject col = cs.getJSONObject(c);
				columns.add(new JSONObject().put("id", col.getString("id")).put("name", col.getString("name")));
				JSONArray titles = col.optJSONArray("titles");
				for (int i = 1; i <= col.getInt("count"); i++) {
					// Column id times 100 plus the item number; for example, column 3 item 7 is
					// 307. Ids stay distinct across columns while each count is at most 99.
					int id = col.getInt("id") * 100 + i;
					// Item i of the column at index c is (i*60 + c) minutes older than the base.
					// For example, c=1 and i=2 gives 121 minutes earlier, so each later item is an
					// hour older and columns are offset by a minute.
					long time = base - (i * 60 + c) * 60000L;
					// A seeded title is used when the column lists one for this position;
					// otherwise a generated one is used.
					String title = titles != null && i <= titles.length() ? titles.getString(i - 1)
							: col.getString("name") + "新闻 第" + i + "条";
					// The first "images" items of a column are image items (isimage 1). news/init
					// returns them apart from the plain list.
					boolean image = i <= col.getInt("images");
					// Image items always get a picture URL, while plain items get one only when i
					// is not a multiple of 3. For example, plain item 3 has an empty n_image.
					news.add(new JSONObject().put("id", id).put("n_id", id).put("n_title", title)
							.put("n_outline", title + "。" + col.getString("name") + "栏目消息摘要。")
							.put("n_content", site + "article.php?n_id=" + id)
							.put("n_image", image || i % 3 != 0 ? site + "images/n" + id + ".png" : "")
							.put("c_id", col.getInt("id")).put("n_replies", 0).put("n_push", 0)
							.put("n_dateline", f.format(new Date(time))).put("timekey", time / 1000)
							.put("isimage", image ? 1 : 0).put("isvote", 0));
				}
			}
			// Seeding goes through addComment(), so each comment gets a p_id and raises its
			// article's n_replies. The article must exist, or n.put fails on null.
			JSONArray cm = data.getJSONArray("comments");
			for (int i = 0; i < cm.length(); i++)
				addComment(cm.getJSONObject(i));
			addAll(accounts, data.getJSONArray("accounts"));
			addAll(votes, data.getJSONArray("votes"));
			// Each vote flags its article with isvote 1; the vote's n_id must name an existing
			// article.
			for (JSONObject v : votes)
				findNews(v.getInt("n_id")).put("isvote", 1);
			JSONArray ls = data.getJSONArray("lifeservices");
			for (int i = 0; i < ls.length(); i++) {
				JSONObject l = ls.getJSONObject(i);
				// Life-service ids start at 1, matching their page and image names.
				life.add(new JSONObject().put("id", i + 1).put("name", l.getString("name")).put("title", l.getString("title"))
						.put("serviceurl", site.substring(7) + "life/" + (i + 1) + ".html")
						.put("littleimg", site + "images/life" + (i + 1) + ".png").put("enable", 1).put("addtime", "2024-05-01"));
			}
			// Starts as three empty arrays, which the feedback, tiplines and disclose calls append
			// to.
			received.put("feedback", new JSONArray()).put("tiplines", new JSONArray()).put("disclose", new JSONArray());
		} catch (JSONException | java.text.ParseException e) {
			throw new IOException(e);
		}
	}

	static void addAll(List<JSONObject> to, JSONArray a) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			to.add(a.getJSONObject(i));
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			List<Object[]> files = new ArrayList<Object[]>();
			// Query fields go in first, so a body field with the same name replaces them.
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), p, files);
			else
				form(new String(body, ISO), p);
			// Serializes every branch, including the image cache and the vote, comment and account
			// lists.
			synchronized (this) {
				if (path.endsWith(".png")) {
					// Only the last path segment selects the image, so /images/n307.png and
					// /x/n307.png return the same picture.
					send(ex, "image/png", image(path.substring(path.lastIndexOf('/') + 1)));
				} else if (path.equals("/uc_server/avatar.php")) {
					byte[] a = avatars.get(p.get("uid"));
					// A leading 0xFF byte (the start of a JPEG) gives image/jpeg, and anything
					// else is labeled PNG. Without an upload, a PNG generated from the uid is
					// sent; a missing uid parameter makes the name "avatarnull.png".
					send(ex, a != null && a.length > 1 && (a[0] & 0xff) == 0xff ? "image/jpeg" : "image/png",
							a != null ? a : image("avatar" + p.get("uid") + ".png"));
				} else if (path.equals("/article.php") && findNews(num(p.get("n_id"), 0)) != null) {
					send(ex, "text/html; charset=utf-8", article(findNews(num(p.get("n_id"), 0))));
				} else if (path.endsWith(".apk")) {
					// 4096 bytes that start with the ZIP local-header signature and are zero after
					// it.
					byte[] apk = new byte[4096];
					System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, apk, 0, 4);
					send(ex, "application/vnd.android.package-archive", apk);
				} else {
					// Both admin paths lead to the same main API.
					JSONObject r = path.equals("/adm/index.php") || path.equals("/app/admin/index.php") ? api(p, files)
							: path.equals("/admin/bbs/member.php") ? member(p)
							: path.equals("/admin/bbs/smsend/index.php") ? retrieve(p)
							: path.equals("/admin/bbs/photo/avatar_upload.php") ? avatarUpload(p, files) : null;
					if (r == null)
						send(ex, 404, "text/plain", new byte[0]);
					else
						send(ex, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in parsing or handling becomes a 500 whose body is the exception text.
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, String type, byte[] b) throws IOException {
		send(ex, 200, type, b);
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// For this server, -1 means no body, while 0 would start a chunked reply, so empty replies
		// must use -1.
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			ex.getResponseBody().write(b);
		// Closing ends the exchange; it is needed on every path or the client waits.
		ex.close();
	}

	/** application/x-www-form-urlencoded（UTF-8）；无“=”的参数取空串 */
	static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty())
			return;
		// Turns the string back into its bytes and reads them as UTF-8, so raw UTF-8 bytes in a
		// body decode correctly. URLDecoder then handles %xx escapes and turns '+' into a space.
		// For example, "a=1&b" gives a="1" and b="".
		s = new String(s.getBytes(ISO), StandardCharsets.UTF_8);
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** multipart/form-data：文本字段进 p，文件进 files（{name, filename, bytes}） */
	static void multipart(byte[] body, String boundary, Map<String, String> p, List<Object[]> files) throws IOException {
		// The preamble and the closing "--" part contain no blank line, so the h < 0 check skips
		// them. Each part's trailing CRLF before the next boundary is cut off. Because of the ISO
		// round trip, file bytes come out exactly as sent, while text fields are read as UTF-8.
		for (String part : new String(body, ISO).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h);
			byte[] content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (file == null)
				p.put(name, new String(content, StandardCharsets.UTF_8));
			else
				files.add(new Object[] { name, file, content });
		}
	}

	static String attr(String head, String key) {
		// The required ';' or space before the key keeps "name" from matching inside filename=,
		// where the character before it is 'e'. The value must be quoted.
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** 按文件名生成的单色 PNG */
	byte[] image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b == null) {
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			// The color is the low 24 bits of the name's hashCode, so the same name gives the same
			// color on every call.
			g.setColor(new Color(name.hashCode() & 0xffffff));
			g.fillRect(0, 0, 160, 120);
			g.dispose();
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(img, "png", o);
			images.put(name, b = o.toByteArray());
		}
		return b;
	}

	/** 正文页：图片用站内相对地址（离线下载时加上站点前缀） */
	static byte[] article(JSONObject n) throws JSONException {
		String t = n.getString("n_title");
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
				+ "</h1><p>" + n.getString("n_dateline") + "</p><p>" + n.getString("n_outline")
				+ "</p><img src=\"images/a" + n.getInt("n_id") + ".png\"></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- main API

	JSONObject api(Map<String, String> p, List<Object[]> files) throws JSONException {
		String c = str(p, "c"), a = str(p, "a");
		// An absent parameter reads as "", so the weather call matches "szweather/" when a is
		// missing or empty.
		switch (c + "/" + a) {
		case "columns/init":
			return msg(1, "获取成功").put("data", new JSONArray(columns));
		case "news/init": {
			String cid = str(p, "c_id");
			List<JSONObject> imgs = new ArrayList<JSONObject>(), list = new ArrayList<JSONObject>();
			for (JSONObject n : news)
				if (n.getString("c_id").equals(cid))
					(n.getInt("isimage") == 1 ? imgs : list).add(n);
			// Only plain items are paged. A column with no plain items therefore answers status 0,
			// and its image items are not returned either.
			JSONObject r = paged(list, p, pageSize, "该栏目暂无新闻");
			if (r.getInt("status") == 1) {
				JSONObject d = new JSONObject().put("list", r.get("data"));
				// Image items go only with page 1. The slash in "1/" keeps page 10 ("10/12") from
				// matching.
				if (r.getString("total").startsWith("1/"))
					d.put("image", new JSONArray(imgs));
				r.put("data", d);
			}
			return r;
		}
		case "news/search": {
			// Matches a substring of the title only, after trimming the keyword.
			String k = str(p, "keyword").trim();
			if (k.isEmpty())
				return msg(0, "请输入搜索关键字");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject n : news)
				if (n.getString("n_title").contains(k))
					found.add(n);
			return paged(found, p, pageSize, "没有找到相关新闻");
		}
		case "comment/init": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject cm : comments)
				if (cm.getString("n_id").equals(str(p, "p_nid")))
					l.add(cm);
			return paged(l, p, pageSize, "暂无评论");
		}
		case "comment/mycomment": {
			if (str(p, "p_uid").isEmpty())
				return msg(0, "请先登录");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject cm : comments)
				if (cm.getString("p_uid").equals(str(p, "p_uid"))) {
					JSONObject n = findNews(cm.getInt("n_id"));
					// Works on a copy made through toString(), so the added article fields stay
					// out of the stored comment. sumcomment is the article's total reply count.
					l.add(new JSONObject(cm.toString()).put("sumcomment", n.getInt("n_replies"))
							.put("n_title", n.getString("n_title")).put("n_content", n.getString("n_content")));
				}
			// Page size comes from the request's pagesize and falls back to the configured one.
			return paged(l, p, num(p.get("pagesize"), pageSize), "您还没有发表过评论");
		}
		case "comment/addcomment": {
			if (str(p, "uid").isEmpty())
				return msg(0, "请先登录");
			if (str(p, "p_message").trim().isEmpty())
				return msg(0, "评论内容不能为空");
			if (findNews(num(p.get("n_id"), 0)) == null)
				return msg(0, "新闻不存在");
			// A non-numeric uid is stored as p_uid 0; the comment is dated with the current time.
			addComment(new JSONObject().put("n_id", num(p.get("n_id"), 0)).put("p_uid", num(str(p, "uid"), 0))
					.put("username", str(p, "username").trim()).put("n_message", str(p, "p_message"))
					.put("p_dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return msg(1, "评论成功");
		}
		case "other/feedback":
			if (str(p, "info").trim().isEmpty())
				return msg(0, "反馈内容不能为空");
			received.getJSONArray("feedback").put(str(p, "info"));
			return msg(1, "感谢您的反馈");
		case "other/tiplines":
			// amount must parse to at least 1; a missing or non-numeric value counts as 0 and is
			// refused.
			if (str(p, "name").trim().isEmpty() || str(p, "tel").trim().isEmpty() || str(p, "address").trim().isEmpty()
					|| num(p.get("amount"), 0) < 1)
				return msg(0, "请填写完整的订报信息");
			received.getJSONArray("tiplines").put(new JSONObject().put("name", str(p, "name")).put("tel", str(p, "tel"))
					.put("address", str(p, "address")).put("amount", num(p.get("amount"), 0)));
			return msg(1, "订报成功，我们会尽快与您联系");
		case "explain/init": {
			JSONObject e = data.getJSONObject("explain").optJSONObject(str(p, "e_type"));
			// Copies the seed entry so that adding e_type does not change the data.
			return e == null ? msg(0, "没有相关说明") : msg(1, "获取成功").put("data", new JSONObject(e.toString()).put("e_type", str(p, "e_type")));
		}
		case "vote/votelist": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject v : votes)
				if (!p.containsKey("isover") || v.getBoolean("over") == "-1".equals(p.get("isover"))) {
					JSONObject n = findNews(v.getInt("n_id"));
					JSONObject o = new JSONObject().put("id", v.getInt("id")).put("v_id", v.getInt("id")).put("n_id", v.getInt("n_id"))
							.put("n_title", n.getString("n_title")).put("imageurl", n.getString("n_image"))
							.put("countperson", v.getJSONObject("voters").length()).put("dataline", v.getString("dataline"))
							.put("uids", String.join(",", keys(v.getJSONObject("voters"))));
					for (int i = 1; i <= 7; i++)
						o.put("option" + i, v.getJSONArray("options").optString(i - 1, ""));
					l.add(o);
				}
			// This list defaults to 15 per page instead of the configured size.
			return paged(l, p, num(p.get("pagesize"), 15), "暂无投票");
		}
		case "vote/init":
		case "vote/add": {
			JSONObject v = null;
			for (JSONObject x : votes)
				if (x.getString(p.containsKey("votetype") ? "id" : "n_id").equals(str(p, "n_id")))
					v = x;
			if (v == null)
				return msg(0, "投票不存在");
			String uid = str(p, "uid"), refused = null;
			JSONObject voters = v.getJSONObject("voters");
			if (a.equals("add")) {
				int option = num(p.get("option"), 0);
				// Checks in order: login, vote ended, already voted, then option between 1 and the
				// number of options. For example, option 4 with three options is refused as
				// invalid.
				refused = uid.isEmpty() ? "请先登录" : v.getBoolean("over") ? "投票已结束" : voters.has(uid) ? "您已经投过票了"
						: option < 1 || option > v.getJSONArray("options").length() ? "无效的选项" : null;
				if (refused == null)
					voters.put(uid, option);
			}
			JSONObject result = new JSONObject().put("countuid", voters.length());
			for (int i = 1; i <= 7; i++)
				result.put("option" + i, v.getJSONArray("options").optString(i - 1, "")).put("option" + i + "num", 0);
			// Each voter adds one to the count of the option they chose.
			for (String k : keys(voters))
				result.put("option" + voters.getInt(k) + "num", result.getInt("option" + voters.getInt(k) + "num") + 1);
			return msg(refused == null ? 1 : 0, refused != null ? refused : a.equals("add") ? "投票成功" : "获取成功")
					.put("vote_type", v.getBoolean("over") ? "END" : !uid.isEmpty() && voters.has(uid) ? "ED" : "ING")
					.put("news", findNews(v.getInt("n_id"))).put("votelist", result);
		}
		case "szweather/":
			return new JSONObject(data.getJSONObject("weather").toString()).put("status", 1).put("message", "获取成功");
		case "disclose/adddisclose": {
			if (str(p, "b_content").trim().isEmpty())
				return msg(0, "报料内容不能为空");
			JSONArray imgs = new JSONArray(), video = new JSONArray();
			for (Object[] f : files)
				(f[0].equals("b_video[]") ? video : imgs).put(((byte[]) f[2]).length);
			if (imgs.length() > 5)
				return msg(0, "最多只能上传5张图片");
			received.getJSONArray("disclose").put(new JSONObject().put("b_content", str(p, "b_content"))
					.put("b_phone", str(p, "b_phone")).put("b_name", str(p, "b_name")).put("b_email", str(p, "b_email"))
					.put("images", imgs.length()).put("image_sizes", imgs).put("video_sizes", video));
			return msg(1, "报料成功，感谢您提供的新闻线索");
		}
		case "version/updatevs": {
			JSONObject v = data.getJSONObject("version");
			// An empty or missing client version counts as 0, so any nonzero server version counts
			// as newer.
			boolean newer = compare(v.getString("app_version"), str(p, "version")) > 0;
			return msg(newer ? 1 : 0, newer ? "发现新版本" : "已是最新版本").put("app_version", v.getString("app_version"))
					.put("app_url", v.getString("app_url"));
		}
		case "lifeservice/init":
			// The total count is added even when the page is empty and the status is 0.
			return paged(life, p, pageSize, "暂无生活服务").put("sumlifeservice", life.size());
		case "wap/init":
			return msg(1, "获取成功").put("data", data.getJSONArray("wap"));
		case "wstable/init": {
			String l = data.getJSONObject("links").optString(str(p, "id"), "");
			return l.isEmpty() ? msg(0, "没有该地址") : msg(1, "获取成功").put("links", l);
		}
		}
		return msg(0, "未知的接口");
	}

	// ---------------------------------------------------------------- member API

	JSONObject member(Map<String, String> p) throws JSONException {
		// Logout succeeds whatever the other fields are.
		if ("logout".equals(p.get("action")))
			return msg(1, "退出成功");
		String name = str(p, "username").trim(), password = str(p, "password");
		if ("register".equals(p.get("mod"))) {
			String contact = str(p, "user_phone_email").trim();
			// Blank fields are refused first, then a taken username, then a taken contact. A
			// contact without '@' is checked as a phone number through findAccount().
			String refused = name.isEmpty() || contact.isEmpty() || password.isEmpty() ? "请填写完整的注册信息"
					: findAccount(name) != null ? "该用户名已被注册" : findAccount(contact) != null ? "该手机号或邮箱已被注册" : null;
			if (refused != null)
				return msg(0, refused).put("other", refused);
			// The new uid is one more than the largest existing uid, or 1 when there are no
			// accounts.
			int uid = 0;
			for (JSONObject u : accounts)
				uid = Math.max(uid, u.getInt("uid"));
			JSONObject u = new JSONObject().put("uid", uid + 1).put("username", name).put("password", password)
					.put("email", contact.contains("@") ? contact : contact + "@mobile.com");
			accounts.add(u);
			return user(u, "注册成功");
		}
		JSONObject u = findAccount(name);
		if (u == null || !u.getString("password").equals(password))
			return msg(0, "登录失败").put("other", u == null ? "用户不存在" : "密码错误");
		return user(u, "登录成功");
	}

	static JSONObject user(JSONObject u, String message) throws JSONException {
		return msg(1, message).put("other", new JSONObject().put("uid", u.getInt("uid")).put("username", u.getString("username"))
				.put("email", u.getString("email")).put("user_avatar", AVATAR + u.getInt("uid") + "&size=small"));
	}

	/** 按用户名、邮箱或手机号找账号；手机号存为“手机号@mobile.com”的邮箱 */
	JSONObject findAccount(String account) throws JSONException {
		// An empty account never matches, and the first matching account is returned.
		for (JSONObject u : accounts)
			if (!account.isEmpty() && (u.getString("username").equals(account) || u.getString("email").equals(account)
					|| u.getString("email").equals(account + "@mobile.com")))
				return u;
		return null;
	}

	JSONObject retrieve(Map<String, String> p) throws JSONException {
		// Only checks that the account exists; nothing is sent.
		return findAccount(str(p, "loginAccount").trim()) != null ? msg(1, "密码已发送到您的手机或邮箱") : msg(0, "该账号不存在");
	}

	/**
	 * Needs a file field named "photo" and an account whose uid equals the uid field. The stored
	 * bytes are served later on the avatar path.
	 */
	JSONObject avatarUpload(Map<String, String> p, List<Object[]> files) throws JSONException {
		for (JSONObject u : accounts)
			for (Object[] f : files)
				if (f[0].equals("photo") && u.getString("uid").equals(str(p, "uid"))) {
					avatars.put(str(p, "uid"), (byte[]) f[2]);
					return msg(1, "头像上传成功");
				}
		return msg(0, "头像上传失败");
	}

	// ---------------------------------------------------------------- helpers

	void addComment(JSONObject c) throws JSONException {
		// The comment is inserted at the front, so every comment list runs newest first.
		c.put("p_id", ++lastCommentId).put("p_status", "1");
		comments.add(0, c);
		JSONObject n = findNews(c.getInt("n_id"));
		n.put("n_replies", n.getInt("n_replies") + 1);
	}

	JSONObject findNews(int id) throws JSONException {
		for (JSONObject n : news)
			if (n.getInt("n_id") == id)
				return n;
		return null;
	}

	/** 分页：超过最后一页返回 status 0 */
	static JSONObject paged(List<JSONObject> all, Map<String, String> p, int size, String none) throws JSONException {
		// Size and page are raised to at least 1. For example, 23 items at size 10 make 3 pages:
		// page 3 returns items 20 to 22 with total "3/3", while page 4 returns status 0 "no more".
		// An empty list on page 1 returns the none message.
		size = Math.max(1, size);
		int page = Math.max(1, num(p.get("page"), 1)), pages = (all.size() + size - 1) / size;
		if (page > pages)
			return msg(0, page == 1 ? none : "没有更多了");
		return msg(1, "获取成功").put("pagesize", size).put("total", page + "/" + pages)
				.put("data", new JSONArray(all.subList((page - 1) * size, Math.min(all.size(), page * size))));
	}

	static JSONObject msg(int status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}

	static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	static int num(String s, int def) {
		try {
			// A null or non-numeric value returns def, because the catch also takes the null case.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static List<String> keys(JSONObject o) {
		List<String> l = new ArrayList<String>();
		for (Iterator<String> i = o.keys(); i.hasNext();)
			l.add(i.next());
		return l;
	}

	/** 比较点分版本号，如 1.10.0 > 1.9 */
	static int compare(String a, String b) {
		// Missing or non-numeric parts count as 0. For example, 1.10.0 against 1.9 compares 10
		// with 9 and is positive, while "1.0" equals "1".
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}
}
