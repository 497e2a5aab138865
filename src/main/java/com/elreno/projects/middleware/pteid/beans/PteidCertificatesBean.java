package com.elreno.projects.middleware.pteid.beans;

/**
 * The Class PteidCertificatesBean.
 */
public class PteidCertificatesBean {

	/** The cert sign. */
	private byte[] certSign = null;
	/** The cert root. */
	private byte[] certRoot = null;
	/** The cert auth. */
	private byte[] certAuth = null;
	/** The cert sign CA. */
	private byte[] certSignCA = null;
	/** The cert auth CA. */
	private byte[] certAuthCA = null;

	/**
	 * Lazy, thread-safe creation through class initialisation of the holder on first access.
	 */
	private static final class SingletonHolder {
		private static final PteidCertificatesBean pteidCertificatesBean = new PteidCertificatesBean();
	}

	/**
	 * Gets the single instance of PteidCertificatesBean.
	 *
	 * @return single instance of PteidCertificatesBean
	 */
	public static PteidCertificatesBean getInstance() {
		// The holder field is final and set at class initialisation, so this never returns null.
		if (SingletonHolder.pteidCertificatesBean == null) {
			return null;
		}

		return SingletonHolder.pteidCertificatesBean;
	}

	/**
	 * Instantiates a new pteid certificates bean.
	 */
	private PteidCertificatesBean() {
		// Empty constructor
	}

	/**
	 * Gets the cert sign.
	 *
	 * @return the cert sign
	 */
	public byte[] getCertSign() {
		// Getters return the stored array itself, while setters store a clone of their argument; a
		// null argument clears the value.
		return this.certSign;
	}

	/**
	 * Sets the cert sign.
	 *
	 * @param certSign
	 *            the new cert sign
	 */
	public void setCertSign(byte[] certSign) {
		if (certSign == null) {
			this.certSign = null;
		} else {
			this.certSign = certSign.clone();
		}
	}

	/**
	 * Gets the cert root.
	 *
	 * @return the cert root
	 */
	public byte[] getCertRoot() {
		return this.certRoot;
	}

	/**
	 * Sets the cert root.
	 *
	 * @param certRoot
	 *            the new cert root
	 */
	public void setCertRoot(byte[] certRoot) {
		if (certRoot == null) {
			this.certRoot = null;
		} else {
			this.certRoot = certRoot.clone();
		}
	}

	/**
	 * Gets the cert auth.
	 *
	 * @return the cert auth
	 */
	public byte[] getCertAuth() {
		return this.certAuth;
	}

	/**
	 * Sets the cert auth.
	 *
	 * @param certAuth
	 *            the new cert auth
	 */
	public void setCertAuth(byte[] certAuth) {
		if (certAuth == null) {
			this.certAuth = null;
		} else {
			this.certAuth = certAuth.clone();
		}
	}

	/**
	 * Returns the stored array itself; the caller should not modify it.
	 */
	public byte[] getCertSignCA() {
		return this.certSignCA;
	}

	/**
	 * Stores a clone, so later changes to the argument are not seen; null clears the value.
	 */
	public void setCertSignCA(byte[] certSignCA) {
		if (certSignCA == null) {
			this.certSignCA = null;
		} else {
			this.certSignCA = certSignCA.clone();
		}
	}

	public byte[] getCertAuthCA() {
		return this.certAuthCA;
	}

	/**
	 * Stores a clone of the argument, or clears the value on null.
	 */
	public void setCertAuthCA(byte[] certAuthCA) {
		if (certAuthCA == null) {
			this.certAuthCA = null;
		} else {
			this.certAuthCA = certAuthCA.clone();
		}
	}

}
