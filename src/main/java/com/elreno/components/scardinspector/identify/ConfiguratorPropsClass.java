package com.elreno.components.scardinspector.identify;

import com.elreno.components.scardinspector.exceptions.ConfiguratorPropsClassException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that handles properties file read. Keeps information about supported cards and their location in the file system. Will be used to search through this list of supported cards and return the respective class location.
 *
 */
public final class ConfiguratorPropsClass {

	/**
	 * Running logger.
	 */
	private static final Log LOG = LogFactory.getLog(ConfiguratorPropsClass.class);

	/**
	 * Configuration file location.
	 */
	private static final String CONF_FILE = "/conf/config.properties";

	/**
	 * Error when no identification class is configured.
	 */
	private static final String STATUSERROR = "Could not find any class to use as card ID method";

	/**
	 * Lazy holder for the singleton instance.
	 *
	 */
	private static final class SingletonHolder { 
		/**
		 * The single instance.
		 */
		private static final ConfiguratorPropsClass CUC = new ConfiguratorPropsClass();

	}

	/**
	 * Method that gets the instance of this singleton.
	 * @return singleton instance
	 * @throws ConfiguratorPropsClassException 
	 */
	public static ConfiguratorPropsClass getInstance() throws ConfiguratorPropsClassException {
		// A static final field that is set by a constructor which catches its own IO errors, so
		// this branch can only run if that constructor sets the field to null.
		if(SingletonHolder.CUC == null)
			throw new ConfiguratorPropsClassException();
		return SingletonHolder.CUC;
	}

	/**
	 * Properties file handle map.
	 */
	private transient Properties props = null;

	/**
	 * Initializes properties and loads configuration file.
	 */
	private ConfiguratorPropsClass()
	{
		props = new Properties();
		try {
			// The file is resolved against the classpath root. If it is absent,
			// getResourceAsStream returns null and Properties.load then throws
			// NullPointerException, which neither catch block handles.
			props.load(ConfiguratorPropsClassException.class.getResourceAsStream(CONF_FILE));
		} catch (FileNotFoundException e) {
			// IO failures are only logged, so the instance is still built with empty properties,
			// and every later lookup then throws ConfiguratorPropsClassException.
			LOG.error("",e);
		}catch (IOException e) {
			LOG.error("",e);
		}
	}

	/**
	 * Will extract the list of possible classes (aka class of classes) that can be used to identify a specific smart card.
	 * @return list of classes
	 * @throws ConfiguratorPropsClassException 
	 */
	public List<String> getClassToIdList() throws ConfiguratorPropsClassException
	{
		String classToId = this.props.getProperty("classtoid");
		if(classToId == null)
		{
			LOG.error(STATUSERROR);
			throw new ConfiguratorPropsClassException(STATUSERROR);
		}
		// Entries are separated by semicolons, so "A;B" gives [A, B]. The returned list is
		// fixed-size, so it cannot be added to or removed from.
		List<String> classToIdList = Arrays.asList(classToId.split(";")); 
		// split always returns at least one element for a string that is not null, so an empty
		// value gives [""] instead of an empty list.
		if(classToIdList.size() == 0)
		{	
			LOG.error(STATUSERROR);
			throw new ConfiguratorPropsClassException(STATUSERROR);
		}
		return classToIdList;
	}

	/**
	 * Will extract the card ATR given a class.
	 * @param cla class
	 * @return class atr
	 * @throws ConfiguratorPropsClassException 
	 */
	public String getAtr(String cla) throws ConfiguratorPropsClassException {
		// Keys are formed by appending a suffix to the class ID, so class "X" looks up "X_ATR",
		// "X_PATH" and "X_MASK".
		String atr = this.props.getProperty(cla+"_ATR");
		if(atr == null || atr.length() == 0)
		{
			throw new ConfiguratorPropsClassException("Could not access the ATR in order to access a "+cla);
		}
		return atr;
	}

	/**
	 * Will extract the class location (classpath) given a class.
	 * @param cla class
	 * @return class classpath
	 * @throws ConfiguratorPropsClassException 
	 */
	public String getPath(String cla) throws ConfiguratorPropsClassException
	{
		String path = this.props.getProperty(cla+"_PATH");
		if(path == null || path.length() == 0)
		{
			throw new ConfiguratorPropsClassException("Could not access the PATH in order to access a "+cla);
		}
		return path;
	}

	/**
	 * Will extract the mask used to validate the card ID given a class.
	 * @param cla class
	 * @return class ID mask
	 * @throws ConfiguratorPropsClassException 
	 */
	public String getAtrMask(String cla) throws ConfiguratorPropsClassException
	{
		String atr = this.props.getProperty(cla+"_MASK");
		if(atr == null || atr.length() == 0)
		{
			throw new ConfiguratorPropsClassException("Could not access the MASK in order to access a "+cla);
		}
		return atr;
	}

}
