package net.jalnero.junos.pulse.android.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Asks the management server for the category of a URL.
 * The request is GET {server}/urlCategory?url={url}&reqId={id}; the server answers 200 with a
 * JSON body such as {"cat":["27"]}.
 */
public final class CategoryRequest {
  private static final String CATEGORY_PATH = "/urlCategory";
  private static final int TIMEOUT_MS = 15000;

  // URL to be categorized
  private final String url;
  // Id of this request
  private final int requestId;
  // HTTP status of the answer, -1 until one is read
  private int statusCode = -1;
  // Body of the answer
  private String responseBody;

  /**
   * @param url       URL to be categorized
   * @param requestId id of this request
   * @param context   application context
   */
  public CategoryRequest(String url, int requestId, Context context) {
    this.url = url;
    this.requestId = requestId;
  }

  /**
   * Sends the request to the management server and reads its answer.
   *
   * @param method HTTP method
   *
   * @throws URISyntaxException when the server address and URL make no valid URI
   * @throws IOException        when the server cannot be reached or read
   */
  public void send(HttpMethod method) throws URISyntaxException, IOException {
    String server = PreferenceStore.getIpAddress();
    while (server.endsWith("/"))
      server = server.substring(0, server.length() - 1);
    if (!server.contains("://"))
      server = "https://" + server;
    URI uri = new URI(server + CATEGORY_PATH + "?url=" + URLEncoder.encode(url, "UTF-8")
        + "&reqId=" + requestId);

    HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
    try {
      connection.setRequestMethod(method.name());
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setRequestProperty("Accept", "application/json");

      statusCode = connection.getResponseCode();
      InputStream is = statusCode >= 400 ? connection.getErrorStream()
          : connection.getInputStream();
      responseBody = is == null ? null : SoapClient.read(is);
    } finally {
      connection.disconnect();
    }
  }

  /**
   * @return HTTP status of the answer, -1 when none was read
   */
  public int getStatusCode() {
    return statusCode;
  }

  /**
   * @return body of the answer, null when none was read
   */
  public String getResponseBody() {
    return responseBody;
  }
}
