/*
 * Drives the SIRfileToTable applet end to end without a browser. `start` writes the test's rows to
 * a temporary codebase folder. It then serves the applet's parameters, codebase and applet context
 * from a single dynamic proxy, and runs `init` and `start` on the event thread inside an
 * undisplayed Frame. The tests then click header buttons, move scrollbars, press popup buttons and
 * call helpers directly, checking the applet's public arrays and totals. `closeWindows` disposes
 * every window after each test so popups never leak between tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applet's jobs, run the way its host runs them: the applet in a sized
 * Frame, its parameters and codebase handed in by an AppletStub.
 */
public class SIRfileToTableTest {
  /**
   * Fresh folder per test; its URL serves as both codebase and document base.
   */
  @Rule public TemporaryFolder codebase = new TemporaryFolder();

  /**
   * Tests put overrides here before calling `start`; `start` only fills keys still absent.
   */
  Map<String, String> params = new HashMap<>();
  /**
   * Records the last URL passed to `showDocument`, so tests can see which page the applet asked
   * the host to open.
   */
  URL shownDocument;

  @After
  public void closeWindows() throws Exception {
    // Disposing every window, popups included, keeps `popup()` from finding a window left over
    // from an earlier test.
    onEdt(() -> {
      for (Window w : Window.getWindows()) w.dispose();
    });
  }

