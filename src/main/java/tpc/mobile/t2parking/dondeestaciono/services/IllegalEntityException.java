package tpc.mobile.t2parking.dondeestaciono.services;

/**
 * Thrown when a request body cannot be built from the params.
 */
public class IllegalEntityException extends Exception {

	public IllegalEntityException(String message) {
		super(message);
	}

}
