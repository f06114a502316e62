/*
 * Parking space used as a map cluster item, read from JSON with Spanish keys for coordinates and
 * state. Coordinates and state are held as strings and converted on access.
 */
package tpc.mobile.t2parking.dondeestaciono.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public class Plaza implements ClusterItem, Serializable {

    private static final long serialVersionUID = -4461503238248193798L;

    public String id;

    public String label;

    @SerializedName("latitud")
    private String lat;

    @SerializedName("longitud")
    private String lng;

    private LatLng latLng;

    @SerializedName("estado")
    private String estado;

    public Plaza() {
    }

    public Plaza(double latitude, double longitude, ParkingState state, String label) {
        this.lat = String.valueOf(latitude);
        this.lng = String.valueOf(longitude);
        this.label = label;
        setParkingState(state);
    }

    /**
     * Parses the string coordinates on first use and caches the LatLng, which getPosition returns
     * for clustering; a non-numeric value throws NumberFormatException.
     */
    public LatLng getLatLng() {
        if (latLng == null) {
            latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        }
        return latLng;
    }

    @Override
    public LatLng getPosition() {
        return getLatLng();
    }

    /**
     * estado must exactly match a constant name such as "BUSY"; any other text throws
     * IllegalArgumentException, and a null estado throws NullPointerException.
     */
    public ParkingState getParkingState() {
        return ParkingState.valueOf(estado);
    }

    public void setParkingState(ParkingState parkingState) {
        this.estado = parkingState.toString();
    }

    /**
     * Equality and hashCode depend on id alone, so two plazas with the same id and different
     * states are equal, and two with null ids are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Plaza plaza = (Plaza) o;

        return !(id != null ? !id.equals(plaza.id) : plaza.id != null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Plaza{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", estado='" + estado + '\'' +
                '}';
    }
}
