/*
 * Tracks a user's points and owned items by combining a server-backed PtServInventory with a
 * locally kept CumulativeInventory. It calls PointsApi for purchases, balance syncs and
 * purchase-list syncs. Both inventories are stored in the KeyValueStore as signed JSON:
 * encodeSigned prefixes the data with a Base64 hash, and decodeSigned rejects data whose hash
 * doesn't verify. load() must run before any call that reads an inventory, such as getPoints,
 * findItem, purchase or sync. Instances come from PointManagerBuilder, whose settings the public
 * constructor copies.
 */
package com.lanlefen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.drasator.core.FileUtils;
import com.lanlefen.Item.ItemType;
import com.billing.core.points.api.ApiResponse;
import com.billing.core.points.api.PointsApi;
import com.billing.core.points.api.PointsResponse;
import com.billing.core.points.api.PurchaseResponse;
import com.billing.core.points.api.PurchasesResponse;
import com.billing.core.points.api.UidResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.json.JSONException;

public class PointManagerImpl implements PointManager {
    private Context context;
    private ItemLookup itemLookup;
    private PointsApi pointsApi;
    private KeyValueStore keyValueStore;
    private Hasher hasher;
    public boolean useSandbox; // when set, persisted files are also copied to the external cache dir

    /**
     * Keys under which the two inventories are written to and read from keyValueStore.
     */
    private String ptServFile = "ptserv";
    private String cumulativeFile = "diff";

    private PtServInventory ptServInventory;
    /**
     * Persists the server inventory each time it reports a change, so the stored copy follows
     * every server update.
     */
    private PtServInventory.InventoryListener inventoryListener = new PtServInventory.InventoryListener() {
        @Override
        public void onInventoryChanged(PtServInventory inventory) {
            persist(inventory, ptServFile);
        }
    };
    private CumulativeInventory cumulativeInventory;

    /**
     * Sent with every purchase request; includeCurrent is set in the private constructor.
     */
    PointsApi.PurchaseFilter filter = new PointsApi.PurchaseFilter();

    private PointManagerImpl() {
        filter.includeCurrent = true;
    }

    public PointManagerImpl(Context context, PointManagerBuilder builder) {
        // Runs the private constructor so the filter is configured. useSandbox is not copied from
        // the builder and starts false.
        this();

        this.context = context;

        this.itemLookup = builder.manager.itemLookup;
        this.hasher = builder.manager.hasher;
        this.pointsApi = builder.manager.pointsApi;
        this.keyValueStore = builder.manager.keyValueStore;
    }

    Context getContext() {
        return context;
    }

    @Override
    public ItemLookup getItemLookup() {
        // Falls back to the shared InMemoryItemLookup when the builder set no lookup.
        if (this.itemLookup == null) {
            this.itemLookup = InMemoryItemLookup.getInstance();
        }
        return this.itemLookup;
    }

    public PointsApi getStore() {
        return pointsApi;
    }

    public void load() {
        // The server inventory is restored first because loadCumulative hands this.ptServInventory
        // to the cumulative inventory.
        this.ptServInventory = loadPtServInventory(ptServFile);
        this.cumulativeInventory = loadCumulative(cumulativeFile);

        // A missing, unverifiable or unparsable file yields null and is replaced by a new
        // inventory; a new server inventory starts at version "0" with no purchases.
        if (this.ptServInventory == null) {
            this.ptServInventory = new PtServInventory(this, this.inventoryListener);
        }
        if (this.cumulativeInventory == null) {
            this.cumulativeInventory = new CumulativeInventory(this.ptServInventory);
        }
    }

    private void recordPurchase(PurchaseResponse resp, Item item, DateTime purchaseTime) {
        if (resp.isSuccess()) {
            this.ptServInventory.onPurchaseFinished(resp, item, purchaseTime);
        }
    }

    @Override
    public long getPoints() {
        long balance = this.ptServInventory.getPoints();
        long cumulativeNet = this.cumulativeInventory.totalNet();
        // For example, a server balance of 500 plus a cumulative net of -30 gives 470.
        return balance + cumulativeNet;
    }

    public Item findItem(String identifier) {
        Item item = getItemLookup().findItem(identifier);
        return resolve(item);
    }

    /**
     * Returns the owned form of the item, or null. A sub-item is judged by its parent, so owning
     * the parent counts as owning each child. A non-cumulative item needs an entitled server
     * purchase; a cumulative one must be known to the cumulative inventory.
     */
    private Item resolve(Item base) {
        if (base != null) {
            if (base.hasParent()) {
                return resolve(findItem(base.getParentIdentifier()));
            } else if (base.getType() != ItemType.Cumulative) {
                // 1. verify if it is inventory
                return this.ptServInventory.findEntitled(base);
            } else {
                // 2. verify if it is cumulative
                return this.cumulativeInventory.findItem(base.getIdentifier());
            }
        }

        return null;
    }

