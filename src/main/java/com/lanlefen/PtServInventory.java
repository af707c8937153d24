/*
 * Holds the server's view of the user: a purchase-list version, a point balance and the purchases.
 * Purchases are split into a list of non-cumulative ones and a map of cumulative ones keyed by
 * product id. The whole state is replaced from a server response or a stored copy. In both cases
 * parsePurchase turns each entry of the raw purchases array into a Purchase, and the raw array is
 * kept so that serialize can write it back. Changes from purchases and syncs are reported to an
 * InventoryListener, which PointManagerImpl uses to persist the inventory.
 */
package com.lanlefen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanlefen.Item.ItemType;
import com.billing.core.points.api.PointsResponse;
import com.billing.core.points.api.PurchaseResponse;
import com.billing.core.points.api.PurchasesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtServInventory {
    /**
     * Starts as "0"; PointManagerImpl treats that value as having no server record.
     */
    private String version;
    private long points;
    private List<Purchase> nonCumulativePurchases;
    private Map<String, Purchase> cumulativeByItem;
    private InventoryListener listener;
    private PointManagerImpl pointManager;
    /**
     * The exact array received or restored, written back by serialize, so persisted data keeps the
     * entries that parsePurchase skipped.
     */
    private JSONArray purchasesJson; // used for persistence
    private Map<String, Item> itemCache;  // items built for purchases that the item lookup doesn't know

    private PtServInventory() {
        this.version = "0";
        this.purchasesJson = new JSONArray();
        this.nonCumulativePurchases = new ArrayList<>();
        this.cumulativeByItem = new HashMap<>();
        this.itemCache = new HashMap<>();
    }

    PtServInventory(PointManagerImpl manager, InventoryListener listener) {
        this();
        this.pointManager = manager;
        setListener(listener);
    }

    public void setListener(InventoryListener listener) {
        this.listener = listener;
    }

    private Context getContext() {
        return this.pointManager.getContext();
    }

    String getVersion() {
        return this.version;
    }

    long getPoints() {
        return this.points;
    }

    Item findEntitled(Item item) {
        String identifier = item.getIdentifier();
        EntitlementChecker checker = EntitlementChecker.getInstance();
        // Scans in order and returns the item of the first purchase whose product id matches and
        // which EntitlementChecker accepts.
        for (Purchase purchase : this.nonCumulativePurchases) {
            if (purchase.getProductId().equals(identifier) && checker.isEntitled(purchase)) {
                return purchase.getItem();
            }
        }

        return null;
    }

    Purchase findPurchase(String identifier) {
        return this.cumulativeByItem.get(identifier);
    }

    void applyPoints(PointsResponse resp) {
        if (resp.isSuccess()) {
            // Does not call the listener, so the new balance is persisted only when a later change
            // fires it.
            this.points = resp.getPoint();
        }
    }

    void onPurchaseFinished(PurchaseResponse resp, Item item, DateTime purchaseTime) {
        if (resp.isSuccess()) {
            // The response carries the full purchase list, so every part of the state is replaced
            // rather than merged.
            String newVersion = resp.getVersion();
            long point = resp.getPoint();
            JSONArray purchases = resp.getPurchases();

            InventoryParts parts = parsePurchases(purchases);

            Log.d("PtServInventory", "onPurchaseFinished ja: " + purchases.toString());
            this.purchasesJson = purchases;
            this.nonCumulativePurchases = parts.nonCumulative;
            this.cumulativeByItem = parts.cumulative;

            this.version = newVersion;
            this.points = point;

            listener.onInventoryChanged(this);
        }
    }

    void applyPurchases(PurchasesResponse resp) {
        if (resp.isSuccess()) {
            long point = resp.getPoint();
            // When nothing changed, only the balance is updated, and the listener fires only if
            // the balance actually differs; version and purchases stay as they are.
            if (!resp.isModified()) {
                Log.d("PtServInventory", "the purchases is up to date.");
                if (this.points != point) {
                    this.points = point;
                    listener.onInventoryChanged(this);
                }
                return;

            }

            String newVersion = resp.getVersion();
            JSONArray purchases = resp.getPurchases();

            InventoryParts parts = parsePurchases(purchases);

            this.purchasesJson = purchases;
            this.nonCumulativePurchases = parts.nonCumulative;
            this.cumulativeByItem = parts.cumulative;

            this.version = newVersion;
            this.points = point;

            listener.onInventoryChanged(this);
        }
    }

    InventoryParts parsePurchases(JSONArray purchases) {
        InventoryParts parts = new InventoryParts();

        int numPurchases = purchases.length();
        for (int i = 0; i < numPurchases; i++) {
            // Elements that are not arrays come back null, and parsePurchase skips them.
            JSONArray ja = purchases.optJSONArray(i);

            Purchase purchase = parsePurchase(ja);
            // Skipped entries are added here as null, but only non-null purchases reach the two
            // collections. A later cumulative entry for the same product id replaces an earlier
            // one.
            parts.purchases.add(purchase);

            if (purchase != null) {
                if (purchase.item.getType() == ItemType.Cumulative) {
                    parts.cumulative.put(purchase.getProductId(), purchase);
                } else {
                    parts.nonCumulative.add(purchase);
                }
            }
        }

        return parts;
    }

    /**
     * Reads one entry laid out as [0, type code, identifier, cost, purchase time in milliseconds,
     * duration in days for subscriptions]; a missing first element reads as -1, and any malformed
     * entry returns null.
     */
    Purchase parsePurchase(JSONArray ja) {
        if (ja == null) return null;
        if (ja.optInt(0, -1) != 0) {  // only entries starting with 0 are read
            return null;
        }

        ItemType type;
        String typeName = ja.optString(1);
        if ("nc".equals(typeName)) {
            type = ItemType.NonConsumable;
        } else if ("sub".equals(typeName)) {
            type = ItemType.Subscription;
        } else if ("cum".equals(typeName)) {
            type = ItemType.Cumulative;
        } else {
            return null;  // unknown type -- shouldn't be counted as entitled
        }

        String identifier = ja.optString(2);
        // optString gives "" for a missing element, so missing and empty identifiers are both
        // rejected.
        if (TextUtils.isEmpty(identifier)) {
            return null;
        }

        int cost = ja.optInt(3);
        long purchaseTimeMillis = ja.optLong(4);
        int duration = type == ItemType.Subscription ? ja.optInt(5) : 0;

        String formalIdentifier = identifier;

        // The looked-up item is used only when its type matches the entry's; otherwise an item is
        // built from the entry.
        Item containedItem = this.pointManager.getItemLookup().findItem(formalIdentifier);
        Purchase purchase;
        if (containedItem == null || containedItem.getType() != type) {
            // Cached by identifier so that repeated parses of the same purchase share one Item.
            Item item = this.itemCache.get(formalIdentifier);
            if (item == null) {
                // The duration becomes the limit; it is 0 for types other than subscriptions.
                Item.Builder builder = builderFor(type).setIdentifier(formalIdentifier).setLimit(duration);
                // For example, cost 30 gives points -30 via setCost, and cost -20 gives points 20
                // via setPoints.
                if (cost >= 0) {
                    builder.setCost(cost);
                } else {
                    // a negative cost is stored as gained points
                    builder.setPoints(-cost);
                }

                item = builder.build();
                this.itemCache.put(formalIdentifier, item);
            }

            purchase = new Purchase(item);
        } else {
            purchase = new Purchase(containedItem);
        }

        DateTime purchaseTime = new DateTime(purchaseTimeMillis);
        // A subscription with duration 30 expires 30 days after its purchase time; other types get
        // no expiry.
        DateTime expiryTime = type == ItemType.Subscription ? purchaseTime.plusDays(duration) : null;
        // The count is the negated cost: cost 30 gives count -30.
        return purchase.toBuilder()
                .setCount(-cost)
                .setPurchaseTime(purchaseTime)
                .setExpiryTime(expiryTime)
                .build();
    }

    Item.Builder builderFor(ItemType type) {
        Item.Builder builder;
        switch (type) {
            case Subscription:
                builder = Item.Builder.subscription(getContext());
                break;
            case NonConsumable:
                builder = Item.Builder.nonConsumable(getContext());
                break;
            case Cumulative:
                builder = Item.Builder.cumulative(getContext());
                break;
            default:
                // Unreachable for the three ItemType values, each of which is handled above.
                throw new AssertionError("unexpected type: " + type);
        }

        return builder;
    }

    byte[] serialize() throws JSONException {
        JSONObject json = new JSONObject();
        // Falls back to an empty array when none is held, so parse always finds a purchases key.
        json.put("purchases", (this.purchasesJson == null) ? new JSONArray() : this.purchasesJson);
        json.put("version", getVersion());
        json.put("point", getPoints());

        // getBytes here and new String in parse both use the platform default charset, so the
        // round trip matches on one device.
        return json.toString().getBytes();
    }

    boolean restore(byte[] data) {
        // Only JSONException is turned into false; other exceptions from parse propagate.
        try {
            parse(data);
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    boolean parse(byte[] data) throws JSONException {
        // getString, getLong and getJSONArray throw on missing keys, and the fields are assigned
        // only after parsing succeeds, so a failed restore leaves the current state untouched.
        JSONObject json = new JSONObject(new String(data));
        String version = json.getString("version");
        long points = json.getLong("point");

        JSONArray purchases = json.getJSONArray("purchases");

        InventoryParts parts = parsePurchases(purchases);
        this.version = version;
        this.points = points;
        this.nonCumulativePurchases = parts.nonCumulative;
        this.cumulativeByItem = parts.cumulative;
        this.purchasesJson = purchases;

        return true;
    }

    public interface InventoryListener {
        void onInventoryChanged(PtServInventory inventory);
    }

    /**
     * Result of parsePurchases; purchases holds every entry, including nulls for skipped ones.
     */
    private static class InventoryParts {
        List<Purchase> purchases = new ArrayList<>();
        List<Purchase> nonCumulative = new ArrayList<>();
        Map<String, Purchase> cumulative = new HashMap<>();
    }
}
