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

    private char[] charPassword;

    /**
     * OK button action.
     *
     * @param event
     */
    @FXML
    protected void handleOkButtonAction(ActionEvent event) {
        // Get the window
        final Window invoker = ok.getScene().getWindow();

        // An empty field shows an error and keeps the dialog open; null text also counts as empty.
        if (StringUtils.isEmpty(password.getText())) {
            // Show empty password error
            AlertHelper.showAlert(
                    Alert.AlertType.ERROR,
                    invoker,
                    resourceBundle.getString("alert.title.password.empty"),
                    null,
                    resourceBundle.getString("alert.message.password.empty"));
        } else {
            // Save inserted password and close the window
            charPassword = password.getText().toCharArray();
            close(invoker);
        }
    }

    /**
     * Cancel button action. Close the window
     *
     * @param event
     */
    @FXML
    protected void handleCancelButtonAction(ActionEvent event) {
        // Cancel leaves charPassword as it was, which stays null unless OK succeeded before on
        // this controller.
        close(ok.getScene().getWindow());
    }

    /**
     * Close the window
     * @param invoker
     */
    private void close(Window invoker) {
        // Hiding the window ends showAndWait in PinStage.
        invoker.hide();
    }

    /**
     * Initialize fxml items. Used before the scene is created
     * @param location
     * @param resources
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Save resourceBundle
        resourceBundle = resources;

        // Set appropriate logo
        logo.setImage(AppProperties.getAppProperties().getWindowsLogo());
    }

    /**
     * Sets focus to password field
     */
    public void focusPwd() {
        password.requestFocus();
    }

    /**
     * Return inserted password as a character array
     *
     * @return user inserted password
     */
    public char[] getCharPassword() {
        return charPassword;
    }
}
