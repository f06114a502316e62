/*
 * Plain JUnit checks, with no Robolectric runner, of how Gson fills GetPlazasResult and Plaza from
 * the backend's JSON. State strings become ParkingState values, and string coordinates become a
 * numeric position. getFrees keeps the FREE plazas in list order. A pushed plaza carrying no
 * coordinates still equals the shown plaza with the same id, so its new state can be copied onto
 * the shown one.
 */
package tpc.mobile.t2parking.dondeestaciono.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;

import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPlazasResult;

public class PlazaTest {

	/**
	 * Four plazas with ids 1, 3, 5 and 6 cover every state at least once. Coordinates are JSON
	 * strings.
	 */
	private static final String PLAZAS = "{\"status\":\"0\",\"plazas\":["
			+ "{\"id\":\"1\",\"label\":\"A01\",\"latitud\":\"-34.90610\",\"longitud\":\"-56.19120\",\"estado\":\"FREE\"},"
			+ "{\"id\":\"3\",\"label\":\"A03\",\"latitud\":\"-34.90640\",\"longitud\":\"-56.19040\",\"estado\":\"BUSY\"},"
			+ "{\"id\":\"5\",\"label\":\"B02\",\"latitud\":\"-34.90535\",\"longitud\":\"-56.18610\",\"estado\":\"INVALID\"},"
			+ "{\"id\":\"6\",\"label\":\"C01\",\"latitud\":\"-34.91120\",\"longitud\":\"-56.15600\",\"estado\":\"FREE\"}]}";

	@Test
	public void parsesStatesAndPositionsAndPicksTheFreeOnes() {
		GetPlazasResult result = new Gson().fromJson(PLAZAS, GetPlazasResult.class);

		assertEquals(Arrays.asList(ParkingState.FREE, ParkingState.BUSY, ParkingState.INVALID, ParkingState.FREE),
				Arrays.asList(result.plazas.get(0).getParkingState(), result.plazas.get(1).getParkingState(),
						result.plazas.get(2).getParkingState(), result.plazas.get(3).getParkingState()));
		// The strings "-34.90640" and "-56.19040" of the second plaza come back as doubles.
		assertEquals(-34.90640, result.plazas.get(1).getPosition().latitude, 1e-9);
		assertEquals(-56.19040, result.plazas.get(1).getPosition().longitude, 1e-9);
		// Only ids 1 and 6 are FREE, and they keep their list order.
		assertEquals(Arrays.asList("1", "6"), Arrays.asList(result.getFrees().get(0).id, result.getFrees().get(1).id));
		assertEquals(2, result.getFrees().size());
	}

	@Test
	public void aPushedPlazaMatchesByIdAndCarriesItsNewState() {
		Plaza pushed = new Gson().fromJson("{\"id\":\"3\",\"label\":\"A03\",\"estado\":\"FREE\"}", Plaza.class);
		Plaza shown = new Gson().fromJson(PLAZAS, GetPlazasResult.class).plazas.get(1);

		// Equal even though the pushed plaza has no coordinates.
		assertEquals(shown, pushed);
		assertNotEquals(new Gson().fromJson("{\"id\":\"1\",\"estado\":\"FREE\"}", Plaza.class), pushed);
		shown.setParkingState(pushed.getParkingState());
		assertEquals(ParkingState.FREE, shown.getParkingState());
		// An unknown state such as LIBRE ends in IllegalArgumentException rather than a default
		// state.
		assertThrows(IllegalArgumentException.class,
				() -> new Gson().fromJson("{\"id\":\"9\",\"estado\":\"LIBRE\"}", Plaza.class).getParkingState());
	}
}
