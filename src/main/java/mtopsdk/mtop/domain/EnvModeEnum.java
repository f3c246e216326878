/*
 * Three modes in a fixed order; Mtop lower-cases name() to build the key of the gateway setting.
 */
package mtopsdk.mtop.domain;

/**
 * Gateway environment. The gateway address of a mode comes from the JVM setting
 * mtop.gateway.&lt;mode in lower case&gt;, falling back to mtop.gateway.
 */
public enum EnvModeEnum {
    ONLINE,
    PREPARE,
    TEST
}
