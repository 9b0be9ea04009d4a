import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs the intro, the main page view and the outro. It draws the bottom
 * dialog, the picture frame, the message overlay, the option menu and the soft key bar on top of
 * the current page. Key, pointer, command and timer events all end up here.
 */
public final class MainCanvas extends Canvas implements CommandListener
{
	private GenericReader midlet;
	/**
	 * Indexed by the TIMER_ ids.
	 */
	private DelayedTask[] timers;
	private DelayedTask idleTask;
	private int idleDelay;
	public int width,height; //screen width&height. to enable size changes
	private int screenState=0;
	private boolean dialogOverlayShown=false; //are we showing the message overlay?
	private boolean frameOverlayShown=false; //are we showing an picture overlay?
	private boolean bottomMenuShown=false; //are we showing the bottom dialog?
	private Image dimImage; //the image to use for dimming .. it will either be a large/med/small
	private Image logoTop,logoBottom; //images for logo
	private int softKeyY; //position of the soft key bar
	public int softKeyBarHeight; //the height of the soft key bar (used by list for showing scroll bar)
	private int softKeyTextOffset,softKeyBackground,softKeyDivider,arrowColorActive,arrowColorInactive;
	private TextRenderer softKeyRenderer; //used for drawing text in soft key bar
	private int softKeyCapRadius; //the half-size (in pixels) of the scroll arrow area
	private int leftCapX,rightCapX; //the x coord to use for the up and down arrows
	private Stack/*<Page>*/ history; //browser-style page history
	public ScrollableList currentPage; //the page currently being shown
	private ScrollableList nextPage; //the page waiting to be shown
	private ScrollableList previousPage;
	private byte transitionType;
	/**
	 * Remaining slide distance, counted down to 0 by tick.
	 */
	private int slideX,slideY; //slide directions
	private byte slideDirection;
	private boolean slideReverse;
	private boolean painting; //to avoid recursive paint calls
	private boolean sliding; //is the page moving?
	private long pageStartTime; //used for calculating how long page has been shown
	/**
	 * Holds the Device-RSK value when backOnLeft is false.
	 */
	private final int softKeyLeftCode; //code for which sk1 should be
	private final int softKeyRightCode; //code for which sk2 should be
	private final int backKeyCode; //code for which go-back skey code
	private final int clearKeyCode; //code for which clear-char skey code
	private final boolean backOnLeft; //is back key on left soft key?
	private final boolean useCommands; //do we have commands for softkeys?
	public boolean animateTransitions; //are page transitions animated?
	private boolean exitRequested;
	private Command leftCommand;
	private Command rightCommand;
	private boolean leftCommandEmpty;
	private boolean rightCommandEmpty;
	private boolean resumePending;
	private boolean paused;
	private long lastPointerTime;
	private int lastPointerY;
	private final static byte STATE_INTRO=1;
	private final static byte STATE_MAIN=2;
	private final static byte STATE_OUTRO=5;
	private static final int TIMER_INTRO=1;
	private static final int TIMER_FRAME=3;
	private static final int TIMER_LOGON=5;
	private static final int TIMER_DIALOG=6;
	private static final int TIMER_FORCE_RESUME =7;
	private static final int TIMER_TIMED=2;
	private static final byte TRANSITION_NONE=-1;
	private static final byte TRANSITION_FORWARD=0;
	private static final byte TRANSITION_DISSOLVE=1;
	private static final byte TRANSITION_BACK=2;
	private boolean landscape; //used to determine when an orientation change occurs
	public boolean needsRelayout; //new orientation needs to be applied
	private int introX, introY; //the offsets to draw the intro images in
	private int introBottomY; //the offset to draw intro anim
	private int introBottomX; //the offset to draw intro anim
	private boolean logoBottomFull;
	private int logoGap;
	private Font creditsFont;
	private String outroUrl; //a url to be displayed during closing splash
	//------------message----------
	private TextRenderer menuRenderer;
	private Vector/*<String>*/ menuLines;
	private int menuHeight;
	private int menuSeparatorColor;
	private int menuBackground; //index of gradient color to use
	private int menuY;
	//------------frame------------
	private short frameIndex,frameDelay,frameCount;
	private int frameX,frameY,frameWidth,frameHeight;
	private Image frameStrip;
	private boolean frameHidden;
	//------------dialog-----------
	private TextRenderer dialogRenderer;
	private Vector/*<String>*/ dialogLines;
	private int dialogHeight;
	private int dialogSeparatorColor;
	private int dialogBackground; //index of gradient color to use
	private int dialogY; /*slide up from the bottom*/
	private byte dialogType; //0=item, 1=url, 2=temp, see showDialog()
	private String dialogUrl; //a url to show in center
	private Page dialogItem;
	//---------pop-up list---------
	private ScrollMenu selectionMenu;
	/**
	 * Progress through the hidden '*'/'#' key sequences.
	 */
	private byte pressSequence;
	private boolean selectionOpen;

	/**Construct our main canvas*/
	public MainCanvas(GenericReader theMIDlet)
	{
		midlet=theMIDlet; //store the midlet instance reference
		setFullScreenMode(true); //enable fullscreen mode to remove title bar
		timers=new DelayedTask[8];

		//determine basic dimensions of the canvas/screen
		width=getWidth();
		height=getHeight();
		leftCommandEmpty=true;
		rightCommandEmpty=true;
		paused=false;

		//see if app narrows the screen width
		if(midlet.getAppProperty("Device-Width")!=null)
			if(Integer.parseInt(midlet.getAppProperty("Device-Width"))>0)
				width=Integer.parseInt(midlet.getAppProperty("Device-Width"));
		//see if app restrains the screen height
		if(midlet.getAppProperty("Device-Height")!=null)
			if(Integer.parseInt(midlet.getAppProperty("Device-Height"))>0)
				height=Integer.parseInt(midlet.getAppProperty("Device-Height"));
		// Commands are used only when MIDletX-No-Command is exactly "false"; a missing or
		// different value leaves them off.
		useCommands="false".equals(midlet.getAppProperty("MIDletX-No-Command"));
		if(useCommands) //try to get screen to send commands
		{
			this.setCommandListener(this);
		}

		//determine soft-key codes
		backOnLeft="true".equals(midlet.getAppProperty("Device-BackOnLeft"));
		// Device-LSK, Device-RSK, Device-Back and Device-Clear are required, because
		// Integer.parseInt throws NumberFormatException on a missing value. When back is not on
		// the left the two codes swap, so softKeyLeftCode then holds Device-RSK.
		if(backOnLeft) //the phone has back on softkey one so use real sk2 key
		{
			softKeyLeftCode=Integer.parseInt(midlet.getAppProperty("Device-LSK"));
			softKeyRightCode=Integer.parseInt(midlet.getAppProperty("Device-RSK"));
		}
		else //the phone has back on softkey two so use real sk1 key
		{
			softKeyLeftCode=Integer.parseInt(midlet.getAppProperty("Device-RSK"));
			softKeyRightCode=Integer.parseInt(midlet.getAppProperty("Device-LSK"));
		}
		backKeyCode=Integer.parseInt(midlet.getAppProperty("Device-Back"));
		clearKeyCode=Integer.parseInt(midlet.getAppProperty("Device-Clear"));

		//create the greyout image that will go over any page when drawing
		try
		{
			// Wider than 176 uses the big image, under 150 the small one, and 150 to 176 the
			// medium one. A load failure leaves dimImage unset.
			if(width>176) //full-screen
				dimImage=Image.createImage("/greyout_big.png");
			else if(width<150) //
				dimImage=Image.createImage("/greyout_small.png");
			else //small-screen
				dimImage=Image.createImage("/greyout_med.png");
		}
		catch(Exception e)
		{}

		//instatiate memory-varying objects
		history=new Stack();
		transitionType=TRANSITION_NONE;
		slideReverse=false;
		sliding=false;
		resumePending=false;
		landscape=width>height;
		needsRelayout=false;
		exitRequested=false;
	}

