// Stand-in for the book service the app calls (service.bookstore.example and the other .example hosts
// of addin/Thechaek_JsonapiParser, sub/EventNewsFragment and the smart-paper uploads): the answers of
// StandInServer, computed from the data file bookstore.json beside this file and from each request's
// parameters (filters, sorts, look-ups). Own code written from the app's callers and reply handlers.
// Replies are {"code":"00","message":..,"data":[..]} like the ones the handlers read; ids, names and
// dates are strings, as the handlers cast them. Media URLs point back at the server (base URL), which
// serves generated tones (WAV, also for the videos: the stand-in has no video encoder) and PNGs.
package stubserver;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

@SuppressWarnings("unchecked")
public class BookService {

	/** One request as the server read it; host is lower case without port, params merge query and form body. */
	public static class Request {
		public String method = "GET", host = "", path = "/";
		public Map<String, String> params = new HashMap<String, String>();
		public byte[] body = new byte[0];

		public String param(String strKey) {
			String value = params.get(strKey);
			return value == null ? "" : value.trim();
		}

		/** Reads k=v&k=v pairs, URL-decoded as the app encodes them. */
		public void addParams(String strRaw) {
			if (strRaw == null)
				return;
			for (String pair : strRaw.split("&")) {
				int n = pair.indexOf('=');
				if (n <= 0)
					continue;
				params.put(decode(pair.substring(0, n)), decode(pair.substring(n + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		@Override
		public String toString() {
			return method + " " + host + path + " " + params;
		}
	}

	/** One reply: status, content type, body. */
	public static class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final String API = "service.bookstore.example/apis/";
	private static final String EVENT_PATH = "/TCUserService/Services/EventService";
	private static final String UID_FREEBOOK = "OKK";
	private static final String NO_BOOK = "도서 정보가 없습니다.";

	private final Map<String, Object> m_data;
	private final String m_strBase;
	private final ObjectMapper m_mapper = new ObjectMapper();
	private final Collator m_collator = Collator.getInstance(Locale.KOREAN);
	/** contentsKey -> audiotype: "0" preview, "1" chapter, "2" video. */
	private final Map<String, String> m_contents = new HashMap<String, String>();

	public BookService(File dataFile, String strBase) throws Exception {
		m_data = m_mapper.readValue(dataFile, Map.class);
		m_strBase = strBase;
		// The app reads the body with the platform charset: plain ASCII JSON reads the same in any.
		m_mapper.getJsonFactory().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
		for (Map<String, Object> book : list(m_data, "books")) {
			String strBookId = str(book, "bookId");
			for (String lang : (List<String>) listOf(book.get("previews")))
				m_contents.put(previewKey(strBookId, lang), "0");
			for (int i = 0; i < list(book, "chapters").size(); i++)
				m_contents.put(chapterKey(strBookId, i), "1");
			for (int i = 0; i < list(book, "videos").size(); i++)
				m_contents.put(videoKey(strBookId, i), "2");
		}
	}

	/** The reply to a request, or null when the stand-in has no such endpoint. */
	public Reply answer(Request r) throws Exception {
		if (r.path.startsWith("/media/"))
			return media(r.path.substring("/media/".length()));
		switch (r.host + r.path) {
		case API + "static/versionchk2.jsp":				return json(version(r));
		case API + "rest/mc/tag/list/booklist":			return json(homeList(r));
		case API + "rest/user/cp/list":					return json(ok(page(publishers(), r)));
		case API + "rest/user/book/list":				return json(catalogue(r.param("cpId").length() > 0
				? filter(books(), "cpId", r.param("cpId")) : books(), r.param("sortDiv"), r));
		case API + "rest/user/book/author/list":		return json(catalogue(filter(books(), "author", r.param("author")), r.param("sortDiv"), r));
		case API + "rest/user/book/author":				return json(ok(page(authors(), r)));
		case API + "rest/user/book/age/list":			return json(catalogue(filter(books(), "age", r.param("age")), r.param("sortDiv"), r));
		case API + "rest/user/book/info/book":			return json(bookInfo(r));
		case API + "rest/mc/mcbbook/cdn/previewAudio/info2":	return json(previews(r));
		case API + "rest/mc/mcbbook/streamurl/getFullURL":	return json(fullUrl(r));
		case API + "static/noticeList.jsp":				return json(notices());
		case API + "rest/mc/mcbthechaekutil/failover/res1":	return json(report(r));
		case API + "rest/user/book/list/favorite":		return json(catalogue(books(), "03", r));
		case API + "rest/user/book/list/last":			return json(catalogue(books(), "02", r));
		case "www.bookstore.example/api/book/recommend":	return json(ok(items(stripBooks(strip("2")))));
		case API + "rest/mc/tag/info":					return json(tagInfo(r));
		case API + "rest/mc/mcbbook/audio/list":		return json(chapters(r));
		case API + "rest/mc/mcbbook/video/list":		return json(videos(r));
		case "www.audiobook.example/api/event/banner":	return json(banners());
		case "service.example" + EVENT_PATH:
		case "service.bookapp.example" + EVENT_PATH:
			return "evententer".equals(r.param("cmd")) ? json(eventEntry(r)) : null;
		case "note.bookapp.example/wp-includes/api/StorageService.php":
			return "upload".equals(r.param("cmd")) ? json(upload(r)) : null;
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- endpoints

	/** updateType from the caller's verCode: "0" up to date, "1" optional update, "2" update needed. */
	private Map<String, Object> version(Request r) {
		Map<String, Object> item = new LinkedHashMap<String, Object>(map(m_data, "version"));
		int nCode = toInt(r.param("verCode"), 0);
		String strType = nCode >= toInt(str(item, "verCodeRecent"), 0) ? "0"
				: nCode >= toInt(str(item, "verCodeMin"), 0) ? "1" : "2";
		item.put("updateType", strType);
		return ok(Collections.singletonList(item));
	}

	/**
	 * bookType 100: the home layout; 0-3: a strip inside its dates. data is a string holding
	 * {"jsonresult":[..]}; the strip's label_title and dates go on its first entry, where the home screen
	 * reads them.
	 */
	private Map<String, Object> homeList(Request r) throws Exception {
		String strType = r.param("bookType");
		Map<String, Object> strip = strip(strType);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (strType.equals("100")) {
			result.addAll(list(map(m_data, "home"), "layout"));
		} else if (strip != null && active(strip)) {
			if (strip.containsKey("sort")) {
				List<Map<String, Object>> books = sorted(books(), str(strip, "sort"));
				for (Map<String, Object> book : books.subList(0, Math.min(books.size(), toInt(str(strip, "count"), 10))))
					result.add(stripItem(book));
			} else {
				for (String id : (List<String>) listOf(strip.get("items"))) {
					Map<String, Object> book = find(books(), "bookId", id);
					Map<String, Object> cp = find(list(m_data, "publishers"), "cpId", id);
					if (book != null)
						result.add(stripItem(book));
					else if (cp != null)
						result.add(publisherItem(cp));
				}
			}
			for (String key : new String[] { "label_title", "startdate", "enddate" }) {
				if (strip.containsKey(key) && result.size() > 0)
					result.get(0).put(key, str(strip, key));
			}
		}
		return ok(m_mapper.writeValueAsString(Collections.singletonMap("jsonresult", result)));
	}

	/** The books whose title contains the request's title, in sortDiv order, as a page of catalogue rows. */
	private Map<String, Object> catalogue(List<Map<String, Object>> books, String strSortDiv, Request r) {
		return ok(page(items(sorted(byTitle(books, r.param("title")), strSortDiv)), r));
	}

	private Map<String, Object> bookInfo(Request r) {
		Map<String, Object> book = find(books(), "bookId", r.param("bookId"));
		return book == null ? fail(NO_BOOK) : ok(Collections.singletonList(info(book)));
	}

	/** One entry per preview language: language is the display name the detail screen lists. */
	private Map<String, Object> previews(Request r) {
		Map<String, Object> book = find(books(), "bookId", r.param("bookId"));
		if (book == null)
			return fail(NO_BOOK);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (String lang : (List<String>) listOf(book.get("previews"))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("language", str(map(m_data, "languages"), lang));
			item.put("contentsKey", previewKey(str(book, "bookId"), lang));
			data.add(item);
		}
		return ok(data);
	}

	/** The stream of a contentsKey of the asked audiotype (0 preview, 1 chapter, 2 video). */
	private Map<String, Object> fullUrl(Request r) {
		String strKey = r.param("contentsKey");
		if (!r.param("audiotype").equals(m_contents.get(strKey)))
			return fail("콘텐츠가 없습니다.");
		return ok(Collections.singletonList(Collections.singletonMap("url", m_strBase + "/media/audio/" + strKey + ".wav")));
	}

	private Map<String, Object> notices() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> notice : list(m_data, "notices")) {
			if (!active(notice))
				continue;
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "type", "cpId", "bookId", "title", "url" })
				item.put(key, str(notice, key));
			data.add(item);
		}
		return ok(data);
	}

	/** The failure report of the NFC screen: logged, then acknowledged. */
	private Map<String, Object> report(Request r) {
		System.err.println("StandInServer: failure report " + r.params);
		return ok(new ArrayList<Object>());
	}

	/**
	 * nfcTagId: a tag of the data (its book; a bookId given must match), or "OKK" with the bookId of a
	 * free book inside the free period. A book with a price list is answered with priceinfo (to buy).
	 */
	private Map<String, Object> tagInfo(Request r) {
		String strUid = r.param("nfcTagId");
		String strBookId = r.param("bookId");
		Map<String, Object> book = null;
		boolean bFree = UID_FREEBOOK.equals(strUid);
		if (bFree) {
			Map<String, Object> strip = strip("3");
			if (strip != null && active(strip) && listOf(strip.get("items")).contains(strBookId))
				book = find(books(), "bookId", strBookId);
		} else if (strUid.length() > 0) {
			for (Map<String, Object> tag : list(m_data, "tags")) {
				if (str(tag, "nfcTagId").equalsIgnoreCase(strUid)
						&& (strBookId.length() == 0 || strBookId.equals(str(tag, "bookId"))))
					book = find(books(), "bookId", str(tag, "bookId"));
			}
		}
		if (book == null)
			return fail("등록되지 않은 태그입니다.");
		Map<String, Object> reply = ok(Collections.singletonList(info(book)));
		if (!bFree && book.containsKey("priceinfo"))
			reply.put("priceinfo", book.get("priceinfo"));
		return reply;
	}

	private Map<String, Object> chapters(Request r) {
		Map<String, Object> book = find(books(), "bookId", r.param("bookId"));
		if (book == null)
			return fail(NO_BOOK);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> chapters = list(book, "chapters");
		for (int i = 0; i < chapters.size(); i++) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("chapter", str(chapters.get(i), "chapter"));
			item.put("pageNo", str(chapters.get(i), "pageNo"));
			item.put("time", str(chapters.get(i), "time"));
			item.put("order", String.valueOf(i + 1));
			item.put("contentsKey", chapterKey(str(book, "bookId"), i));
			item.put("fileName", chapterKey(str(book, "bookId"), i) + ".wav");
			item.put("language", str(map(m_data, "languages"), str(book, "language")));
			data.add(item);
		}
		return ok(data);
	}

	/** A book's videos of the asked chargedDiv. */
	private Map<String, Object> videos(Request r) {
		Map<String, Object> book = find(books(), "bookId", r.param("bookId"));
		if (book == null)
			return fail(NO_BOOK);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> videos = list(book, "videos");
		for (int i = 0; i < videos.size(); i++) {
			if (!r.param("chargedDiv").equals(str(videos.get(i), "chargedDiv")))
				continue;
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("contentsKey", videoKey(str(book, "bookId"), i));
			item.put("title", str(videos.get(i), "title"));
			item.put("playTime", str(videos.get(i), "playTime"));
			item.put("deployer", str(videos.get(i), "deployer"));
			item.put("thumbnail", m_strBase + "/media/thumb/" + videoKey(str(book, "bookId"), i) + ".png");
			data.add(item);
		}
		return ok(data);
	}

	private Map<String, Object> banners() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> banner : list(m_data, "banners")) {
			if (!active(banner))
				continue;
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("url", str(banner, "url"));
			item.put("image", m_strBase + "/media/banner/" + str(banner, "id") + ".png");
			data.add(item);
		}
		return ok(data);
	}

