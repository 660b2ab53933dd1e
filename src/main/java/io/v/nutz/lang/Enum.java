package io.v.nutz.lang;

public class Enum {

    /**
     * The constant of the enum type with that name, or null when it has none.
     */
    public static <E extends java.lang.Enum<E>> E instance(Class<E> type, String name) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }
}
