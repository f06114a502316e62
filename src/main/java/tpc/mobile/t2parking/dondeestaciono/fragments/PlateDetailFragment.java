/*
 * Shows a form that creates a new plate record or edits an existing one, using the Matricula
 * passed in the arguments; a null argument means create mode. The host MatriculasActivity supplies
 * the toolbar, whose menu items lead to delete or to validate-then-save, and it receives a
 * changesPlate result flag. Saving with the default box checked first clears the current default,
 * and deleting the default plate promotes another one, so the default flag moves rather than being
 * duplicated or lost.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alteria.utils.InputUtils;
import com.alteria.utils.KeyboadUtils;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.MatriculasActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.MsgUtils;

public class PlateDetailFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

	/**
	 * Bundle key under which newInstance stores the plate and onCreate reads it back.
	 */
	private static final String ARG_MATRICULA = "matricula";
	/**
	 * Plate being edited, or null when the form creates a new one. This null check chooses the
	 * mode in onActivityCreated, save and delete.
	 */
	private Matricula mMatricula;


	private TextView vMsg1;
	private TextInputLayout vPlateInput;
	private TextInputLayout vEtiquetaInput;
	private EditText vPlate;
	private EditText vEtiqueta;
	private CheckBox vCheckDefault;

	public static PlateDetailFragment newInstance(Matricula m) {
		PlateDetailFragment fragment = new PlateDetailFragment();
		Bundle b = new Bundle();
		b.putSerializable(ARG_MATRICULA, m);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMatricula = (Matricula) getArguments().getSerializable(ARG_MATRICULA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_plate_detail, container, false);
		vMsg1 = (TextView) v.findViewById(R.id.vMsg1);
		vPlateInput = (TextInputLayout) v.findViewById(R.id.vPlateInput);
		vEtiquetaInput = (TextInputLayout) v.findViewById(R.id.vEtiquetaInput);
		vPlate = (EditText) v.findViewById(R.id.vPlate);
		vEtiqueta = (EditText) v.findViewById(R.id.vEtiqueta);
		vCheckDefault = (CheckBox) v.findViewById(R.id.vCheckDefault);
		return v;
	}

	/**
	 * Runs after onCreateView, so the view fields are already bound. It also runs after the
	 * activity exists, which getToolbar needs because it casts the host to MatriculasActivity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Upper-cases letters as they are typed, so plate and label are stored in capitals
		// whatever the keyboard sends.
		vPlate.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		vEtiqueta.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

		if (mMatricula == null) {
			vMsg1.setText(R.string.plate_detail_msg_new);
			Toolbar toolbar = getToolbar();
			toolbar.setTitle(R.string.plate_detail_new_title);
			toolbar.inflateMenu(R.menu.plate_detail_new);
			toolbar.setOnMenuItemClickListener(this);
		} else {
			vMsg1.setText(R.string.plate_detail_msg_edit);
			Toolbar toolbar = getToolbar();
			toolbar.setTitle(R.string.plate_detail_edit_title);
			toolbar.inflateMenu(R.menu.plate_detail_edit);
			toolbar.setOnMenuItemClickListener(this);
			vPlate.setText(mMatricula.getVal());
			vEtiqueta.setText(mMatricula.lbl);
			vCheckDefault.setChecked(mMatricula.selected);
		}
	}

	private Toolbar getToolbar() {
		return getMatriculaActivity().getToolbar();
	}

	private MatriculasActivity getMatriculaActivity() {
		return (MatriculasActivity) getActivity();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.vMenuDelete:
			doDelete();
			break;
		case R.id.vMenuSave:
			if (validate()) {
				save();
			}
			break;
		}

		// Always returns false, reporting the click as not consumed by this listener.
		return false;
	}

	private void doDelete() {
		if (delete()) {
			// The Snackbar is anchored to the activity's container rather than to this fragment's
			// view, which backToMatriculas then navigates away from.
			View view = getActivity().findViewById(R.id.vContainer);
			String msg = String.format(getString(R.string.plate_msg_deleted), mMatricula.getVal());
			Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
			((MatriculasActivity)getActivity()).getResult().putExtra("changesPlate", true);
			((MatriculasActivity)getActivity()).backToMatriculas();
		}
	}

	private boolean delete() {
		List<Matricula> matriculas;
		Matricula matricula;
		boolean result = false;
		if (mMatricula != null) {
			// Refuses to remove the last remaining plate. With a total count of 1, only a message
			// is shown and result stays false.
			if (Matricula.listAll(Matricula.class).size() == 1) {
				MsgUtils.showMsg(getActivity(), "Debes tener al menos una matrícula");
			} else {
				if (mMatricula.selected) {
					mMatricula.delete();
					// the deleted plate was the default one: promote the first remaining plate
					matriculas = Matricula.listAll(Matricula.class);
					// Example: plates A (default), B and C. Deleting A leaves B and C, and
					// whichever listAll returns first, say B, is marked selected and saved.
					if (matriculas != null && matriculas.size() > 0) {
						matricula = matriculas.get(0);
						matricula.selected = true;
						matricula.save();
					}
				} else {
					mMatricula.delete();
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Flags changesPlate on the activity result before writing anything, then creates or updates
	 * the record and leaves the form through onBackPressed. It is only reached after validate()
	 * has passed.
	 */
	private void save() {
		((MatriculasActivity)getActivity()).getResult().putExtra("changesPlate", true);
		String plate = InputUtils.getText(vPlate);
		String lbl = InputUtils.getText(vEtiqueta);
		Matricula matricula;
		Matricula defaultMatricula;
		if (mMatricula == null) {
			// The old default is unmarked and saved before the new record is saved as selected, so
			// the two never both carry the flag.
			if (vCheckDefault.isChecked()) {
				defaultMatricula = Matricula.getDefault();
				if (defaultMatricula != null) {
					defaultMatricula.selected = false;
					defaultMatricula.save();
				}
			}
			matricula = new Matricula(plate, lbl, vCheckDefault.isChecked());
			matricula.save();
			getActivity().onBackPressed();
		} else {
			// The record is looked up by its plate value as it was before editing, because setVal
			// below may change that value.
			Matricula m = Matricula.find(mMatricula.getVal());
			if (m != null) {
				m.setVal(plate);
				m.lbl = lbl;
				// If the edited plate is itself the current default, it is unmarked here and then
				// set selected again before m.save(), so it stays the default.
				if (vCheckDefault.isChecked()) {
					defaultMatricula = Matricula.getDefault();
					if (defaultMatricula != null) {
						defaultMatricula.selected = false;
						defaultMatricula.save();
					}
				}
				m.selected = vCheckDefault.isChecked();
				m.save();
			}
			// Leaves the form even when the lookup found nothing, in which case nothing was
			// written.
			getActivity().onBackPressed();
		}
	}

	/**
	 * Checks both fields independently so each shows or clears its own error. An empty plate and
	 * an empty label both get messages in one pass, and a filled field drops any earlier error.
	 */
	private boolean validate() {
		boolean ok = true;
		if (InputUtils.isEmpty(vPlate)) {
			vPlateInput.setError(getString(R.string.plate_new_msg_empty_plate));
			ok = false;
		} else {
			vPlateInput.setError(null);
		}

		if (InputUtils.isEmpty(vEtiqueta)) {
			vEtiquetaInput.setError(getString(R.string.plate_new_msg_empty_lbl));
			ok = false;
		} else {
			vEtiquetaInput.setError(null);
		}

		return ok;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the keyboard for both edit fields as the view goes away, so it does not stay open
		// over the next screen.
		KeyboadUtils.hideSoftKeyboard(getActivity(), vPlate, vEtiqueta);
	}

}
