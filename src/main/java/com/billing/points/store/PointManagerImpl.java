/*
 * Joins a product catalog, a ledger, a data store and a signer into the point and purchase API.
 * load must run first, since the ledger stays null until loadLedger reads "data" and "signature"
 * from the store, checks the signature and restores the ledger. The ledger later calls saveLedger,
 * which signs the new bytes and commits both keys in one edit. Results reach callbacks with code 0
 * on success, 101 for load or save failures, 201 for too few points, 202 when already owned, and
 * 999 passed on from the ledger.
 */
package com.billing.points.store;

import android.content.Context;
import android.util.Log;

import com.billing.core.points.store.catalog.InMemoryProductCatalog;
import com.billing.core.points.store.catalog.Product;
import com.billing.core.points.store.catalog.ProductCatalog;

import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * Manages points and purchased products.
 */
public class PointManagerImpl implements PointManager {
    private Context context;
    private ProductCatalog catalog;
    private DataStore store;
    private Signer verifier;
    private Ledger ledger;

    private PointManagerImpl() {
    }

    /**
     * Create a new instance with the given builder.
     * @param context android context
     * @param builder builder with property values
     */
    public PointManagerImpl(Context context, Builder builder) {
        // Copies the builder's fields; the ledger is created later by load.
        this.context = context;
        this.catalog = builder.impl.catalog;
        this.verifier = builder.impl.verifier;
        this.store = builder.impl.store;
    }

    public static class Builder {
        private PointManagerImpl impl = new PointManagerImpl();

        public Builder() {
            // The catalog defaults to the shared in-memory catalog, while store and verifier have
            // no default.
            impl.catalog = InMemoryProductCatalog.getInstance();
        }

        public Builder setCatalog(ProductCatalog catalog) {
            impl.catalog = catalog;
            return this;
        }

        public Builder setStore(DataStore store) {
            impl.store = store;
            return this;
        }

        public Builder setVerifier(Signer verifier) {
            impl.verifier = verifier;
            return this;
        }

    }

    public ProductCatalog getCatalog() {
        return catalog;
    }

    public void load(Callback<Void> cb) {
        int code = loadLedger();
        if (code == 0) {
            cb.onResult(new SuccessResult<Void>(null));
        } else {
            cb.onResult(new ErrorResult<Void>(code));
        }
    }

    private Ledger getLedger() {
        return ledger;
    }

    @Override
    public long getPoints() {
        return getLedger().getPoints();
    }

    /**
     * Find an owned product matching {@code productUuid}.
     * @param productUuid product ID
     * @return a product instance if the product is owned, otherwise null(!)
     */
    public Product findProduct(String productUuid) {
        Product target = getCatalog().getProduct(productUuid);
        return resolveProduct(target);
    }

    /**
     * A sub-item counts as owned when its parent is. The method recurses through parent ids until
     * a product without a parent is checked in the ledger.
     */
    private Product resolveProduct(Product target) {
        if (target == null) {
            return null;
        } else if (target.isSubItem()) {
            return resolveProduct(findProduct(target.getParentId()));
        } else {
            return getLedger().findOwned(target);
        }
    }

    @Override
    public boolean owns(String productUuid) {
        return findProduct(productUuid) != null;
    }

    @Override
    public boolean canAfford(Product target) {
        return canAfford(target, 1);
    }

    /**
     * Test whether enough points exist to purchase {@code target} multiplied by {@code times}.
     * @param target product
     * @param times multiplier
     * @return {@code true} if {@code target} can be afforded, {@code false} otherwise
     */
    public boolean canAfford(Product target, int times) {
        // A product with sub-items is a group and can never be afforded directly.
        if (target.hasSubItems()) return false;
        int points = target.getPoints();
        // Items costing 0 or less are always affordable. Example: a cost of 50 with times 3 needs
        // 150 points, so a balance of 120 gives false.
        return points <= 0 || getPoints() >= points * times;
    }

    @Override
    public void purchase(Product target, Callback<Void> cb) {
        purchaseAt(target, null, cb);
    }

    /**
     * Purchase {@code target} at (as if were the time) {@code when}.
     * @param target product
     * @param when purchasing time
     * @param cb result callback
     */
    public void purchaseAt(Product target, DateTime when, Callback<Void> cb) {
        // Checks run in order: group products throw, owned ones return 202, then unaffordable ones
        // return 201. Only after these does the ledger change.
        if (target.hasSubItems()) {
            throw new IllegalArgumentException("an item with sub-items cannot be purchased");
        }
        if (owns(target.getId())) {
            Log.d("PointManagerImpl", "already own " + target.getId());
            cb.onResult(new ErrorResult<Void>(202));
            return;
        }
        long rest = getPoints() - target.getPoints();
        // Example: a balance of 30 and a cost of 50 give rest -20 and code 201. Items costing 0 or
        // less skip this check.
        if (target.getPoints() > 0 && rest < 0) {
            Log.d("PointManagerImpl", "not enough points left for " + target.getId());
            cb.onResult(new ErrorResult<Void>(201));
            return;
        }
        int code = getLedger().purchase(target, when);
        if (code == 0) {
            cb.onResult(new SuccessResult<Void>(null));
        } else {
            cb.onResult(new ErrorResult<Void>(code));
        }
    }

    @Override
    public void adjustPoints(int delta, Callback<Void> cb) {
        int code = getLedger().adjustPoints(delta);
        if (code == 0) {
            cb.onResult(new SuccessResult<Void>(null));
        } else {
            cb.onResult(new ErrorResult<Void>(code));
        }
    }

    private int loadLedger() {
        Map<String,byte[]> map = store.get("data", "signature");
        byte[] data = map.get("data");
        if (data == null) {
            // No stored data means a first run, so an empty ledger with zero points is used and
            // the load succeeds.
            ledger = new LedgerImpl(this);
            return 0;
        }
        byte[] signature = map.get("signature");
        // A mismatched or missing signature fails with 101 and leaves the ledger as it was.
        if (!verifier.verify(data, signature)) {
            return 101;
        }
        LedgerImpl ledger = new LedgerImpl(this);
        try {
            if (ledger.restore(data)) {
                // Assigned only after restore succeeds, so a parse failure keeps the earlier
                // ledger.
                this.ledger = ledger;
                return 0;
            }
        } catch (JSONException e) {
        }
        return 101;
    }

    int saveLedger(byte[] serialized) {
        // The signature covers exactly the bytes stored under "data", which is what loadLedger
        // verifies.
        byte[] signature = verifier.sign(serialized);
        DataStore.Editor editor = store.edit()
                .put("signature", signature)
                .put("data", serialized);
        // Both keys are put in one editor, so a single commit writes them to the store together.
        return editor.commit() ? 0 : 101;
    }

    static class ErrorResult<T> implements Result<T> {
        private String message;
        private int code;

        ErrorResult() {
            // The default code is 1, and the message defaults to the code as text.
            this(1);
        }

        ErrorResult(int code) {
            this(code, String.valueOf(code));
        }

        ErrorResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public int getCode() {
            return code;
        }
    }

    static class SuccessResult<T> implements Result<T> {
        private T value;

        SuccessResult(T value) {
            this.value = value;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public int getCode() {
            return 0;
        }
    }
}
