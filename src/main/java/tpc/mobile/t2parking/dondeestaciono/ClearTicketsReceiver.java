package tpc.mobile.t2parking.dondeestaciono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import tpc.mobile.t2parking.dondeestaciono.model.Ticket;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;

/**
 * BroadcastReceiver que es ejectutado cuando se elimina todas las alarmas.
 * Para eliminar todas las alarmas, eliminamos los tickets.
 *
 */
public class ClearTicketsReceiver extends BroadcastReceiver {
	
	/**
	 * Clears all alarms by deleting every stored Ticket, then sends CLEAR_TICKETS_DAY to
	 * in-process listeners.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.v("ClearTicketsReceiver", "onReceive Clear Alarms");
		Ticket.deleteAll(Ticket.class);
		
		// This is sent after deleteAll, so listeners that reload find no tickets.
		Intent newIntent = new Intent();
		newIntent.setAction(Consts.IntentAction.CLEAR_TICKETS_DAY);		
		LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
	}
	
}
