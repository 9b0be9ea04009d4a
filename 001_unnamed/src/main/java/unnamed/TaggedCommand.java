/*
 * Copies a command's label, type and priority and attaches an arbitrary tag; tagOf returns that
 * tag, or null for any other command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class TaggedCommand extends Command
{
    private Object tag;

    public TaggedCommand(Object tag, Command bareCommand)
    {
        super(bareCommand.getLabel(), 
              bareCommand.getCommandType(), 
              bareCommand.getPriority());
        this.tag = tag;
    }

    public static Object tagOf(Command command)
    {
        if (command instanceof TaggedCommand)
        {
            return ((TaggedCommand) command).tag;
        }
        return null;
    }
}
