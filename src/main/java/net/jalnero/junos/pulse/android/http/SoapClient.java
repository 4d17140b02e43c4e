package net.jalnero.junos.pulse.android.http;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Sends one request to the management server and hands the reply on. The request is a SOAP 1.1
 * envelope posted to {server}/soap, where {server} is PreferenceStore.getIpAddress() (for
 * registration, 5, the "url" it is given); its body
 * holds one element named after the operation with the device's identifiers and the request's
 * values as plain child elements. A refusal comes back as a SOAP Fault (faultcode, faultstring).
 * With a Handler, the outcome is posted as Message.what = request with "error" and "result".
 */
public final class SoapClient implements Runnable {
	private static final String NAMESPACE = "urn:mobile-security";
	private static final String PATH = "/soap";
	private static final int TIMEOUT_MS = 30000;
	private static final int BUFFER_SIZE = 4096;

	private final Context context;
	private final int request;
	private final Handler handler;
	private final Bundle args;

	public SoapClient(Context context, int request) {
		this(context, request, null, null);
	}

	public SoapClient(Context context, int request, Handler handler, Bundle args) {
		this.context = context;
		this.request = request;
		this.handler = handler;
		this.args = args;
	}

	@Override
	public void run() {
		Bundle data;
		Reply reply;
		try {
			reply = call(context, request, args);
		} catch (IOException e) {
			FileLogger.error("Request " + request + " failed", e);
			reply = null;
		}

		switch (request) {
		case 4:
		case 5:
		case 7:
		case 8:
			data = validationResult(reply);
			break;
		case 12:
		case 21:
			data = applyProfile(context, reply);
			break;
		case 16:
			data = restoreResult(reply);
			break;
		case 48:
			// Posted again after the next status change or start when this one did not get through.
			if (reply == null || reply.fault)
				PreferenceStore.setPolicyStatusPosted(false);
			data = plainResult(reply);
			break;
		default:
			data = plainResult(reply);
			break;
		}

		FileLogger.debug("Request " + request + " error=" + data.getBoolean("error") + " "
				+ data.getString("result"));
		if (handler != null) {
			Message msg = handler.obtainMessage(request);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/** Validation and registration (4, 5, 7, 8): a refusal gives its fault text. */
	private Bundle validationResult(Reply reply) {
		Bundle data = plainResult(reply);
		if (data.getBoolean("error")) {
			if (request == 7 || request == 8)
				PreferenceStore.setValidateFailed(true);
			return data;
		}
		if (request == 4) {
			PreferenceStore.setLicenseKey(args.getString("license"));
			PreferenceStore.setStoredUser(args.getString("user"));
		} else if (request == 5) {
			PreferenceStore.setIpAddress(args.getString("url"));
			PreferenceStore.setRegSaml(args.getString("saml"));
			PreferenceStore.setRegistered();
			PreferenceStore.setRegId(args.getString("registrationId"));
		}
		data.putBoolean("error", false);
		data.putString("result", new ConfigXmlHandler().parseFullResponse(context, reply.body));
		return data;
	}

	/**
	 * A profile reply (requests 12 and 21) goes through ConfigXmlHandler; a fault goes through its
	 * fault path (faultstring), which records the status codes it knows. A failed update is marked
	 * so that ConnectivityReceiver tries again when the network comes back.
	 */
	public static Bundle applyProfile(Context context, Reply reply) {
		Bundle data = new Bundle();
		if (reply == null) {
			PreferenceStore.setProfileUpdateFailed(true);
			data.putBoolean("error", true);
			data.putString("result", context.getString(R.string.network_error));
		} else if (reply.fault) {
			PreferenceStore.setProfileUpdateFailed(true);
			data.putBoolean("error", true);
			data.putString("result", new ConfigXmlHandler().parseProfile(context, reply.body));
		} else {
			String status = new ConfigXmlHandler().parseFullResponse(context, reply.body);
			PreferenceStore.setProfileUpdateFailed(false);
			PreferenceStore.setLastUpdateDate(System.currentTimeMillis());
			data.putBoolean("error", false);
			data.putString("result", status);
		}
		return data;
	}

	/** Restore (16): the backup text of the reply becomes the RestoreFile that BackupTask reads. */
	private Bundle restoreResult(Reply reply) {
		Bundle data = plainResult(reply);
		if (!data.getBoolean("error")) {
			try {
				String backup = reply.getElement("backupData");
				OutputStream out = context.openFileOutput("RestoreFile", Context.MODE_PRIVATE);
				try {
					out.write((backup == null ? "" : backup).getBytes("UTF-8"));
				} finally {
					out.close();
				}
			} catch (IOException e) {
				FileLogger.error("Writing the restore file failed", e);
				data.putBoolean("error", true);
				data.putString("result", context.getString(R.string.restore_error));
			}
		}
		if (data.getBoolean("error")) {
			// Read by the restore listeners, as a BackupTask status
			data.putString("message", data.getString("result"));
			data.putBoolean("err", true);
			data.putInt("status", 0xFAEF);
			data.putInt("action", 16);
		}
		return data;
	}

	private Bundle plainResult(Reply reply) {
		Bundle data = new Bundle();
		data.putBoolean("error", reply == null || reply.fault);
		if (reply == null)
			data.putString("result", context.getString(R.string.network_error));
		else if (reply.fault)
			data.putString("result", DeviceReport.getFaultMessage(reply.faultString, context));
		else
			data.putString("result", null);
		return data;
	}

	/** Operation name of each request in the envelope. */
	private static String operation(int request) {
		switch (request) {
		case 4: return "autoValidate";
		case 5: return "forceRegister";
		case 7: return "startValidation";
		case 8: return "forceValidation";
		case 10: return "postLocation";
		case 12: return "updateProfile";
		case 15: return "storeBackup";
		case 16: return "restoreBackup";
		case 21: return "getProfile";
		case 33: return "setPushRegistration";
		case 37: return "checkAppVersion";
		case 48: return "postCompliance";
		case 54: return "featureEnroll";
		default: return "request" + request;
		}
	}

	/**
	 * Posts request N to the management server and reads the reply. Throws IOException when the
	 * server can't be reached or answers neither 200 nor a SOAP fault.
	 */
	public static Reply call(Context context, int request, Bundle args) throws IOException {
		// Registration (5) goes to the server it names; it is stored once that server accepts.
		String server = (request == 5 && args != null && !TextUtils.isEmpty(args.getString("url")))
				? args.getString("url") : PreferenceStore.getIpAddress();
		if (TextUtils.isEmpty(server))
			throw new IOException("No management server address");
		if (server.indexOf("://") < 0)
			server = "https://" + server;
		while (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);

		String op = operation(request);
		boolean sendKey = !PreferenceStore.isServerHasClientKey();
		String envelope = envelope(op, values(context, request, args, sendKey));

		HttpURLConnection conn = (HttpURLConnection) new URL(server + PATH).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "#" + op + "\"");
			Writer w = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			w.write(envelope);
			w.close();

			int status = conn.getResponseCode();
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = is == null ? "" : read(is);
			Reply reply = new Reply(body);
			if (status != 200 && !reply.fault)
				throw new IOException("Management server answered " + status);
			if (!reply.fault && sendKey)
				PreferenceStore.setServerHasClientKey(true);
			return reply;
		} finally {
			conn.disconnect();
		}
	}

