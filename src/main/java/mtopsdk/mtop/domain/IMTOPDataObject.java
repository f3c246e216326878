package mtopsdk.mtop.domain;

/** Marks a class as the data object of a gateway request. */
public interface IMTOPDataObject {
}
