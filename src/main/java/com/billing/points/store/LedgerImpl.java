/*
 * Keeps the point balance and the owned entitlements, sorted into per-type buckets, and saves the
 * whole state after each change. A purchase goes from purchase to a per-type method that checks
 * for an active entitlement, computes any expiry, adds the entitlement and deducts its points.
 * persist then serializes every bucket to JSON and hands the bytes to the owning manager to sign
 * and store. restore rebuilds state from those bytes into a fresh inventory and swaps it in only
 * after parsing succeeds. Return codes are 0 on success, 202 when already owned, 101 when the
 * store write fails, and 999 for other failures.
 */
package com.billing.points.store;

import com.billing.core.points.store.catalog.Product;
import com.billing.core.points.store.catalog.ProductCatalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages points and inventory.
 */
class LedgerImpl implements Ledger {
    /**
     * Supplies the catalog used to resolve ids and receives serialized state through saveLedger.
     */
    private PointManagerImpl owner;
    /**
     * Can go negative through adjustPoints, which applies any delta without a bound.
     */
    private long points;
    private Inventory inventory = new Inventory();

    private LedgerImpl() {}

    LedgerImpl(PointManagerImpl owner) {
        this.owner = owner;
    }

    private ProductCatalog getCatalog() {
        return owner.getCatalog();
    }

    @Override
    public long getPoints() {
        return points;
    }

    // No-op hook run before the ledger changes.
    private void prepare() {
    }

    /**
     * Looks only in the bucket for the product's own type, keyed by its own id. A sub-item id
     * therefore does not match an entitlement that was stored under its parent.
     */
    @Override
    public Product findOwned(Product p) {
        Bucket bucket = inventory.bucketFor(p.getType());
        Entitlement e = bucket.findActive(p.getId());
        if (e == null) return null;
        return EntitlementChecker.getInstance().isActive(e) ? e.getProduct() : null;
    }

    @Override
    public int purchase(Product p, DateTime purchaseTime) {
        // A null time means the purchase happens now; PointManagerImpl.purchase passes null.
        if (purchaseTime == null) {
            purchaseTime = DateTime.now();
        }

        // Returns 202 before any change, so an owned product is neither charged again nor
        // re-saved.
        if (findOwned(p) != null) {
            return 202;
        }

        prepare();

        switch (p.getType()) {
        case Cumulative:
            return purchaseCumulative(p, purchaseTime);
        case NonConsumable:
            return purchaseNonConsumable(p, purchaseTime);
        case Subscription:
            return purchaseSubscription(p, purchaseTime);
        default:
            return 999;
        }
    }


    /**
     * Cumulative items keep one entitlement per product id. A repeat purchase reuses the stored
     * one and replaces it in the bucket with new dates and points, and the price is deducted again
     * each time.
     */
    private int purchaseCumulative(Product p, DateTime purchaseTime) {
        if (p.isSubItem()) {
            return 999;
        }
        Bucket bucket = inventory.bucketFor(Product.ProductType.Cumulative);
        // A limited item that is still active is already owned.
        if (p.getLimit() > 0 && bucket.findActive(p.getId()) != null) {
            return 202;
        }
        Entitlement entitlement = bucket.findAny(p.getId());
        if (entitlement == null) {
            // First or new item.
            entitlement = new Entitlement(p);
        }
        // Unlimited items (limit 0 or less) get no expiry. EntitlementChecker never reports them
        // active, so they can be bought again at any time.
        DateTime expiryDate = computeExpiry(p, purchaseTime);
        addAndDeduct(bucket, entitlement.toBuilder()
                .setPurchaseDate(purchaseTime)
                .setExpiryDate(expiryDate)
                .setPoints(p.getPoints())
                .build(), p.getPoints());

        return persist();
    }

    /**
     * Sub-items are recorded under their parent product, so buying any one sub-item marks the
     * parent as owned, while the price charged is the sub-item's own.
     */
    private int purchaseNonConsumable(Product p, DateTime purchaseTime) {
        Product base = resolveBase(p);
        Bucket bucket = inventory.bucketFor(Product.ProductType.NonConsumable);
        if (bucket.findActive(base.getId()) != null) {
            return 202;
        }
        // A new entitlement is always created.
        Entitlement entitlement = new Entitlement(base).toBuilder()
                .setPurchaseDate(purchaseTime)
                .setPoints(p.getPoints())
                .build();
        addToBucket(bucket, entitlement);
        return persist();
    }

    private Product resolveBase(Product p) {
        // A sub-item maps to the catalog product named by its parent id; other products map to
        // themselves.
        return p.isSubItem() ? getCatalog().getProduct(p.getParentId()) : p;
    }

