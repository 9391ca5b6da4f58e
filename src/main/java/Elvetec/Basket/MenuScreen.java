/*
 * Shows the main menu as an implicit list and turns the chosen command into a screen change or an
 * exit through MainClass.
 */
package Elvetec.Basket;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** Main menu list. */
public class MenuScreen extends List implements CommandListener {

	public MenuScreen() {
		super("Allstar Basket", Choice.IMPLICIT, GameData.mainMenuItems, null);
		setupCommands();
	}

	private void setupCommands() {
		this .setCommandListener(this);
		this .addCommand(new Command(GameData.navLabels[3], Command.OK, 1));
		this .addCommand(new Command(GameData.navLabels[4], Command.EXIT, 2));
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType()==Command.EXIT) {
			MainClass.quit();
		} else {
			// A selection equal to the current screen id is ignored; otherwise index 0 opens
			// screen 4, and any other index is used directly as a screen id.
			if (this .getSelectedIndex()!=MainClass.instance.screen) {
				if (this.getSelectedIndex()==0) {
					MainClass.instance.setScreen((byte)4);
				}	else
					MainClass.instance.setScreen((byte)this.getSelectedIndex());
			}
		}
	}
}
