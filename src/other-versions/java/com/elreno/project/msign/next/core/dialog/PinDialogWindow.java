package com.elreno.project.msign.next.core.dialog;

import com.elreno.project.msign.next.core.dialog.controller.PinDialogController;
import com.elreno.project.msign.next.core.service.impl.OperationServiceImpl;
import com.elreno.project.msign.next.core.util.AppProperties;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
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

/**
 * <b>PinDialogWindow</b>
 * JavaFX instantiation for PIN dialog window (GUI) creation / launch.
 */
public class PinDialogWindow extends Application {

    private static final Logger LOGGER = LoggerFactory.getLogger(PinDialogWindow.class);
    /**
     * Index of the VBox among the root's children in the loaded FXML view; changing the view
     * layout breaks this lookup.
     */
    private static final int VBOX_NODE = 1;
    /**
     * Index of the "PIN was incorrect" label inside that VBox; depends on the same FXML order.
     */
    private static final int PIN_WAS_INCORRECT_LABEL = 2;

    /**
     * Keeps the JavaFX runtime alive after the last window is closed, so the
     * PIN dialog can be shown again later.
     */
    @Override
    public void start(final Stage primaryStage) throws Exception {
        Platform.setImplicitExit(false);
    }

    /**
     * Creates a task that shows the PIN dialog and returns the entered password.
     *
     * @param attempt number of previous attempts; above zero the "PIN was incorrect" label is shown
     * @return task returning the entered password
     * @throws IOException
     *             thrown on errors loading the dialog view
     */
    public FutureTask<char[]> getPasswordDialog(final int attempt) throws IOException {
        // Building the callable loads the view immediately, so IOException surfaces here rather
        // than when the task runs.
        return new ShowPasswordDialogFutureTask(new ShowPasswordDialogCallable(attempt));
    }

    /**
     * The task still has to be run on the JavaFX application thread, since call creates and shows
     * a stage.
     */
    private final class ShowPasswordDialogFutureTask extends FutureTask<char[]> {

        public ShowPasswordDialogFutureTask(Callable<char[]> callable) {
            super(callable);
        }

    }

    private final class ShowPasswordDialogCallable implements Callable<char[]> {

        private final ResourceBundle resourceBundle = ResourceBundle
            .getBundle("bundles.msign");
        private final Parent root;
        private final Scene scene;
        private final Image icon;
        private final PinDialogController PInDialogController;

        public ShowPasswordDialogCallable(final int attempt) throws IOException {
            final FXMLLoader loader = new FXMLLoader(AppProperties.getAppProperties().getPasswordFXMLView(), resourceBundle);
            // Loaded in the constructor so load errors reach the caller of getPasswordDialog.
            root = loader.load();
            ((Node) ((VBox) root
                .getChildrenUnmodifiable().get(VBOX_NODE)).getChildren()
                .get(PIN_WAS_INCORRECT_LABEL)).setVisible(attempt > 0);
            scene = new Scene(root);
            scene.getStylesheets().add(AppProperties.getAppProperties().getCSSStyleView());
            icon = new Image(AppProperties.getAppProperties().getIcon().openStream());
            PInDialogController = (PinDialogController) loader.getController();
            // Requested before the scene is shown; the controller comes from the same loader, so
            // it is bound to this root.
            PInDialogController.focusPwd();

        }

        @Override
        public char[] call() throws Exception {
            PinStage pinStage = new PinStage();
            pinStage.setTitle(resourceBundle.getString("dialog.password.title"));
            pinStage.setResizable(false);
            pinStage.getIcons().add(icon);
            pinStage.setScene(this.scene);
            pinStage.setAlwaysOnTop(true);
            // Registered on the current operation before showing, so other code can reach the open
            // dialog.
            OperationServiceImpl.getOperationServiceImpl().getCurrentOperation().setPinStage(pinStage);
            // Returns whatever the controller holds once the stage closes, which is null on cancel
            // or close.
            return pinStage.showAndReturnPassword(PInDialogController);
        }
    }
}
