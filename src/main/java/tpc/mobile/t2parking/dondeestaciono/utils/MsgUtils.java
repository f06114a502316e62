/*
 * Shows a text to the user through ToastUtils.showToast with the given context.
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.content.Context;

import com.alteria.utils.ToastUtils;

public class MsgUtils {
	
	public static void showMsg(final Context ctx, final String value) {
		ToastUtils.showToast(ctx, value);
	}

}
