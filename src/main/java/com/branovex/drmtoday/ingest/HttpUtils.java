/*
 * Reads an Apache HttpClient response body into bytes or into a string. The charset comes from the
 * entity's content-encoding header. It falls back to UTF-8 when the header or its value is
 * missing, or when the value names an unsupported charset. The one-argument getResponseString runs
 * charset detection and then reads the body.
 */
package com.branovex.drmtoday.ingest;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpUtils {
  private HttpUtils() {
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(HttpUtils.class);
  private static final Charset DEFAULT_RESPONSE_CONTENT_ENCODING = Charset.forName("UTF-8");

  public static String getResponseString(HttpResponse response) throws IOException {
    Charset contentEncoding = getContentEncoding(response);
    return getResponseString(response, contentEncoding);
  }

  public static Charset getContentEncoding(HttpResponse response) {
    // The header value is used as a charset name. For example, "ISO-8859-1" returns that charset,
    // while an unknown name logs a warning and returns UTF-8.
    Header contentEncoding = response.getEntity().getContentEncoding();
    if (contentEncoding == null) {
      return DEFAULT_RESPONSE_CONTENT_ENCODING;
    }
    String contentEncodingString = contentEncoding.getValue();
    if (contentEncodingString == null) {
      return DEFAULT_RESPONSE_CONTENT_ENCODING;
    }
    try {
      return Charset.forName(contentEncodingString);
    } catch (UnsupportedCharsetException ignore) {
      LOGGER.warn("Unsupported encoding: '{}'", contentEncodingString);
      return DEFAULT_RESPONSE_CONTENT_ENCODING;
    }

  }

  public static byte[] getResponseBytes(HttpResponse response) throws IOException {
    // Reads the entire content stream into one array. The stream is not closed here.
    InputStream content = response.getEntity().getContent();
    return IOUtils.toByteArray(content);
  }

  public static String getResponseString(HttpResponse response, Charset charset) throws IOException {
    byte[] responseBytes = HttpUtils.getResponseBytes(response);
    if (responseBytes == null) {
      return null;
    }
    return new String(responseBytes, charset);
  }
}
