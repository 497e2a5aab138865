package com.elreno.projects.middleware.pteid.beans;

import java.math.BigInteger;

/**
 * The Class PteidDHParams used to store the DH parameters and the MAC and ENC keys
 * needed to SC.
 *
 */
public class PteidDHParams {

	/** DHParam used to store p. (in byte) */
	private byte[] dhP = null;
	/** DHParam used to store g. (in byte) */
	private byte[] dhG = null;
	/** DHParam used to store q. (in byte) */
	private byte[] dhQ = null;

	/** DHParam used to store p. */
	private BigInteger biDhP;
	/** DHParam used to store g. */
	private BigInteger biDhG;
	/** DHParam used to store q. */
	private BigInteger biDhQ;
	/** DHParam used to store x. */
	private BigInteger biDhX;

	/** kIFD value. (in byte) */
	private byte[] kIFD = null;
	/** kIFD value. */
	private BigInteger biKIFD;

	/** kICC value. (in byte) */
	private byte[] kICC = null;
	/** kICC value. */
	private BigInteger biKICC;

	/** kIccIfd value. (in byte) */
	private byte[] kIccIfd = null;
	/** kIccIfd value. */
	private BigInteger biKIccIfd;

	/** ENC session key. (in byte) */
	private byte[] skENC = null;
	/** MAC session key. (in byte) */
	private byte[] skMAC = null;
	/** snIfdChr value. (in byte) */
	private byte[] snIfdChr = null;
	/** snIccChr value. (in byte) */
	private byte[] snIccChr = null;

	/** cRND value. (in byte) */
	private byte[] cRND = null;
	/** prnd2 value. (in byte) */
	private byte[] prnd2 = null;
	/** prnd1 value. (in byte) */
	private byte[] prnd1 = null;

	/**
	 * Method for getting the p.
	 *
	 * @return the p
	 */
	public final byte[] getDhP() {
		// Throws NullPointerException if called before setDhP, as do every byte-array getter and
		// setter here when their field or argument is null.
		return this.dhP.clone();
	}

	/**
	 * Method for setting the p.
	 *
	 * @param dhP2
	 *            the new p
	 */
	public final void setDhP(byte[] dhP2) {
		// A copy is kept, so the caller's array can be reused or wiped without affecting this
		// value.
		this.dhP = dhP2.clone();
	}

	/**
	 * Method for getting the G.
	 *
	 * @return the g
	 */
	public final byte[] getDhG() {
		return this.dhG.clone();
	}

	/**
	 * Method for setting the G.
	 *
	 * @param dhG2
	 *            the new g
	 */
	public final void setDhG(byte[] dhG2) {
		this.dhG = dhG2.clone();
	}

	/**
	 * Method for getting the q.
	 *
	 * @return the q
	 */
	public final byte[] getDhQ() {
		return this.dhQ.clone();
	}

	/**
	 * Method for setting the Q.
	 *
	 * @param dhQ2
	 *            the new q
	 */
	public final void setDhQ(byte[] dhQ2) {
		this.dhQ = dhQ2.clone();
	}

	/**
	 * Method for getting the p.
	 *
	 * @return biDhP - the p
	 */
	public final BigInteger getBiDhP() {
		// The BigInteger fields are kept separately from the byte-array forms; setting one form
		// does not update the other.
		return this.biDhP;
	}

	/**
	 * Method for setting the p.
	 *
	 * @param dhP2
	 *            the new p
	 */
	public final void setBiDhP(BigInteger dhP2) {
		// BigInteger is immutable, so the reference is stored directly without a copy.
		this.biDhP = dhP2;
	}

	/**
	 * Method for getting the G.
	 *
	 * @return the g
	 */
	public final BigInteger getBiDhG() {
		return this.biDhG;
	}

	/**
	 * Method for setting the G.
	 *
	 * @param dhG2
	 *            the new g
	 */
	public final void setBiDhG(BigInteger dhG2) {
		this.biDhG = dhG2;
	}

	/**
	 * Method for getting the Q.
	 *
	 * @return the q
	 */
	public final BigInteger getBiDhQ() {
		return this.biDhQ;
	}

	/**
	 * Method for setting the Q.
	 *
	 * @param dhQ2
	 *            the new q
	 */
	public final void setBiDhQ(BigInteger dhQ2) {
		this.biDhQ = dhQ2;
	}

	/**
	 * Gets the bi dh x.
	 *
	 * @return the bi dh x
	 */
	public final BigInteger getBiDhX() {
		return this.biDhX;
	}

	/**
	 * Sets the bi dh x.
	 *
	 * @param biDhX
	 *            the new bi dh x
	 */
	public final void setBiDhX(BigInteger biDhX) {
		this.biDhX = biDhX;
	}

	/**
	 * Returns a copy, so callers cannot change the stored kIFD; throws NullPointerException if it
	 * was never set.
	 */
	public final byte[] getkIFD() {
		return this.kIFD.clone();
	}

	/**
	 * Sets the k ifd.
	 *
	 * @param kIFD
	 *            the new k ifd
	 */
	public final void setkIFD(byte[] kIFD) {
		// Stores a copy of the argument; a null argument throws NullPointerException.
		this.kIFD = kIFD.clone();
	}

