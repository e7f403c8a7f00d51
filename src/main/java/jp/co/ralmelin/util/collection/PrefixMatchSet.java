/*
 * Keeps a set of strings as the keys of a PrefixMatchMap whose values are all null, so the map is
 * the only state the set holds. Standard Set operations delegate to the map or to its key set. The
 * matching methods (contained, containedAll and find) and the word-mode accessors pass straight
 * through to the map's own features.
 */
package jp.co.ralmelin.util.collection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PrefixMatchSet implements Set<String>
{

    private final PrefixMatchMap<Void> coreMap;


    public PrefixMatchSet()
    {
        this.coreMap = new PrefixMatchMap<>();
    }

    public PrefixMatchSet(final Collection<String> stringSet)
    {
        // Duplicate strings collapse into one key in the HashMap, and each value is null because
        // only the keys matter.
        final Map<String, Void> map = new HashMap<>();
        for (final String string : stringSet) {
            map.put(string, null);
        }
        this.coreMap = new PrefixMatchMap<>(map);
    }

    public PrefixMatchSet(final Collection<String> stringSet, final boolean normalize, final boolean caseSensitive)
    {
        final Map<String, Void> map = new HashMap<>();
        for (final String string : stringSet) {
            map.put(string, null);
        }
        // The normalize and caseSensitive flags are passed to the map unchanged.
        this.coreMap = new PrefixMatchMap<>(map, normalize, caseSensitive);
    }


    public boolean contained(final CharSequence value)
    {
        return this.coreMap.contained(value);
    }


    public Set<String> containedAll(final CharSequence value)
    {
        // The map's matching result is reduced to its keys, which are the matched strings of this
        // set.
        return this.coreMap.containedAll(value).keySet();
    }


    public int find(final CharSequence value)
    {
        // The value first goes through the map's fitString and is then searched from position 0,
        // and the int returned is whatever findNext gives.
        return this.coreMap.findNext(this.coreMap.fitString(value), 0);
    }


    public boolean isWordMode()
    {
        return this.coreMap.isWordMode();
    }


    public void setWordMode(final boolean mode)
    {
        this.coreMap.setWordMode(mode);
    }


    @Override
    public int hashCode()
    {
        return this.coreMap.keySet().hashCode();
    }


    @Override
    public boolean equals(final Object o)
    {
        // Only another PrefixMatchSet can be equal, and the two are compared by their key sets.
        if (o instanceof PrefixMatchSet) {
            final PrefixMatchSet set = (PrefixMatchSet) o;
            return this.coreMap.keySet().equals(set.coreMap.keySet());
        }
        return false;
    }


    @Override
    public String toString()
    {
        return this.coreMap.keySet().toString();
    }


    @Override
    public boolean add(final String e)
    {
        // The values are all null, so the key tells whether e is new.
        if (!this.coreMap.containsKey(e)) {
            this.coreMap.put(e, null);
            return true;
        }
        return false;
    }


    @Override
    public boolean addAll(final Collection<? extends String> c)
    {
        boolean r = false;
        for (final String e : c) {
            // add(e) is evaluated first so every element is still added after r becomes true;
            // written as r || add(e), short-circuiting would skip the remaining elements.
            r = add(e) || r;
        }
        return r;
    }


    @Override
    public void clear()
    {
        this.coreMap.clear();
    }


    @Override
    public boolean contains(final Object o)
    {
        return this.coreMap.containsKey(o);
    }


    @Override
    public boolean containsAll(final Collection<?> c)
    {
        return this.coreMap.keySet().containsAll(c);
    }


    @Override
    public boolean isEmpty()
    {
        return this.coreMap.isEmpty();
    }


    @Override
    public Iterator<String> iterator()
    {
        return this.coreMap.keySet().iterator();
    }


    @Override
    public boolean remove(final Object o)
    {
        // The key is checked first so the result reports whether o was present; the stored value
        // is null for every key, so it cannot show this.
        if (this.coreMap.containsKey(o)) {
            this.coreMap.remove(o);
            return true;
        }
        return false;
    }


    @Override
    public boolean removeAll(final Collection<?> c)
    {
        return this.coreMap.keySet().removeAll(c);
    }


    @Override
    public boolean retainAll(final Collection<?> c)
    {
        return this.coreMap.keySet().retainAll(c);
    }


    @Override
    public int size()
    {
        return this.coreMap.size();
    }


    @Override
    public Object[] toArray()
    {
        return this.coreMap.keySet().toArray();
    }


    @Override
    public <T> T[] toArray(final T[] a)
    {
        return this.coreMap.keySet().toArray(a);
    }

}
