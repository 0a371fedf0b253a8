// Stand-in for the app store's purchase screen (in-app billing): it shows nothing and answers at
// once that the purchase was not paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final int PAID = 0;
	public static final int NOT_PAID = 1;

	private static final String EXTRA_SKU = "sku";

	public static Intent purchaseIntent(Context context, String sku) {
		return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_SKU, sku);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra(RESPONSE_CODE, NOT_PAID));
		finish();
	}
}
