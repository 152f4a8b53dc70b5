// Stand-in for the server API's PersistentDataType: how a value is stored (P) and what callers see (C).
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new Primitive<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new Primitive<>(Integer.class);

    Class<C> getComplexType();

    // The types above are stored as they are, so both sides are one class.
    record Primitive<T>(Class<T> getComplexType) implements PersistentDataType<T, T> {
    }
}
