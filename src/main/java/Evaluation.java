/*
 * Shows a small non-modal evaluation-version dialog whose single button opens the vendor web page
 * through SIRfileToTable.APPLETCONTEXT, then closes the dialog.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Popup for Evaluation mode.
 */
class Evaluation extends Dialog {

  /**
   * Popup for Evaluation mode.
   */
  public Evaluation() {
    super(new Frame(), false);
    // With no layout manager, each component's place comes only from its reshape call: a
    // 160-pixel-wide column at x=20, 30 pixels apart.
    setLayout(null);
    setTitle("Sorting Table File");

    Label labelEval = new Label("Evaluation Version");
    labelEval.setAlignment(Label.CENTER);
    add(labelEval);
    labelEval.reshape(20, 30, 160, 20);

    Label labelPur = new Label("For Purchase Information");
    labelPur.setAlignment(Label.CENTER);
    add(labelPur);
    labelPur.reshape(20, 60, 160, 20);

    Button buttonWeb = new Button("Visit vendor.example");
    add(buttonWeb);
    buttonWeb.reshape(20, 90, 160, 20);

    show(true);
    resize(200, 170);
    setResizable(false);
  }

  /**
   * Event handlers.
   * @param event the <I>Event</I> to be processed
   * @return true if the event has been handled
   */
  public boolean handleEvent(Event event) {
    if(event.id == Event.WINDOW_DESTROY) {
      dispose();
    }
    // The button is the only component that sends actions, so this branch means it was pressed.
    if(event.id == Event.ACTION_EVENT) {
      try {
        SIRfileToTable.APPLETCONTEXT.showDocument(
                                         new URL("http://www.vendor.example"));
      }
      catch (MalformedURLException f) {
      }
      // The dialog is disposed whether or not the page request succeeded.
      dispose();
    }
    // Every event is reported as handled.
    return true;
  }
}
