// Stand-in for xUtils 2's RequestParams: the body fields of a POST, strings and files; with a file
// the body is sent as multipart/form-data, else as a url-encoded form.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

	private final List<String[]> fields = new ArrayList<>();
	private final List<Object[]> files = new ArrayList<>();

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] {name, value == null ? "" : value});
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] {name, file});
	}

	/** Writes the body and its Content-Type to a POST connection (used by HttpUtils). */
	public void writeTo(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String type;
		if (files.isEmpty()) {
			type = "application/x-www-form-urlencoded; charset=UTF-8";
			StringBuilder form = new StringBuilder();
			for (String[] f : fields) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(f[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(f[1], "UTF-8"));
			}
			body.write(form.toString().getBytes("UTF-8"));
		} else {
			String boundary = UUID.randomUUID().toString();
			type = "multipart/form-data; boundary=" + boundary;
			for (String[] f : fields) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n")
						.getBytes("UTF-8"));
				body.write(f[1].getBytes("UTF-8"));
				body.write("\r\n".getBytes("UTF-8"));
			}
			for (Object[] f : files) {
				File file = (File) f[1];
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				body.write(Files.readAllBytes(file.toPath()));
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", type);
		conn.setFixedLengthStreamingMode(body.size());
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
	}
}
