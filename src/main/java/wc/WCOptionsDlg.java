/*
 * Shows an options dialog that edits one WCOptions object through three pages, chosen by icon
 * buttons in a left-hand column, with OK and Cancel along the bottom. Pixel sizes come from
 * setInitParams, which the first page constructor triggers while the dialog's fields are
 * initialized, so they are ready when the constructor later calls jbInit to lay out the window.
 * switchPages swaps the visible page: the page being left writes its controls into the shared
 * WCOptions with updateData(true), and the incoming page is loaded with updateData(false) and has
 * its enabled states refreshed. OK saves the page still on screen and sets the flag that
 * getFinishedOK reports; Cancel only disposes the window.
 */
package wc;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class WCOptionsDlg
 extends WCDialogs.JWCDialog
 implements ActionListener
{
  //-------------------------------------------------------
  // Constants
  //
  static final String   ACTION_PAGE_GENERAL = "general";
  /**
   * Together with ACTION_PAGE_GENERAL above, these are the action commands given to the three
   * navigation buttons in jbInit; actionPerformed maps them back to page indexes 0, 1 and 2, the
   * same order that switchPages and finishedOK use.
   */
  static final String   ACTION_PAGE_CONNECTION = "connection";
  static final String   ACTION_PAGE_ADVANCED = "advanced";
  
  //-------------------------------------------------------
  // Private data
  //

  private int      m_nDIALOG_WIDTH;
  /**
   * Together with m_nDIALOG_WIDTH above, these are layout sizes in pixels, written only by
   * setInitParams according to the OS type code. They stay zero until one of the page constructors
   * has run setInitParams, so any code that lays out the dialog or a page must run after that.
   */
  private int      m_nDIALOG_HEIGHT;
  private int      m_nICON_PANEL_WIDTH;
  private int      m_nICON_PANEL_HEIGHT;
  private int      m_nBUTTONS_PANEL_WIDTH;
  private int      m_nBUTTONS_PANEL_HEIGHT;
  private int      m_nMARGIN_PANEL_WIDTH;
  private int      m_nMARGIN_PANEL_HEIGHT;
  private int      m_nBUTTONS_SPACE;

  /**
   * Lets setInitParams run once per dialog. Because the three page fields are initialized after
   * this one, the General page's constructor finds it false and does the work, and the Connection
   * and Advanced pages find it true and skip.
   */
  private boolean m_bInitParamsAreSet = false;

  /**
   * Overwritten by initialize with the constructor's modal argument before jbInit applies it; the
   * no-argument constructor keeps this default but never reaches jbInit.
   */
  private boolean        m_bModal = true;

  //-----------------------------
  // Pointer to the client object
  //
  private WCOptions m_wcOptions;

  private boolean        m_bDownloading;

  /**
   * m_nPageQuant bounds the indexes switchPages accepts (0 to m_nPageQuant - 1, so 0 to 2).
   * m_nCurPageIndex names the page whose controls may hold edits not yet written to m_wcOptions;
   * switchPages changes it only after a successful switch.
   */
  protected int          m_nPageQuant = 3;
  protected int          m_nCurPageIndex = 0;

  /**
   * Cleared by initialize and set only at the end of finishedOK, so it reads true only when OK or
   * Enter closed the dialog.
   */
  private boolean        m_bFinishedOK;

  /**
   * Supplies the icon tint and the classic-theme test used in jbInit, so the constructor must
   * assign it before calling initialize.
   */
  WCThemeManager m_themeManager;

  /**
   * Left column: the navigation buttons sit in its centre between two 10-pixel margin strips. The
   * other three panels below hold the OK/Cancel strip (south), the page title plus page host
   * (centre) and a spacer on the east side.
   */
  private JPanel jPanelIcons = new JPanel();

  private JPanel jPanelButtons = new JPanel();
  private JPanel jPanelCenter = new JPanel();
  private JPanel jPanelMargin = new JPanel();

  private JLabel                 m_jPageTitle = new JLabel();
  /**
   * Holds exactly one child, the page on screen; switchPages empties it and adds the new page on
   * every switch.
   */
  private JPanel                 m_jPanelPage = new JPanel();

  private JButton                buttonGeneral = new JButton();
  private JButton                buttonConnection = new JButton();
  private JButton                buttonAdvanced = new JButton();


  private JButton      buttonOK = new JButton();
  private JButton      buttonCancel = new JButton();

  /**
   * Raised etched border with a white highlight and a grey shadow, created in setInitParams and
   * drawn around labelDivider to make a thin horizontal rule.
   */
  private Border       m_borderEtched;

  /**
   * Empty 2-pixel-high label whose only job is to carry m_borderEtched; jbInit sizes it to the
   * dialog width minus 20 pixels.
   */
  private JLabel       labelDivider = new JLabel();

  //--------------------
  // Option pages
  //
  private GeneralPagePanel pageGeneral = new GeneralPagePanel();
  /**
   * Together with pageGeneral above, the pages are built as field initializers, which run right
   * after the superclass constructor and before the constructor body. That is what gets
   * setInitParams called before jbInit reads the dimension fields, and it means each page builds
   * its controls once per dialog and is reused on every switch.
   */
  private ConnectionPagePanel pageConnection = new ConnectionPagePanel();
  private AdvancedPagePanel pageAdvanced = new AdvancedPagePanel();


//-------------------------------------------------------------------
// Class methods
//-------------------------------------------------------------------

  //---------------------------
  // Default constructor
  //
  public WCOptionsDlg()
  {
  }

  //---------------------------
  // Class-specific constructor
  //
  public WCOptionsDlg(Frame frame,
                      boolean modal,
                      WCOptions wcOptions,
                      boolean bDownloading,
                      WCThemeManager themeManager)
  {
    // After super returns, the field initializers run, so the three pages and all the dimension
    // fields exist before the next statement.
    super(frame, modal);

    // m_wcOptions must be set before switchPages, because the first switch reads option values
    // into the General page's controls.
    m_wcOptions = wcOptions;
    m_bDownloading = bDownloading;

    // Assigned before initialize because jbInit asks this manager for the icon colour and the
    // theme test.
    m_themeManager = themeManager;

    initialize(frame, modal);

    // bFirstPage = true skips committing a previous page, since nothing has been shown yet and
    // m_nCurPageIndex still holds its initial 0.
    switchPages(0, true); // switch to first page right now
  }

//----------------------------------------------------------------------
// Set initialization parameters depending on current operating system
//----------------------------------------------------------------------
private void setInitParams()
{
  // Picks sizes by the number that WCClass.getOsType returns: codes 0, 1 and 2 get their own sets
  // and any other value falls to default. All branches share a 320-pixel icon column height, a
  // 400x50 button strip and 10-pixel margins; they differ in dialog size, icon column width and
  // button spacing, e.g. code 0 gives a 520x560 dialog with 10-pixel gaps, code 1 a 520x640 dialog
  // with 15-pixel gaps.
  switch (WCClass.getOsType())
  {
    case 0:
    {
      m_nDIALOG_WIDTH = 520;
      m_nDIALOG_HEIGHT = 560;

      m_nICON_PANEL_WIDTH = 140;
      m_nICON_PANEL_HEIGHT = 320;

      m_nBUTTONS_PANEL_WIDTH = 400;
      m_nBUTTONS_PANEL_HEIGHT = 50;

      m_nMARGIN_PANEL_WIDTH = 10;
      // The east margin panel takes the icon column's height, 320 pixels, in every branch.
      m_nMARGIN_PANEL_HEIGHT = m_nICON_PANEL_HEIGHT;

      m_nBUTTONS_SPACE = 10;

      break;
    }

    case 1:
    {
      m_nDIALOG_WIDTH = 520;
      m_nDIALOG_HEIGHT = 640;

      m_nICON_PANEL_WIDTH = 140;
      m_nICON_PANEL_HEIGHT = 320;

      m_nBUTTONS_PANEL_WIDTH = 400;
      m_nBUTTONS_PANEL_HEIGHT = 50;

      m_nMARGIN_PANEL_WIDTH = 10;
      m_nMARGIN_PANEL_HEIGHT = m_nICON_PANEL_HEIGHT;

      m_nBUTTONS_SPACE = 15;

      break;
    }

    case 2:
    {
      // Code 2 has a narrower dialog than codes 0 and 1, which leaves pages a 280-pixel column:
      // 460 - (140 + 3 * 10) - 10.
      m_nDIALOG_WIDTH = 460;
      m_nDIALOG_HEIGHT = 640;

      m_nICON_PANEL_WIDTH = 140;
      m_nICON_PANEL_HEIGHT = 320;

      m_nBUTTONS_PANEL_WIDTH = 400;
      m_nBUTTONS_PANEL_HEIGHT = 50;

      m_nMARGIN_PANEL_WIDTH = 10;
      m_nMARGIN_PANEL_HEIGHT = m_nICON_PANEL_HEIGHT;

      m_nBUTTONS_SPACE = 15;

      break;
    }

    default:
    {
      // Any other code gets the smallest dialog, 460x400, and a 120-pixel icon column, giving
      // pages a 300-pixel column: 460 - (120 + 30) - 10.
      m_nDIALOG_WIDTH = 460;
      m_nDIALOG_HEIGHT = 400;

      m_nICON_PANEL_WIDTH = 120;
      m_nICON_PANEL_HEIGHT = 320;

      m_nBUTTONS_PANEL_WIDTH = 400;
      m_nBUTTONS_PANEL_HEIGHT = 50;

      m_nMARGIN_PANEL_WIDTH = 10;
      m_nMARGIN_PANEL_HEIGHT = m_nICON_PANEL_HEIGHT;

      m_nBUTTONS_SPACE = 10;

      break;
    }
  }

  m_borderEtched = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));

  // Set last, so a page constructor that sees true can rely on every field above, the border
  // included, being filled.
  m_bInitParamsAreSet = true;
}

