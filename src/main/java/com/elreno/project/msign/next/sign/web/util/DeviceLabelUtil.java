/*
 * Builds, on first request, one shared map from each device label name to the application property
 * whose key is that label's pattern filled with the default locale. Callers reach the map only
 * through the singleton accessor.
 */
package com.elreno.project.msign.next.sign.web.util;

import com.elreno.project.msign.next.core.util.AppProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceLabelUtil {

	private static DeviceLabelUtil deviceLabelUtil;
	
	private final Map<String, String> deviceLabels;

    private DeviceLabelUtil() {
		deviceLabels = new HashMap<>(DeviceLabel.values().length);
		
		// property keys are resolved for the default locale
		for (DeviceLabel label : DeviceLabel.values()) {
        	// The locale fills the %s placeholder, so with the default locale en_US the CC_PTEID
        	// key becomes device.label.en_US.cc.pteid.
        	deviceLabels.put(label.name(), AppProperties.getAppProperties().getProperty(String.format(label.getLabel(), Locale.getDefault())));
		}
    }

    /**
     * Synchronization keeps concurrent first calls from building more than one instance.
     */
    public static synchronized DeviceLabelUtil getDeviceLabelUtil() {
		if (deviceLabelUtil == null) {
			deviceLabelUtil = new DeviceLabelUtil();
		}
    	
    	return deviceLabelUtil;
    }
    
	/**
	 * Every call returns the same map built in the constructor.
	 */
	public Map<String, String> getDeviceLabels() {
    	return deviceLabels;
    }

	private enum DeviceLabel {
		
		CC_PTEID("device.label.%s.cc.pteid"),
		CC_CCIM("device.label.%s.cc.ccim"),
		CC_PKCS11("device.label.%s.cc.pkcs11"),
		MTC_TOKEN("device.label.%s.mtc.token"),
		SMARTCARD("device.label.%s.smartcard"),
		SMARTCARD_BIT4_TOUCHSIGN("device.label.%s.smartcard.bit4.touchsign"),
		WIN_KEYSTORE("device.label.%s.win.keystore");

		private String label;

		private DeviceLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

	}

}
