// Stand-in for the Facebook SDK: receives activity results for the SDK. The stand-in login
// delivers its result on the main Looper instead, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Nothing is pending through activity results in the stand-in.
					return false;
				}
			};
		}
	}
}
