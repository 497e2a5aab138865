package com.elreno.components.cap.identify;

import com.elreno.components.cap.enums.CapConstants;
import com.elreno.components.cap.enums.Errors;
import com.elreno.components.cap.exceptions.ConfiguratorPropsCAPException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the CAP support component configuration (class list, ATR, ATR mask,
 * implementation path, server, posts, messages and trust store password per
 * class).<br />
 * <br />
 * This class holds a singleton with the configuration and validates a correct
 * setup.
 *
 */
public final class ConfiguratorPropsCAP {
	
	// Logger
	private static final Log LOG = LogFactory.getLog(
			ConfiguratorPropsCAP.class);

	
	/**
	 * Constant string for CERROR.
	 */
	private static final String CERROR = Errors.C_CONFIGURATORPROPSCAP
			.toString();
			
	/** 
	 * constant for configuration file 
	 */
	private static final String CONF_CAP_FILE = "/conf/configCAP.properties";
	
	/**
	 * Constant string for STATUSERROR.
	 */
	private static final String STATUSERROR = "Could not find any class to use";
	 
	/**
	 * transient for properties file data
	 */
	private transient Properties propsCAP = null;
	
	/**
	 * This class is a Singleton holder.
	 *
	 */
	private static final class SingletonHolder {
		/**
		 * The holder idiom builds the instance lazily and once, on first use of getInstance, with
		 * class initialisation giving thread safety.
		 */
		private static final ConfiguratorPropsCAP CUC =
				new ConfiguratorPropsCAP();
	}

	/**
	 * 
	 * Getter for Instance.
	 * 
	 * @return
	 * 		Instance of the ConfiguratorPropsCAP
	 * @throws ConfiguratorPropsCAPException
	 * 		 If an error is found getting the instance
	 */
	public static ConfiguratorPropsCAP getInstance()
			throws ConfiguratorPropsCAPException {
		// CUC is assigned by a constructor that never throws a checked exception, so this branch
		// is not expected to run.
		if (SingletonHolder.CUC == null) {
			throw new ConfiguratorPropsCAPException();
		}
		else {
			return SingletonHolder.CUC;
		}
	}

	/**
	 * Constructor for ConfiguratorPropsCAP.
	 */
	private ConfiguratorPropsCAP()  {
		this.propsCAP = new Properties();

		try {
			// The file is read from the classpath root. If the resource is missing, load receives
			// null and fails outside the IOException catches.
			this.propsCAP.load(ConfiguratorPropsCAP.class.getResourceAsStream(
					CONF_CAP_FILE));
		} catch (final FileNotFoundException e) {
			// Load failures are only logged, so the instance exists with whatever properties were
			// read and each getter later reports the missing keys.
			LOG.error("", e);
		} catch (final IOException e) {
			LOG.error("", e);
		}
	}
	
	/**
	 * @return 
	 * 		List of strings with the CAP compliant class names
	 * @throws ConfiguratorPropsCAPException 
	 * 		If an error with the properties is found
	 */
	public List<String> getClassToIdList()
			throws ConfiguratorPropsCAPException {
		//Get Class Names
		final String cardsToId = this.propsCAP.getProperty("classtoid");
		// A missing classtoid key makes cardsToId null and split throws NullPointerException.
		// split never returns an empty array here, so the size check below cannot fire.
		final List<String> classToIdList = Arrays.asList(cardsToId.split(";"));
		
		if(classToIdList.size() == 0) {
			LOG.error(STATUSERROR);
			throw new ConfiguratorPropsCAPException(STATUSERROR);
		}

		return classToIdList;
	}
	

	/**
	 * Getter for ATR.
	 * 
	 * @param cla
	 * 		Name of the class
	 * @return
	 * 		ATR string
	 * @throws ConfiguratorPropsCAPException
	 * 		If an error is found reading the ATR value
	 */
	public String getAtr(final String cla)
			throws ConfiguratorPropsCAPException {

		final String mError = CapConstants.getErrorIDPP()
				+ CERROR + Errors.M_GETATR + Errors.R_00;

		// Keys are the class tag followed by a fixed suffix, for example "VISA_ATR" for tag
		// "VISA". The other getters follow the same scheme.
		final String atr = this.propsCAP.getProperty(cla + "_ATR");
		
		// An empty value counts as missing, just like an absent key.
		if (atr == null || atr.length() == 0) {
			throw new ConfiguratorPropsCAPException(
					"Could not access the ATR in order to access a "
							+ cla + " compatible smart card",
					mError);
		}

		return atr;
	}

	/**
	 * Getter for Atr Mask.
	 * 
	 * @param cla
	 * 		Name of the class
	 * @return
	 * 		The atr mask value
	 * @throws ConfiguratorPropsCAPException
	 * 		If an error occurs reading the atr mask
	 */
	public String getAtrMask(final String cla)
			throws ConfiguratorPropsCAPException {

		final String mError = CapConstants.getErrorIDPP()
				+ CERROR + Errors.M_GETATRMASK + Errors.R_00;

		final String mask = this.propsCAP.getProperty(cla + "_MASK");
		
		if (mask == null || mask.length() == 0) {
			throw new ConfiguratorPropsCAPException(
					"Could not access the MASK in order to access a " + cla,
					mError);
		}

		return mask;
	}

