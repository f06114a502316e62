/*
 * Reply to the parking check, holding the ticket's plate, start, end, cost, id and place.
 * getTicket copies those fields into a model Ticket for the rest of the app.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.Date;

import tpc.mobile.t2parking.dondeestaciono.model.Plaza;
import tpc.mobile.t2parking.dondeestaciono.model.Ticket;

public class CheckTicketResult extends BaseResult {

  public static final String STATUS_IN_PROGRESS = "IN_PROCESS";
  public static final String STATUS_OK = "OK";
  public static final String STATUS_ERROR = "ERROR";

  private static final long serialVersionUID = 1813315770433454059L;

  public String transactionStatus;
  public String matricula;
  public Date inicio;
  public Date fin;
  public String costo;
  public String idTicket;
  public Plaza plaza;


  @Override
  public String toString() {
    return "CheckTicketResult{" +
            "transactionStatus='" + transactionStatus + '\'' +
            ", matricula='" + matricula + '\'' +
            ", inicio=" + inicio +
            ", fin=" + fin +
            ", costo='" + costo + '\'' +
            ", idTicket='" + idTicket + '\'' +
            '}';
  }

  /**
   * Builds a new Ticket on each call. When plaza is null, plazaId and plazaLbl keep whatever
   * defaults Ticket gives them.
   */
  public Ticket getTicket() {
    Ticket t = new Ticket();

    t.ticketId = idTicket;
    t.start = inicio;
    t.end = fin;
    t.plate = matricula;
    t.costo = costo;

    if (plaza != null) {
      t.plazaId = plaza.id;
      t.plazaLbl = plaza.label;
    }

    return t;
  }
}