	/**Called by event model without delay when the screen becomes visible*/
	protected final void showNotify()
	{
		setFullScreenMode(true); //for some reason, it is getting removed..
		height=getHeight(); //the height changes when the direction is switched

		// screenState is 0 only before the first show. Setup runs once, and the return skips
		// resume handling.
		if(screenState==0) //the application is starting up
		{
			//set the game actions used by the items
			Item.KEY_UP=1;
			Item.KEY_DOWN=6;
			Item.KEY_LEFT=2;
			Item.KEY_RIGHT=5;
			Item.KEY_FIRE=8;
			//share the midlet with the items
			Item.reader=midlet;
			//neither back nor clear key is mapped
			DeviceSettings.locked=(clearKeyCode==0 && backKeyCode==0);
			Component.enabled=backOnLeft;
			//create the soft key configuration
			layoutSoftKeys();
			//start with the intro screen
			setScreenState(STATE_INTRO);
			return;
		}
		else if(resumePending) //no need to undo if first time
		{
			// Set by requestResume. A suspended connection is restored before the page timers
			// restart.
			resumePending=false;
			if(midlet.suspended) //check in case we if something else killed it
				midlet.resumeConnection();
			resume();
		}
	}

	/**Called by event model when switching away from canvas*/
	public final void hideNotify()
	{
		if(exitRequested) //the exit screen was requested
			exitRequested=false;
	}

	/**Called by event model when the canvas has been resized*/
	public final void sizeChanged(int w,int h)
	{
		width=w;
		height=h;
		// Only a flip between portrait and landscape triggers relayout. A resize within the same
		// orientation only updates width and height.
		boolean orientationChanged=(landscape && width<=height)||(!landscape && width>height);
		landscape=width>height;
		//locate frame in center
		if(orientationChanged && currentPage!=null)
		{
			// This local records whether the frame overlay was up, so it can be reopened at the
			// new centre.
			boolean frameHidden=frameOverlayShown;
			if(frameHidden)
			{
				stopTimeout(TIMER_FRAME);
			}
			frameX=width/2-frameWidth/2;
			frameY=height/2-frameHeight/2;
			if(frameHidden)
				setFrameHidden(false);

			closeSelection();
			//resize soft keybar to use new screen width
			layoutSoftKeys();
			if(selectionMenu!=null)
				selectionMenu.layoutAt(softKeyY,width,height);

			//resize the local image(s) and then re-create/move the window(s)
			try
			{
				if(width>176) //full-screen
					dimImage=Image.createImage("/greyout_big.png");
				else if(width<150) //
					dimImage=Image.createImage("/greyout_small.png");
				else //small-screen
					dimImage=Image.createImage("/greyout_med.png");
			}
			catch(Exception e)
			{}

			//save/flush the current displayed page
			midlet.sendResize(!midlet.hasWordList);
		}
	}

	/**Transition the application state*/
	public final void setScreenState(int newState)
	{
		// Any state change closes the selection menu. The old state's timers stop before the new
		// state's start, so re-entering STATE_MAIN restarts the timed and idle timers for the
		// current page.
		selectionOpen=false;
		switch(screenState) //run any clean up on the old state
		{
			case STATE_INTRO:
				stopTimer(TIMER_INTRO);
				logoTop=null;
				logoBottom=null;
				System.gc();
				break;
			case STATE_MAIN:
				stopTimer(TIMER_TIMED); //stop advancement timer
				stopIdleTimer(); //stop idle/redraw timer
				break;
		}
		screenState=newState;
		switch(screenState) //run any special instantiations for the new state
		{
			case STATE_INTRO:
				//create the top image
				try
				{
					if(width>=176) //big version
					{
						logoGap=10;
						logoTop=Image.createImage("/handson0_big.png");
						logoBottom=Image.createImage("/handson1_big.png");
					}
					else //small screens
					{
						logoGap=7;
						if(height<100) //tiniest
							logoTop=Image.createImage("/handson0_tiny.png");
						else //intermediate version
							logoTop=Image.createImage("/handson0_small.png");
						logoBottom=Image.createImage("/handson1_small.png");
					}
				} catch(Exception e)
				{
					showDialogWithUrl("ERROR CREATING INTRO IMAGE "+e,null);
				}
				//locate the top image in center of screen
				introX=(width>>1)-(logoTop.getWidth()>>1);
				// Centres the two logos as a pair: height 320, a 60 px top logo and a 40 px bottom
				// logo give introY 109 and introBottomY 179 with a gap of 10.
				introY=((height>>1)-(logoTop.getHeight()>>1))-(logoBottom.getHeight()>>1)-1;
				//locate the bottom image beneath the center
				introBottomY=(introY+logoTop.getHeight()+logoGap);
				introBottomX=(width>>1)-(logoBottom.getWidth()>>1);

				//start the intro timer
				startTimer(TIMER_INTRO,500);
				break;
			case STATE_OUTRO:
				if(currentPage!=null) //release the current page
				{
					currentPage.release();
					currentPage=null;
				}
				System.gc();
				outroUrl=midlet.getAppProperty("Outro-URL");
				// With no Outro-URL the app exits instead of showing the credits.
				if(outroUrl==null) //nothing to show, exit right away
					midlet.exitApp();
				try
				{
					if(width>=176)
					{
						logoTop=Image.createImage("/handson0_big.png");
						logoBottom=Image.createImage("/handson1_big.png");
					}
					else if(width<100) //use tiny version
					{
						logoTop=Image.createImage("/handson0_tiny.png");
						logoBottom=Image.createImage("/handson1_small.png");
					}
					else //small
					{
						logoTop=Image.createImage("/handson0_small.png");
						logoBottom=Image.createImage("/handson1_small.png");
					}
				}
				catch(Throwable e)
				{
					logoTop=null;
					logoBottom=null;
					System.gc();
				}
				creditsFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
				//remove the soft key commands
				if(useCommands)
					removeCommands();
				startTimer(TIMER_LOGON,3000);
				//^^^ start the timer to close the application after three seconds
				midlet.onSizeAck(0);
				break;
			case STATE_MAIN:
				// STATE_MAIN needs currentPage to be set.
				if(currentPage.hasOptions()) //create the pop-up list
				{
					layoutSoftKeys(); //the first call is too early...
					selectionMenu=currentPage.getOptionGroup();
					selectionMenu.layoutAt(softKeyY,width,height);
				}
				else //null out the pop-up list
					selectionMenu=null;
				if(currentPage.isTimed()) //start ticking for page advancement
				{
					pageStartTime=System.currentTimeMillis();
					startTimer(TIMER_TIMED,currentPage.weight);
					//^^^ start the ticker for the picture
				}
				if(currentPage.isModified()) //start paint timer for redraws
					startIdleTimer(250);
				currentPage.start(); //allow last-second changes
				break;
		}
		repaint();
	}

	/**return the state of the canvas*/
	public final int getScreenState()
	{
		return screenState;
	}

	/**Show one of the overlays*/
	private void startTimeout(int which)
	{
		switch(which)
		{
			case TIMER_FRAME:
				frameOverlayShown=true;
				repaint();
				break;
			case TIMER_DIALOG: //show the bottom dialog
				closeSelection();
				layoutSoftKeys();
				hideOverlay();
				if(animateTransitions)
				{
					//start sliding in from the bottom
					dialogY=height;
					startTimer(TIMER_DIALOG,50);
				}
				else
					dialogY=height-dialogHeight;
				bottomMenuShown=true;
				repaint();
				break;
			case TIMER_FORCE_RESUME:
				closeSelection();
				layoutSoftKeys();
				hideOverlay();
				menuY=height-menuHeight;
				startTimer(TIMER_FORCE_RESUME,1000*30); //special case for announcing connection dialog
				dialogOverlayShown=true;
				repaint();
				break;
		}
	}

