package com.elreno.project.msign.next.core.dialog.helper;

import javafx.scene.control.Alert;
import javafx.stage.Window;

/**
 * Shows JavaFX alerts on top of a dialog window. Must be called on the JavaFX application thread.
 */
public class AlertHelper {

    /**
     * Only static methods; the private constructor keeps it from being instantiated.
     */
    private AlertHelper() {
    }

    /**
     * Shows an alert owned by the given window, without waiting for it to be closed.
     *
     * @param alertType type of the alert (error, warning...)
     * @param owner     window the alert belongs to
     * @param title     title of the alert window
     * @param header    header text, or null for none
     * @param content   the message
     */
    public static void showAlert(Alert.AlertType alertType, Window owner, String title, String header, String content) {
        Alert alert = new Alert(alertType);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(content);
        // The owner must be set before show; calling initOwner on a window already shown throws
        // IllegalStateException.
        alert.initOwner(owner);
        alert.show();
    }
}