//----------------------------------------------------------
// Create controls in the dialog itself
//----------------------------------------------------------
  private void initialize(Frame frame, boolean modal)
  {
    try
    {
      // Records the modality that jbInit applies and clears the OK flag. Any exception from
      // building the layout is printed and swallowed here, so the constructor still returns a
      // dialog that may be only partly built.
      m_bModal = modal;
      m_bFinishedOK = false;

      jbInit(frame);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  //-----------------------------------------------------------------
  private void jbInit(Frame frame) throws Exception
  {
    // Builds the window: navigation column WEST, OK/Cancel strip SOUTH, 10-pixel spacers EAST and
    // NORTH, and the title strip plus page host in CENTER. It reads the dimension fields and
    // m_themeManager, so setInitParams must have run and the theme manager must be set before this
    // is called.
    setModal(m_bModal);

    setResizable(false);

    // OS code 1 titles the window "Preferences"; every other code uses "WebCopier Options".
    if (WCClass.getOsType() != 1)
    {
      setTitle("WebCopier Options");
    }
    else
    {
      setTitle("Preferences");
    }

    // The size is set before centring because setLocationRelativeTo places the window using its
    // current size; the dialog is not resizable, so these dimensions stay fixed.
    this.setBounds(0, 0, m_nDIALOG_WIDTH, m_nDIALOG_HEIGHT);
      
    this.getContentPane().setLayout(new BorderLayout());

    this.setLocationRelativeTo(this.getParent());


    // Minimum, maximum and preferred size are all the same, pinning the column at
    // m_nICON_PANEL_WIDTH by 320 pixels, e.g. 140 wide for OS code 0.
    jPanelIcons.setMaximumSize(new Dimension(m_nICON_PANEL_WIDTH, m_nICON_PANEL_HEIGHT));
    jPanelIcons.setMinimumSize(new Dimension(m_nICON_PANEL_WIDTH, m_nICON_PANEL_HEIGHT));
    jPanelIcons.setPreferredSize(new Dimension(m_nICON_PANEL_WIDTH, m_nICON_PANEL_HEIGHT));
    jPanelIcons.setLayout(new BorderLayout());

    // Add left margin
    //
    JPanel leftMarginPanel = new JPanel();
    // Only the width of these 10x10 strips counts: BorderLayout stretches WEST and EAST children
    // to the panel's height and keeps their preferred width.
    leftMarginPanel.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
    leftMarginPanel.setLayout(new FlowLayout());
    jPanelIcons.add(leftMarginPanel, BorderLayout.WEST);

    // Add right margin
    //
    JPanel rightMarginPanel = new JPanel();
    rightMarginPanel.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
    rightMarginPanel.setLayout(new FlowLayout());
    jPanelIcons.add(rightMarginPanel, BorderLayout.EAST);

    // Create a panel with navigation buttons
    //
    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
    buttonsPanel.setBorder(BorderFactory.createLoweredBevelBorder());

    // One listener instance is shared by all three navigation buttons.
    WCFrame.WCButtonMouseListener wcButtonMouseListener = new WCFrame.WCButtonMouseListener();

    Color dialogIconsColor = m_themeManager.getDialogIconsColor();
    // The lambda ignores the colour it is given and always returns the theme's dialog icon colour,
    // so every colour painted in the SVG icons becomes that one colour.
    FlatSVGIcon.ColorFilter colorFilter = new FlatSVGIcon.ColorFilter(color -> dialogIconsColor);

    // Side length in pixels for all three navigation icons, passed to derive below.
    int dialogIconSize = 48;

    //-----------------------------------------------------
    // Initialize the 'General' button
    //
    buttonGeneral.setText("General");
    buttonGeneral.setAlignmentX(0.5f);
    buttonGeneral.setVerticalTextPosition(SwingConstants.BOTTOM);
    buttonGeneral.setHorizontalTextPosition(SwingConstants.CENTER);
    buttonGeneral.setBorderPainted(false);
    buttonGeneral.setActionCommand(ACTION_PAGE_GENERAL);
    buttonGeneral.addActionListener(this);
    buttonGeneral.addMouseListener(wcButtonMouseListener);

    // Each icon is loaded as SVG, derived at 48x48, given the colour filter, and only then
    // rendered into an Image for the ImageIcon; the filter must be set before getImage for the
    // tint to appear in that image.
    FlatSVGIcon iconGeneral = new FlatSVGIcon(WCClass.getIconResource("dlg/options_general.svg"));
    iconGeneral = iconGeneral.derive(dialogIconSize, dialogIconSize);
    iconGeneral.setColorFilter(colorFilter);
    buttonGeneral.setIcon(new ImageIcon(iconGeneral.getImage()));
    // A null background makes the button take its parent's background instead of its own.
    buttonGeneral.setBackground(null);

    //-----------------------------------------------------
    // Initialize the 'Connection' button
    //
    buttonConnection.setText("Connection");
    buttonConnection.setAlignmentX(0.5f);
    buttonConnection.setVerticalTextPosition(SwingConstants.BOTTOM);
    buttonConnection.setHorizontalTextPosition(SwingConstants.CENTER);
    buttonConnection.setBorderPainted(false);
    buttonConnection.setActionCommand(ACTION_PAGE_CONNECTION);
    buttonConnection.addActionListener(this);
    buttonConnection.addMouseListener(wcButtonMouseListener);

    FlatSVGIcon iconConnection = new FlatSVGIcon(WCClass.getIconResource("dlg/options_connection.svg"));
    iconConnection = iconConnection.derive(dialogIconSize, dialogIconSize);
    iconConnection.setColorFilter(colorFilter);
    buttonConnection.setIcon(new ImageIcon(iconConnection.getImage()));
    buttonConnection.setBackground(null);

    //-----------------------------------------------------
    // Initialize the 'Advanced' button
    //
    buttonAdvanced.setText("Advanced");
    buttonAdvanced.setAlignmentX(0.5f);
    buttonAdvanced.setVerticalTextPosition(SwingConstants.BOTTOM);
    buttonAdvanced.setHorizontalTextPosition(SwingConstants.CENTER);
    buttonAdvanced.setBorderPainted(false);
    buttonAdvanced.setActionCommand(ACTION_PAGE_ADVANCED);
    buttonAdvanced.addActionListener(this);
    buttonAdvanced.addMouseListener(wcButtonMouseListener);

    FlatSVGIcon iconAdvanced = new FlatSVGIcon(WCClass.getIconResource("dlg/options_advanced.svg"));
    iconAdvanced = iconAdvanced.derive(dialogIconSize, dialogIconSize);
    iconAdvanced.setColorFilter(colorFilter);
    buttonAdvanced.setIcon(new ImageIcon(iconAdvanced.getImage()));
    buttonAdvanced.setBackground(null);

    // A rigid gap of m_nBUTTONS_SPACE pixels goes above each button, e.g. three 10-pixel gaps for
    // OS code 0 or three 15-pixel gaps for codes 1 and 2, with no gap after the last button.
    buttonsPanel.add(Box.createRigidArea(new Dimension(0, m_nBUTTONS_SPACE)), null);
    buttonsPanel.add(buttonGeneral);
    buttonsPanel.add(Box.createRigidArea(new Dimension(0, m_nBUTTONS_SPACE)), null);
    buttonsPanel.add(buttonConnection);
    buttonsPanel.add(Box.createRigidArea(new Dimension(0, m_nBUTTONS_SPACE)), null);
    buttonsPanel.add(buttonAdvanced);

    jPanelIcons.add(buttonsPanel, BorderLayout.CENTER);


    jPanelButtons.setPreferredSize(new Dimension(m_nBUTTONS_PANEL_WIDTH,
                                                 m_nBUTTONS_PANEL_HEIGHT));

    // 15 pixels between the buttons horizontally and 5 pixels of vertical gap around each row.
    FlowLayout buttonsPanelLayout = new FlowLayout();
    jPanelButtons.setLayout(buttonsPanelLayout);
    buttonsPanelLayout.setHgap(15);
    buttonsPanelLayout.setVgap(5);
    this.getContentPane().add(jPanelButtons, BorderLayout.SOUTH);

    // Pinned to the dialog width minus 20 pixels, e.g. 500 for a 520-pixel dialog, and 2 pixels
    // high so only the etched border shows.
    labelDivider.setMaximumSize(new Dimension(m_nDIALOG_WIDTH - 20, 2));
    labelDivider.setMinimumSize(new Dimension(m_nDIALOG_WIDTH - 20, 2));
    labelDivider.setPreferredSize(new Dimension(m_nDIALOG_WIDTH - 20, 2));
    labelDivider.setToolTipText("");
    labelDivider.setBorder(m_borderEtched);

    this.getContentPane().add(jPanelIcons, BorderLayout.WEST);

    buttonOK.setText("OK");

    buttonOK.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonOK_actionPerformed(e);
      }
    });

    buttonCancel.setText("Cancel");

    buttonCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonCancel_actionPerformed(e);
      }
    });


    // Added before the buttons, so it comes first in the FlowLayout order of the bottom strip.
    jPanelButtons.add(labelDivider);

    // Set right order of buttons depending on OS
    //
    if (WCClass.getOsType() == 0)
    {
      // OS code 0 puts OK before Cancel and centres them; every other code puts Cancel first and
      // right-aligns the row, so OK ends up rightmost there.
      jPanelButtons.add(buttonOK);
      jPanelButtons.add(buttonCancel);
      ((FlowLayout)jPanelButtons.getLayout()).setAlignment(FlowLayout.CENTER);
    }
    else
    {
      jPanelButtons.add(buttonCancel);
      jPanelButtons.add(buttonOK);
      ((FlowLayout)jPanelButtons.getLayout()).setAlignment(FlowLayout.RIGHT);
    }

    // Pressing Enter in the dialog activates OK, which runs finishedOK and closes the window.
    getRootPane().setDefaultButton(buttonOK);


    // Add right margin
    //
    jPanelMargin.setMaximumSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_HEIGHT));
    // The east spacer is pinned at m_nMARGIN_PANEL_WIDTH by m_nMARGIN_PANEL_HEIGHT, 10 by 320
    // pixels in every branch of setInitParams.
    jPanelMargin.setMinimumSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_HEIGHT));
    jPanelMargin.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_HEIGHT));
    jPanelMargin.setLayout(new FlowLayout());

    this.getContentPane().add(jPanelMargin, BorderLayout.EAST);

    // Add some space to the top
    //
    JPanel jPanelTopMargin = new JPanel();

    // In the NORTH position BorderLayout uses only the preferred height, so this gives a 10-pixel
    // gap above every other region.
    jPanelTopMargin.setMaximumSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
    jPanelTopMargin.setMinimumSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
    jPanelTopMargin.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
    jPanelTopMargin.setLayout(new FlowLayout());
    // Add margin to top of THIS panel
    //
    this.getContentPane().add(jPanelTopMargin, BorderLayout.NORTH);

    JPanel jPanelTitle = new JPanel();
    // The title strip is m_nMARGIN_PANEL_WIDTH * 3 tall, 30 pixels for every OS code; its width is
    // ignored because jPanelCenter stretches its NORTH child across.
    jPanelTitle.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH * 3));
    jPanelTitle.setLayout(new FlowLayout());
    Border titlePanelBorder = BorderFactory.createEtchedBorder();
    jPanelTitle.setBorder(titlePanelBorder);

    //--------------------------------------------------------
    // Page title
    //
    jPanelTitle.add(m_jPageTitle);
    // Left empty here; switchPages writes the page name each time it switches.
    m_jPageTitle.setText("");

    // Pages are added into this FlowLayout host, which keeps each page at its preferred size.
    m_jPanelPage.setLayout(new FlowLayout());
    Border pageBorder = BorderFactory.createRaisedBevelBorder();
    m_jPanelPage.setBorder(pageBorder);

    jPanelCenter.setLayout(new BorderLayout());

    jPanelCenter.add(jPanelTitle, BorderLayout.NORTH);
    jPanelCenter.add(m_jPanelPage, BorderLayout.CENTER);

    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

    //--------------------------------------------------------
    // Initialize pages
    //
    pageGeneral.m_Frame = frame;
    // Every page gets the owner frame passed to the constructor.
    pageConnection.m_Frame = frame;
    pageAdvanced.m_Frame = frame;

    // Only on OS code 1 with the classic theme do the navigation column, its buttons and the title
    // strip switch to WCClass.getNewBackgroundColor; this overrides the null backgrounds given to
    // the buttons above.
    if (WCClass.getOsType() == 1 && m_themeManager.isClassicTheme())
    {
      Color bgColor = WCClass.getNewBackgroundColor();

      buttonsPanel.setBackground(bgColor);
      buttonGeneral.setBackground(bgColor);
      buttonConnection.setBackground(bgColor);
      buttonAdvanced.setBackground(bgColor);

      jPanelTitle.setBackground(bgColor);
    }
  }


  //----------------------------------------------------
  // Switch to the page that menu option is pointing to
  //----------------------------------------------------
  private boolean switchPages(int nNewPageIndex, boolean bFirstPage)
  {
    // Rejects indexes outside 0 to m_nPageQuant - 1 with false before touching any state, e.g. -1
    // or 3.
    if (nNewPageIndex < 0 || nNewPageIndex > m_nPageQuant - 1)
    {
      return false;
    }

    AbstractPagePanel pagePanel = null;
    String strPageTitle = null;

    // On ordinary switches the page being left writes its controls into m_wcOptions first, so
    // edits survive moving between pages; the first call skips this because no page has been
    // loaded yet.
    if (!bFirstPage)
    {
      if (nNewPageIndex == m_nCurPageIndex)
      {
        // Re-clicking the page on screen returns true without saving or reloading, so its controls
        // keep whatever the user typed.
        return true; // Already on this page
      }

      // Commit changes in the current page
      //
      switch (m_nCurPageIndex)
      {
      case 0: // 'General' page is ON
        pagePanel = pageGeneral;
        break;
      case 1: // 'Connection' page is ON
        pagePanel = pageConnection;
        break;
      case 2: // 'Advanced' page is ON
        pagePanel = pageAdvanced;
        break;
      default:
        return false;
      }

      // Writes the outgoing page's controls into m_wcOptions; pagePanel is then reused to hold the
      // incoming page.
      pagePanel.updateData(true);
    }

    // Maps the new index to its title and page; e.g. 1 selects "Connection" and pageConnection.
    switch (nNewPageIndex)
    {
    case 0: // 'General' page
      strPageTitle = "General";
      pagePanel = pageGeneral;
      break;
    case 1: // 'Connection' page
      strPageTitle = "Connection";
      pagePanel = pageConnection;
      break;
    case 2: // 'Advanced' page
      strPageTitle = "Advanced";
      pagePanel = pageAdvanced;
      break;
    default:
      return false;
    }

    // Update data from the options to the controls
    //
    pagePanel.updateData(false);

    // Enabled states are recomputed after loading because updateData sets checkboxes with
    // setSelected, which does not fire the action listeners that normally call enableControls.
    pagePanel.enableControls();
    m_jPageTitle.setText(strPageTitle);
    // removeAll then add keeps exactly one page in the host; the pages are reused objects, so
    // switching back shows the same panel reloaded from m_wcOptions.
    m_jPanelPage.removeAll();
    m_jPanelPage.add(pagePanel);
    pagePanel.repaint();

    // We post it to repaint queue only if we are
    // in Swing thread that draws everything
    //
    if (SwingUtilities.isEventDispatchThread())
      RepaintManager.currentManager(pagePanel).addInvalidComponent(pagePanel);

    // The host is repainted over its bounds after the swap; the RepaintManager call above queues
    // the page for validation only when running on the event dispatch thread.
    m_jPanelPage.repaint(m_jPanelPage.getBounds());

    // Updated only at the end, so any early return leaves the previous page marked as current.
    m_nCurPageIndex = nNewPageIndex;

    return true;
  }


