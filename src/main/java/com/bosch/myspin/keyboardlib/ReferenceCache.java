/*
 * Takes a snapshot of a CacheStore: four integer settings plus, for each anchor, its target,
 * effective margin, strength and priority. The constructor fixes the list of entries, one per
 * anchor present at that time. load refreshes the settings and each entry from a store by anchor
 * type, and store writes the settings back and then reconnects each anchor with the saved values.
 */
package com.bosch.myspin.keyboardlib;

import java.util.ArrayList;

/**
 * Captures four values and the anchor connections of a CacheStore so they can be restored later.
 */
public class ReferenceCache {
	
 /** Saved state of one anchor connection. */
 static class Entry {
    private ConstraintAnchor key;
    private ConstraintAnchor value;
    private int hash;
    private ConstraintAnchor.Strength strength;
    private int expiry;

    public Entry(ConstraintAnchor key) {
      this.key = key;
      value = key.getTarget();
      hash = key.getEffectiveMargin();
      strength = key.getStrength();
      expiry = key.getPriority();
    }

    /**
     * Looks up the anchor of the same type in the given store, which may be a different store from
     * the one captured.
     */
    public void load(CacheStore store) {
      key = store.getAnchor(key.getAnchorType());
      if (key != null) {
        value = key.getTarget();
        hash = key.getEffectiveMargin();
        strength = key.getStrength();
        expiry = key.getPriority();
      }
      else {
        // With no matching anchor, the entry is reset to no target, zero margin and priority, and
        // STRONG strength.
        value = null;
        hash = 0;
        strength = ConstraintAnchor.Strength.STRONG;
        expiry = 0;
      }
    }
    public void store(CacheStore store) {
    	ConstraintAnchor constraint = store.getAnchor(key.getAnchorType());
    	// Reconnecting applies all four saved values in one call.
    	constraint.connect(value, hash, strength, expiry);
    }
  }
  
  private ArrayList<Entry> entries = new ArrayList<Entry>();
  
  public ReferenceCache(CacheStore store) {
    capacity = store.getCapacity();
    maxSize = store.getMaxSize();
    keyStrength = store.getKeyStrength();
    valueStrength = store.getValueStrength();
    ArrayList<ConstraintAnchor> constraints = store.getAnchors();
    int count = constraints.size();
    for (int i = 0; i < count; i++) {
      ConstraintAnchor constraint = constraints.get(i);
      entries.add(new Entry(constraint));
    }
  }

  public void load(CacheStore store) {
    capacity = store.getCapacity();
    maxSize = store.getMaxSize();
    keyStrength = store.getKeyStrength();
    valueStrength = store.getValueStrength();
    int count = entries.size();
    for (int i = 0; i < count; i++) {
      entries.get(i).load(store);
    }
  }

  public void store(CacheStore store) {
	// Settings are restored before any anchor is reconnected.
	store.setCapacity(capacity);
	store.setMaxSize(maxSize);
	store.setKeyStrength(keyStrength);
	store.setValueStrength(valueStrength);
    int count = entries.size();
    for (int i = 0; i < count; i++) {
      entries.get(i).store(store);
    }
  }

  private int capacity;
  private int maxSize;
  private int keyStrength;
  private int valueStrength;
}
