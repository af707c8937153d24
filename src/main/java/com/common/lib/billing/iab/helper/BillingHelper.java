package com.common.lib.billing.iab.helper;

import com.billing.BillingManager;
import com.billing.api.BillingApi;
import com.billing.helper.Inventory;
import com.drasator.core.billing.inapp.model.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * What a purchase screen asks of the BillingManager: setup, availability, the SKUs to list and
 * the text of a gateway error.
 */
public class BillingHelper {
    private BillingManager manager;

    public BillingHelper(BillingManager manager) {
        this.manager = manager;
    }

    public BillingManager getManager() {
        return manager;
    }

    public void runAfterSetup(Runnable task) {
        manager.runAfterSetup(task);
    }

    /**
     * Billing is usable once Play billing is set up and the points uid is known, since a purchase
     * is turned into points for that uid.
     */
    public boolean isAvailable() {
        // Both are needed, because a purchase becomes points for that uid.
        return manager.isSetupComplete() && manager.isUserIdSet();
    }

    /**
     * The details of each of the given SKUs that the inventory holds, in the given order.
     */
    public List<SkuDetails> filterSkus(Inventory inventory, List<String> skus) {
        // SKUs missing from the inventory are dropped, so the result can be shorter than skus; a
        // repeated SKU appears twice.
        List<SkuDetails> result = new ArrayList<SkuDetails>();
        for (String sku : skus) {
            SkuDetails details = inventory.getSkuDetails(sku);
            if (details != null) {
                result.add(details);
            }
        }
        return result;
    }

    public String describeError(BillingApi.BillingError error) {
        // A null error gives "null".
        return String.valueOf(error);
    }
}
