package com.soltaza.thechaek.v3.addin;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Blocking JSON requests of JSONApiParser_v3_ (run from its background task). The reply body is
 * read as UTF-8 and parsed into a Map. A status other than 200 throws HttpResponseException (a
 * ClientProtocolException), a body that is not JSON throws JsonParseException, and a failed
 * connection throws IOException.
 */
public class JSONConn_3 {

	/**
	 * POSTs the form to url with the given Authorization header value.
	 */
	public static Map<String, Object> getJasonFromUrl(String url, UrlEncodedFormEntity entity, String strAuthorization) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setHeader("Authorization", strAuthorization);
		post.setEntity(entity);
		return execute(post);
	}

	/**
	 * GETs url, with params (may be null) added as its query string.
	 */
	public static Map<String, Object> executeHttpGet(String url, List<NameValuePair> params) throws IOException {
		if (params != null && !params.isEmpty()) {
			// The query is joined with "&" when url already has one. The parameters are encoded in
			// NETWORK_CHARSET.
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, ConstNet_v3.NETWORK_CHARSET);
		}
		return execute(new HttpGet(url));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> execute(HttpUriRequest request) throws IOException {
		// A new client is built per call. Connect and read each time out after TIME_OUT
		// milliseconds.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, ConstNet_v3.TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, ConstNet_v3.TIME_OUT);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		request.setHeader("Accept", "application/json");
		try {
			HttpResponse response = client.execute(request);
			int nStatus = response.getStatusLine().getStatusCode();
			// The body is read before the status is checked, so the entity is consumed on error
			// replies too.
			String strBody = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), ConstNet_v3.NETWORK_CHARSET);
			if (nStatus != HttpStatus.SC_OK) {
				throw new HttpResponseException(nStatus, response.getStatusLine().getReasonPhrase());
			}
			// The reply's top level must be a JSON object; an array cannot be mapped to Map and
			// throws.
			return new ObjectMapper().readValue(strBody, Map.class);
		} finally {
			// The connection is released here even when the status check or the parsing throws.
			client.getConnectionManager().shutdown();
		}
	}
}