	/** Body: JSON, "\r\n\r\n", the file. err "0" entered, "11" no such event, "12" event not running, "13" no entry data. */
	private Map<String, Object> eventEntry(Request r) {
		Map<String, Object> entry = jsonPart(r.body);
		Map<String, Object> event = find(list(m_data, "events"), "eventcode", str(entry, "eventcode"));
		String strErr = event == null ? "11" : !active(event) ? "12"
				: str(entry, "entryname").length() == 0 || !hasFile(r.body) ? "13" : "0";
		return Collections.<String, Object> singletonMap("err", strErr);
	}

	/** Body: JSON with FILE_NAME and TITLE, "\r\n\r\n", the PDF. err "0" stored, "13" nothing to store. */
	private Map<String, Object> upload(Request r) {
		String strErr = str(jsonPart(r.body), "FILE_NAME").length() > 0 && hasFile(r.body) ? "0" : "13";
		return Collections.<String, Object> singletonMap("err", strErr);
	}

	// ---------------------------------------------------------------- media

	/** kind/id.ext: the tone of a contentsKey, or the picture of a book, publisher, banner or video. */
	private Reply media(String strName) {
		int nDot = strName.lastIndexOf('.');
		int nSlash = strName.indexOf('/');
		if (nDot < nSlash || nSlash < 0)
			return null;
		String strId = strName.substring(nSlash + 1, nDot);
		boolean bKnown;
		int nWidth = 120, nHeight = 160;
		switch (strName.substring(0, nSlash)) {
		case "audio":	return m_contents.containsKey(strId) ? new Reply(200, "audio/wav", tone(strId)) : null;
		case "cover":	bKnown = find(books(), "bookId", strId) != null; break;
		case "logo":	bKnown = find(list(m_data, "publishers"), "cpId", strId) != null; break;
		case "banner":	bKnown = find(list(m_data, "banners"), "id", strId) != null; nWidth = 320; nHeight = 120; break;
		case "thumb":	bKnown = "2".equals(m_contents.get(strId)); break;
		default:		return null;
		}
		return bKnown ? new Reply(200, "image/png", png(nWidth, nHeight, strId)) : null;
	}

