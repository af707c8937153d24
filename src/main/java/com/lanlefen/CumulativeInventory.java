/*
 * Tracks point credits for cumulative items, keyed by item identifier, and reconciles them with
 * live purchase counts from a PtServInventory. add records a purchase, resetting its expiry and
 * adding the item's points as pending credits. consume moves an entry's credits into a consumed
 * bucket and reports the change, and settle then resolves that bucket according to the transaction
 * outcome. totalNet sums the live-adjusted pending points of every entry, and serialize and
 * restore round-trip the entries as JSON.
 */
package com.lanlefen;

import com.billing.core.points.api.PurchaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CumulativeInventory {
    /**
     * Keyed by item identifier; a successful restore replaces the whole map.
     */
    private Map<String, CumulativeEntry> entries = new HashMap<String, CumulativeEntry>();
    private PtServInventory inventory;

    @SuppressWarnings("unused")
    private CumulativeInventory() {
    }

    /**
     * The inventory is required because totals, first credits and consumption all look up live
     * purchase counts through it.
     */
    CumulativeInventory(PtServInventory inventory) {
        if (inventory == null) {
            throw new IllegalArgumentException("ptServInventory cannot be null");
        }
        this.inventory = inventory;
    }

    private PtServInventory getInventory() {
        return inventory;
    }

    /**
     * Returns a new pair. It copies the bucket when there is no live purchase or when the absolute
     * live count is below bucket.available. Otherwise available becomes that count and pending
     * becomes what is left of the bucket total, floored at zero. Example: bucket (3,5) with a live
     * count of 10 gives (10,0); with a live count of 2 it stays (3,5).
     */
    private PointPair computeAdjustment(PointPair bucket, Purchase live) {
        PointPair credits = null;
        if (live == null) {
            credits = new PointPair(bucket);
        } else {
            int amount = Math.abs(live.getCount());
            if (amount < bucket.available)
                credits = new PointPair(bucket);
            else {
                credits = new PointPair(amount, Math.max(0, bucket.total() - amount));
            }
        }
        return credits;
    }

    /**
     * Each entry adds the adjusted pending points of its credits and consumed buckets, positive
     * for items with points and negative for items without, and the sum is negated. Example: one
     * pointed item with credits pending 5 and no consumed bucket yields -5.
     */
    long totalNet() {
        long totalNet = 0;
        for (CumulativeEntry entry : entries.values()) {
            long total = 0;
            Item item = entry.item;
            Purchase liveItem = getInventory().findPurchase(item.getIdentifier());
            total += signedAmount(item, entry.credits, liveItem);
            total += signedAmount(item, entry.consumed, liveItem);
            totalNet += total;
        }
        return -totalNet;
    }

    /**
     * Null buckets and buckets with nothing pending count as zero before any live adjustment is
     * made.
     */
    private int signedAmount(Item item, PointPair bucket, Purchase liveItem) {
        int total = 0;
        if (bucket == null || bucket.pending == 0)
            return total;
        PointPair credits = computeAdjustment(bucket, liveItem);
        total = credits.pending;
        if (!item.hasPoints())
            total = -total;
        return total;
    }

    private void validate() {
    }

    /**
     * Falls back to dfault when the inventory has no purchase for the identifier.
     */
    private int countOf(String identifier, int dfault) {
        Purchase purchase = getInventory().findPurchase(identifier);
        if (purchase != null) {
            return purchase.getCount();
        } else {
            return dfault;
        }
    }

    Item findItem(String identifier) {
        CumulativeEntry entry = entries.get(identifier);
        // only items with a limit that has not expired yet
        if (entry != null && entry.item.getLimit() > 0 && !entry.expiry.isBeforeNow())
            return entry.item;
        else
            return null;
    }

    void add(Item item) {
        // Records the purchase at the current time.
        DateTime purchaseTime = DateTime.now();
        add(item, purchaseTime);
    }

    /**
     * Only Cumulative items are accepted. Each call resets lastPurchase and recomputes the expiry
     * from instant, so a later purchase replaces the earlier expiry rather than extending it. The
     * first call seeds credits with the live count as available and the item's points as pending;
     * later calls only add the points to pending. Example: a live count of 4 and 10 points give
     * (4,10), and a second add gives (4,20).
     */
    void add(Item item, DateTime instant) {
        if (item.getType() != Item.ItemType.Cumulative)
            throw new IllegalArgumentException(
                    "only cumulative item can be added");
        validate();

        DateTime expiry = computeExpiry(item, instant);

        CumulativeEntry entry = entries.get(item.getIdentifier());
        if (entry == null) {
            entry = new CumulativeEntry(item);
            entries.put(item.getIdentifier(), entry);
        }
        entry.lastPurchase = instant;
        entry.expiry = expiry;
        if (entry.credits == null) {
            entry.credits = new PointPair(countOf(item.getIdentifier(), 0), item.getPoints());
        } else {
            entry.credits.addPending(item.getPoints());
        }
    }

    /**
     * Cumulative items with a positive limit fall through to the Subscription rule. Cumulative
     * items without a limit and NonConsumable items get a null expiry. The rule adds limit days to
     * computeFrom and then rounds by reset period: BeginningOfTheDay goes to 00:00 of that day,
     * EndOfTheDay to 00:00 of the next day, and None leaves the time unchanged.
     */
    private DateTime computeExpiry(Item item, DateTime computeFrom) {
        DateTime computeTo = null;
        switch (item.getType()) {
            case Cumulative:
                if (item.getLimit() <= 0) {
                    break;
                }
            case Subscription:
                computeTo = computeFrom.plusDays(item.getLimit());
                switch (item.getResetPeriod()) {
                    case BeginningOfTheDay:
                        computeTo = computeTo.withTime(0, 0, 0, 0);
                        break;
                    case EndOfTheDay:
                        // Falls through to the None case, whose break ends the rounding switch.
                        computeTo = computeTo.plusDays(1).withTime(0, 0, 0, 0);
                    case None:
                        break;
                    default:
                        throw new RuntimeException(
                                "unexpected item type or rounding mode");
                }
                break;
            case NonConsumable:
                break;
            default:
                throw new RuntimeException(
                        "unexpected item type or rounding mode");
        }
        return computeTo;
    }

    /**
     * Writes {"cums":[...]} with one object per entry: id, pd as purchase millis, exp as expiry
     * millis or Long.MIN_VALUE when there is none, and prC and prS as [available, pending] arrays.
     * A null bucket is put as null, which org.json treats as removing the key, so parse reads it
     * back as absent. The bytes use the platform default charset, matching new String in parse.
     */
    byte[] serialize() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray items = new JSONArray();
        for (CumulativeEntry entry : entries.values()) {
            JSONObject jitem = new JSONObject();
            jitem.put("id", entry.item.getIdentifier());
            jitem.put("pd", toMillis(entry.lastPurchase));
            jitem.put("exp", toMillisOr(entry.expiry, Long.MIN_VALUE));
            jitem.put("prC", toJsonArray(entry.credits));
            jitem.put("prS", toJsonArray(entry.consumed));
            items.put(jitem);
        }
        json.put("cums", items);
        byte[] token = json.toString().getBytes();
        return token;
    }

    /**
     * Returns false on malformed JSON. The entries are left as they were, because parse swaps in
     * its new map only after every item has been read.
     */
    boolean restore(ItemLookup itemLookup, byte[] data) {
        try {
            return parse(itemLookup, data);
        } catch (JSONException e) {
            // unreadable data leaves the inventory as it was
        }
        return false;
    }

    /**
     * Identifiers that itemLookup does not know are dropped. The consumed bucket is never restored
     * as its own bucket.
     */
    private boolean parse(ItemLookup itemLookup, byte[] data) throws JSONException {
        validate();

        JSONObject all = new JSONObject(new String(data));

        Map<String, CumulativeEntry> entries = new HashMap<String, CumulativeEntry>();
        JSONArray items = all.getJSONArray("cums");
        int nitems = items.length();
        for (int i = 0; i < nitems; ++i) {
            JSONObject entry = items.getJSONObject(i);
            String product_id = entry.getString("id");
            Item item = itemLookup.findItem(product_id);
            if (item == null)
                continue;

            CumulativeEntry centry = new CumulativeEntry(item);
            centry.lastPurchase = fromMillis(entry.getLong("pd"));
            centry.expiry = fromMillis(entry.optLong("exp", Long.MIN_VALUE));
            PointPair credits = parseBucket(entry.optJSONArray("prC"));
            PointPair consumed = parseBucket(entry.optJSONArray("prS"));
            // For items without points, a stored consumed bucket is folded back into credits,
            // which undoes consume. Example: consumed (4,6) and credits (10,0) give (10-6, 0+6) =
            // (4,6). For items with points the consumed bucket is discarded.
            if (consumed != null && !item.hasPoints()) {
                credits = new PointPair(credits.available - consumed.pending,
                        credits.pending + consumed.pending);
            }
            centry.credits = credits;
            entries.put(item.getIdentifier(), centry);
        }

        this.entries = entries;
        return true;
    }

    /**
     * Null maps to null so that serialize omits the key.
     */
    private JSONArray toJsonArray(PointPair items) {
        return items == null ? null : new JSONArray(items.toList());
    }

    /**
     * Reads element 0 as available and element 1 as pending; an absent array gives a null bucket.
     */
    private PointPair parseBucket(JSONArray array) throws JSONException {
        PointPair bucket = null;
        if (array != null)
            bucket = new PointPair(array.getInt(0), array.getInt(1));
        return bucket;
    }

    private long toMillis(DateTime time) {
        return time.toInstant().getMillis();
    }

    private long toMillisOr(DateTime time, long dfault) {
        return time != null ? toMillis(time) : dfault;
    }

    /**
     * Long.MIN_VALUE is the marker that serialize writes for a missing expiry.
     */
    private DateTime fromMillis(long time) {
        return time != Long.MIN_VALUE ? new DateTime(time) : null;
    }

    /**
     * Result of consume: delta and remaining are signed points, code marks a rejected request, and
     * the private item and bucket let settle find the entry and the bucket being consumed.
     */
    public static class PointsChange {
        String code;
        int delta;
        int remaining;

        private Item item;
        private PointPair bucket;
    }

    /**
     * Returns null when the item has no entry, no credits or nothing pending. If an earlier
     * consume is still unsettled, it returns a change carrying only code "Z001". Otherwise delta
     * is the adjusted available count and remaining is the adjusted total, both negated for items
     * with points. Example: credits (4,6) with no live purchase give delta 4, remaining 10,
     * consumed (4,6) and credits (10,0).
     */
    PointsChange consume(Item item) {
        PointsChange change = null;
        String identifier = item.getIdentifier();
        CumulativeEntry entry = entries.get(identifier);
        if (entry != null && entry.credits != null && entry.credits.pending != 0) {
            change = new PointsChange();
            if (entry.consumed != null) {
                change.code = "Z001";
            } else {
                change.item = item;
                change.bucket = entry.credits;
                Purchase liveItem = getInventory().findPurchase(identifier);
                PointPair credits = computeAdjustment(entry.credits, liveItem);
                change.delta = credits.available;
                change.remaining = credits.total();
                if (item.hasPoints()) {
                    change.delta = -change.delta;
                    change.remaining = -change.remaining;
                }
                // change.bucket keeps the same pair, so settle can tell whether it is still the
                // bucket being consumed.
                entry.consumed = entry.credits;
                entry.credits = new PointPair(entry.credits.total(), 0);
            }
        }
        return change;
    }

    /**
     * Expects a change from consume whose item is still present. If the transaction did not fail,
     * consumed is merged back into credits. Example: consumed (4,6) and credits (10,3) give (4,9).
     * On failure, consumed is dropped only if it equals this change's bucket by value, and credits
     * are cleared when nothing is pending.
     */
    void settle(PurchaseResponse response, PointsChange v) {
        CumulativeEntry entry = entries.get(v.item.getIdentifier());
        if (!response.isTransactionFailed()) { // move the consumed points back
                                                 // into the credits
            if (entry.consumed != null) {
                entry.credits = new PointPair(entry.consumed.available,
                        entry.consumed.pending + entry.credits.pending);
                entry.consumed = null;
            }
        } else {
            if (v.bucket.equals(entry.consumed)) {
                entry.consumed = null;
                if (entry.credits.pending == 0)
                    entry.credits = null;
            }
        }
    }

    /**
     * consumed is non-null only between consume and settle, which is how consume detects an
     * outstanding request.
     */
    private static class CumulativeEntry {
        Item item;
        DateTime expiry;
        DateTime lastPurchase;
        PointPair credits;
        PointPair consumed;

        @SuppressWarnings("unused")
        private CumulativeEntry() {
        }

        CumulativeEntry(Item item) {
            this.item = item;
        }
    }

    /**
     * Every constructor and addPending store absolute values, so neither field goes negative;
     * equals compares both fields by value.
     */
    private static class PointPair {
        int available; 
        int pending; 
        
        @SuppressWarnings("unused")
        private PointPair() {}
        
        PointPair(int available, int pending) {
        	this.available = Math.abs(available); 
        	this.pending = Math.abs(pending); 
        }
        
        PointPair(PointPair pair) {
        	this(pair.available, pair.pending); 
        }
        
        void addPending(int points) {
        	pending += Math.abs(points); 
        }
        
        int total() {
        	return available + pending; 
        }
        
        List<Integer> toList() {
        	List<Integer> list = new ArrayList<Integer>(2); 
        	list.add(available); 
        	list.add(pending); 
        	return list; 
        }
        
        @Override
        public boolean equals(Object o) {
			return o instanceof PointPair ? (available == ((PointPair) o).available && pending == ((PointPair) o).pending) : false; 
        }
    }
}
