package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ClusteringTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/** Markers drawn for a group of plazas carry no plaza title. */
	private static int clusterMarkers(HomeActivity home) {
		ViewGroup map = (ViewGroup) MapTest.map(home).getView();
		int count = 0;
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getContentDescription() == null) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void nearPlazasGroupAtLowZoomOnlyWhereSomeAreFree() {
		// A01-A03 and B01-B02 share a grid cell each at zoom 15; with A01 and A02 busy the A group
		// holds no free plaza, while the B group keeps B01 free.
		backend.setPlazaState("1", "BUSY");
		backend.setPlazaState("2", "BUSY");
		HomeActivity home = MapTest.home().get();

		assertEquals(15, MapTest.map(home).getMap().getCameraPosition().zoom, 0);
		for (String id : new String[] {"1", "2", "3", "6"}) {
			assertNotNull(id, MapTest.marker(home, id));
		}
		assertNull(MapTest.marker(home, "4"));
		assertNull(MapTest.marker(home, "5"));
		assertEquals(1, clusterMarkers(home));
	}
}
