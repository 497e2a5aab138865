package com.elreno.project.msign.next.security;

import com.elreno.project.msign.next.common.device.domain.CCAddressInfo;
import com.elreno.project.msign.next.common.device.domain.PINCallback;
import com.elreno.projects.middleware.pteid.beans.PteidAddress;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;
import com.elreno.projects.middleware.pteid.interfaces.PTeidInterface;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.CredentialException;
import javax.security.auth.login.FailedLoginException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A PTeid specific implementation for the Citizen Card address information service
 */
public class CitizenCardAddressInfoService
{
	/**
	 * Debug logger
	 */
	private static final Log LOG = LogFactory.getLog(CitizenCardAddressInfoService.class.getName());

	/** Security provider */
	private Provider provider;

	/** Callback handler */
	private CallbackHandler callbackHandler;

	/**
	 * Default constructor
	 * 
	 * @param provider The security provider
	 * @param algorithm The algorithm to use
	 * @param callbackHandler The PIN callback handler
	 */
	public CitizenCardAddressInfoService( Provider provider, String algorithm, CallbackHandler callbackHandler )
	{
		this.provider = provider;
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Get the address information in the card
	 * 
	 * @return The address information
	 * @throws GeneralSecurityException
	 */
	public CCAddressInfo getAddressInfo( ) throws GeneralSecurityException
	{
		// Any failure, including a wrong PIN turned into FailedLoginException, is rethrown wrapped
		// in a GeneralSecurityException that keeps the original as its cause.
		try
		{

			// cast to the provider
			CitizenCardProvider cardProvider = (CitizenCardProvider) provider;
			// The handler is stored on the shared provider before the card interface is fetched,
			// so later PIN prompts from the provider use this handler.
			cardProvider.setCallbackHandler(callbackHandler);
			// get the citizen card interface
			PTeidInterface pteid = cardProvider.getPteInterface();
			// if no card present
			if (pteid.getCardChannel() == null)
			{
				// initialize the card
				pteid.init();

			}

			// definition of the message to show to the user
			PINType mode = PINType.ADDR;
			StringBuilder sb = new StringBuilder();
			sb.append("pin.dialog_addr_message");
			// -1 means the tries count could not be read, and it is passed on as-is to the PIN
			// dialog.
			int tries = -1;
			try
			{
				tries = pteid.getAddressPINtries();
				LOG.warn(String.format("address pin tries left: %d", tries));
				// The tries-left hint is added only when 0 or 1 attempt remains. The message keys
				// are joined with no separator.
				if (0 <= tries && tries <= 1)
				{
					sb.append("pin.triesleft");
				}
			}
			catch (Exception ex)
			{
				LOG.debug(String.format("Failed to get PIN tries [%s]", ex.getMessage()));
			}

			// get the address PIN
			PasswordCallback pc = new PINCallback(sb.toString(), false, tries, mode.getMode());
			callbackHandler.handle(new Callback[] { pc });
			char[] password = pc.getPassword();
			// The address PIN must be exactly 4 characters; an empty or null result, for example a
			// cancelled dialog, is rejected before the card is accessed.
			if (ArrayUtils.isEmpty(password) || password.length != 4)
			{
				throw new CredentialException("Address PIN is mandatory and must respect 4 digits size");
			}
			String pin = new String(password);
			// The char array and the callback's copy are wiped, but the PIN still lives on in the
			// immutable String.
			Arrays.fill(password, '\0');
			pc.clearPassword();

			try
			{
				LOG.info("Retrieving address data...");
				// Clearing the singleton's loaded flag makes the read below go to the card instead
				// of reusing address data cached from an earlier call or card.
				PteidAddress.getInstance().setLoaded(false);
				// get the address data using the address PIN
				PteidAddress addressData = pteid.getPersonalAddress(pin);
				LOG.debug(addressData.toString());

				return buildCCAddressInfo(addressData);
			}
			catch (WrongPinException wpe)
			{
				throw new FailedLoginException(wpe.getMessage());
			}
		}
		catch (Exception e)
		{
			throw new GeneralSecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Builds a {@link CCAddressInfo} from the card address data
	 * @param addr
	 * @return 
	 */
	public CCAddressInfo buildCCAddressInfo(PteidAddress addr)
	{
		// This is a plain field-by-field copy; null fields in the card data stay null.
		CCAddressInfo ai = new CCAddressInfo();

		ai.setAddressType(addr.getAddressType());
		ai.setCountry(addr.getCountry());
		ai.setDistrict(addr.getDistrict());
		ai.setDistrictDescription(addr.getDistrictDescription());
		ai.setCounty(addr.getCounty());
		ai.setCountyDescription(addr.getCountyDescription());
		ai.setParish(addr.getParish());
		ai.setParishDescription(addr.getParishDescription());
		ai.setStreet(addr.getStreet());
		ai.setStreetDescription(addr.getStreetDescription());
		ai.setStreetDesignation(addr.getStreetDesignation());
		ai.setBuilding(addr.getBuilding());
		ai.setBuildingDescription(addr.getBuildingDescription());
		ai.setResidenceDoorNumber(addr.getResidenceDoorNumber());
		ai.setResidenceFloorNumber(addr.getResidenceFloorNumber());
		ai.setResidenceSide(addr.getResidenceSide());
		ai.setResidencePlace(addr.getResidencePlace());
		ai.setResidenceLocality(addr.getResidenceLocality());
		ai.setZipCode4Digits(addr.getZipCode4Digits());
		ai.setZipCode3Digits(addr.getZipCode3Digits());
		ai.setResidencePostalLocality(addr.getResidencePostalLocality());
		ai.setAddressGenerationNumber(addr.getAddressGenerationNumber());

		return ai;
	}

}
