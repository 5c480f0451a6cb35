// Stand-in for Android's legacy AndroidHttpClient (absent from the Robolectric jar): its user agent and its HttpParams (timeouts).
package android.net.http;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.util.HashMap;
import java.util.Map;

public final class AndroidHttpClient {
    private final String mUserAgent;
    private final Params mParams = new Params();

    private AndroidHttpClient(String userAgent) {
        mUserAgent = userAgent;
        // Android's newInstance also puts the user agent into these params and turns off redirects
        // and stale checking; this stub sets only the two 60-second timeouts and keeps the user
        // agent in a separate field.
        HttpConnectionParams.setConnectionTimeout(mParams, 60 * 1000);
        HttpConnectionParams.setSoTimeout(mParams, 60 * 1000);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public HttpParams getParams() {
        return mParams;
    }

    private static class Params implements HttpParams {
        private final Map<String, Object> values = new HashMap<>();

        public Object getParameter(String name) { return values.get(name); }
        public HttpParams setParameter(String name, Object value) { values.put(name, value); return this; }
        public HttpParams copy() { Params p = new Params(); p.values.putAll(values); return p; }
        public boolean removeParameter(String name) { return values.remove(name) != null; }
        public long getLongParameter(String name, long def) { Object v = values.get(name); return v == null ? def : (Long) v; }
        public HttpParams setLongParameter(String name, long value) { return setParameter(name, value); }
        public int getIntParameter(String name, int def) { Object v = values.get(name); return v == null ? def : (Integer) v; }
        public HttpParams setIntParameter(String name, int value) { return setParameter(name, value); }
        public double getDoubleParameter(String name, double def) { Object v = values.get(name); return v == null ? def : (Double) v; }
        public HttpParams setDoubleParameter(String name, double value) { return setParameter(name, value); }
        public boolean getBooleanParameter(String name, boolean def) { Object v = values.get(name); return v == null ? def : (Boolean) v; }
        public HttpParams setBooleanParameter(String name, boolean value) { return setParameter(name, value); }
        public boolean isParameterTrue(String name) { return getBooleanParameter(name, false); }
        public boolean isParameterFalse(String name) { return !getBooleanParameter(name, false); }
    }
}
