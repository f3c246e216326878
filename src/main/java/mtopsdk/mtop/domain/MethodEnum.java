/*
 * MtopBuilder sends name() as the HTTP method and uses it to choose between a query string and a
 * body.
 */
package mtopsdk.mtop.domain;

/** HTTP method of a gateway request. */
public enum MethodEnum {
    GET,
    POST
}
