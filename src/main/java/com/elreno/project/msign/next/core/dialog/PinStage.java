package com.elreno.project.msign.next.core.dialog;

import com.elreno.project.msign.next.core.dialog.controller.PinDialogController;

import javafx.stage.Stage;

public class PinStage extends Stage {

    /**
     * Show the dialog and return the password that was inserted.
     *
     * @param pinDialogController
     * @return char[] with the password
     */
    public char[] showAndReturnPassword(PinDialogController pinDialogController) {
        // Blocks until the window is hidden by OK or Cancel.
        super.showAndWait();
        // Null when the dialog was cancelled or closed without a valid OK.
        return pinDialogController.getCharPassword();
    }
}