    @Override
    public boolean isOwned(String identifier) {
        // True when findItem resolves to an owned item; unknown identifiers give false.
        return findItem(identifier) != null;
    }

    @Override
    public boolean canPurchase(Item item) {
        return canPurchase(item, 1);
    }

    public boolean canPurchase(Item item, int count) {
        // An item that has sub-items is never purchasable itself; tryPurchase throws for such
        // items.
        if (item.hasSubItems()) {
            return false;
        }

        int points = item.getPoints();
        // Items with non-positive points need no balance. For example, points 50 and count 3 need
        // a balance of at least 150.
        return points <= 0 || getPoints() >= (points * count);
    }

    @Override
    public boolean isPurchased(Item item) {
        // Only cumulative items are accepted because only their path through tryPurchase always
        // returns a code; the server path returns null.
        if (item.getType() != ItemType.Cumulative) {
            throw new IllegalArgumentException("Non consumable item is given");
        }

        // Despite the name, this buys the item: on success the consumption is added to the
        // cumulative inventory and persisted.
        String resultCode = tryPurchase(item, null);
        return resultCode.equals("0000");
    }

    @Override
    public void purchase(Item item, PurchaseListener listener) {
        String immediateError = tryPurchase(item, listener);

        // A non-null code was decided locally and is reported at once; null means the store
        // callback reports later. The listener must not be null on this path.
        if (immediateError != null) {
            boolean success = immediateError.equals("0000");
            listener.onResult(new Result(success, immediateError));
        }
    }

    /**
     * @return a result code, or null if the listener will receive the result.
     */
    private String tryPurchase(final Item item, PurchaseListener listener) {
        if (item.hasSubItems()) {
            throw new IllegalArgumentException("an item with sub-items cannot be purchased");
        }

        // Checked before the balance, so an owned item reports "0211" even when points are short.
        if (isOwned(item.getIdentifier())) {
            Log.d("PointManagerImpl", "already own " + item.getIdentifier());
            return "0211";  // already owned
        }

        // For example, a balance of 40 and item points of 50 leave -10, giving "0212". Items with
        // zero or negative points skip this check.
        long pointsLeft = getPoints() - item.getPoints();
        if (item.getPoints() > 0 && pointsLeft < 0) {
            Log.d("PointManagerImpl", "not enough points left for " + item.getIdentifier());
            return "0212";  // not enough points
        }

        // Cumulative purchases never reach the server here; they are recorded locally and pushed
        // later by sync.
        if (item.getType() == ItemType.Cumulative) {
            consumeCumulative(item);
            return "0000";
        }

        // A sub-item is submitted under its parent's identifier, but with the sub-item's own
        // points and limit.
        final String productId = item.hasParent() ? item.getParentIdentifier() : item.getIdentifier();
        final DateTime purchaseTime = DateTime.now();
        getStore().submitPurchase(productId, item.getPoints(), purchaseTime, item.getLimit(), filter, new PointsApi.PurchaseCallback() {
            @Override
            public void onResult(PurchaseResponse resp) {
                // recordPurchase updates the server inventory only on success, but the listener
                // hears every response.
                recordPurchase(resp, item, purchaseTime);

                if (listener != null) {
                    listener.onResult(new Result(resp));
                }
            }
        });

        // Null tells purchase not to report, because the callback above does.
        return null;
    }

    // buy with cumulative item
    private void consumeCumulative(Item item) {
        this.cumulativeInventory.add(item);

        try {
            // Any exception while persisting is logged and rethrown as a RuntimeException to the
            // purchase caller.
            persist(this.cumulativeInventory, this.cumulativeFile);
        } catch (Exception e) {
            Log.w("PointManagerImpl", e);
            throw new RuntimeException(e);
        }
        Log.d("PointManagerImpl", "buy " + item.getIdentifier() + " -- current point = " + getPoints());
    }

    private boolean persist(CumulativeInventory inventory, String fileName) {
        byte[] data;
        try {
            data = inventory.serialize();
        } catch (JSONException e) {
            Log.w("PointManagerImpl", e);
            return false;
        }

        return persist(data, fileName);
    }

    private boolean persist(byte[] data, String fileName) {
        // Signed before writing so that load can reject files whose content no longer matches the
        // hash.
        data = encodeSigned(data);
        if (!this.keyValueStore.write(fileName, data)) {
            return false;
        }

        // useSandbox is a switch to export a local file
        if (useSandbox) {
            // Runs only after a successful write.
            exportFile(fileName);
        }

        return true;
    }

