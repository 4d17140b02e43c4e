package net.jalnero.junos.pulse.android.http;

/**
 * HTTP request methods a request of this package can be sent with.
 */
public enum HttpMethod {
  GET
}