	/**Stop and clear a running timeout*/
	private void stopTimeout(int which)
	{
		if(which==TIMER_FRAME)
		{
			frameOverlayShown=false;
			repaint();
		}
		else if(which==TIMER_DIALOG)
		{
			if(useCommands) //remove anything we are showing
				removeCommands();
			bottomMenuShown=false;
			repaint();
		}
		else if(which==TIMER_FORCE_RESUME)
		{
			stopTimer(TIMER_FORCE_RESUME);
			if(useCommands) //remove anything we are showing
				removeCommands();
			dialogOverlayShown=false;
			repaint();
		}
	}

	/**Paint the image that is the canvas*/
	public final void paint(Graphics g)
	{
	    try
	    {
			// Guards against re-entry. The flag is reset on both normal and thrown exit, and a
			// thrown paint asks for another.
			if(painting) //avoid recursive repainting
				return;
			painting=true;
			switch(screenState) //paint the pieces of the screen based on which screen we are showing
			{
				case STATE_INTRO:
					//paint the logo
					if(logoTop!=null)
					{
						// Recomputed on each paint because showNotify can change height after the
						// intro was laid out.
						introY=((height>>1)-(logoTop.getHeight()>>1))-(logoBottom.getHeight()>>1)-1;
						introBottomY=(introY+logoTop.getHeight()+logoGap);
						g.setClip(0,0,width,height);
						g.setColor(0x00000000);
						g.fillRect(0,0,width,height);
						g.drawImage(logoTop,introX,introY,Graphics.TOP|Graphics.LEFT);
						// The clip on the bottom logo follows logoBottomFull, hiding its last
						// logoGap rows on every other intro tick so it flashes.
						g.setClip(0,introBottomY,width,logoBottomFull?logoBottom.getHeight():logoBottom.getHeight()-logoGap);
						g.drawImage(logoBottom,introBottomX,introBottomY,Graphics.TOP|Graphics.LEFT);
					}
					break;
				case STATE_MAIN:
					if(currentPage!=null)
					{
						g.setClip(0,0,width,height);

						if(transitionType==TRANSITION_FORWARD)
						{
							nextPage.paint(g);
						}
						else if(transitionType==TRANSITION_BACK)
						{
							previousPage.paint(g);
						}

						if(isPageNarrow()) //dim the background to highlight current page
							g.drawImage(dimImage,0,0,Graphics.TOP|Graphics.LEFT);
						currentPage.paint(g);
						if(transitionType==TRANSITION_DISSOLVE)
							nextPage.paint(g);

						if(!isOverlayVisible()) //draw the soft keys
						{
							if(currentPage.hasOptions()) //draw soft key menu
							{
								if(currentPage.getOptionCount()==1) //use the first option's text
									drawSoftKeys(g,null,currentPage.getText(1),currentPage.canScrollUp(),currentPage.canScrollDown());
								else //draw the default MENU text
								{
									drawSoftKeys(g,null,"MENU",currentPage.canScrollUp(),currentPage.canScrollDown());
								}
							}
							else //draw close text on right side
							{
								if(isPageNarrow()) //page doesn't fill screen
								{
									drawSoftKeys(g,null,"CLOSE",false,false);
								}
							}
						}
					}
					break;
				case STATE_OUTRO:
					if(outroUrl!=null)
					{
						int nextY=0;
						g.setColor(0); //black background
						g.fillRect(0,0,width,height);
						g.setColor(0xFFFFFF);
						g.setFont(creditsFont);
						//draw at the top a line with copyright information
						g.drawString("(c) 2008 Example",width>>1,2,Graphics.TOP|Graphics.HCENTER);
						nextY=2+(creditsFont.getHeight()+1);
						g.drawString("Software, Ltd.",width>>1,nextY,Graphics.TOP|Graphics.HCENTER);
						nextY=nextY+(creditsFont.getHeight()+1);

						//draw the two images in the center
						int freeHeight=(height-nextY-creditsFont.getHeight()-3);
						if(logoTop!=null)
						{
							if(freeHeight<logoTop.getHeight()+(logoBottom.getHeight()-logoGap)) //only enough room to show the top logo
							{
								g.drawImage(logoTop,width>>1,nextY,Graphics.TOP|Graphics.HCENTER);
							}
							else //center both the images within the gap
							{
								g.drawImage(logoTop,width>>1,nextY+(freeHeight>>1)-((logoTop.getHeight()>>1)+(logoBottom.getHeight()>>1)),Graphics.TOP|Graphics.HCENTER);
								g.setClip(0,nextY+(freeHeight>>1)+(logoTop.getHeight()>>1)-(logoBottom.getHeight()>>1),width,logoBottom.getHeight()-logoGap);
								g.drawImage(logoBottom,width>>1,nextY+(freeHeight>>1)+(logoTop.getHeight()>>1)-(logoBottom.getHeight()>>1),Graphics.TOP|Graphics.HCENTER);
								g.setClip(0,0,width,height);
							}
						}

						//draw the url at the bottom
						g.drawString(outroUrl,width>>1,height-2,Graphics.BOTTOM|Graphics.HCENTER);
					}
					break;
			}
			// Layers after the page are painted in a fixed order (bottom dialog, picture frame,
			// message overlay, selection menu), so each later one covers the earlier ones.
			if(bottomMenuShown) //paint the bottom gradient window (frame)
			{
				g.setClip(0,0,width,height);
				g.drawImage(dimImage,0,0,Graphics.TOP|Graphics.LEFT);
				Theme.drawGradient(g,dialogBackground,0,dialogY,width,dialogHeight);
				//draw 1 px separator on top of dialog
				g.setColor(dialogSeparatorColor);
				g.drawLine(0,dialogY,width,dialogY);
				//draw the text
				int nextY=dialogY+(dialogRenderer.getLineHeight()>>1)+1;
				dialogRenderer.drawLines(g,dialogLines,4,nextY,height,Graphics.TOP|Graphics.LEFT);
				//draw the soft keys
				switch(dialogType)
				{
					case 0: //item dialog
					case 2: //connect dialog
						if(hasLeftSoftKey()) //yes and no (need to figure out which direction to use)
							drawSoftKeys(g,"NO","YES",false,false);
						else //yes and no
							drawSoftKeys(g,"YES","NO",false,false);
						break;
					case 1:
						if(dialogUrl!=null) //exit
							drawSoftKeys(g,null,"EXIT",false,false);
						else
							drawSoftKeys(g,null,"OK",false,false);
						break;
				}
			}
			if(frameOverlayShown && !frameHidden && frameStrip!=null) //a picture is ready and not hidden
			{ //paint the frame window (by setting clipping, we ignore everything else under it)
				// The clip is saved and restored so the overlays painted after the frame are not
				// confined to its rectangle.
				int clipX=g.getClipX();
				int clipY=g.getClipY();
				int clipWidth=g.getClipWidth();
				int clipHeight=g.getClipHeight();
				g.setClip(frameX,frameY,frameWidth,frameHeight);
				// With the clip set to one frame, drawing the strip shifted left by frameIndex
				// widths shows only that frame. Index 2 of 60 px frames draws the strip 120 px to
				// the left.
				if(frameCount>1) //use the strip animation
					g.drawImage(frameStrip,frameX-frameIndex*frameWidth,frameY,Graphics.TOP|Graphics.LEFT);
				else //use a single image
					g.drawImage(frameStrip,frameX,frameY,Graphics.TOP|Graphics.LEFT);
				g.setClip(clipX,clipY,clipWidth,clipHeight);
			}
			if(dialogOverlayShown)
			{
				g.setClip(0,0,width,height);
				g.drawImage(dimImage,0,0,Graphics.TOP|Graphics.LEFT);
				Theme.drawGradient(g,menuBackground,0,menuY,width,menuHeight);
				//draw 1 px separator on top of dialog
				g.setColor(menuSeparatorColor);
				g.drawLine(0,menuY,width,menuY);
				//draw the text
				int nextY=menuY+(menuRenderer.getLineHeight()>>1)+1;
				menuRenderer.drawLines(g,menuLines,4,nextY,height,Graphics.TOP|Graphics.LEFT);
				//draw the soft keys
				drawSoftKeys(g,null,"EXIT",false,false);
			}
			if(selectionOpen)
			{
				selectionMenu.paint(g,backOnLeft);
			}
			painting=false; //done with paint -- used to control recursive and user initiated
	    }
	    catch(Throwable er) //anything can happen on mobile
	    {
	    	painting=false;
	    	repaint(); //done with paint, always repaint
	    }
	}

