package tpc.mobile.t2parking.dondeestaciono.utils;

import android.content.Context;
import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import tpc.mobile.t2parking.dondeestaciono.R;

public class MaterialDialogUtils {

	/**
	 * The app's message dialog: light theme, the app's name as title and a single accept button.
	 */
	public static MaterialDialog.Builder acceptMsg(Context context) {
		return new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.contentColor(Color.BLACK)
				.title(R.string.app_name)
				.positiveText(R.string.btn_aceptar);
	}

	/**
	 * Shows the message in a dialog with a single accept button that closes it.
	 */
	public static void showAcceptMsg(Context context, int msg) {
		acceptMsg(context).content(msg).show();
	}
}
