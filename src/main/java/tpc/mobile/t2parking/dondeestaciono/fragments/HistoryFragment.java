/*
 * Loads and lists the session user's ticket history. Once the host activity exists, the fragment
 * shows a progress bar and requests tickets for the phone kept in SessionStore, with mesesRetro
 * set to 1. On success it sorts the tickets by start date, newest first, and hands them to a
 * HistoryAdapter, then swaps the progress bar for the list. The start-now button closes the host
 * activity.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alteria.utils.ViewUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.adapters.HistoryAdapter;
import tpc.mobile.t2parking.dondeestaciono.model.HistoryTicket;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.TicketHistoryAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.TicketHistoryResult;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

public class HistoryFragment extends ToolbarFragment implements View.OnClickListener {

    private ListView vListTickets;
    private ProgressBar vLoading;
    private View vEmptyView;
    private Button vBtnStartNow;

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HistoryFragment.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, so it is not added to
        // the container twice.
        View v = inflater.inflate(R.layout.fragment_history, container, false);

        vListTickets = (ListView) v.findViewById(R.id.vListTickets);
        vLoading = (ProgressBar) v.findViewById(R.id.vLoading);
        vEmptyView = v.findViewById(R.id.vEmptyView);
        vBtnStartNow = (Button) v.findViewById(R.id.vBtnStartNow);
        vBtnStartNow.setOnClickListener(this);

        // With no adapter or an empty one, the ListView hides itself and shows this view instead.
        vListTickets.setEmptyView(vEmptyView);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list has no adapter yet, so the empty view would otherwise show a "no tickets" state
        // while the request runs.
        ViewUtils.gone(vListTickets, vEmptyView);
        ViewUtils.visible(vLoading);

        load();
    }

    @Override
    protected void bindToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.history_ab_title);
        // Subtitle, menu items and logo are cleared so nothing set earlier on this toolbar stays
        // visible on this screen.
        toolbar.setSubtitle(null);
        toolbar.getMenu().clear();
        toolbar.setLogo(null);
    }

    private void load() {
        TicketHistoryAction.Builder builder = new TicketHistoryAction.Builder()
            .phone(SessionStore.getPhone(getActivity()))
            .mesesRetro(1);

        // Only the success path changes the views.
        ApiService.ticketHistory(builder, new AsyncCallback<TicketHistoryResult>(getActivity()) {
            @Override
            protected void onSuccess(TicketHistoryResult result) {
                // A reply to a fragment that has left its activity is dropped; the new fragment
                // loads the list again.
                if (getActivity() == null) {
                    return;
                }
                HistoryFragment.this.bind(result);
                ViewUtils.visible(vListTickets);
                ViewUtils.gone(vLoading);
            }
        });
    }

    private void bind(TicketHistoryResult result) {
        // Newest tickets first
        Collections.sort(result.tickets, new Comparator<HistoryTicket>() {
            @Override
            public int compare(HistoryTicket lhs, HistoryTicket rhs) {
                Calendar lInit = lhs.getStartDate();
                Calendar rinit = rhs.getStartDate();
                // Returns 1 when lhs starts earlier, which places it after rhs. For a 9:00 and a
                // 10:00 ticket, the 10:00 one comes first. Equal start dates give 0, and
                // Collections.sort is stable, so those tickets keep their received order.
                return (lInit.before(rinit) ? 1 : (lInit.after(rinit) ? -1 : 0));
            }
        });
        vListTickets.setAdapter(new HistoryAdapter(getActivity(), result.tickets));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBtnStartNow:
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }
}