	/**Detect (and cache) user input on the canvas*/
	public final void pointerPressed(int absX,int absY)
	{
		lastPointerTime=System.currentTimeMillis(); //used to detect proper dragging
		lastPointerY=absY;
		if(selectionOpen)
		{
			if(!handleEdgeTap(absX,absY))
			{
				// Bar taps are handled before the menu sees them. A result of -1 means focus or
				// scroll changed; other negatives change nothing.
				int clicked=selectionMenu.handlePointer(absX,absY,backOnLeft);
				if(clicked>=0) //an item was selected
				{
					selectItem(clicked);
					return;
				}
				else if(clicked==-1)
					repaint();//focus changed or page scrolled
			}
		}
		else if(dialogOverlayShown)
		{
			handleEdgeTap(absX,absY);
		}
		else if(frameOverlayShown)
		{
			//ignore taps while a frame is shown
		}
		else if(bottomMenuShown)
		{
			handleEdgeTap(absX,absY);
		}
		else
		{
			switch(screenState)
			{
				case STATE_MAIN:
					if(currentPage!=null)
					{
						if(!handleEdgeTap(absX,absY))
						{
							if(currentPage.pointerPressed(absX,absY))
								repaint();
							Page touched=currentPage.getActive(); //scroll to it
							if(touched!=null)
								midlet.openPage(touched,touched.isHidden());
						}
					}
					break;
			}
		}
	}

	/**Called by event model when a pointer is released*/
	public final void pointerReleased(int absX,int absY)
	{
		if(frameOverlayShown) //about to disappear
		{
			return; //ignore releases
		}
	}

	/**Called by event model when a pointer is dragged (to scroll the page)*/
	public final void pointerDragged(int absX,int absY)
	{
		if(selectionOpen)
		{
			return;
		}
		else if(frameOverlayShown) //about to disappear
		{
			return; //ignore button presses
		}
		else
		{
			switch(screenState)
			{
				case STATE_MAIN:
					if(currentPage!=null) //keep rolling
					{
						long time=System.currentTimeMillis();
						// A drag upward gives a negative delta and scrolls down by the same
						// amount: moving from y 200 to 180 scrolls down 20 px.
						int temp=absY-lastPointerY;
						if(temp<0)
							currentPage.scrollDown(-temp);
						else
							currentPage.scrollUp(temp);
						lastPointerY=absY;
						lastPointerTime=System.currentTimeMillis();
						repaint();
					}
					break;
			}
		}
	}

	/**Called by event model when some key on the keypad is pushed.*/
	public final void keyPressed(int keyCode)
	{
	    try
	    {
			//discover what soft key was pressed that needs to be dispatched as a navigation event
			int hitKey=0;
			try
			{
				hitKey=getGameAction(keyCode);
			} catch(Exception e) //this can happen on some CLDC 1.0 devices
			{}
			if(sliding) //eat a keypress
				return;
			if(selectionOpen)
			{
				{
					// Digits and soft keys get a value that is not a game action, so they cannot
					// also match UP, DOWN or FIRE below.
					if(keyCode>='1' && keyCode<='9' || softKeyRightCode==keyCode || softKeyLeftCode==keyCode)
						hitKey=9999; //not a game action: eat the key to prevent other things
					int numberIndex=-1;
					if(!selectionMenu.isSimpleStyle() && keyCode>='1' && keyCode<='9') //allow numeric selection
						numberIndex=keyCode-'0';
					else if(hitKey==Canvas.FIRE)
						numberIndex=selectionMenu.getSelectedIndex();
					// Options are numbered from 1. Zero or anything past the count falls through
					// to the other keys.
					if(numberIndex>0 && numberIndex<=selectionMenu.getItemCount()){
						selectItem(numberIndex);
					}
					else if(softKeyRightCode==keyCode || backKeyCode==keyCode) //close the menu
						closeSelection();
					else if(hitKey==Canvas.UP || hitKey==Canvas.LEFT)
					{
						selectionMenu.moveUp();
						repaint();
					}
					else if(hitKey==Canvas.DOWN || hitKey==Canvas.RIGHT)
					{
						selectionMenu.moveDown();
						repaint();
					}
					else if(keyCode=='*') //hidden key sequence
						switch(pressSequence) //each case represent partial completion of key sequence
						{
							// From 0, '#','*','*','#' opens the info screen and
							// '#','*','*','*','#','*','#' opens the credits. A '*' or '#' out of
							// order resets the sequence to 0.
							case 1:
								pressSequence++;
								break;
							case 2:
								pressSequence++;
								break;
							case 3:
								pressSequence++;
								break;
							case 5:
								pressSequence++;
								break;
							default: //not appearing in sequence
								pressSequence=0;
								break;
						}
					else if(keyCode=='#') //hidden key sequence
						switch(pressSequence) //each case represent partial completion of key sequence
						{
							case 0:
								pressSequence++;
								break;
							case 3:
								midlet.showInfoScreen();
								pressSequence=0;
								break;
							case 4:
								pressSequence++;
								break;
							case 6:
								midlet.showCreditsScreen(); //credits
								pressSequence=0;
								break;
							default: //not appearing in sequence
								pressSequence=0;
								break;
						}
				}
				return; //dismiss all other input
			}
			else if(dialogOverlayShown)
			{
				// Only the right soft key acts on the message overlay; other keys are swallowed.
				if(softKeyRightCode==keyCode) //exit the message
				{
					midlet.reloadCurrent();
					stopTimeout(TIMER_FORCE_RESUME);
				}
				return;
			}
			else if(frameOverlayShown)
			{
				return; //ignore button presses
			}
			else if(bottomMenuShown)
			{
				if(softKeyRightCode==keyCode)
				{
					// With a left soft key present, right means YES for types 0 and 2, matching
					// the NO/YES labels paint draws. Without one, the left key means YES.
					switch(dialogType)
					{
						case 1:
							if(dialogUrl!=null)
							{
								// Only an "http:" prefix opens the browser; any other url reloads.
								// A null url only closes the dialog.
								if(dialogUrl.startsWith("http:"))
									midlet.openUrl(dialogUrl,true);
								else
									midlet.reloadCurrent();
							}
							break;
						case 0:
							if(hasLeftSoftKey()) //yes to submit
							{
								dialogItem.markSynced(true);
								midlet.openPage(dialogItem,dialogItem.isHidden());
							}
							break;
						case 2:
							if(hasLeftSoftKey()) //yes to resume
								midlet.resumeConnection();
							else //exitDialog
								midlet.reloadCurrent();
							break;
					}
					stopTimeout(TIMER_DIALOG);
				}
				else if(softKeyLeftCode==keyCode)
				{
					switch(dialogType)
					{
						case 0:
							stopTimeout(TIMER_DIALOG);
							if(!hasLeftSoftKey())
							{
								dialogItem.markSynced(true);
								midlet.openPage(dialogItem,dialogItem.isHidden());
							}
							break;
						case 2:
							if(!hasLeftSoftKey())
							{
								midlet.resumeConnection();
							}
							else //exit dialog
								midlet.reloadCurrent();
							stopTimeout(TIMER_DIALOG);
							break;
					}
				}
				else if(!hasLeftSoftKey() && hitKey==Canvas.FIRE)
				{
					// FIRE counts as yes only on phones without a left soft key.
					if(dialogUrl!=null)
					{
						if(dialogUrl.startsWith("http:"))
							midlet.openUrl(dialogUrl,true);
						else
							midlet.reloadCurrent();
					}
					else if(dialogType==0) //item
					{
						dialogItem.markSynced(true);
						midlet.openPage(dialogItem,dialogItem.isHidden());
					}
					else if(dialogType==2) //dialog
						midlet.resumeConnection();
					stopTimeout(TIMER_DIALOG);
				}
				return; //eat all other keys
			}
			else
			{
				switch(screenState)
				{
					case STATE_MAIN:
						if(currentPage!=null)
						{
							if(!midlet.suspended) //no changes while suspended connection
							{
								if(softKeyRightCode==keyCode)
								{
									// On a narrow page the right key goes back, matching its CLOSE
									// label.
									if(isPageNarrow()) //the page only panel, so backward transitions ok
										goBack();
									else if(currentPage.hasOptions()) //will have to display pop-up
									{
										if(currentPage.getOptionCount()==1) //open the link
										{
											Page touched=currentPage.selectOption(1);
											if(touched!=null)
												midlet.openPage(touched,touched.isHidden());
										}
										else //display a Pop-Up Box
										{
											// Opening the menu restarts the hidden key sequence.
											pressSequence=0;
											if(selectionMenu==null)
												closeSelection();
											else
												selectionMenu.prepare();
											selectionOpen=true;
											repaint();
										}
									}
								}
								else if(backKeyCode==keyCode || clearKeyCode==keyCode) //going back or clearing
								{
									//check to see if back or clear is mapped to a key
									boolean handled=false;
									// True when exactly one of back and clear is mapped; that key
									// then goes back unless the page is editing. With both mapped,
									// clear never goes back and back always does.
									if(!(backKeyCode==0)^!(clearKeyCode==0)) //only one of back and clear is mapped
									{
										handled=currentPage.isEditing();
									}
									else if(clearKeyCode==keyCode)
									{
										handled=currentPage.isEditing();
										handled=true; //always inhibit going back on clear
									}
									if(!handled)
										goBack();
								}
								else //pass it to the page to handle
								{
									if((keyCode>='1'&&keyCode<='9') || softKeyRightCode==keyCode || softKeyLeftCode==keyCode)
										hitKey=9999; //not a game action: eat the key to prevent moving to another page
									currentPage.handleKey(hitKey,keyCode);
									Page touched=currentPage.getActive();
									if(touched!=null)
										midlet.openPage(touched,touched.isHidden());
								}
								repaint();
							}
						}
						break;
				}
			}
		}
		catch(Throwable er) //anything can happen on mobile
		{
			repaint();
		}
	}

