package mtopsdk.mtop.common;

/** Stands for one asynchronous call that has been sent. */
public class ApiID {
}
