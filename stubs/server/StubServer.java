/*
 * STAND-IN, not the real thing: a small working replacement for the two outside servers that the
 * recharge screen calls and that cannot be had here.
 * - the recharge server, https://api.example/ReCharge/APIs.aspx?Mob=..&message=..&source=ANDROID:
 *   answers "bal", "news" and the Rr, STV, PP and DTH recharges of the accounts in
 *   data.txt, checking the PIN, the operator and the balance, and taking the amount off it;
 * - the operator and plan server, https://www.freecharge.in/rest/operators/mapping/V/<mobile> and
 *   /rest/plans/<operatorId>/<circleId>/Mobile: answers from the prefix table and the
 *   plan list in data.txt.
 * Run from the project's root after a build (which makes its certificate, target/stub.p12):
 *   java stubs/server/StubServer.java
 * Both are served on 127.0.0.1 port 443 only; it runs until its standard input closes. The app's
 * JVM finds it through stubs/hosts and trusts it through target/trust.p12 (see pom.xml).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final class Account {
		String pin;
		long balance;
	}

	static final Map<String, Account> accounts = new HashMap<>();
	static final Map<String, List<String>> operators = new HashMap<>();
	static final List<String[]> prefixes = new ArrayList<>();
	static final List<String[]> plans = new ArrayList<>();
	static String news = "";

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Path.of("stubs/server/data.txt"))) {
			String[] f = line.split(",", 2);
			if (f[0].equals("account")) {
				String[] a = f[1].split(",");
				Account account = new Account();
				account.pin = a[1];
				account.balance = Long.parseLong(a[2]);
				accounts.put(a[0], account);
			} else if (f[0].equals("news")) {
				news = f[1];
			} else if (f[0].equals("operators")) {
				String[] o = f[1].split(",");
				operators.put(o[0], List.of(o[1].split(" ")));
			} else if (f[0].equals("prefix")) {
				prefixes.add(f[1].split(","));
			} else if (f[0].equals("plan")) {
				plans.add(f[1].split(",", 7));
			}
		}

		InetAddress loopback = InetAddress.getLoopbackAddress();
		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/stub.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/ReCharge/APIs.aspx", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			reply(exchange, 200, answer(query.get("Mob"), query.getOrDefault("message", "")));
		});
		https.createContext("/rest/operators/mapping/V/", exchange -> {
			String mobile = exchange.getRequestURI().getPath().substring("/rest/operators/mapping/V/".length());
			reply(exchange, 200, "{\"prefixData\":[" + mapping(mobile) + "]}");
		});
		https.createContext("/rest/plans/", exchange -> {
			String[] p = exchange.getRequestURI().getPath().split("/");
			if (p.length != 6 || !p[5].equals("Mobile")) {
				reply(exchange, 404, "not found");
			} else {
				reply(exchange, 200, "{\"ALL_RECHARGE_PLANS\":[" + plans(p[3], p[4]) + "]}");
			}
		});

		https.start();
		while (System.in.read() != -1) {
		}
		System.exit(0);
	}

	/** The recharge server's answer to a message from the user mobile. */
	static synchronized String answer(String mobile, String message) {
		String[] w = message.trim().split("\\s+");
		Account account = accounts.get(mobile);
		if (account == null || !account.pin.equals(w[w.length - 1])) {
			return "Failed: wrong user or PIN.";
		}
		if (w[0].equals("bal") && w.length == 2) {
			return "Dear user, your balance is Rs " + account.balance;
		}
		if (w[0].equals("news") && w.length == 2) {
			return news;
		}
		if (!operators.containsKey(w[0]) || w.length != 5) {
			return "Failed: unknown request.";
		}
		if (!operators.get(w[0]).contains(w[1])) {
			return "Failed: unknown operator " + w[1] + " for " + w[0] + ".";
		}
		long amount;
		try {
			amount = Long.parseLong(w[3]);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return "Failed: invalid amount " + w[3] + ".";
		}
		if (amount > account.balance) {
			return "Failed: low balance for " + w[0] + " " + w[1] + " " + w[2] + " Rs " + amount
					+ ". Your balance is Rs " + account.balance + ".";
		}
		account.balance -= amount;
		return "Success: " + w[0] + " " + w[1] + " " + w[2] + " Rs " + amount
				+ " done. Your balance is Rs " + account.balance + ".";
	}

	/** The operator and circle of the longest prefix in the table that the number starts with. */
	static String mapping(String mobile) {
		String[] best = null;
		for (String[] p : prefixes) {
			if (mobile.startsWith(p[0]) && (best == null || p[0].length() > best[0].length())) {
				best = p;
			}
		}
		return best == null ? "" : "{\"operatorMasterId\":" + best[1] + ",\"circleMasterId\":" + best[2] + "}";
	}

	static String plans(String operatorId, String circleId) {
		StringBuilder json = new StringBuilder();
		for (String[] p : plans) {
			if (p[0].equals(operatorId) && p[1].equals(circleId)) {
				json.append(json.length() == 0 ? "{" : ",{").append("\"name\":").append(quote(p[2]))
						.append(",\"talktime\":").append(quote(p[3]));
				if (!p[4].isEmpty()) {
					json.append(",\"validity\":").append(quote(p[4]));
				}
				json.append(",\"amount\":").append(quote(p[5]))
						.append(",\"description\":").append(quote(p[6])).append("}");
			}
		}
		return json.toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
