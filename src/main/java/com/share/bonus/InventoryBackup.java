/*
 * Builds and loads the V2 points store and supplies its signing key. start creates a file-backed
 * LocalDataStore and can hook it to Android backup. It then builds a PointManagerImpl with an
 * in-memory catalog and an Md5Signer keyed by this object, lets the populator fill the catalog,
 * and loads. Only a successful load registers this object on the application. getStore and
 * getInventory expose the manager once start has run.
 */
package com.share.bonus;

import android.app.backup.BackupManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.billing.core.points.store.catalog.InMemoryProductCatalog;
import com.billing.core.points.store.catalog.Product;
import com.billing.core.points.store.catalog.ProductCatalog;
import com.billing.points.store.LocalDataStore;
import com.billing.points.store.Md5Signer;
import com.billing.points.store.PointManagerImpl;
import com.billing.points.store.PointManager;
import com.billing.points.store.Result;
import com.app.ui.ClipApplication;
import com.app.ui.res.AppResources.StringIds;

public class InventoryBackup implements Md5Signer.KeyProvider {



	private ClipApplication app;



	private BackupSource source;

	/**
	 * Assigned before load finishes, so getStore can return a manager whose load is still pending
	 * or has failed; null before start.
	 */
	private PointManagerImpl store;

	public InventoryBackup(ClipApplication app, BackupSource source) {
		this.app = app;
		this.source = source;
	}

	public interface BackupSource {

		byte[] getBytes();



	}

	public interface RestoreCallback {
		void onResult(boolean success, int errCode);
	}

	@Override
	public byte[] getKey() {
		// The signer's key comes from the source on every call and is not cached.
		return source.getBytes();
	}

	public void start(final InventoryPopulator populator,
			final RestoreCallback callback) {
		Context context = app.getApplicationContext();
		// Same file name that PointsBackupAgent's FileBackupHelper copies.
		LocalDataStore store = new LocalDataStore(context, "pointV2Inventory");
		// Saves are reported to BackupManager only when the backup API key string is non-empty.
		if (!TextUtils.isEmpty(app.getString(StringIds.google_backup_api_key))) {
			final BackupManager backupManager = new BackupManager(context);
			store.addListener(new LocalDataStore.ChangeListener() {
				
				@Override
				public void onChanged() {
					Log.d("Backup", "onDataSaved");
					backupManager.dataChanged();
				}
			});
		}
		InMemoryProductCatalog catalog = new InMemoryProductCatalog();
		PointManagerImpl pointManager = new PointManagerImpl(context, new PointManagerImpl.Builder()
				.setCatalog(catalog).setVerifier(new Md5Signer(this)).setStore(store));

		// The catalog is filled after the manager is built around it, but before load runs.
		populator.populateInventory(catalog,
				new StoreHelperFactory(context));

		this.store = pointManager;
		pointManager.load(new PointManager.Callback<Void>() {

			@Override
			public void onResult(Result<Void> result) {
				if (result.isSuccess()) {
					// Set global instances
					app.setPointManagerV2(InventoryBackup.this);

				}
				// Runs on failure as well as success, passing the result code either way.
				callback.onResult(
						result.isSuccess(), result.getCode());
			}

		});

	}

	/**
	 * Hands populators builders bound to the start context: first is cumulative, second
	 * non-consumable, third subscription.
	 */
	public static class StoreHelperFactory {
		private Context context;

		private StoreHelperFactory() {
		}

		private StoreHelperFactory(Context context) {
			this.context = context;
		}

		public Product.ProductBuilder createFirstHelper() {
			return Product.ProductBuilder.cumulative(context);
		}

		public Product.ProductBuilder createSecondHelper() {
			return Product.ProductBuilder.nonConsumable(context);
		}

		public Product.ProductBuilder createThirdHelper() {
			return Product.ProductBuilder.subscription(context);
		}

	}

	public interface InventoryPopulator {
		void populateInventory(InMemoryProductCatalog pointSales,
				StoreHelperFactory factory);

	}

	public PointManager getStore() {
		return this.store;

	}
	public ProductCatalog getInventory() {
		// Null until start has run.
		return store == null ? null : store.getCatalog();
		
	}


}