  /** The host's part: a stub and context over the params map and the codebase folder. */
  SIRfileToTable start(int width, int height, String... lines) throws Exception {
    File dir = codebase.getRoot();
    // Each vararg string becomes one line of the data file named by `FileLocation`.
    Files.write(new File(dir, "data.txt").toPath(), Arrays.asList(lines));
    // The path is relative to the working directory, so tests must run from the project root. The
    // copy puts the image in the codebase, where `getImage` calls will resolve it.
    Files.copy(Paths.get("web/SORT1.gif"), new File(dir, "SORT1.gif").toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    URL base = dir.toURI().toURL();
    // One proxy implements both interfaces, and `getAppletContext` returns the proxy itself.
    // Context calls such as `showDocument` therefore land in this handler. Any method not listed
    // returns null.
    Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getParameter": return params.get(args[0]);
            case "getCodeBase": case "getDocumentBase": return base;
            case "getAppletContext": return proxy;
            case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
            case "showDocument": shownDocument = (URL) args[0]; return null;
            case "isActive": return true;
            default: return null;
          }
        });
    params.putIfAbsent("FileLocation", "data.txt");
    params.putIfAbsent("Delimiter", ",");
    SIRfileToTable applet = new SIRfileToTable();
    applet.setStub((AppletStub) host);
    onEdt(() -> {
      Frame frame = new Frame();
      frame.setLayout(null);
      frame.add(applet);
      applet.setBounds(0, 0, width, height);
      // `addNotify` makes the frame and applet displayable without showing them, before `init` and
      // `start` run in the same order a host uses.
      frame.addNotify();
      applet.init();
      applet.start();
    });
    return applet;
  }

  /**
   * Blocks until the action finishes on the event thread, so assertions made afterwards see its
   * effects.
   */
  static void onEdt(Runnable action) throws Exception {
    EventQueue.invokeAndWait(action);
  }

  /** Presses and releases the mouse on the up (or down) button that paint() draws for a column. */
  static void clickSortButton(SIRfileToTable applet, int col, boolean up) throws Exception {
    // The starting x depends on `vscroll`. Widths of the columns from `Firstcol` up to `col` are
    // then added, so the target column must be scrolled into view.
    int x = (applet.vscroll == 1) ? 16 : 2;
    for (int c = applet.Firstcol; c < col; c++) x += applet.Cwidth[c];
    int xc = x + (up ? 3 : 20) + 7;
    int yc = applet.Tinset - 8;
    onEdt(() -> {
      applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, xc, yc, 1, false));
      applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_RELEASED, 0, 0, xc, yc, 1, false));
    });
  }

  static Evaluation popup() {
    for (Window w : Window.getWindows())
      if (w instanceof Evaluation && w.isShowing()) return (Evaluation) w;
    return null;
  }

  /**
   * `Etext` rows may be longer than the loaded data, so the copy is cut to `maxRows` entries.
   */
  static String[] column(SIRfileToTable applet, int col) {
    return Arrays.copyOf(applet.Etext[col], applet.maxRows);
  }

  @Test
  public void showsTheReportWithRoundedTotals() throws Exception {
    params.put("nColumns", "3");
    params.put("COL1", "Name|2|100");
    params.put("COL2", "Amount|0|80");
    params.put("COL3", "Qty|1|60");
    params.put("maxRows", "5");
    params.put("Decplaces", "2");
    params.put("LNcolor", "2");
    // `maxRows` is 5, so the sixth line is never loaded. Short lines fill their missing cells with
    // a single space. The declared-0 column sums to 1.105 + 2.2 + 3.3 + 4.4 = 11.005, and with 2
    // places `makelabel` rounds that to "11.01". The other columns stay at 0.
    SIRfileToTable applet = start(300, 200,
        "b,1.105,3", "A,2.2,1", "c,3.3", "D,4.4,2", "F", "E,100,9");

    assertEquals(5, applet.maxRows);
    assertArrayEquals(new String[] {"b", "A", "c", "D", "F"}, column(applet, 0));
    assertArrayEquals(new String[] {"3", "1", " ", "2", " "}, column(applet, 2));
    assertEquals(11.005, applet.Ctotal[1], 1e-4);
    assertEquals(0.0, applet.Ctotal[0], 0.0);
    assertEquals(0.0, applet.Ctotal[2], 0.0);
    assertEquals("11.01", applet.makelabel(applet.Ctotal[1]));

    BufferedImage screen = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
    onEdt(() -> applet.paint(screen.getGraphics()));
    assertEquals(300, applet.buffer.getWidth(null));
    assertEquals(200, applet.buffer.getHeight(null));
    // After `paint`, the off-screen buffer matches the applet's 300×200 size, and the pixel at the
    // origin is black.
    assertEquals(0x000000, screen.getRGB(0, 0) & 0xFFFFFF);

    params.put("FileLocation", "missing.txt");
    // With an unreadable file no rows load, and `paint` must still complete.
    SIRfileToTable noFile = start(300, 200, "b,1,3");
    assertEquals(0, noFile.maxRows);
    onEdt(() -> noFile.paint(screen.getGraphics()));
  }

  @Test
  public void headerButtonsSortWholeRows() throws Exception {
    params.put("nColumns", "2");
    params.put("COL1", "Name|2|100");
    params.put("COL2", "Qty|1|60");
    params.put("maxRows", "10");
    SIRfileToTable applet = start(300, 300, "bob,10", "Dee,9", "Al,100", "Eve", "carl,25");

    // Ascending on the numeric column puts the blank first, then compares values as numbers: 9,
    // 10, 25, 100. The names travel with their rows.
    clickSortButton(applet, 1, true);
    assertArrayEquals(new String[] {" ", "9", "10", "25", "100"}, column(applet, 1));
    assertArrayEquals(new String[] {"Eve", "Dee", "bob", "carl", "Al"}, column(applet, 0));

    // Descending on the name column ignores case: Eve, Dee, carl, bob, Al. The Qty cells follow
    // their rows.
    clickSortButton(applet, 0, false);
    assertArrayEquals(new String[] {"Eve", "Dee", "carl", "bob", "Al"}, column(applet, 0));
    assertArrayEquals(new String[] {" ", "9", "25", "10", "100"}, column(applet, 1));
    assertEquals(0, applet.CUsort[1] + applet.CDsort[0]);
  }

  @Test
  public void scrollbarsMoveFirstRowAndColumn() throws Exception {
    params.put("nColumns", "4");
    for (int c = 1; c <= 4; c++) params.put("COL" + c, "C" + c + "|1|80");
    params.put("maxRows", "50");
    String[] rows = new String[10];
    for (int r = 0; r < rows.length; r++) rows[r] = r + "," + r + "," + r + "," + r;
    // Four 80-pixel columns exceed the 200-pixel width, and ten rows exceed the height, so both
    // scrollbars are expected.
    SIRfileToTable applet = start(200, 140, rows);

    assertNotNull(applet.vscrollbar);
    assertNotNull(applet.hscrollbar);
    onEdt(() -> {
      // `setValue` alone fires no `AdjustmentEvent`, so the event is dispatched explicitly to
      // reach the applet's listener.
      applet.vscrollbar.setValue(3);
      applet.vscrollbar.dispatchEvent(new AdjustmentEvent(applet.vscrollbar,
          AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 3));
    });
    assertEquals(3, applet.currRow);
    onEdt(() -> {
      applet.hscrollbar.setValue(2);
      applet.hscrollbar.dispatchEvent(new AdjustmentEvent(applet.hscrollbar,
          AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.UNIT_INCREMENT, 2));
    });
    assertEquals(2, applet.Firstcol);
  }

  @Test
  public void evaluationPopupShowsVendorPageAndCloses() throws Exception {
    start(300, 200, "1");
    Evaluation eval = popup();
    assertNotNull(eval);
    // The visit button is the popup's third component. Pressing it should request the page and
    // dispose the popup.
    Button visit = (Button) eval.getComponent(2);
    onEdt(() -> visit.dispatchEvent(
        new ActionEvent(visit, ActionEvent.ACTION_PERFORMED, visit.getLabel())));
    assertEquals(new URL("http://www.vendor.example"), shownDocument);
    assertFalse(eval.isDisplayable());

    start(300, 200, "1");
    Evaluation again = popup();
    // A window-closing event alone must dispose the popup, leaving no showing Evaluation window.
    onEdt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
    assertFalse(again.isDisplayable());
    assertNull(popup());
  }

  @Test
  public void parametersFallBackToDefaultsAndClampToBounds() throws Exception {
    params.put("maxRows", "123456");
    params.put("Decplaces", "-3");
    SIRfileToTable applet = start(300, 200, "1");
    // 123456 clamps to the upper bound 99999, and -3 clamps to the lower bound 0. Missing names
    // fall back to the given default.
    assertEquals(99999, applet.parmgetint("maxRows", 1, 1, 99999));
    assertEquals(0, applet.parmgetint("Decplaces", 0, 0, 10));
    assertEquals(7, applet.parmgetint("missing", 7, 1, 10));
    assertEquals("dflt", applet.parmgetstr("missing", "dflt"));
  }

  @Test
  public void totalsRoundToDecimalPlaces() {
    SIRfileToTable applet = new SIRfileToTable();
    applet.Decplaces = 0;
    // With 0 places, 1234.567 rounds to "1235". With 2 places, 3.14159 gives "3.14", while 2.0
    // prints as "2.0", not padded to two digits.
    assertEquals("1235", applet.makelabel(1234.567));
    applet.Decplaces = 2;
    assertEquals("3.14", applet.makelabel(3.14159));
    assertEquals("2.0", applet.makelabel(2.0));
  }
}
