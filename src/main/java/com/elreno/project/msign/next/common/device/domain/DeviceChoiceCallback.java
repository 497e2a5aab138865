/*
 * Specializes the single-choice callback to certificate devices, always with default index 0.
 */
package com.elreno.project.msign.next.common.device.domain;

import com.elreno.project.msign.next.common.device.device.CertificateDevice;

import java.util.List;

/**
 * {@link CertificateDevice} choice callback.
 */
public class DeviceChoiceCallback extends SingleChoiceCallback<CertificateDevice> {
    private static final long serialVersionUID = 1L;

    public DeviceChoiceCallback(Type type, String prompt) {
        // Passes a null list, so the base constructor skips its element and default-index checks.
        this(type, prompt, null);
    }

    public DeviceChoiceCallback(Type type, String prompt, List<CertificateDevice> choices) {
        super(type, prompt, choices, 0);
    }
}
