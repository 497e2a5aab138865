/*
 * Backs the PIN dialog view: the FXML loader injects the annotated controls and then calls
 * initialize, which keeps the resource bundle for the alert texts and sets the logo. OK with an
 * empty field shows an error alert and leaves the window open; otherwise the text is copied into a
 * char array and the window is hidden. Cancel only hides the window.
 */
package com.elreno.project.msign.next.core.dialog.controller;

import com.elreno.project.msign.next.core.dialog.helper.AlertHelper;
import com.elreno.project.msign.next.core.util.AppProperties;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.image.ImageView;
import javafx.stage.Window;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>PinDialogController</b>
 * Allows JavaFX interact with Pin Dialog GUI.
 */
public class PinDialogController implements Initializable {

    private ResourceBundle resourceBundle;
    @FXML
    private Button ok;
    @FXML
    private Button cancel;
    @FXML
    private Label passwordPrompt;
    @FXML
    private PasswordField password;
    @FXML
    private ImageView logo;
    /**
     * Stays null until OK is pressed with non-empty text, so a cancelled dialog yields null from
     * getCharPassword.
     */
    private char[] charPassword;

    @FXML
    protected void handleOkButtonAction(final ActionEvent event) {
        final Window invoker = ok.getScene().getWindow();
        if (StringUtils.isEmpty(password.getText())) {
            AlertHelper.showAlert(Alert.AlertType.ERROR, invoker, resourceBundle.getString("alert.title.password.empty"),
                null, resourceBundle.getString("alert.message.password.empty"));
        } else {
            charPassword = password.getText().toCharArray();
            close(invoker);
        }
    }

    @FXML
    protected void handleCancelButtonAction(final ActionEvent event) {
        // The window is reached through the OK button's scene, which both buttons share.
        final Window invoker = ok.getScene().getWindow();
        close(invoker);
    }

    private void close(final Window invoker) {
        invoker.hide();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        resourceBundle = resources;
        this.logo.setImage(AppProperties.getAppProperties().getWindowsLogo());
    }

    public void focusPwd() {

        this.password.requestFocus();
    }

    public char[] getCharPassword() {
        return charPassword;
    }
}
