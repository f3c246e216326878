/*
 * Event object built from a source; the constructor keeps only that source.
 */
package com.selrenix;

import java.util.EventObject;

public final class HttpDnsEvent
		extends EventObject
{

	public HttpDnsEvent(Object source, DnsErrorType errorType, long val)
	{
		super(source);
	}
}