	/**Called by timer when it needs to run its operation*/
	public synchronized final void onTimer(int which)
	{
		switch(which)
		{
			case TIMER_INTRO: //switch to main screen
				// Once the first page has focus and the canvas is visible, the intro timer is not
				// re-armed.
				if(isShown() && currentPage!=null && currentPage.hasFocus) //the page is already up
				{
					midlet.restorePages();
					return;
				}
				//flash the bottom logo every second
				startTimer(TIMER_INTRO,1000);
				logoBottomFull=!logoBottomFull;
				midlet.openSession();
				if(midlet.connection.isConnected())
					repaint();
				break;
			case TIMER_TIMED: //auto page advancement
				pageStartTime=0; //going to handle it synchronously
				midlet.openPage(currentPage.background,false); //go to the background's next
				break;
			case TIMER_FRAME: //advance the frame animation
				// Re-arms only while the overlay is shown.
				frameIndex=(short) ((frameIndex+1) % frameCount);
				repaint(frameX,frameY,frameWidth,frameHeight);
				if(frameOverlayShown)
					startTimer(TIMER_FRAME,frameDelay);
				break;
			case TIMER_LOGON: //close the application
				midlet.exitApp();
				break;
			case TIMER_DIALOG: //animate the dialog sliding up from the bottom
				// The dialog rises 15 px every 50 ms and is clamped to its resting place. From
				// height 320 with a 90 px dialog it reaches 230 after 6 steps.
				dialogY-=15;
				if(dialogY>height-dialogHeight)
					startTimer(TIMER_DIALOG,50);
				else //stop at its final position
					dialogY=height-dialogHeight;
				repaint(0,dialogY,width,height-dialogY);
				break;
			case TIMER_FORCE_RESUME: //give up on the unresponsive connection
				// After 30 s with the message still up, it is replaced by a no-connection dialog
				// and the connection is suspended.
				if(dialogOverlayShown) //not reset by reloadCurrent()
				{
					stopTimeout(TIMER_FORCE_RESUME);
					showDialogWithUrl("No connection currently available.  Please try again later.(3)","");
					midlet.suspendConnection(true);
				}
				break;
		}
	}

	/**Timer called once-per-frame*/
	public synchronized final void tick()
	{
		if(sliding) //it's time to move the part of any moving page
		{
			boolean finished=true; //assume we will finish
			// Each tick moves at most a 25th of the screen toward zero, and the last step takes
			// only what is left, so slideX lands exactly on 0. For a width of 240 the step is 9
			// px: a forward slide from 240 takes 26 steps of 9 and a final step of 6. Reverse
			// slides start negative and step upward the same way.
			int deltaX=slideReverse?Math.min(-slideX/*slide out*/,(width/25)):-Math.min(slideX,width/25);
			int deltaY=slideReverse?Math.min(-slideY/*slide out*/,(height/25)):-Math.min(slideY,height/25);
			//^^^ animate quickly to the ends
			switch(slideDirection) //apply any slide effect
			{
			case 64: //both pages move
				nextPage.shiftAll(deltaX,deltaY);
				currentPage.shiftAll(deltaX,deltaY);
				break;
			case -128: //only one page moves
				// Forward, the incoming page slides in over the current one. In reverse, the
				// current page slides off and shows the next page painted beneath it.
				ScrollableList page2Shift=slideReverse?currentPage:nextPage;
				page2Shift.shiftAll(deltaX,deltaY);
				break;
			}
			slideX+=deltaX;
			slideY+=deltaY;
			if(slideX!=0 || slideY!=0) //can still continue
			{
				finished=false;
			}
			if(finished)
			{
				stopIdleTimer(); //make sure back to idle time, to update buttons
				// Keys are still eaten while finishSlide sets up the new page and its menu.
				finishSlide();
				sliding=false; //stop moving
			}
			repaint();
		}

		switch(screenState)
		{
			case STATE_MAIN:
				if(!frameOverlayShown && !isOverlayVisible() && !sliding && currentPage!=null) //update the page
					if(currentPage.updateAll(this))
						repaint();
				break;
		}
		if(idleDelay>0)
			startIdleTimer(idleDelay);
	}

	private void closeSelection()
	{
		selectionOpen=false;
		repaint();
	}

