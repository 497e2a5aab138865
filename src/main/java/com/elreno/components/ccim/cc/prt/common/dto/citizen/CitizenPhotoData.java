package com.elreno.components.ccim.cc.prt.common.dto.citizen;

/**
 * DTO that contains information about the citizen's photo.
 *
 */
public class CitizenPhotoData 
{
	/** Citizen's photo */
	private byte[] photo = null;
	
	/** CBEFF content */
	private byte[] cbeff = null;
	
	/** Header of the facial record data content  */
	private byte[] facialRecHDR = null;
	
	/** Facial information content */
	private byte[] facialInfo = null;
	
	/** Image information */
	private byte[] imageInfo = null;
	
	/**
	 * @return the content of citizen's photo
	 */
	public byte[] getPhoto() {
		// Returns the stored array itself, so a caller that changes it also changes this object.
		return photo;
	}
	
	/**
	 * @param photo the content of citizen's photo
	 */
	public void setPhoto(byte[] photo) {
		// Keeps the given array as is, without copying it; null is allowed and toString prints it
		// as null.
		this.photo = photo;
	}
	
	/**
	 * @return the  CBEFF content
	 */
	public byte[] getCbeff() {
		return cbeff;
	}
	
	/**
	 * @param cbeff the CBEFF content
	 */
	public void setCbeff(byte[] cbeff) {
		this.cbeff = cbeff;
	}
	
	/**
	 * @return the header of the facial record data content
	 */
	public byte[] getFacialRecHDR() {
		return facialRecHDR;
	}
	
	/**
	 * @param facialRecHDR the header of the facial record data content
	 */
	public void setFacialRecHDR(byte[] facialRecHDR) {
		this.facialRecHDR = facialRecHDR;
	}
	
	/**
	 * @return the facial information content
	 */
	public byte[] getFacialInfo() {
		return facialInfo;
	}
	
	/**
	 * @param facialInfo the facial information content
	 */
	public void setFacialInfo(byte[] facialInfo) {
		this.facialInfo = facialInfo;
	}
	
	/**
	 * @return the image information content
	 */
	public byte[] getImageInfo() {
		return imageInfo;
	}
	
	/**
	 * @param imageInfo the image information content
	 */
	public void setImageInfo(byte[] imageInfo) {
		this.imageInfo = imageInfo;
	}
	
	@Override
    public String toString() 
	{
		// Reports only array lengths, never contents, so logging this object does not dump photo
		// or biometric bytes.
		StringBuilder sBuilder = new StringBuilder();
		
		// Each field is checked separately because any of them may be left null when the photo
		// record was not parsed or set.
		if(photo != null)
			sBuilder.append("Photo = ").append(photo.length).append(" bytes \n");
		else
			sBuilder.append("Photo = null\n");
		
		if(cbeff != null)
			sBuilder.append("CBEFF = ").append(cbeff.length).append(" bytes \n");
		else
			sBuilder.append("CBEFF = null\n");
		
		if(facialRecHDR != null)
			sBuilder.append("Facial Rec HDR = ").append(facialRecHDR.length).append(" bytes \n");
		else
			sBuilder.append("Facial Rec HDR = null\n");
		
		if(facialInfo != null)
			sBuilder.append("Facial Info = ").append(facialInfo.length).append(" bytes \n");
		else
			sBuilder.append("Facial Info = null\n");
		
		if(imageInfo != null)
			sBuilder.append("Image Info = ").append(imageInfo.length).append(" bytes \n");
		else
			sBuilder.append("Image Info = null\n");
		
		return sBuilder.toString();
    }
}