	/**
	 * Gets the bi k ifd.
	 *
	 * @return the bi k ifd
	 */
	public final BigInteger getBiKIFD() {
		return this.biKIFD;
	}

	/**
	 * Sets the bi k ifd.
	 *
	 * @param biKIFD
	 *            the new bi k ifd
	 */
	public final void setBiKIFD(BigInteger biKIFD) {
		this.biKIFD = biKIFD;
	}

	/**
	 * Gets the kicc.
	 *
	 * @return the kicc
	 */
	public final byte[] getkICC() {
		return this.kICC.clone();
	}

	/**
	 * Sets the kicc.
	 *
	 * @param kICC
	 *            the new kicc
	 */
	public final void setkICC(byte[] kICC) {
		this.kICC = kICC.clone();
	}

	/**
	 * Gets the bi kicc.
	 *
	 * @return the bi kicc
	 */
	public final BigInteger getBiKICC() {
		return this.biKICC;
	}

	/**
	 * Sets the bi kicc.
	 *
	 * @param biKICC
	 *            the new bi kicc
	 */
	public final void setBiKICC(BigInteger biKICC) {
		this.biKICC = biKICC;
	}

	/**
	 * Gets the k icc ifd.
	 *
	 * @return the k icc ifd
	 */
	public final byte[] getkIccIfd() {
		return this.kIccIfd.clone();
	}

	/**
	 * Sets the k icc ifd.
	 *
	 * @param kIccIfd
	 *            the new k icc ifd
	 */
	public final void setkIccIfd(byte[] kIccIfd) {
		this.kIccIfd = kIccIfd.clone();
	}

	/**
	 * Gets the bi k icc ifd.
	 *
	 * @return the bi k icc ifd
	 */
	public final BigInteger getBiKIccIfd() {
		return this.biKIccIfd;
	}

	/**
	 * Sets the bi k icc ifd.
	 *
	 * @param biKIccIfd
	 *            the new bi k icc ifd
	 */
	public final void setBiKIccIfd(BigInteger biKIccIfd) {
		this.biKIccIfd = biKIccIfd;
	}

	/**
	 * Method for getting the SKENC.
	 *
	 * @return the sKENC
	 */
	public final byte[] getSkENC() {
		// Returns a copy of the session key; throws NullPointerException before setSkENC has been
		// called.
		return this.skENC.clone();
	}

	/**
	 * Method for getting the SKMAC.
	 *
	 * @return the sKMAC
	 */
	public final byte[] getSkMAC() {
		return this.skMAC.clone();
	}

	/**
	 * Method for setting the SKENC.
	 *
	 * @param skENC2
	 *            the new skENC2
	 */
	public final void setSkENC(byte[] skENC2) {
		// A copy is stored, so the caller may clear its own array afterwards without affecting
		// this key.
		this.skENC = skENC2.clone();
	}

	/**
	 * Method for setting the SKMAC.
	 *
	 * @param skMAC2
	 *            the new skMAC2
	 */
	public final void setSkMAC(byte[] skMAC2) {
		// A copy is stored, so the caller's array is independent of this key.
		this.skMAC = skMAC2.clone();
	}

	/**
	 * Gets the sn ifd chr.
	 *
	 * @return the snIfdChr
	 */
	public final byte[] getSnIfdChr() {
		return this.snIfdChr.clone();
	}

	/**
	 * Sets the sn ifd chr.
	 *
	 * @param snIfdChr
	 *            the snIfdChr to set
	 */
	public final void setSnIfdChr(byte[] snIfdChr) {
		this.snIfdChr = snIfdChr.clone();
	}

	/**
	 * Gets the sn icc chr.
	 *
	 * @return the snIccChr
	 */
	public final byte[] getSnIccChr() {
		return this.snIccChr.clone();
	}

	/**
	 * Sets the sn icc chr.
	 *
	 * @param snIccChr
	 *            the snIccChr to set
	 */
	public final void setSnIccChr(byte[] snIccChr) {
		this.snIccChr = snIccChr.clone();
	}

	/**
	 * Gets the crnd.
	 *
	 * @return the cRND
	 */
	public final byte[] getcRND() {
		// Returns a copy; throws NullPointerException if setcRND has not yet been called.
		return this.cRND.clone();
	}

	/**
	 * Sets the crnd.
	 *
	 * @param cRND
	 *            the cRND to set
	 */
	public final void setcRND(byte[] cRND) {
		this.cRND = cRND.clone();
	}

	/**
	 * Gets the prnd2.
	 *
	 * @return the prnd2
	 */
	public final byte[] getPrnd2() {
		return this.prnd2.clone();
	}

	/**
	 * Sets the prnd2.
	 *
	 * @param prnd2
	 *            the prnd2 to set
	 */
	public final void setPrnd2(byte[] prnd2) {
		this.prnd2 = prnd2.clone();
	}

	/**
	 * Gets the prnd1.
	 *
	 * @return the prnd1
	 */
	public final byte[] getPrnd1() {
		return this.prnd1.clone();
	}

	/**
	 * Sets the prnd1.
	 *
	 * @param prnd1
	 *            the prnd1 to set
	 */
	public final void setPrnd1(byte[] prnd1) {
		// Stores a copy; a null argument throws NullPointerException rather than clearing the
		// value.
		this.prnd1 = prnd1.clone();
	}
}
