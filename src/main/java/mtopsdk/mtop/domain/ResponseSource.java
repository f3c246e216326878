package mtopsdk.mtop.domain;

/** Where a response was taken from; the build only passes it along (CacheEntity). */
public class ResponseSource {
}
