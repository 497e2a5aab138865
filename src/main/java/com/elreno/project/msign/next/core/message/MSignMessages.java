/*
 * String constants used as message keys for signature outcomes and error states, added to those
 * inherited from CommonMessages.
 */
package com.elreno.project.msign.next.core.message;

import com.elreno.components.commonmessageresolver.model.CommonMessages;

public class MSignMessages extends CommonMessages {

    /**
     * Each value is a dotted key under msign.next. Changing a value changes the key that every
     * user of the constant passes on, while the constant name stays the same.
     */
    public static final String MSIGN_NEXT_SIGNATURE_SUCCESS = "msign.next.signature.ok";

    public static final String MSIGN_NEXT_CANCEL_PIN = "msign.next.cancel.pin";

    public static final String MSIGN_NEXT_CARD_IS_BLOCKED = "msign.next.card.is.blocked";

    public static final String MSIGN_NEXT_GET_CERTIFICATE_BAD_REQUEST = "msign.next.get.certificate.bad.request";

    public static final String MSIGN_NEXT_SIGNATURE_BAD_REQUEST = "msign.next.signature.bad.request";

    public static final String MSIGN_NEXT_DEVICE_IS_NO_FOUND_ERROR = "msign.next.device.is.not.found.error";

    public static final String MSIGN_NEXT_CERTIFICATE_IS_NO_FOUND_ERROR =
        "msign.next.certificate.is.not.found.error";

    public static final String MSIGN_NEXT_DEVICE_WERE_INIT_ERROR = "msign.next.device.were.not.init.error";

    public static final String MSIGN_NEXT_KEYSTORE_NOT_INIT_ERROR = "msign.next.keystore.not.init.error";

    public static final String MSIGN_NEXT_SIGNATURE_ERROR = "msign.next.signature.error";

    public static final String MSIGN_NEXT_UNEXPECTED_ERROR = "msign.next.unexpected.error";

    public static final String MSIGN_NEXT_SETTING_MALFORMED_ERROR = "msign.next.settings.malformed.error";
}
