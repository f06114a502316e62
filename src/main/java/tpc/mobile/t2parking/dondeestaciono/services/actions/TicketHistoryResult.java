/*
 * BaseResult with a list of history tickets; an answer without a tickets key leaves the list
 * empty.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.ArrayList;
import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.model.HistoryTicket;

public class TicketHistoryResult extends BaseResult {

  public List<HistoryTicket> tickets = new ArrayList<>();

}
