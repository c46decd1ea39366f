package thunderheadeng.util;

/**
 * Replacement of the maker's marker interface, written from its callers: a type whose
 * implementations must override {@code clone()}.
 */
public interface ICloneRequired {
}