//----------------------------------------------------------------------
// Description: ActionListener implementation for the menu options
//----------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    // -1 means no page matched: any command other than the three constants leaves it at -1 and the
    // event is ignored. Each command is compared with the constant string that jbInit passed to
    // setActionCommand.
    int nNewPageIndex = -1;

    if (e.getActionCommand() == ACTION_PAGE_GENERAL)
    {
      nNewPageIndex = 0;
    }
    else
    {
      if (e.getActionCommand() == ACTION_PAGE_CONNECTION)
      {
        nNewPageIndex = 1;
      }
      else
      {
        if (e.getActionCommand() == ACTION_PAGE_ADVANCED)
        {
          nNewPageIndex = 2;
        }
      }
    }

    if (nNewPageIndex != -1)
    {
      // false makes switchPages save the page on screen before showing the new one; its result is
      // not needed here.
      switchPages(nNewPageIndex, false);
    }
  }

  //----------------------------------------------------------------------------
  // Description: Processes the press of the 'OK' button
  //----------------------------------------------------------------------------
  private void buttonOK_actionPerformed(ActionEvent e)
  {
    // finishedOK runs before dispose so the page on screen is saved and the flag set first; a
    // modal caller can then read getFinishedOK once the dialog closes.
    finishedOK();
    dispose();
  }

  private void buttonCancel_actionPerformed(ActionEvent e)
  {
    // Cancel only closes the window and leaves m_bFinishedOK false; values that switchPages
    // already wrote when leaving other pages remain in m_wcOptions.
    dispose();
  }


