/*
 * Array-backed list: insertAt shifts later elements up and doubles the array when it is full,
 * while removeAt shifts them down and nulls the freed slot. Lookups compare by identity.
 */
package unnamed;

/**
 * Growable list of objects. Unused slots of the backing array stay null.
 */
public class CommandList {

    private Object[] elements;
    private int count;

    public CommandList() {
        this(8);
    }

    public CommandList(int capacity) {
        // A capacity of at least 1 means the doubling in insertAt always grows the array.
        elements = new Object[capacity > 0 ? capacity : 1];
    }

    public void add(Object o) {
        insertAt(count, o);
    }

    public void insertAt(int index, Object o) {
        if (count == elements.length) {
            Object[] grown = new Object[count << 1];
            System.arraycopy(elements, 0, grown, 0, count);
            elements = grown;
        }
        System.arraycopy(elements, index, elements, index + 1, count - index);
        elements[index] = o;
        count++;
    }

    public Object get(int index) {
        // Only the upper bound is checked here; a negative index fails on the array access itself.
        if (index >= count) throw new ArrayIndexOutOfBoundsException(index);
        return elements[index];
    }

    public int size() {
        return count;
    }

    public Object removeAt(int index) {
        Object o = get(index);
        count--;
        System.arraycopy(elements, index + 1, elements, index, count - index);
        elements[count] = null;
        return o;
    }

    public int indexOf(Object o) {
        for (int i = 0; i < count; i++) {
            if (elements[i] == o) return i;
        }
        return -1;
    }

    public boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            elements[i] = null;
        }
        count = 0;
    }

    /**
     * Copies the elements into target and returns it.
     */
    public Object[] toArray(Object[] target) {
        // target must hold at least size() elements.
        System.arraycopy(elements, 0, target, 0, count);
        return target;
    }

    /**
     * Returns the backing array itself, whose length exceeds size() when slots are unused.
     */
    public Object[] getElements() {
        return elements;
    }
}