    private int purchaseSubscription(Product p, DateTime purchaseTime) {
        Product base = resolveBase(p);
        Bucket bucket = inventory.bucketFor(Product.ProductType.Subscription);
        if (bucket.findActive(base.getId()) != null) {
            return 202;
        }
        // The expiry uses the purchased item's own limit and reset period, while the entitlement
        // is filed under the parent.
        DateTime expiryDate = computeExpiry(p, purchaseTime);
        Entitlement entitlement = new Entitlement(base).toBuilder()
                .setPurchaseDate(purchaseTime)
                .setExpiryDate(expiryDate)
                .setPoints(p.getPoints())
                .build();
        addToBucket(bucket, entitlement);
        return persist();
    }

    /**
     * Example: a limit of 30 with a purchase at 15:30 gives 15:30 thirty days later.
     * BeginningOfTheDay moves that to the midnight starting that day, and EndOfTheDay to the
     * following midnight. A cumulative item with a limit above 0 falls through into the
     * subscription case, while one with limit 0 or less, and any non-consumable, gets null.
     */
    private DateTime computeExpiry(Product p, DateTime purchaseTime) {
        DateTime expiryDate;
        switch (p.getType()) {
        case Cumulative:
            if (p.getLimit() <= 0) {
                expiryDate = null;
                break;
            }
        case Subscription:
            expiryDate = purchaseTime.plusDays(p.getLimit());
            switch (p.getResetPeriod()) {
            case None:
                break;
            case BeginningOfTheDay:
                expiryDate = expiryDate.withTime(0, 0, 0, 0);
                break;
            case EndOfTheDay:
                expiryDate = expiryDate.plusDays(1).withTime(0, 0, 0, 0);
                break;
            default:
                throw new RuntimeException("unexpected item type or rounding mode");
            }
            break;
        case NonConsumable:
            expiryDate = null;
            break;
        default:
            throw new RuntimeException("unexpected item type or rounding mode");
        }
        return expiryDate;
    }

    /**
     * Each bucket adds its current entitlements to "items" and its history list to "history", in
     * the inventory's fixed bucket order. The bytes use the platform default charset, as does
     * restore.
     */
    byte[] serialize() throws JSONException {
        JSONArray top = new JSONArray();
        JSONArray history = new JSONArray();
        for (Bucket bucket : inventory.allBuckets()) {
            writeEntitlements(top, bucket.getAll());
            writeEntitlements(history, bucket.getHistory());
        }
        JSONObject root = new JSONObject();
        root.put("items", top);
        root.put("history", history);
        root.put("points", points);
        return root.toString().getBytes();
    }

    private void writeEntitlements(JSONArray array, Collection<Entitlement> entitlements) {
        for (Entitlement e : entitlements) {
            JSONObject object = new JSONObject();
            boolean b = e.writeJson(object);
            // A failing writeJson is only noticed when assertions are enabled; otherwise the
            // partly filled object is still added.
            assert b;
            array.put(object);
        }
    }

    /**
     * Parses into a local inventory and point total and assigns the fields only at the end, so a
     * JSONException leaves the current state untouched. Entries whose product is no longer in the
     * catalog are dropped.
     */
    boolean restore(byte[] result) throws JSONException {
        prepare();
        JSONObject root = new JSONObject(new String(result));

        Inventory inventory = new Inventory();
        long points = root.getLong("points");
        for (Entitlement e : readEntitlements(root.getJSONArray("items"))) {
            // The restoring flag keeps HistoryBucket from appending a second history record,
            // because history is re-added from its own array next.
            bucketFor(inventory, e).add(e, true);
        }
        for (Entitlement e : readEntitlements(root.getJSONArray("history"))) {
            bucketFor(inventory, e).addHistory(e);
        }

        this.inventory = inventory;
        this.points = points;
        return true;
    }

    private List<Entitlement> readEntitlements(JSONArray array) throws JSONException {
        List<Entitlement> results = new ArrayList<>();
        ProductCatalog catalog = getCatalog();
        for (int n = 0, endIndex = array.length(); n < endIndex; ++n) {
            Entitlement e = Entitlement.readJson(catalog, array.getJSONObject(n));
            if (e != null) {
                results.add(e);
            }
        }
        return results;
    }

    private Bucket bucketFor(Inventory inventory, Entitlement e) {
        // Point entries have no product type, so they go to the separate history bucket.
        return e.isPointItem() ? inventory.historyBucket() :
                inventory.bucketFor(e.getProduct().getType());
    }

