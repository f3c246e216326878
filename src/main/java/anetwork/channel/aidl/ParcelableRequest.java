/*
 * Turns a Request into a form that can cross the binder and rebuilds it on the other side. The
 * public constructor copies the values and wraps the body handler and SSL callback in binder
 * objects. writeToParcel lays out the fields in a fixed order, and the private constructor reads
 * them back in the same order, so a field added to one must be added to the other at the same
 * place. Binder fields come back as the local object in the same process and as a proxy otherwise.
 */
package anetwork.channel.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import anetwork.channel.QueryParam;
import anetwork.channel.Request;
import anetwork.channel.aidl.ssl.ParcelableSslCallback;
import anetwork.channel.aidl.ssl.callback.SslCallbackWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * A Request as it crosses the binder. The body handler, the SSL callback and the retry policy
 * travel as binders; the rest as values.
 */
public class ParcelableRequest implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new ParcelableRequest(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new ParcelableRequest[size];
        }
    };

    private URL url;
    private String method;
    private String charset;
    /**
     * Both lists start empty, so they are never null even when the request has no headers or
     * params.
     */
    private List<Header> headers = new ArrayList<Header>();
    private List<QueryParam> params = new ArrayList<QueryParam>();
    private ParcelableBodyHandler bodyStream;
    private boolean followRedirects;
    private int retryCount;
    private long heartbeat;
    private PersistentRetryHandler retryPolicy;
    private ParcelableSslCallback sslCallback;
    private int remainingRetries;

    public ParcelableRequest(Request request) {
        this.url = request.getURL();
        this.method = request.getMethod();
        this.charset = request.getCharset();
        // Entries are added to this object's own list, so later adds or removals on the caller's
        // list do not show here; a null list leaves this one empty.
        if (request.getHeaders() != null) {
            this.headers.addAll(request.getHeaders());
        }
        if (request.getParams() != null) {
            this.params.addAll(request.getParams());
        }
        if (request.getBodyHandler() != null) {
            // The caller's handler stays in this process behind the stub, and the receiving side
            // pulls the body through the binder.
            this.bodyStream = new BodyHandlerStub(request.getBodyHandler());
        }
        this.followRedirects = request.getFollowRedirects();
        this.retryCount = request.getRetryTime();
        this.heartbeat = request.getHeartbeat();
        // The retry policy is kept as given and sent as its own binder by writeToParcel.
        this.retryPolicy = request.getRetryPolicy();
        if (request.getSslCallback() != null) {
            this.sslCallback = new SslCallbackWrapper(request.getSslCallback());
        }
    }

    private ParcelableRequest(Parcel in) {
        try {
            String spec = in.readString();
            // A null string means no URL was written; a string that cannot parse gives a null URL
            // rather than a failure.
            this.url = spec == null ? null : new URL(spec);
        } catch (MalformedURLException e) {
            this.url = null;
        }
        this.method = in.readString();
        this.charset = in.readString();
        // Reads the count written before the pairs, then one name and one value per header; a
        // count of 0 reads no pairs. Headers come back as BasicHeader whatever type they had when
        // written.
        for (int i = in.readInt(); i > 0; i--) {
            this.headers.add(new BasicHeader(in.readString(), in.readString()));
        }
        for (int i = in.readInt(); i > 0; i--) {
            // Params come back as Param objects holding the key and value strings.
            this.params.add(new Param(in.readString(), in.readString()));
        }
        // A null binder gives a null body stream.
        this.bodyStream = BodyHandlerStub.asInterface(in.readStrongBinder());
        this.followRedirects = in.readInt() != 0;
        this.retryCount = in.readInt();
        this.heartbeat = in.readLong();
        IBinder policy = in.readStrongBinder();
        if (policy != null) {
            // Makes the same local-or-proxy choice as asInterface makes for the other binders,
            // done inline for the retry policy.
            IInterface local = policy.queryLocalInterface("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
            this.retryPolicy = local instanceof PersistentRetryHandler ? (PersistentRetryHandler) local : new PersistentRetryHandlerProxy(policy);
        }
        this.sslCallback = ParcelableSslCallback.asInterface(in.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The URL goes as its string form and is parsed again on read.
        out.writeString(url == null ? null : url.toString());
        out.writeString(method);
        out.writeString(charset);
        out.writeInt(headers.size());
        for (Header header : headers) {
            out.writeString(header.getName());
            out.writeString(header.getValue());
        }
        out.writeInt(params.size());
        for (QueryParam param : params) {
            out.writeString(param.getKey());
            out.writeString(param.getValue());
        }
        // An absent body stream or retry policy is written as a null binder, which the reading
        // side turns back into a null field.
        out.writeStrongBinder(bodyStream == null ? null : bodyStream.asBinder());
        out.writeInt(followRedirects ? 1 : 0);
        out.writeInt(retryCount);
        out.writeLong(heartbeat);
        out.writeStrongBinder(retryPolicy == null ? null : retryPolicy.asBinder());
        out.writeStrongBinder(sslCallback == null ? null : sslCallback.asBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public URL getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getCharset() {
        return charset;
    }

    public List getHeaders() {
        return headers;
    }

    public List getParams() {
        return params;
    }

    public ParcelableBodyHandler getBodyStream() {
        return bodyStream;
    }

    public boolean getFollowRedirects() {
        return followRedirects;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getHeartbeat() {
        return heartbeat;
    }

    public PersistentRetryHandler getRetryPolicy() {
        return retryPolicy;
    }

    public ParcelableSslCallback getSslCallback() {
        return sslCallback;
    }

    public void setRemainingRetries(int remainingRetries) {
        this.remainingRetries = remainingRetries;
    }

    /** A query parameter read back from a parcel. */
    private static final class Param implements QueryParam {
        private final String key;
        private final String value;

        Param(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getValue() {
            return value;
        }
    }
}
