/*
 * Shows a splash screen with a progress bar while its own thread runs the application's startup in
 * numbered steps 0 to 22. paint and run hand off through needsRepaint: paint sets it after drawing
 * a frame, and run clears it, performs one step, increments step and asks for a repaint, so every
 * step is followed by a redrawn bar. SatelliteMidlet.loading picks one of two step sequences and
 * one of two screen designs; both fill SatelliteData.imageData from length-prefixed blocks, load
 * fonts, sprites, data and strings, and create the shared screen parts. Exceptions in either
 * method are caught, so a step that fails is skipped and the sequence carries on.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable
{
    /**
     * Static, so the image decoded at step 2 of the non-loading sequence replaces the one the
     * constructor received.
     */
    public static Image splashImage;
    private String message = "", title;
    private Image progressBarImage;
    private DataInputStream dataStream = null;
    private SatelliteMidlet midlet;
    /**
     * Index of the next startup step; it also drives the bar length, which is full at 22.
     */
    private int step;
    /**
     * needsRepaint starts true, so the thread runs step 0 without waiting for a first paint.
     */
    private boolean running = true, needsRepaint = true, darkBackground = false;

    public SplashCanvas(SatelliteMidlet midlet, String message, String imagePath, String title) throws IOException
    {
        // The message and title are forwarded to the image-based constructor.
        this(midlet, message, Image.createImage(imagePath), title);
    }

    /**
     * Clears static singletons and buffers so a new startup rebuilds MenuItem, Footer and
     * LoadingScreen and gets fresh arrays: 11 image slots, filled by steps 2 to 12, and 1 font
     * slot.
     */
    public SplashCanvas(SatelliteMidlet midlet, String careAbout, Image image, String atFirst) throws IOException
    {
        // reset shared static state
        MenuItem.needsInit = true;
        Footer.instance = null;
        LoadingScreen.needsInit = true;
        LoadingScreen.instance = null;
        SatelliteData.imageData = new byte[11][];
        SatelliteData.fontData = new byte[1][];
        this.midlet = midlet;
        setFullScreenMode(true);
        SatelliteData.mode = SatelliteData.parseIntSafe(midlet.getAppProperty("icc-custom-font"));
        // recordCount comes from the property when it is present and is 50 otherwise.
        if (null != midlet.getAppProperty("icc-loginnum-size"))
            SatelliteData.recordCount = SatelliteData.parseIntSafe(midlet.getAppProperty("icc-loginnum-size"));
        else
            SatelliteData.recordCount = 50;  // 50 = default
        SplashCanvas.splashImage = image;
        message = careAbout;
        progressBarImage = Image.createImage("/pbar.png");
        // In loading mode the given image is replaced by /splash.png, so the image argument shows
        // only in the other mode.
        if (SatelliteMidlet.loading)
        {
            splashImage = Image.createImage("/splash.png");
        }
        // The thread starts last, after every field it reads has been set.
        title = atFirst;
        (new Thread(this)).start(); // starts logic timer here
    }


    public final void paint(Graphics g)
    {
      try
      {
        if (SatelliteMidlet.loading)
        {
		    int width = getWidth(), height = getHeight();
		    g.setColor(0xffffff);
		    g.fillRect(0, 0, getWidth(), getHeight());
		    g.setColor(0xe20074);
            g.setColor(0x000000);

            // Screens taller than 200 get the image at one eighth of the height and the bar at
            // three quarters; shorter ones get the image at the top and the bar at the bottom
            // edge. A height of exactly 200 passes neither test and keeps the bar at one eighth, y
            // 25.
            int verticalPosition = height>>3;
            
		    if (getHeight()>200)
		    {
		        g.drawImage(splashImage, width>>1, verticalPosition, Graphics.HCENTER|Graphics.TOP);
		        splashImage.getHeight();
		        verticalPosition = (3*height)>>2;
		    }
		    else
		    {
		        g.drawImage(splashImage, width>>1, 0, Graphics.HCENTER|Graphics.TOP);
		    }
				
		    // draw loading bar
		    Font loadFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		    g.setFont(loadFont);
		    int textHeight = loadFont.getHeight();
		    if (getHeight()<200)
		    {
		        verticalPosition = getHeight() -textHeight-2;
		    }
			    
            // calculate the sizes
		    String loadingStr = "Loading...";                                
    		
            int totalWidth, loadWidth;

            // The bar is at least as wide as the label plus 10: with a label 60 wide and an image
            // 100 wide, totalWidth is 100; with an image 70 wide, it is 60 + 10 = 70.
            if (splashImage.getWidth() > loadFont.stringWidth(loadingStr)+10)
                totalWidth = splashImage.getWidth();
            else
                totalWidth = loadFont.stringWidth("Loading...")+10;
                
			// The fill grows with step: totalWidth 110 at step 11 gives 110 * 11 / 22 = 55 pixels.
			loadWidth = (totalWidth * step) / 22;
			// draw box beneath loading
			g.setColor(0xfbd504);
			g.fillRect(((width - totalWidth) >> 1), verticalPosition, loadWidth, textHeight);
			g.setColor(0);
            g.drawString(loadingStr, width>>1, verticalPosition, Graphics.HCENTER|Graphics.TOP);
            // shift clip
			g.setClip(((width - totalWidth) >> 1), verticalPosition, loadWidth, textHeight);
			g.setColor(0xffffff);
            g.drawString(loadingStr, width>>1, verticalPosition, Graphics.HCENTER|Graphics.TOP);
			// end clip shift
			g.setClip(0, 0, width, height);
			g.setColor(0x767676);
			g.fillRect(((width - totalWidth) >> 1), verticalPosition + textHeight + 2, totalWidth, 3);
            // Set only when drawing reaches this line, so a frame that throws does not let run
            // start the next step.
            needsRepaint = true;
        }
        else
        {
          g.setColor(0xffffff);
          g.fillRect(0, 0, getWidth(), getHeight());
          int height;
          // A splash under 50 pixels high sits at a quarter of the height with the message below
          // it; a taller one is drawn at the top without the message.
          if ((height = splashImage.getHeight()) < 50)
          {
              g.drawImage(splashImage, getWidth()>>1, getHeight()>>2, Graphics.HCENTER|Graphics.TOP);
              g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
              g.setColor(0x000000);
              g.drawString(message, getWidth()>>1, (getHeight()>>2) + height + 3, Graphics.HCENTER|Graphics.TOP);
          }
          else
          {
              g.drawImage(splashImage, getWidth()>>1, 0, Graphics.HCENTER|Graphics.TOP);
          }
          Font loadFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
          g.setFont(loadFont);
          int textHeight = loadFont.getHeight();
          int barOffset = (getWidth()-progressBarImage.getWidth())>>1;
          int verticalPosition = getHeight() -textHeight-progressBarImage.getHeight()-3;
          getHeight();
          splashImage.getHeight();
          g.drawImage(progressBarImage, barOffset, verticalPosition, Graphics.TOP|Graphics.LEFT);
          g.setColor(0x666666);
          // progress line, four rows in different shades
          g.setColor(0x7b7b7b);
          // Fill length is min(step, 22) * 57 / 22 in 16.16 fixed point, up to 57 pixels from x +
          // 3: step 11 gives 627 / 22, truncated to 28.
          g.drawLine(barOffset+3, verticalPosition + 7, barOffset+3+((((((step>22)?22:step)*57)<<16)/22)>>16), verticalPosition + 7);
          g.setColor(0xaaaaaa);
          g.drawLine(barOffset+3, verticalPosition + 7+1, barOffset+3+((((((step>22)?22:step)*57)<<16)/22)>>16), verticalPosition + 7+1);
          g.setColor(0x7f7f7f);
          g.drawLine(barOffset+3, verticalPosition + 7+2, barOffset+3+((((((step>22)?22:step)*57)<<16)/22)>>16), verticalPosition + 7+2);
          g.setColor(0x242424);
          g.drawLine(barOffset+3, verticalPosition + 7+3, barOffset+3+((((((step>22)?22:step)*57)<<16)/22)>>16), verticalPosition + 7+3);
          if (darkBackground)
              g.setColor(0x000000);
          g.setColor(0x8a8a8a);
          g.drawString("\u00a92008 Sample Studio Ltd", getWidth()>>1, getHeight() - loadFont.getHeight(), Graphics.TOP|Graphics.HCENTER);
          needsRepaint = true;
        }
      } catch (Exception e){}
      catch (Error e) {}
    }


    /**
     * Reads a 4-byte big-endian length and rejects a negative one or one larger than the bytes
     * left, so the following read over the byte-array stream fills the whole array in one call;
     * 5000 with 3000 bytes left throws IOException.
     */
    private static int blockSize(DataInputStream in) throws IOException
    {
        int size = in.readInt();
        if (size < 0 || size > in.available())
            throw new IOException("block size " + size);
        return size;
    }


    public final void run()
    {
        while (running)
        {
          try
          {
            // The 1 ms sleep keeps the loop from spinning without pause while it waits for paint.
            Thread.sleep(1);
            if (needsRepaint)
            {
                needsRepaint = false;
                // Steps run only up to 22, and step 22 stops the loop and returns.
                if (22 >= step)
                {
                  try
                  {
                    if (SatelliteMidlet.loading)
                    {
                    try
                    {
                    switch (step)
                    {
                    // Loading sequence, step 0: drops the previous session objects and creates the
                    // MainController whose fileData the later steps read.
                    case 0:
                        SatelliteMidlet.session = null;
                        RegisterScreen.accountMessage = null;
                        MainController2.canvas = null;
                        SatelliteMidlet.cache = new MainController(midlet);
                        break;
                    case 1:
                        SatelliteMidlet.cache.initialize();
                        break;                        
                    case 2:
                        // in debug builds, fetch the config and the resource bundle from the local server
                        if ("1".equals((String) midlet.getAppProperty("icc-debug")))
                        {
                            String urlBase = (String) midlet.getAppProperty("icc-local-sns-conf-url");
                            SatelliteMidlet.cache.fileData[0] = ResourceStore.downloadBytes(urlBase + midlet.getAppProperty("icc-sns-conf-file"));
                            SatelliteMidlet.cache.fileData[1] = ResourceStore.downloadBytes(urlBase + midlet.getAppProperty("icc-ex-online-res-url") + "/"
                                + midlet.getAppProperty("icc-sns-device-rez") + "/" + "express.bin");
                        }
                        // Opens the resource bundle in fileData[1]; its first byte is skipped so
                        // the stream stands at the first block length.
                        dataStream = new DataInputStream(new ByteArrayInputStream(SatelliteMidlet.cache.fileData[1]));
                        // skip the first byte
                        dataStream.readByte();
                        break;
		 			// Steps 3 to 12 fill imageData[1] to [10], one length-prefixed block each;
		 			// this sequence leaves slot 0 empty.
		 			case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12:
		 			    SatelliteData.imageData[step-2] = new byte[blockSize(dataStream)];
			 		    // read raw data, no conversion
			 		    dataStream.read(SatelliteData.imageData[step-2]);
			 		    break;
			        case 13:
				        // Step 13 releases the stream and the bundle before loadFonts; errors
				        // while closing are ignored.
				        try
				        {
				            dataStream.close();
				            dataStream = null;
				            SatelliteMidlet.cache.fileData[1] = null;
				        } catch (Exception e){} 
				        SatelliteData.loadFonts();
				        break;
                    case 14:
				        ResourceStore.loadSprites();
			            break;
				    case 15:
				        // Step 15 hands the data block at tagInt to loadData and frees that slot.
				        SatelliteData.loadData(SatelliteData.imageData[SatelliteData.tagInt]);
				        SatelliteData.imageData[SatelliteData.tagInt] = null;
				        break;
			        case 16:
				        StringTable.readStrings(0, StringTable2.strings);
				        break;
			        case 17:
			            LoadingScreen.getInstance(getWidth());
				        break;
			        case 18:
				        MenuItem.acquire(getWidth());
			            break;
			        case 19:
			        {
				        // Step 19 reads the carousel from the config in fileData[0], then drops
				        // that buffer.
				        DataInputStream headerStream = new DataInputStream(new ByteArrayInputStream(SatelliteMidlet.cache.fileData[0]));
				        QuickLinkCarousel.load(getWidth(), 32, headerStream);
				        SatelliteMidlet.cache.fileData[0] = null;
				        headerStream.close();
				        break;
				    }
				    case 21:
				        // Step 21 drops the whole image array once the earlier steps have read
				        // from it.
				        SatelliteData.imageData = null;
		 			    break;
				    case 22:
				        // Step 22 ends the thread without incrementing step or repainting.
				        running = false;
				        midlet.suspend();
				        // done; no further steps
					    return;
                    default:
                        break;
				    }
                    } catch (Exception e){}
                    }
                    else
                    {
				        // Other sequence: steps 0 and 1 download the resources; downloadResources
				        // returns a step value, and the step++ below then advances it.
				        switch (step)
                        {
                        case 0:
                            SatelliteMidlet.session = null;
                            RegisterScreen.accountMessage = null;
                            MainController2.canvas = null;
                            // fall through to the resource download
                        case 1:
				            // darkBackground is set whenever this case runs with step 1, but not
				            // when it is entered by falling through from step 0.
				            if (0 < step)
				                darkBackground = true;
                            step = SatelliteData.downloadResources(title, "1".equals((String) midlet.getAppProperty("icc-cache")), step, SatelliteData.resourceFiles, SatelliteData.fontData, "expressOnline", true);
                            // A return of 1 means the fonts are loaded: the stream is opened on
                            // fontData[0] past its first byte, and step++ makes the next step 2. A
                            // return of -1 becomes 0 after step++, which shows the error below.
                            if (1 == step) // means fonts finished loading
                            {
                                try
                                {
                                    dataStream = new DataInputStream(new ByteArrayInputStream(SatelliteData.fontData[0]));
                                    dataStream.readByte();
                                } catch (Exception e){} 
                            }
                            break;
                    // Steps 2 to 12 fill imageData[0] to [10] from the font data stream, one
                    // length-prefixed block each.
                    case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12:
                        SatelliteData.imageData[step-2] = new byte[blockSize(dataStream)];
                        // read raw data, no conversion
                        dataStream.read(SatelliteData.imageData[step-2]);
                        // Block 0 is the splash image: it is decoded at once and replaces the
                        // splash for the frames that follow, and its bytes are freed.
                        if (2 == step)
                        {
                            // no need to keep the entire image data vector
                            splashImage = Image.createImage(SatelliteData.imageData[0], 0, SatelliteData.imageData[0].length);
                            SatelliteData.imageData[0] = null;
                        }
                        break;
                    case 13:
                        try
                        {
                            dataStream.close();
                            dataStream = null;
                            SatelliteData.fontData[0] = null;
                            SatelliteData.fontData = null;
                        } catch (Exception e){} 
                        SatelliteData.loadFonts();
                        break;
                    case 14:
                        SatelliteData.loadSprites();
                        break;
                    case 15:
                        SatelliteData.loadData(SatelliteData.imageData[SatelliteData.tagInt]);
                        // release memory
                        SatelliteData.imageData[SatelliteData.tagInt] = null;
                        break;
                    case 16:
                        StringTable.readStrings(0, StringTable.strings);
                        break;
                    case 17:
                        LoadingScreen.getInstance(getWidth());
                        break;
                    case 18:
                        MenuItem.acquire(getWidth());
                        break;
                    case 19:
                        Footer.getInstance(getWidth());
                        break;
                    case 20:
                        // Only this sequence builds the session at step 20; the loading sequence
                        // has no case 20 and goes through default.
                        SatelliteMidlet.session = new MainController2(midlet);
                        break;
                    case 21:
                        SatelliteData.imageData = null;
                        break;
                    case 22:
                        running = false;
                        midlet.release();
                        // done; no further steps
                        return;
                    default:
                        break;
                    }
                    }
                  } catch (Exception e){}
                  // Runs after every step, even one whose exception was caught, so a failed step
                  // is skipped rather than retried.
                  step++;
                  repaint();
                  // step can be 0 or less here only when downloadResources returned a negative
                  // value, e.g. -1 becomes 0; the error message then carries code C-0004.
                  if (0 >= step)
                  {
                     SatelliteData.showError(midlet, (String) midlet.getAppProperty("icc-online-res-error-msg")+" [C-0004]");
                  }
                }
                else
                {
			        // Reached once step has passed 22: calls navigateTo on the session with a null
			        // canvas and stops the loop.
			        SatelliteMidlet.session.navigateTo((GameCanvas) null);
                    running = false;
                }
            }
           } catch (Exception e){}
        }
    }
}