	private void selectItem(int index)
	{
		switch(screenState)
		{
			case STATE_MAIN:
				//specify what was selected to scroll
				Page touched=currentPage.selectOption(index);
				if(touched!=null)
					midlet.openPage(touched,touched.isHidden());
				//specify that the list of links has been closed
				closeSelection();
				break;
		}
	}

	/**Start a timer for the canvas*/
	private synchronized void startTimer(int which,int delay)
	{
			try
			{
				Thread.sleep(50);
			} catch(Exception e)
			{}
		// The slot keeps the latest task for each id so stopTimer can cancel it. Ids index an
		// array of 8 and must stay below 8.
		timers[which]=new DelayedTask(this,this,which,delay);
		timers[which].start();
	}

	/**Stop a timer for the canvas*/
	private synchronized void stopTimer(int which)
	{
		if(timers[which]!=null)
		{
			timers[which].cancel();
			timers[which]=null;
		}
	}

	/**Start a new timer for the idle/redraw task*/
	private synchronized void startIdleTimer(int delay)
	{
		idleDelay=delay;
		// Only one idle task is created. Later calls only change idleDelay, which tick uses to
		// re-arm, and stopIdleTimer zeroes it so re-arming stops.
		if(idleTask==null) //no previous task request
		{
			idleTask=new DelayedTask(this,this,-1,delay);
			idleTask.start();
		}
	}

	/**Stop and clear the current idle timer*/
	private synchronized void stopIdleTimer()
	{
		if(idleTask!=null)
		{
			idleTask.cancel();
			idleTask=null;
		}
		idleDelay=0; //stop with no further recurrences
	}

	/**Set the height, ycoord, and other attributes of the soft key bar*/
	private void layoutSoftKeys()
	{
		//determine height and text offset of bar for reference
		softKeyRenderer=Theme.getStyle(-2,-2,2);
		// A 16 px line height gives a 21 px bar, text offset 2 and cap radius 12. On width 240 the
		// arrow centres are then at 110 and 129.
		softKeyBarHeight=softKeyRenderer.getLineHeight()+5; //text plus inset from either end
		softKeyY=height-softKeyBarHeight;
		softKeyTextOffset=(softKeyBarHeight-softKeyRenderer.getLineHeight())/2;
		softKeyCapRadius=(softKeyBarHeight>>1)+2;
		leftCapX=(width>>1)-(softKeyCapRadius-2);
		rightCapX=(width>>1)+(softKeyCapRadius-2)-1;
		softKeyBackground=Theme.findIndex(-2,-2,3);
		softKeyDivider=Theme.findIndex(-2,-2,4);
		arrowColorActive=Theme.getColor(-2,-2,5);
		arrowColorInactive=Theme.getColor(-2,-2,6);
	}

	/**Paint the title and soft keys that sit at bottom*/
	private void drawSoftKeys(Graphics g,String backText,String clickText,boolean up,boolean down)
	{
		//draw gradient background and row above it (making the separator 1 px)
		Theme.drawGradient(g,softKeyBackground,0,softKeyY,width,softKeyBarHeight);
		Theme.drawGradient(g,softKeyDivider,0,softKeyY,width,1);
		//draw left-align text (if left softkey "back" text)

		if(!sliding && !(frameOverlayShown && !frameHidden))
		{
			//check text against the soft key constraints
			if(!hasLeftSoftKey() && !"YES".equals(backText))
				backText=null;
			// Without a left soft key only a YES label survives, and BACK is dropped when there is
			// no history.
			if(history.isEmpty() && "BACK".equals(backText))
				backText=null;
			//rely on close popup
			if(selectionOpen) //two soft key divider line and close text
			{
				backText=null;
				clickText="CLOSE";
				up=false;down=false; //disable arrows while selection open
			}

			if(useCommands) //register soft keys
			{
				final String newBack=backText,newClick=clickText;
				if(newBack!=null)
				{
					// A command is replaced only when its label changes, so repeated paints do not
					// keep re-adding the same soft keys. Back text maps to CANCEL and click text
					// to OK.
					if(leftCommandEmpty || !newBack.equals(leftCommand.getLabel())) //changed, so re-create the command
					{
						this.removeCommand(leftCommand);
						leftCommand=new Command(newBack,Command.CANCEL,1);
						this.addCommand(leftCommand);
					}
					leftCommandEmpty=false;
				}
				else
				{
					this.removeCommand(leftCommand);
					leftCommandEmpty=true;
				}
				if(newClick!=null)
				{
					if(rightCommandEmpty || !newClick.equals(rightCommand.getLabel())) //changed
					{
						this.removeCommand(rightCommand);
						rightCommand=new Command(newClick,Command.OK,1);
						this.addCommand(rightCommand);
					}
					rightCommandEmpty=false;
				}
				else
				{
					this.removeCommand(rightCommand);
					rightCommandEmpty=true;
				}

				//reverse the text to match the actual soft key
				if(!backOnLeft)
				{
					String temp=backText;
					backText=clickText;
					clickText=temp;
				}
				if(backText!=null)
					softKeyRenderer.drawText(g,backText,2,softKeyY+softKeyTextOffset,Graphics.TOP|Graphics.LEFT);
				if(clickText!=null) //draw on right
					softKeyRenderer.drawText(g,clickText,width-2,softKeyY+softKeyTextOffset,Graphics.TOP|Graphics.RIGHT);
			}
			else
			{
				//reverse the text to match the actual soft key
				if(!backOnLeft)
				{
					String temp=backText;
					backText=clickText;
					clickText=temp;
				}
				if(backText!=null)
					softKeyRenderer.drawText(g,backText,2,softKeyY+softKeyTextOffset,Graphics.TOP|Graphics.LEFT);
				if(clickText!=null) //draw on right
					softKeyRenderer.drawText(g,clickText,width-2,softKeyY+softKeyTextOffset,Graphics.TOP|Graphics.RIGHT);
			}
			//draw scroll arrows
			if(up || down)
			{
				// Each pass draws one row per arrow, 2*i+1 px wide. The up arrow widens downward
				// from softKeyY+4 and the down arrow widens upward from height-4, so their points
				// face up and down.
				for(int i=0;i<softKeyCapRadius-2;i++) //each iteration of this loop will draw a little bit more of both
				{
					if(up)
						g.setColor(arrowColorActive);
					else
						g.setColor(arrowColorInactive);
					g.drawLine(leftCapX-i,softKeyY+4+i,leftCapX+i,softKeyY+4+i);
					if(down)
						g.setColor(arrowColorActive);
					else
						g.setColor(arrowColorInactive);
					g.drawLine(rightCapX-i,height-4-i,rightCapX+i,height-4-i);
				}
			}
		}
		else //user isn't allowed to use the soft keys (sliding or frame shown)
		{
			if(useCommands)
				removeCommands();
		}
	}

	/**Handle a tap on the bottom of the screen as a soft key press*/
	private boolean handleEdgeTap(int absX,int absY)
	{
		boolean appHandled=false;
		// While midlet.hasWordList is set, a tap anywhere is treated as a bar tap.
		if(absY>softKeyY || midlet.hasWordList)
		{
			//check if the location is at the left side
			if(absX<(width>>1)-(softKeyCapRadius<<2))
				keyPressed(softKeyLeftCode);
			else if(absX>(width>>1)+(softKeyCapRadius<<2))
				keyPressed(softKeyRightCode);
			appHandled=true;
		}
		return appHandled;
	}

