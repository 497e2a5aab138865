package com.elreno.components.cap.identify;

import com.elreno.components.cap.CAPInterface;
import com.elreno.components.cap.enums.CapConstants;
import com.elreno.components.cap.enums.Errors;
import com.elreno.components.cap.exceptions.CAPFactoryException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class instantiates a CAP implementation class in order to handle one 
 * CAP compliant Card.
 *
 */
public final class CAPFactory {
	/**
	 * Logger object for CAPFactory.
	 */
	private static final Log LOG = LogFactory.getLog(CAPFactory.class);
	
	/**
	 * Constant string for CERROR.
	 */
	private static final String CERROR = Errors.C_CAPFACTORY.toString();
	
	/**
	 * Private factory constructor for CAPFactory.
	 */
	private CAPFactory() {
		
	}

	/**
	 * 
	 * @param desc
	 * 		Class to be instantiated for the CAP implementation
	 * @return
	 * 		New CAPInterface instance
	 * @throws CAPFactoryException
	 * 		Thrown if errors occur retrieving the class instance
	 */
	public static CAPInterface getCAPInstance(
			final String desc) throws CAPFactoryException {

		// Built before the try so every catch shares the same prefix, class and method part and
		// adds only its result code.
		final String mError = CapConstants.getErrorIDPP()
				+ CERROR + Errors.M_GETINSTANCE;

		LOG.debug("Getting CapInterface instance");

		try {
			LOG.debug("Getting class for desc " + desc);

			// desc must be a fully qualified class name with an accessible no-argument
			// constructor.
			final Class<?> classT = Class.forName(desc);

			LOG.debug("Creating CapInterface instance");

			// Instantiate the imp class.
			final CAPInterface interfaceImp =
					(CAPInterface) classT.newInstance();

			LOG.debug("Success. Returning the new CapInterface instance");

			return interfaceImp;

		} catch (final InstantiationException e) {
			LOG.error(e.getMessage());
			// All three failures share one message; only the result code (00, 10, 20) tells them
			// apart.
			throw new CAPFactoryException("CAP implementation not found",
					mError + Errors.R_00, e);

		} catch (final IllegalAccessException e) {
			LOG.error(e.getMessage());
			throw new CAPFactoryException("CAP implementation not found",
					mError + Errors.R_10, e);
		} catch (final ClassNotFoundException e) {
			LOG.error(e.getMessage());
			throw new CAPFactoryException("CAP implementation not found",
					mError + Errors.R_20, e);
		}

	}

}