	/** 1.5 s of a sine tone (8 kHz, 16-bit mono WAV), its pitch taken from the key. */
	static byte[] tone(String strKey) {
		int nRate = 8000, nSamples = nRate * 3 / 2;
		double freq = 262 + (Math.abs(strKey.hashCode()) % 12) * 33;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeAscii(out, "RIFF"); writeLE(out, 36 + nSamples * 2, 4); writeAscii(out, "WAVEfmt ");
		writeLE(out, 16, 4); writeLE(out, 1, 2); writeLE(out, 1, 2); writeLE(out, nRate, 4);
		writeLE(out, nRate * 2, 4); writeLE(out, 2, 2); writeLE(out, 16, 2);
		writeAscii(out, "data"); writeLE(out, nSamples * 2, 4);
		for (int i = 0; i < nSamples; i++) {
			double fade = Math.min(1.0, Math.min(i, nSamples - i) / 400.0);
			writeLE(out, (int) (Math.sin(2 * Math.PI * freq * i / nRate) * 8000 * fade), 2);
		}
		return out.toByteArray();
	}

	/** A w x h PNG in a colour taken from the id, with a lighter band across the middle. */
	static byte[] png(int w, int h, String strId) {
		int rgb = 0x404040 | (strId.hashCode() & 0x7f7f7f);
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, p = 0; y < h; y++) {
			raw[p++] = 0;
			boolean bBand = y > h * 2 / 5 && y < h * 3 / 5;
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) ((rgb >> 16) | (bBand ? 0x80 : 0));
				raw[p++] = (byte) ((rgb >> 8) | (bBand ? 0x80 : 0));
				raw[p++] = (byte) (rgb | (bBand ? 0x80 : 0));
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished())
			zip.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeBE(ihdr, w); writeBE(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 }, 0, 5);
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", zip.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String strType, byte[] data) {
		byte[] type = strType.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(type);
		crc.update(data);
		writeBE(out, data.length);
		out.write(type, 0, 4);
		out.write(data, 0, data.length);
		writeBE(out, (int) crc.getValue());
	}

	private static void writeBE(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v);
	}

	private static void writeLE(ByteArrayOutputStream out, int v, int nBytes) {
		for (int i = 0; i < nBytes; i++)
			out.write(v >> (8 * i));
	}

	private static void writeAscii(ByteArrayOutputStream out, String s) {
		out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
	}

	// ---------------------------------------------------------------- data helpers

	private List<Map<String, Object>> books() {
		return list(m_data, "books");
	}

	private Map<String, Object> strip(String strType) {
		return (Map<String, Object>) map(map(m_data, "home"), "strips").get(strType);
	}

	private List<Map<String, Object>> stripBooks(Map<String, Object> strip) {
		List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
		for (String id : (List<String>) listOf(strip == null ? null : strip.get("items"))) {
			Map<String, Object> book = find(books(), "bookId", id);
			if (book != null)
				books.add(book);
		}
		return books;
	}

	/** A catalogue row (the fields the grids and the book-info panel read). */
	private Map<String, Object> item(Map<String, Object> book) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		String strCpId = str(book, "cpId");
		item.put("bookId", str(book, "bookId"));
		item.put("title", str(book, "title"));
		item.put("author", str(book, "author"));
		item.put("isbn", str(book, "isbn"));
		item.put("coverUrl", m_strBase + "/media/cover/" + str(book, "bookId") + ".png");
		item.put("cpId", strCpId);
		item.put("publisher", str(find(list(m_data, "publishers"), "cpId", strCpId), "cpName"));
		item.put("age", str(book, "age"));
		item.put("ageName", str(map(m_data, "ages"), str(book, "age")));
		item.put("language", str(book, "language"));
		item.put("languageName", str(map(m_data, "languages"), str(book, "language")));
		return item;
	}

	private List<Map<String, Object>> items(List<Map<String, Object>> books) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> book : books)
			items.add(item(book));
		return items;
	}

	/** The detail of a book: the row plus what the detail and player screens read. */
	private Map<String, Object> info(Map<String, Object> book) {
		Map<String, Object> info = item(book);
		for (String key : new String[] { "serviceType", "bookDiv", "sdate", "edate" })
			info.put(key, str(book, key));
		info.put("videoCnt", String.valueOf(list(book, "videos").size()));
		return info;
	}

	/** A book on a home strip: no cpId/cpName, which the strip would take for a publisher entry. */
	private Map<String, Object> stripItem(Map<String, Object> book) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("bookId", str(book, "bookId"));
		item.put("title", str(book, "title"));
		item.put("author", str(book, "author"));
		item.put("coverUrl", m_strBase + "/media/cover/" + str(book, "bookId") + ".png");
		return item;
	}

	private Map<String, Object> publisherItem(Map<String, Object> cp) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("cpId", str(cp, "cpId"));
		item.put("cpName", str(cp, "cpName"));
		item.put("cpLogoUrl", m_strBase + "/media/logo/" + str(cp, "cpId") + ".png");
		return item;
	}

	/** Publishers by name. */
	private List<Map<String, Object>> publishers() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> cp : list(m_data, "publishers"))
			data.add(publisherItem(cp));
		sortBy(data, "cpName");
		return data;
	}

	/** The distinct authors by name. */
	private List<Map<String, Object>> authors() {
		TreeSet<String> names = new TreeSet<String>(m_collator);
		for (Map<String, Object> book : books())
			names.add(str(book, "author"));
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (String name : names)
			data.add(Collections.<String, Object> singletonMap("author", name));
		return data;
	}

	/** sortDiv "01" title, "02" newest first, "03" most heard first; other values keep the data order (input order, "04"). */
	private List<Map<String, Object>> sorted(List<Map<String, Object>> books, String strSortDiv) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(books);
		if (strSortDiv.equals("01"))
			sortBy(result, "title");
		else if (strSortDiv.equals("02") || strSortDiv.equals("03")) {
			String key = strSortDiv.equals("02") ? "regDate" : "hits";
			result.sort(Comparator.comparingLong((Map<String, Object> book) -> toLong(str(book, key))).reversed());
		}
		return result;
	}

	private void sortBy(List<Map<String, Object>> list, String key) {
		list.sort(Comparator.comparing(item -> str(item, key), m_collator));
	}

	private static List<Map<String, Object>> byTitle(List<Map<String, Object>> books, String strTitle) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> book : books) {
			if (str(book, "title").toLowerCase(Locale.ROOT).contains(strTitle.toLowerCase(Locale.ROOT)))
				result.add(book);
		}
		return result;
	}

	private static List<Map<String, Object>> filter(List<Map<String, Object>> list, String key, String value) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : list) {
			if (str(item, key).equals(value))
				result.add(item);
		}
		return result;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		List<Map<String, Object>> found = filter(list, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** pageIndex (from 1) and pageUnit, as the app sends them. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> list, Request r) {
		int nUnit = Math.max(1, toInt(r.param("pageUnit"), 200));
		int nFrom = (Math.max(1, toInt(r.param("pageIndex"), 1)) - 1) * nUnit;
		return nFrom >= list.size() ? new ArrayList<Map<String, Object>>()
				: new ArrayList<Map<String, Object>>(list.subList(nFrom, Math.min(list.size(), nFrom + nUnit)));
	}

	/** True when today is inside the entry's startdate..enddate (either may be missing). */
	private static boolean active(Map<String, Object> entry) {
		String strToday = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
		return (str(entry, "startdate").length() == 0 || str(entry, "startdate").compareTo(strToday) <= 0)
				&& (str(entry, "enddate").length() == 0 || str(entry, "enddate").compareTo(strToday) >= 0);
	}

	/** The JSON part of an upload body (the JSON, "\r\n\r\n", the file); empty when unreadable. */
	private Map<String, Object> jsonPart(byte[] body) {
		int n = jsonEnd(body);
		try {
			return m_mapper.readValue(body, 0, n < 0 ? body.length : n, Map.class);
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}

	/** True when a file of at least one byte follows the JSON part. */
	private static boolean hasFile(byte[] body) {
		int n = jsonEnd(body);
		return n >= 0 && body.length > n + 4;
	}

	/** Where the "\r\n\r\n" that ends the JSON part starts, -1 when there is none. */
	private static int jsonEnd(byte[] body) {
		for (int i = 0; i + 3 < body.length; i++) {
			if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n')
				return i;
		}
		return -1;
	}

	private static String previewKey(String strBookId, String strLang) {
		return strBookId + "_P_" + strLang;
	}

	private static String chapterKey(String strBookId, int i) {
		return String.format(Locale.ROOT, "%s_A%02d", strBookId, i + 1);
	}

	private static String videoKey(String strBookId, int i) {
		return String.format(Locale.ROOT, "%s_V%02d", strBookId, i + 1);
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", "00");
		reply.put("message", "정상 처리되었습니다.");
		reply.put("data", data);
		return reply;
	}

	/** Not found: HTTP 200 as the service answers, with an empty data list. */
	private static Map<String, Object> fail(String strMessage) {
		Map<String, Object> reply = ok(new ArrayList<Object>());
		reply.put("code", "01");
		reply.put("message", strMessage);
		return reply;
	}

	private Reply json(Map<String, Object> reply) throws Exception {
		return new Reply(200, "application/json; charset=UTF-8", m_mapper.writeValueAsBytes(reply));
	}

	private static List<?> listOf(Object value) {
		return value instanceof List ? (List<?>) value : new ArrayList<Object>();
	}

	private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
		return (List<Map<String, Object>>) listOf(map == null ? null : map.get(key));
	}

	private static Map<String, Object> map(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
	}

	private static String str(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
