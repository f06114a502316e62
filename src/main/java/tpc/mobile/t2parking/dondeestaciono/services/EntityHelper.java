/*
 * Contract for turning a string map into an HTTP request body in a given character encoding.
 */
package tpc.mobile.t2parking.dondeestaciono.services;

import java.util.Map;

import org.apache.http.entity.AbstractHttpEntity;

public interface EntityHelper {

	abstract public AbstractHttpEntity createEntity(Map<String, String> params, String encoding) throws IllegalEntityException;

}
