/*
 * Shared provider loading for devices whose provider is built from a properties-style text
 * configuration. The public loadProvider overloads check presence and turn a Properties object
 * into UTF-8 "key=value" lines through buildConfigStream and transformConfigValue. They pass that
 * stream and an optional slot to the subclass's stream-based loadProvider, then ask the subclass's
 * probeProvider about the result. The loaded provider's services are sorted only for debug
 * logging.
 */
package com.elreno.project.msign.next.common.device.device;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.ProviderException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.functors.TruePredicate;
import org.apache.commons.io.input.CharSequenceInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GeneralCertificateDevice extends CertificateDevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralCertificateDevice.class.getName());

    @Override
    public java.security.Provider loadProvider(Properties config, Integer slot) throws CertificateDeviceException {

        LOGGER.debug("Loading device provider configuration...");

        Provider provider = null;

        // Try-with-resources closes the stream once the subclass has loaded the provider.
        try (InputStream configStream = buildConfigStream(config)) {
            provider = loadProvider(configStream, slot);
        } catch (ProviderException pe) {
            LOGGER.info(pe.getMessage(), pe);
            throw new CertificateDeviceException(String.format("Could not load device provider. [%s]", pe.getMessage()), pe);
        } catch (IOException ioe) {
            throw new CertificateDeviceException(String.format("Error building device configuration properties. [%s]", ioe.getMessage()), ioe);
        }

        // Test the provider slot
        try {
            // A true probe returns at once. A false probe falls through, so a non-null provider is
            // still returned, and only a null one ends in the exception below.
            if (probeProvider(provider)) {
                return provider;
            }
        } catch (CertificateDeviceException ce) {
            LOGGER.debug(ce.getMessage());
            throw new CertificateDeviceException(String.format("Could not probe device provider. [%s]", ce.getMessage()), ce);
        }

        if (provider == null) {
            throw new CertificateDeviceException("Could not load device provider.");
        }
        return provider;
    }

    @Override
    public Provider loadProvider() throws CertificateDeviceException {

        LOGGER.info("Loading provider for device [{}]...", getId());

        // Only present devices load; an absent one gets "Device not present!" without the
        // configuration being read.
        if (isDevicePresent()) {

            Properties config = getConfiguration();

            // A null slot leaves the choice of slot to the subclass's stream-based loader.
            Provider provider = loadProvider(config, null);

            LOGGER.info("Loaded provider for device [{}]: [{}][{}][{}]", getId(), provider.getName(), provider.getVersion(), provider.getInfo());

           // Used only for the debug log below.
           List<Provider.Service> sorted = getProviderServices(provider);

           LOGGER.debug("Provider services: [{}]", sorted);

            return provider;
        }

        throw new CertificateDeviceException("Device not present!");
    }

    @Override
    public Provider loadProvider(Integer slot) throws CertificateDeviceException {

        LOGGER.info("Loading provider for device [{}]...", getId());

        if (isDevicePresent()) {

            Properties config = getConfiguration();

            Provider provider = loadProvider(config, slot);

            LOGGER.info("Loaded provider for device [{}]: [{}][{}][{}]", getId(), provider.getName(), provider.getVersion(), provider.getInfo());

            List<Provider.Service> sorted = getProviderServices(provider);

            LOGGER.debug("Provider services: [{}]", sorted);

            return provider;
        }

        throw new CertificateDeviceException("Device not present!");
    }

    /**
     * Returns the provider's services sorted by type and algorithm.
     */
    protected List<Provider.Service> getProviderServices(Provider provider) {
        Set<Provider.Service> services = provider.getServices();

        // Orders by the text "type.algorithm", so "KeyStore.X" sorts before "Signature.Y" by plain
        // string comparison.
        final Comparator<Provider.Service> cmp = (s1, s2) -> {
            String c1 = s1.getType() + "." + s1.getAlgorithm();
            String c2 = s2.getType() + "." + s2.getAlgorithm();
            return c1.compareTo(c2);
        };

        List<Provider.Service> sorted = services.stream().sorted(cmp).collect(Collectors.toList());
        return sorted;
    }

    protected InputStream buildConfigStream(Properties config) throws IOException {
        return buildConfigStream(config, TruePredicate.truePredicate());
    }

    public InputStream buildConfigStream(Properties config, Predicate<String> filter) throws IOException {

        StringBuilder sb = new StringBuilder();

        // Properties iterates as a Hashtable, so lines come out in no fixed order; a key or value
        // that is not a String fails the casts with ClassCastException.
        for (Map.Entry<Object, Object> entry : config.entrySet()) {
            String key = (String) entry.getKey();

            // Keys that fail the filter are left out; the one-argument overload passes a predicate
            // that accepts every key.
            if (!filter.evaluate(key)) {
                continue;
            }

            String value = (String) entry.getValue();

            // Example: key "name" with value "foo" adds the line "name=foo" followed by a newline.
            sb.append(transformConfigValue(key, value)).append("\n");
        }

        String configString = sb.toString();

        LOGGER.info("Building device config [{}]", configString);

        // Built from the builder itself, so the text read matches what was logged above.
        return new CharSequenceInputStream(sb, StandardCharsets.UTF_8);
    }

    /**
     * Subclasses override this to change how a single entry is written.
     */
    protected String transformConfigValue(String key, String value) {
        return String.format("%s=%s",key, value);
    }

    public abstract Provider loadProvider(InputStream configStream, Integer slot) throws ProviderException;

    public abstract boolean probeProvider(Provider provider) throws CertificateDeviceException;

}
