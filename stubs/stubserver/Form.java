/*
 * Part of a stand-in for the vote app's REST server, which can't be had.
 * It keeps all data in memory. This file reads request parameters: the query
 * string, application/x-www-form-urlencoded bodies and multipart/form-data
 * bodies (text fields and file parts, parsed as bytes so images survive).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {

    /** One uploaded file of a multipart body. */
    record FilePart(String filename, String contentType, byte[] data) {
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");
    private static final byte[] HEADER_END = {'\r', '\n', '\r', '\n'};

    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, FilePart> files = new HashMap<>();

    /** Reads the query string and the body of a request. */
    static Form parse(HttpExchange exchange) throws IOException {
        Form form = new Form();
        form.addUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            form.addMultipart(body, boundaryOf(type));
        } else {
            form.addUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Reads only the query string of a request. */
    static Form query(HttpExchange exchange) {
        Form form = new Form();
        form.addUrlEncoded(exchange.getRequestURI().getRawQuery());
        return form;
    }

    /** The text field's value, or "" when it is missing. */
    String get(String name) {
        return fields.getOrDefault(name, "");
    }

    /** The file part, or null when it is missing. */
    FilePart file(String name) {
        return files.get(name);
    }

    private void addUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // a badly encoded pair is skipped
            }
        }
    }

    private static String boundaryOf(String contentType) {
        int at = contentType.toLowerCase().indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String value = contentType.substring(at + "boundary=".length());
        int semicolon = value.indexOf(';');
        if (semicolon >= 0) {
            value = value.substring(0, semicolon);
        }
        value = value.trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value.isEmpty() ? null : value;
    }

    private void addMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int headerEnd = indexOf(body, HEADER_END, start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8).trim();
            int dataStart = headerEnd + HEADER_END.length;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) {
                break;
            }
            addPart(headers, Arrays.copyOfRange(body, dataStart, dataEnd));
            pos = dataEnd + 2;
        }
    }

    private void addPart(String headers, byte[] data) {
        Matcher name = NAME.matcher(headers);
        if (!name.find()) {
            return;
        }
        Matcher filename = FILENAME.matcher(headers);
        if (filename.find()) {
            Matcher type = PART_TYPE.matcher(headers);
            String contentType = type.find() ? type.group(1) : "application/octet-stream";
            files.put(name.group(1), new FilePart(filename.group(1), contentType, data));
        } else {
            fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
