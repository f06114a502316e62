/*
 * Three states a parking space can have; Plaza stores them by name.
 */
package tpc.mobile.t2parking.dondeestaciono.model;

public enum ParkingState {
    FREE, BUSY, INVALID;
}
