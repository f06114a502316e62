/*
 * Licence plate record persisted with Sugar ORM, holding a value with whitespace removed, a label
 * and a selected flag. Static helpers search all stored records for the selected plate or for a
 * plate by number.
 */
package tpc.mobile.t2parking.dondeestaciono.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.List;

public class Matricula extends SugarRecord implements Serializable {

	private String val;
	public String lbl;
	public boolean selected;

	public Matricula() {}

	public Matricula(String val, String lbl, boolean selected) {
		this.setValue(val);
		this.lbl = lbl;
		this.selected = selected;
	}

	public String getLbl() {
		return lbl;
	}

	public void setLbl(String lbl) {
		this.lbl = lbl;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The constructor and setVal both pass through here, so values set through this class carry no
	 * whitespace: "1234 ABC" is kept as "1234ABC".
	 */
	private void setValue(String val) {
		this.val = normalize(val);
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		setValue(val);
	}

	public static String normalize(String plate) {
		return plate.replaceAll("\\s", "");
	}

	/**
	 * Returns the first record with selected set, in listAll order, or null when none is selected.
	 */
	public static Matricula getDefault() {
		List<Matricula> matriculas = Matricula.listAll(Matricula.class);
		for (Matricula m : matriculas) {
			if (m.selected) {
				return m;
			}
		}
		return null;
	}

	public static Matricula find(String plateNumber) {
		List<Matricula> matriculas = Matricula.listAll(Matricula.class);
		normalize(plateNumber);
		// Matches ignoring whitespace and case, so "1234 abc" finds a stored "1234ABC"; a null
		// plateNumber throws NullPointerException.
		for (Matricula m : matriculas) {
			if (plateNumber.replaceAll("\\s+", "").equalsIgnoreCase(m.getVal().replaceAll("\\s+", ""))) {
				return m;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "Matricula{val='" + val + '\'' + ", lbl='" + lbl + '\'' + "} " + super.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Matricula matricula = (Matricula) o;

		if (val != null ? !val.equals(matricula.val) : matricula.val != null) return false;
		return !(lbl != null ? !lbl.equals(matricula.lbl) : matricula.lbl != null);

	}

}