    private boolean persist(PtServInventory inventory, String fileName) {
        byte[] data;
        try {
            data = inventory.serialize();
        } catch (JSONException e) {
            Log.w("PointManagerImpl", e);
            return false;
        }

        return persist(data, fileName);
    }

    // copies a persisted file to the external cache directory
    private void exportFile(String fileName) {
        // Reads the file from the context's private files directory and copies it under the
        // external cache directory; any failure is ignored.
        try {
            // getting input file stream
            FileInputStream fis = this.context.openFileInput(fileName);

            // get external directory
            File file = new File(context.getExternalCacheDir(), fileName);
            file.getParentFile().mkdirs();

            FileOutputStream outputStream;
            outputStream = new FileOutputStream(file);

            // copy file
            FileUtils.copy(fis, outputStream);
        } catch (Exception ex) {
        }
    }

    private byte[] loadSigned(String fileName) {
        // Null when the key is absent or the signature doesn't verify.
        byte[] data = this.keyValueStore.read(fileName);
        if (data != null) {
            byte[] decoded = decodeSigned(data);
            if (decoded != null) {
                return decoded;
            }
        }

        return null;
    }

    private PtServInventory loadPtServInventory(String fileName) {
        byte[] data = loadSigned(fileName);
        if (data != null) {
            // Built with the listener so that later server updates keep persisting; restore
            // returns false on malformed JSON.
            PtServInventory inventory = new PtServInventory(this, this.inventoryListener);
            if (inventory.restore(data)) {
                return inventory;
            }
        }

        return null;
    }

    private CumulativeInventory loadCumulative(String fileName) {
        byte[] data = loadSigned(fileName);
        if (data != null) {
            // Restored against getItemLookup() so that stored entries can be matched to items.
            CumulativeInventory inventory = new CumulativeInventory(this.ptServInventory);
            if (inventory.restore(getItemLookup(), data)) {
                return inventory;
            }
        }

        return null;
    }

    // Prefix the data with its Base64 signature
    // data1 = [sign]:[data]
    private byte[] encodeSigned(byte[] data) {
        // NO_WRAP keeps the signature on one line and NO_PADDING drops '=', so the prefix holds
        // only Base64 letters, digits, '+' and '/'.
        byte[] signature = Base64.encode(hasher.hash(data), Base64.NO_WRAP | Base64.NO_PADDING);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(signature);
            // colon separates the signature from the data
            baos.write(':');
            baos.write(data);
        } catch (IOException e) {
            new AssertionError(e);
        }

