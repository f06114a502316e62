/*
 * Static entry points for the parking service calls: each method builds one action object, either
 * directly from its arguments or from a Builder the caller has filled, and calls that action's get
 * with a tag string and the caller's callback. Nothing is returned, so the outcome reaches the
 * caller only through the typed callback. The class holds no mutable state; only the string
 * constants are shared. Callers using a Builder set its fields before calling in, because the
 * action is created from it inside the method.
 */
package tpc.mobile.t2parking.dondeestaciono.services;

import tpc.mobile.t2parking.dondeestaciono.services.actions.BaseResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.CheckTicketAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.CheckTicketResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetAppVersionAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetAppVersionResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetInitAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetInitResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetMinutosBolsaAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetMinutosBolsaResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPlazasAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPlazasResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPriceAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPriceResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.PushRegisterAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SolicitarEstacionamientoAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SolicitarEstacionamientoResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SuciveConsultarPatenteAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SuciveConsultarPatenteResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.TicketHistoryAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.TicketHistoryResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.ValidateCodeAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.ValidateCodeResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.ValidateNumberAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.ValidateNumberResult;

public class ApiService {

	/**
	 * Private tags, passed to get by the init-message and app-version requests; the public tags
	 * below can also be read from other classes.
	 */
	private static final String TAG_INIT_MSG = "INIT_MSG";
	private static final String TAG_APP_VERSION = "GET_APP_VERSION";

	/**
	 * Public tags handed to get as its first argument by the request methods below.
	 */
	public static final String VALIDATE_NUMBER = "VALIDATE_NUMBER";
	public static final String VALIDATE_PIN = "VALIDATE_PIN";
	public static final String REQUEST_TICKET = "REQUEST_TICKET";
	public static final String QUERY_TICKET = "REQUEST_TICKET";
	public static final String REQUEST_SUCIVE = "REQUEST_SUCIVE";
	public static final String TICKETS_HISTORY = "HISTORY_TICKET";
	public static final String GET_PRICE = "GET_PRICE";
	public static final String GET_PLAZAS = "GET_PRICE";
	public static final String PUSH_REGISTER = "PUSH_REGISTER";
	public static final String LOGIN = "LOGIN";


	/**
	 * -- Validate Phone Number --
	 * Gets a msg according to a phone number
	 */
	public static void validateNumber(String phone, String deviceId, Callback<ValidateNumberResult> callback) {
		// The action holds the phone and device id; the callback later receives a
		// ValidateNumberResult.
		ValidateNumberAction action = new ValidateNumberAction(phone, deviceId);
		action.get(VALIDATE_NUMBER, callback);
	}

	/**
	 * -- Validate PIN code --
	 * @param phone
	 * @param deviceId
	 * @param pin
	 * @param callback
	 */
	public static void validatePin(String phone, String deviceId, int pin, Callback<ValidateCodeResult> callback) {

		// Because the pin travels as an int, leading zeros are lost: a pin typed as 0042 is
		// carried as 42.
		ValidateCodeAction action = new ValidateCodeAction(phone, deviceId, pin);
		action.get(VALIDATE_PIN, callback);
	}

	/**
	 * Solicitar estacion.
	 * @param builder
	 * @param callback
	 */
	public static void requestTicket(SolicitarEstacionamientoAction.Builder builder, Callback<SolicitarEstacionamientoResult> callback) {
		// create turns the caller's Builder into the action, so whatever fields were set on the
		// Builder before this call are what get sends.
		SolicitarEstacionamientoAction action = builder.create();
		action.get(REQUEST_TICKET, callback);
	}

	/**
	 * Consultar estacionamiento.
	 * @param builder
	 * @param callback
	 */
	public static void checkTicket(CheckTicketAction.Builder builder, Callback<CheckTicketResult> callback) {
		// Same Builder flow as requestTicket; the outcome reaches the callback as a
		// CheckTicketResult.
		CheckTicketAction action = builder.create();
		action.get(QUERY_TICKET, callback);
	}

	/**
	 * Get Historial de estacionamiento.
	 * @param builder
	 * @param callback
	 */
	public static void ticketHistory(TicketHistoryAction.Builder builder, Callback<TicketHistoryResult> callback) {
		// History requests also come from a caller-filled Builder; the callback receives a
		// TicketHistoryResult.
		TicketHistoryAction action = builder.create();
		action.get(TICKETS_HISTORY, callback);
	}

	public static void getPrice(Callback<GetPriceResult> callback) {
		// GetPriceAction takes no arguments, so this request carries no caller data.
		GetPriceAction action = new GetPriceAction();
		action.get(GET_PRICE, callback);
	}

	/**
	 * Consulta para validad un codigo de patente
	 * @param builder
	 * @param callback
	 */
	public static void requestSucive(SuciveConsultarPatenteAction.Builder builder, Callback<SuciveConsultarPatenteResult> callback) {
		// The plate query is described entirely by the Builder; the callback receives a
		// SuciveConsultarPatenteResult.
		SuciveConsultarPatenteAction action = builder.create();
		action.get(REQUEST_SUCIVE, callback);
	}

	public static void getPlazas(Callback<GetPlazasResult> callback) {
		// Like getPrice, the action is built with no arguments.
		GetPlazasAction action = new GetPlazasAction();
		action.get(GET_PLAZAS, callback);
	}

	public static void pushRegister(String regId, String deviceId, String phone, Callback<BaseResult> c) {
		// The action is built inline from the three arguments, and the callback is typed with the
		// plain BaseResult, so no richer result type is delivered.
		PushRegisterAction action = new PushRegisterAction.Builder().regId(regId).phone(phone).deviceId(deviceId).create();
		action.get(PUSH_REGISTER, c);
	}

	public static void getInitMsg(Callback<GetInitResult> c){
		// No arguments are sent; the init message arrives through c as a GetInitResult.
		GetInitAction action = new GetInitAction();
		action.get(TAG_INIT_MSG, c);
	}


	public static void checkAppVersion(GetAppVersionAction.Builder builder, Callback<GetAppVersionResult> callback) {
		// The version details to check come from the caller's Builder.
		GetAppVersionAction action = builder.create();
		action.get(TAG_APP_VERSION, callback);
	}

	public static void getMinutosBolas(String phone, Callback<GetMinutosBolsaResult> callback) {
		GetMinutosBolsaAction action = new GetMinutosBolsaAction(phone);
		action.get(TAG_APP_VERSION, callback);
	}
}
