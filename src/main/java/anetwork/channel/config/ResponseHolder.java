/*
 * Holds one response's body bytes, status code, headers and three state flags, each written and
 * read through plain accessors without checks or synchronization.
 */
package anetwork.channel.config;

import java.util.Map;

public final class ResponseHolder {
	/**
	 * The same array reference is stored and returned, so changes through either side show through
	 * the other.
	 */
	private byte[] data;
	/**
	 * No setter ties the three flags together; setting one leaves the others unchanged.
	 */
	private boolean finished;
	private boolean complete;
	private int statusCode;
	private boolean cancelled;
	private Map headers;

	public final void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public final void setHeaders(Map headers) {
		this.headers = headers;
	}

	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final int getStatusCode() {
		return statusCode;
	}

	public final void setComplete(boolean complete) {
		this.complete = complete;
	}

	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public final byte[] getData() {
		return data;
	}

	public final Map getHeaders() {
		return headers;
	}

	public final boolean isComplete() {
		return complete;
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