//-------------------------------------------------------------------------
// Description: Invoked as a result of pressing OK
//-------------------------------------------------------------------------
  protected void finishedOK()
  {
    // Only the page on screen is saved here; pages visited earlier already wrote their values when
    // switchPages left them, so every visited page ends up in m_wcOptions. An index outside 0 to 2
    // returns before the flag is set.
    AbstractPagePanel pagePanel = null;

    // Save the current page's controls data to the options
    //
    switch (m_nCurPageIndex)
    {
    case 0: // 'General' page is ON
      pagePanel = pageGeneral;
      break;
    case 1: // 'Connection' page is ON
      pagePanel = pageConnection;
      break;
    case 2: // 'Advanced' page is ON
      pagePanel = pageAdvanced;
      break;
    default:
      return;
    }

    pagePanel.updateData(true);

    m_bFinishedOK = true;
  }

  public boolean getFinishedOK()
  {
    // True only after finishedOK has saved the current page, i.e. the dialog was closed with OK or
    // Enter.
    return m_bFinishedOK;
  }

//===========================================================================================
// Inner class for abstract 'page' of the dialog whose content depends on current menu option
//===========================================================================================
  private abstract class AbstractPagePanel
   extends JPanel
   implements ItemListener
   {
     /**
      * Contract each page follows: createControls builds its widgets once from the page
      * constructor, updateData moves values between those widgets and the outer m_wcOptions (true
      * writes widgets to options, false loads options into widgets), and enableControls enables or
      * disables fields that depend on a checkbox. As a non-static inner class a page reads the
      * outer dialog's sizes and options directly.
      */
     protected abstract void createControls();
     protected abstract boolean updateData(boolean bSave);
     protected abstract void enableControls();

     /**
      * Set for every page by jbInit to the owner frame given to the dialog constructor.
      */
     Frame m_Frame;
   }

