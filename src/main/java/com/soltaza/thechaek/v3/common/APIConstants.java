package com.soltaza.thechaek.v3.common;

/**
 * Server addresses that are not built per request.
 */
public class APIConstants {

	/**
	 * Payment page that completes an approved ISP card payment; PaymentActivity_v3 appends the
	 * approval key returned by the ISP app.
	 */
	public static final String API_BASE_SMPAY_URL = "http://note.audiobook.example/wp-includes/api/pay/mobile/smpay_result.php?approval_key=";
}
