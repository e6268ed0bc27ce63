/*
 * Reads a delimited text file named by applet parameters and shows it as a table with a centred
 * title, a header row with sort arrows, a window of data rows and a totals row. init reads the
 * parameters, builds fonts, colors and column settings, loads the rows through makerows, then
 * sizes the insets and adds a scrollbar wherever the table does not fit. paint redraws the whole
 * table into an offscreen image, starting at the row currRow and the column Firstcol, which
 * handleEvent takes from the scrollbars. A mouse press in the header band marks a sort arrow, and
 * the release sorts the rows by that column and clears the mark. Counters such as i, j, x and y
 * are shared fields rather than locals, so their values do not survive a call to another method
 * that also uses them.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * SIRfile Applet displays tabular reports with header row and vertical 
 * scroll bar.
 *
 */
public class SIRfileToTable extends Applet
     implements MouseMotionListener, MouseListener {
  /**
   * Built in init from FileLocation, relative to the code base; makerows opens it.
   */
  URL fileURL;
  /**
   * i, j, x and y are scratch values reused by init, paint, the mouse handlers and makerows.
   */
  int First, Width, Height, x, y, i, j, twidth, theight, TableWidth;
  /**
   * ndisprows is how many data rows fit vertically; LastRow is the exclusive end of the rows
   * drawn; the four insets are returned by insets().
   */
  int ndisprows, ndispcols, Firstcol, LastRow, Linset, Rinset, Tinset, Binset;
  /**
   * currRow is the first data row shown; hscroll and vscroll become 1 once the matching scrollbar
   * exists, and paint then shifts columns right to clear the West scrollbar.
   */
  int currRow, hscroll, vscroll;
  String tempstr, Title, Delimiter, FileLocation;
  /**
   * Color and font settings are 1-based parameters that init turns into 0-based indexes into
   * SColors and SFonts.
   */
  int TitleFont, nFonts, nColors, BGcolor, LNcolor;
  int TXTcolor, TXTfont, BrdrColor, BrdrWidth;
  int CellBGcolor, CellTXTcolor, maxRows, nColumns;
  int Cellfont, Colfont, Decplaces;

  /**
   * Per-column arrays indexed by column number; CUsort and CDsort hold 0 or 1 and select the
   * normal or held arrow image.
   */
  int Fontsize, Ctype[], Cwidth[], CUsort[], CDsort[];
  int CBGcolor[], CTXTcolor[];
  /**
   * Ctotal holds the sums for type-0 columns; during Nsort, Esort holds the numeric key of each
   * row in the current row order.
   */
  double Ctotal[], Esort[], Ddummy;
  String Chead[], CT, RT;
  /**
   * Etext is column-major, Etext[column][row], so moving a row means moving one entry in every
   * column.
   */
  String Etext[][], Fonttype, Fontstyle, FT, SC, Dummy, DummyA[];
  Scrollbar vscrollbar, hscrollbar;
  Panel panel1, panel2, panel3;
  Image Upsort[], Downsort[], srtimage;
  Font SFonts[];
  StringTokenizer st;
  Color SColors[];
  FontMetrics fontMetrics;
  
  /**
   * Init Applet
   */
  public void init() {
	APPLETCONTEXT = getAppletContext();
	new Evaluation();
    addMouseMotionListener(this);
    addMouseListener(this);
    // read parameters.
    nFonts = parmgetint("nFonts",1,1,99);
    // nFonts and nColors are read first because the index parameters below use them as their upper
    // bound and, for some, as their default.
    nColors = parmgetint("nColors",2,2,99);

    BGcolor = parmgetint("BGcolor",1,1,nColors);
    LNcolor = parmgetint("LNcolor",1,1,nColors);
    TXTcolor = parmgetint("TXTcolor",nColors-1,1,nColors);
    TXTfont = parmgetint("TXTfont",nFonts-1,1,nFonts);
    BrdrColor = parmgetint("BrdrColor",nColors-1,1,nColors);
    // The default 0 lies below the minimum of 1, so a missing BrdrWidth is clamped to 1 by
    // parmgetint.
    BrdrWidth = parmgetint("BrdrWidth",0,1,99);

    nColumns = parmgetint("nColumns",1,1,99);
    maxRows = parmgetint("maxRows",1,1,99999);
    
    TitleFont = parmgetint("TitleFont",1,1,nFonts);

    CellBGcolor = parmgetint("CellBGcolor",nColors-1,1,nColors);
    CellTXTcolor = parmgetint("CellTXTcolor",1,1,nColors);

    Cellfont = parmgetint("Cellfont",1,1,nFonts);
    Colfont = parmgetint("Colfont",1,1,nFonts);
    // Decplaces sets the digits after the decimal point that makelabel keeps in the totals row.
    Decplaces = parmgetint("Decplaces",0,0,10);
    Title = parmgetstr("Title", " ");
    Delimiter = parmgetstr("Delimiter", " ");
    FileLocation = parmgetstr("FileLocation", " ");
    
    // If the URL cannot be built, only a message is printed and fileURL keeps its previous value.
    try { fileURL = new URL(this.getCodeBase(), FileLocation); }
    catch (MalformedURLException e)
      { System.out.println("Bad URL for File Location : "+fileURL); }

    
    // adjust for java array subscript offset
    BGcolor--;
    TXTcolor--;
    TXTfont--;
    BrdrColor--;
    TitleFont--;
    LNcolor--;
    CellBGcolor--;
    CellTXTcolor--;
    Cellfont--;
    Colfont--;
    //
    Width = getSize().width;
    // Width and Height are taken once here; paint and all the layout arithmetic use these saved
    // values.
    Height = getSize().height;
    //

    //set fonts
    SFonts = new Font[nFonts];
    // Each FONTn parameter reads "name|style|size", where style is N, B, I, BI or IB;
    // "Courier|B|14" gives bold 14-point Courier, and a missing token falls back to Courier, plain
    // or 12.
    for (i=0;i<nFonts;i++) {
      FT = parmgetstr("FONT"+(i+1), "Courier|N|12");
      st = new StringTokenizer(FT, "|");
      if (st.hasMoreTokens()) Fonttype = st.nextToken();
      else Fonttype = "Courier";
      if (st.hasMoreTokens()) Fontstyle = st.nextToken();
      else Fontstyle = "N";
      if (st.hasMoreTokens()) 
        Fontsize = Math.abs(Integer.parseInt(st.nextToken()));
      else Fontsize = 12;
      if (Fontstyle.equals("B")) 
        SFonts[i] = new Font(Fonttype,Font.BOLD,Fontsize);
      else if (Fontstyle.equals("I")) 
        SFonts[i] = new Font(Fonttype,Font.ITALIC,Fontsize);
      else if (Fontstyle.equals("BI")||Fontstyle.equals("IB")) 
        SFonts[i] = new Font(Fonttype,(Font.BOLD+Font.ITALIC),Fontsize);
      else SFonts[i] = new Font(Fonttype,Font.PLAIN,Fontsize);
    }
    
    //set colors
    SColors = new Color[nColors];
    // Each Colorn parameter reads "r|g|b" and needs all three numbers; if it is missing, Color1
    // becomes white and every other color black.
    for (i = 0;i<nColors;i++) {
      SC = getParameter("Color"+(i+1));
      if (SC == null) {
        if (i == 0) SC = "255|255|255";
        else SC = "0|0|0";
      }
      st = new StringTokenizer(SC, "|");
      SColors[i] = new Color(
	    Math.abs(Integer.parseInt(st.nextToken())),
		Math.abs(Integer.parseInt(st.nextToken())),
		Math.abs(Integer.parseInt(st.nextToken())));

    }

    // Set column attributes.
    Chead = new String[nColumns]; Ctype = new int[nColumns];
    Cwidth = new int[nColumns];Ctotal = new double[nColumns]; 
    CBGcolor = new int[nColumns]; CTXTcolor = new int[nColumns];
    CUsort = new int[nColumns]; CDsort = new int[nColumns];

    // Each COLn parameter reads "heading|type|width|bg|text"; the color numbers are 1-based and
    // become abs(n-1), so 3 gives index 2 and 0 gives index 1.
    for(i=0;i<nColumns;i++) {
      CT = parmgetstr("COL"+(i+1), " |0|0");
      st = new StringTokenizer(CT, "|");
      // Get column heading
      if (st.hasMoreTokens()) Chead[i] = st.nextToken();
      else Chead[i] = " ";
      // Get column type: 0 numeric with total, 1 numeric, 2 text
      if (st.hasMoreTokens()) Ctype[i] = Math.abs(Integer.parseInt(st.nextToken()));
      else Ctype[i] = 0;
      // Get column width
      if (st.hasMoreTokens()) Cwidth[i] = Math.abs(Integer.parseInt(st.nextToken()));
      else Cwidth[i] = 0;
      // Get column background color
      if (st.hasMoreTokens()) CBGcolor[i] = Math.abs(Integer.parseInt(st.nextToken())-1);
      else CBGcolor[i] = 0;
      // Get column text color
      if (st.hasMoreTokens()) CTXTcolor[i] = Math.abs(Integer.parseInt(st.nextToken())-1);
      else CTXTcolor[i] = 0;
      // Adjust column type
      if (Ctype[i] > 2) Ctype[i] = 2;
      if (Ctype[i] < 0) Ctype[i] = 0;
      Ctotal[i] = 0.0;
      CUsort[i] = 0; CDsort[i] = 0;
      // TableWidth adds up the column widths and is then capped at Width-20.
      TableWidth += Cwidth[i];
    }
    if (TableWidth > Width-20) TableWidth = Width-20;


    // To limit storage of text, create arrays sized to defaults 
    Etext = new String[nColumns][maxRows];
    // Both arrays are sized for maxRows before reading; makerows then lowers maxRows to the number
    // of rows actually stored.
    Esort = new double[maxRows];
    DummyA = new String[nColumns];
    // makerows must run after Ctype and Ctotal are set, since it adds each type-0 cell into Ctotal
    // while reading.
    try { makerows(); } catch(IOException e) {  }
    Upsort = new Image[2]; Downsort = new Image[2];
    // The sort image is cut into four 15x15 tiles: the left column holds up arrows, the right
    // column down arrows, the top row is index 0 (normal) and the bottom row is index 1 (held).
    srtimage = this.getImage(this.getCodeBase(),"SORT1.gif");
    Upsort[0] = createImage(new FilteredImageSource(srtimage.getSource(),
                                  new CropImageFilter(0,0,15,15)));
    Downsort[0] = createImage(new FilteredImageSource(srtimage.getSource(),
                                  new CropImageFilter(15,0,15,15)));
    Upsort[1] = createImage(new FilteredImageSource(srtimage.getSource(),
                                  new CropImageFilter(0,15,15,15)));
    Downsort[1] = createImage(new FilteredImageSource(srtimage.getSource(),
                                  new CropImageFilter(15,15,15,15)));
                             
    Linset = 2;
    // set top inset to make room for title row.
    fontMetrics = getFontMetrics(SFonts[TitleFont]);
    // Tinset sets where the data rows begin, and mousePressed treats the 15 pixels above it as the
    // band that holds the sort buttons.
    Tinset = fontMetrics.getHeight()+40+9;
    
    fontMetrics = getFontMetrics(SFonts[Colfont]);
    
    Binset = 2;
    Rinset = 2; //inset for scrollbar
    // calculate number of display rows based on font height
    fontMetrics = getFontMetrics(SFonts[Cellfont]);
    // For example, with Height 400, Tinset 70, Binset 2 and a cell font 15 pixels high,
    // (400-70-2-15-15)/15 = 19 rows.
    ndisprows = (Height - Tinset - Binset - 15 - fontMetrics.getHeight())/fontMetrics.getHeight();
    // Create Panel and scrollbar
    setLayout(new BorderLayout());

    // Display horizontal scrollbar if number of columns won't fit on display
    x = 25;
    i = Firstcol;
    // Counts the columns that fit completely, starting at x=25; with Width 300, Rinset 2 and
    // widths of 100, x grows 25→125→225 and stops before 325, so ndispcols=2.
    while ((i < nColumns)&&(x+Cwidth[i] < (Width-Rinset+1)))
      x += Cwidth[i++];
    ndispcols = i;
    if (nColumns > ndispcols) {
      // With a visible amount of 1 and a maximum of nColumns, the values run from 0 to nColumns-1
      // and become Firstcol.
      hscrollbar = new Scrollbar(Scrollbar.HORIZONTAL,
                                0,1,0,nColumns);
      hscrollbar.setPageIncrement(1);
      add("South",hscrollbar);
      hscroll = 1;
    }
    // Display vertical scrollbar if number of rows won't fit on display 
    if (maxRows > ndisprows) {
      // maxRows here is the count makerows actually read; with 50 rows and 19 shown, the maximum
      // is 32, the values run 0..31, and currRow 31 shows rows 31 to 49.
      vscrollbar = new Scrollbar(Scrollbar.VERTICAL,
                                0,1,0,maxRows - ndisprows + 1);
      vscrollbar.setPageIncrement(1);
      add("West",vscrollbar);
      vscroll = 1;
    }

  }
  /**
   * Insets
   */
  public Insets insets() {
    // The layout places the scrollbars inside these margins, so the top margin keeps them clear of
    // the title and header.
    return new Insets(Tinset,Linset,Binset,Rinset);
  }

  public void start() {
  }

  /**
   * Calls paint without clearing first; paint covers the whole area with its offscreen image, so
   * clearing would only cause flicker.
   */
  public void update(Graphics g) {
    paint(g);
  }
  

  /** 
   * Paint Applet method for full screen
   */
  public void paint(Graphics g) {
    y = 0;
    // set up to write offscreen
    buffer = createImage(Width,Height);
    pad = buffer.getGraphics();    
    
    // draw background
    pad.setColor(SColors[BGcolor]);
    pad.fillRect(0,0,Width,Height);
    
    // draw border
    pad.setColor(SColors[BrdrColor]);
    // Each pass draws a rectangle one pixel further in, building a border BrdrWidth pixels thick.
    for (i=0;i<BrdrWidth;i++)
      pad.drawRect(i,i,Width-1-2*i,Height-1-2*i);

    // draw title
    pad.setColor(SColors[TXTcolor]);
    pad.setFont(SFonts[TitleFont]);
	fontMetrics = getFontMetrics(SFonts[TitleFont]);
    theight = fontMetrics.getHeight();
    twidth = fontMetrics.stringWidth(Title);
    // Centres the title; with Width 300 and a title 100 pixels wide it starts at x=100, with its
    // baseline one font height down.
    pad.drawString(Title,(Width-twidth)/2,theight);
	y += theight;

    // draw background
    pad.setColor(SColors[CellBGcolor]);
    pad.fillRect(2,y+30+2-theight,Width-4,Height-Binset-y+30-theight);

    // write Column headers
    pad.setFont(SFonts[Colfont]);
	fontMetrics = getFontMetrics(SFonts[Colfont]);
    theight = fontMetrics.getHeight();
    twidth = fontMetrics.stringWidth(Title);
    y += 30;
    if (vscroll == 1) x = 16;
    else x = 2;
    i = Firstcol;
    // Draws every column from Firstcol that fits fully; the branch after the loop draws one more
    // column cut off at the right edge, or, if none is left, fills the rest with the last column's
    // background.
    while ((i < nColumns)&&(x+Cwidth[i] < (Width-Rinset+1))) {
      // Draw header background
      pad.setColor(SColors[CBGcolor[i]]);
      pad.fillRect(x,y-theight,Cwidth[i],theight+19);
      // Draw border
      pad.setColor(SColors[LNcolor]);
      pad.drawRect(x,y-theight,Cwidth[i],theight+19);
      // Draw heading text
      pad.setColor(SColors[CTXTcolor[i]]);
      pad.drawString(Chead[i],x+4,y-(theight/4));
      // Draw sort buttons on header
      pad.drawImage(Upsort[CUsort[i]],x+3,y+2,this);
      pad.drawImage(Downsort[CDsort[i]],x+20,y+2,this);
      x += Cwidth[i];
      i++;
    }
    if (i < nColumns) {
      // Draw header background
      pad.setColor(SColors[CBGcolor[i]]);
      pad.fillRect(x,y-theight,Cwidth[i],theight+19);
      // Draw border
      pad.setColor(SColors[LNcolor]);
      pad.drawRect(x,y-theight,Cwidth[i],theight+19);
      // Draw heading text
      pad.setColor(SColors[CTXTcolor[i]]);
      pad.drawString(Chead[i],x+4,y-(theight/4));
      // Draw sort buttons on header
      pad.drawImage(Upsort[CUsort[i]],x+3,y+2,this);
      pad.drawImage(Downsort[CDsort[i]],x+20,y+2,this);      
    }
    else {
      pad.setColor(SColors[CBGcolor[i-1]]);
      pad.fillRect(x,y-theight,Width-x,theight+19);
      // Draw partial column
      pad.setColor(SColors[LNcolor]);
      pad.drawRect(x,y-theight,Width-x,theight+19);
    }
    // write cell contents
    pad.setFont(SFonts[Cellfont]);
	fontMetrics = getFontMetrics(SFonts[Cellfont]);
    theight = fontMetrics.getHeight();
    y = Tinset; // inset below title
    // LastRow is exclusive and stops at the data's end; with currRow 40, ndisprows 19 and 50 rows,
    // LastRow is 50, not 59.
    if (currRow + ndisprows > maxRows) 
      LastRow = maxRows;
    else LastRow = currRow + ndisprows;
 
    for (i = currRow; i < LastRow; i++) {
      if (vscroll == 1) x = 16;
      else x = 2;
      y += theight;
      j = Firstcol;
      while ((j < nColumns)&&(x+Cwidth[j] < (Width-Rinset+1))) {
        // Draw border
        pad.setColor(SColors[LNcolor]);
        pad.drawRect(x,y-theight,Cwidth[j],theight);
        pad.setColor(SColors[CellTXTcolor]);
        // Etext is indexed column first, then row.
        pad.drawString(Etext[j][i],x+4,y-(theight/4));
        x += Cwidth[j];
        j++;
      }
      if (j < nColumns) {
        // Draw border
        pad.setColor(SColors[LNcolor]);
        pad.drawRect(x,y-theight,Cwidth[j],theight);
        pad.setColor(SColors[CellTXTcolor]);
        pad.drawString(Etext[j][i],x+4,y-(theight/4));
      }
      else {
        // Draw partial column
        pad.setColor(SColors[LNcolor]);
        pad.drawRect(x,y-theight,Width-x,theight);
      }
    }

    // write accumulator contents
    y += theight;
    pad.setFont(SFonts[Colfont]);
	fontMetrics = getFontMetrics(SFonts[Colfont]);
    theight = fontMetrics.getHeight();
    if (vscroll == 1) x = 16;
    else x = 2;
    // The totals row sits one pixel below the last data row; only type-0 columns show text,
    // formatted by makelabel.
    y++;
    j = Firstcol;
    while ((j < nColumns)&&(x+Cwidth[j] < (Width-Rinset+1))) {
      // Draw background
      pad.setColor(SColors[CBGcolor[j]]);
      pad.fillRect(x,y-theight,Cwidth[j],theight);
      // Draw border
      pad.setColor(SColors[LNcolor]);
      pad.drawRect(x,y-theight,Cwidth[j],theight);
      // Draw accumulator text
      if (Ctype[j] == 0) {
        tempstr = makelabel(Ctotal[j]);
        pad.setColor(SColors[CTXTcolor[j]]);
        pad.drawString(tempstr,x+4,y-(theight/4));
      }
      x += Cwidth[j];
      j++;
    }
    if (j < nColumns) {
      // Draw background
      pad.setColor(SColors[CBGcolor[j]]);
      pad.fillRect(x,y-theight,Cwidth[j],theight);
      // Draw border
      pad.setColor(SColors[LNcolor]);
      pad.drawRect(x,y-theight,Cwidth[j],theight);
      // Draw accumulator text
      if (Ctype[j] == 0) {
        tempstr = makelabel(Ctotal[j]);
        pad.setColor(SColors[CTXTcolor[j]]);
        pad.drawString(tempstr,x+4,y-(theight/4));
      }
    }
    else {
      // Draw partial column background
      pad.setColor(SColors[CBGcolor[j-1]]);
      pad.fillRect(x,y-theight,Width-x,theight);
      pad.setColor(SColors[LNcolor]);
      pad.drawRect(x,y-theight,Width-x,theight);
    }
    // draw border
    pad.setColor(SColors[LNcolor]);
    // Two nested one-pixel frames in the line color close off the table.
    pad.drawRect(0,0,Width-1,Height-1);
    pad.drawRect(1,1,Width-3,Height-3);

    // Now copy buffer image to window at 0,0
    g.drawImage(buffer,0,0,this);
  }
   
  
  /**
   * parmgetint calls Applet.getParameter and does error checking
   * and validation.
   */
  public int parmgetint(String parmname,int default_int,int min_int,int max_int) {
    String parmstr;
    int parmint;
    // A missing parameter takes the default, and the result is clamped either way, so the default
    // is clamped too; 150 with a maximum of 99 returns 99, and text that is not a number throws
    // NumberFormatException.
    parmstr = this.getParameter(parmname);
    if (parmstr == null) parmint = default_int;
    else parmint = Integer.parseInt(parmstr);
    if (parmint > max_int) parmint = max_int;
    if (parmint < min_int) parmint = min_int;
    return parmint;
  }
  /** 
   * parmgetstr calls Applet.getParameter and falls back to a default
   * when the parameter is missing.
   */
  public String parmgetstr(String parmname,String default_str) {
    // Only a missing parameter is replaced; an empty value is returned as it is.
    String parmstr = this.getParameter(parmname);
    if (parmstr == null) parmstr = default_str;
    return parmstr;
  }
  public boolean handleEvent(Event e) {
    // These tests repeat the ones init used to create each scrollbar, so a scrollbar that was
    // never created is not read; any scrollbar event updates both positions and repaints.
    if (e.target instanceof Scrollbar) {
      if(maxRows > ndisprows)
	    currRow = vscrollbar.getValue();
	  if(nColumns > ndispcols)
        Firstcol = hscrollbar.getValue();
      repaint();      
      return true;
    } else {
      // pass non-Scrollbar event up for default processing
      return super.handleEvent(e);
    }
  }
  
  /**
   * Steps xoff across the columns from Firstcol by their widths and flags the up or down button
   * under the pointer; nothing is sorted until the release.
   */
  public void mousePressed(MouseEvent e) {
    int xc, yc, xoff;
    xc = e.getX(); yc = e.getY();
    xoff = 4;
    // With Tinset 70, only presses with y from 56 to 69 count.
    if (yc > Tinset - 15 && yc < Tinset) {
      if (vscroll == 1) xoff = 18;
      for (i=Firstcol;i<nColumns;i++) {
        if (xc > xoff && xc < (xoff+15)) CUsort[i] = 1;
        if (xc > (xoff+17) && xc < (xoff+32)) CDsort[i] = 1;
        xoff += Cwidth[i];
      }
      repaint();
    }
  }
  /**
   * Any release sorts by each flagged column in column order and then clears every flag, so a
   * release that follows no button press sorts nothing.
   */
  public void mouseReleased(MouseEvent e) { 
    for (i=0;i<nColumns;i++) {
      if (CUsort[i] == 1) DataSort(1,i);
      if (CDsort[i] == 1) DataSort(2,i);
      CUsort[i] = 0; CDsort[i] = 0;
    }
    repaint();
  }
  public void mouseDragged(MouseEvent e) { }
  public void mouseClicked(MouseEvent e) { }
  public void mouseEntered(MouseEvent e) { }
  public void mouseExited(MouseEvent e) { }
  public void mouseMoved(MouseEvent e) { }
  
  /**
   * Updown 1 sorts ascending and 2 sorts descending by sorting ascending and then reversing the
   * rows; types 0 and 1 sort by numeric value, type 2 by text ignoring case; the result is always
   * true.
   */
  public boolean DataSort(int Updown, int sortcol) {
    int j = 0, k = 0;
    // Update sort
    if (Updown == 1 && Ctype[sortcol] < 2) {
      // Esort gets a numeric key for every row, and Nsort then moves those keys and the matching
      // Etext rows together.
      for(k=0;k<maxRows;k++)
        Esort[k] = cellvalue(Etext[sortcol][k]);
      Nsort(0,maxRows-1);
    }
    if (Updown == 2 && Ctype[sortcol] < 2) {
      for(k=0;k<maxRows;k++)
        Esort[k] = cellvalue(Etext[sortcol][k]);
      Nsort(0,maxRows-1);
      // reverse array
      for(k=0;k<(maxRows/2);k++)
        for(j=0;j<nColumns;j++) {
          // Swaps row k with row maxRows-k-1 in every column; with 5 rows it swaps 0↔4 and 1↔3,
          // and row 2 stays in place.
          Dummy=Etext[j][maxRows-k-1];
          Etext[j][maxRows-k-1]=Etext[j][k];
          Etext[j][k]=Dummy;
        }
    }
    if (Updown == 1 && Ctype[sortcol] == 2) {
      Ssort(0,maxRows-1,sortcol);
    }
    if (Updown == 2 && Ctype[sortcol] == 2) {
      Ssort(0,maxRows-1,sortcol);
      // reverse array
      for(k=0;k<(maxRows/2);k++)
        for(j=0;j<nColumns;j++) {
          Dummy=Etext[j][maxRows-k-1];
          Etext[j][maxRows-k-1]=Etext[j][k];
          Etext[j][k]=Dummy;
        }
      return true;
    }
    return true;
  }
  /**
   * Quicksorts Esort[left..right] in place and repeats every move in all Etext columns, so whole
   * rows stay together; a range of two is settled by one comparison, and a range of one or none is
   * left as it is.
   */
  public void Nsort(int left,int right) {
    int j, i, j2;
    double partition;
    i = left; j = right;
    if (i < j) {
      if (i == j-1) {
        if (Esort[i] > Esort[j]) {
          Ddummy = Esort[i];
          Esort[i] = Esort[j];
          Esort[j] = Ddummy;
          for(j2=0;j2<nColumns;j2++) {
            Dummy = Etext[j2][i];
            Etext[j2][i] = Etext[j2][j];
            Etext[j2][j] = Dummy;
          }
        }
      }
      else {
        // The middle element is the pivot and is moved to position right; for left 0 and right 6
        // it is index 3. DummyA keeps the pivot row's text until it is put back after
        // partitioning.
        partition = Esort[(left + right) / 2]; 
        Esort[(left + right) / 2] = Esort[j];
        Esort[j] = partition;
        for(j2=0;j2<nColumns;j2++) {
          DummyA[j2] = Etext[j2][(left + right) / 2];
          Etext[j2][(left + right) / 2] = Etext[j2][j];
          Etext[j2][j] = DummyA[j2];
        }
        // i moves right over keys no greater than the pivot and j moves left over keys no smaller;
        // out-of-place pairs are swapped, and the loop ends with i equal to j.
        while (i < j) {
          while (Esort[i] <= partition && i < j) i++; 
          while (partition <= Esort[j] && i < j) j--; 
          if (i < j) {
            Ddummy = Esort[i]; 
            Esort[i] = Esort[j];
            Esort[j] = Ddummy;
            for(j2=0;j2<nColumns;j2++) {
              Dummy = Etext[j2][i];
              Etext[j2][i] = Etext[j2][j];
              Etext[j2][j] = Dummy;
            }
          }
        }
        // Places the pivot at j, its final position; the recursion then sorts the parts on either
        // side, which do not include j.
        Esort[right] = Esort[j]; Esort[j] = partition;
        for(j2=0;j2<nColumns;j2++) {
          Etext[j2][right] = Etext[j2][j];
          Etext[j2][j] = DummyA[j2];
        }
        Nsort(left, i-1); Nsort(j+1, right);
      }
    }
  }
  /**
   * The same quicksort as Nsort, keyed on the upper-cased text of sortcol and ordered by
   * String.compareTo; there is no Esort, so only Etext rows move.
   */
  public void Ssort(int left,int right, int sortcol) {
    int j, i, j2;
    String partition;
    i = left; j = right;

    if (i < j) {
      if (i == j-1) {
        // swap elements if greater than compare
        if (Etext[sortcol][i].toUpperCase().compareTo(Etext[sortcol][j].toUpperCase()) > 0) {
          for(j2=0;j2<nColumns;j2++) {
            Dummy = Etext[j2][i];
            Etext[j2][i] = Etext[j2][j];
            Etext[j2][j] = Dummy;
          }
        }
      }
      else {
        // The pivot key is taken in upper case once, and its row is moved to position right.
        partition = Etext[sortcol][(left + right) / 2].toUpperCase(); 
        for(j2=0;j2<nColumns;j2++) {
          DummyA[j2] = Etext[j2][(left + right) / 2];
          Etext[j2][(left + right) / 2] = Etext[j2][j];
          Etext[j2][j] = DummyA[j2];
        }
        while (i < j) {
          while (Etext[sortcol][i].toUpperCase().compareTo(partition) <= 0 && i < j) i++;
          while (partition.compareTo(Etext[sortcol][j].toUpperCase()) <= 0 && i < j) j--;
          if (i < j) {
            for(j2=0;j2<nColumns;j2++) {
              Dummy = Etext[j2][i];
              Etext[j2][i] = Etext[j2][j];
              Etext[j2][j] = Dummy;
            }
          }
        }
        for(j2=0;j2<nColumns;j2++) {
          Etext[j2][right] = Etext[j2][j];
          Etext[j2][j] = DummyA[j2];
        }
        Ssort(left, i-1, sortcol);
        Ssort(j+1, right, sortcol);
      }
    }
  }
  /**
   * Rounds to Decplaces digits and then trims the text form; with Decplaces 2, 3.14159 gives 3.14;
   * with 0, 12.6 gives "13.0", trimmed to "13"; with 2, 2.5 stays "2.5" and is not padded.
   */
  public String makelabel(double ytemp) {
    String xtemp, ytemps;
    int k, posdecpt=0, posE=0;
    double zz;
    zz = Math.pow(10,Decplaces);
    zz = Math.rint(ytemp*zz);
    zz = Math.rint(zz)/Math.pow(10,Decplaces);
    xtemp = String.valueOf(zz);

    k = xtemp.length();
    posdecpt = xtemp.lastIndexOf(".");
    posE = xtemp.lastIndexOf("E");
    // If the text has no decimal point past the first character, or has no more digits than
    // wanted, it is used as it is; otherwise it is cut after Decplaces digits.
    if (posdecpt <= 0 || posdecpt + Decplaces >= k)
      ytemps = xtemp;
    else {
      if (Decplaces < 1)
        ytemps = xtemp.substring(0, posdecpt);
      else
        ytemps = xtemp.substring(0, posdecpt + Decplaces + 1);
      // For large values String.valueOf uses E notation, so the exponent part is added back after
      // the cut.
      if (posE > 0)
        ytemps = ytemps+xtemp.substring(posE,k);
    }
    return ytemps;
  }
  /**
   * cellvalue reads a numeric cell; a blank cell counts as 0.
   */
  double cellvalue(String cell) {
    // A blank cell counts as 0; anything else is parsed as a double and then narrowed to float
    // precision.
    if (cell.trim().length() == 0) return 0;
    return Double.valueOf(cell).floatValue();
  }
  /**
   * Splits each line on any character in Delimiter; StringTokenizer merges runs of delimiters, so
   * empty fields are skipped and later cells shift left. Missing cells become " ", and lines past
   * maxRows are read but dropped.
   */
  public void makerows() throws IOException {
    DataInputStream is = null;
    i = 0;
    try { 
      URLConnection urlcon = fileURL.openConnection();
      // The connection is opened before the stream is wrapped, so a failure here lands in the
      // IOException handler below.
      urlcon.connect();
      is = new DataInputStream(new BufferedInputStream(urlcon.getInputStream()));
      // Read data rows, ignoring lines beyond maxRows
      while( (RT = is.readLine()) != null) {
        if (i < maxRows) {
          st = new StringTokenizer(RT, Delimiter);
          for (j=0;j<nColumns;j++) {
            if (st.hasMoreTokens()) Etext[j][i] = st.nextToken();
            else Etext[j][i] = " ";
            if (Ctype[j] == 0)
              Ctotal[j] = Ctotal[j] + cellvalue(Etext[j][i]);
          }
          i++;
        }
      }
      // adjust maxRows
      maxRows=i;
    } catch(IOException e) { 
      System.out.println("IO Error:" + e.getMessage()); 
      // On a read error, the rows stored before it are kept and maxRows shrinks to match.
      maxRows=i;
    }
  }
  /**
   * buffer is the offscreen image and pad its Graphics; paint makes both again each time it runs.
   */
  public Image buffer;
  Graphics pad;
  /**
   * Set in init; being static, it is shared by every instance of this class in the same JVM.
   */
  static AppletContext APPLETCONTEXT;
}
