/*
 * A Packet holding a value fixed at construction, returned as is by get(). run() does nothing
 * because the value is ready from the start. Equality is by the held reference.
 */
package jp.co.ralmelin.util;

/**
 * 値をそのまま保持する{@link Packet}です。
 */
public class ValuePacket<T> extends Packet<T> {
    private final T content;

    public ValuePacket(T content) {
        this.content = content;
    }

    @Override
    public T get() {
        return this.content;
    }

    @Override
    public void run() {
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.content == null) ? 0 : this.content.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ValuePacket) {
            ValuePacket<?> p = (ValuePacket<?>)obj;
            // Contents are compared with ==, so packets holding equal but distinct strings are
            // unequal. Identical references still hash alike.
            if (this.content == p.content) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public String toString() {
        return String.format("Packet[%s]", this.content);
    }
}
