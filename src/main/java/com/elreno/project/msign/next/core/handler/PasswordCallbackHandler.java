/*
 * Fills a PasswordCallback with a PIN for the current operation. If the operation already stores a
 * non-empty password, that is reused; otherwise the user is asked through a JavaFX dialog. Before
 * the dialog opens, every operation's open PIN stage is asked to close. The dialog task runs on
 * the FX thread while the caller blocks on its result. An empty or null answer clears the stored
 * password and is reported as an IOException wrapping UserCancelException.
 */
package com.elreno.project.msign.next.core.handler;

import com.elreno.project.msign.next.core.dialog.PinDialogWindowInitializer;
import com.elreno.project.msign.next.core.exception.PinRequestException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.impl.OperationServiceImpl;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.event.Event;
import javafx.stage.WindowEvent;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordCallbackHandler extends BaseCallbackHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordCallbackHandler.class);

    @Override
    public void handle(final Callback callback) throws UnsupportedCallbackException, IOException {
        LOGGER.info("@PasswordCallbackHandler get password");

        // The cast throws ClassCastException for any callback that is not a PasswordCallback.
        final PasswordCallback pinCallback = (PasswordCallback) callback;

        Operation currentOperation = OperationServiceImpl.getOperationServiceImpl().getCurrentOperation();

        // A cached, non-empty password short-circuits the method, so no dialog is shown and the
        // attempt count is not read.
        if (currentOperation.getPassword() != null && currentOperation.getPassword().length > 0) {
            pinCallback.setPassword(currentOperation.getPassword());
            return;
        }
        // The close requests are posted with runLater before the dialog task. JavaFX runs posted
        // runnables in order, so old stages close before the new dialog shows.
        closeAllPinDialog();

        FutureTask<char[]> showPasswordDialogFutureTask = PinDialogWindowInitializer.PinDialogWindowInitializer()
                .getPinDialogWindow().getPasswordDialog(currentOperation.getAttempts());

        javafx.application.Platform.runLater(showPasswordDialogFutureTask);

        char[] pin = null;
        try {
            // This blocks until the FX thread runs the task. Calling handle on the FX thread
            // itself would therefore wait forever, because the task is queued behind the current
            // work.
            pin = showPasswordDialogFutureTask.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new PinRequestException("Can't retrieve password.", e);
        }

        // An empty array counts as cancel, just like null. The cached password is cleared so the
        // next request asks again.
        if (Objects.isNull(pin) || pin.length == 0) {
            currentOperation.setPassword(null);
            throw new IOException(new UserCancelException());
        }
        currentOperation.setPassword(pin);
        pinCallback.setPassword(pin);
    }

    private void closeAllPinDialog() {
        for (final Operation operation : OperationServiceImpl.getOperationServiceImpl().getAllOperations()) {
            closePinDialog(operation);
        }
    }

    private void closePinDialog(final Operation operation) {
        javafx.application.Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (Objects.isNull(operation) || Objects.isNull(operation.getPinStage())) {
                    return;
                }

                LOGGER.info("Close opened dialog window");

                // Closing is done by firing a WINDOW_CLOSE_REQUEST at the stage. The reference is
                // then cleared so later close passes skip this operation.
                Event.fireEvent(operation.getPinStage(), new WindowEvent(operation.getPinStage(),
                        WindowEvent.WINDOW_CLOSE_REQUEST));

                operation.setPinStage(null);
            }
        });
    }
}
