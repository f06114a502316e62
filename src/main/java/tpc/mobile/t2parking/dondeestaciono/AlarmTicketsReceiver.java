/*
 * Handles a ticket alarm: it reads the ticket id from the intent, flags that stored ticket as not
 * updated, saves it, and then sends a local BUY_TICKET_DAY_UPDATE broadcast carrying the same id.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import tpc.mobile.t2parking.dondeestaciono.model.Ticket;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;

/**
 * BroadcastReceiver que es ejectutado cuando salta alguna alarma.
 *
 */
public class AlarmTicketsReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String ticketId = intent.getStringExtra("ticketId");
		// Defaults to -1 when the extra is absent; the value is only logged.
		int alarmId = intent.getIntExtra("alarmId", -1);
		Logger.v("AlarmTicketsReceiver", "onReceive Alarm ticket " + ticketId + "alarmId" + alarmId);
		
		Intent newIntent = new Intent();
		newIntent.setAction(Consts.IntentAction.BUY_TICKET_DAY_UPDATE);
		newIntent.putExtra("ticketId", ticketId);

		// Marca el ticket como no actualizado
		Ticket t = Ticket.getBy(ticketId);
		t.setNotUpdated(true);
		t.save();

		// Sent after the save, so a listener that reloads the ticket when it gets this broadcast
		// already finds the flag set.
		LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
	}
	
}
