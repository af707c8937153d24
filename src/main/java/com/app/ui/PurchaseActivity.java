/*
 * Shows the in-app items that can be bought and runs the purchase flow for the one the user picks.
 * onCreate builds three helpers over the application's billing manager. The PointifyHelper is
 * passed into the PurchaseHelper, and both report back through the two delegate fields, which
 * drive one shared progress dialog. After billing setup, the activity queries inventory for the
 * manager's SKUs, filters them and fills the list. Unavailable billing, a failed query or no
 * usable item each end in an alert that closes the screen. Once a purchase is turned into points,
 * the point balance is synced, and on failure the user can retry after a delay.
 */
package com.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ui.res.R;
import com.drasator.core.DialogController;
import com.billing.BillingManager;
import com.billing.api.BillingApi.BillingError;
import com.common.lib.billing.iab.helper.BillingHelper;
import com.common.lib.billing.iab.helper.PointifyHelper;
import com.common.lib.billing.iab.helper.PurchaseHelper;
import com.billing.helper.BillingResult;
import com.billing.helper.Inventory;
import com.billing.helper.Purchase;
import com.drasator.core.billing.inapp.model.SkuDetails;
import com.lanlefen.PointManager;
import com.lanlefen.PurchaseResult;

import java.util.List;
import java.util.Locale;