    @Override
    public int adjustPoints(int delta) {
        prepare();
        // A negative delta spends points, and the result is not clamped at zero.
        points += delta;
        return persist();
    }

    private void addToBucket(Bucket bucket, Entitlement e) {
        addAndDeduct(bucket, e, e.getPoints());
    }

    /**
     * The cost is passed separately so each caller chooses what is deducted; addToBucket uses the
     * entitlement's stored points.
     */
    private void addAndDeduct(Bucket bucket, Entitlement e, int cost) {
        bucket.add(e);
        points -= cost;
    }

    /**
     * Runs after the in-memory change. Returns 999 if building the JSON fails; otherwise it
     * returns the owner's code, 0 when the store commit succeeds and 101 when it does not.
     */
    private int persist() {
        byte[] serialized;
        try {
            serialized = serialize();
        } catch (JSONException e) {
            return 999;
        }
        return owner.saveLedger(serialized);
    }

    /**
     * Used for subscriptions. Besides the id map, which holds only the latest entitlement per
     * product, it appends every non-restoring add to a list, so each purchase stays in the saved
     * history.
     */
    static class HistoryBucket extends MapBucket {
        List<Entitlement> entitlements = new ArrayList<>();

        @Override
        public void add(Entitlement e, boolean isRestoring) {
            super.add(e, isRestoring);
            if (!isRestoring) {
                addHistory(e);
            }
        }

        @Override
        public Collection<Entitlement> getHistory() {
            return Collections.unmodifiableCollection(entitlements);
        }

        @Override
        public void addHistory(Entitlement e) {
            entitlements.add(e);
        }
    }

    static class MapBucket implements Bucket {
        /**
         * Holds one entitlement per key; adding with an existing key replaces the old one.
         */
        private Map<String, Entitlement> byId = new HashMap<>();

        @Override
        public Entitlement findActive(String productId) {
            Entitlement entitlement = findAny(productId);
            if (entitlement == null) {
                return null;
            }
            return EntitlementChecker.getInstance().isActive(entitlement) ? entitlement : null;
        }

        @Override
        public Collection<Entitlement> getAll() {
            // Returns a live view of the map's values, not a copy.
            return byId.values();
        }

        @Override
        public void add(Entitlement entitlement) {
            add(entitlement, false);
        }

        @Override
        public void add(Entitlement entitlement, boolean restoring) {
            byId.put(keyOf(entitlement), entitlement);
        }

        protected String keyOf(Entitlement entitlement) {
            // Point entries are keyed by point id and product entries by product id, matching the
            // ids that findAny is called with.
            return entitlement.isPointItem() ?
                    entitlement.getPointId() : entitlement.getProductId();
        }

        @Override
        public Collection<Entitlement> getHistory() {
            return Collections.emptyList();
        }

        @Override
        public void addHistory(Entitlement entitlement) {
            throw new IllegalStateException("history is not supported");
        }

        @Override
        public Entitlement findAny(String productUuid) {
            return byId.get(productUuid);
        }
    }

    interface Bucket {
        Entitlement findActive(String productId);
        Collection<Entitlement> getAll();
        void add(Entitlement e);
        void add(Entitlement e, boolean merge);
        Entitlement findAny(String productId);
        Collection<Entitlement> getHistory();
        void addHistory(Entitlement e);
    }

    /**
     * Four buckets are built once per inventory. allBuckets exposes them read-only in insertion
     * order, which fixes the order of serialized entries.
     */
    static class Inventory {
        private MapBucket consumable = new MapBucket();
        private MapBucket nonConsumable = new MapBucket();
        private MapBucket subscription = new HistoryBucket();
        private MapBucket history = new MapBucket();
        private Collection<Bucket> buckets = new ArrayList<>();

        Inventory() {
            buckets.add(consumable);
            buckets.add(nonConsumable);
            buckets.add(subscription);
            buckets.add(history);
            buckets = Collections.unmodifiableCollection(buckets);
        }

        /**
         * Only the three product types map to a bucket. Any other type returns null, and the
         * assert catches it only when assertions are enabled.
         */
        private Bucket bucketFor(Product.ProductType type) {
            MapBucket bucket = null;
            switch (type) {
            case Cumulative:
                bucket = consumable;
                break;
            case NonConsumable:
                bucket = nonConsumable;
                break;
            case Subscription:
                bucket = subscription;
                break;
            default:
                assert false;
            }
            return bucket;
        }

        private Bucket historyBucket() {
            return history;
        }

        private Collection<Bucket> allBuckets() {
            return buckets;
        }
    }
}