	/**
	 * Getter for Path.
	 * 
	 * @param cla
	 * 		Name of the class
	 * @return
	 * 		The path for the given class
	 * @throws ConfiguratorPropsCAPException
	 * 		If an error occurs reading the path
	 */
	public String getPath(final String cla)
			throws ConfiguratorPropsCAPException {

		final String mError = CapConstants.getErrorIDPP()
				+ CERROR + Errors.M_GETPATH + Errors.R_00;

		final String path = this.propsCAP
				.getProperty(cla + "_PATH");
		
		if (path == null || path.length() == 0) {
			throw new ConfiguratorPropsCAPException(
					"Could not access the PATH in order to access a " + cla
							+ " compatible smart card",
					mError);
		}

		return path;
	}

	/**
	 * Getter for Server.
	 * 
	 * @param cla
	 * 		Name of the class
	 * @return
	 * 		Server for the given class
	 * @throws ConfiguratorPropsCAPException
	 * 		If an error occurs reading the server
	 */
	public String getServer(final String cla)
			throws ConfiguratorPropsCAPException {

		final String mError = CapConstants.getErrorIDPP()
				+ CERROR + Errors.M_GETSERVER + Errors.R_00;

		final String server = this.propsCAP
				.getProperty(cla + "_SERVER");
		
		if (server == null || server.length() == 0) {
			throw new ConfiguratorPropsCAPException(
					"Could not access the SERVER in order to access a " + cla
							+ " compatible smart card",
					mError);
		}

		return server;
	}

	/**
	 * Getter for Posts.
	 * 
	 * @param cla
	 * 		Name of the class
	 * @return
	 * 		List of posts
	 * @throws ConfiguratorPropsCAPException
	 * 		If an error is found getting the posts from the configuration file
	 */
	public List<String> getPosts(final String cla)
			throws ConfiguratorPropsCAPException {

		final String mError = CapConstants.getErrorIDPP() + CERROR + Errors
				.M_GETPOSTS + Errors.R_00;

		final String postsTag = this.propsCAP.getProperty(cla
				+ "_POSTS");
		
		if (postsTag == null || postsTag.length() == 0) {
			LOG.error("Could not find any class to use as card ID method");
			throw new ConfiguratorPropsCAPException(
					"Could not access the SERVER POSTS in order to access a "
							+ cla + " compatible smart card", mError);
		}

		// Trailing empty entries are dropped by split, so "a;b;" gives two posts, while "a;;b"
		// keeps an empty middle entry.
		final List<String> allPosts = Arrays.asList(postsTag.split(";"));

		return allPosts;
	}

	/**
	 * Gets the list of messages from the configuration file.
	 * 
	 * @param cla
	 * 		Name of the class
	 * @return
	 * 		List of messages
	 * @throws ConfiguratorPropsCAPException
	 * 		If an error occurs  reading the messages
	 */
	public List<String> getMessages(final String cla)throws
	ConfiguratorPropsCAPException {
		
		final String mError = CapConstants.getErrorIDPP() + CERROR + Errors
		.M_GETMESSAGES + Errors.R_00;

		final String msgTag = this.propsCAP.getProperty(cla
				+ "_MESSAGES");
		
		if (msgTag == null || msgTag.length() == 0) {
			LOG.error("Could not find any class to use as card ID method");
			throw new ConfiguratorPropsCAPException(
					"Could not access the MESSAGES in order to access a "
							+ cla + " compatible smart card", mError);
		}

		// Messages use the same ';' format as posts. Entry order is kept as written in the file.
		final List<String> allMsg = Arrays.asList(msgTag.split(";"));

		return allMsg;
	}

	/**
	 * Getter for Trust Store Password.
	 * 
	 * @param cla
	 * 		Name of the class
	 * @return
	 * 		Trust store password in string format
	 * @throws ConfiguratorPropsCAPException
	 * 		If an error is found getting the password data
	 */
	public String getTrustStorePassword(final String cla) throws
	ConfiguratorPropsCAPException {

		final String mError = CapConstants.getErrorIDPP()
				+ CERROR + Errors.M_GETTRUSTSTOREPASSWORD + Errors.R_00;

		final String pass = this.propsCAP
				.getProperty(cla + "_PASSWORD");
		
		// The stored value is returned as plain text.
		if (pass == null || pass.length() == 0) {
			LOG.error("Could not find any class to use as card ID method");
			throw new ConfiguratorPropsCAPException(
					"Could not access the JKS PASSWORD in order to access a "
							+ cla + " compatible smart card", mError);
		}

		return pass;
	}

}
