/*
 * Holds the result of one inventory query, filled through package-private add methods that
 * IabHelper calls. Both maps are keyed by sku and keep insertion order, and a second entry for the
 * same sku replaces the first. Getters return copies of the lists.
 */
package com.calreto.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of an inventory query: product details by sku and the verified owned purchases.
 */
public class Inventory
{
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	Inventory() { }

	public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchaseMap.values()); }

	List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchaseMap.keySet()); }
	void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
