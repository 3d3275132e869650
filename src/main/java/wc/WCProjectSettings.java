/*
 * Builds a modal project-settings dialog. A column of icon buttons on the left picks one of four
 * page panels, or five when WCClass.getProductType() returns 1, and the chosen page is shown in
 * the centre under a title. Every page reads and writes the one shared WCProject object through
 * updateData: false copies project values into the controls, true copies the controls back into
 * the project. switchPages saves the page being left before it loads the next one. OK saves the
 * page on screen and sets the flag that getFinishedOK reports, while Cancel only disposes. All
 * sizes come from setInitParams, which the first page panel to be constructed triggers.
 */
package wc;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Serves as the ActionListener for the page buttons, mapping each button's action command to a
 * page index. OK and Cancel use their own anonymous listeners instead.
 */
public class WCProjectSettings extends WCDialogs.JWCDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * These command strings are set on the page buttons with setActionCommand and are compared by
	 * reference in actionPerformed. The test works because the event carries back the very same
	 * constant objects.
	 */
	static final String ACTION_PAGE_GENERAL = "general";
	static final String ACTION_PAGE_DOWNLOAD = "download";
	static final String ACTION_PAGE_CONTENTS = "contents";
	static final String ACTION_PAGE_ADVANCED = "advanced";
	static final String ACTION_PAGE_PRO = "pro";
	
	/**
	 * Gives the preferred height of each Advanced tab in dialog rows. For example, a row height of
	 * 20 gives 15 * 20 = 300 pixels.
	 */
	static final int SUB_PANEL_ROWS_COUNT = 15;
	
	// initialization parameters
	private int m_nDIALOG_WIDTH;	
	/**
	 * The dialog, icon column, button bar and margin sizes stay zero until setInitParams fills
	 * them. Each page's createControls and jbInit read them, so they must be set before any page
	 * builds its controls.
	 */
	private int m_nDIALOG_HEIGHT;
	private int m_nICON_PANEL_WIDTH;
	private int m_nICON_PANEL_HEIGHT;
	private int m_nBUTTONS_PANEL_WIDTH;
	private int m_nBUTTONS_PANEL_HEIGHT;
	private int m_nMARGIN_PANEL_WIDTH;
	private int m_nMARGIN_PANEL_HEIGHT;
	private int m_nBUTTONS_SPACE;
	
	/**
	 * Starts false and is set by setInitParams, so only the first page constructor to run calls
	 * it. Field initialisers run in declaration order, so this is already false when pagePro below
	 * is built. That makes the Pro page's constructor the one that sets the sizes, for every
	 * product type.
	 */
	private boolean m_bInitParamsAreSet = false;
	/**
	 * Overwritten by initialize with the constructor's modal argument before jbInit passes it to
	 * setModal.
	 */
	private boolean m_bModal = true;
	
	/**
	 * Every page reads from and writes into this object directly. No copy is made in the shown
	 * code, so values saved by a page land in the caller's project as soon as updateData(true)
	 * runs.
	 */
	private WCProject m_wcProjectData;
	
	/**
	 * When true, the General page disables title, directory and URL. The Advanced page then
	 * disables the directory-structure choices and the default HTML file field.
	 */
	private boolean m_bDownloading;
	
	/**
	 * Holds 5 for product type 1 and 4 otherwise. switchPages rejects any index at or above it, so
	 * the Pro page cannot be reached unless the product type is 1.
	 */
	protected int m_nPageQuant;		
	/**
	 * Marks the page whose data is on screen. It starts at 0 to match the first switchPages(0,
	 * true) call. switchPages and finishedOK use it to decide which page to save.
	 */
	protected int m_nCurPageIndex = 0;			// 0-based
	
	/**
	 * Set only by finishedOK after the visible page has been saved, so it stays false on Cancel or
	 * when saving throws.
	 */
	private boolean m_bFinishedOK;
	
	/**
	 * Read by jbInit, by the Advanced page while it builds its tabs and icons, and by the
	 * file-type table model. It must therefore be assigned before those pages are constructed.
	 */
	WCThemeManager m_themeManager;
	
	/**
	 * The icon column (west), the OK/Cancel bar (south), the title-plus-page area (centre) and an
	 * empty right-hand margin (east) of the content pane.
	 */
	private JPanel jPanelIcons = new JPanel();
	private JPanel jPanelButtons = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelMargin = new JPanel();
  
	/**
	 * Shows the name of the current page. switchPages replaces its text on every switch.
	 */
	private JLabel m_jPageTitle = new JLabel();
	/**
	 * Holds exactly one page panel at a time. switchPages empties it and adds the newly chosen
	 * page.
	 */
	private JPanel m_jPanelPage = new JPanel();
	
	/**
	 * Clicking one of these fires actionPerformed with its page command. The Pro button is
	 * configured and added only for product type 1.
	 */
	private JButton buttonGeneral = new JButton();
	private JButton buttonDownload = new JButton();
	private JButton buttonContents = new JButton();
	private JButton buttonAdvanced = new JButton();	
	private JButton buttonPro = new JButton();
	
	/**
	 * OK saves through finishedOK before disposing; Cancel disposes without saving the visible
	 * page.
	 */
	private JButton buttonOK = new JButton();
	private JButton buttonCancel = new JButton();
 
	/**
	 * Created in setInitParams with a white highlight and grey shadow, and used only for the
	 * divider line.
	 */
	private Border m_borderEtched;
	/**
	 * A label 2 pixels high with an etched border, drawn as a horizontal line above OK and Cancel.
	 */
	private JLabel labelDivider = new JLabel();
	
	/* page panels */ 
	private GeneralPagePanel pageGeneral;	
	/**
	 * Created in the full constructor after the project and theme fields are set, because their
	 * createControls methods use those fields.
	 */
	private DownloadPagePanel pageDownload;	
	private ContentsPagePanel pageContents;	
	private AdvancedPagePanel pageAdvanced;
	/**
	 * Built as a field initialiser, so it exists even for non-Pro products and even through the
	 * no-argument constructor. Its constructor calls setInitParams because the flag above is still
	 * false at this point.
	 */
	private ProPagePanel pagePro = new ProPagePanel();
	
  /**
   * Runs only the field initialisers. That creates the Pro page and sets the sizes, but leaves the
   * other pages, the project and the layout unset.
   */
  public WCProjectSettings()	{}

	/**
	 * The order of the steps matters. The fields used by the pages are stored first, then the
	 * pages are built, then jbInit lays out the dialog and hands each page its frame. Finally,
	 * page 0 is loaded.
	 */
	public WCProjectSettings(Frame frame, boolean modal, WCProject wcProjectData, boolean bDownloading, WCThemeManager themeManager) 
	{
		super(frame, modal);
		
		m_wcProjectData = wcProjectData;
		
		m_bDownloading = bDownloading;
		
		// Must be assigned before the pages below are created, because the Advanced page builds
		// theme-coloured icons and its file-type table model reads tree icon colours from it.
		m_themeManager = themeManager;
		
	  /* create pages */ 
		pageGeneral = new GeneralPagePanel();
		pageDownload = new DownloadPagePanel();
		pageContents = new ContentsPagePanel();
	  pageAdvanced = new AdvancedPagePanel();
	  
	  // For example, product type 1 gives 5 pages: General, Download, Contents, Advanced and Pro.
	  if (WCClass.getProductType() == 1)
	  	m_nPageQuant = 5;
	  else
	  	m_nPageQuant = 4;
	  
	  // Must run after the pages exist, because jbInit assigns each page its owner frame.
	  initialize(frame, modal);
	  
	  // Passes bInit true so that no "current" page is saved before anything has been shown. It
	  // loads the General page into the centre panel and sets its title.
	  switchPages(0, true);
	}

	/**
	 * Chooses fixed pixel sizes by OS type and builds the etched border. Types 0, 1 and 2 share a
	 * 520-pixel width and differ in icon-column height, button-bar width and button spacing. Any
	 * other type gets a smaller 460 x 490 dialog.
	 */
	private void setInitParams()
	{		
		switch (WCClass.getOsType())
		{
			case 0: 
			{
				m_nDIALOG_WIDTH = 520;
				// Product type 1 adds 20 pixels of height for the extra Pro button. For example,
				// OS type 0 gives 520 x 570 instead of 520 x 550.
				if (WCClass.getProductType() == 1)
					m_nDIALOG_HEIGHT = 570;
				else
					m_nDIALOG_HEIGHT = 550;
				m_nICON_PANEL_WIDTH = 140;
				m_nICON_PANEL_HEIGHT = 380;
				m_nBUTTONS_PANEL_WIDTH = 400;
				m_nBUTTONS_PANEL_HEIGHT = 50;
				m_nMARGIN_PANEL_WIDTH = 10;
				m_nMARGIN_PANEL_HEIGHT = m_nICON_PANEL_HEIGHT;
				m_nBUTTONS_SPACE = 5;
		  } break;
		  
			// Differs from type 0 by a taller icon column (420), a wider button bar (460) and
			// 15-pixel spacing between the icon buttons.
			case 1:
			{ 
				m_nDIALOG_WIDTH = 520;
				if (WCClass.getProductType() == 1)
					m_nDIALOG_HEIGHT = 570;
				else
					m_nDIALOG_HEIGHT = 550;
				m_nICON_PANEL_WIDTH = 140;
				m_nICON_PANEL_HEIGHT = 420;
				m_nBUTTONS_PANEL_WIDTH = 460;
				m_nBUTTONS_PANEL_HEIGHT = 50;
				m_nMARGIN_PANEL_WIDTH = 10;
				m_nMARGIN_PANEL_HEIGHT = m_nICON_PANEL_HEIGHT;
				m_nBUTTONS_SPACE = 15;
		  } break;
		  
			case 2:
			{		
				m_nDIALOG_WIDTH = 520;
				if (WCClass.getProductType() == 1)
					m_nDIALOG_HEIGHT = 570;
				else
					m_nDIALOG_HEIGHT = 550;
				m_nICON_PANEL_WIDTH = 140;
				m_nICON_PANEL_HEIGHT = 380;
				m_nBUTTONS_PANEL_WIDTH = 400;
				m_nBUTTONS_PANEL_HEIGHT = 50;
				m_nMARGIN_PANEL_WIDTH = 10;
				m_nMARGIN_PANEL_HEIGHT = m_nICON_PANEL_HEIGHT;
				m_nBUTTONS_SPACE = 15;
 		  } break;
 		  
			// Ignores the product type, so even the five-button layout gets a height of 490.
			default:
			{
				m_nDIALOG_WIDTH = 460;
				m_nDIALOG_HEIGHT = 490;
				m_nICON_PANEL_WIDTH = 120;
				m_nICON_PANEL_HEIGHT = 380;
				m_nBUTTONS_PANEL_WIDTH = 400;
				m_nBUTTONS_PANEL_HEIGHT = 50;
				m_nMARGIN_PANEL_WIDTH = 10;
				m_nMARGIN_PANEL_HEIGHT = m_nICON_PANEL_HEIGHT;
				m_nBUTTONS_SPACE = 5;
			} break;
		}
		
		m_borderEtched = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
		// Marks the sizes as ready so that later page constructors skip this method.
		m_bInitParamsAreSet = true;
	}
	
  /* initialize */
  private void initialize(Frame frame, boolean modal) 
  {
  	// Any exception thrown while building the dialog is printed and swallowed, so the constructor
  	// still finishes and goes on to load page 0, possibly into a partly built dialog.
  	try
    {
  		m_bModal = modal;
  		// Cleared here so that a dialog starts out as not confirmed.
  		m_bFinishedOK = false;
  		jbInit(frame);
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    }
  }
	
  /* jbInit */
  private void jbInit(Frame frame) throws Exception
	{
		// Applies the sizes from setInitParams. setBounds comes before setLocationRelativeTo so
		// that the centring uses the final dialog size.
		setModal(m_bModal);
		setResizable(false);
		setTitle("Project Settings");
		setBounds(0, 0, m_nDIALOG_WIDTH, m_nDIALOG_HEIGHT);
		getContentPane().setLayout(new BorderLayout());
		setLocationRelativeTo(getParent()); 
		
		/* icons panel */
		jPanelIcons.setMaximumSize(new Dimension(m_nICON_PANEL_WIDTH, m_nICON_PANEL_HEIGHT));
		// Fixing minimum, maximum and preferred size keeps the icon column at the OS-specific
		// width, for example 140 x 380 on OS type 0.
		jPanelIcons.setMinimumSize(new Dimension(m_nICON_PANEL_WIDTH, m_nICON_PANEL_HEIGHT));
		jPanelIcons.setPreferredSize(new Dimension(m_nICON_PANEL_WIDTH, m_nICON_PANEL_HEIGHT));		
		jPanelIcons.setLayout(new BorderLayout());
		
		/* margins panel */
		JPanel panelWest = new JPanel();
		// Only the width matters here. The border layout stretches the side panels to the column's
		// height, leaving a margin of m_nMARGIN_PANEL_WIDTH (10) pixels on each side of the
		// buttons.
		panelWest.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
		panelWest.setLayout(new FlowLayout());
		jPanelIcons.add(panelWest, java.awt.BorderLayout.WEST);
		
		JPanel panelEast = new JPanel();
		panelEast.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
		panelEast.setLayout(new FlowLayout());
		jPanelIcons.add(panelEast, java.awt.BorderLayout.EAST);
		
		/* icon buttons panel */
		JPanel panelIconButtons = new JPanel();		 
		// The page buttons stack top to bottom. Each button's 0.5 alignment centres it in the
		// column.
		panelIconButtons.setLayout(new BoxLayout(panelIconButtons, BoxLayout.Y_AXIS));
		panelIconButtons.setBorder(BorderFactory.createLoweredBevelBorder());
		
		// One listener instance is shared by every icon button in this dialog.
		WCFrame.WCButtonMouseListener wcButtonMouseListener = new WCFrame.WCButtonMouseListener();
		
		// The filter replaces every colour in the SVGs with the theme's dialog icon colour, so the
		// icons follow the theme rather than their own colours.
		Color dialogIconsColor = m_themeManager.getDialogIconsColor();
		FlatSVGIcon.ColorFilter colorFilter = new FlatSVGIcon.ColorFilter((color) -> {
		    return dialogIconsColor;
		});
		
		// Icons are derived at 48 x 48 pixels.
		int w = 48;
		int h = 48;
		
		/* tabs buttons */
		buttonGeneral.setText("General");
		buttonGeneral.setAlignmentX(0.5f);
    buttonGeneral.setVerticalTextPosition(SwingConstants.BOTTOM);
    buttonGeneral.setHorizontalTextPosition(SwingConstants.CENTER);
    buttonGeneral.setBorderPainted(false);
    buttonGeneral.setActionCommand(ACTION_PAGE_GENERAL);
    buttonGeneral.addActionListener(this);
    buttonGeneral.addMouseListener(wcButtonMouseListener);
		// The colour filter is set before getImage, so the raster wrapped in the ImageIcon is
		// already tinted. Later theme changes do not alter it.
		FlatSVGIcon svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/project_general.svg")).derive(w, h);
		svgIcon.setColorFilter(colorFilter);
		buttonGeneral.setIcon(new ImageIcon(svgIcon.getImage()));
		// A null background makes the button use its parent's background, which lets the
		// classic-theme branch below recolour the icon column consistently.
		buttonGeneral.setBackground(null);		
		
		buttonDownload.setText("Download");
		buttonDownload.setAlignmentX(0.5f);
		buttonDownload.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonDownload.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonDownload.setBorderPainted(false);
		buttonDownload.setActionCommand(ACTION_PAGE_DOWNLOAD);
	  buttonDownload.addActionListener(this);
    buttonDownload.addMouseListener(wcButtonMouseListener);
	  svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/project_download.svg")).derive(w, h);
	  svgIcon.setColorFilter(colorFilter);
	  buttonDownload.setIcon(new ImageIcon(svgIcon.getImage()));
	  buttonDownload.setBackground(null);
		
		buttonContents.setText("Contents");
		buttonContents.setAlignmentX(0.5f);
		buttonContents.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonContents.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonContents.setBorderPainted(false);
		buttonContents.setActionCommand(ACTION_PAGE_CONTENTS);
	  buttonContents.addActionListener(this);
    buttonContents.addMouseListener(wcButtonMouseListener);
	  svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/project_contents.svg")).derive(w, h);
	  svgIcon.setColorFilter(colorFilter);
	  buttonContents.setIcon(new ImageIcon(svgIcon.getImage()));
	  buttonContents.setBackground(null);
		
		buttonAdvanced.setText("Advanced");
		buttonAdvanced.setAlignmentX(0.5f);
		buttonAdvanced.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonAdvanced.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonAdvanced.setBorderPainted(false);
		buttonAdvanced.setActionCommand(ACTION_PAGE_ADVANCED);
	  buttonAdvanced.addActionListener(this);
    buttonAdvanced.addMouseListener(wcButtonMouseListener);
	  svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/project_advanced.svg")).derive(w, h);
	  svgIcon.setColorFilter(colorFilter);
	  buttonAdvanced.setIcon(new ImageIcon(svgIcon.getImage()));
	  buttonAdvanced.setBackground(null);
		
		// Without product type 1 the Pro button stays an unconfigured JButton, and it is never
		// added to the column.
		if (WCClass.getProductType() == 1)
		{
			buttonPro.setText("Pro Settings");
			buttonPro.setAlignmentX(0.5f);
	    buttonPro.setVerticalTextPosition(SwingConstants.BOTTOM);
	    buttonPro.setHorizontalTextPosition(SwingConstants.CENTER);
	    buttonPro.setBorderPainted(false);
	    buttonPro.setActionCommand(ACTION_PAGE_PRO);
	    buttonPro.addActionListener(this);
      buttonPro.addMouseListener(wcButtonMouseListener);
	    svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/project_pro.svg")).derive(w, h);
	    svgIcon.setColorFilter(colorFilter);
		  buttonPro.setIcon(new ImageIcon(svgIcon.getImage()));
		  buttonPro.setBackground(null);
		}
		
		// Each button is preceded by a rigid gap of m_nBUTTONS_SPACE pixels. On OS type 0 that is
		// 5 pixels, for 4 or 5 gaps in all.
		panelIconButtons.add(Box.createRigidArea(new Dimension(0, m_nBUTTONS_SPACE)), null);
	  panelIconButtons.add(buttonGeneral);
	  panelIconButtons.add(Box.createRigidArea(new Dimension(0, m_nBUTTONS_SPACE)), null);
	  panelIconButtons.add(buttonDownload);
	  panelIconButtons.add(Box.createRigidArea(new Dimension(0, m_nBUTTONS_SPACE)), null);
	  panelIconButtons.add(buttonContents);
	  panelIconButtons.add(Box.createRigidArea(new Dimension(0, m_nBUTTONS_SPACE)), null);
	  panelIconButtons.add(buttonAdvanced);
	  
	  if (WCClass.getProductType() == 1)
	  {
		  panelIconButtons.add(Box.createRigidArea(new Dimension(0, m_nBUTTONS_SPACE)), null);
		  panelIconButtons.add(buttonPro);
	  }
	  
	  jPanelIcons.add(panelIconButtons, java.awt.BorderLayout.CENTER);

		/* buttons panel */
		jPanelButtons.setPreferredSize(new Dimension(m_nBUTTONS_PANEL_WIDTH, m_nBUTTONS_PANEL_HEIGHT));
		// A horizontal gap of 15 and a vertical gap of 5 separate the divider and the two buttons.
		FlowLayout flowLayout1 = new FlowLayout();
		jPanelButtons.setLayout(flowLayout1);
		flowLayout1.setHgap(15);
		flowLayout1.setVgap(5);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);

		/* divider */
		labelDivider.setMaximumSize(new Dimension(m_nDIALOG_WIDTH - 20, 2));
		// The divider is 20 pixels narrower than the dialog, for example 500 pixels for a
		// 520-pixel dialog.
		labelDivider.setMinimumSize(new Dimension(m_nDIALOG_WIDTH - 20, 2));
		labelDivider.setPreferredSize(new Dimension(m_nDIALOG_WIDTH - 20, 2));
		labelDivider.setToolTipText("");		
		labelDivider.setBorder(m_borderEtched);
		
		getContentPane().add(jPanelIcons, java.awt.BorderLayout.WEST);
		
		/* OK button */
		buttonOK.setText("OK");
		// The OK and Cancel listeners forward to the private handlers so that the page-button
		// listener (this) stays separate from them.
		buttonOK.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				buttonOK_actionPerformed(e);
			}
		});
	
		/* cancel button */
		buttonCancel.setText("Cancel");
		buttonCancel.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				buttonCancel_actionPerformed(e);
			}
		});
  	
		// Added first so it takes the first flow row. Being almost as wide as the dialog, it
		// leaves no room beside it, so the buttons wrap onto the row below.
		jPanelButtons.add(labelDivider);
  	
		// OS type 0 puts OK before Cancel, centred. Every other type puts Cancel before OK,
		// right-aligned.
		if (WCClass.getOsType() == 0)
		{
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
		// Makes Enter trigger OK, which saves the visible page.
		getRootPane().setDefaultButton(buttonOK);	
		
		/* margins panels */
		jPanelMargin.setMaximumSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_HEIGHT));
		// A fixed right-hand margin, as wide as the side margins of the icon column and as tall as
		// the icon column.
		jPanelMargin.setMinimumSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_HEIGHT));
		jPanelMargin.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_HEIGHT));
		jPanelMargin.setLayout(new FlowLayout());		
		getContentPane().add(jPanelMargin, java.awt.BorderLayout.EAST);
		
		// Gives a 10-pixel top margin. Border layout uses only its height in the north slot.
		JPanel panelNorth = new JPanel();
		panelNorth.setMaximumSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
		panelNorth.setMinimumSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
		panelNorth.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, m_nMARGIN_PANEL_WIDTH));
		panelNorth.setLayout(new FlowLayout());
		getContentPane().add(panelNorth, java.awt.BorderLayout.NORTH);
		
		/* page title panel */
		JPanel panelPageTitle = new JPanel();
		// Only the height counts in the north slot: 3 * 10 = 30 pixels for the title strip.
		panelPageTitle.setPreferredSize(new Dimension(m_nMARGIN_PANEL_WIDTH, 3 * m_nMARGIN_PANEL_WIDTH));
		panelPageTitle.setLayout(new FlowLayout());		
		panelPageTitle.setBorder(BorderFactory.createEtchedBorder());
		
		panelPageTitle.add(m_jPageTitle);
		// Left empty until switchPages sets the first page name.
		m_jPageTitle.setText("");
	  
	  /* page panel */
		m_jPanelPage.setLayout(new FlowLayout());		
		// The page panel uses a flow layout, so each page shows at its own preferred size rather
		// than being stretched.
		m_jPanelPage.setBorder(BorderFactory.createRaisedBevelBorder()); 
		
		/* init center panel */
		jPanelCenter.setLayout(new BorderLayout());
		jPanelCenter.add(panelPageTitle, BorderLayout.NORTH);		
		jPanelCenter.add(m_jPanelPage, BorderLayout.CENTER);
		
		// The centre slot gets whatever space the west, east, north and south panels leave.
		getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
		
		/* set frame */
		pageGeneral.m_Frame = frame;
		// Each page keeps the owner frame. The Advanced page passes it to the URL filter dialogs
		// it opens.
		pageDownload.m_Frame = frame;
		pageContents.m_Frame = frame;
		pageAdvanced.m_Frame = frame;
		// The Pro page exists in every case, but it receives a frame only when it can be shown.
		if (WCClass.getProductType() == 1)
			pagePro.m_Frame = frame;
		
		// Only on OS type 1 with the classic theme are the icon column, its buttons and the title
		// strip painted with WCClass.getNewBackgroundColor().
		if (WCClass.getOsType() == 1 && m_themeManager.isClassicTheme())
		{
			Color newBackgroundColor = WCClass.getNewBackgroundColor();
			panelIconButtons.setBackground(newBackgroundColor);
			buttonGeneral.setBackground(newBackgroundColor);
			buttonDownload.setBackground(newBackgroundColor);			
			buttonContents.setBackground(newBackgroundColor);
			buttonAdvanced.setBackground(newBackgroundColor);			
			if (WCClass.getProductType() == 1)
				buttonPro.setBackground(newBackgroundColor);
			panelPageTitle.setBackground(newBackgroundColor);
		}
	}
  
  /* setShownPage */
  public void setShownPage(int nPageIndex)
  {
  	// Passes bInit false, so the page currently shown is saved before the requested one loads.
  	// Out-of-range indices are ignored.
  	switchPages(nPageIndex, false);
  }
  
  /* switchPages */
  private boolean switchPages(int nPageIndex, boolean bInit)
  {
  	// For example, with 4 pages an index of 4 or -1 returns false and changes nothing.
  	if (nPageIndex < 0 || nPageIndex > m_nPageQuant - 1)
  		return false;
  	
  	AbstractPagePanel pagePanel = null;
  	String strTitle = null;
 
  	// Skipped on the first call from the constructor, when no page has yet been loaded or shown.
  	if (!bInit)
		{
  		// Selecting the visible page again returns at once, so that page's unsaved edits stay in
  		// its controls.
  		if (nPageIndex == m_nCurPageIndex)
  			return true;
  		
  		/* get data on current page */
  		switch (m_nCurPageIndex)
      {  			
  			case 0:		pagePanel = pageGeneral;		break;
  			case 1:		pagePanel = pageDownload;		break;
  			case 2:		pagePanel = pageContents;		break;
  			case 3:		pagePanel = pageAdvanced;		break;   						
  			case 4:		pagePanel = pagePro;			  break;
      	
  			default:
  				return false;
      }
  		
  		// Writes the leaving page's controls into the project. If a numeric field fails to parse,
  		// the exception leaves this method before the switch. Fields assigned before the failing
  		// one are already written, and m_nCurPageIndex is unchanged.
  		pagePanel.updateData(true);
		}

  	// Picks the title and panel for the requested page. Indices beyond 4 return false, although
  	// the range check above already excludes them.
  	switch (nPageIndex)
    {
    	case 0:
    		strTitle = "General";
    		pagePanel = pageGeneral;		
    	  break;
    	  
    	case 1:
    		strTitle = "Download";
    		pagePanel = pageDownload;
    	  break;
    	
    	case 2:
    		strTitle = "Contents";
    		pagePanel = pageContents;
    	  break;
    	  
    	case 3:
    		strTitle = "Advanced";
    		pagePanel = pageAdvanced;                    
    	  break;
    	  
    	case 4:
    		strTitle = "Pro Settings";
    		pagePanel = pagePro;
    	  break;    	
    	
    	default:
  			return false;
    }
  	
  	/* prepare new page and refresh panel */
		pagePanel.updateData(false);
	  // Loading comes before enableControls because several pages enable fields from checkbox
	  // states or agent choices that updateData(false) has just set.
	  pagePanel.enableControls();
	  
	  m_jPageTitle.setText(strTitle);
	  
	  // Removing all children first keeps the page container holding a single page.
	  m_jPanelPage.removeAll();
	  m_jPanelPage.add(pagePanel);	  
	  pagePanel.repaint();
	  // On the event thread, the page is also queued with the RepaintManager for validation, so
	  // its new layout is computed before painting. Off that thread only the repaint requests are
	  // made.
	  if (SwingUtilities.isEventDispatchThread())
		{
		  RepaintManager rpm = RepaintManager.currentManager(pagePanel);		
		  rpm.addInvalidComponent(pagePanel);
		}	  
	  m_jPanelPage.repaint(m_jPanelPage.getBounds());
	  
	  // Updated only after the new page has loaded successfully. A later switch or OK then saves
	  // this page.
	  m_nCurPageIndex = nPageIndex;
		    	  
	  return true;  	
  }
	
	/* actionPerformed */
  public void actionPerformed(ActionEvent e)
  { 
  	// Stays -1 for any command not listed, and in that case nothing happens. The Pro command
  	// arrives only when the Pro button was wired for product type 1.
  	int nPageIndex = -1;
  	
  	if (e.getActionCommand() == ACTION_PAGE_GENERAL)
			nPageIndex = 0;
		else if (e.getActionCommand() == ACTION_PAGE_DOWNLOAD)
			nPageIndex = 1;
		else if (e.getActionCommand() == ACTION_PAGE_CONTENTS)
			nPageIndex = 2;
		else if (e.getActionCommand() == ACTION_PAGE_ADVANCED)
			nPageIndex = 3;
		else if (e.getActionCommand() == ACTION_PAGE_PRO)
			nPageIndex = 4;
		
  	if (nPageIndex != -1)
  		switchPages(nPageIndex, false);
  }
  
  /* buttonOK_actionPerformed */
  private void buttonOK_actionPerformed(ActionEvent e) 
  {
  	// If finishedOK throws because a numeric field fails to parse, dispose is not reached and the
  	// dialog stays open with the flag still false.
  	finishedOK();
  	dispose();
	}
  	
  /* buttonCancel_actionPerformed */
  private void buttonCancel_actionPerformed(ActionEvent e) 
  {
  	// Closes without saving the visible page. Values that other pages wrote back to the project
  	// when they were left remain there.
  	dispose();
	}
  
  /* finishedOK */
  protected void finishedOK()
  {
  	/* get data on current page */
  	AbstractPagePanel pageCurrent = null;
		// Only the visible page needs saving here, because every page that was left earlier was
		// already saved by switchPages.
		switch (m_nCurPageIndex)
    {
			case 0:		pageCurrent = pageGeneral;		break;
			case 1:		pageCurrent = pageDownload;		break;
			case 2:		pageCurrent = pageContents;		break;
			case 3:		pageCurrent = pageAdvanced;		break;   						
			case 4:		pageCurrent = pagePro;			    break;
				
			default:
				return;
    }	
 	
 	// A parse failure here propagates to the caller before the flag is set.
 	pageCurrent.updateData(true);         
  	
 	m_bFinishedOK = true;
  }
  
  /* getFinishedOK */
  public boolean getFinishedOK()
  {
  	// Lets the code that showed the dialog tell OK apart from Cancel or closing the window.
  	return m_bFinishedOK;
  }
	
  /*********************************************************************************/
  /* pages                                                                         */
  /*********************************************************************************/
  
  private abstract class AbstractPagePanel extends JPanel implements ItemListener
  {
  	/**
  	 * Every page keeps the owner frame here, assigned by jbInit. Pages whose controls register
  	 * this panel as an ItemListener react in itemStateChanged.
  	 */
  	Frame m_Frame;
  	
  	/**
  	 * createControls builds the widgets once, in the constructor. switchPages calls
  	 * updateData(false) then enableControls to show a page, and updateData(true) to save it.
  	 */
  	protected abstract void createControls();
  	protected abstract void enableControls();
  	protected abstract boolean updateData(boolean bSaveAndValidate);
  }
  
  /**
   * Edits project title, save directory, first start URL and login credentials.
   */
  private class GeneralPagePanel extends AbstractPagePanel
  {
  	JTextField m_tfTitle;
  	JTextField m_tfDirectory;
  	
  	JButton m_buttonBrowse;
  	
  	JTextField m_tfURL;
  	
  	JTextField m_tfUserID;
  	JPasswordField m_pfPassword;
  	
  	/**
  	 * The constructor sets the shared sizes if no earlier page has, because createControls
  	 * computes its widths from them.
  	 */
  	public GeneralPagePanel()
  	{
  		super();
  		
  		/* init params have to be set before any other initialization is done */ 
    	if (!m_bInitParamsAreSet)
    		setInitParams();
    	
  		createControls();
  	}
  	
  	/**
  	 * No controls on this page register the panel as an item listener, so nothing reaches this
  	 * method.
  	 */
  	public void itemStateChanged(ItemEvent e) 
    {
  		
    }
  	
  	protected void createControls()
  	{
  		// Four grid columns: a blank spacer, the label, the field and another blank spacer. They
  		// take 10%, 30%, 50% and 10% of any extra width.
  		double weights[] = { 0.1, 0.3, 0.5, 0.1 };
  		
  		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));  		
  		
  		/* init size */
  		int w = m_nDIALOG_WIDTH - (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) - m_nMARGIN_PANEL_WIDTH;
  		
  		// The row height from WCDialogs scales every group on the page. For example, h = 20 makes
  		// the Project group 100 pixels tall.
  		int h = WCDialogs.findDialogRowHeight();
  		
  		/* project */
  		JPanel jSubPanel1 = new JPanel();
  		jSubPanel1.setBorder(BorderFactory.createTitledBorder("Project"));
  		// Width is the dialog width minus the icon column, three margins and one more margin. For
  		// OS type 0 that is 520 - (140 + 30) - 10 = 340 pixels.
  		jSubPanel1.setPreferredSize(new Dimension(w, 5 * h));
  		
  		jSubPanel1.setLayout(new BoxLayout(jSubPanel1, BoxLayout.Y_AXIS));
  		
  		JPanel jPanelRow1 = new JPanel();
  		jPanelRow1.setLayout(new BoxLayout(jPanelRow1, BoxLayout.X_AXIS));
  		
  		JLabel jLabel1 = new JLabel("Title:");
  		m_tfTitle = new JTextField();
			
			jPanelRow1.add(Box.createRigidArea(new Dimension(5, 0)));
			jPanelRow1.add(jLabel1);
  		jPanelRow1.add(Box.createRigidArea(new Dimension(5, 0)));
  		jPanelRow1.add(m_tfTitle);
  		jPanelRow1.add(Box.createRigidArea(new Dimension(5, 0)));
  		
  		jSubPanel1.add(jPanelRow1);
  		
  		// A 10-pixel gap separates the title row from the directory label.
  		jSubPanel1.add(Box.createRigidArea(new Dimension(0, 10)));
  		
  		JPanel jPanelRow2 = new JPanel();
  		jPanelRow2.setLayout(new BoxLayout(jPanelRow2, BoxLayout.X_AXIS));
  		
  		JLabel jLabel2 = new JLabel("Save in Directory:");
			
			jPanelRow2.add(Box.createRigidArea(new Dimension(5, 0)));
			jPanelRow2.add(jLabel2);
			// Glue after the label pushes it to the left edge of its row.
			jPanelRow2.add(Box.createHorizontalGlue());
  		
  		jSubPanel1.add(jPanelRow2);
  		
  		JPanel jPanelRow3 = new JPanel();
  		jPanelRow3.setLayout(new BoxLayout(jPanelRow3, BoxLayout.X_AXIS));
  		
  		m_tfDirectory = new JTextField();
  		
  		m_buttonBrowse = new JButton("...");
			// The browse button is one and a half rows wide and one row tall, for example 30 x 20
			// when h is 20. Its minimum equals that size, so the box layout does not shrink it.
			m_buttonBrowse.setPreferredSize(new Dimension(3 * h / 2, h));
			m_buttonBrowse.setMinimumSize(m_buttonBrowse.getPreferredSize());			
			m_buttonBrowse.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					m_buttonBrowse_actionPerformed(e);
				}
			});
			
			jPanelRow3.add(Box.createRigidArea(new Dimension(5, 0)));
  		jPanelRow3.add(m_tfDirectory);
  		jPanelRow3.add(Box.createRigidArea(new Dimension(2, 0)));
  		jPanelRow3.add(m_buttonBrowse);
  		jPanelRow3.add(Box.createRigidArea(new Dimension(5, 0)));
  		
  		jSubPanel1.add(jPanelRow3);
  		
  		jSubPanel1.add(Box.createVerticalStrut(100)); 		
  		
  		add(jSubPanel1);
  		add(Box.createRigidArea(new Dimension(0, 10)));
  		
  		/* website */  		
  		JPanel jSubPanel2 = new JPanel();
  		jSubPanel2.setBorder(BorderFactory.createTitledBorder("Website"));
  		jSubPanel2.setPreferredSize(new Dimension(w, 3 * h)); 		
  		jSubPanel2.setLayout(new BoxLayout(jSubPanel2, BoxLayout.Y_AXIS));  		
  		
  		JPanel jPanelRow4 = new JPanel();
  		jPanelRow4.setLayout(new BoxLayout(jPanelRow4, BoxLayout.X_AXIS));

  		JLabel jLabel4 = new JLabel("URL:");
  		m_tfURL = new JTextField();
			
			jPanelRow4.add(Box.createRigidArea(new Dimension(5, 0)));
			jPanelRow4.add(jLabel4);
  		jPanelRow4.add(Box.createRigidArea(new Dimension(5, 0)));
  		jPanelRow4.add(m_tfURL);
  		jPanelRow4.add(Box.createRigidArea(new Dimension(5, 0)));
  		
  		jSubPanel2.add(jPanelRow4);
  		  		
  		jSubPanel2.add(Box.createVerticalStrut(100)); 		
  		
  		add(jSubPanel2);
  		add(Box.createRigidArea(new Dimension(0, 10)));
  		
  		/* authentication */  		
  		JPanel jSubPanel3 = new JPanel();
  		jSubPanel3.setBorder(BorderFactory.createTitledBorder("Authentication (if needed)"));
			// The authentication group is four rows tall and uses a grid rather than boxes, so the
			// User ID and Password fields line up in one column.
			jSubPanel3.setPreferredSize(new Dimension(w, 4 * h)); 
			jSubPanel3.setLayout(new BoxLayout(jSubPanel3, BoxLayout.Y_AXIS));  		
			
  		int nRowIndex = 0;
  		int nColIndex = 0;
  		JPanel jPanelRow5 = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			jPanelRow5.setLayout(gridBagLayout);
			// GridBagLayout.setConstraints stores a copy, so reusing and changing gbc for the next
			// component does not alter components already placed.
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// Every cell gets a 10-pixel left inset.
			gbc.insets = new Insets(0, 10, 0, 0);
			
			JLabel jLabel5_1 = new JLabel("");
			gbc.weightx = weights[0];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel5_1, gbc);
			jPanelRow5.add(jLabel5_1);
			
  		JLabel jLabel5_2 = new JLabel("User ID:");
			gbc.weightx = weights[1];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel5_2, gbc);   
  		jPanelRow5.add(jLabel5_2);
  		
  		m_tfUserID = new JTextField();
  		gbc.weightx = weights[2];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_tfUserID, gbc);
      jPanelRow5.add(m_tfUserID);
      
      JLabel jLabel5_4 = new JLabel("");
			gbc.weightx = weights[3];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel5_4, gbc);
      jPanelRow5.add(jLabel5_4);  		
      
      // Starts the Password row in the same four columns as the User ID row.
      nRowIndex++;
      nColIndex = 0;
      
  		JLabel jLabel6_1 = new JLabel("");
			gbc.weightx = weights[0];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel6_1, gbc);
      jPanelRow5.add(jLabel6_1);  		
			
  		JLabel jLabel6_2 = new JLabel("Password:");
			gbc.weightx = weights[1];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel6_2, gbc);
  		jPanelRow5.add(jLabel6_2);
  		
  		m_pfPassword = new JPasswordField();
  		gbc.weightx = weights[2];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_pfPassword, gbc);   		
      jPanelRow5.add(m_pfPassword);
      
      JLabel jLabel6_4 = new JLabel("");
			gbc.weightx = weights[3];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel6_4, gbc);
      jPanelRow5.add(jLabel6_4);
  		
  		jSubPanel3.add(jPanelRow5);
  		jSubPanel3.add(Box.createVerticalStrut(100)); 		
  		
  		add(jSubPanel3);
  	}
  	
  	protected void enableControls()
  	{
  		// Credentials stay editable while downloading, since they are never disabled here. The
  		// title, directory and URL follow the downloading state.
  		boolean bEnable = !m_bDownloading;
  		
  		/* if downloading, only Authentication is changeable */
  		m_tfTitle.setEnabled(bEnable);
  	  m_tfDirectory.setEnabled(bEnable);
  	  m_tfURL.setEnabled(bEnable);
  	}
  	
  	protected boolean updateData(boolean bSaveAndValidate)
  	{
  		// Loads with false and saves with true. Only element 0 of the start URL array is shown or
  		// written, so any other elements are left untouched.
  		if (!bSaveAndValidate)
  		{
  			/* transfer data to page */
  			m_tfTitle.setText(m_wcProjectData.m_strProjectTitle);
  			m_tfDirectory.setText(m_wcProjectData.m_strProjectDir);
  			m_tfURL.setText(m_wcProjectData.m_strStartURL[0]);
  			m_tfUserID.setText(m_wcProjectData.m_strUserID);
  			m_pfPassword.setText(m_wcProjectData.m_strPassword);
  		}
  		else
  		{
  			/* transfer data from page */
  			m_wcProjectData.m_strProjectTitle = m_tfTitle.getText();
  			m_wcProjectData.m_strProjectDir = m_tfDirectory.getText();
  			m_wcProjectData.m_strStartURL[0] = m_tfURL.getText();
  			m_wcProjectData.m_strUserID = m_tfUserID.getText();
  			// The password is read as a char array and turned into a String for the project.
  			char[] pch = m_pfPassword.getPassword();
  			m_wcProjectData.m_strPassword = new String(pch);
  		}
  		return true;
  	}
  	
  	/**
  	 * Opens a directory-only chooser starting at the typed path when that path exists. A choice
  	 * replaces the directory text, and a cancelled chooser leaves it unchanged.
  	 */
  	private void m_buttonBrowse_actionPerformed(ActionEvent e) 
    {
  		JFileChooser jFileChooser = new JFileChooser();
			jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			
			/* set current directory */
			File chosenDir = new File(m_tfDirectory.getText());
    	// A path that does not exist leaves the chooser at its default directory.
    	if (chosenDir.exists())
    		jFileChooser.setCurrentDirectory(chosenDir);
			
			// Any result other than approval, such as cancel or error, returns without changing
			// the field.
			if (jFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			
			/* get selected dir */
			File selectedDir = jFileChooser.getSelectedFile();
			String strPath = selectedDir.getPath();			
			
			m_tfDirectory.setText(strPath);
  	}  	  	
  }
  
  /**
   * Edits the number of simultaneous downloads and five optional limits, each a checkbox that
   * enables its text field.
   */
  private class DownloadPagePanel extends AbstractPagePanel
  {
  	JTextField m_tfThreads;
  	
  	JCheckBox m_cbMaxDiskSpace;
  	JTextField m_tfMaxDiskSpace;
  	
  	JCheckBox m_cbMaxFilesQuant;
  	JTextField m_tfMaxFilesQuant;
  	
  	JCheckBox m_cbMaxFileSize;
  	JTextField m_tfMaxFileSize;
  	
  	JCheckBox m_cbMinFileSize;
  	JTextField m_tfMinFileSize;
  	
  	JCheckBox m_cbTotalTime;
  	JTextField m_tfTotalTime;
  	  	
  	public DownloadPagePanel()
  	{
  		super();
  		
  		/* init params have to be set before any other initialization is done */ 
    	if (!m_bInitParamsAreSet)
    		setInitParams();
    	
  		createControls();
  	}
  	
  	/**
  	 * Any of the five limit checkboxes re-runs enableControls, so its text field follows the
  	 * checkbox at once.
  	 */
  	public void itemStateChanged(ItemEvent e) 
    {
  		ItemSelectable source = e.getItemSelectable();
  		
  		if (source == m_cbMaxDiskSpace || source == m_cbMaxFilesQuant ||
  				source == m_cbMaxFileSize || source == m_cbMinFileSize || source == m_cbTotalTime)
  			enableControls();
    }
  	
  	protected void createControls()
  	{
  		// Three columns: checkbox, value field and unit label.
  		double weights[] = { 0.3, 0.5, 0.1 };
  		
  		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));  		
  		
  		/* init size */
  		int w = m_nDIALOG_WIDTH - (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) - m_nMARGIN_PANEL_WIDTH;  		
  		int h = WCDialogs.findDialogRowHeight();
  		
  		/* speed */
  		
  		JPanel jSubPanel;  		
  		JLabel jLabel;
  		
  		jSubPanel = new JPanel();
  		jSubPanel.setBorder(BorderFactory.createTitledBorder("Speed"));
  		// The Speed group is four rows tall and holds the threads field with its two-line label.
  		jSubPanel.setPreferredSize(new Dimension(w, 4 * h));
  		
  		jSubPanel.setLayout(new BoxLayout(jSubPanel, BoxLayout.Y_AXIS));  		
  		
  		JPanel jPanelRow1 = new JPanel();
  		jPanelRow1.setLayout(new BoxLayout(jPanelRow1, BoxLayout.X_AXIS));
  	  
  		jLabel = new JLabel("Number of files to download ");
  		m_tfThreads = new JTextField();			
			
			jPanelRow1.add(Box.createRigidArea(new Dimension(5, 0)));
			jPanelRow1.add(jLabel);
			jPanelRow1.add(Box.createRigidArea(new Dimension(5, 0)));
			jPanelRow1.add(m_tfThreads);
			jPanelRow1.add(Box.createRigidArea(new Dimension(5, 0)));
			
			// The 50-pixel gap on the right narrows the threads field compared with the row's
			// width.
			jPanelRow1.add(Box.createRigidArea(new Dimension(50, 0)));
						
			jSubPanel.add(jPanelRow1);
			
			JPanel jPanelRow2 = new JPanel();
  		jPanelRow2.setLayout(new BoxLayout(jPanelRow2, BoxLayout.X_AXIS));
  		
  		jLabel = new JLabel("simultaneously (1-100):");
			
			jPanelRow2.add(Box.createRigidArea(new Dimension(5, 0)));
			jPanelRow2.add(jLabel);			
  		
			// A 500-pixel gap, wider than the group, takes the rest of the row so the second label
			// line stays on the left.
			jPanelRow2.add(Box.createRigidArea(new Dimension(500, 0)));
			
  		jSubPanel.add(jPanelRow2);
						
			jSubPanel.add(Box.createVerticalStrut(100));
						
			add(jSubPanel);
			add(Box.createRigidArea(new Dimension(0, 10)));
  		
  		/* restrictions */  		
			
  		jSubPanel = new JPanel();
  		jSubPanel.setBorder(BorderFactory.createTitledBorder("Restrictions"));
  		// The restrictions group is eight rows tall.
  		jSubPanel.setPreferredSize(new Dimension(w, 8 * h)); 		
  		jSubPanel.setLayout(new BoxLayout(jSubPanel, BoxLayout.Y_AXIS));
			
  		int nRowIndex = 0;
  		int nColIndex = 0;
  		JPanel jPanelRow5 = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			jPanelRow5.setLayout(gridBagLayout);
			GridBagConstraints gbc = new GridBagConstraints();			
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 10, 0, 0);
						
			m_cbMaxDiskSpace = new JCheckBox("Max. Total Disk Space:");			
			gbc.weightx = weights[0];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_cbMaxDiskSpace, gbc);      
      jPanelRow5.add(m_cbMaxDiskSpace);			
			// Registering the page as an item listener sends checkbox toggles to itemStateChanged.
			m_cbMaxDiskSpace.addItemListener(this);
						
			m_tfMaxDiskSpace = new JTextField();
  		gbc.weightx = weights[1];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_tfMaxDiskSpace, gbc);
			jPanelRow5.add(m_tfMaxDiskSpace);
						
  		JLabel jLabel_MB = new JLabel("MB");
			gbc.weightx = weights[2];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel_MB, gbc);
      jPanelRow5.add(jLabel_MB);
      
      nRowIndex++;
      nColIndex = 0;
  		
  		m_cbMaxFilesQuant = new JCheckBox("Max. Number of Files:");
			gbc.weightx = weights[0];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_cbMaxFilesQuant, gbc);
      jPanelRow5.add(m_cbMaxFilesQuant);
			m_cbMaxFilesQuant.addItemListener(this);
			
			m_tfMaxFilesQuant = new JTextField();
  		gbc.weightx = weights[1];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_tfMaxFilesQuant, gbc);      
      jPanelRow5.add(m_tfMaxFilesQuant);
  			
  		JLabel jLabel2 = new JLabel("");
			gbc.weightx = weights[2];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel2, gbc);
      jPanelRow5.add(jLabel2);
      
      nRowIndex++;
      nColIndex = 0;
      
      m_cbMaxFileSize = new JCheckBox("Max. File Size:");
			gbc.weightx = weights[0];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_cbMaxFileSize, gbc);
      jPanelRow5.add(m_cbMaxFileSize);
			m_cbMaxFileSize.addItemListener(this);
			
			m_tfMaxFileSize = new JTextField();
  		gbc.weightx = weights[1];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_tfMaxFileSize, gbc);
      jPanelRow5.add(m_tfMaxFileSize);
  			
  		JLabel jLabel_KB = new JLabel("KB");
			gbc.weightx = weights[2];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel_KB, gbc);
      jPanelRow5.add(jLabel_KB);
      
      nRowIndex++;
      nColIndex = 0;
      
      m_cbMinFileSize = new JCheckBox("Min. File Size:");
			gbc.weightx = weights[0];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_cbMinFileSize, gbc);
      jPanelRow5.add(m_cbMinFileSize);
      m_cbMinFileSize.addItemListener(this);
			
			m_tfMinFileSize = new JTextField();
  		gbc.weightx = weights[1];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_tfMinFileSize, gbc);
      jPanelRow5.add(m_tfMinFileSize);
  			
  		JLabel jLabel_KB2 = new JLabel("KB");
			gbc.weightx = weights[2];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel_KB2, gbc);
      jPanelRow5.add(jLabel_KB2);
      
      nRowIndex++;
      nColIndex = 0;
      
      m_cbTotalTime = new JCheckBox("Max. Total Time:");
			gbc.weightx = weights[0];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_cbTotalTime, gbc);
			jPanelRow5.add(m_cbTotalTime);  
			m_cbTotalTime.addItemListener(this);
			
			m_tfTotalTime = new JTextField();
  		gbc.weightx = weights[1];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(m_tfTotalTime, gbc);
			jPanelRow5.add(m_tfTotalTime);
  			
  		JLabel jLabel_MIN = new JLabel("min");
			gbc.weightx = weights[2];
      gbc.gridx = nColIndex++; 
      gbc.gridy = nRowIndex;
      gridBagLayout.setConstraints(jLabel_MIN, gbc);
      jPanelRow5.add(jLabel_MIN);
  		
  		jSubPanel.add(jPanelRow5);
  		jSubPanel.add(Box.createVerticalStrut(500)); 		
  		
  		add(jSubPanel);
  	}
  	
  	/**
  	 * Each limit field is editable only while its checkbox is ticked. The values are still parsed
  	 * on save whether enabled or not.
  	 */
  	protected void enableControls()
  	{
  		m_tfMaxDiskSpace.setEnabled(m_cbMaxDiskSpace.isSelected());
  		m_tfMaxFilesQuant.setEnabled(m_cbMaxFilesQuant.isSelected());
  		m_tfMaxFileSize.setEnabled(m_cbMaxFileSize.isSelected());
  		m_tfMinFileSize.setEnabled(m_cbMinFileSize.isSelected());
  		m_tfTotalTime.setEnabled(m_cbTotalTime.isSelected());
  	}
  	
  	protected boolean updateData(boolean bSaveAndValidate)
  	{
  		// Sizes are stored in bytes and shown in larger units, and time is stored and shown as the
  		// same integer.
  		if (!bSaveAndValidate)
  		{
  			/* transfer data to page */
  			m_tfThreads.setText(Integer.toString(m_wcProjectData.m_nThreadsQuant));
  			m_cbMaxDiskSpace.setSelected(m_wcProjectData.m_bMaxDiskSpace);
  			// Bytes become MB, for example 104857600 / (1024 * 1024) gives "100.0".
  			m_tfMaxDiskSpace.setText(Double.toString(m_wcProjectData.m_dMaxDiskSpace / (1024.0 * 1024.0)));
  			m_cbMaxFilesQuant.setSelected(m_wcProjectData.m_bMaxFilesQuant);
  			m_tfMaxFilesQuant.setText(Integer.toString(m_wcProjectData.m_nMaxFilesQuant));
  			m_cbMaxFileSize.setSelected(m_wcProjectData.m_bMaxFileSize);
  			// Bytes become KB, for example 2048 / 1024 gives "2.0".
  			m_tfMaxFileSize.setText(Double.toString(m_wcProjectData.m_dMaxFileSize / 1024.0));  			
  			m_cbMinFileSize.setSelected(m_wcProjectData.m_bMinFileSize);
  			m_tfMinFileSize.setText(Double.toString(m_wcProjectData.m_dMinFileSize / 1024.0));  		
  			m_cbTotalTime.setSelected(m_wcProjectData.m_bTotalTime);
  			m_tfTotalTime.setText(Integer.toString(m_wcProjectData.m_nTotalTime));
  		}
  		else
  		{
  			/* transfer data from page */  			
  			m_wcProjectData.m_nThreadsQuant = Integer.parseInt(m_tfThreads.getText());
  			// Every field on this page is parsed on save, including disabled ones. Any text that
  			// is not a valid number throws NumberFormatException out of updateData, and the
  			// "1-100" range in the label is not checked here.
  			m_wcProjectData.m_bMaxDiskSpace = m_cbMaxDiskSpace.isSelected();
  			// The reverse of the load conversion: "1.5" MB becomes 1.5 * 1024 * 1024 = 1572864
  			// bytes.
  			m_wcProjectData.m_dMaxDiskSpace = Double.parseDouble(m_tfMaxDiskSpace.getText()) * 1024.0 * 1024.0;
  			m_wcProjectData.m_bMaxFilesQuant = m_cbMaxFilesQuant.isSelected();
  			m_wcProjectData.m_nMaxFilesQuant = Integer.parseInt(m_tfMaxFilesQuant.getText());
  			m_wcProjectData.m_bMaxFileSize = m_cbMaxFileSize.isSelected();
  			// KB become bytes, for example "2" gives 2048.0.
  			m_wcProjectData.m_dMaxFileSize = Double.parseDouble(m_tfMaxFileSize.getText()) * 1024.0;
  			m_wcProjectData.m_bMinFileSize = m_cbMinFileSize.isSelected();
  			m_wcProjectData.m_dMinFileSize = Double.parseDouble(m_tfMinFileSize.getText()) * 1024.0;
  			m_wcProjectData.m_bTotalTime = m_cbTotalTime.isSelected();
  			m_wcProjectData.m_nTotalTime = Integer.parseInt(m_tfTotalTime.getText());
  		}
  		return true;
  	}  	
  }
  
  /**
   * Edits how the file tree updates and filters, whether files open in an external browser, and
   * HTML renaming.
   */
  private class ContentsPagePanel extends AbstractPagePanel
  {
  	JCheckBox m_cbUpdate;  	
  	JRadioButton m_rbShowAll;
  	JRadioButton m_rbShowHTML;    
  	JCheckBox	m_cbExternalBrowser;
  	JCheckBox	m_cbRename;
  	
  	public ContentsPagePanel()
  	{
  		super();
  		
  		/* init params have to be set before any other initialization is done */ 
    	if (!m_bInitParamsAreSet)
    		setInitParams();
    	
  		createControls();
  	}
  	
  	/**
  	 * No controls register this page as an item listener, so this method has no work.
  	 */
  	public void itemStateChanged(ItemEvent e) 
    {
    }
  	
  	protected void createControls()
  	{
  		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));  		
  		
  		/* init size */
  		int w = m_nDIALOG_WIDTH - (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) - m_nMARGIN_PANEL_WIDTH;  		
  		int h = WCDialogs.findDialogRowHeight();
  		
  		JPanel jSubPanel;  
  		
  		/* download */  
  		JPanel jSubPanel1 = new JPanel();
  		jSubPanel1.setBorder(BorderFactory.createTitledBorder("Download"));
  		jSubPanel1.setPreferredSize(new Dimension(w, 3 * h)); 		
  		jSubPanel1.setLayout(new BoxLayout(jSubPanel1, BoxLayout.Y_AXIS));
			// Left alignment keeps this group lined up with the others in the vertical box.
			jSubPanel1.setAlignmentX(LEFT_ALIGNMENT);
  		
			jSubPanel = new JPanel();
			jSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			jSubPanel.setLayout(new BoxLayout(jSubPanel, BoxLayout.Y_AXIS));
			
			m_cbUpdate = new JCheckBox("Update the Tree during Download");
			jSubPanel.add(m_cbUpdate);
			
			jSubPanel1.add(jSubPanel);				
			jSubPanel1.add(Box.createVerticalStrut(100));
						
			add(jSubPanel1);
			add(Box.createRigidArea(new Dimension(0, 10)));
			
  		/* show */   
  		JPanel jSubPanel2 = new JPanel();
  		jSubPanel2.setBorder(BorderFactory.createTitledBorder("Show"));
  		jSubPanel2.setPreferredSize(new Dimension(w, 4 * h)); 		
  		jSubPanel2.setLayout(new BoxLayout(jSubPanel2, BoxLayout.Y_AXIS));  		
  		
  		jSubPanel = new JPanel();
  		jSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
  		jSubPanel.setLayout(new BoxLayout(jSubPanel, BoxLayout.Y_AXIS));
  		
  		// The group makes All Files and Only HTML Files mutually exclusive.
  		ButtonGroup bg = new ButtonGroup();
  		m_rbShowAll = new JRadioButton("All Files");
  		bg.add(m_rbShowAll);  		
  		m_rbShowHTML = new JRadioButton("Only HTML Files");
  		bg.add(m_rbShowHTML);
  		
  		jSubPanel.add(m_rbShowAll);
  		jSubPanel.add(m_rbShowHTML);
  		
  		jSubPanel2.add(jSubPanel);
  		
  		jSubPanel2.add(Box.createVerticalStrut(100));	
						
			add(jSubPanel2);
			add(Box.createRigidArea(new Dimension(0, 10)));   		
  		
  		/* other */ 
  		JPanel jSubPanel3 = new JPanel();
  		jSubPanel3.setBorder(BorderFactory.createTitledBorder("Other"));
  		jSubPanel3.setPreferredSize(new Dimension(w, 5 * h)); 		
  		jSubPanel3.setLayout(new BoxLayout(jSubPanel3, BoxLayout.Y_AXIS));  		
  		
  		jSubPanel = new JPanel();
  		jSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
  		jSubPanel.setLayout(new BoxLayout(jSubPanel, BoxLayout.Y_AXIS));
  		
  		m_cbExternalBrowser = new JCheckBox("Use External Browser to view the files");
  		jSubPanel.add(m_cbExternalBrowser);   		
  		m_cbRename = new JCheckBox("Rename non-standard HTML files");
  		jSubPanel.add(m_cbRename);
  		
  		jSubPanel3.add(jSubPanel);
  		
  		jSubPanel3.add(Box.createVerticalStrut(100));	
						
			add(jSubPanel3);
			add(Box.createRigidArea(new Dimension(0, 10))); 
  	}
  	
  	protected void enableControls()
  	{
  		// Disables the external-browser checkbox when internal browsing is not allowed. Nothing in
  		// this class enables it again.
  		if (!WCClass.s_bAllowInternalWebBrowser)
  		{
  			/* internal browser is not allowed */
  			m_cbExternalBrowser.setEnabled(false);
  		}
  	}
  	
  	protected boolean updateData(boolean bSaveAndValidate)
  	{
  		if (!bSaveAndValidate)
  		{
  			/* transfer data to page */
  			m_cbUpdate.setSelected(m_wcProjectData.m_nTreeUpdateState != 0);
  			// Any stored value other than 1 shows All Files.
  			m_rbShowAll.setSelected(m_wcProjectData.m_nTreeFileTypes != 1);
  			m_rbShowHTML.setSelected(m_wcProjectData.m_nTreeFileTypes == 1);
  			m_cbExternalBrowser.setSelected(m_wcProjectData.m_bUseExtBrowser);
  			m_cbRename.setSelected(m_wcProjectData.m_bRenameHTML);
  		}
  		else
  		{
  			/* transfer data from page */  			
  			m_wcProjectData.m_nTreeUpdateState = m_cbUpdate.isSelected() ? 1 : 0;
  			// Saving turns the choice into 511 or 1. For example, a stored 3 loads as All Files
  			// and is saved back as 511.
  			m_wcProjectData.m_nTreeFileTypes = m_rbShowAll.isSelected() ? 511 : 1;
  			m_wcProjectData.m_bUseExtBrowser = m_cbExternalBrowser.isSelected();
  			m_wcProjectData.m_bRenameHTML = m_cbRename.isSelected();
  		}
  		return true;
  	}  	
  }
  
  /**
   * Holds four tabs (Download, File Filters, URL Filters, Other), each with its own create and
   * update method. updateData loads or saves all four at once, whichever tab is showing.
   */
  public class AdvancedPagePanel extends AbstractPagePanel
  {  	
  	JTabbedPane m_tabbedPane;

  	/* Download */
    
    JCheckBox m_cbMainLinks;
    JTextField m_tfMainLinks;
    JCheckBox m_cbOffsiteLinks;
    JTextField m_tfOffsiteLinks;
        
    JRadioButton m_rbUpdateChanged;
    JRadioButton m_rbUpdateNever;
    JRadioButton m_rbUpdateAlways;
    
    JRadioButton m_rbConvertNot;
    JRadioButton m_rbConvertDownload;
    JRadioButton m_rbConvertAll;
    JCheckBox m_cbConvertWhenDwnld;
    
    JCheckBox m_cbImages; 
    JCheckBox m_cbNonHtml;
    JCheckBox m_cbDeleteOutdated;
                
    /* File Filters */
    CFileTypeTable m_jFileTypeTable;
    CFileExtTable m_jFileExtTable;    
    
    /**
     * Marks the row of the file-type table whose extensions and limits are currently in the
     * extension table and limit fields. It is -1 until the first load, so that first load is not
     * skipped as "already shown".
     */
    int m_nCurExtIndex = -1;
    
    /**
     * These limit fields show the limits of the selected file type, not the whole-download limits
     * on the Download page.
     */
    JCheckBox m_cbMaxFileSize;
  	JTextField m_tfMaxFileSize;
  	
  	JCheckBox m_cbMinFileSize;
  	JTextField m_tfMinFileSize;
  	
    /* Urls Filters */
    JRadioButton m_rbStartingServer;
    JRadioButton m_rbAllServers;    
    JRadioButton m_rbStartingDir;
    JRadioButton m_rbAllDirs;
    JList m_ltUrlFilters;
    
    /* Other */
    JTextField m_tfTimeout;
    JTextField m_tfRetries;
    JTextField m_tfPause;
    JRadioButton m_rbDirRelative;
    JRadioButton m_rbDirURL;
    JRadioButton m_rbDirOne;
    JComboBox<WCProject.WCAgentComboboxItem> m_cbAgent;
    JTextField m_tfAgentVersion;
    JTextField m_tfAgentID;
    JTextField m_tfDefaultHTML;
  	JTextField m_tfReferrerURL;
  	
  	public AdvancedPagePanel()
  	{
  		super();
  		
  		/* init params have to be set before any other initialization is done */ 
    	if (!m_bInitParamsAreSet)
    		setInitParams();
    	
  		createControls();
  	}
  	
  	/**
  	 * A levels checkbox re-enables its field. An agent change passes true so the version field is
  	 * refilled from the newly chosen list item.
  	 */
  	public void itemStateChanged(ItemEvent e) 
    {
  		ItemSelectable source = e.getItemSelectable();
  		
  		if (source == m_cbMainLinks || source == m_cbOffsiteLinks)
  			enableDownloadControls();
  		if (source == m_cbAgent)
  			enableOtherControls(true);
    }
  	
  	protected void createControls()
  	{  		 
  		/* tabbed panel */
  		m_tabbedPane = new JTabbedPane();
  		  		
  		// Tabs are added in this order, and each create method adds its own tab to m_tabbedPane.
  		createDownloadControls();
  		createFileFiltersControls();
  		createUrlFiltersControls();
  		createOtherControls();  		
  		
  		// Runs before any data is loaded. The agent combo already has its first item selected, and
  		// enableOtherControls reads the project's stored version and custom ID.
  		enableControls();
  		
  		add(m_tabbedPane);
  		
  		// The classic theme forces black tab titles.
  		if (m_themeManager.isClassicTheme())
  			m_tabbedPane.setForeground(Color.black);
  	} 
  	
  	protected void enableControls()
  	{
  		enableDownloadControls();
  		enableOtherControls(false);
  	}
  	
  	/* createDownloadControls */
  	protected void createDownloadControls()
  	{
  		// Two columns: checkbox at weight 0.3 and field at 1.0.
  		double weights[] = { 0.3, 1.0 };
  		
  		/* init size */
  		int w = m_nDIALOG_WIDTH - (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) - m_nMARGIN_PANEL_WIDTH;  		
  		int h = WCDialogs.findDialogRowHeight();
  		
  		JPanel panelTab = new JPanel();
  		
  		// Every Advanced tab gets the same preferred height, SUB_PANEL_ROWS_COUNT rows, so
  		// switching tabs does not resize the page.
  		panelTab.setPreferredSize(new Dimension(w, SUB_PANEL_ROWS_COUNT * h));
  		
  		GridBagLayout gridBagLayout1 = new GridBagLayout();
  		panelTab.setLayout(gridBagLayout1);
  		GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.fill = GridBagConstraints.HORIZONTAL;  		
  		
  		JPanel panelRow1 = new JPanel();
  		panelRow1.setLayout(new BoxLayout(panelRow1, BoxLayout.X_AXIS));
  		
  		JPanel panelCol1 = new JPanel();
  		panelCol1.setBorder(BorderFactory.createTitledBorder("Levels Limits"));
  		// Each column is half the page width, for example 170 pixels when w is 340.
  		panelCol1.setPreferredSize(new Dimension(w / 2, 5 * h));
  		panelCol1.setMinimumSize(new Dimension(w / 2, 5 * h));
  		panelCol1.setLayout(new BoxLayout(panelCol1, BoxLayout.Y_AXIS));
  		gbc1.gridx = 0; 
  		gbc1.gridy = 0;
      gridBagLayout1.setConstraints(panelCol1, gbc1);
      panelCol1.setAlignmentX(LEFT_ALIGNMENT);
      
      JPanel panelRow2 = new JPanel();
      GridBagLayout gridBagLayout2 = new GridBagLayout();
			panelRow2.setLayout(gridBagLayout2);
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			// A 5-pixel left inset applies to every cell in the levels grid.
			gbc2.insets = new Insets(0, 5, 0, 0);			
					
			int nRowIndex = 0;
			int nColIndex = 0; 
			m_cbMainLinks = new JCheckBox("Main Links");
		  gbc2.weightx = weights[0];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_cbMainLinks, gbc2);
      panelRow2.add(m_cbMainLinks);
      // Toggling Main Links or Offsite Links reaches itemStateChanged and re-enables its level
      // field.
      m_cbMainLinks.addItemListener(this);
			
			m_tfMainLinks = new JTextField();      
		  gbc2.weightx = weights[1];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_tfMainLinks, gbc2);
      panelRow2.add(m_tfMainLinks);
      
      nRowIndex = 1;
			nColIndex = 0; 			
			m_cbOffsiteLinks = new JCheckBox("Offsite Links");
		  gbc2.weightx = weights[0];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_cbOffsiteLinks, gbc2);
      panelRow2.add(m_cbOffsiteLinks);
      m_cbOffsiteLinks.addItemListener(this);
			
			m_tfOffsiteLinks = new JTextField();     
		  gbc2.weightx = weights[1];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_tfOffsiteLinks, gbc2);
      panelRow2.add(m_tfOffsiteLinks);
      
      panelCol1.add(panelRow2);
      
  		JPanel panelCol2 = new JPanel();
  		panelCol2.setBorder(BorderFactory.createTitledBorder("Update Files"));
  		panelCol2.setPreferredSize(new Dimension(w / 2, 5 * h));
  		panelCol2.setMinimumSize(new Dimension(w / 2, 5 * h));
  		panelCol2.setLayout(new BoxLayout(panelCol2, BoxLayout.Y_AXIS));
  		gbc1.gridx = 1; 
  		gbc1.gridy = 0;
      gridBagLayout1.setConstraints(panelCol2, gbc1);
      
      JPanel panelRow3 = new JPanel();
      panelRow3.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
      panelRow3.setLayout(new BoxLayout(panelRow3, BoxLayout.Y_AXIS));

      // Each radio group gets a new ButtonGroup, so the update and link-conversion choices do not
      // interfere.
      ButtonGroup bg = new ButtonGroup();
      
  		m_rbUpdateChanged = new JRadioButton("When Changed");
  		m_rbUpdateNever = new JRadioButton("Never");
  		m_rbUpdateAlways = new JRadioButton("Always");
  		bg.add(m_rbUpdateChanged);
  		bg.add(m_rbUpdateNever);
  		bg.add(m_rbUpdateAlways);
  		panelRow3.add(m_rbUpdateChanged);
  		panelRow3.add(m_rbUpdateNever);
  		panelRow3.add(m_rbUpdateAlways);
  		
  		panelCol2.add(panelRow3);
  		
  		panelRow1.add(panelCol1);
			panelRow1.add(panelCol2);
			
			panelTab.add(panelRow1);
			
			/* links conversion */
			JPanel panelRow4 = new JPanel();
			panelRow4.setBorder(BorderFactory.createTitledBorder("Links Conversion"));
			panelRow4.setPreferredSize(new Dimension(w, 7 * h));	 
			panelRow4.setLayout(new BoxLayout(panelRow4, BoxLayout.Y_AXIS));
			
			// gridwidth 2 lets this group span both columns. The same constraints, still set to 2,
			// are reused for the next full-width row.
			gbc1.weightx = 0.5;
      gbc1.gridx = 0; 
      gbc1.gridy = 1;
      gbc1.gridwidth = 2;
      gridBagLayout1.setConstraints(panelRow4, gbc1);
      
      bg = new ButtonGroup();
			
  		m_rbConvertNot = new JRadioButton("Do NOT convert links");
  		m_rbConvertDownload = new JRadioButton("Convert only DOWNLOADED links");
  		m_rbConvertAll = new JRadioButton("Convert ALL links");
  		// Membership order in the group does not affect display. The panel shows the buttons in
  		// the order they are added below.
  		bg.add(m_rbConvertDownload);
  		bg.add(m_rbConvertNot);
  		bg.add(m_rbConvertAll);
  		panelRow4.add(m_rbConvertNot);
  		panelRow4.add(m_rbConvertDownload);
  		panelRow4.add(m_rbConvertAll); 
  		
  		m_cbConvertWhenDwnld = new JCheckBox("Convert links during download");
  		panelRow4.add(m_cbConvertWhenDwnld);
  		
  		panelTab.add(panelRow4);
			
			/* other */
			JPanel panelRow5 = new JPanel();
			panelRow5.setBorder(BorderFactory.createTitledBorder("Other"));
			panelRow5.setPreferredSize(new Dimension(w, 4 * h));	 
			panelRow5.setLayout(new BoxLayout(panelRow5, BoxLayout.Y_AXIS));
			
			gbc1.weightx = 0.5;
      gbc1.gridx = 0; 
      gbc1.gridy = 2;
      gbc1.gridwidth = 2;
      gridBagLayout1.setConstraints(panelRow5, gbc1);
      
      m_cbImages = new JCheckBox("Download images from any location");
  		panelRow5.add(m_cbImages);
  		m_cbNonHtml = new JCheckBox("Download non-HTML files from any location");
  		panelRow5.add(m_cbNonHtml);
  		m_cbDeleteOutdated = new JCheckBox("Delete outdated files");
  		panelRow5.add(m_cbDeleteOutdated);
  		
  		panelTab.add(panelRow5);

  		m_tabbedPane.add("Download", panelTab);
  	}
  	
  	/* createFileFiltersControls */ 
  	protected void createFileFiltersControls()
  	{  		
  		// Only the first three weights are used, for checkbox, size field and KB label.
  		double weights[] = { 0.1, 0.3, 0.5, 0.1 };  		
  		
  		/* init size */
  		int w = m_nDIALOG_WIDTH - (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) - m_nMARGIN_PANEL_WIDTH;  		
  		int h = WCDialogs.findDialogRowHeight();
  		
  		JPanel panelTab = new JPanel();
  		
  		panelTab.setPreferredSize(new Dimension(w, SUB_PANEL_ROWS_COUNT * h));
  		
  		GridBagLayout gridBagLayout1 = new GridBagLayout();
  		panelTab.setLayout(gridBagLayout1);
  		GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.fill = GridBagConstraints.HORIZONTAL;  		
  		
  		JPanel panelRow1 = new JPanel();
  		panelRow1.setLayout(new BoxLayout(panelRow1, BoxLayout.X_AXIS));
  		
  		JPanel panelCol1 = new JPanel();
  		panelCol1.setBorder(BorderFactory.createTitledBorder("File Types"));
  		// Both columns are nine rows tall so the two tables line up.
  		panelCol1.setPreferredSize(new Dimension(w / 2, 9 * h));
  		panelCol1.setMinimumSize(new Dimension(w / 2, 9 * h));
  		panelCol1.setLayout(new BoxLayout(panelCol1, BoxLayout.Y_AXIS));
  		gbc1.gridx = 0; 
  		gbc1.gridy = 0;
      gridBagLayout1.setConstraints(panelCol1, gbc1);
      panelCol1.setAlignmentX(LEFT_ALIGNMENT);
      
      JPanel panelFileTypes = new JPanel();
      panelFileTypes.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      panelFileTypes.setLayout(new BoxLayout(panelFileTypes, BoxLayout.Y_AXIS));
      
      m_jFileTypeTable = new CFileTypeTable();  
      JScrollPane jScrollPaneFileTypes = new JScrollPane(m_jFileTypeTable);
      
      Dimension dimFileTypes = jScrollPaneFileTypes.getPreferredSize();
      // The file-type table gets the scroll pane's preferred width and a height of eight rows.
      dimFileTypes.height = 8 * h;
      m_jFileTypeTable.setPreferredSize(dimFileTypes);
      m_jFileTypeTable.setMinimumSize(dimFileTypes);
      
      // Switching file types saves before it loads. The previous type's extension ticks and size
      // limits are written back to its extension objects, then the new type's are shown. For
      // example, moving from HTML (row 0) to Image (row 1) saves row 0's states, fills the table
      // with image extensions, and sets m_nCurExtIndex to 1.
      m_jFileTypeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
			{
        public void valueChanged(ListSelectionEvent e) 
	      {
	        // Adjusting events and empty selections are ignored, including the clearSelection done
	        // after each load.
	        if (e.getValueIsAdjusting()) 
	        	return;
	        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
	        if (lsm.isSelectionEmpty()) 
	        	return;
	        
	        int nNextIndex = lsm.getMinSelectionIndex();
	        
	        // These must run before the set calls below, which overwrite the extension table and
	        // limit fields.
	        getFextTableData(m_nCurExtIndex);
	        getFextLimits(m_nCurExtIndex);
	        
	        // Both set methods return at once when nNextIndex equals m_nCurExtIndex, so
	        // re-selecting the shown type rebuilds nothing.
	        setFextTableData(nNextIndex);
	        setFextLimits(nNextIndex);
	        
	        m_nCurExtIndex = nNextIndex;	        
			}
		});
      
      panelFileTypes.add(jScrollPaneFileTypes);
 			
			panelCol1.add(panelFileTypes);
      
  		JPanel panelCol2 = new JPanel();
  		panelCol2.setBorder(BorderFactory.createTitledBorder("File Extensions"));
  		panelCol2.setPreferredSize(new Dimension(w / 2, 9 * h));
  		panelCol2.setMinimumSize(new Dimension(w / 2, 9 * h));
  		panelCol2.setLayout(new BoxLayout(panelCol2, BoxLayout.Y_AXIS));
  		gbc1.gridx = 1; 
  		gbc1.gridy = 0;
      gridBagLayout1.setConstraints(panelCol2, gbc1);
      
      JPanel panelFileExt = new JPanel();
      panelFileExt.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      panelFileExt.setLayout(new BoxLayout(panelFileExt, BoxLayout.Y_AXIS));
 			
      m_jFileExtTable = new CFileExtTable();
  		panelFileExt.add(new JScrollPane(m_jFileExtTable));
  		
  		panelCol2.add(panelFileExt);			
			
			panelRow1.add(panelCol1);
			panelRow1.add(panelCol2);			
			
			panelTab.add(panelRow1);
			
			/* limits */
			JPanel panelLimits = new JPanel();
			// An untitled border frames the limit rows.
			panelLimits.setBorder(BorderFactory.createTitledBorder(""));
			panelLimits.setPreferredSize(new Dimension(w, 4 * h));	 
			panelLimits.setLayout(new BoxLayout(panelLimits, BoxLayout.Y_AXIS));
			
			gbc1.weightx = 0.5;
      gbc1.gridx = 0; 
      gbc1.gridy = 2;
      gbc1.gridwidth = 2;
      gridBagLayout1.setConstraints(panelLimits, gbc1);
      
      int nRowIndex = 0;
      int nColIndex = 0;
      JPanel panelLimitsRows = new JPanel();
      GridBagLayout gridBagLayout2 = new GridBagLayout();
      panelLimitsRows.setLayout(gridBagLayout2);
      GridBagConstraints gbc2 = new GridBagConstraints();
      gbc2.fill = GridBagConstraints.HORIZONTAL;
      gbc2.insets = new Insets(0, 5, 0, 0);
      
      m_cbMinFileSize = new JCheckBox("Min. File Size:");
      gbc2.weightx = weights[0];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_cbMinFileSize, gbc2);
      panelLimitsRows.add(m_cbMinFileSize);
      // Action events fire only on user clicks, not on setSelected. That is why setFextLimits
      // calls enableLimitsControls itself after setting these checkboxes.
      m_cbMinFileSize.addActionListener(new ActionListener() 
		    {
		      public void actionPerformed(ActionEvent ae) 
		      {
		      	enableLimitsControls();
		      }
		    });
      
      m_tfMinFileSize = new JTextField();
      gbc2.weightx = weights[1];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_tfMinFileSize, gbc2);
      panelLimitsRows.add(m_tfMinFileSize);
      
      JLabel jLabelMinKB = new JLabel("KB");
      gbc2.weightx = weights[2];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(jLabelMinKB, gbc2);
      panelLimitsRows.add(jLabelMinKB);
      
      nRowIndex++;
      nColIndex = 0;
      
      m_cbMaxFileSize = new JCheckBox("Max. File Size:");
      gbc2.weightx = weights[0];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_cbMaxFileSize, gbc2);
      panelLimitsRows.add(m_cbMaxFileSize);
      m_cbMaxFileSize.addActionListener(new ActionListener() 
		    {
		      public void actionPerformed(ActionEvent ae) 
		      {
		      	enableLimitsControls();
		      }
		    });
      
      m_tfMaxFileSize = new JTextField();
      gbc2.weightx = weights[1];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_tfMaxFileSize, gbc2);
      panelLimitsRows.add(m_tfMaxFileSize);
      
      JLabel jLabelMaxKB = new JLabel("KB");
      gbc2.weightx = weights[2];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(jLabelMaxKB, gbc2);
      panelLimitsRows.add(jLabelMaxKB);
      
      nRowIndex++;
      nColIndex = 0;
      
      panelLimits.add(panelLimitsRows);
  		
  		panelTab.add(panelLimits);

  		m_tabbedPane.add("File Filters", panelTab);
  	}
  	
  	/**
  	 * Builds the URL Filters tab: two server and directory scope choices, and a list of filter
  	 * objects with buttons to add, edit and delete them.
  	 */
  	protected void createUrlFiltersControls()
  	{
  		/* init size */
  		int w = m_nDIALOG_WIDTH - (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) - m_nMARGIN_PANEL_WIDTH;  		
  		int h = WCDialogs.findDialogRowHeight();
  		
  		JPanel panelTab = new JPanel();
  		
  		panelTab.setPreferredSize(new Dimension(w, SUB_PANEL_ROWS_COUNT * h));
  		
  		GridBagLayout gridBagLayout1 = new GridBagLayout();
  		panelTab.setLayout(gridBagLayout1);
  		GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.fill = GridBagConstraints.HORIZONTAL;
  		
  		/* server */
  		JPanel panelRow1 = new JPanel();
  		panelRow1.setBorder(BorderFactory.createTitledBorder("Load files from Server"));
  		panelRow1.setPreferredSize(new Dimension(w, 4 * h));
  		panelRow1.setMinimumSize(new Dimension(w, 4 * h));
  		panelRow1.setLayout(new BoxLayout(panelRow1, BoxLayout.Y_AXIS));
  		gbc1.gridx = 0; 
  		gbc1.gridy = 0;
      gridBagLayout1.setConstraints(panelRow1, gbc1);
      
      ButtonGroup bg = new ButtonGroup();
      
  		// The server choice maps to m_bOffsiteLinks: All Servers saves true and the starting
  		// server saves false.
  		m_rbStartingServer = new JRadioButton("The starting Server only");
  		m_rbAllServers = new JRadioButton("All Servers");
  		bg.add(m_rbStartingServer);
  		bg.add(m_rbAllServers);
  		panelRow1.add(m_rbStartingServer);
  		panelRow1.add(m_rbAllServers);			
  		
  		panelTab.add(panelRow1);
  		
  		/* directory */
  		JPanel panelRow2 = new JPanel();
  		panelRow2.setBorder(BorderFactory.createTitledBorder("Load files from Directory"));
  		panelRow2.setPreferredSize(new Dimension(w, 4 * h));
  		panelRow2.setMinimumSize(new Dimension(w, 4 * h));
  		panelRow2.setLayout(new BoxLayout(panelRow2, BoxLayout.Y_AXIS));
  		gbc1.gridx = 0; 
  		gbc1.gridy = 1;
      gridBagLayout1.setConstraints(panelRow2, gbc1);
      
      bg = new ButtonGroup();
      
  		m_rbStartingDir = new JRadioButton("Within the starting Dir. && below");
  		m_rbAllDirs = new JRadioButton("All Directories");
  		bg.add(m_rbStartingDir);
  		bg.add(m_rbAllDirs);
  		panelRow2.add(m_rbStartingDir);
  		panelRow2.add(m_rbAllDirs);			
  		
  		panelTab.add(panelRow2);
  		
  		/* filters */
  		JPanel panelRow3 = new JPanel();
  		panelRow3.setBorder(BorderFactory.createTitledBorder("URL Filters"));
  		panelRow3.setPreferredSize(new Dimension(w, 6 * h));
  		panelRow3.setMinimumSize(new Dimension(w, 6 * h));
  		// Lays out the button column on the left and the filter list to its right.
  		panelRow3.setLayout(new BoxLayout(panelRow3, BoxLayout.X_AXIS));
  		gbc1.gridx = 0; 
  		gbc1.gridy = 2;
      gridBagLayout1.setConstraints(panelRow3, gbc1);
      
      JPanel panelFilters = new JPanel();
      panelFilters.setBorder(BorderFactory.createTitledBorder(""));
      // The button column is fixed at two rows wide and six rows tall, for example 40 x 120 when h
      // is 20.
      panelFilters.setPreferredSize(new Dimension(2 * h, 6 * h));
      panelFilters.setMinimumSize(new Dimension(2 * h, 6 * h));
      panelFilters.setMaximumSize(new Dimension(2 * h, 6 * h));
      panelFilters.setLayout(new BoxLayout(panelFilters, BoxLayout.Y_AXIS));
      
      WCFrame.WCButtonMouseListener wcButtonMouseListener = new WCFrame.WCButtonMouseListener();

      Color dialogIconsColor = m_themeManager.getDialogIconsColor();
  		FlatSVGIcon.ColorFilter colorFilter = new FlatSVGIcon.ColorFilter((color) -> {
  		    return dialogIconsColor;
  		});
  		
  		// The filter buttons use 16 x 16 icons.
  		int w2 = 16;
  		int h2 = 16;
      
      JButton buttonNewFilter = new JButton("");
      buttonNewFilter.setToolTipText("Create URL Filter");
      buttonNewFilter.addActionListener(new ActionListener() 
		    {
		      public void actionPerformed(ActionEvent ae) 
		      {
		      	addUrlFilter();
		      }
		    });
			buttonNewFilter.setBorderPainted(false);
      buttonNewFilter.addMouseListener(wcButtonMouseListener);
      FlatSVGIcon svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/url_filters/new.svg")).derive(w2, h2);
      svgIcon.setColorFilter(colorFilter);
  	  // Here the SVG icon itself is set on the button, so it is drawn through the colour filter
  	  // whenever it paints.
  	  buttonNewFilter.setIcon(svgIcon);	  
  	  buttonNewFilter.setBackground(null); 
  	  panelFilters.add(buttonNewFilter);
      
      JButton buttonFilterProps = new JButton("");
      buttonFilterProps.setToolTipText("Show URL Filter Properties");
      buttonFilterProps.addActionListener(new ActionListener() 
		    {
		      public void actionPerformed(ActionEvent ae) 
		      {	      	
		      	showUrlFilter();
		      }
		    });
			buttonFilterProps.setBorderPainted(false);
      buttonFilterProps.addMouseListener(wcButtonMouseListener);
      svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/url_filters/properties.svg")).derive(w2, h2);
      svgIcon.setColorFilter(colorFilter);
  	  buttonFilterProps.setIcon(svgIcon);	  
  	  buttonFilterProps.setBackground(null); 
  	  panelFilters.add(buttonFilterProps);
      
      JButton buttonFilterDelete = new JButton("");
      buttonFilterDelete.setToolTipText("Delete URL Filter");
      buttonFilterDelete.addActionListener(new ActionListener() 
		    {
		      public void actionPerformed(ActionEvent ae) 
		      {
		      	deleteUrlFilter();
		      }
		    });
			buttonFilterDelete.setBorderPainted(false);
      buttonFilterDelete.addMouseListener(wcButtonMouseListener);
      svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/url_filters/delete.svg")).derive(w2, h2);
      svgIcon.setColorFilter(colorFilter);
  	  buttonFilterDelete.setIcon(svgIcon);	  
  	  buttonFilterDelete.setBackground(null);      
      panelFilters.add(buttonFilterDelete);      
      
  		panelRow3.add(panelFilters);			
  			  		
      // The list model holds WCUrlFilter objects. updateUrlFiltersData fills and reads it, and the
      // renderer casts each element back to WCUrlFilter.
      DefaultListModel ltUrlFiltersModel = new DefaultListModel();
      m_ltUrlFilters = new JList(ltUrlFiltersModel);
      m_ltUrlFilters.setCellRenderer(new UrlFilterRenderer());
      // Single selection lets the properties and delete actions act on getSelectedIndex alone.
      m_ltUrlFilters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_ltUrlFilters.setMinimumSize(new Dimension(w, 6 * h));
  		m_ltUrlFilters.addMouseListener(new MouseListener() 
  		{
  			public void mousePressed(MouseEvent e)  {}
			  public void mouseReleased(MouseEvent e) {}
			  public void mouseEntered(MouseEvent e)	{}
			  public void mouseExited(MouseEvent e)	{}
			  public void mouseClicked(MouseEvent e)
			  { 
			  	// A double click opens the same properties dialog as the properties button.
			  	if (e.getClickCount() == 2)
			  		showUrlFilter();
			  }
  		});
 			panelRow3.add(new JScrollPane(m_ltUrlFilters), BorderLayout.CENTER);			
  		
  		panelTab.add(panelRow3);
  		
  		m_tabbedPane.add("URL Filters", panelTab);  		
  	}
  	
  	/**
  	 * Builds the Other tab: timeout, retries, pause, directory structure, agent identification,
  	 * default HTML file and referrer URL.
  	 */
  	protected void createOtherControls()
  	{
  		double weights[] = { 0.3, 1.0 };
  		
  		/* init size */
  		int w = m_nDIALOG_WIDTH - (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) - m_nMARGIN_PANEL_WIDTH;  		
  		int h = WCDialogs.findDialogRowHeight();
  		
  		JPanel panelTab = new JPanel();
  		
  		panelTab.setPreferredSize(new Dimension(w, SUB_PANEL_ROWS_COUNT * h));
  		
  		GridBagLayout gridBagLayout1 = new GridBagLayout();
  		panelTab.setLayout(gridBagLayout1);
  		GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.fill = GridBagConstraints.HORIZONTAL;  		
  		
  		JPanel panelRow1 = new JPanel();
  		panelRow1.setLayout(new BoxLayout(panelRow1, BoxLayout.X_AXIS));
  		
  		JPanel panelCol1 = new JPanel();
  		panelCol1.setBorder(BorderFactory.createTitledBorder("Download"));
  		panelCol1.setPreferredSize(new Dimension(w / 2, 5 * h));
  		panelCol1.setMinimumSize(new Dimension(w / 2, 5 * h));
  		panelCol1.setLayout(new BoxLayout(panelCol1, BoxLayout.Y_AXIS));
  		gbc1.gridx = 0; 
  		gbc1.gridy = 0;
      gridBagLayout1.setConstraints(panelCol1, gbc1);
      panelCol1.setAlignmentX(LEFT_ALIGNMENT);
      
      JPanel panelRow2 = new JPanel();
      GridBagLayout gridBagLayout2 = new GridBagLayout();
			panelRow2.setLayout(gridBagLayout2);
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			// A 5-pixel left inset applies to every cell in the download grid.
			gbc2.insets = new Insets(0, 5, 0, 0);			
			
			int nRowIndex = 0;
			int nColIndex = 0;
			
		  JLabel jLabel = new JLabel("Timeout (sec)");      
		  gbc2.weightx = weights[0];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(jLabel, gbc2);
      panelRow2.add(jLabel);
			
			m_tfTimeout = new JTextField();      
		  gbc2.weightx = weights[1];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_tfTimeout, gbc2);
      panelRow2.add(m_tfTimeout);
      
      nRowIndex = 1;
			nColIndex = 0;
			
		  jLabel = new JLabel("Retries");      
		  gbc2.weightx = weights[0];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(jLabel, gbc2);
      panelRow2.add(jLabel);
			
			m_tfRetries = new JTextField();      
		  gbc2.weightx = weights[1];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_tfRetries, gbc2);      
      panelRow2.add(m_tfRetries);
      
      nRowIndex = 2;
			nColIndex = 0;
			
		  jLabel = new JLabel("Pause (sec)");      
		  gbc2.weightx = weights[0];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(jLabel, gbc2);
      panelRow2.add(jLabel);
			
			m_tfPause = new JTextField();      
		  gbc2.weightx = weights[1];
      gbc2.gridx = nColIndex++; 
      gbc2.gridy = nRowIndex;
      gridBagLayout2.setConstraints(m_tfPause, gbc2);
      panelRow2.add(m_tfPause);
      
      panelCol1.add(panelRow2);
      
  		JPanel panelCol2 = new JPanel();
  		panelCol2.setBorder(BorderFactory.createTitledBorder("Directory structure"));
  		panelCol2.setPreferredSize(new Dimension(w / 2, 5 * h));
  		panelCol2.setMinimumSize(new Dimension(w / 2, 5 * h));
  		panelCol2.setLayout(new BoxLayout(panelCol2, BoxLayout.Y_AXIS));
  		gbc1.gridx = 1; 
  		gbc1.gridy = 0;
      gridBagLayout1.setConstraints(panelCol2, gbc1);
      
      JPanel panelRow3 = new JPanel();
      panelRow3.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
      panelRow3.setLayout(new BoxLayout(panelRow3, BoxLayout.Y_AXIS));
      
  		// The three directory-structure buttons save as 0, 1 and 2 in updateOtherData.
  		ButtonGroup bg = new ButtonGroup();
  		
  		m_rbDirRelative = new JRadioButton("Relative");
  		m_rbDirURL = new JRadioButton("Based on URLs");
  		m_rbDirOne = new JRadioButton("One directory");
  		bg.add(m_rbDirRelative);
  		bg.add(m_rbDirURL);
  		bg.add(m_rbDirOne);
  		panelRow3.add(m_rbDirRelative);
  		panelRow3.add(m_rbDirURL);
  		panelRow3.add(m_rbDirOne);
  		
  		panelCol2.add(panelRow3);			
			
			panelRow1.add(panelCol1);
			panelRow1.add(panelCol2);			
			
			panelTab.add(panelRow1);
			
			/* agent id */
			JPanel panelRow4 = new JPanel();
  		panelRow4.setBorder(BorderFactory.createTitledBorder("Agent Identification"));
  		panelRow4.setPreferredSize(new Dimension(w, 5 * h));
  		panelRow4.setLayout(new BoxLayout(panelRow4, BoxLayout.Y_AXIS));  		
  		
  		gbc1.weightx = 0.5;
      gbc1.gridx = 0; 
      gbc1.gridy = 1;
      gbc1.gridwidth = 2;
      gridBagLayout1.setConstraints(panelRow4, gbc1);
      
      JPanel panelRow5 = new JPanel();
      panelRow5.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
      panelRow5.setLayout(new FlowLayout());
  		
  		// The combo is built from WCProject.wcAgentsList and starts with the first agent selected.
  		// Its item events go to itemStateChanged, which refreshes the version and ID fields.
  		m_cbAgent = new JComboBox<>(WCProject.wcAgentsList);
  		panelRow5.add(m_cbAgent);
  		m_cbAgent.addItemListener(this);
  		panelRow5.add(new JLabel(" version"));
  		m_tfAgentVersion = new JTextField();
  		// The version field is two rows wide and the ID field below is six, for example 40 and 120
  		// pixels when h is 20.
  		m_tfAgentVersion.setPreferredSize(new Dimension(2 * h, h));
  		panelRow5.add(m_tfAgentVersion);
  		
  		panelRow4.add(panelRow5);			
			
  		JPanel panelRow6 = new JPanel();
      panelRow6.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
      panelRow6.setLayout(new FlowLayout());
  		
      panelRow6.add(new JLabel("Use this identification:"));
      
      m_tfAgentID = new JTextField();
      m_tfAgentID.setPreferredSize(new Dimension(6 * h, h));
      
      panelRow6.add(m_tfAgentID);
  		
  		panelRow4.add(panelRow6);
			
			panelTab.add(panelRow4);
			
			/* defaults */
			JPanel panelRow7 = new JPanel();
			panelRow7.setBorder(BorderFactory.createTitledBorder(""));
			panelRow7.setPreferredSize(new Dimension(w, 3 * h));	 
			panelRow7.setLayout(new BoxLayout(panelRow7, BoxLayout.Y_AXIS));

			gbc1.weightx = 0.5;
      gbc1.gridx = 0; 
      gbc1.gridy = 2;
      gbc1.gridwidth = 2;
      gridBagLayout1.setConstraints(panelRow7, gbc1);
      
      JPanel panelRow8 = new JPanel();
			GridBagLayout gridBagLayout3 = new GridBagLayout();
			panelRow8.setLayout(gridBagLayout3);
			GridBagConstraints gbc3 = new GridBagConstraints();
			gbc3.fill = GridBagConstraints.HORIZONTAL;
			gbc3.insets = new Insets(0, 5, 0, 0);			
			
			nRowIndex = 0;	
			nColIndex = 0;
			
      jLabel = new JLabel("Default HTML File:");
			// The labels take weight 0.2 and the fields 1.0, so the fields receive most of any
			// extra width.
			gbc3.weightx = 0.2;
      gbc3.gridx = nColIndex++; 
      gbc3.gridy = nRowIndex;
      gridBagLayout3.setConstraints(jLabel, gbc3);
			panelRow8.add(jLabel);  			
			
			m_tfDefaultHTML = new JTextField();
  		gbc3.weightx = 1.0;
      gbc3.gridx = nColIndex++; 
      gbc3.gridy = nRowIndex;
      gridBagLayout3.setConstraints(m_tfDefaultHTML, gbc3);
      panelRow8.add(m_tfDefaultHTML);
      
      nRowIndex = 1;	
			nColIndex = 0;
			
			jLabel = new JLabel("Referrer URL:");
			gbc3.weightx = 0.2;
      gbc3.gridx = nColIndex++; 
      gbc3.gridy = nRowIndex;
      gridBagLayout3.setConstraints(jLabel, gbc3);
			panelRow8.add(jLabel);
			
			m_tfReferrerURL = new JTextField();
  		gbc3.weightx = 1.0;
      gbc3.gridx = nColIndex++; 
      gbc3.gridy = nRowIndex;
      gridBagLayout3.setConstraints(m_tfReferrerURL, gbc3);
      panelRow8.add(m_tfReferrerURL);
      
      panelRow7.add(panelRow8);
			
			panelTab.add(panelRow7);			
  		
  		m_tabbedPane.add("Other", panelTab);
  	}
  	  	
  	/* enableDownloadControls */
  	protected void enableDownloadControls()
  	{  		
  		// Each level field is editable only while its checkbox is ticked.
  		m_tfMainLinks.setEnabled(m_cbMainLinks.isSelected());
  		m_tfOffsiteLinks.setEnabled(m_cbOffsiteLinks.isSelected());  		
  	}
  	
  	/* enableOtherControls */
  	protected void enableOtherControls(boolean bAgentChanged)
  	{
  		// Refreshes the agent version and custom ID fields from the selected agent, and applies
  		// the downloading lock to the directory and default-file controls. Timeout, retries,
  		// pause, referrer and agent fields stay editable.
  		boolean bEnable = !m_bDownloading;
  		
  		WCProject.WCAgentComboboxItem item = (WCProject.WCAgentComboboxItem)m_cbAgent.getSelectedItem();
			// An agent whose list item has no version string gets an empty, disabled version
			// field.
			boolean bVersion =(item.version != null);					  
  		m_tfAgentVersion.setEnabled(bVersion);
  		if (bVersion)
  		{
  			double dVersion = 0.0;
  			// Stored versions are thousandths, so 5500 shows as "5.5". After an agent change, or
  			// when the stored value is 6000, the item's own version string is parsed instead, for
  			// example "7.0" shows as "7.0".
  			if (bAgentChanged || m_wcProjectData.m_nAgentIDVersion == 6000) /* 6.0 */
  			{
  				if (item.version != null)
	  				dVersion = parseVersionString(item.version);
  			}
  			else
  				dVersion = m_wcProjectData.m_nAgentIDVersion / 1000.0;
  			m_tfAgentVersion.setText(Double.toString(dVersion));
  		}
  		else
  			m_tfAgentVersion.setText("");
  		
  		// Only the agent with id 5 enables the custom ID field. Any other agent clears the field,
  		// but updateOtherData then leaves the stored custom ID unchanged.
  		boolean bOther = (item.id == 5);
		  m_tfAgentID.setEnabled(bOther);
		  if (bOther)
		  	m_tfAgentID.setText(m_wcProjectData.m_strAgentID);
		  else
		  	m_tfAgentID.setText("");
  		
  		// These four controls are locked during a download, matching the General page.
  		m_rbDirRelative.setEnabled(bEnable);
  		m_rbDirURL.setEnabled(bEnable);
  		m_rbDirOne.setEnabled(bEnable);
  		m_tfDefaultHTML.setEnabled(bEnable);
  	}  
  	
  	/* parseVersionString */
  	private double parseVersionString(String str)
  	{
  		// Returns 0 for any text that does not parse, including null. For example, "5.5" gives 5.5
  		// and "abc" gives 0.0.
  		double dRet = 0;
			try
			{
				dRet = Double.parseDouble(str);
			}
			catch (Exception e)
			{
				dRet = 0;
			}
			return dRet;
  	}  
  		
  	/********************************************************/
  	/* updateData                                           */
  	/********************************************************/
  	
  	protected boolean updateData(boolean bSaveAndValidate)
  	{    		
  		// All four tabs are loaded or saved together, in this order. The result is true even when
  		// updateFileFiltersData reports false.
  		updateDownloadData(bSaveAndValidate);  		
  		updateFileFiltersData(bSaveAndValidate);
  		updateUrlFiltersData(bSaveAndValidate);
  		updateOtherData(bSaveAndValidate);
  		
  		return true;
  	}	

  	/**
  	 * Loads or saves levels limits, update method, link conversion and the three Other checkboxes.
  	 */
  	protected boolean updateDownloadData(boolean bSaveAndValidate)
  	{
  		if (!bSaveAndValidate)
  		{
  			/* transfer data to page */
  			m_cbMainLinks.setSelected(m_wcProjectData.m_bLimitLevels);
  			m_tfMainLinks.setText(Integer.toString(m_wcProjectData.m_nMaxLevels));
  			m_cbOffsiteLinks.setSelected(m_wcProjectData.m_bLimitOffsiteLevels);
  			m_tfOffsiteLinks.setText(Integer.toString(m_wcProjectData.m_nMaxOffsiteLevels));
  			// The update-method codes are not in button order: When Changed is 0, Never is 2 and
  			// Always is 1.
  			m_rbUpdateChanged.setSelected(m_wcProjectData.m_nUpdateMethod == 0);
  			m_rbUpdateNever.setSelected(m_wcProjectData.m_nUpdateMethod == 2);
  			m_rbUpdateAlways.setSelected(m_wcProjectData.m_nUpdateMethod == 1);
  			m_rbConvertNot.setSelected(m_wcProjectData.m_nConvLinksMethod == 0);
  			m_rbConvertDownload.setSelected(m_wcProjectData.m_nConvLinksMethod == 1);
  			m_rbConvertAll.setSelected(m_wcProjectData.m_nConvLinksMethod == 2);
  			// With conversion method 0 the "during download" box is shown unticked, whatever flag
  			// is stored.
  			if (m_wcProjectData.m_nConvLinksMethod != 0)  			
  				m_cbConvertWhenDwnld.setSelected(m_wcProjectData.m_bConvertWhenDwnld);  			
  			else	  			
  				m_cbConvertWhenDwnld.setSelected(false);
  			m_cbImages.setSelected(m_wcProjectData.m_bImageAlways);
  			m_cbNonHtml.setSelected(m_wcProjectData.m_bNonHtmlAlways);
  			m_cbDeleteOutdated.setSelected(m_wcProjectData.m_bDelOutdated);
  		}
  		else
  		{
  			/* transfer data from page */  			
  			m_wcProjectData.m_bLimitLevels = m_cbMainLinks.isSelected();
  			// Both level fields are parsed even when disabled. Text that is not an integer throws
  			// NumberFormatException out of updateData.
  			m_wcProjectData.m_nMaxLevels = Integer.parseInt(m_tfMainLinks.getText());
  			m_wcProjectData.m_bLimitOffsiteLevels = m_cbOffsiteLinks.isSelected();
  			m_wcProjectData.m_nMaxOffsiteLevels = Integer.parseInt(m_tfOffsiteLinks.getText());
  			// Anything other than When Changed or Never saves as 1.
  			if (m_rbUpdateChanged.isSelected())
  				m_wcProjectData.m_nUpdateMethod = 0;
			  else if (m_rbUpdateNever.isSelected())
			  	m_wcProjectData.m_nUpdateMethod = 2;
			  else
			  	m_wcProjectData.m_nUpdateMethod = 1;
  			// Choosing not to convert also forces the stored "during download" flag to false,
  			// whatever the checkbox shows.
  			if (m_rbConvertNot.isSelected())
  			{
  				m_wcProjectData.m_nConvLinksMethod = 0;
	    		m_wcProjectData.m_bConvertWhenDwnld = false;
  			}
  			else
  			{
  				if (m_rbConvertDownload.isSelected())  			
  	    			m_wcProjectData.m_nConvLinksMethod = 1;
  	    		else
  	    			m_wcProjectData.m_nConvLinksMethod = 2;
  				m_wcProjectData.m_bConvertWhenDwnld = m_cbConvertWhenDwnld.isSelected();
  			}
  			m_wcProjectData.m_bImageAlways = m_cbImages.isSelected();
  			m_wcProjectData.m_bNonHtmlAlways = m_cbNonHtml.isSelected();
  			m_wcProjectData.m_bDelOutdated = m_cbDeleteOutdated.isSelected();
  		}
  		
  		return true;
  	}
  	  	
  	/* updateFileFiltersData */
  	protected boolean updateFileFiltersData(boolean bSaveAndValidate)
  	{
  		// Loads the eight type rows and the shown type's extensions, or rebuilds the file-type bit
  		// mask and saves the shown type's extension states and limits.
  		CFileTypeTableModel model = (CFileTypeTableModel)m_jFileTypeTable.getModel();
  		if (model == null)
  			return false;
  		
  		if (!bSaveAndValidate)
  		{
	  		// Rows appear in a fixed order: HTML, Image, Audio, Video, Java, Document, Archive,
	  		// Other. Each maps to one bit value, and setValueAt creates the rows on the first
	  		// load.
	  		for (int i = 0; i < 8; ++i)
	  		{
	  			int nFType;
	  			String strName;
	  			switch (i)
		  	  {
		  	  	case 0:	nFType = 1;		strName = "HTML";			break;
		  	  	case 1:	nFType = 2;		strName = "Image";		break;
		  	  	case 2:	nFType = 8;		strName = "Audio";		break;
		  	  	case 3:	nFType = 16;	strName = "Video";		break;   						
		  	  	case 4:	nFType = 32;	strName = "Java";			break;
		  	  	case 5:	nFType = 128;	strName = "Document";	break;
		  	  	case 6:	nFType = 256;	strName = "Archive";	break;						
		  	  	case 7:	nFType = 64;	strName = "Other";		break;
		      	
		  	  	default:
		  				return false;
		      }
	  			
	  			int nColIndex = 0;
	  			// A row is ticked when its bit is set. For example, m_nFileTypes = 3 ticks HTML
	  			// (1) and Image (2) but leaves Audio (8) unticked.
	  			model.setValueAt(((m_wcProjectData.m_nFileTypes & nFType) == nFType) ? Boolean.TRUE : Boolean.FALSE, i, nColIndex++);
	  			// Column 1 is skipped because the icon is derived from m_nFileType in getValueAt,
	  			// not stored.
	  			nColIndex++;
	  			model.setValueAt(strName, i, nColIndex++);
	  			
	  			// Sets the type after setValueAt has created the row, so the icon and the
	  			// extension lookup know which vector belongs to this row.
	  			model.getObject(i).m_nFileType = nFType;
	  		}
	  		
	  		// The set methods return at once if m_nCurExtIndex is already 0, so a reload while row
	  		// 0 is shown leaves the extension table and limit fields as they are. The highlight is
	  		// cleared, as on the first load, so choosing any type again shows its own extensions.
	  		setFextTableData(0);
	  		// Extensions and limits for row 0 are shown before any row is selected.
	  		setFextLimits(0);
		  	
		  	// Recording row 0 as current means the next selection first saves HTML's states, then
		  	// loads the chosen type.
		  	m_nCurExtIndex = 0;
		  	m_jFileTypeTable.clearSelection();
  		}
  		else
  		{	
  			// The mask is rebuilt from the ticks alone. For example, ticking HTML and Video saves
  			// 1 | 16 = 17.
  			m_wcProjectData.m_nFileTypes = 0;
  			
  			for (int i = 0; i < 8; ++i)
	  		{
  				int nFType;  			
		  			switch (i)
			  	  {
			  	  	case 0:	nFType = 1;		break;
			  	  	case 1:	nFType = 2;		break;
			  	  	case 2:	nFType = 8;		break;
			  	  	case 3:	nFType = 16;	break;   						
			  	  	case 4:	nFType = 32;	break;
			  	  	case 5:	nFType = 128;	break;
			  	  	case 6:	nFType = 256;	break;						
			  	  	case 7:	nFType = 64;	break;
			      	
			  	  	default:	return false;
		      }
  				
  				if ((Boolean)model.getValueAt(i, 0) == Boolean.TRUE)
	  				m_wcProjectData.m_nFileTypes |= nFType;
  			}
	  		// The selection listener saves a type only when another type is chosen, so the type
	  		// still on screen is saved here.
	  		getFextTableData(m_nCurExtIndex);
	  		getFextLimits(m_nCurExtIndex);
  		}    	
    	return true;
  	}
  	  	  	
  	/* setFextTableData */
  	protected void setFextTableData(int nNextTypeIndex)
  	{
  		// Rebuilds the extension table for the given type row. It returns without change when that
  		// row is already shown, when the row has no item, or when its type has no extension
  		// vector.
  		if (nNextTypeIndex == m_nCurExtIndex)
  			return;
  		
  		CFileTypeTableModel fTableModel = (CFileTypeTableModel)m_jFileTypeTable.getModel();
  		if (fTableModel == null)
  			return;
  		
  		CFileTypeTableItem item = fTableModel.getObject(nNextTypeIndex);
  		if (item == null)
  			return;
  		
  		Vector vExt = FindExtVector(item.m_nFileType);
  		if (vExt == null)
  			return;
  		
  		CFileExtTableModel fextTableModel = (CFileExtTableModel)m_jFileExtTable.getModel();
  		// The table is emptied, then filled so that table row i matches element i of the vector.
  		// getFextTableData depends on that alignment.
  		fextTableModel.removeAllRows();
  		
  		for (int i = 0, nExt = vExt.size(); i < nExt; ++i)
    	{
    		WCProject.WCFileExt fext = null;
    		// A null element leaves its row uncreated for the moment. The next element's
    		// setValueAt then adds a default, unticked row there, so later rows stay aligned.
    		if ((fext = (WCProject.WCFileExt)vExt.get(i)) == null)
    			continue;
    		
    		int nColIndex = 0;    		
    		fextTableModel.setValueAt(fext.m_bEnabled ? Boolean.TRUE : Boolean.FALSE, i, nColIndex++);
    		fextTableModel.setValueAt(fext.m_strExt, i, nColIndex++);
    	}  		    	
  	}
  	  	
  	/* getFextTableData */
  	protected void getFextTableData(int nCurTypeIndex)
  	{
  		CFileTypeTableModel fTableModel = (CFileTypeTableModel)m_jFileTypeTable.getModel();
  		if (fTableModel == null)
  			return;
  		
  		CFileTypeTableItem item = fTableModel.getObject(nCurTypeIndex);
  		if (item == null)
  			return;
  		
  		Vector vExt = FindExtVector(item.m_nFileType);
  		if (vExt == null)
  			return;
  		
  		CFileExtTableModel fextTableModel = (CFileExtTableModel)m_jFileExtTable.getModel();
    	
    	for (int i = 0, nExt = vExt.size(); i < nExt; ++i)
    	{
    		WCProject.WCFileExt fext = null;
    		if ((fext = (WCProject.WCFileExt)vExt.get(i)) == null)
    			continue;
    		
    		// Copies column 0 of row i back onto extension i, relying on the row order built by
    		// setFextTableData.
    		fext.m_bEnabled = (Boolean)fextTableModel.getValueAt(i, 0);
    	}
  	}
  	
  	/* setFextLimits */
  	protected void setFextLimits(int nNextTypeIndex)
  	{
  		// Shows the size limits of the given type. It returns early, leaving the fields as they
  		// are, in the same cases as setFextTableData.
  		if (nNextTypeIndex == m_nCurExtIndex)
  			return;
  		
  		CFileTypeTableModel fTableModel = (CFileTypeTableModel)m_jFileTypeTable.getModel();
  		if (fTableModel == null)
  			return;
  		
  		CFileTypeTableItem item = fTableModel.getObject(nNextTypeIndex);
  		if (item == null)
  			return;
  		
  		Vector vExt = FindExtVector(item.m_nFileType);
  		if (vExt == null)
  			return;
  		
  		// The limits are read from the first extension only, since the type's extensions share
  		// them. With an empty vector the fields keep their old values, and only their enabled
  		// state is refreshed.
  		if (vExt.size() > 0)
    	{
    		WCProject.WCFileExt fext = null;
    		if ((fext = (WCProject.WCFileExt)vExt.get(0)) == null)
    			return;
    		
    		m_cbMinFileSize.setSelected(fext.m_bMinFileSize);
    		// The stored numbers are shown as they are, without the 1024 scaling the Download page
    		// applies. For example, 2048.0 shows as "2048.0".
    		m_tfMinFileSize.setText(Double.toString(fext.m_dMinFileSize));
    		m_cbMaxFileSize.setSelected(fext.m_bMaxFileSize);
    		m_tfMaxFileSize.setText(Double.toString(fext.m_dMaxFileSize));
    	}
  		
  		enableLimitsControls();
  	}
  	
  	/* getFextLimits */
  	protected void getFextLimits(int nCurTypeIndex)
  	{
  		// Copies the limit fields onto every extension of the given type.
  		CFileTypeTableModel fTableModel = (CFileTypeTableModel)m_jFileTypeTable.getModel();
  		if (fTableModel == null)
  			return;
  		
  		CFileTypeTableItem item = fTableModel.getObject(nCurTypeIndex);
  		if (item == null)
  			return;
  		
  		Vector vExt = FindExtVector(item.m_nFileType);
  		if (vExt == null)
  			return;
  		
  		// If element 0 is null, the fields are never read, and the remaining extensions receive
  		// false and 0.0.
  		boolean bMinFileSize = false;
  		boolean bMaxFileSize = false;
    	double dMinFileSize = 0.0;
    	double dMaxFileSize = 0.0;
    	
    	for (int i = 0, nExt = vExt.size(); i < nExt; ++i)
    	{
    		WCProject.WCFileExt fext = null;
    		if ((fext = (WCProject.WCFileExt)vExt.get(i)) == null)
    			continue;
    		
    		if (i == 0)
    		{
    			/* the same limits apply to every extension of the type, so read them once and set them on each extension */
    			bMinFileSize = m_cbMinFileSize.isSelected();
    			String strValue = m_tfMinFileSize.getText();
    	  	// An empty field saves as 0.0. Non-numeric text throws NumberFormatException.
    	  	if(strValue.length() > 0)
    	  		dMinFileSize = Double.parseDouble(strValue);	  		
    	  	
    	  	bMaxFileSize = m_cbMaxFileSize.isSelected();
    			strValue = m_tfMaxFileSize.getText();
    	  	if(strValue.length() > 0)
    	  		dMaxFileSize = Double.parseDouble(strValue);	  		    	  	
    		}
    		
    		fext.m_bMinFileSize = bMinFileSize;
    		fext.m_dMinFileSize = dMinFileSize;
    		fext.m_bMaxFileSize = bMaxFileSize;
    		fext.m_dMaxFileSize = dMaxFileSize;
    	}
  	}
  	
  	/* enableLimitsControls */
  	protected void enableLimitsControls()
  	{
	  	// Each size field is editable only while its checkbox is ticked.
	  	m_tfMinFileSize.setEnabled(m_cbMinFileSize.isSelected());
	  	m_tfMaxFileSize.setEnabled(m_cbMaxFileSize.isSelected());	  	
  	}
  	
  	/* FindExtVector */
  	protected Vector FindExtVector(int nFileType)
  	{
  		// Maps a type bit to the project's extension vector. Values other than the eight used
  		// above return null, which makes the callers return early.
  		Vector vExt = null;
  		
  		switch (nFileType)
    	{
    	  case 1: 	vExt = m_wcProjectData.m_vHtmlExt;		break;
    	  case 2: 	vExt = m_wcProjectData.m_vImageExt;		break;
    	  case 8: 	vExt = m_wcProjectData.m_vAudioExt;		break;
    	  case 16: 	vExt = m_wcProjectData.m_vVideoExt;		break;
    	  case 32: 	vExt = m_wcProjectData.m_vJavaExt;		break;
    	  case 128:	vExt = m_wcProjectData.m_vDocumentExt;break;    	  	
    	  case 256:	vExt = m_wcProjectData.m_vArchiveExt;	break;
    	  case 64: 	vExt = m_wcProjectData.m_vOtherExt;		break;
    	}
  		
  		return vExt;
  	}
  	
  	/* updateUrlFiltersData */
  	protected boolean updateUrlFiltersData(boolean bSaveAndValidate)
  	{    		
  		// The list holds the very filter objects stored in m_vUrlFilters, not copies. Saving
  		// clears the project vector and refills it in list order, so added and deleted filters
  		// take effect only on save.
  		DefaultListModel listModel = (DefaultListModel)m_ltUrlFilters.getModel();
  		
  		if (!bSaveAndValidate) 
  		{
  			/* transfer data to page */
  			m_rbStartingServer.setSelected(m_wcProjectData.m_bOffsiteLinks == false);
  			m_rbAllServers.setSelected(m_wcProjectData.m_bOffsiteLinks == true);
  			m_rbStartingDir.setSelected(m_wcProjectData.m_bGoDownOnly == true);
  			m_rbAllDirs.setSelected(m_wcProjectData.m_bGoDownOnly == false);
  			listModel.removeAllElements();
  			for (int i = 0; i < m_wcProjectData.m_vUrlFilters.size(); i++)
        {
        	listModel.addElement(m_wcProjectData.m_vUrlFilters.get(i));	        	
        }
  		}
  		else
  		{
  			/* transfer data from page */
  			m_wcProjectData.m_bOffsiteLinks = m_rbAllServers.isSelected();
  			m_wcProjectData.m_bGoDownOnly = m_rbStartingDir.isSelected();
  			m_wcProjectData.m_vUrlFilters.removeAllElements();
  			for (int i = 0, n = listModel.getSize(); i < n; ++i)
        {
        	m_wcProjectData.m_vUrlFilters.add((WCProject.WCUrlFilter)listModel.getElementAt(i));
        }
  		}
  		
  		return true;
  	}
  	
  	/* updateOtherData */
  	protected boolean updateOtherData(boolean bSaveAndValidate)
  	{
  		if (!bSaveAndValidate)
  		{  			
  			/* transfer data to page */
  			m_tfTimeout.setText(Integer.toString(m_wcProjectData.m_nTimeout));
  			m_tfRetries.setText(Integer.toString(m_wcProjectData.m_nRetries));
  			m_tfPause.setText(Integer.toString(m_wcProjectData.m_nDownldPause));
  			m_rbDirRelative.setSelected(m_wcProjectData.m_nDirStructure == 0);
  			m_rbDirURL.setSelected(m_wcProjectData.m_nDirStructure == 1);
  			m_rbDirOne.setSelected(m_wcProjectData.m_nDirStructure == 2);
  			// Selects the first agent whose id matches the stored type. An unknown id selects
  			// index 0.
  			int nIndex = 0;
  			for (int i = 0; i < WCProject.wcAgentsList.length; i++)
  			{
  				if (WCProject.wcAgentsList[i].id == m_wcProjectData.m_nAgentIDType)
  				{
  					nIndex = i;
  					break;
  				}
  			}
  			// If this changes the selection, itemStateChanged runs enableOtherControls(true) and
  			// fills the version from the list item. switchPages then calls enableControls with
  			// false, which restores the stored version unless it is 6000.
  			m_cbAgent.setSelectedIndex(nIndex);
  			m_tfDefaultHTML.setText(m_wcProjectData.m_strDefFileName);
  			m_tfReferrerURL.setText(m_wcProjectData.m_strRefererURL);  			
  		}
  		else
  		{
  			/* transfer data from page */  			
  			m_wcProjectData.m_nTimeout = Integer.parseInt(m_tfTimeout.getText());
  			// Timeout, retries and pause are parsed as integers. Non-integer text throws
  			// NumberFormatException out of updateData.
  			m_wcProjectData.m_nRetries = Integer.parseInt(m_tfRetries.getText());
  			m_wcProjectData.m_nDownldPause = Integer.parseInt(m_tfPause.getText());
  			if (m_rbDirRelative.isSelected())
  				m_wcProjectData.m_nDirStructure = 0;
  			else if (m_rbDirURL.isSelected())
  				m_wcProjectData.m_nDirStructure = 1;
  			else
  				m_wcProjectData.m_nDirStructure = 2;
  			WCProject.WCAgentComboboxItem item = (WCProject.WCAgentComboboxItem)m_cbAgent.getSelectedItem();
  			m_wcProjectData.m_nAgentIDType = item.id;  			
  			// Agents without a version string keep the stored version unchanged.
  			if (item.version != null)
  			{
  				// The version is saved in thousandths and truncated. For example, "5.5" gives
  				// 5500, "5.5555" gives 5555, and unparsable text gives 0.
  				double d = 1000.0 * parseVersionString(m_tfAgentVersion.getText());
  				m_wcProjectData.m_nAgentIDVersion = (int)d;
  			}
  			// The custom ID text is stored only for agent id 5.
  			if (m_wcProjectData.m_nAgentIDType == 5)
  				m_wcProjectData.m_strAgentID = m_tfAgentID.getText();
  			m_wcProjectData.m_strDefFileName = m_tfDefaultHTML.getText();
  			m_wcProjectData.m_strRefererURL = m_tfReferrerURL.getText();
  		}
  		
  		return true;
  	}
  	
  	/* addUrlFilter */
  	protected boolean addUrlFilter()
  	{
  		// Builds an empty filter, opens the filter dialog on it with the page's frame as owner,
  		// and appends it to the list only when that dialog reports OK. Otherwise it returns false
  		// and the list is unchanged.
  		DefaultListModel listModel = (DefaultListModel)m_ltUrlFilters.getModel();
  		
  		WCProject.WCUrlFilter filter = new WCProject.WCUrlFilter();
  		WCDialogs.WCUrlFilterDlg filterDlg = new WCDialogs.WCUrlFilterDlg(m_Frame, true, filter);
  																								
 			filterDlg.showDialog();
 						
      if (!filterDlg.getFinishedOK())
      	return false; 											
      
      listModel.addElement(filter);
      
      return true;
  	}
  	
  	/* showUrlFilter */
  	protected boolean showUrlFilter()
  	{
  		// With no row selected it returns false without opening a dialog. Otherwise the dialog
  		// gets the same filter object that the list and the project vector hold.
  		int nSelIndex = -1;      
    	if ((nSelIndex = m_ltUrlFilters.getSelectedIndex()) == -1)
    		return false;
  		
  		WCProject.WCUrlFilter filter = (WCProject.WCUrlFilter)((DefaultListModel)m_ltUrlFilters.getModel()).getElementAt(nSelIndex);
  		if (filter == null)
  			return false;
  		
  		WCDialogs.WCUrlFilterDlg filterDlg = new WCDialogs.WCUrlFilterDlg(m_Frame, true, filter);
  																								
 			filterDlg.showDialog();
 						
      if (!filterDlg.getFinishedOK())
      	return false; 											
      
      return true;
  	}
  	
  	/* deleteUrlFilter */
  	protected boolean deleteUrlFilter()
  	{
  		// Removes the selected row and keeps a selection where possible. For example, with three
  		// filters, deleting index 2 selects the new last row, index 1. Deleting the only filter
  		// leaves nothing selected.
  		int nSelIndex = -1;      
    	if ((nSelIndex = m_ltUrlFilters.getSelectedIndex()) == -1)
    		return false;
  		
  		DefaultListModel listModel = (DefaultListModel)m_ltUrlFilters.getModel();
  		
  		listModel.removeElementAt(nSelIndex);
  		
 			if (nSelIndex >= listModel.getSize())
      	nSelIndex--;
      
      if (nSelIndex >= 0)
      	m_ltUrlFilters.setSelectedIndex(nSelIndex);
      
      return true;
  	}
  	
  	/*********************************************************************************/
  	/* class CFileTypeTableItem                                                      */
  	/*********************************************************************************/
  	class CFileTypeTableItem
  	{
  		/**
  		 * Row data for the file-type table: the tick, the display name and the type bit that
  		 * selects both icon and extension vector.
  		 */
  		Boolean m_bChecked = Boolean.FALSE;
  		String m_strName = "";
		
  		int m_nFileType = 0;
  	};
	
  	/*********************************************************************************/
  	/* class CFileTypeTableModel extends AbstractTableModel                          */
  	/*********************************************************************************/
  	
  	class CFileTypeTableModel extends AbstractTableModel
  	{  		
  		/**
  		 * The names "1", "2" and "3" are also the keys customizeColumns uses with getColumn to
  		 * size the first two columns.
  		 */
  		final String m_columnNames[] = { "1", "2", "3" };
  		Vector<CFileTypeTableItem> m_vData = new Vector<CFileTypeTableItem>();
    
    /**
     * Null until createImages runs. If any icon fails to load, the exception is swallowed and that
     * icon and the ones after it stay null.
     */
    ImageIcon iconHTML = null;
    ImageIcon iconImage = null;
    ImageIcon iconAudio = null;
    ImageIcon iconVideo = null;
    ImageIcon iconJava = null;
    ImageIcon iconDocument = null;
    ImageIcon iconArchive = null;
    ImageIcon iconOther = null;
  	  	  		
  		public CFileTypeTableModel()
  		{
  			createImages();
  		}
  		
  		private void createImages()
  	  {
  	  	try
  	  	{
  	  		Color treeIconsColor = m_themeManager.getTreeIconsColor();
  	  		FlatSVGIcon.ColorFilter colorFilter = new FlatSVGIcon.ColorFilter((color) -> {
  	  		    return treeIconsColor;
  	  		});
  	  		
  	  		int w = 24;
  	  		int h = 24;
  	  		
  	  		// The HTML row uses the folder icon, and the Document and Other rows share the same
  	  		// link icon.
  	  		FlatSVGIcon svgIcon = new FlatSVGIcon(WCClass.getIconResource("tree/node_folder1.svg")).derive(w, h);
  	  		svgIcon.setColorFilter(colorFilter);
  	  		iconHTML = new ImageIcon(svgIcon.getImage());
  	  		
  	  		svgIcon = new FlatSVGIcon(WCClass.getIconResource("tree/node_image.svg")).derive(w, h);
  	  		svgIcon.setColorFilter(colorFilter);
  	  		iconImage = new ImageIcon(svgIcon.getImage());
  	  		
  	  		svgIcon = new FlatSVGIcon(WCClass.getIconResource("tree/node_audio.svg")).derive(w, h);
  	  		svgIcon.setColorFilter(colorFilter);
  	  		iconAudio = new ImageIcon(svgIcon.getImage());
  	  		
  	  		svgIcon = new FlatSVGIcon(WCClass.getIconResource("tree/node_video.svg")).derive(w, h);
  	  		svgIcon.setColorFilter(colorFilter);
  	  		iconVideo = new ImageIcon(svgIcon.getImage());
  	  		
  	  		svgIcon = new FlatSVGIcon(WCClass.getIconResource("tree/node_java.svg")).derive(w, h);
  	  		svgIcon.setColorFilter(colorFilter);
  	  		iconJava = new ImageIcon(svgIcon.getImage());
  	  		
  	  		svgIcon = new FlatSVGIcon(WCClass.getIconResource("tree/node_link.svg")).derive(w, h);
  	  		svgIcon.setColorFilter(colorFilter);
  	  		iconDocument = new ImageIcon(svgIcon.getImage());
  	  		
  	  		svgIcon = new FlatSVGIcon(WCClass.getIconResource("tree/node_archive.svg")).derive(w, h);
  	  		svgIcon.setColorFilter(colorFilter);
  	  		iconArchive = new ImageIcon(svgIcon.getImage());
  	  		
  	  		svgIcon = new FlatSVGIcon(WCClass.getIconResource("tree/node_link.svg")).derive(w, h);
  	  		svgIcon.setColorFilter(colorFilter);
  	  		iconOther = new ImageIcon(svgIcon.getImage());
  	  	}
  	  	catch (Exception e) {}
  	  }
  		
  		public int getColumnCount() { return m_columnNames.length; }
  		public int getRowCount() { return m_vData.size(); }
  		public String getColumnName(int col) { return m_columnNames[col]; }  		
  		/**
  		 * Reads the tick, the icon for the row's type, or the name. Rows past the end throw from
  		 * Vector.elementAt rather than returning null.
  		 */
  		public Object getValueAt(int row, int col)
  		{
  			CFileTypeTableItem item = m_vData.elementAt(row);
      	if (item == null)
      		return null;
      	
      	switch (col)
      	{
      		case 0: return item.m_bChecked; 
      		case 1:
      		{
      			switch (item.m_nFileType)
      			{
      				case 1: 		return iconHTML; 			
  	  					case 2: 		return iconImage; 		
  	  					case 8: 		return iconAudio; 		
  	  					case 16: 		return iconVideo; 		
  	  					case 32: 		return iconJava; 				
  	  					case 128:		return iconDocument; 	
  	  					case 256:		return iconArchive; 	
  	  					case 64: 		return iconOther; 		
  	  					default: 		return null;
      			}      			
      		}
      		case 2: return item.m_strName;     		
      		
      		default: return null;
      	}
  		}
  		/**
  		 * Writing past the end grows the model with default rows. For example, an empty model
  		 * given row 3 first gains rows 0 to 3. Column 1 writes are accepted but change nothing,
  		 * since the icon is derived.
  		 */
  		public void setValueAt(Object value, int row, int col) 
  		{  			
  			if (row > m_vData.size() - 1)
      	{
        	for (int i = m_vData.size(); i <= row; ++i)
          	m_vData.addElement(new CFileTypeTableItem());
        }
      	
      	CFileTypeTableItem item = m_vData.elementAt(row);
      	if (item == null)
      		return;
      	
      	switch (col)
      	{
      		case 0: item.m_bChecked = (Boolean)value; break;
      		case 1: break;
      		case 2: item.m_strName = (String)value;		break;
      		
      		default:
      			return;
      	}
            
      	fireTableCellUpdated(row, col);
      }
  		
  		/**
  		 * The class is taken from row 0's value, which makes the table render Boolean as a
  		 * checkbox and ImageIcon as an image.
  		 */
  		public Class<? extends Object> getColumnClass(int c) 
      {
          return getValueAt(0, c).getClass();
      }
  		
  		/**
  		 * Only the tick column can be edited, so name and icon are read-only.
  		 */
  		public boolean isCellEditable(int row, int col) 
      {
      	if (col == 0)
        	return true;
        else
        	return false;
      }
  		
  		/**
  		 * Vector.get throws for an out-of-range row, so the null checks in callers cover only null
  		 * elements.
  		 */
  		public CFileTypeTableItem getObject(int row)
  		{
  			return m_vData.get(row);
  		}
  	}
  	
  	/*********************************************************************************/
  	/* class CFileTypeTable extends JTable                                           */
  	/*********************************************************************************/
  	
  	class CFileTypeTable extends JTable 
  	{
  		/**
  		 * Shows the file-type rows with no header or grid lines and allows one selected row, which
  		 * the page's selection listener turns into a type switch.
  		 */
  		public CFileTypeTable()
  		{
  			setModel(new CFileTypeTableModel());
  			setTableHeader(null);
		    showHorizontalLines = false;
      	showVerticalLines = false;
      	setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      	
      	customizeColumns();
  		}		
  		
  		/**
  		 * Fixes the tick column to the width of "XXX" in the table font, or 20 pixels if the table
  		 * has no font. The icon column gets a fixed width of a GIF resource's width plus 4. The
  		 * name column takes the rest.
  		 */
  		private void customizeColumns()
  		{
  			CFileTypeTableModel model = (CFileTypeTableModel)getModel();
  			if (model == null)
  				return;
  			
  			TableColumn column;
  			
  			int w;
  	    Font font = getFont();
  	    if (font != null)
  	    	w = getFontMetrics(font).stringWidth("XXX");
  	    else
  	    	w = 20;
  	    
  	    column = getColumn("1");
  	    column.setMinWidth(w);
  	    column.setMaxWidth(w);
  	    column.setPreferredWidth(w);
  	    
  	    w = new ImageIcon(WCClass.getImageResource("tree/node_folder1.gif")).getIconWidth() + 4;
  	    column = getColumn("2");
  	    column.setMinWidth(w);
  	    column.setMaxWidth(w);
  	    column.setPreferredWidth(w);
  		}
  	}
  	
  	/*********************************************************************************/
  	/* class CFileExtTableItem                                                       */
  	/*********************************************************************************/
  	class CFileExtTableItem
  	{
  		/**
  		 * Row data for the extension table: the enabled tick and the extension text.
  		 */
  		Boolean m_bChecked = Boolean.FALSE;
  		String m_strName = "";		
  	};
	
  	/*********************************************************************************/
  	/* class CFileExtTableModel extends AbstractTableModel                           */
  	/*********************************************************************************/
  	
  	class CFileExtTableModel extends AbstractTableModel
  	{
  		/**
  		 * Column "1" is the tick column, which customizeColumns fixes in width.
  		 */
  		final String m_columnNames[] = { "1", "2" };
  		Vector<CFileExtTableItem> m_vData = new Vector<CFileExtTableItem>();
  		
  		public int getColumnCount() { return m_columnNames.length; }
  		public int getRowCount() { return m_vData.size(); }
  		public String getColumnName(int col) { return m_columnNames[col]; }
  		
  		public Object getValueAt(int row, int col)
  		{
  			CFileExtTableItem item = m_vData.elementAt(row);
      	if (item == null)
      		return null;
      	
      	switch (col)
      	{
      		case 0: return item.m_bChecked; 
      		case 1: return item.m_strName;     		
      	
      		default: return null;
      	}
  		}
  		
  		/**
  		 * Grows the model with default rows when writing past the end, the same way as the type
  		 * table. This is how setFextTableData fills an emptied table.
  		 */
  		public void setValueAt(Object value, int row, int col) 
  		{  		  			
  			if (row > m_vData.size() - 1)
      	{
        	for (int i = m_vData.size(); i <= row; ++i)
          	m_vData.addElement(new CFileExtTableItem());
        }
      	
      	CFileExtTableItem item = m_vData.elementAt(row);
      	if (item == null)
      		return;
      	
      	switch (col)
      	{
      		case 0: item.m_bChecked = (Boolean)value; break;    		
      		case 1: item.m_strName = (String)value;		break;
      		
      		default:
      			return;
      	}
      	     	 	      	      		  
      	fireTableCellUpdated(row, col);
      }
  		
  		/**
  		 * The class is taken from row 0, so a Boolean tick column renders as a checkbox.
  		 */
  		public Class<? extends Object> getColumnClass(int c) 
      {
          return getValueAt(0, c).getClass();
      }
  		
  		public boolean isCellEditable(int row, int col) 
      {
      	if (col == 0)
        	return true;
        else
        	return false;
      }
  		
  		public CFileExtTableItem getObject(int row)
  		{
  			return m_vData.get(row);
  		}
  		
  		/**
  		 * The data-changed event makes the table redraw empty before it is refilled.
  		 */
  		public void removeAllRows()
    {
      m_vData.removeAllElements();
      fireTableDataChanged();
    }
  	}
  	  	
  	/*********************************************************************************/
  	/* class CFileExtTable extends JTable                                            */
  	/*********************************************************************************/
  	
  	class CFileExtTable extends JTable 
  	{
  		/**
  		 * Shows one type's extensions, without header or grid lines, in single-selection mode.
  		 */
  		public CFileExtTable()
  		{
  			setModel(new CFileExtTableModel());
  			setTableHeader(null);
		    showHorizontalLines = false;
      	showVerticalLines = false;
      	setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      	
      	customizeColumns();
  		}		
  		
  		/**
  		 * Only the tick column is fixed, to the width of "XXX", so the extension text takes the
  		 * remaining width.
  		 */
  		private void customizeColumns()
  		{
  			CFileExtTableModel model = (CFileExtTableModel)getModel();
  			if (model == null)
  				return;
  			
  			TableColumn column;
  			
  			int w;
  	    Font font = getFont();
  	    if (font != null)
  	    	w = getFontMetrics(font).stringWidth("XXX");
  	    else
  	    	w = 20;  	    
  	    
  	    column = getColumn("1");
  	    column.setMinWidth(w);
  	    column.setMaxWidth(w);
  	    column.setPreferredWidth(w);  	    
  		}
  	}
    	
    /**
     * One label is reused to paint every filter row. It is opaque so the selection background
     * shows.
     */
    class UrlFilterRenderer extends JLabel implements ListCellRenderer 
    {
    	ImageIcon imageInclude;
    	ImageIcon imageExclude;
    	
    	public UrlFilterRenderer()
    	{
    		int w = 16;
    		int h = 16;
    		
    		// Include filters show a green icon and exclude filters a red one, both at 16 x 16.
    		FlatSVGIcon svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/url_filters/include.svg")).derive(w, h);
    		svgIcon.setColorFilter(new FlatSVGIcon.ColorFilter((color) -> {
  	  		    return Color.green;
  	  		}));
    		imageInclude = new ImageIcon(svgIcon.getImage());
    		
    		svgIcon = new FlatSVGIcon(WCClass.getIconResource("dlg/url_filters/exclude.svg")).derive(w, h);
    		svgIcon.setColorFilter(new FlatSVGIcon.ColorFilter((color) -> {
  	  		    return Color.red;
  	  		}));
    		imageExclude = new ImageIcon(svgIcon.getImage());
    		
	      setOpaque(true);
	      setHorizontalAlignment(LEFT);
	      setVerticalAlignment(CENTER);
    	}

      /**
       * Colours the row for selection, builds the text by passing the filter's protocol, server,
       * directory and file to WCUrl.constructUrl, and picks the icon from m_bInclude. A new WCUrl
       * is created for each row painted.
       */
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
      {
        if (isSelected) 
        {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground());
        }
        else 
        {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
        }
       
      	WCProject.WCUrlFilter filter = (WCProject.WCUrlFilter)value;
     		WCUrl url = new WCUrl();    		
      	setText(url.constructUrl(filter.m_nProtocol, filter.m_strServer, filter.m_strDir, filter.m_strFile));
      	setIcon(filter.m_bInclude ? imageInclude : imageExclude);
        
        return this;
      }
    }
  }
  
  /*************************************************************/
  /* Pro tab                                                   */
  /*************************************************************/
  
  private class ProPagePanel extends AbstractPagePanel
  {
  	/**
  	 * Holds two download options that exist only on the Pro page. This panel is built for every
  	 * product type but reachable only when there are 5 pages.
  	 */
  	JCheckBox m_cbDownloadImagesFirst;
  	JCheckBox m_cbOptimizeForLargeDownload;
  	
  	/**
  	 * When built as a field initialiser, this constructor is normally the one that runs
  	 * setInitParams, before any other page exists.
  	 */
  	public ProPagePanel()
  	{
  		super();
  		
  		/* init params have to be set before any other initialization is done */ 
    	if (!m_bInitParamsAreSet)
    		setInitParams();
    	
  		createControls();
  	}
  	
  	/**
  	 * No controls register this page as an item listener.
  	 */
  	public void itemStateChanged(ItemEvent e) 
    {
    }
  	
  	protected void createControls()
  	{
  		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));  		
  		
  		/* init size */
  		int w = m_nDIALOG_WIDTH - (m_nICON_PANEL_WIDTH + 3 * m_nMARGIN_PANEL_WIDTH) - m_nMARGIN_PANEL_WIDTH;  		
  		int h = WCDialogs.findDialogRowHeight();
  		
  		JPanel jSubPanel;  
  		
  		JPanel jSubPanel1 = new JPanel();
  		jSubPanel1.setBorder(BorderFactory.createTitledBorder("Download"));
  		jSubPanel1.setPreferredSize(new Dimension(w, 3 * h)); 		
  		jSubPanel1.setLayout(new BoxLayout(jSubPanel1, BoxLayout.Y_AXIS));
			jSubPanel1.setAlignmentX(LEFT_ALIGNMENT);
  		
			jSubPanel = new JPanel();
			jSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			jSubPanel.setLayout(new BoxLayout(jSubPanel, BoxLayout.Y_AXIS));
			
			m_cbDownloadImagesFirst = new JCheckBox("Download images and other files first");
			jSubPanel.add(m_cbDownloadImagesFirst);			
			m_cbOptimizeForLargeDownload = new JCheckBox("Optimize download of large websites");
			jSubPanel.add(m_cbOptimizeForLargeDownload);
			
			jSubPanel1.add(jSubPanel);				
			jSubPanel1.add(Box.createVerticalStrut(100));
						
			add(jSubPanel1);
			add(Box.createRigidArea(new Dimension(0, 10)));			   		
  	}
  	
  	/**
  	 * The Pro options have no enable rules, so switchPages calling this changes nothing.
  	 */
  	protected void enableControls()
  	{  	
  	}
  	
  	/**
  	 * Copies the two Pro flags between their checkboxes and the project. There is nothing to
  	 * parse, so it cannot throw for user input.
  	 */
  	protected boolean updateData(boolean bSaveAndValidate)
  	{
  		if (!bSaveAndValidate)
  		{
  			/* transfer data to page */
  			m_cbDownloadImagesFirst.setSelected(m_wcProjectData.m_bDownloadImagesFirst);
  			m_cbOptimizeForLargeDownload.setSelected(m_wcProjectData.m_bOptimizeForLargeDownload);
  		}
  		else
  		{
  			/* transfer data from page */  			
  			m_wcProjectData.m_bDownloadImagesFirst = m_cbDownloadImagesFirst.isSelected();
  			m_wcProjectData.m_bOptimizeForLargeDownload = m_cbOptimizeForLargeDownload.isSelected();
  		}
  		return true;
  	}  	
  }
}