	/** The values sent with a request: the device's identifiers, then the request's own. */
	private static Map<String, String> values(Context context, int request, Bundle args,
			boolean sendKey) {
		Map<String, String> v = new LinkedHashMap<String, String>();
		v.put("request", String.valueOf(request));
		String did = PreferenceStore.getStoredDid();
		v.put("deviceId", TextUtils.isEmpty(did) ? DeviceReport.getDeviceIdentifier(context) : did);
		v.put("imei", DeviceReport.getImei(context));
		v.put("imsi", DeviceReport.getImsi(context));
		String msisdn = PreferenceStore.getStoredMsisdn();
		v.put("msisdn", TextUtils.isEmpty(msisdn) ? DeviceReport.getMsisdn(context) : msisdn);
		v.put("uuid", PreferenceStore.getDeviceUuid());
		String regId = PreferenceStore.getRegId();
		v.put("registrationId", TextUtils.isEmpty(regId) ? PreferenceStore.getStoredRegistrationId() : regId);
		v.put("appVersion", context.getString(R.string.version));
		v.put("osVersion", Build.VERSION.RELEASE);
		v.put("model", Build.MODEL);
		if (sendKey)
			v.put("clientKey", PreferenceStore.getKey());

		switch (request) {
		case 4:
			v.put("license", args.getString("license"));
			v.put("user", args.getString("user"));
			v.put("password", args.getString("pass"));
			break;
		case 5:
			v.put("url", args.getString("url"));
			v.put("saml", args.getString("saml"));
			v.put("registrationId", args.getString("registrationId"));
			break;
		case 7:
			v.put("user", PreferenceStore.getStoredUser());
			v.put("code", PreferenceStore.getStoredCode());
			break;
		case 8:
			v.put("saml", PreferenceStore.getRegSaml());
			break;
		case 10:
			v.put("latitude", String.valueOf(args.getDouble("latitude")));
			v.put("longitude", String.valueOf(args.getDouble("longitude")));
			v.put("time", String.valueOf(args.getLong("time")));
			break;
		case 12:
		case 21:
			v.put("vgDbVersion", PreferenceStore.getVgDbVersion());
			v.put("malwareDbVersion", PreferenceStore.getMalwareDbVersion());
			break;
		case 15:
			v.put("backupData", args.getString("backupData"));
			break;
		case 16:
			v.put("restoreToken", PreferenceStore.getRestoreToken());
			break;
		case 33:
			v.put("pushRegistrationId", PreferenceStore.getCd2mReg());
			break;
		case 48:
			v.put("passcodeStatus", String.valueOf(PreferenceStore.getPpEnforcementStatus()));
			v.put("encryptionStatus", String.valueOf(PreferenceStore.getStorageEncryptionStatus()));
			break;
		default:
			break;
		}
		return v;
	}

