/*
 * Ticket history entry deserialized with Gson from Spanish JSON names, holding start and end
 * Dates, plate, cost and a nested Plaza. Its helpers read clock fields and classify the ticket
 * against the current time.
 */
package tpc.mobile.t2parking.dondeestaciono.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class HistoryTicket implements Serializable {

    private static final long serialVersionUID = -5897190997578365694L;

    public String ticketId;
    @SerializedName("costo")
    public String costo;
    @SerializedName("fin")
    public Date end;
    @SerializedName("matricula")
    public String plate;
    @SerializedName("plaza")
    public Plaza plaza;
    @SerializedName("inicio")
    public Date start;

    public int getStrartHour() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public int getStrartMin() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        return cal.get(Calendar.MINUTE);
    }

    public int getEndHour() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(end);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public int getEndtMin() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(end);
        return cal.get(Calendar.MINUTE);
    }

    /**
     * Seconds are forced to 0 here and to 59 in getEndDate, widening the window to whole minutes:
     * a ticket from 10:15:30 to 11:00:10 spans second 0 of 10:15 to second 59 of 11:00.
     */
    public Calendar getStartDate() {
        Calendar init = Calendar.getInstance();
        init.setTime(start);
        init.set(Calendar.SECOND, 0);
        return init;
    }

    public Calendar getEndDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(end);
        cal.set(Calendar.SECOND, 59);
        return cal;
    }

    /**
     * Returns 0 while now lies strictly inside that window, -1 before it and 1 otherwise; with the
     * example above, 10:40 gives 0, 09:00 gives -1 and 12:00 gives 1.
     */
    public int getStatusInt() {
        Calendar current = Calendar.getInstance();
        Calendar dateStart = getStartDate();
        Calendar dateEnd = getEndDate();
        return current.after(dateStart) && current.before(dateEnd) ? 0 : current.before(dateStart) ? -1 : 1;
    }

}
