/*
 * Carries one reply's cached body and metadata in the nested Entry; the outer class has no state
 * of its own.
 */
package sdk.http.core.request;

import java.util.Map;

/**
 * Cache data of a reply, as SdkUtils.parseCacheHeaders reads it from the headers.
 */
public class ResponseCache {

    public static class Entry {
        public byte[] data;
        public String etag;
        /** Milliseconds since the epoch after which the entry should be refreshed. */
        public long softTtl;
        /** Milliseconds since the epoch after which the entry must not be used. */
        public long ttl;
        public long serverDate;
        public long lastModified;
        public Map<String, String> responseHeaders;
    }
}
