/*
 * Models one owned record, either a catalog product or a point entry whose id is kept as a plain
 * string, and converts it to and from a compact JSON object. A record with a null product counts
 * as a point entry. Product records are rebuilt from JSON by looking the id up in a catalog, so an
 * unknown id yields no record. Changed copies are made through toBuilder, which copies the record,
 * applies the setters, and copies again on build.
 */
package com.billing.points.store;

import com.billing.core.points.store.catalog.Product;
import com.billing.core.points.store.catalog.ProductCatalog;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a purchased item.
 */
class Entitlement {
    /**
     * Null marks a point entry; getProductId and getPointId branch on this.
     */
    private Product product;
    /**
     * Only filled by readFields for records of type "pt"; product records take their id from the
     * product instead.
     */
    private String productId;
    private DateTime purchaseDate;
    private DateTime expiryDate;
    private int points;

    private Entitlement() {}

    Entitlement(Product product) {
        this.product = product;
    }

    /**
     * Copies field references, so the copy shares the product and the immutable Joda date values.
     */
    Entitlement(Entitlement other) {
        product = other.product;
        productId = other.productId;
        purchaseDate = other.purchaseDate;
        expiryDate = other.expiryDate;
        points = other.points;
    }

    public boolean isPointItem() {
        return product == null;
    }

    public String getProductId() {
        return isPointItem() ? null : getProduct().getId();
    }

    public String getPointId() {
        return isPointItem() ? productId : null;
    }

    public Product getProduct() {
        return product;
    }

    public DateTime getPurchaseDate() {
        return purchaseDate;
    }

    public DateTime getExpiryDate() {
        return expiryDate;
    }

    public int getPoints() {
        return points;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private Entitlement entitlement;

        private Builder() {
        }

        private Builder(Entitlement base) {
            entitlement = new Entitlement(base);
        }

        public Builder setPurchaseDate(DateTime purchaseDate) {
            entitlement.purchaseDate = purchaseDate;
            return this;
        }

        public Builder setExpiryDate(DateTime expiryDate) {
            entitlement.expiryDate = expiryDate;
            return this;
        }

        public Builder setPoints(int points) {
            entitlement.points = points;
            return this;
        }

        /**
         * Builds a fresh copy, so later setter calls on this builder do not change entitlements
         * already built.
         */
        public Entitlement build() {
            return new Entitlement(entitlement);
        }
    }

    /**
     * These are the short type tags written under "ty". readFields only tells "pt" apart from the
     * rest, since product types come back from the catalog.
     */
    private String typeCode() {
        if (isPointItem()) {
            return "pt";
        }
        switch (getProduct().getType()) {
        case NonConsumable:
            return "nc";
        case Subscription:
            return "sub";
        case Cumulative:
            return "cum";
        default:
            assert false;
            return null;
        }
    }

    boolean writeJson(JSONObject object) {
        try {
            object.put("ty", typeCode());
            if (isPointItem()) {
                object.put("id", getPointId());
            } else {
                object.put("id", getProductId());
            }
            object.put("pd", toMillis(getPurchaseDate()));
            // A missing expiry is written as Long.MIN_VALUE, which toDateTime turns back into null
            // on reading.
            object.put("exp", toMillisOr(getExpiryDate(), Long.MIN_VALUE));
            object.put("pt", getPoints());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns null rather than throwing when a field is missing or malformed, or when the product
     * id is no longer in the catalog; callers skip such entries.
     */
    static Entitlement readJson(ProductCatalog catalog, JSONObject object) {
        Entitlement record = new Entitlement();
        try {
            if (!record.readFields(catalog, object)) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return record;
    }

    private boolean readFields(ProductCatalog catalog, JSONObject object) throws JSONException {
        String type = object.getString("ty");
        String id = object.getString("id");
        if ("pt".equals(type)) {
            productId = id;
        } else {
            Product product = catalog.getProduct(id);
            if (product == null) return false;
            this.product = product;
        }
        purchaseDate = toDateTime(object.getLong("pd"));
        // optLong lets records without an "exp" field load with a null expiry.
        expiryDate = toDateTime(object.optLong("exp", Long.MIN_VALUE));
        points = object.getInt("pt");
        return true;
    }

    private long toMillis(DateTime dateTime) {
        return dateTime.toInstant().getMillis();
    }

    private long toMillisOr(DateTime dateTime, long alternative) {
        return dateTime != null ? toMillis(dateTime) : alternative;
    }

    private DateTime toDateTime(long value) {
        // Long.MIN_VALUE is the sentinel for no date; any other value is read as epoch
        // milliseconds.
        return value == Long.MIN_VALUE ? null : new DateTime(value);
    }
}