//=======================================================================
// Inner class for page with 'General' properties (menu option selected)
//=======================================================================
  private class GeneralPagePanel
   extends AbstractPagePanel
   {
     //--------------------
     // Visual controls
     //
     JCheckBox m_cbAutoLoad;
     /**
      * General page controls, each mapped to one option field in updateData; together with
      * m_cbAutoLoad above.
      */
     JCheckBox m_cbAutoSave;
     JCheckBox m_cbNewProjectWiz;
     JCheckBox m_cbShowHints;
     JCheckBox m_cbShowWC25;
     JCheckBox m_cbCheckNewVersion;
     /**
      * Its selected index, 0 to 2, is what gets stored in m_nUpdatesCheckInterval, following the
      * item order in createControls.
      */
     JComboBox m_cbNewVersionInterval;

     //----------------------------------------------
     // Constructor
     //
     public GeneralPagePanel()
     {
       // Runs during the outer dialog's field initialization, before the outer constructor body,
       // so setInitParams must be called from here to have the sizes ready for createControls.
       super();

       if (!m_bInitParamsAreSet)
       {
         setInitParams();
       }

       createControls();
     }

     //-------------------------------------------
     // Implementation of the ItemListener method
     //
     public void itemStateChanged(ItemEvent e)
     {
       // Reacts only to events whose source is the update-check box and re-applies enableControls.
       if (e.getItemSelectable() == m_cbCheckNewVersion)
       {
         // User has checked or unchecked 'get new version' checkbox
         // => enable/disable combobox accordingly
         //
         this.enableControls();
       }
     }

    //----------------------------------------------------------------------------------------------------
    // Create all controls on the page
    //----------------------------------------------------------------------------------------------------
     protected void createControls()
     {
       // Stacks four titled groups vertically with 10-pixel gaps: Convenience, Assistance, Show
       // and Version check.
       this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

       //---------------------------------------
       // Compute standard column width and row height
       //
       int nPAGE_PANEL_COL_WIDTH = m_nDIALOG_WIDTH -
                              (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) -
                               m_nMARGIN_PANEL_WIDTH;

       // Column width example for OS code 0: 520 - (140 + 3 * 10) - 10 = 340 pixels. Group heights
       // are multiples of the row height from WCDialogs.findDialogRowHeight; if that returns 25,
       // the Convenience group asks for 100 pixels.
       int nCurDialogRowHeight = WCDialogs.findDialogRowHeight();

//------------------------------
// Group 'Convenience'
//------------------------------
       JPanel panelConvenience = new JPanel();

       panelConvenience.setBorder(BorderFactory.createTitledBorder("Convenience"));
       panelConvenience.setPreferredSize(new Dimension(nPAGE_PANEL_COL_WIDTH, nCurDialogRowHeight * 4));
       // Use BoxLayout for complex panel component distribution
       //
       BoxLayout boxLayout1 = new BoxLayout(panelConvenience, BoxLayout.Y_AXIS);
       panelConvenience.setLayout(boxLayout1);
       panelConvenience.setAlignmentX(JPanel.LEFT_ALIGNMENT);

       // Group panel
       //
       JPanel panelConvenienceInner = new JPanel();
       // A 10-pixel empty left border indents the checkboxes inside the titled frame; the other
       // groups repeat this pattern.
       panelConvenienceInner.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
       BoxLayout boxLayout = new BoxLayout(panelConvenienceInner, BoxLayout.Y_AXIS);
       panelConvenienceInner.setLayout(boxLayout);

       m_cbAutoLoad = new JCheckBox("Load latest Project when starting");
       panelConvenienceInner.add(m_cbAutoLoad);

       m_cbAutoSave = new JCheckBox("Save Project changes automatically");
       panelConvenienceInner.add(m_cbAutoSave);

       panelConvenience.add(panelConvenienceInner);

       panelConvenience.add(Box.createVerticalStrut(100));

       this.add(panelConvenience);

       // Fixed 10-pixel gap between groups in the vertical BoxLayout.
       this.add(Box.createRigidArea(new Dimension(0, 10)));

//------------------------------
// Group 'Assistance'
//------------------------------
       JPanel panelAssistance = new JPanel();

       panelAssistance.setBorder(BorderFactory.createTitledBorder("Assistance"));
       // Three rows high, one fewer than Convenience, because this group holds a single checkbox.
       panelAssistance.setPreferredSize(new Dimension(nPAGE_PANEL_COL_WIDTH, nCurDialogRowHeight * 3));
       // Use BoxLayout for complex panel component distribution
       //
       BoxLayout boxLayout2 = new BoxLayout(panelAssistance, BoxLayout.Y_AXIS);
       panelAssistance.setLayout(boxLayout2);

       // Group panel
       //
       JPanel panelAssistanceInner = new JPanel();
       panelAssistanceInner.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
       BoxLayout boxLayout3 = new BoxLayout(panelAssistanceInner, BoxLayout.Y_AXIS);
       panelAssistanceInner.setLayout(boxLayout3);

       m_cbNewProjectWiz = new JCheckBox("Use assistant to create a New Project");
       panelAssistanceInner.add(m_cbNewProjectWiz);

       panelAssistance.add(panelAssistanceInner);

       panelAssistance.add(Box.createVerticalStrut(100));

       this.add(panelAssistance);

       this.add(Box.createRigidArea(new Dimension(0, 10)));

//-----------------------
// Group 'Show'
//-----------------------

       JPanel panelShow = new JPanel();

       panelShow.setBorder(BorderFactory.createTitledBorder("Show"));
       panelShow.setPreferredSize(new Dimension(nPAGE_PANEL_COL_WIDTH, nCurDialogRowHeight * 3));
       // Use BoxLayout for complex panel component distribution
       //
       BoxLayout boxLayout4 = new BoxLayout(panelShow, BoxLayout.Y_AXIS);
       panelShow.setLayout(boxLayout4);

       // Group panel
       //
       JPanel panelShowInner = new JPanel();
       panelShowInner.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
       BoxLayout boxLayout5 = new BoxLayout(panelShowInner, BoxLayout.Y_AXIS);
       panelShowInner.setLayout(boxLayout5);

       m_cbShowHints = new JCheckBox("Show hints at startup");
       panelShowInner.add(m_cbShowHints);

       m_cbShowWC25 = new JCheckBox("Show 'WebCopier is 25' banner");
       panelShowInner.add(m_cbShowWC25);

       panelShow.add(panelShowInner);

       panelShow.add(Box.createVerticalStrut(100));

       this.add(panelShow);

       this.add(Box.createRigidArea(new Dimension(0, 10)));

//-----------------------
// Group 'Version Check'
//-----------------------

       JPanel panelVersionCheck = new JPanel();
       panelVersionCheck.setBorder(BorderFactory.createTitledBorder("Version check"));
       panelVersionCheck.setPreferredSize(new Dimension(nPAGE_PANEL_COL_WIDTH, nCurDialogRowHeight * 4));
       // Minimum and maximum match the preferred size so the stacking BoxLayout keeps this group
       // at exactly nCurDialogRowHeight * 4; the other groups set only a preferred size.
       panelVersionCheck.setMaximumSize(panelVersionCheck.getPreferredSize());
       panelVersionCheck.setMinimumSize(panelVersionCheck.getPreferredSize());

       // Use BoxLayout for complex panel component distribution
       //
       BoxLayout boxLayout6 = new BoxLayout(panelVersionCheck, BoxLayout.Y_AXIS);
       panelVersionCheck.setLayout(boxLayout6);

       // Group panel
       //
       JPanel panelVersionCheckInner = new JPanel();
       panelVersionCheckInner.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
       BoxLayout boxLayout7 = new BoxLayout(panelVersionCheckInner, BoxLayout.Y_AXIS);
       panelVersionCheckInner.setLayout(boxLayout7);

       m_cbCheckNewVersion = new JCheckBox("Check for new version when starting");
       panelVersionCheckInner.add(m_cbCheckNewVersion);

       // When the user toggles the box, the interval combo is enabled or disabled at once.
       m_cbCheckNewVersion.addActionListener
       (
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              enableControls();
            }
          }
       );

       // Item order defines the stored interval index: 0 is once a day, 1 once a week, 2 once a
       // month.
       String[] aComboItems = { "Once a day", "Once a week", "Once a month" };
       m_cbNewVersionInterval = new JComboBox(aComboItems);
       Dimension dimComboSize = m_cbNewVersionInterval.getPreferredSize();
       // Half the column width, e.g. 170 of 340 pixels; matching minimum and maximum stop
       // BoxLayout from widening it, and left alignment lines it up with the checkbox above.
       m_cbNewVersionInterval.setPreferredSize(new Dimension(nPAGE_PANEL_COL_WIDTH / 2,
                                                             dimComboSize.height));
       m_cbNewVersionInterval.setMinimumSize(m_cbNewVersionInterval.getPreferredSize());
       m_cbNewVersionInterval.setMaximumSize(m_cbNewVersionInterval.getPreferredSize());
       m_cbNewVersionInterval.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
       panelVersionCheckInner.add(m_cbNewVersionInterval);

       panelVersionCheck.add(panelVersionCheckInner);

       panelVersionCheck.add(Box.createVerticalStrut(100));

       this.add(panelVersionCheck);

       // With the next line, two 10-pixel areas leave 20 pixels below the last group.
       this.add(Box.createRigidArea(new Dimension(0, 10)));

       this.add(Box.createRigidArea(new Dimension(0, 10)));
     }


    //--------------------------------------------------
    // Enable/disable specific controls on each update
    //--------------------------------------------------
     protected void enableControls()
     {
        // The interval combo is usable only while the update-check box is selected.
        boolean bCheckNewVersion = m_cbCheckNewVersion.isSelected();
        m_cbNewVersionInterval.setEnabled(bCheckNewVersion);
     }

     //---------------------------------------------------------
     // RETURN:
     //    = true - if data have been updated successfully
     //    = false - data have not been updated
     //
     protected boolean updateData(boolean bSave)
     {
       // Exchange data with fields
       //
       if (!bSave)
       {
         // Load data from the options fields to the window fields
         //
         m_cbAutoLoad.setSelected(m_wcOptions.m_bAutoLoad);
         // Loading mirrors each boolean option into its checkbox; enableControls is not called
         // here because switchPages calls it right after loading.
         m_cbAutoSave.setSelected(m_wcOptions.m_bAutoSave);

         // The wizard box reflects only bit 1 of m_lWizards: a value of 3 shows it checked, 2
         // shows it unchecked.
         m_cbNewProjectWiz.setSelected((m_wcOptions.m_lWizards & 1L) == 1L);

         m_cbShowHints.setSelected(m_wcOptions.m_bShowHints);
         m_cbShowWC25.setSelected(m_wcOptions.m_bShowWC25);

         m_cbCheckNewVersion.setSelected(m_wcOptions.m_bCheckForUpdates);
         // Expects an index 0 to 2; JComboBox.setSelectedIndex throws IllegalArgumentException for
         // any value below -1 or past the last item.
         m_cbNewVersionInterval.setSelectedIndex(m_wcOptions.m_nUpdatesCheckInterval);
       }

       else
       {
         // Update corresponding options fields from those fields
         //
         m_wcOptions.m_bAutoLoad = m_cbAutoLoad.isSelected();
         m_wcOptions.m_bAutoSave = m_cbAutoSave.isSelected();

         // m_lWizards is rebuilt from zero, so only bit 1 survives a save: a stored 3 becomes 1
         // when the box is checked and 0 when it is not.
         m_wcOptions.m_lWizards = 0;
         if (m_cbNewProjectWiz.isSelected())
           m_wcOptions.m_lWizards |= 1L;

         m_wcOptions.m_bShowHints = m_cbShowHints.isSelected();
         m_wcOptions.m_bShowWC25 = m_cbShowWC25.isSelected();

         m_wcOptions.m_bCheckForUpdates = m_cbCheckNewVersion.isSelected();
         // The interval is written only while checking is on; with the box cleared, the combo's
         // choice is dropped and the previously stored interval kept.
         if (m_wcOptions.m_bCheckForUpdates)
           m_wcOptions.m_nUpdatesCheckInterval = m_cbNewVersionInterval.getSelectedIndex();
       }

       // Always true; switchPages and finishedOK discard the result.
       return true;
     }
  }

