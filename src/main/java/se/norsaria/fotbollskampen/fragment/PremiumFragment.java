/*
 * The buy button starts the store purchase for the single premium SKU, and the screen shows
 * whether it was paid once the result comes back. The activity starts the request, so this
 * fragment sees the result only through the activity.
 */
package se.norsaria.fotbollskampen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.PurchaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.R;

/**
 * The premium offer: buying goes through the store's purchase screen, whose result the hosting
 * activity hands back here.
 */
@EFragment(R.layout.fragment_premium)
public class PremiumFragment extends BaseFragment {

	static final String PREMIUM_SKU = "se.norsaria.fotbollskampen.premium";
	/**
	 * Marks the purchase's result, and results with any other request code are ignored here.
	 */
	static final int PURCHASE_REQUEST = 2001;

	@FragmentArg
	int fragmentIndex = 0;

	@ViewById
	TextView status;

	@AfterViews
	protected void afterViews() {
		sendStatistics("PremiumFragment", "");
		// Only MainActivity is told which section is shown.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).onSectionAttached(fragmentIndex);
		}
	}

	@Click
	void buy() {
		getActivity().startActivityForResult(PurchaseActivity.purchaseIntent(getActivity(), PREMIUM_SKU), PURCHASE_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PURCHASE_REQUEST) {
			// A purchase counts as paid only with RESULT_OK, an intent, and a response code equal
			// to PAID. A missing code defaults to NOT_PAID, so a cancelled purchase shows as not
			// purchased.
			boolean paid = resultCode == Activity.RESULT_OK && data != null
					&& data.getIntExtra(PurchaseActivity.RESPONSE_CODE, PurchaseActivity.NOT_PAID) == PurchaseActivity.PAID;
			status.setText(paid ? R.string.PREMIUM_PURCHASED : R.string.PREMIUM_NOT_PURCHASED);
		}
	}
}
