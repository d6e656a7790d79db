// Stand-in for ADok's game, ad and sign-in server (the real one is not rebuilt here). One process:
// an HTTP listener that the SDK reaches through the JVM's http.proxyHost/http.proxyPort (it dispatches
// on the path and ignores the host), the push channel on port 3010 and the presence channel on 3020.
// It keeps players, their data, leagues, rewards, referrals and codes in memory and computes every
// answer from what clients sent; campaigns, leagues, rewards, registration codes, the forced-update
// version and the country table come from a seed file. "Sending" an SMS prints it.
package adokstub;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdokServer {

	static class Player {
		String pid, name, username, pass = "", question = "", answer = "", phone = "none", email = "none", referrer, imei;
		int rewardedReferrals;
		long syncedAt;
		byte[] avatar;
		Map<String, String> data = new LinkedHashMap<>();
		Map<String, Map<String, String>> leagueData = new HashMap<>();
		Set<String> rewardsTaken = new TreeSet<>();
	}

	static final int PAGE_SIZE = 10;
	final String host;
	final Path media;
	public final Properties seed = new Properties();
	final Map<String, Player> players = new LinkedHashMap<>();
	final Map<String, String> apps = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, String> regCodePhones = new HashMap<>();
	final Set<String> passResetAllowed = new TreeSet<>();
	final Map<String, Set<String>> devices = new HashMap<>();
	final List<PrintWriter> pushClients = new CopyOnWriteArrayList<>();
	public final List<String> received = new CopyOnWriteArrayList<>();
	public final List<String> acks = new CopyOnWriteArrayList<>();
	public volatile boolean acceptStatistics = true;
	final Random random = new Random();
	ServerSocket http, push, presence;

	public AdokServer(String host, Path seedFile) throws IOException {
		this.host = host;
		this.media = seedFile.getParent().resolve("media");
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(seedFile.toFile()), StandardCharsets.UTF_8)) {
			seed.load(in);
		}
		for (String key : seed.stringPropertyNames()) {
			if (key.startsWith("regcode.")) {
				regCodePhones.put(key.substring(8), "");
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(System.getProperty("stub.port", "18080"));
		AdokServer server = new AdokServer("127.0.0.1", Paths.get(System.getProperty("stub.seed", "stubs/seed.properties")));
		server.start(port, 3010, 3020);
		System.out.println("ADok stand-in: HTTP proxy on " + port + ", push on 3010, presence on 3020. Type a notification line to push it.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (!line.trim().isEmpty()) {
				server.push(line.trim());
			}
		}
		Thread.currentThread().join();
	}

	public void start(int httpPort, int pushPort, int presencePort) throws IOException {
		http = listen(httpPort, this::httpClient);
		push = listen(pushPort, this::pushClient);
		presence = listen(presencePort, this::presenceClient);
	}

	public void stop() throws IOException {
		http.close();
		push.close();
		presence.close();
	}

	interface Client { void serve(Socket s) throws IOException; }

	ServerSocket listen(int port, Client client) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(host, port));
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					Thread c = new Thread(() -> {
						try (Socket sock = s) {
							client.serve(sock);
						} catch (IOException ignored) {
						}
					});
					c.setDaemon(true);
					c.start();
				} catch (IOException ignored) {
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return ss;
	}

	// ---------------------------------------------------------------- TCP channels

	/** Hands a notification line to every app connected on the push channel. */
	public void push(String line) {
		log("push", line);
		for (PrintWriter w : pushClients) {
			w.println(line);
		}
	}

	/** Closes every push connection, as a server going down does. */
	public void closePushClients() {
		for (PrintWriter w : pushClients) {
			w.close();
		}
	}

	public int pushClientCount() {
		return pushClients.size();
	}

	void pushClient(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
		String first = in.readLine();
		if (first == null) {
			return;
		}
		log("3010", first);
		pushClients.add(out);
		try {
			for (String line; (line = in.readLine()) != null; ) {
				log("3010", line);
				if ("Deliver".equals(field(line, "kind"))) {
					acks.add(field(line, "nid"));
				}
			}
		} finally {
			pushClients.remove(out);
		}
	}

	void presenceClient(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
		String pid = null, dui = null;
		try {
			for (String line; (line = in.readLine()) != null; ) {
				log("3020", line);
				String kind = field(line, "kind");
				if ("Add".equals(kind)) {
					pid = field(line, "playerId");
					dui = field(line, "dui");
					int count;
					synchronized (this) {
						Set<String> set = devices.computeIfAbsent(pid, k -> new TreeSet<>());
						set.add(dui);
						count = set.size();
					}
					out.println(json("Meskind", "Add", "result", String.valueOf(count)));
				} else if ("Alive".equals(kind)) {
					out.println(json("Meskind", "Alive"));
				}
			}
		} finally {
			if (pid != null) {
				synchronized (this) {
					devices.get(pid).remove(dui);
				}
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	// A plain HTTP/1.1 reader: the request line may carry raw UTF-8 (the API key's '•'), which the
	// JDK's own server refuses.
	void httpClient(Socket s) throws IOException {
		java.io.InputStream in = new java.io.BufferedInputStream(s.getInputStream());
		String requestLine = line(in);
		if (requestLine == null || requestLine.split(" ").length < 2) {
			return;
		}
		int length = 0;
		boolean chunked = false;
		for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
			String lower = h.toLowerCase();
			if (lower.startsWith("content-length:")) {
				length = Integer.parseInt(h.substring(15).trim());
			} else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
				chunked = true;
			}
		}
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		if (chunked) {
			for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
				body.write(in.readNBytes(n));
			}
			line(in);
		} else {
			body.write(in.readNBytes(length));
		}
		String target = requestLine.split(" ")[1];
		if (target.startsWith("http://")) {
			int slash = target.indexOf('/', 7);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int qm = target.indexOf('?');
		String path = qm < 0 ? target : target.substring(0, qm);
		Map<String, String> p = new HashMap<>();
		if (qm >= 0) {
			// Query values arrive raw (only spaces are escaped), so '+' stays '+'.
			for (String pair : new String(target.substring(qm + 1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("%2520", " "), "UTF-8"));
				}
			}
		}
		for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] answer;
		String type = "text/plain; charset=utf-8";
		String status = "200 OK";
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.contains("/Files/")) {
			answer = media(name);
			type = "application/octet-stream";
		} else if (name.equals("getAvatar.php")) {
			Player pl;
			synchronized (this) {
				pl = player(p);
			}
			answer = pl == null || pl.avatar == null ? new byte[0] : pl.avatar;
			type = "application/octet-stream";
			status = answer.length == 0 ? "404 Not Found" : status;
		} else {
			String text;
			synchronized (this) {
				text = answer(name, p, s.getInetAddress().getHostAddress());
			}
			log(name + " " + p.keySet(), text);
			answer = text.getBytes(StandardCharsets.UTF_8);
		}
		OutputStream os = s.getOutputStream();
		os.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		os.write(answer);
		os.flush();
	}

	static String line(java.io.InputStream in) throws IOException {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	byte[] media(String name) throws IOException {
		Path f = media.resolve(name).normalize();
		if (f.startsWith(media) && Files.isRegularFile(f)) {
			return Files.readAllBytes(f);
		}
		// A campaign's video: bytes of the size the seed gives it.
		int size = Integer.parseInt(seed.getProperty("file." + name + ".size", "0"));
		byte[] b = new byte[size];
		new Random(name.hashCode()).nextBytes(b);
		return b;
	}

	String answer(String name, Map<String, String> p, String remote) {
		Player me = player(p);
		String p1 = p.getOrDefault("p1", ""), p2 = p.getOrDefault("p2", ""), p3 = p.getOrDefault("p3", "");
		switch (name) {
			case "getServer.php": {
				String id = apps.computeIfAbsent(p.getOrDefault("Identifier", ""), k -> String.valueOf(apps.size() + 1));
				return json("Server", seed.getProperty("server.name"), "ServerIP", host, "appId", id);
			}
			case "getCountry.php": {
				String[] c = seed.getProperty("country." + remote, "none:none:none").split(":");
				return json("country", c[0], "region", c[1], "city", c[2]);
			}
			case "getUserName.php":
				return me == null ? "-1" : me.username;
			case "getCodeMoaref.php":
				return me == null ? "-1" : referralCode(me);
			case "getVideo.php":
				return campaign(p.get("campid"), p.getOrDefault("lastCampId", "-1"));
			case "CrashReport.php":
			case "SendData.php":
				received.add(name + " " + p);
				System.out.println("[stand-in] received " + name + " " + p);
				return name.equals("SendData.php") && !acceptStatistics ? "0" : "1";
			case "AddUser.php": {
				if (p.containsKey("MODEL") && !md5(p.get("imei") + p.get("BRAND") + p.get("MODEL")).equals(p.get("h"))) {
					return "-1";
				}
				Player pl = newPlayer();
				pl.imei = p.get("imei");
				if (!p.getOrDefault("phoneno", "none").equals("none")) {
					if (byPhone(p.get("phoneno")) != null) {
						players.remove(pl.pid);
						return json("pid", "-1", "plname", "-1", "plemail", "-1", "plphone", "-1", "cTaied", "-2");
					}
					pl.phone = p.get("phoneno");
					pl.email = p.get("email");
					pl.name = p.get("Name");
					return user(pl, "1", "cTaied", sms(pl.phone));
				}
				return user(pl, "1");
			}
			case "reqCode.php":
				return json("cTaied", sms(p.get("phone")));
			case "updateUser.php": {
				// A device that has not loaded its player id is known by its device id.
				Player pl = players.get(p.get("playerId"));
				for (Player device : players.values()) {
					if (pl == null && device.imei != null && device.imei.equals(p.get("imei"))) {
						pl = device;
					}
				}
				Player other = byPhone(p.get("phoneno"));
				if (pl == null || (other != null && other != pl)) {
					return json("pid", "-1", "plname", "-1", "plemail", "-1", "plphone", "-1", "cTaied", "-2");
				}
				pl.phone = p.get("phoneno");
				pl.email = p.get("email");
				pl.name = p.get("Name");
				return user(pl, "1", "cTaied", sms(pl.phone));
			}
			case "addToUserApp.php":
				return me == null ? json("shareCode", "") : json("shareCode", referralCode(me));
			case "CheckPhone.php": {
				boolean login = p1.equals("login");
				String phone = login ? p2 : p1;
				Player owner = byPhone(phone);
				if (login ? owner == null : owner != null && owner != me) {
					return login ? "-3" : "-2";
				}
				return json("result", "1", "code", sms(phone));
			}
			case "getCodeTaied.php":
				return json("result", "1", "code", sms(p1));
			case "RegisterUser.php":
				if (me == null) {
					return "0";
				}
				if (p.containsKey("p4")) {
					if (byUsername(p1) != null) {
						return "-2";
					}
					me.username = p1;
					me.pass = p2;
					me.question = p3;
					me.answer = p.get("p4");
				} else {
					me.phone = p1;
				}
				return user(me, "1");
			case "LoginUser.php": {
				if (!p.containsKey("p1")) {
					Player pl = byPhone(p.get("phoneno"));
					return pl == null ? json("pid", "-1", "plname", "-1", "plemail", "-1", "plphone", "-1", "cTaied", "-1") : user(pl, "1", "cTaied", sms(pl.phone));
				}
				Player pl = p1.equals("0") ? byPhone(p2) : byUsername(p2);
				if (pl == null) {
					return "-3";
				}
				return p1.equals("1") && !pl.pass.equals(p3) ? "-2" : user(pl, "1");
			}
			case "LogOut.php":
				return me == null ? "-2" : "1";
			case "ChangeNickName.php":
				if (me == null) {
					return "-4";
				}
				me.name = p1;
				return "1";
			case "ChangeUsername.php":
				if (me == null || byUsername(p1) != null) {
					return "-4";
				}
				me.username = p1;
				return "1";
			case "SetPhoneNo.php": {
				Player owner = byPhone(p1);
				return me == null ? "-3" : owner != null && owner != me ? "-2" : json("result", "1", "code", sms(p1));
			}
			case "SetPhoneNoUser.php":
				if (me == null) {
					return "-3";
				}
				me.phone = p1;
				return "1";
			case "ChangePass.php":
				if (me == null || !me.pass.equals(p1)) {
					return "-4";
				}
				me.pass = p2;
				return "1";
			case "ForgetPassAuth.php": {
				Player pl = byUsername(p1);
				if (pl == null || !pl.question.equals(p2) || !pl.answer.equals(p3)) {
					return "-3";
				}
				passResetAllowed.add(p1);
				return "1";
			}
			case "SetPass.php": {
				Player pl = byUsername(p2);
				if (pl == null || !passResetAllowed.remove(p2)) {
					return "-3";
				}
				pl.pass = p1;
				return "1";
			}
			case "GetPassWithPhone.php": {
				Player pl = byPhone(p1);
				if (pl == null || pl.pass.isEmpty()) {
					return "-3";
				}
				System.out.println("SMS to " + p1 + ": your password is " + pl.pass);
				return "1";
			}
			case "SyncWebData.php":
				if (me == null) {
					return "0";
				}
				me.data.putAll(pairs(p1));
				me.syncedAt = System.currentTimeMillis();
				return "1";
			case "GetWebData.php":
				return me == null ? "-1" : "{\"data\":" + json(me.data) + "}";
			case "GetWebDataLeader.php":
			case "GetWebMyDataLeader.php":
				return leaderboard(me, p1.split("_dot_"), p2, name.equals("GetWebDataLeader.php") ? p3 : null);
			case "GetDate.php":
				return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			case "GetTime.php":
				return new SimpleDateFormat("HH:mm:ss").format(new Date());
			case "GetLeagueData.php": {
				List<String> found = new ArrayList<>();
				for (String id : ids("league.", ".name")) {
					if (p1.isEmpty() || p1.equals("0") || p1.equals(seed.getProperty("league." + id + ".type"))) {
						found.add(json("leagueId", id, "name", seed.getProperty("league." + id + ".name"), "type", seed.getProperty("league." + id + ".type"), "expires", seed.getProperty("league." + id + ".expires")));
					}
				}
				return found.isEmpty() ? "error-1inres noLeagueFound" : "{\"result\":" + found + "}";
			}
			case "GetJoinLeagueData.php":
				if (me == null || !seed.containsKey("league." + p1 + ".name")) {
					return "fail noLeagueFound";
				}
				if (expired(p1)) {
					return "fail Expired";
				}
				if (me.leagueData.containsKey(p1)) {
					return "fail Already joined";
				}
				me.leagueData.put(p1, new LinkedHashMap<>());
				return "ok";
			case "GetLeagueSavedData.php":
				if (!seed.containsKey("league." + p1 + ".name")) {
					return "fail appNotFound";
				}
				if (me == null || me.leagueData.get(p1) == null || me.leagueData.get(p1).isEmpty()) {
					return "fail NoDataFound";
				}
				return "{\"result\":" + json(me.leagueData.get(p1)) + "}";
			case "SyncWebDataLeague.php":
				if (me == null || !me.leagueData.containsKey(p2)) {
					return "0";
				}
				if (expired(p2)) {
					return "-2";
				}
				me.leagueData.get(p2).putAll(pairs(p1));
				return "1";
			case "GetWebDataLeaderLeague.php":
				return leagueLeaderboard(p1, p2);
			case "GetWebDataReward.php": {
				if (me == null) {
					return "-1";
				}
				List<String> rewards = new ArrayList<>();
				for (String id : ids("reward.", ".league")) {
					if (seed.getProperty("reward." + id + ".league").equals(p1)) {
						rewards.add(json("rewardId", id, "title", seed.getProperty("reward." + id + ".title"), "taken", me.rewardsTaken.contains(id) ? "1" : "0"));
					}
				}
				return "{\"result\":" + rewards + "}";
			}
			case "SetWebDataReward.php":
				if (me == null || !p2.equals(seed.getProperty("reward." + p1 + ".league"))) {
					return "0";
				}
				return me.rewardsTaken.add(p1) ? "1" : "-2";
			case "CodeMoarefUser.php": {
				if (me == null) {
					return "0";
				}
				if (me.referrer != null) {
					return "-2";
				}
				for (Player pl : players.values()) {
					if (pl != me && referralCode(pl).equals(p1)) {
						me.referrer = pl.pid;
						return "1";
					}
				}
				return "-3";
			}
			case "getMorefiCount.php":
			case "getMorefiCountAll.php":
			case "MorefiSetReward.php": {
				if (me == null) {
					return "-1";
				}
				int all = 0;
				for (Player pl : players.values()) {
					if (me.pid.equals(pl.referrer)) {
						all++;
					}
				}
				int open = all - me.rewardedReferrals;
				if (name.equals("MorefiSetReward.php")) {
					me.rewardedReferrals = all;
				}
				return String.valueOf(name.equals("getMorefiCountAll.php") ? all : open);
			}
			case "checkPhoneRegisterCode.php": {
				String bound = regCodePhones.get(p1);
				if (bound == null) {
					return json("result", "-1", "errCode", "400", "err", "no such code");
				}
				if (!bound.isEmpty()) {
					return json("result", "-1", "errCode", "405", "err", "code already used");
				}
				return json("result", "1", "code", sms(p2));
			}
			case "addRegisterCode.php": {
				String bound = regCodePhones.get(p2);
				if (bound == null) {
					return json("result", "-1", "errCode", "400");
				}
				if (!bound.isEmpty()) {
					return json("result", "-1", "errCode", "402");
				}
				regCodePhones.put(p2, p3);
				return json("result", "1");
			}
			case "CheckRegisterCode.php":
				return p1.equals(regCodePhones.get(p2)) ? json("result", "1") : json("result", "-1", "errCode", "400");
			case "forceUpdate.php":
				return json("result", "1", "version", seed.getProperty("forceUpdate.version"), "link", seed.getProperty("forceUpdate.link"));
			case "UploadAvatar.php":
				if (me == null) {
					return "0";
				}
				me.avatar = Base64.getDecoder().decode(p1);
				return "1";
			default:
				return "-1";
		}
	}

	// ---------------------------------------------------------------- answers

	String campaign(String campid, String lastCampId) {
		List<String> ids = ids("campaign.", ".name");
		if (ids.isEmpty()) {
			return "-1";
		}
		String id = campid != null && ids.contains(campid) ? campid : ids.get((ids.indexOf(lastCampId) + 1) % ids.size());
		String[] keys = {"campId", "picAdd", "name", "description", "btnText", "btnKind", "tablighKindId", "vidAddress", "datetimeUpd", "canSkip", "ghalebId", "img1", "img2", "img3", "img4", "cafebazarLinkAnd", "playstoreLinkAnd", "intentAnd", "linkAnd", "phonenoAnd", "smsAnd", "androidPkgName", "vidOrientation"};
		String[] kv = new String[keys.length * 2];
		for (int i = 0; i < keys.length; i++) {
			kv[2 * i] = keys[i];
			kv[2 * i + 1] = i == 0 ? id : seed.getProperty("campaign." + id + "." + keys[i], "");
		}
		return json(kv);
	}

	String leaderboard(Player me, String[] fields, String period, String page) {
		long since = System.currentTimeMillis() - 86400000L * (period.equals("1") ? 1 : period.equals("2") ? 7 : period.equals("3") ? 30 : 36500);
		List<Player> ranked = new ArrayList<>();
		for (Player pl : players.values()) {
			if (pl.data.containsKey(fields[0]) && pl.syncedAt >= since) {
				ranked.add(pl);
			}
		}
		ranked.sort(byFields(fields, pl -> pl.data));
		List<String> rows = new ArrayList<>();
		int from = page == null ? 0 : Integer.parseInt(page) * PAGE_SIZE;
		for (int i = from; i < ranked.size() && (page == null || i < from + PAGE_SIZE); i++) {
			if (page != null || ranked.get(i) == me) {
				rows.add(row(i + 1, ranked.get(i), fields, ranked.get(i).data));
			}
		}
		return "{\"pages\":\"" + ((ranked.size() + PAGE_SIZE - 1) / PAGE_SIZE) + "\",\"result\":" + rows + "}";
	}

	String leagueLeaderboard(String leagueId, String count) {
		List<Player> ranked = new ArrayList<>();
		for (Player pl : players.values()) {
			Map<String, String> d = pl.leagueData.get(leagueId);
			if (d != null && !d.isEmpty()) {
				ranked.add(pl);
			}
		}
		if (ranked.isEmpty()) {
			return "-1";
		}
		String[] fields = ranked.get(0).leagueData.get(leagueId).keySet().toArray(new String[0]);
		ranked.sort(byFields(fields, pl -> pl.leagueData.get(leagueId)));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ranked.size() && i < Math.max(1, Integer.parseInt(count.isEmpty() ? "10" : count)); i++) {
			rows.add(row(i + 1, ranked.get(i), fields, ranked.get(i).leagueData.get(leagueId)));
		}
		return "{\"result\":" + rows + "}";
	}

	static Comparator<Player> byFields(String[] fields, java.util.function.Function<Player, Map<String, String>> data) {
		return (a, b) -> {
			for (String f : fields) {
				int c = Double.compare(number(data.apply(b).get(f)), number(data.apply(a).get(f)));
				if (c != 0) {
					return c;
				}
			}
			return 0;
		};
	}

	static String row(int rank, Player pl, String[] fields, Map<String, String> data) {
		StringBuilder sb = new StringBuilder("{\"rank\":\"" + rank + "\",\"playerId\":" + q(pl.pid) + ",\"name\":" + q(pl.name));
		for (String f : fields) {
			sb.append(",").append(q(f)).append(":").append(q(data.getOrDefault(f, "")));
		}
		return sb.append("}").toString();
	}

	static double number(String s) {
		try {
			return s == null ? Double.NEGATIVE_INFINITY : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NEGATIVE_INFINITY;
		}
	}

	boolean expired(String leagueId) {
		return seed.getProperty("league." + leagueId + ".expires", "9999-12-31").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	Player newPlayer() {
		Player pl = new Player();
		pl.pid = String.valueOf(players.size() + 1);
		pl.name = "player_" + pl.pid;
		pl.username = pl.name;
		players.put(pl.pid, pl);
		return pl;
	}

	Player player(Map<String, String> p) {
		return players.get(p.getOrDefault("playerId", ""));
	}

	Player byPhone(String phone) {
		for (Player pl : players.values()) {
			if (pl.phone.equals(phone)) {
				return pl;
			}
		}
		return null;
	}

	Player byUsername(String username) {
		for (Player pl : players.values()) {
			if (pl.username.equals(username)) {
				return pl;
			}
		}
		return null;
	}

	static String referralCode(Player pl) {
		return "R" + (1000 + Integer.parseInt(pl.pid));
	}

	/** "Sends" an SMS code: prints it and returns it, as the client compares it itself. */
	String sms(String phone) {
		String code = String.valueOf(10000 + random.nextInt(90000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": your code is " + code);
		return code;
	}

	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	String user(Player pl, String result, String... extra) {
		String[] kv = {"result", result, "pid", pl.pid, "plname", pl.name, "username", pl.username, "plemail", pl.email, "plphone", pl.phone};
		String[] all = new String[kv.length + extra.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(extra, 0, all, kv.length, extra.length);
		return json(all);
	}

	List<String> ids(String prefix, String suffix) {
		List<String> ids = new ArrayList<>();
		for (String key : new TreeSet<>(seed.stringPropertyNames())) {
			if (key.startsWith(prefix) && key.endsWith(suffix)) {
				ids.add(key.substring(prefix.length(), key.length() - suffix.length()));
			}
		}
		return ids;
	}

	static Map<String, String> pairs(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String pair : s.split("_htg_")) {
			String[] kv = pair.split("_dot_", 2);
			if (kv.length == 2) {
				m.put(kv[0], kv[1]);
			}
		}
		return m;
	}

	/** The check value the device sends with its id, brand and model, as the real server verifies it. */
	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(q(kv[i])).append(":").append(q(kv[i + 1]));
		}
		return sb.append("}").toString();
	}

	static String json(Map<String, String> m) {
		List<String> kv = new ArrayList<>();
		for (Map.Entry<String, String> e : m.entrySet()) {
			kv.add(e.getKey());
			kv.add(e.getValue());
		}
		return json(kv.toArray(new String[0]));
	}

	static String q(String s) {
		return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	static String field(String line, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(line);
		return m.find() ? m.group(1) : null;
	}

	static void log(String what, String text) {
		System.out.println("[stand-in] " + what + ": " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
	}
}
