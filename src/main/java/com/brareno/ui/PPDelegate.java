/*
 * App-side listener the SDK reports to. Most operations have a success method and a Fail method,
 * each given one JSON string. onRetryPurchase, onViewClose, onProfileChange and onInspection have
 * no Fail counterpart, so a change here must keep implementations in step.
 */
package com.brareno.ui;

/**
 * Implemented by the app: each method receives the JSON result that JSONManager composes.
 */
public interface PPDelegate {
	/**
	 * Example implements all of these with one dynamic proxy, so each method receives just
	 * args[0].
	 */
	void onLogin(String value);

	void onLoginFail(String value);

	void onLogout(String value);

	void onLogoutFail(String value);

	void onPurchase(String value);

	void onPurchaseFail(String value);

	void onRetryPurchase(String value);

	void onSendInvitation(String value);

	void onSendInvitationFail(String value);

	void onShareInvitation(String value);

	void onShareInvitationFail(String value);

	void onRequest(String value);

	void onRequestFail(String value);

	void onViewClose(String value);

	void onProfile(String value);

	void onProfileAll(String value);

	void onProfileAllFail(String value);

	void onProfileChange(String value);

	void onProfileFail(String value);

	void onPriceLocalization(String value);

	void onPriceLocalizationFail(String value);

	void onCheckDeviceContacts(String value);

	void onCheckDeviceContactsFail(String value);

	void onExportContacts(String value);

	void onExportContactsFail(String value);

	void onMemberApproved(String value);

	void onMemberApprovedFail(String value);

	void onInspection(String value);
}
