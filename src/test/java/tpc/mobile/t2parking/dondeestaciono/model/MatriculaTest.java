package tpc.mobile.t2parking.dondeestaciono.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored plates' rules: plates are kept without spaces, the default is the selected one, find ignores spaces and case. */
@RunWith(RobolectricTestRunner.class)
public class MatriculaTest {

	@Test
	public void defaultIsTheSelectedPlateOrNone() {
		new Matricula("SAB 1234", "AUTO", false).save();
		assertNull(Matricula.getDefault());
		new Matricula("SCD 5678", "MOTO", true).save();
		assertEquals("SCD5678", Matricula.getDefault().getVal());
	}

	@Test
	public void findIgnoresSpacesAndCase() {
		new Matricula("SAB 1234", "AUTO", true).save();
		assertEquals("AUTO", Matricula.find("sab1234").lbl);
		assertEquals("AUTO", Matricula.find(" S AB  1234").lbl);
		assertNull(Matricula.find("SAB 1235"));
	}
}