//==============================================================
// Inner class for page of the dialog with 'Connection' properties
//==============================================================
  private class ConnectionPagePanel extends AbstractPagePanel
  {
    //---------------------------------------------
    // GUI control members
    //
    JCheckBox m_cbUseProxy;
    /**
     * Connection page controls, together with m_cbUseProxy above: HTTP and FTP proxy host and port
     * fields plus the credentials, all six enabled only while m_cbUseProxy is checked.
     */
    JTextField m_tfHttpProxyUrl;
    JTextField m_tfHttpProxyPort;
    JTextField m_tfFtpProxyUrl;
    JTextField m_tfFtpProxyPort;
    JTextField m_tfUserID;
    JPasswordField m_pfPassword;

    //----------------------------------------------
    // Constructor
    //
    public ConnectionPagePanel()
    {
      // Same reason as the General page: it may be built during field initialization, so it makes
      // sure the sizes are set before createControls uses them.
      super();

      if (!m_bInitParamsAreSet)
      {
        setInitParams();
      }

      createControls();
    }

    //-------------------------------------------
    // Implementation of the ItemListener method
    //
    public void itemStateChanged(ItemEvent e)
    {
      // Reacts only to events whose source is the proxy checkbox and re-applies enableControls.
      if (e.getItemSelectable() == m_cbUseProxy)
      {
        // User has checked or unchecked 'Use Proxy' checkbox
        // => enable/disable proxy-specific fields accordingly
        //
        this.enableControls();
      }
    }


    //----------------------------------------------------------------------------------------------------
    // Create all controls on the page
    //----------------------------------------------------------------------------------------------------
    protected void createControls()
    {
      // Table column weights
      double[] aTableColumnWeights = { 0.1, 0.5, 0.2 };
      // Extra width is shared by weight. In the proxy table the row label, address and port
      // columns get 0.1, 0.5 and 0.2, so the address column takes 62.5% of the surplus; in the
      // authentication rows the weights 0.1, 0.3, 0.5 and 0.1 give the text field half, with empty
      // padding cells on both sides.
      double[] aAuthColumnWeights = { 0.1, 0.3, 0.5, 0.1 };


      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      //--------------------------------------------------
      // Compute standard column width and row height
      //
      int nPAGE_PANEL_COL_WIDTH = m_nDIALOG_WIDTH -
                              (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) -
                               m_nMARGIN_PANEL_WIDTH;

      // Same column width as the General page, e.g. 340 pixels for OS code 0.
      int nCurDialogRowHeight = WCDialogs.findDialogRowHeight();

//======================================================================
// Proxy Group
//======================================================================
     JPanel panelProxy = new JPanel();

     panelProxy.setBorder(BorderFactory.createTitledBorder("Proxy Server"));
     // nCurDialogRowHeight * 3 * 4 is twelve rows, e.g. 300 pixels with a 25-pixel row height.
     panelProxy.setPreferredSize(new Dimension(nPAGE_PANEL_COL_WIDTH,
                                                nCurDialogRowHeight * 3 * 4));

     // Use BoxLayout for complex panel component distribution
     //
     BoxLayout boxLayout = new BoxLayout(panelProxy, BoxLayout.Y_AXIS);
     panelProxy.setLayout(boxLayout);
     panelProxy.setAlignmentX(JPanel.LEFT_ALIGNMENT);

//-------------------

// 'Use Proxy' check box in a panel with GridBagLayout
//
     JPanel panelUseProxyCheckPanel = new JPanel();

     GridBagLayout gridBagLayout = new GridBagLayout();
     panelUseProxyCheckPanel.setLayout(gridBagLayout);
     // Fills its cell horizontally with a 10-pixel left inset, like the cells of both tables
     // below.
     GridBagConstraints gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
     gridBagConstraints.insets = new Insets(0, 10, 0, 0);

     m_cbUseProxy = new JCheckBox();
     m_cbUseProxy.setText("Access Internet using Proxy server");

     gridBagConstraints.weightx = 1.0;
     gridBagConstraints.gridx = 0;
     gridBagConstraints.gridy = 0;
     gridBagLayout.setConstraints(m_cbUseProxy, gridBagConstraints);
     panelUseProxyCheckPanel.add(m_cbUseProxy);

     m_cbUseProxy.addActionListener
     (
         new ActionListener()
         {
           public void actionPerformed(ActionEvent e)
           {
             // When the user toggles the box, all six proxy fields are enabled or disabled at
             // once.
             enableControls();
           }
         }
     );

     panelProxy.add(panelUseProxyCheckPanel);

     // 20 pixels between the checkbox row and the proxy table, and again after the table.
     panelProxy.add(Box.createRigidArea(new Dimension(0, 20)));

//-------------------

// 'Proxy Table' panel with empty borders
//
     JPanel panelProxyTable = new JPanel();
     panelProxyTable.setBorder(BorderFactory.createEmptyBorder()); // No border
     panelProxyTable.setPreferredSize(new Dimension(nPAGE_PANEL_COL_WIDTH,
                                                    nCurDialogRowHeight * 4));
     BoxLayout boxLayoutProxyTable = new BoxLayout(panelProxyTable, BoxLayout.Y_AXIS);
     panelProxyTable.setLayout(boxLayoutProxyTable);

// 'Proxy Table itself
//

// First row: 'Address of proxy server' | 'Port'
//
     int nVertOffset = 0;
     // nVertOffset is the grid row and nHorizOffset the column. Each cell reads its weight at the
     // current column, then the post-increment on gridx moves on; after each row the column resets
     // to 0 and the row advances, so the header row lands in row 0, HTTP in row 1 and FTP in row
     // 2.
     int nHorizOffset = 0;

          JPanel panelProxyServTable = new JPanel();
          GridBagLayout gridBagLayoutProxyTable = new GridBagLayout();
          panelProxyServTable.setLayout(gridBagLayoutProxyTable);
          // One constraints object is reused for every cell; GridBagLayout.setConstraints stores a
          // copy, so changing it for the next cell does not move components already placed.
          GridBagConstraints gridBagConstraintsProxyTable
                                                 = new GridBagConstraints();
          gridBagConstraintsProxyTable.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraintsProxyTable.insets = new Insets(0, 10, 0, 0);

// Dummy label (to fill the top-left corner cell)
          JLabel labelDummy = new JLabel("");
          gridBagConstraintsProxyTable.weightx = aTableColumnWeights[nHorizOffset];
          gridBagConstraintsProxyTable.gridx = nHorizOffset++;
          gridBagConstraintsProxyTable.gridy = nVertOffset;
          gridBagLayoutProxyTable.setConstraints(labelDummy,
                                                 gridBagConstraintsProxyTable);
          panelProxyServTable.add(labelDummy);

// Label 'Address of proxy server'
          JLabel labelAddress = new JLabel("Address of proxy server:");
          gridBagConstraintsProxyTable.weightx = aTableColumnWeights[nHorizOffset];
          gridBagConstraintsProxyTable.gridx = nHorizOffset++;
          gridBagConstraintsProxyTable.gridy = nVertOffset;
          gridBagLayoutProxyTable.setConstraints(labelAddress,
                                                 gridBagConstraintsProxyTable);
          panelProxyServTable.add(labelAddress);

// Label 'Port'
          JLabel labelPort = new JLabel("Port");
          gridBagConstraintsProxyTable.weightx = aTableColumnWeights[nHorizOffset];
          gridBagConstraintsProxyTable.gridx = nHorizOffset++;
          gridBagConstraintsProxyTable.gridy = nVertOffset;
          gridBagLayoutProxyTable.setConstraints(labelPort,
                                                 gridBagConstraintsProxyTable);
          panelProxyServTable.add(labelPort);

          // The header row is done; the HTTP row starts at row 1, column 0.
          nVertOffset++;
          nHorizOffset = 0;

// Second row: 'HTTP' | HTTP proxy URL | HTTP proxy port
//
// Label 'HTTP'
          JLabel labelHTTP = new JLabel("HTTP");
          gridBagConstraintsProxyTable.weightx = aTableColumnWeights[nHorizOffset];
          gridBagConstraintsProxyTable.gridx = nHorizOffset++;
          gridBagConstraintsProxyTable.gridy = nVertOffset;
          gridBagLayoutProxyTable.setConstraints(labelHTTP,
                                                 gridBagConstraintsProxyTable);
          panelProxyServTable.add(labelHTTP);

// HTTP proxy URL
          m_tfHttpProxyUrl = new JTextField();
          gridBagConstraintsProxyTable.weightx = aTableColumnWeights[nHorizOffset];
          gridBagConstraintsProxyTable.gridx = nHorizOffset++;
          gridBagConstraintsProxyTable.gridy = nVertOffset;
          gridBagLayoutProxyTable.setConstraints(m_tfHttpProxyUrl,
                                                 gridBagConstraintsProxyTable);
          panelProxyServTable.add(m_tfHttpProxyUrl);

// HTTP proxy Port
          m_tfHttpProxyPort = new JTextField();
          gridBagConstraintsProxyTable.weightx = aTableColumnWeights[nHorizOffset];
          gridBagConstraintsProxyTable.gridx = nHorizOffset++;
          gridBagConstraintsProxyTable.gridy = nVertOffset;
          gridBagLayoutProxyTable.setConstraints(m_tfHttpProxyPort,
                                                 gridBagConstraintsProxyTable);
          panelProxyServTable.add(m_tfHttpProxyPort);

          nVertOffset++;
          nHorizOffset = 0;

// Third row: 'FTP' | FTP proxy URL | FTP proxy port
//
// Label 'FTP'
          JLabel labelFTP = new JLabel("FTP");
          gridBagConstraintsProxyTable.weightx = aTableColumnWeights[nHorizOffset];
          gridBagConstraintsProxyTable.gridx = nHorizOffset++;
          gridBagConstraintsProxyTable.gridy = nVertOffset;
          gridBagLayoutProxyTable.setConstraints(labelFTP,
                                                 gridBagConstraintsProxyTable);
          panelProxyServTable.add(labelFTP);

// FTP proxy URL
          m_tfFtpProxyUrl = new JTextField();
          gridBagConstraintsProxyTable.weightx = aTableColumnWeights[nHorizOffset];
          gridBagConstraintsProxyTable.gridx = nHorizOffset++;
          gridBagConstraintsProxyTable.gridy = nVertOffset;
          gridBagLayoutProxyTable.setConstraints(m_tfFtpProxyUrl,
                                                 gridBagConstraintsProxyTable);
          panelProxyServTable.add(m_tfFtpProxyUrl);

// FTP proxy Port
          m_tfFtpProxyPort = new JTextField();
          gridBagConstraintsProxyTable.weightx = aTableColumnWeights[nHorizOffset];
          gridBagConstraintsProxyTable.gridx = nHorizOffset++;
          gridBagConstraintsProxyTable.gridy = nVertOffset;
          gridBagLayoutProxyTable.setConstraints(m_tfFtpProxyPort,
                                                 gridBagConstraintsProxyTable);
          panelProxyServTable.add(m_tfFtpProxyPort);

          // The grid is wrapped in panelProxyTable, whose preferred height is four rows.
          panelProxyTable.add(panelProxyServTable);

     panelProxy.add(panelProxyTable);

     panelProxy.add(Box.createRigidArea(new Dimension(0, 20)));

//-------------------

// 'Proxy Authorization' panel, containing a panel with GridBagLayout
// that holds all actual components of the group
//

     JPanel panelProxyAuthInner = new JPanel();

     panelProxyAuthInner.setBorder(BorderFactory.createTitledBorder("Proxy Authentication (if needed)"));
     // Preferred and minimum size are both four rows, so the stacking BoxLayout does not squeeze
     // the authentication group below that height.
     panelProxyAuthInner.setPreferredSize(new Dimension(nPAGE_PANEL_COL_WIDTH,
                                                        nCurDialogRowHeight * 4));
     panelProxyAuthInner.setMinimumSize(new Dimension(nPAGE_PANEL_COL_WIDTH,
                                                      nCurDialogRowHeight * 4));
     BoxLayout boxLayout2 = new BoxLayout(panelProxyAuthInner, BoxLayout.Y_AXIS);
     panelProxyAuthInner.setLayout(boxLayout2);

// First row: [ <empty> | 'User ID:' | User ID | <empty> ]
//
          nVertOffset = 0;
          // The offsets are reset for the authentication grid: two rows of four columns, with
          // empty labels in columns 0 and 3 and the captions and fields in columns 1 and 2.
          nHorizOffset = 0;

          JPanel panelProxyAuthInner1 = new JPanel();
          GridBagLayout gridBagLayoutProxyAuthInner1 = new GridBagLayout();
          panelProxyAuthInner1.setLayout(gridBagLayoutProxyAuthInner1);
          GridBagConstraints gridBagConstraintsProxyAuthInner1
                                                 = new GridBagConstraints();
          gridBagConstraintsProxyAuthInner1.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraintsProxyAuthInner1.insets = new Insets(0, 10, 0, 0);

// Dummy label (to fill the left cell)
          JLabel labelDummy1 = new JLabel("");
          gridBagConstraintsProxyAuthInner1.weightx = aAuthColumnWeights[nHorizOffset];
          gridBagConstraintsProxyAuthInner1.gridx = nHorizOffset++;
          gridBagConstraintsProxyAuthInner1.gridy = nVertOffset;
          gridBagLayoutProxyAuthInner1.setConstraints(labelDummy1,
                                                      gridBagConstraintsProxyAuthInner1);
          panelProxyAuthInner1.add(labelDummy1);

// Label 'User ID:'
          JLabel labelUserID = new JLabel("User ID:");
          gridBagConstraintsProxyAuthInner1.weightx = aAuthColumnWeights[nHorizOffset];
          gridBagConstraintsProxyAuthInner1.gridx = nHorizOffset++;
          gridBagConstraintsProxyAuthInner1.gridy = nVertOffset;
          gridBagLayoutProxyAuthInner1.setConstraints(labelUserID,
                                                      gridBagConstraintsProxyAuthInner1);
          panelProxyAuthInner1.add(labelUserID);

// User ID text field
          m_tfUserID = new JTextField();
          gridBagConstraintsProxyAuthInner1.weightx = aAuthColumnWeights[nHorizOffset];
          gridBagConstraintsProxyAuthInner1.gridx = nHorizOffset++;
          gridBagConstraintsProxyAuthInner1.gridy = nVertOffset;
          gridBagLayoutProxyAuthInner1.setConstraints(m_tfUserID,
                                                      gridBagConstraintsProxyAuthInner1);
          panelProxyAuthInner1.add(m_tfUserID);

// Dummy label 2 (to fill the right cell)
          JLabel labelDummy2 = new JLabel("");
          gridBagConstraintsProxyAuthInner1.weightx = aAuthColumnWeights[nHorizOffset];
          gridBagConstraintsProxyAuthInner1.gridx = nHorizOffset++;
          gridBagConstraintsProxyAuthInner1.gridy = nVertOffset;
          gridBagLayoutProxyAuthInner1.setConstraints(labelDummy2,
                                                      gridBagConstraintsProxyAuthInner1);
          panelProxyAuthInner1.add(labelDummy2);

          nVertOffset++;
          // The User ID row is done; the Password row starts at row 1, column 0.
          nHorizOffset = 0;

// Second row: [ <empty> | 'Password:' | Password  | <empty> ]
//
// Dummy label 3 (to fill the left cell)
          JLabel labelDummy3 = new JLabel("");
          gridBagConstraintsProxyAuthInner1.weightx = aAuthColumnWeights[nHorizOffset];
          gridBagConstraintsProxyAuthInner1.gridx = nHorizOffset++;
          gridBagConstraintsProxyAuthInner1.gridy = nVertOffset;
          gridBagLayoutProxyAuthInner1.setConstraints(labelDummy3,
                                                      gridBagConstraintsProxyAuthInner1);
          panelProxyAuthInner1.add(labelDummy3);

// Label 'Password:'
          JLabel labelPassword = new JLabel("Password:");
          gridBagConstraintsProxyAuthInner1.weightx = aAuthColumnWeights[nHorizOffset];
          gridBagConstraintsProxyAuthInner1.gridx = nHorizOffset++;
          gridBagConstraintsProxyAuthInner1.gridy = nVertOffset;
          gridBagLayoutProxyAuthInner1.setConstraints(labelPassword,
                                                      gridBagConstraintsProxyAuthInner1);
          panelProxyAuthInner1.add(labelPassword);

// Password text field
          m_pfPassword = new JPasswordField();
          gridBagConstraintsProxyAuthInner1.weightx = aAuthColumnWeights[nHorizOffset];
          gridBagConstraintsProxyAuthInner1.gridx = nHorizOffset++;
          gridBagConstraintsProxyAuthInner1.gridy = nVertOffset;
          gridBagLayoutProxyAuthInner1.setConstraints(m_pfPassword,
                                                      gridBagConstraintsProxyAuthInner1);
          panelProxyAuthInner1.add(m_pfPassword);

// Dummy label 4 (to fill the right cell)
          JLabel labelDummy4 = new JLabel("");
          gridBagConstraintsProxyAuthInner1.weightx = aAuthColumnWeights[nHorizOffset];
          gridBagConstraintsProxyAuthInner1.gridx = nHorizOffset++;
          gridBagConstraintsProxyAuthInner1.gridy = nVertOffset;
          gridBagLayoutProxyAuthInner1.setConstraints(labelDummy4,
                                                      gridBagConstraintsProxyAuthInner1);
          panelProxyAuthInner1.add(labelDummy4);

          panelProxyAuthInner.add(panelProxyAuthInner1);

//---------------------------------------------------
// End of the 'Proxy Authorization' Group
//---------------------------------------------------

     panelProxy.add(panelProxyAuthInner);

     // A 100-pixel vertical strut closes the proxy group below the authentication panel.
     panelProxy.add(Box.createVerticalStrut(100));

     this.add(panelProxy);

    }

    //--------------------------------------------------
    // Enable/disable specific controls on each update
    //--------------------------------------------------
    protected void enableControls()
    {
      // The checkbox alone decides the state of all six proxy and credential fields.
      boolean bUseProxy = m_cbUseProxy.isSelected();

      m_tfHttpProxyUrl.setEnabled(bUseProxy);
      m_tfHttpProxyPort.setEnabled(bUseProxy);

      m_tfFtpProxyUrl.setEnabled(bUseProxy);
      m_tfFtpProxyPort.setEnabled(bUseProxy);

      m_tfUserID.setEnabled(bUseProxy);
      m_pfPassword.setEnabled(bUseProxy);
    }

    //---------------------------------------------------------
    // RETURN:
    //    = true - if data have been updated successfully
    //    = false - data have not been updated
    //
    protected boolean updateData(boolean bSave)
    {
      // Exchange data with fields
      //
      if (!bSave)
      {
        // Load data from the options fields to the window fields
        //
        m_cbUseProxy.setSelected(m_wcOptions.m_bUseProxy);

        // Ports are shown as decimal text, e.g. 8080 becomes "8080"; updateData(true) parses them
        // back.
        m_tfHttpProxyUrl.setText(m_wcOptions.m_strProxyAddress);
        m_tfHttpProxyPort.setText(Integer.toString(m_wcOptions.m_nProxyPort));

        m_tfFtpProxyUrl.setText(m_wcOptions.m_strFtpProxyAddress);
        m_tfFtpProxyPort.setText(Integer.toString(m_wcOptions.m_nFtpProxyPort));

        m_tfUserID.setText(m_wcOptions.m_strProxyUserID);
        m_pfPassword.setText(m_wcOptions.m_strProxyPassword);

        // Called here on loading as well, so the fields match the loaded checkbox state;
        // switchPages then calls it once more.
        this.enableControls();
      }

      else
      {
        // Update corresponding options fields from those fields
        //
        m_wcOptions.m_bUseProxy = m_cbUseProxy.isSelected();

        // Addresses and credentials are saved whether or not the proxy box is checked, so values
        // typed earlier are kept when the proxy is switched off.
        m_wcOptions.m_strProxyAddress = m_tfHttpProxyUrl.getText();
        // Text that does not parse as an integer falls back to 80 (21 for FTP below): an empty
        // field or "abc" saves 80, while "8080" saves 8080. Any value parseInt accepts, negative
        // numbers included, is stored as it is.
        int nProxyPort = 80;
        try
        {
          nProxyPort = Integer.parseInt(m_tfHttpProxyPort.getText());
        }
        catch (java.lang.NumberFormatException ex)
        {
        }
        m_wcOptions.m_nProxyPort = nProxyPort;

        m_wcOptions.m_strFtpProxyAddress = m_tfFtpProxyUrl.getText();
        int nFtpProxyPort = 21;
        try
        {
          nFtpProxyPort = Integer.parseInt(m_tfFtpProxyPort.getText());
        }
        catch (java.lang.NumberFormatException ex)
        {
        }
        m_wcOptions.m_nFtpProxyPort = nFtpProxyPort;

        m_wcOptions.m_strProxyUserID = m_tfUserID.getText();

        // getPassword returns the field's characters, which are turned into a String for the
        // option.
        char[] rgPassword = m_pfPassword.getPassword();
        m_wcOptions.m_strProxyPassword = new String(rgPassword);
      }

      return true;
    }
  }

  //=======================================================================
