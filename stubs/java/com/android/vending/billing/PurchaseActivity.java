// Stand-in for the app store's purchase screen (in-app billing): it shows nothing and answers at
// once that the purchase was not paid, unless a test's own call has set that SKU as paid.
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

	private static String paidSku;

	/** For tests only: the purchase of this SKU is answered as paid. */
	public static void setPaidSkuForTest(String sku) {
		paidSku = sku;
	}

	public static Intent purchaseIntent(Context context, String sku) {
		return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_SKU, sku);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sku = getIntent().getStringExtra(EXTRA_SKU);
		setResult(RESULT_OK, new Intent().putExtra(RESPONSE_CODE, sku != null && sku.equals(paidSku) ? PAID : NOT_PAID));
		finish();
	}
}
