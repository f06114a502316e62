/*
 * Re-declares LocationActivity's getLastLocation as public and delegates straight to it.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.location.Location;

public class AbstractHomeBaseActivity extends LocationActivity {
	public Location getLastLocation() {
		return super.getLastLocation();
	}
}
