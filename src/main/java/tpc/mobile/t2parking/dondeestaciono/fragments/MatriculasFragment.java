/*
 * Lists every stored plate in a ListView, with a floating button for adding a new one. Taps on a
 * row or on the button are passed to the host MatriculasActivity, which does the navigation. When
 * a plate is chosen as default in the adapter, "changesPlate" is put on the activity's result
 * intent so the caller can tell. The toolbar gets the plates title and an emptied menu.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alteria.styles.FloatingActionButton;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.MatriculasActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.adapters.MatriculasAdapter;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;

public class MatriculasFragment extends ToolbarFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


	private ListView vList;
	private FloatingActionButton vBtnAdd;

	public MatriculasFragment() {
    }

	public static MatriculasFragment newInstance() {
		MatriculasFragment fragment = new MatriculasFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_matriculas, container, false);

		vList = (ListView) v.findViewById(R.id.vList);
		vBtnAdd = (FloatingActionButton) v.findViewById(R.id.vBtnAdd);
		vBtnAdd.setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loads all Matricula records once, when the activity is created; this fragment never
		// reloads the list.
		List<Matricula> matriculas = Matricula.listAll(Matricula.class);

		MatriculasAdapter matriculasAdapter = new MatriculasAdapter(getActivity(), matriculas);
		// Flags the change on the result intent kept by MatriculasActivity; the chosen plate
		// itself is not passed along.
		matriculasAdapter.setOnSelectDefaultListener(new MatriculasAdapter.OnMatriculaDefaultListener() {
			@Override
			public void onSelectDefault(Matricula matricula) {
				((MatriculasActivity) getActivity()).getResult().putExtra("changesPlate", true);
			}
		});
		vList.setAdapter(matriculasAdapter);
		vList.setOnItemClickListener(this);
	}

	@Override
	protected void bindToolbar(Toolbar toolbar) {
		toolbar.setTitle(R.string.plate_plates_ab_title);
		// Clears menu items another screen may have left on the shared toolbar.
		toolbar.getMenu().clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.vBtnAdd:
			getMatriculaActivity().goToNewPlate();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MatriculasAdapter adapter = (MatriculasAdapter) parent.getAdapter();
		// Passes the adapter item at the tapped position to the plate detail screen.
		getMatriculaActivity().goToPlateDetail(adapter.getItem(position));
	}

	private Toolbar getToolbar(){
		return getMatriculaActivity().getToolbar();
	}

	/**
	 * The host must be a MatriculasActivity, or the cast throws ClassCastException.
	 */
	private MatriculasActivity getMatriculaActivity(){
		return (MatriculasActivity)getActivity();
	}

}
