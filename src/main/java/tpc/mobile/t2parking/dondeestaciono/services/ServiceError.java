/*
 * Checked exception that carries only a message.
 */
package tpc.mobile.t2parking.dondeestaciono.services;

public class ServiceError extends Exception {
	
	public ServiceError(String exceptionMessage) {
		super(exceptionMessage);
	}
	
}