// Inner class for page with 'Advanced' properties (menu option selected)
//=======================================================================
  private class AdvancedPagePanel
   extends AbstractPagePanel
   {
     //--------------------
     // Visual controls
     //
     JCheckBox m_cbUseCache;
     /**
      * Advanced page controls, together with m_cbUseCache above; each maps straight to one boolean
      * option in updateData.
      */
     JCheckBox m_cbRedirect;

     //----------------------------------------------
     // Constructor
     //
     public AdvancedPagePanel()
     {
       // Same reason as the other pages: the sizes must be set before createControls reads them.
       super();

       if (!m_bInitParamsAreSet)
       {
         setInitParams();
       }

       createControls();
     }

     //-------------------------------------------
     // Implementation of the ItemListener method
     //
     public void itemStateChanged(ItemEvent e)
     {
     }

    //----------------------------------------------------------------------------------------------------
    // Create all controls on the page
    //----------------------------------------------------------------------------------------------------
     protected void createControls()
     {
       // A single titled group, Download Options, with two checkboxes and a 10-pixel gap below it.
       this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

       //---------------------------------------
       // Compute standard column width and row height
       //
       int nPAGE_PANEL_COL_WIDTH = m_nDIALOG_WIDTH -
                              (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) -
                               m_nMARGIN_PANEL_WIDTH;

       // Same column width formula as the other pages.
       int nCurDialogRowHeight = WCDialogs.findDialogRowHeight();

//------------------------------
// Group 'Download Options'
//------------------------------
       JPanel panelDownloadOptions = new JPanel();

       panelDownloadOptions.setBorder(BorderFactory.createTitledBorder("Download Options"));
       panelDownloadOptions.setPreferredSize(new Dimension(nPAGE_PANEL_COL_WIDTH, nCurDialogRowHeight * 4));
       // Use BoxLayout for complex panel component distribution
       //
       BoxLayout boxLayout1 = new BoxLayout(panelDownloadOptions, BoxLayout.Y_AXIS);
       panelDownloadOptions.setLayout(boxLayout1);
       panelDownloadOptions.setAlignmentX(JPanel.LEFT_ALIGNMENT);

       // Group panel
       //
       JPanel panelDownloadOptionsInner = new JPanel();
       panelDownloadOptionsInner.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
       BoxLayout boxLayout = new BoxLayout(panelDownloadOptionsInner, BoxLayout.Y_AXIS);
       panelDownloadOptionsInner.setLayout(boxLayout);

       m_cbUseCache = new JCheckBox("Use download Cache");
       panelDownloadOptionsInner.add(m_cbUseCache);

       m_cbRedirect = new JCheckBox("Allow to redirect");
       panelDownloadOptionsInner.add(m_cbRedirect);

       panelDownloadOptions.add(panelDownloadOptionsInner);

       panelDownloadOptions.add(Box.createVerticalStrut(100));

       this.add(panelDownloadOptions);

       this.add(Box.createRigidArea(new Dimension(0, 10)));

//---------------------------------------------------
// End of the 'Download Options' Group
//---------------------------------------------------

      }

      //--------------------------------------------------
      // Enable/disable specific controls on each update
      //--------------------------------------------------
       protected void enableControls()
       {
       }

       //---------------------------------------------------------
       // RETURN:
       //    = true - if data have been updated successfully
       //    = false - data have not been updated
       //
       protected boolean updateData(boolean bSave)
       {
         // Exchange data with fields
         //
         if (!bSave)
         {
           // Load data from the options fields to the window fields
           //
           m_cbUseCache.setSelected(m_wcOptions.m_bUseCache);
           // Loading mirrors the two boolean options into their checkboxes; no other control
           // depends on them, so enableControls here has nothing to do.
           m_cbRedirect.setSelected(m_wcOptions.m_bRedirect);
         }

         else
         {
           // Update corresponding options fields from those fields
           //
           m_wcOptions.m_bUseCache = m_cbUseCache.isSelected();
           // Saving copies both checkbox states straight back into their options.
           m_wcOptions.m_bRedirect = m_cbRedirect.isSelected();
         }

         // Always true, as on the other pages.
         return true;
       }
    }
}
