/*
 * Zone access verdict built through three factories: allowed, bypassed (allowed with the bypass
 * mark set), or denied with a reason key.
 */
package pl.elrador.duckyzones.model;

public record ZoneAccessResult(boolean isAllowed, boolean isBypassed, String reasonKey) {
    
    public static ZoneAccessResult allowed() {
        return new ZoneAccessResult(true, false, null);
    }

    public static ZoneAccessResult bypassed() {
        return new ZoneAccessResult(true, true, null);
    }

    public static ZoneAccessResult denied(String reasonKey) {
        return new ZoneAccessResult(false, false, reasonKey);
    }
}
