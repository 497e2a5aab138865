package com.elreno.components.scardinspector.identify;

import com.elreno.components.scardinspector.exceptions.GenericCardException;
import com.elreno.components.smartcard.CardChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the creation of instances of cards (concrete cards: classes). Will just use a reference to a class and 
 * reflection in order to call its constructor and instantiate, invoking the correct setter to set the card "terminal" / communication.
 * 
 * @see com.elreno.components.scardinspector.identify.GenericCardFactory#getInstance
 */
public final class GenericCardFactory {

	private static final Log LOG = LogFactory.getLog(GenericCardFactory.class);
	
	/**
	 * Illegal access in java reflection.
	 */
	private static final String STATUSERROR = "Ilegal access";
	
	/**
	 * Private constructor, since its a factory. All other constructors will be inhibited.
	 */
	private GenericCardFactory()
	{
		
	}
	
	/**
	 * Returns an identified smart card.
	 * @param desc card class structure/location (fully qualified class name)
	 * @param cardChannel card channel ({@link com.elreno.components.smartcard.CardChannel})
	 * @return card object
	 * @throws GenericCardException 
	 */
	public static Object getInstance(String desc, CardChannel cardChannel) throws GenericCardException
	{
		Object iasImplementation = null;
		LOG.debug("Getting IasInterface instance");
		Class<?> classT = null;
		try {
			LOG.debug("Getting class for desc " + desc);
			// desc must be a fully qualified class name that the classloader can see.
			classT = Class.forName(desc);
			LOG.debug("Creating class instance");
			// The class needs an accessible no-argument constructor, or an InstantiationException
			// or IllegalAccessException follows.
			iasImplementation = classT.newInstance();
			LOG.debug("Setting card channel");
			// getDeclaredMethod only finds a method declared on the concrete class itself, so a
			// setCardChannel that is only inherited gives NoSuchMethodException.
			Method method = iasImplementation.getClass().getDeclaredMethod("setCardChannel", CardChannel.class);
			method.invoke(iasImplementation, cardChannel);
			LOG.debug("Success. Returning the new instance");
		}catch (ClassNotFoundException e) {
			LOG.error("Class not found",e);
			throw new GenericCardException(e.getMessage(), e);
		} catch (InstantiationException e) {
			LOG.error("Cannot create a new instance",e);
			throw new GenericCardException(e.getMessage(),e);
		} catch (IllegalAccessException e) {
			LOG.error(STATUSERROR,e);
			throw new GenericCardException(e.getMessage(),e);
		} catch (NoSuchMethodException e) {
			LOG.error(STATUSERROR,e);
			throw new GenericCardException(e.getMessage(),e);
		} catch (SecurityException e) {
			LOG.error(STATUSERROR,e);
			throw new GenericCardException(e.getMessage(),e);
		} catch (IllegalArgumentException e) {
			LOG.error(STATUSERROR,e);
			throw new GenericCardException(e.getMessage(),e);
		} catch (InvocationTargetException e) {
			LOG.error(STATUSERROR,e);
			throw new GenericCardException(e.getMessage(),e);
		}

		return iasImplementation;
	}
}