	private static String envelope(String op, Map<String, String> values) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n");
		sb.append("<soapenv:Body>\n");
		sb.append("<").append(op).append(" xmlns=\"").append(NAMESPACE).append("\">\n");
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (e.getValue() == null)
				continue;
			sb.append("<").append(e.getKey()).append(">").append(escape(e.getValue()))
					.append("</").append(e.getKey()).append(">\n");
		}
		sb.append("</").append(op).append(">\n");
		sb.append("</soapenv:Body>\n");
		sb.append("</soapenv:Envelope>\n");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = is.read(buffer)) >= 0)
			out.write(buffer, 0, n);
		is.close();
		return out.toString("UTF-8");
	}

	/** The server's answer: its body, and the fault it carries, if any. */
	public static final class Reply {
		private static final Pattern FAULT = Pattern.compile("<(\\w+:)?Fault[\\s>]");

		public final String body;
		public final boolean fault;
		/** The faultcode as a number (any prefix dropped), 0 when it is none. */
		public final int faultCode;
		public final String faultString;

		Reply(String body) {
			this.body = body;
			fault = FAULT.matcher(body).find();
			String code = fault ? getElement("faultcode") : null;
			int n = 0;
			if (code != null) {
				try {
					n = Integer.parseInt(code.substring(code.indexOf(':') + 1).trim());
				} catch (NumberFormatException e) {
					n = 0;
				}
			}
			faultCode = n;
			faultString = fault ? getElement("faultstring") : null;
		}

		/** Text of the first element of that name in the reply, or null. */
		public String getElement(String name) {
			Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL)
					.matcher(body);
			return m.find() ? unescape(m.group(2).trim()) : null;
		}
	}
}
