package com.esri.arcgis.discovery.util;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Synchronized map bounded to a maximum number of entries;
 * the eldest inserted entry is removed first.
 *
 * @param <K> the type of keys
 * @param <V> the type of values
 */
public class LRUMap<K, V> implements Map<K, V> {

  public static final int MAX_SIZE = 100;

  private Map<K, V>    map      = null;
  private int          maxSize = MAX_SIZE;

  /**
   * Creates a default LRUMap 
   */
  public LRUMap() {
    this(MAX_SIZE);
  }

  /**
   * Creates a default LRUMap with max number of entries
   *
   * @param size the max number of entries
   */
  public LRUMap(int size) {
    map = Collections.synchronizedMap(new BoundedMap<K, V>(size));
    maxSize = size;
  }

  /**
   * Returns the number of entries in the map.
   * @return the number of entries in the map.
   */
  @Override
  public int size() {
    return map.size();
  }

  /**
   * Returns true if the map is empty. 
   * @return true if the map is empty; otherwise returns false.
   */
  @Override
  public boolean isEmpty() {
    return map.isEmpty();
  }

  /**
   * Returns true if the map contains a entry with the key.
   */
  @Override
  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  /**
   * Returns true if the map contains at least one entry with the specified value.
   */
  @Override
  public boolean containsValue(Object value) {
    return map.containsValue(value);
  }

  /**
   * Returns a map entry with the key.
   */
  @Override
  public V get(Object key) {
    return map.get(key);
  }

  /**
   * Put a map entry with the key/value pair.
   */
  @Override
  public V put(K key, V value) {
    return map.put(key, value);
  }

  /**
   * Remove a map entry with the key from the map.
   */
  @Override
  public V remove(Object key) {
    return map.remove(key);
  }

  /**
   * Copies all of the mappings from the specified map to the map.
   */
  @Override
  public void putAll(Map<? extends K,? extends V> m) {
    map.putAll(m);
  }

  /**
   * Remove all the map entries from the map.
   */
  @Override
  public void clear() {
    map.clear();
  }

  /**
   * Returns a set view of the map keys.
   */
  @Override
  public Set<K> keySet() {
    return map.keySet();
  }

  /**
   * Returns a collection view of the map values.
   */
  @Override
  public Collection<V> values() {
    return map.values();
  }

  /**
   * Returns a collection view of the map entries.
   */
  @Override
  public Set<Entry<K,V>> entrySet() {
    return map.entrySet();
  }

  /**
   * Bounded map based on LinkedHashMap 
   *
   * @param <K> - key type
   * @param <V> - value type
   */
  private class BoundedMap<K, V> extends LinkedHashMap<K, V> {

    private int maxEntries = MAX_SIZE;

    /**
     * Creates LinkedHashMap.
     *
     * @param max the max entries
     */
    BoundedMap(int max) {
      maxEntries = max;
    }

    /**
     * Returns true if this map should remove its eldest entry.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
      return size() > maxEntries;
    }
  }
}