        return baos.toByteArray();
    }

    // Decode the data given by reversing encodeSigned
    // @see encodeSigned
    private byte[] decodeSigned(byte[] rawData) {
        // find colon
        int signatureEndOffset = -1;
        // Base64 output contains no ':', so the first colon always ends the signature, even when
        // the data itself contains colons.
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i] == ':') {
                signatureEndOffset = i;
                break;
            }
        }

        if (signatureEndOffset == -1) {
            return null;
        }

        byte[] signature = new byte[signatureEndOffset];
        // For example, 10 bytes with the colon at index 3 give a 3-byte signature and 6 bytes of
        // data.
        byte[] data = new byte[rawData.length - (signatureEndOffset + 1)];

        // dataLen = total - (sign + colon)
        System.arraycopy(rawData, 0, signature, 0, signature.length);
        System.arraycopy(rawData, signatureEndOffset + 1, data, 0, data.length);

        // Flag 0 is Base64.DEFAULT, which also accepts the unpadded form written by encodeSigned.
        signature = Base64.decode(signature, 0);

        // A mismatch is treated like a missing file, so load falls back to a fresh inventory.
        if (!hasher.verify(data, signature)) {
            return null;
        }

        return data;
    }

    /**
     * Outcome passed to listeners; when built from an ApiResponse, it uses the response status as
     * its message.
     */
    public static class Result implements PurchaseResult {
        private boolean success;
        private String message;

        private Result() {
        }

        public Result(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public Result(ApiResponse resp) {
            this(resp.isSuccess(), resp.getStatus());
        }

        @Override
        public boolean isSuccess() {
            return this.success;
        }

        @Override
        public String getMessage() {
            return this.message;
        }
    }

    public interface VerifyListener {
        void onVerified(String key, String message);
    }

    public String getUserId() {
        // The store's file name serves as the user id.
        return keyValueStore.getFileName();
    }

    public void verify(String key, final VerifyListener listener) {
        // an already stored user id counts as verified
        String uid = keyValueStore.getFileName();

        if (!TextUtils.isEmpty(uid)) {
            listener.onVerified(uid, "0000");
        } else if (TextUtils.isEmpty(key)) {
            // A missing key is reported with a null id, without calling the server.
            listener.onVerified(null, "0202");
        } else {
            this.pointsApi.generateUid(key, new PointsApi.UidCallback() {
                @Override
                public void onResult(UidResponse resp) {
                    if (resp.isSuccess()) {
                        listener.onVerified(resp.getUid(), resp.getStatus());
                        keyValueStore.contains(resp.getUid());
                    } else {
                        // should call with null uid since it is not successful result
                        listener.onVerified(null, resp.getStatus());
                    }
                }
            });
        }
    }

    @Override
    public void syncPoints(final SyncListener listener) {
        this.pointsApi.fetchPoints(new PointsApi.PointsCallback() {
            @Override
            public void onResult(PointsResponse resp) {
                if (resp.isSuccess()) {
                    ptServInventory.applyPoints(resp);
                    Log.d("PointManagerImpl", "sync points: " + getPoints());
                }
                listener.onResult(new Result(resp));
            }
        });
    }

    @Override
    public void syncPurchases(SyncListener listener) {
        syncPurchases(true, listener);
    }

    public void syncPurchases(boolean refresh, final SyncListener listener) {
        String version = refresh ? this.ptServInventory.getVersion() : "0";
        // if refresh then send a current version to the db else send '0' version number to sync purchases
        this.pointsApi.fetchPurchases(version, new PointsApi.PurchasesCallback() {
            @Override
            public void onResult(PurchasesResponse resp) {
                if (resp.isSuccess()) {
                    // A successful response may replace the whole purchase list and version, which
                    // then persist through inventoryListener.
                    ptServInventory.applyPurchases(resp);
                }
                listener.onResult(new Result(resp));
            }
        });
    }

    @Override
    public void sync(final Item item, SyncListener listener) {
        sync(item, false, listener);
    }

    public void sync(final Item item, boolean force, final SyncListener listener) {
        // without a server record the cumulative data stays local unless forced
        if (this.ptServInventory.getVersion().equals("0") && !force) {
            Log.d("PointManagerImpl", "no record on the server.  Keep cumulative data only locally");
            listener.onResult(new Result(true, "Z000"));
            return;
        }

        // consume returns null when there is nothing to push, and a change carrying a code when
        // validation fails.
        final CumulativeInventory.PointsChange change = this.cumulativeInventory.consume(item);
        if (change == null) {
            Log.d("PointManagerImpl", "no changes on the cumulative " + item.getIdentifier());
            listener.onResult(new Result(true, "Z000"));
            return;
        }

        // pre request validation fail
        if (change.code != null) {
            Log.d("PointManagerImpl", "unable to push cumulative " + item.getIdentifier() + ": " + change.code);
            listener.onResult(new Result(false, change.code));
            return;
        }

        // send cumulative to the server
        final DateTime purchaseTime = DateTime.now();
        pointsApi.submitPurchasePoints(item.getIdentifier(), change.delta, change.remaining, filter, new PointsApi.PurchaseCallback() {
            @Override
            public void onResult(PurchaseResponse resp) {
                if (resp.isSuccess()) {
                    ptServInventory.onPurchaseFinished(resp, item, purchaseTime);
                }
                // don't care about the success/fail. just notify the server result.
                cumulativeInventory.settle(resp, change);
                // Persisted after settle, so the stored cumulative data matches the settled state
                // on failure as well as success.
                persist(cumulativeInventory, cumulativeFile);  // change has been made
                listener.onResult(new Result(resp));
            }
        });
    }

    /**
     * Fills a private PointManagerImpl that serves only as a settings holder; the public
     * constructor copies its lookup, hasher, API and store. The hasher defaults to
     * Hasher.EmptyHasher until setHasher replaces it.
     */
    public static class PointManagerBuilder {
        private PointManagerImpl manager;

        public PointManagerBuilder() {
            this.manager = new PointManagerImpl();
            this.manager.hasher = new Hasher.EmptyHasher();
        }

        public PointManagerBuilder setItemLookup(ItemLookup itemLookup) {
            this.manager.itemLookup = itemLookup;
            return this;
        }

        public PointManagerBuilder setPointsApi(PointsApi pointsApi) {
            this.manager.pointsApi = pointsApi;
            return this;
        }

        public PointManagerBuilder setKeyValueStore(KeyValueStore kvs) {
            this.manager.keyValueStore = kvs;
            return this;
        }

        public PointManagerBuilder setHasher(Hasher hasher) {
            this.manager.hasher = hasher;
            return this;
        }
    }
}