	/**Update the page with the specified page using fast load method*/
	public final void setPage(ScrollableList newPage,boolean isBack)
	{
		// The first page goes straight to STATE_MAIN with no transition.
		if(currentPage==null) //load from nothing
		{
			currentPage=newPage;
			setScreenState(STATE_MAIN);
			hideOverlay();
			midlet.restorePages(); //restore any view info
		}
		else if(!isBack) //slide-in replacement fully
		{
			nextPage=newPage;
			// A forward page replaces the current one only when that page has focus or is dirty.
			// Otherwise nextPage is stored and nothing else changes.
			if((currentPage.hasFocus || currentPage.dirty) && nextPage!=null)
			{
				currentPage.weight=0; //stop timeout immediately

				//center the next page
				if(nextPage.getWidth()!=width)
				{
					// The shift binds looser than the minus, so this is half of (width minus page
					// width): a 240 px screen and a 200 px page give 20. Vertical centring leaves
					// out the soft key bar.
					int startX=(width-nextPage.getWidth()>>1);
					int startY=(height-softKeyBarHeight-nextPage.getHeight()>>1);
					nextPage.shiftAll(startX,startY);
				}
				boolean animated=false;
				if(animateTransitions)
				{
					// The mode comes from the page that moves: the leaving page in reverse, the
					// arriving page otherwise. Mode 0 means no slide, and finishSlide runs at
					// once.
					slideDirection=(slideReverse?currentPage:nextPage).getMode();
					if(slideDirection!=0) //something will be sliding
					{
						switch(slideDirection) //which way to move the pages
						{
							case -128:
								slideX=(slideReverse?-width/*slide out*/:width);
								slideY=0;
								if(!slideReverse)
								{
									// The next page is parked one screen to the right and painted
									// over the current one while it slides in.
									transitionType=TRANSITION_DISSOLVE;
									nextPage.shiftAll(slideX,slideY); //move just next page
								}
								else
									transitionType=TRANSITION_FORWARD;
								break;
							case 64:
								transitionType=TRANSITION_DISSOLVE;
								slideX=(slideReverse?-width/*slide out*/:width);
								slideY=0;
								nextPage.shiftAll(slideX,slideY); //
								break;
						}

						sliding=true;
						// tick re-arms the idle timer at this delay until the slide ends.
						startIdleTimer(50);

						animated=true; //animating
					}
				}
				if(!animated) //no animation
					finishSlide(); //still set up the transitions
				hideOverlay();
			}
		}
		else //switching pages to get back to form
		{
			// Going back through setPage swaps the page directly, with no transition: the old
			// page's items are released and the new page's started.
			currentPage.release();
			currentPage=newPage;
			currentPage.start();
		}
		if(needsRelayout)
		{
			needsRelayout=false;
			hideOverlay(); //call again to hide
		}
	}

	/**Is the current page narrower than the screen?*/
	private boolean isPageNarrow()
	{
		// Narrow pages get the dim image behind them and a CLOSE soft key that goes back.
		if(currentPage.getWidth()<width)
			return true;
		return false;
	}

	/**stop any ongoing events (timers, etc) so can be switched out*/
	public final void pause()
	{
		if(currentPage!=null && !paused) //state could have never started
		{
			paused=true;
			if(currentPage.isTimed())
			{
				// The remaining time is kept so that resume restarts the timer only for what is
				// left, never less than 500 ms. A 5000 ms page paused after 4800 ms resumes with
				// 500.
				currentPage.weight-=(int) (System.currentTimeMillis()-pageStartTime); //keep the remaining time
				if(currentPage.weight<500) //pads of some time before proceeding to next
					currentPage.weight=500;
				stopTimer(TIMER_TIMED); //stop advancement timer
			}
			stopIdleTimer(); //stop idle/redraw timer
			if(sliding) //freeze the page in place
			{
				ScrollableList page2Shift=null;
				// Shifting by minus the remaining distance jumps the moving page to where the
				// slide would have ended, so finishSlide sees the same layout as after a full
				// animation.
				switch(slideDirection) //undo the effect
				{
				case 64:
					page2Shift=nextPage;
					page2Shift.shiftAll(-slideX,-slideY);
					break;
				case -128:
					page2Shift=(slideReverse?currentPage:nextPage);
					page2Shift.shiftAll(-slideX,-slideY);
					break;
				}
				sliding=false;
				finishSlide();
			}
			currentPage.onShow();
		}
	}

	/**restart any ongoing events (timers, etc) so can be switched out*/
	public final void resume()
	{
		if(currentPage!=null && paused) //page was initialized (stopped)
		{
			paused=false;
			midlet.pageView=null; //no previous view
			midlet.wordList=null;
			currentPage.onHide();
			if(currentPage.isTimed())
			{
				pageStartTime=System.currentTimeMillis();
				startTimer(TIMER_TIMED,currentPage.weight);
				//^^^ start the ticker for the picture
			}
			if(currentPage.isModified()) //start paint timer for redraws
				startIdleTimer(250);
		}
	}

	/**is a dialog or message overlay shown?*/
	private boolean isOverlayVisible()
	{
		if(bottomMenuShown || dialogOverlayShown)
			return true;
		return false;
	}

	/**push a piece of history onto the list*/
	public final void pushHistory(Page history)
	{
		if(history!=null)
			this.history.push(history);
	}

	/**does this app currently have any history*/
	public final boolean hasHistory()
	{
		return !this.history.isEmpty();
	}

	/**Go back in history*/
	public final void goBack()
	{
		if(!history.isEmpty())
		{
			slideReverse=true; //heading down the stack
			// The page is only peeked until openPage returns. slideReverse stays set until
			// finishSlide clears it, which makes the coming transition run backwards.
			midlet.openPage((Page) history.peek(),false);
			history.pop(); //new page will be pushed on
		}
	}

	/**pop a piece of history off the list*/
	public final Page popHistory()
	{
		if(!history.isEmpty())
			return (Page) history.pop();
		return null;
	}

	/**clear the entire stack*/
	public final void clearHistory()
	{
		history.removeAllElements();
	}

	/**clear the top part of the stack*/
	public final void trimHistory(int amount)
	{
		while(amount>0 && !history.isEmpty())
		{
			history.pop();
			amount--;
		}
	}

	/**pop all elements down to and including the given page*/
	public final void removeFromHistory(Page page)
	{
		int pos=history.search(page);
		// Stack.search counts from 1 at the top and returns -1 when the page is absent. A page
		// second from the top pops two entries; a page not in the history pops nothing.
		while(pos>0)
		{
			history.pop();
			pos--;
		}
	}

	/**Does the phone have left soft key?*/
	public final boolean hasLeftSoftKey()
	{
		// A zero code means there is no left soft key; dialogs swap the YES/NO positions on this.
		return softKeyLeftCode!=0;
	}

	/**resume any paused activity on next show*/
	public final void requestResume()
	{
		resumePending=true;
	}

	/**Map the soft key commands to key presses.
	 * @param command  the Command object that was selected.
	 * @param disp  the Displayable on which this event has occurred.
	 */
	public final void commandAction(Command command, Displayable disp)
	{
		// Commands become soft key codes so they share keyPressed's handling.
		if(command.equals(leftCommand))
			keyPressed(softKeyLeftCode);
		else if(command.equals(rightCommand))
			keyPressed(softKeyRightCode);
	}

	/**remove any soft key commands*/
	private void removeCommands()
	{
		this.removeCommand(rightCommand);
		rightCommandEmpty=true;
		this.removeCommand(leftCommand);
		leftCommandEmpty=true;
	}

	/**show the return screen*/
	public final void showExitScreen()
	{
		try
		{
			if(null!=this)
			{
				exitRequested=true;
				ReturnCanvas returnPage=new ReturnCanvas(midlet,this);
				Display disp=Display.getDisplay(midlet); //query the device
				disp.setCurrent(returnPage);
			}
		}
		catch(Throwable e){e.printStackTrace();}
	}
	//
	//--------------------------------------------------------------------dialogs
	//

