package com.elreno.project.msign.next.core.dialog;

import com.elreno.project.msign.next.core.dialog.controller.PinDialogController;
import com.elreno.project.msign.next.core.service.impl.OperationServiceImpl;
import com.elreno.project.msign.next.core.util.AppProperties;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinDialogWindow extends Application {

    private static final Logger LOGGER = LoggerFactory.getLogger(PinDialogWindow.class);

    /**
     * Index of the VBox among the root's children in the password FXML; a layout change there
     * breaks the lookup with a cast or index error.
     */
    private static final int VBOX_NODE = 1;
    /**
     * Index of the incorrect-PIN label inside that VBox; it must match the FXML order.
     */
    private static final int PIN_WAS_INCORRECT_LABEL = 2;

    /**
     * Counted down once the JavaFX toolkit runs; the tray waits for it before it starts.
     */
    public static final CountDownLatch STARTED = new CountDownLatch(1);

    @Override
    public void start(Stage primaryStage) throws Exception {
        // Keeps the JavaFX runtime alive after the last dialog closes, so later PIN dialogs can
        // still be shown.
        Platform.setImplicitExit(false);
        STARTED.countDown();
    }

    /**
     * Create a FutureTask that shows the password dialog when run.
     *
     * @param attempt number of previous failed attempts
     * @return a password dialog callable task
     */
    public FutureTask<char[]> getPasswordDialog(int attempt) throws IOException {
        // The task loads the FXML at once in the callable's constructor, so IOException surfaces
        // here, not when the task runs.
        return new ShowPasswordDialogFutureTask(new ShowPasswordDialogCallable(attempt));
    }

    /**
     * This class defines a FutureTask which will return the password
     * entered in the dialog
     */
    private final class ShowPasswordDialogFutureTask extends FutureTask<char[]> {

        /**
         * Creates a <code>Task</code> that will execute the
         * <code>ShowPasswordDialogCallable</code> callable.
         *
         * @param callable Callable to create the dialog
         */
        public ShowPasswordDialogFutureTask(Callable<char[]> callable) {
            super(callable);
        }
    }

    /**
     * This class defines a Callable task that will return the password
     * entered in the dialog
     */
    private final class ShowPasswordDialogCallable implements Callable<char[]> {
        private final ResourceBundle resourceBundle;
        private final Parent root;
        private final Scene scene;
        private final Image icon;
        private final PinDialogController pinDialogController;

        /**
         * The attempt count only decides whether the incorrect-PIN label shows: 0 hides it, any
         * positive count shows it.
         */
        public ShowPasswordDialogCallable(int attempt) throws IOException {
            // Create resource bundle for internationalization
            resourceBundle = ResourceBundle.getBundle("bundles.msign");

            // Load fxml scene
            FXMLLoader loader = new FXMLLoader(AppProperties.getAppProperties().getPasswordFXMLView(), resourceBundle);
            root = loader.load();

            // Check what message should be shown - correct or incorrect pin
            final Node vbox = ((VBox) root.getChildrenUnmodifiable().get(VBOX_NODE));
            final Node pinWasIncorrectLabel = ((VBox) vbox).getChildren().get(PIN_WAS_INCORRECT_LABEL);
            // A negative attempt count also hides the label.
            pinWasIncorrectLabel.setVisible(attempt > 0);

            // Create scene - set style sheet
            scene = new Scene(root);
            scene.getStylesheets().add(AppProperties.getAppProperties().getCSSStyleView());

            // Get icon image
            icon = new Image(AppProperties.getAppProperties().getIcon().openStream());

            // Get controller
            pinDialogController = loader.getController();
            
            //Set Focus to Password Field
            pinDialogController.focusPwd();
        }

        /**
         * Show the dialog and return the result of the <code>PinStage.showAndReturnPassword(PinDialogController)</code>
         * method.
         *
         * @return char[] with the password
         * @throws Exception
         */
        @Override
        public char[] call() throws Exception {
            // Instantiate stage
            PinStage pinStage = new PinStage();

            // Set stage properties
            pinStage.setTitle(resourceBundle.getString("dialog.password.title"));
            pinStage.setResizable(false);
            pinStage.getIcons().add(icon);
            pinStage.setScene(scene);
            pinStage.setAlwaysOnTop(true);

            // Set the dialog to the current operation
            OperationServiceImpl.getOperationServiceImpl().getCurrentOperation().setPinStage(pinStage);

            // Show stage and return result
            return pinStage.showAndReturnPassword(pinDialogController);
        }
    }
}
