// Part of the server's replacement (stubs/server): the parameters of one action, sent as a
// urlencoded or a multipart form. Lists come as key[0]=.., key[]=.. or a repeated key, and lists
// of maps as key[0][field]=..; a parameter that is missing reads as "".
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	private static final Pattern INDEXED = Pattern.compile("(\\w+)\\[(\\d*)\\](?:\\[(\\w+)\\])?");

	private final List<String[]> mParams = new ArrayList<>();
	private final Map<String, byte[]> mFiles = new LinkedHashMap<>();
	final File uploads;

	Request(HttpExchange exchange, File uploads) throws IOException {
		this.uploads = uploads;
		byte[] body = HaitaoServer.readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
		else
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
	}

	public String get(String key) {
		for (String[] param : mParams)
			if (param[0].equals(key))
				return param[1];
		return "";
	}

	public int getInt(String key) {
		String value = get(key);
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	public List<String> list(String key) {
		TreeMap<Integer, String> indexed = new TreeMap<>();
		List<String> values = new ArrayList<>();
		for (String[] param : mParams) {
			Matcher m = INDEXED.matcher(param[0]);
			if (param[0].equals(key))
				values.add(param[1]);
			else if (m.matches() && m.group(1).equals(key) && m.group(3) == null) {
				if (m.group(2).isEmpty())
					values.add(param[1]);
				else
					indexed.put(Integer.parseInt(m.group(2)), param[1]);
			}
		}
		values.addAll(indexed.values());
		return values;
	}

	public List<Map<String, String>> maps(String key) {
		TreeMap<Integer, Map<String, String>> maps = new TreeMap<>();
		for (String[] param : mParams) {
			Matcher m = INDEXED.matcher(param[0]);
			if (m.matches() && m.group(1).equals(key) && m.group(3) != null && !m.group(2).isEmpty())
				maps.computeIfAbsent(Integer.parseInt(m.group(2)), i -> new LinkedHashMap<>())
						.put(m.group(3), param[1]);
		}
		return new ArrayList<>(maps.values());
	}

	/** The content of an uploaded file part, or null. */
	public byte[] file(String key) {
		return mFiles.get(key);
	}

	private void parseUrlEncoded(String body) throws IOException {
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			mParams.add(new String[] { key, value });
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary.replace("\"", "");
		for (String part : text.split(Pattern.quote(delimiter))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String headers = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find())
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename="))
				mFiles.put(name.group(1), bytes);
			else
				mParams.add(new String[] { name.group(1), new String(bytes, StandardCharsets.UTF_8) });
		}
	}
}
