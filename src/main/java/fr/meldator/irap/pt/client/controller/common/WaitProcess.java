package fr.meldator.irap.pt.client.controller.common;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.scene.Cursor;
import javafx.scene.Node;

/**
 * Change cursor to WAIT for some time (timeout). After timeout cursor is restored.
 * Principe : Launch javaFX Worker inside a Thread to
 * - disable parent node (and its children)
 * - change cursor of the scene of the parent
 * After +- timeout in second, reput back the cursor.
 */
public class WaitProcess {

    private Thread waitThread = null;
    private Node parent;
    private int timeout;

    private static final int DEFAULT_TIMEOUT = 15;

    /**
     * Construct on the JavaFX Application Thread with a node already in a scene, since the node
     * and its scene are changed directly.
     */
    public WaitProcess(Node parent, int timeout) {
        this.parent = parent;
        this.timeout = timeout;

        Task worker = waitProcessWorker();

        worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
                // Every terminal state restores the node and the cursor.
                if (newState == Worker.State.SUCCEEDED || (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED)) {
                    endCursor();
                }
            }
        });
        // Run worker
        waitThread = new Thread(worker);
        // Starting before waitCursor is fine: Task state changes reach the listener on the FX
        // thread, after this constructor returns.
        waitThread.start();

        // disable the parent node
        waitCursor();
    }

    public WaitProcess(Node parent) {
        this(parent, DEFAULT_TIMEOUT);
    }

    /**
     * Stop before timeout the waiting process.
     */
    public void stop() {
        if (waitThread != null) {
            // Interrupting ends the sleep early; the task then succeeds and the listener restores
            // the cursor.
            waitThread.interrupt();
        }
    }

    /**
     * Creation of a javaFX Worker waiting for the timeout or an interruption.
     *
     * @return the waiting worker
     */
    private Task<Object> waitProcessWorker() {
        Task<Object> worker = new Task<Object>() {
            @Override
            protected Object call() {

                // Sleeps in 500 ms steps, so 2 * timeout steps take about timeout seconds; the
                // default 15 gives 30 steps.
                for (int i = 0; i < 2*timeout; i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interruption counts as normal completion, so the task ends SUCCEEDED,
                        // not CANCELLED.
                        return true;
                    }
                }
                return true;
            }
        };
        return worker;
    }

    /**
     * Disable the parent and show the wait cursor.
     */
    private void waitCursor() {
        parent.setDisable(true);
        parent.getScene().setCursor(Cursor.WAIT);
    }

    /**
     * Enable the parent and restore the default cursor.
     */
    private void endCursor() {
        parent.setDisable(false);
        // A null cursor lets the scene use its default cursor.
        parent.getScene().setCursor(null);
    }
}