	/**Show a message overlay at the bottom of the screen*/
	final void showMessage(String message)
	{
		// A new message replaces any message already showing.
		dismissMessage(false);
		menuRenderer=Theme.getStyle(-3,-3,2);
		menuLines=menuRenderer.wrapText(message,width-8); //borderless
		menuHeight=softKeyBarHeight+menuRenderer.measureLines(menuLines)+menuRenderer.getLineHeight();
		menuSeparatorColor=Theme.getColor(-3,-3,4);
		menuBackground=Theme.findIndex(-3,-3,3);
		startTimeout(TIMER_FORCE_RESUME);
	}

	/**stop showing the message overlay*/
	final void dismissMessage(boolean clearValues)
	{
		 if(dialogOverlayShown)
		{
			if(clearValues) //force resume with stored values
				resume();
			// Dismissing the message also closes a yes/no dialog that is showing.
			if(dialogType==2) //cancel displaying
			{
				if(bottomMenuShown)
					stopTimeout(TIMER_DIALOG);
			}
			stopTimeout(TIMER_FORCE_RESUME);
		}
	}

	/**Show the loaded frame(s), hidden or not*/
	public final void setFrameHidden(boolean show)
	{
		// Acts only when no frame is showing. Passing true keeps frameOverlayShown set but draws
		// nothing and starts no animation. Only strips with more than one frame animate.
		if(!frameOverlayShown) //nothing is currently being shown so do it (otherwise do later)
		{
			stopTimeout(TIMER_DIALOG); //hide any dialog
			//show the picture:
			frameHidden=show;
			if(frameCount>1 && !frameHidden) //resume animation
			{
				frameIndex=0;
				startTimer(TIMER_FRAME,frameDelay);
			}
			if(useCommands && !frameHidden)
				removeCommands();
			startTimeout(TIMER_FRAME);
		}
	}

	/**Stop displaying any image*/
	public final void hideOverlay()
	{
		if(frameOverlayShown)
			stopTimeout(TIMER_FRAME);
	}

	/**Load one or more frames into memory for animation*/
	public final void loadFrames(DataInputStream in) throws IOException
	{
		boolean reopen=false;
		// An overlay already up is closed, then reopened with the new frames after loading.
		if(frameOverlayShown)
		{
			stopTimeout(TIMER_FRAME);
			reopen=true;
		}

		in.readBoolean(); //unused flag
		// Stream order: unused flag, byte length, image bytes, frame count, frame delay, then an
		// optional location byte.
		int size=in.readInt();
		if(size<0)
			throw new IOException("Invalid frame data size");
		byte[] rawFrames=readBlock(in,size);

		short count=in.readShort();
		// The count is checked before anything is assigned, so a bad stream leaves the previous
		// strip and count in place. This keeps frameCount positive, which the modulo in onTimer
		// relies on.
		if(count<=0)
			throw new IOException("Invalid frame count");
		frameCount=count;
		frameStrip=Image.createImage(rawFrames,0,rawFrames.length);
		frameDelay=in.readShort();
		// Frames sit side by side in one image: a 300 px wide strip with a count of 5 gives 60 px
		// frames.
		frameWidth=frameStrip.getWidth()/frameCount;
		frameHeight=frameStrip.getHeight();

		byte loc=-1;
		if(in.available()>0)
			loc=in.readByte();
		//set x coord based on left/center/right
		switch((loc&0xd))
		{
			case 4: //left
				frameX=0;
				break;
			case 8: //right
				frameX=width-frameWidth;
				break;
			default: //center
				frameX=(width/2)-(frameWidth/2);
		}

		//set y coord based on top/center/bottom
		switch((loc&0x32))
		{
			case 16: //top
				frameY=0;
				break;
			case 32: //bottom
				frameY=this.height-frameHeight;
				break;
			default: //center
				frameY=(this.height/2)-(frameHeight/2);
		}
		if(reopen)
			setFrameHidden(false);
	}

	/**Read a block of the given length, growing the buffer only as data arrives*/
	private static byte[] readBlock(DataInputStream in,int size) throws IOException
	{
		// Capacity starts at no more than 4096 and grows only as bytes are read, so a large size
		// read from the stream is not allocated up front. A stream that ends early throws
		// EOFException instead of returning a short block.
		ByteArrayOutputStream out=new ByteArrayOutputStream(Math.min(size,4096));
		byte[] chunk=new byte[4096];
		int remaining=size;
		while(remaining>0)
		{
			int read=in.read(chunk,0,Math.min(chunk.length,remaining));
			if(read<0)
				throw new EOFException();
			out.write(chunk,0,read);
			remaining-=read;
		}
		return out.toByteArray();
	}

	/**display a temporary yes/no message box (such as invalid format or network error)*/
	final void showDialog(String message)
	{
		// Stops timed advancement and redraws while the yes/no question is up; the yes path
		// resumes the connection.
		pause();
		dialogUrl=null; //null url to indicate proprietary screen
		dialogItem=null;
		dialogRenderer=Theme.getStyle(-3,-3,2);
		dialogLines=dialogRenderer.wrapText(message,width-8);
		dialogHeight=softKeyBarHeight+dialogRenderer.measureLines(dialogLines)+dialogRenderer.getLineHeight();
		dialogSeparatorColor=Theme.getColor(-3,-3,4);
		dialogBackground=Theme.findIndex(-3,-3,3);
		dialogType=2; //use yes/no as soft keys
		startTimeout(TIMER_DIALOG);
	}

	/**Show a dialog at the bottom of the screen with an optional url*/
	final void showDialogWithUrl(String message,String url)
	{
		dialogUrl=url;
		dialogItem=null;

		dialogRenderer=Theme.getStyle(-3,-3,2);
		dialogLines=dialogRenderer.wrapText(message,width-8);
		dialogHeight=softKeyBarHeight+dialogRenderer.measureLines(dialogLines)+dialogRenderer.getLineHeight();
		dialogSeparatorColor=Theme.getColor(-3,-3,4);
		dialogBackground=Theme.findIndex(-3,-3,3);
		dialogType=1;
		startTimeout(TIMER_DIALOG);
	}

	final void showItemDialog(Page item)
	{
		dialogItem=item;
		dialogUrl=null;
		dialogRenderer=Theme.getStyle(-3,-3,2);
		dialogLines=dialogRenderer.wrapText(dialogItem.data,width-8);
		dialogHeight=softKeyBarHeight+dialogRenderer.measureLines(dialogLines)+dialogRenderer.getLineHeight();
		dialogSeparatorColor=Theme.getColor(-3,-3,4);
		dialogBackground=Theme.findIndex(-3,-3,3);
		dialogType=0;
		startTimeout(TIMER_DIALOG);
	}

	//is a dialog with a non-http url shown?
	final boolean isExternalUrlDialog()
	{
		 if(bottomMenuShown && dialogUrl!=null && !dialogUrl.startsWith("http:"))
			return true;
		return false;
	}
	/**Lets the idle task clear itself once it runs*/
	static void clearIdleTask(MainCanvas canvas,DelayedTask task)
	{
		canvas.idleTask=task;
	}

	/**Called to finish the effect of sliding a page onto the screen*/
	private void finishSlide()
	{
		// A narrower page keeps the one it replaces as previousPage, which paint draws first,
		// under the dim image.
		if(nextPage.getWidth()!=width) //keep the old page behind a narrow one
		{
			transitionType=TRANSITION_BACK;
			previousPage=this.currentPage;
		}
		else
		{
			transitionType=TRANSITION_NONE;
			previousPage=null;
		}
		currentPage.release();
		// currentPage switches only after the old page is released. setScreenState then restarts
		// the timers and options for the new page.
		currentPage=nextPage; //so currentPage is always properly set
		nextPage=null;
		System.gc();
		slideReverse=false;
		setScreenState(STATE_MAIN);
		midlet.restorePages(); //restore any view info
	}

}
