package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This ExpiringMap class is a map whose backing data structure maintains a 
 * TTL for each key-pair. The TTL is counted from the time the key was added or replaced
 * in this map. Every add or replace schedules a purge of that key once the TTL has elapsed.
 * 
 * The implementation has performance implications for frequently added map.put/putAll entries
 * and requires a call to {@code Timer#schedule(TimerTask, long)} for each key-value pair.
 * 
 * {@link MapElementPurgeListener} specifies a purger that listens for map purge events.
 * 
 * When {@link ExpiringMap#clear()} is invoked, it removes all elements from its data structure, without
 * invoking {@link MapElementPurgeListener#onPurge(Object)} for any element that may have a custom
 * shutdown or cleanup method etc.
 * 
 * @param <K> - the class of the key
 * @param <V> - the class of the value
 */
public class ExpiringMap<K,V> extends ConcurrentHashMap<K, V>
{
	
	private static final long serialVersionUID = 1L;	
	private long expirationTime = Long.MAX_VALUE;
    private MapElementPurgeListener<V> purger = null;
    private Timer timer;
    // the purge last scheduled for each key
    private final Map<K, PurgeTask> tasks = new ConcurrentHashMap<K, PurgeTask>();

    private static final String[] strings;
    private static final String taskMessage;

    static
    {
        String[] encoded = { "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            decoded[i] = decode(encoded[i], 17, 53, 51, 104, 50);
        }
        strings = decoded;
        taskMessage = decode("", 87, 31, 4, 13, 106);
    }

    public ExpiringMap(long expirationTimeInMillis, MapElementPurgeListener<V> purger)
    {
    	super();
    	timer = new Timer(strings[0], true);
    	configure(expirationTimeInMillis, purger);
    }
    
    public ExpiringMap(int initialCapacity, long expirationTimeInMillis, MapElementPurgeListener<V> purger)
    {
    	super(initialCapacity);
    	timer = new Timer(strings[1], true);
    	configure(expirationTimeInMillis, purger);
    }
    
	public ExpiringMap(int initialCapacity, float loadFactor,
			int concurrencyLevel, long expirationTimeInMillis,
			MapElementPurgeListener<V> purger) {
		super(initialCapacity, loadFactor);
		timer = new Timer(strings[2], true);
		configure(expirationTimeInMillis, purger);
	}
	
	public ExpiringMap(int initialCapacity, float loadFactor, long expirationTimeInMillis,
			MapElementPurgeListener<V> purger) {
		super(initialCapacity, loadFactor);
		timer = new Timer(strings[5], true);
		configure(expirationTimeInMillis, purger);
	}    

    public ExpiringMap(Map<? extends K, ? extends V> m, long expirationTimeInMillis, MapElementPurgeListener<V> purger)
    {
    	super();
    	timer = new Timer(strings[4], true);
    	configure(expirationTimeInMillis, purger);
        putAll(m);
    }
    
    @Override
    public V put(K key, V value)
    {
		V previous = super.put(key, value);
		schedule(key);
		return previous;
    }
    
    
    @Override
    public void putAll(Map<? extends K, ? extends V> m)
    {
		super.putAll(m);
		Iterator<?> iter = m.entrySet().iterator();
		while(iter.hasNext())
		{
	    	Map.Entry<K,V> entry = (Map.Entry<K, V>) iter.next();
			schedule(entry.getKey());
		}
    }

	@Override
	public V putIfAbsent(K key, V value) {
		V present = super.putIfAbsent(key, value);
		if ( present == null ) schedule(key);
		return present;
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue) {
		boolean r = super.replace(key, oldValue, newValue);
		try
		{
			if ( r ) schedule(key);
			return r;
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
	}

	@Override
	public V replace(K key, V value) {
		V oldValue = super.replace(key, value);
		if ( oldValue != null ) schedule(key);
		return oldValue;
	}

	@Override
	public synchronized void clear() {
		super.clear();
		timer.cancel();
		tasks.clear();
		timer = new Timer(strings[3], true); // start a new timer for elements added later
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		timer.cancel();
		timer = null;
	}

	// schedules the purge of key once the TTL has elapsed, in place of any purge scheduled before
	private synchronized void schedule(K key) {
		PurgeTask task = new PurgeTask(key);
		PurgeTask previous = tasks.put(key, task);
		if ( previous != null ) previous.cancel();
		timer.schedule(task, expirationTime);
	}

	private class PurgeTask extends TimerTask
    {
   		private K key = null;
    	
    	public PurgeTask(K key)
    	{
    		if ( key == null ) 
    			throw new IllegalArgumentException(taskMessage);
    		this.key = key;
    	}
    	
		@Override
		public void run() 
		{
			if ( !tasks.remove(key, this) ) return;
			V value = ExpiringMap.this.remove(key);
			try
			{
				if ( value == null || ExpiringMap.this.purger == null ) return;
				ExpiringMap.this.purger.onPurge(value);
			}
			catch(IllegalArgumentException iae)
			{
				throw iae;
			}
		}
    }
    
    private void configure(long expirationTimeInMillis, MapElementPurgeListener<V> purger)
    {
    	try
    	{
	    	if ( expirationTimeInMillis >= 0 ) 
	    	{
	    		this.expirationTime = expirationTimeInMillis;
	    	}
	    	else 
	    	{
	    		throw new IllegalArgumentException(CommonLogCode.EXP_TIME_POS_MSG.message());
	    	}
    	}
    	catch(IllegalArgumentException iae)
    	{
    		throw iae;
    	}
    	this.purger = purger;
    }

    // XOR-decodes an obfuscated string literal with a rolling five-value key
    private static String decode(String encoded, int k0, int k1, int k2, int k3, int k4)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int k;
            switch (i % 5)
            {
                case 0:
                    k = k0;
                    break;
                case 1:
                    k = k1;
                    break;
                case 2:
                    k = k2;
                    break;
                case 3:
                    k = k3;
                    break;
                default:
                    k = k4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
            i++;
        }
        return new String(chars).intern();
    }
    
    /**
     * This interface specifies the callback invoked when an ExpiringMap object's entry gets purged after
     * the configured expiration time. The purger of an ExpiringMap defaults to null.
     * @param <V> - the value of the map
    */
	public interface MapElementPurgeListener<V> 
	{
		public void onPurge(V object);
	}
}
