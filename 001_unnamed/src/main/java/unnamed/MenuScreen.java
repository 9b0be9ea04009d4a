/*
 * A canvas screen built from screenId: 22119 lists a message with two choices, 22120 a message
 * with one. Each choice carries a code, 1000 to 1002, given as attribute 0, and commandAction maps
 * it to opening buyUrl then shutting down, shutting down, or letting the session proceed.
 * keyPressed filters keys while loading, forwards command keys only while pendingReset is set, and
 * routes UP, DOWN and FIRE either to the base canvas or to the capture helpers.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class MenuScreen extends GameCanvas
{
    private boolean pendingReset;

    public MenuScreen()
    {
    }

    public final void initLayout()
    {
        super.initLayout();
        LoadingScreen.setStatus("");
        pendingReset = false;
    }

    public final String getScreenTitle()
    {
        return SatelliteMidlet.strings[12];
    }

    public final String[] getMenuLabels()
    {
        // Two empty menu labels.
        return new String[] {
            "", ""
        };
    }

    public final Panel createContent()
    {
        switch(screenId)
        {
        case 22119:
            {
                ScrollList scrolllist = new ScrollList(canvasWidth, getContentHeight());
                scrolllist.addText(MainController2.alertMessage, false);
                scrolllist.addBlank(0, 5);
                scrolllist.add(new MarqueeItem(SatelliteMidlet.strings[13], canvasWidth, SatelliteData.smallFont).setAttribute(0, 1000));
                scrolllist.add(new MarqueeItem(StringTable.strings[113], canvasWidth, SatelliteData.smallFont).setAttribute(0, 1001));
                return scrolllist;
            }

        case 22120:
            {
                ScrollList scrolllist = new ScrollList(canvasWidth, getContentHeight());
                scrolllist.addText(MainController2.alertMessage, false);
                scrolllist.addBlank(0, 5);
                scrolllist.add(new MarqueeItem(StringTable.strings[216], canvasWidth, SatelliteData.smallFont).setAttribute(0, 1002));
                return scrolllist;
            }

        default:
            return null;
        }
    }

    public final void keyPressed(int i)
    {
        try
        {
            // While loading, only key code -7 gets through.
            if(LoadingScreen.loading && i != -7)
                return;
            boolean flag = true;
            Command command;
            if((command = getCommand(i)) != null && pendingReset)
                SatelliteMidlet.session.commandAction(command, this);
            if(i < 0)
            {
                int j;
                switch(j = getGameAction(i))
                {
                case 1:
                case 6:
                    // A negative tick count marks the start of a press: UP or DOWN then starts the
                    // held-key count, and frameCount keeps the key code.
                    if(0 > ticks)
                    {
                        ticks = 0;
                        keyHeld = true;
                    }
                    frameCount = i;
                    break;
                }
                switch(j)
                {
                case 1:
                    // When active the base canvas takes the key once and flag blocks a second
                    // dispatch below; when inactive, pollCapture decides whether it still reaches
                    // the base canvas.
                    if(isActive())
                    {
                        super.keyPressed(i);
                        repaint();
                        flag = false;
                        break;
                    }
                    flag = pollCapture();
                    break;

                case 6:
                    if(isActive())
                    {
                        super.keyPressed(i);
                        repaint();
                        flag = false;
                        break;
                    }
                    flag = waitForCapture();
                    break;

                case 8:
                    if(isActive())
                    {
                        super.keyPressed(i);
                        hideOverlay();
                        return;
                    }
                    flag = true;
                    break;
                }
            }
            if(flag)
                super.keyPressed(i);
            repaint();
        }
        catch(Exception exception) { }
        catch(Error error) { }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        Widget widget = (Widget)TaggedCommand.tagOf(command);
        // Matches the codes given as attribute 0 in createContent; other codes do nothing.
        switch(widget.getIndex())
        {
        case 1000: 
            try
            {
                MainController2.midlet.platformRequest(MainController2.buyUrl);
                // If platformRequest throws, the catch skips shutdown.
                MainController2.shutdown();
            }
            catch(Exception exception) { }
            break;

        case 1001: 
            MainController2.shutdown();
            break;

        case 1002: 
            SatelliteMidlet.session.proceed();
            break;

        default:
            return;
        }
    }
}
