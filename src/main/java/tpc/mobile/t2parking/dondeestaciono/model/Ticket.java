/*
 * Locally stored parking ticket, persisted with Sugar ORM and read from JSON with Spanish keys,
 * keeping the plaza only as id and label. It has the same clock helpers and minute window as
 * HistoryTicket. Static queries sort all tickets by start, filter today's tickets and find one by
 * ticketId.
 */
package tpc.mobile.t2parking.dondeestaciono.model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Ticket extends SugarRecord implements Serializable {

    private static final long serialVersionUID = -5897190997578365694L;

    public String ticketId;
    @SerializedName("costo")
    public String costo;
    @SerializedName("fin")
    public Date end;
    @SerializedName("matricula")
    public String plate;
    public String plazaId;
    public String plazaLbl;
    @SerializedName("inicio")
    public Date start;

    public Integer alarmStartId;
    public Integer alarmEndId;

    private boolean notUpdated = false;

    @Override
    public String toString() {
        return "Ticket{" +
                "ticketId='" + ticketId + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", plate='" + plate + '\'' +
                ", costo='" + costo + '\'' +
                '}';
    }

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
     * The window runs from second 0 of the start minute to second 59 of the end minute, so a
     * ticket from 10:15:30 to 11:00:10 is active from 10:15:00 to 11:00:59.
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
     * 0 means now is strictly inside the window, -1 means not yet started, and 1 means ended or
     * exactly on a boundary.
     */
    public int getStatusInt() {
        Calendar current = Calendar.getInstance();
        Calendar dateStart = getStartDate();
        Calendar dateEnd = getEndDate();
        return current.after(dateStart) && current.before(dateEnd) ? 0 : current.before(dateStart) ? -1 : 1;
    }

    public static List<Ticket> getAll() {
        List<Ticket> tcks = Ticket.listAll(Ticket.class);
        // Orders by the minute-aligned start ascending, so the earliest ticket comes first; a
        // ticket with a null start makes the sort throw.
        Collections.sort(tcks, new Comparator<Ticket>() {
            @Override
            public int compare(Ticket lhs, Ticket rhs) {
                return lhs.getStartDate().before(rhs.getStartDate()) ? -1 :
                    lhs.getStartDate().after(rhs.getStartDate()) ? 1 : 0;
            }
        });
        return tcks;
    }

    /**
     * Keeps the sorted order of getAll, so today's tickets also come earliest first.
     */
    public static List<Ticket> getTodayTickets() {
        List<Ticket> all = getAll();
        List<Ticket> today = new ArrayList<Ticket>();
        for (Ticket t : all) {
            if (t.isToday()) {
                today.add(t);
            }
        }
        return today;
    }

    public static Ticket getBy(String ticketId) {
        // Sugar ORM maps the ticketId field to the ticket_id column; when several rows match the
        // first returned is used, and no match gives null.
        Select<Ticket> select = Select
            .from(Ticket.class).where(Condition.prop("ticket_id").eq(ticketId));
        List<Ticket> list = select.list();
        return list != null && list.size() >= 1 ? list.get(0) : null;
    }

    /**
     * Compares start with the device's current time in the default time zone; a null start throws
     * IllegalArgumentException from isSameDay.
     */
    public boolean isToday() {
        return isSameDay(start, Calendar.getInstance().getTime());
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    /**
     * Same day means same era, year and day of year, so 23:59 and 00:01 of the next day differ
     * while the time of day is ignored.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public void setNotUpdated(boolean notUpdated) {
        this.notUpdated = notUpdated;
    }

    public boolean isNotUpdated() {
        return notUpdated;
    }
}
