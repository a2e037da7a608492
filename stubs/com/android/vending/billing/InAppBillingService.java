// Stand-in for Google Play's in-app billing service behind IInAppBillingService, used
// because the Play Store and its billing library are not served by the registries here.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/** Answers as for a user who has paid for nothing: no SKU is owned unless own() is called. */
public class InAppBillingService extends IInAppBillingService.Stub {

	private final Context context;
	private final ArrayList<String> ownedSkus = new ArrayList<String>();

	public InAppBillingService(Context context) {
		this.context = context;
	}

	/** Marks an SKU owned. Nothing in this class or the app calls it; only a test's own call does. */
	public void own(String sku) {
		if (!ownedSkus.contains(sku)) {
			ownedSkus.add(sku);
		}
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Intent intent = new Intent("com.android.vending.billing.PURCHASE");
		intent.setPackage("com.android.vending");
		intent.putExtra("ITEM_ID", sku);
		intent.putExtra("DEVELOPER_PAYLOAD", developerPayload);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);

		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT", pendingIntent);
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		// Only the SKU list is filled, while Play also returns purchase data and signature lists.
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
		return result;
	}
}