public class PurchaseActivity extends FragmentActivity {
	private static final String TAG = "PurchaseActivity";
	private static final int REQUEST_PURCHASE = 1;
	private BillingHelper billingHelper;
	private PurchaseHelper purchaseHelper;
	private ListView listView;
	private ProgressDialog progressDialog;
	/**
	 * Callbacks for turning a completed purchase into points. Start retitles the progress dialog,
	 * success moves on to syncing points, and error hides progress and shows the application-built
	 * dialog with the described error.
	 */
	private PointifyHelper.Delegate pointfiyHelperDelegate = new PointifyHelper.Delegate() {
	    @Override
	    public void onPointifyStart(PointifyHelper aEngine, Purchase aPurchase) {
	        showProgress(R.string.iab_progress_pointify);
	    }
	    @Override
	    public void onPointifySuccess(PointifyHelper aEngine) {
            // Progress is not hidden here; queryCurrentPoint reuses the visible dialog by changing
            // its message and hides it only when the sync returns.
            queryCurrentPoint();
	    }
	    @Override
	    public void onPointifyError(PointifyHelper aEngine, Purchase aPurchase, BillingError aError) {
	        hideProgress();
	        ((ClipApplication)getApplication()).newAlertDialogBuilderForPointifyError(PurchaseActivity.this, aEngine, aPurchase, billingHelper.describeError(aError)).show();
	    }
	};
    /**
     * Callbacks for the purchase flow. onPurchaseStart opens the shared progress dialog that the
     * pointify and sync steps later retitle.
     */
    private PurchaseHelper.Delegate purchaseHelperDelegate = new PurchaseHelper.Delegate() {
        @Override
        public void onPurchaseStart(PurchaseHelper aEngine) {
            showProgress(R.string.iab_progress_query_item);
        }
        @Override
        public void onPurchaseSuccess(PurchaseHelper aEngine, String aSku) {
        }
        @Override
        public void onPurchaseError(PurchaseHelper aEngine, String aSku, BillingResult aResult) {
            // The error alert's button does nothing, so the user stays on the item list and can
            // choose again.
            hideProgress();
            newAlertDialogBuilder(R.string.iab_purchase_error_title,
                                  R.string.iab_purchase_error_message,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                      }
                                  }).show();
        }
    };
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The purchase helper gets the first chance at every result, such as those for
		// REQUEST_PURCHASE; only results it does not consume reach the default handling.
		if(!purchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private BillingManager getBillingManager() {
		return ((ClipApplication)getApplication()).getBillingManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.purchase);
        listView = (ListView)findViewById(R.id.listView);
        
        // This "please wait" dialog is shown at the end of onCreate and dismissed on the
        // unavailable path and when the inventory query finishes.
        final DialogController dialogController = new DialogController(newProgressDialogBuilder());
        billingHelper = new BillingHelper(getBillingManager());
        // The PointifyHelper must exist before the PurchaseHelper because it is passed into it,
        // linking purchases to the pointify step and its delegate.
        PointifyHelper pointifyHelper = new PointifyHelper(getBillingManager(), pointfiyHelperDelegate);
        purchaseHelper = new PurchaseHelper(getBillingManager(), pointifyHelper, purchaseHelperDelegate); 
        
        // Runs once billing setup completes. Billing being unavailable, a failed inventory query
        // or an empty filtered list each lead to onBillingUnavailable.
        billingHelper.runAfterSetup(new Runnable() {
            public void run() {
                if(!billingHelper.isAvailable()) {
                    dialogController.dismiss();
                    onBillingUnavailable();
                }
                else {
                	final List<String> skus = billingHelper.getManager().getSkus();
                	billingHelper.getManager().queryInventory(skus, new com.billing.helper.BillingHelper.QueryListener() {
                		public void onQueryFinished(BillingResult aResult, Inventory aInventory) {
                			dialogController.dismiss();
                			if(aResult.isFailure()) {
                				onBillingUnavailable();
                			}
                			else {
                				// Only the SKU details returned by filterSkus are listed; if none
                				// remain there is nothing to offer, so the screen closes through
                				// the alert.
                				List<SkuDetails> available = billingHelper.filterSkus(aInventory, skus);
                				if(available.isEmpty()) {
                					onBillingUnavailable();
                				}
                				else {
                					populateItemChooser(available);
                				}
                			}
                		}
                	});
                }
            }
        });
        
        dialogController.show();
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Starting the session here pairs with stopSession in onStop, so tracking covers only the
	    // time the activity is visible.
	    AnalyticsTracker.create((Context)this).startSession(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    AnalyticsTracker.create((Context)this).stopSession(this);
	}
	
	/** 작업진행상황을 보여주는 dialog
	 * 
	 */
	private DialogController.DialogFactory newProgressDialogBuilder() {
	    return ProgressDialogFactory.progressFactory(this, getString(R.string.please_wait));
	}
	
	/**
	 * The alert cannot be cancelled, and its OK button finishes the activity, so the user never
	 * stays on an empty list.
	 */
	private void onBillingUnavailable() {
		newAlertDialogBuilder(R.string.iab_purchase_error_title,
                			  R.string.iab_purchase_error_message,
                			  new DialogInterface.OnClickListener() {
			                	  public void onClick(DialogInterface dialog, int which) {
			                		  finish();
			                	  }
			                  }).show();
	}

	/** 주어진 skus로 listview를 구성
	 */
	private void populateItemChooser(final List<SkuDetails> skus) {
		// The adapter reads straight from the given list, and each position doubles as the item
		// id. Rows are recycled through convertView, so every call must set both the title and the
		// price.
		BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return skus.size();
			}
			public Object getItem(int position) {
				return skus.get(position);
			}
			public long getItemId(int position) {
				return position;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				Context context = parent.getContext();
			    if (convertView == null) {
			        convertView = LayoutInflater.from(context).inflate(R.layout.purchase_table_row, parent, false);
			    }
			    SkuDetails skuDetails = skus.get(position);
			    ((TextView)convertView.findViewById(R.id.text)).setText(skuDetails.getTitle());
			    ((TextView)convertView.findViewById(R.id.subtext)).setText(skuDetails.getPrice());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Starts the purchase of the tapped row's product id; the outcome returns through
				// onActivityResult with REQUEST_PURCHASE.
				purchase(skus.get(position).getProductId());
			}
		});
	}
	
	private void queryCurrentPoint() {
	    queryCurrentPoint(0);
	}
	
	/**
	 * attempt rises by one per retry: 0 for the first sync, 1 after the first failure, and so on.
	 */
	private void queryCurrentPoint(final int attempt) {
        showProgress(R.string.iab_progress_query_point);
        final ClipApplication app = (ClipApplication)getApplication();
        app.getPointManagerV1().syncPoints(new PointManager.SyncListener() {
            public void onResult(PurchaseResult result) {
                hideProgress();
                if(!result.isSuccess()) {
                    // On failure, the sync error dialog appears 5000 ms later. Its retry action
                    // calls this method again with the next attempt, which shows progress again.
                    // On success the hidden progress dialog is the only effect.
                    final int nextAttempt = attempt + 1;
                    final String message = result.getMessage();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            app.newAlertDialogBuilderForSynchronizationError(
                                PurchaseActivity.this, message, new Runnable() {
                                    @Override
                                    public void run() {
                                        queryCurrentPoint(nextAttempt);
                                    }
                            }).show();
                        }
                    }, 5000);
                }
            }
        });
	}
	
    private void purchase(String sku) {
        purchaseHelper.launchPurchaseFlow(this, REQUEST_PURCHASE, sku);
    }

    /**
     * Every alert built here has a warning icon, cannot be cancelled and has a single OK button,
     * so the given listener alone decides what closing it does.
     */
    private AlertDialog.Builder newAlertDialogBuilder(int title, int message, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(this)
         .setTitle(title)
         .setIcon(android.R.drawable.stat_sys_warning)
         .setMessage(message)
         .setCancelable(false)
         .setPositiveButton(R.string.ok, listener);
    }

    private void showProgress(int id) {
        showProgress(getString(id));
    }

	/**
	 * A visible dialog is reused by replacing its message, so the successive stages (query item,
	 * pointify, query point) appear in one dialog instead of stacking. Otherwise a new
	 * indeterminate dialog is opened that cannot be cancelled.
	 */
	private void showProgress(CharSequence message) {
	    if(progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.setMessage(message);
	    }
	    else {
	        progressDialog = ProgressDialog.show(this, null, message, true, false);
	    }
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so callbacks can call it without
	 * tracking state.
	 */
	private void hideProgress() {
	    if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
	}
	
    /**
     * Replaces %lang% and %region% with the default locale's lowercase language and country codes.
     * For example, under an English (US) locale they become "en" and "us". A URL containing
     * neither placeholder is returned unchanged.
     */
    private String replaceLanguageAndRegion(String url) {
        if(url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase());
            url = url.replace("%region%", locale.getCountry().toLowerCase());
        }
        return url;
    }
}
