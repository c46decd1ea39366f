package eltabex.gui.actions;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import eltabex.Intl;
import eltabex.PyroPrefs;

/**
 * The client of the cloud FDS job service, at the address its preference names
 * ({@link PyroPrefs#CLOUD_FDS_URL}), which knows the user by an API key. {@code GET <address>/sims}
 * lists the user's simulations: a JSON array of objects with the folder, the id and the status code
 * of each.
 */
public final class CloudFDSUtil {
	private static final Duration TIMEOUT = Duration.ofSeconds(30);

	private CloudFDSUtil() {
	}

	/** The state of a simulation of the service, by its code. */
	public enum FDS_FEA_STATUS {
		QUEUED(0, Intl.intl("Queued")), RUNNING(1, Intl.intl("Running")), COMPLETED(2, Intl.intl("Completed")),
		FAILED(3, Intl.intl("Failed")), CANCELLED(4, Intl.intl("Cancelled")), UNKNOWN(-1, Intl.intl("Unknown"));

		private final long d_code;
		private final String d_text;

		FDS_FEA_STATUS(long code, String text) {
			d_code = code;
			d_text = text;
		}

		@Override
		public String toString() {
			return d_text;
		}
	}

	/** The service refused a request: its message says why. */
	public static class HttpException extends Exception {
		private static final long serialVersionUID = 1L;

		public HttpException(String msg) {
			super(msg);
		}
	}

	/** @return the status of the code; unknown for a code the service did not have when this was written */
	public static FDS_FEA_STATUS getStatusFromCode(long code) {
		// Walks all six values. A code no value has gives UNKNOWN rather than an error; -1 gives
		// UNKNOWN too, being its own code.
		for (FDS_FEA_STATUS status : FDS_FEA_STATUS.values())
			if (status.d_code == code)
				return status;
		return FDS_FEA_STATUS.UNKNOWN;
	}

	/**
	 * @return the user's simulations: objects with {@code folder} (text), {@code id} and
	 *         {@code status} (whole numbers, as Long)
	 * @throws HttpException if no service is set, or the service refuses the request
	 * @throws IOException if the service cannot be reached or does not answer with a list
	 */
	public static JSONArray getSimsList(String apiKey) throws HttpException, IOException, InterruptedException {
		return getSimsList(PyroPrefs.getString(PyroPrefs.CLOUD_FDS_URL), apiKey);
	}

	/**
	 * @return the simulations the service at the address lists for the key; a key kept in the
	 *         preferences that the service refuses (401) is dropped, so that the next try asks again
	 */
	public static JSONArray getSimsList(String base, String apiKey) throws HttpException, IOException,
		InterruptedException {
		if (base == null || base.isBlank())
			throw new HttpException(Intl.intl("No cloud FDS service is set."));
		// Trailing slashes are stripped, so "base/" and "base//" both give "base/sims".
		HttpRequest request = HttpRequest.newBuilder(URI.create(base.replaceAll("/+$", "") + "/sims"))
			.header("Authorization", "Bearer " + apiKey).header("Accept", "application/json").timeout(TIMEOUT).GET()
			.build();
		// A new client is made on every call. Connecting and the request are each limited to 30 s;
		// running out of time throws HttpTimeoutException, which is an IOException.
		HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(TIMEOUT).build().send(request,
			HttpResponse.BodyHandlers.ofString());
		Object body;
		try {
			// The body is parsed before the status is looked at, so that an error answer can show
			// its JSON "message". A body that is not JSON becomes null, and the raw text is shown
			// instead.
			body = new JSONParser().parse(response.body());
		} catch (ParseException e) {
			body = null;
		}
		// Only the key kept in the preferences is cleared, and only on 401. A key passed in from
		// elsewhere is left alone. This runs before the error is thrown below.
		if (response.statusCode() == 401 && apiKey.equals(PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey)))
			PyroPrefs.set(PyroPrefs.FDSFEA_ApiKey, "");
		if (response.statusCode() != 200) {
			Object msg = body instanceof JSONObject obj ? obj.get("message") : null;
			throw new HttpException(String.format(Intl.intl("The cloud FDS service answered %d: %s"),
				response.statusCode(), msg != null ? msg : response.body()));
		}
		// A 200 answer that is not JSON, or is JSON but not an array, is an IOException rather
		// than an HttpException.
		if (!(body instanceof JSONArray list))
			throw new IOException(Intl.intl("The cloud FDS service did not answer with a list of simulations."));
		return list;
	}
}
