package com.elreno.project.msign.next.common.device.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;

public class KeyStoreStreamBuilder extends KeyStore.Builder {

    protected static final int MAX_CALLBACK_TRIES = 3;

    private String type;
    private Provider provider;
    private InputStream inputStream;
    private KeyStore.ProtectionParameter protection;
    private KeyStore.ProtectionParameter keyProtection;
    private AccessControlContext context;
    private KeyStore keyStore;
    private Throwable oldException;

    KeyStoreStreamBuilder(String type, Provider provider, InputStream inputStream, KeyStore.ProtectionParameter protection, AccessControlContext context) {
        this.type = type;
        this.provider = provider;
        this.inputStream = inputStream;
        this.protection = protection;
        this.context = context;
    }

    @Override
    public KeyStore getKeyStore() throws KeyStoreException {
        if (this.keyStore != null) {
            return this.keyStore;
        } else if (this.oldException != null) {
            throw new KeyStoreException("Previous KeyStore instantiation failed", this.oldException);
        } else {
            PrivilegedExceptionAction<KeyStore> action = new PrivilegedExceptionAction<KeyStore>() {
                public KeyStore run() throws Exception {
                    if (!(KeyStoreStreamBuilder.this.protection instanceof KeyStore.CallbackHandlerProtection)) {
                        return this.loadKeyStore();
                    } else {
                        byte[] data = KeyStoreStreamBuilder.this.inputStream.readAllBytes();
                        int tries = 0;

                        // retry while the entered password turns out to be wrong
                        do {
                            ++tries;
                            KeyStoreStreamBuilder.this.inputStream = new ByteArrayInputStream(data);

                            try {
                                return this.loadKeyStore();
                            } catch (IOException e) {
                                if (tries < MAX_CALLBACK_TRIES && e.getCause() instanceof UnrecoverableKeyException) {
                                    continue;
                                }

                                throw e;
                            }
                        } while (true);
                    }
                }

                public KeyStore loadKeyStore() throws Exception {
                    KeyStore ks;
                    if (KeyStoreStreamBuilder.this.provider == null) {
                        ks = KeyStore.getInstance(KeyStoreStreamBuilder.this.type);
                    } else {
                        ks = KeyStore.getInstance(KeyStoreStreamBuilder.this.type, KeyStoreStreamBuilder.this.provider);
                    }

                    char[] password = null;

                    try {
                        if (KeyStoreStreamBuilder.this.protection instanceof KeyStore.PasswordProtection) {
                            password = ((KeyStore.PasswordProtection) KeyStoreStreamBuilder.this.protection).getPassword();
                            KeyStoreStreamBuilder.this.keyProtection = KeyStoreStreamBuilder.this.protection;
                        } else {
                            CallbackHandler handler = ((KeyStore.CallbackHandlerProtection) KeyStoreStreamBuilder.this.protection).getCallbackHandler();
                            PasswordCallback callback = KeyStoreStreamBuilder.this.buildPasswordCallback(KeyStoreStreamBuilder.this.protection);
                            handler.handle(new Callback[]{callback});
                            password = callback.getPassword();
                            if (password == null) {
                                throw new KeyStoreException("No password provided");
                            }

                            callback.clearPassword();
                            KeyStoreStreamBuilder.this.keyProtection = new KeyStore.PasswordProtection(password);
                        }

                        ks.load(KeyStoreStreamBuilder.this.inputStream, password);
                        return ks;
                    } finally {
                        if (password != null && !(KeyStoreStreamBuilder.this.protection instanceof KeyStore.PasswordProtection)) {
                            Arrays.fill(password, '\u0000');
                        }

                    }
                }
            };

            try {
                this.keyStore = AccessController.doPrivileged(action, this.context);
                return this.keyStore;
            } catch (PrivilegedActionException e) {
                this.oldException = e.getCause();
                throw new KeyStoreException("KeyStore instantiation failed", this.oldException);
            }
        }
    }

    @Override
    public KeyStore.ProtectionParameter getProtectionParameter(String alias) throws KeyStoreException {
        assert alias != null;
        if (this.keyStore == null) {
            throw new IllegalStateException("getKeyStore() must be called first");
        } else {
            return this.keyProtection;
        }
    }

    public static KeyStore.Builder newInstance(String type, Provider provider, InputStream inputStream, KeyStore.ProtectionParameter protection) {
        assert type != null : "Null type";

        assert provider != null : "Null provider";

        assert inputStream != null : "Null input stream";

        assert protection != null : "Null protection parameter";

        return new KeyStoreStreamBuilder(type, provider, inputStream, protection, AccessController.getContext());
    }

    protected PasswordCallback buildPasswordCallback(KeyStore.ProtectionParameter protection) {
        return (protection instanceof PasswordCallbackHandlerProtection ? ((PasswordCallbackHandlerProtection) protection).getCallback() : new PasswordCallback("Password for keystore ", false));
    }

}
