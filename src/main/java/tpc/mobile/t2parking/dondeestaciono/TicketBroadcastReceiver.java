/*
 * Declares a class with no members, supertype or behaviour.
 */
package tpc.mobile.t2parking.dondeestaciono;

public class TicketBroadcastReceiver{
}
