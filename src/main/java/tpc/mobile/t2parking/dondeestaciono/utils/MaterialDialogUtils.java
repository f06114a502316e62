package tpc.mobile.t2parking.dondeestaciono.utils;

import android.content.Context;
import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import tpc.mobile.t2parking.dondeestaciono.R;

public class MaterialDialogUtils {

	/**
	 * Shows the message in a dialog with a single accept button that closes it.
	 */
	public static void showAcceptMsg(Context context, int msg) {
		new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.contentColor(Color.BLACK)
				.title(R.string.app_name)
				.content(msg)
				.positiveText(R.string.btn_aceptar)
				.show();
	}
}
