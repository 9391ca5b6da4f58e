/*
 * Builds the form for each menu screen, taking its title, commands and items from
 * MainClass.instance.screen: instructions text, record tables, sound and vibration options, game
 * mode with player count, player names, or a new-record summary. Values are read from, and written
 * back to, fields of MainClass.instance, which is the state shared with the rest of the game. When
 * a command fires, commandAction stores the screen's input, in most branches persists it with
 * saveRecord(0), and calls setScreen to move on. Meanwhile itemStateChanged holds the typed player
 * count between 1 and 4, and appendResults formats record lines under flag bits.
 */
package Elvetec.Basket;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class GameMenuForm extends Form implements CommandListener, ItemStateListener {
    /**
     * Pairs of title and back-command label indexed by screen: screen s uses entry 2*(s-1) for the
     * title and the next entry for the command, so screen 4 gives "Select Game Mode" with "Play!",
     * and only screens 1 to 6 fit the twelve entries.
     */
    public String[] menuLabels = {GameData.menuItems[0], GameData.navLabels[1],
     GameData.menuItems[1], GameData.navLabels[6], GameData.menuItems[2],
      GameData.navLabels[1], GameData.menuItems[3], GameData.navLabels[5],
       GameData.menuItems[4], GameData.navLabels[5], GameData.menuItems[5],
        GameData.navLabels[0]};
    /**
     * Created only on screens 4 and 3 respectively; on other screens they stay null, which
     * itemStateChanged checks for playerCountField.
     */
    public ChoiceGroup modeChoice, optionChoice;
    /**
     * Sized for four players but filled only for indexes 0 to lastPlayer; commandAction reads back
     * the same range.
     */
    public TextField[] nameFields;
    public TextField playerCountField;
    /**
     * Scratch image and its Graphics, reused to draw each player's colour bar.
     */
    public Image barImage;
    public Graphics barGraphics;
    /**
     * The back command; the record screen replaces it with its table switch, and the names screen
     * removes it before leaving.
     */
    public Command actionCommand;
    
    public GameMenuForm() {
        super("");
        // Content depends on MainClass.instance.screen at construction time, so the screen number
        // must be set before the form is created.
        buildScreen();
    }
    
    private void buildScreen() {
        // Requests garbage collection before new items and images are allocated.
        System.gc();
        setTitle(menuLabels[2 * (MainClass.instance.screen - 1)]);
        setCommandListener(this);
        actionCommand = new Command(menuLabels[(2 * (MainClass.instance.screen - 1)) + 1], Command.BACK, 0);
        addCommand(actionCommand);
        if (MainClass.instance.screen == 1) {
            append("TRIPLES:\n\nScore the most amount of baskets in the shortest time.   " +
            "\n** COULD NOT TRANSLATE THIS    \nTEXT! ANY  \n" +
            "IDEAS? SEND COMMENTS TO FEEDBACK@MAIL.EXAMPLE              \n\nMATES:" +
            "\n\n**If you have any ideas of text to put here\n please send to " +
            "feedback@mail.example Thanks in advance\n\nSTOP BARS: '5'   " +
            "\n\nMULTIPLAYER MODE: " +
            "\nYou take turns. The loser of each series is eliminated.      " +
            "\n\n1 PLAYER MODE: " +
            "\nYou play 3 series. To advance to the next, you need to get the required " +
            "number of points.     ");
        } else if (MainClass.instance.screen == 5) {
            nameFields = new TextField[4];
            // lastPlayer is zero-based, so lastPlayer 2 produces three name fields, each limited
            // to three characters and prefilled with the stored name.
            for (int i = 0; i < (MainClass.instance.lastPlayer + 1); i++) {
                nameFields[i] = new TextField("", MainClass.instance.playerNames[i],
                 3, TextField.ANY);
                append(nameFields[i]);
                // A strip 4 pixels high and as wide as the canvas, filled with this player's
                // palette colour.
                barImage = Image.createImage(GameCanvas.screenWidth, 4);
                barGraphics = barImage.getGraphics();
                barGraphics.setColor(GameData.paletteColors[i]);
                barGraphics.fillRect(0, 0, GameCanvas.screenWidth, 4);
                // createImage(Image) returns an immutable copy of the drawn strip, and that copy
                // is what gets appended.
                barImage = Image.createImage(barImage);
                append(barImage);
            }
        } else if (MainClass.instance.screen == 4) {
            modeChoice = new ChoiceGroup(GameData.messages[16],
             ChoiceGroup.EXCLUSIVE, GameData.modeNames, null);
            append(modeChoice);
            // Preselects the stored mode; the player count is then shown one-based in a one-digit
            // numeric field.
            modeChoice.setSelectedIndex(MainClass.instance.gameMode, true);
            playerCountField = new TextField(GameData.messages[17],
             Integer.toString(MainClass.instance.lastPlayer + 1), 1, TextField.NUMERIC);
            append(playerCountField);
        } else if (MainClass.instance.screen == 3) {
            optionChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
             GameData.optionNames, null);
            append(optionChoice);
            // Choice index 0 carries the sound flag and index 1 vibration, in optionNames order.
            optionChoice.setSelectedIndex(0, MainClass.instance.sound);
            optionChoice.setSelectedIndex(1, MainClass.instance.vibration);
        } else if (MainClass.instance.screen == 2) {
            removeCommand(actionCommand);
            // The back command is relabelled with the other table's name: recordTable 0 gives
            // title "Triples" and command "Mates", and recordTable 1 gives the reverse.
            actionCommand = new Command(GameData.navLabels[6 + MainClass.instance.recordTable], Command.BACK, 0);
            setTitle(GameData.menuItems[6 + MainClass.instance.recordTable]);
            addCommand(actionCommand);
            // The ITEM and OK types let commandAction tell erase and leave apart from the table
            // switch, which keeps type BACK.
            addCommand(new Command(GameData.navLabels[2], Command.ITEM, 1));
            addCommand(new Command(GameData.navLabels[8], Command.OK, 1));
            // Flag 2 appends only the all-time best; the loop then passes flag 1 with i from 0 to
            // 3 to append each player count's averages under its heading.
            appendResults((byte) 0, MainClass.instance.recordTable, (byte) 2);
            for (int i = 0; i < 4; i++) {
                append(GameData.recordHeaders[i + 6] + "\n");
                appendResults((byte) i, MainClass.instance.recordTable, (byte) 1);
            }
        } else if (MainClass.instance.screen == 6) {
            // newRecords is passed straight through as the section bits, so it decides whether the
            // averages row, the all-time best, or both appear.
            appendResults(MainClass.instance.lastPlayer, MainClass.instance.gameMode,
             MainClass.instance.newRecords);
        }
    }
    
    /**
     * Appends record text for one table: modeType 0 formats Triples values and any other value
     * formats Mates. Bit 1 of filterFlag adds the averages row at playerIndex, and bit 2 adds the
     * all-time best, whose holder name sits in slot 4. Averages are stored scaled by 100, so 1234
     * prints as 12.34 and 1205 as 12.05.
     */
    private void appendResults(byte playerIndex, byte modeType, byte filterFlag) {
        if (modeType == 0) {
            if ((filterFlag & 1) != 0) {
                append(GameData.messages[10] + "\n");
                append(MainClass.instance.triplesHolders[playerIndex] + "  " + 
                Integer.toString(MainClass.instance.averageRecords[playerIndex][0] / 100) + 
                "." + twoDigits(MainClass.instance.averageRecords[playerIndex][0] % 100) + 
                "  " + 
                Integer.toString(MainClass.instance.averageRecords[playerIndex][2]) + "''" + 
                twoDigits(MainClass.instance.averageRecords[playerIndex][3]) + "\n\n");
            }
            if ((filterFlag & 2) != 0) {
                append(GameData.messages[13] + "\n");
                // bestSeries entries 0 to 3 belong to Triples and entry 4 to Mates; this line
                // joins entries 0 and 1 with a slash, and entries 2 and 3 with two quotes.
                append(MainClass.instance.triplesHolders[4] + " " + 
                Integer.toString(MainClass.instance.bestSeries[0]) + 
                "/" + Integer.toString(MainClass.instance.bestSeries[1]) + 
                "  " + 
                Integer.toString(MainClass.instance.bestSeries[2]) + "''" + 
                twoDigits(MainClass.instance.bestSeries[3]) + "\n\n");
            }
        } else {
            if ((filterFlag & 1) != 0) {
                append(GameData.messages[10] + "\n");
                append("     " + MainClass.instance.matesHolders[playerIndex] + "    " + 
                Integer.toString(MainClass.instance.averageRecords[playerIndex][4] / 100) + 
                "." + twoDigits(MainClass.instance.averageRecords[playerIndex][4] % 100) + 
                "\n\n");
            }
            if ((filterFlag & 2) != 0) {
                append(GameData.messages[13] + "\n");
                append("     " + MainClass.instance.matesHolders[4] + "    " + 
                Integer.toString(MainClass.instance.bestSeries[4]) + "\n\n");
            }
        }
    }
    
    // hundredths always show two digits
    private static String twoDigits(int hundredths) {
        // Only values below 10 are padded: 5 gives "05", while 42 stays "42".
        return (hundredths < 10 ? "0" : "") + Integer.toString(hundredths);
    }
    
    public void itemStateChanged(Item item) {
        // Runs only when the player-count field exists; an out-of-range edit is rewritten, so
        // typing 7 becomes 4 and typing 0 becomes 1.
        if (item instanceof TextField && playerCountField != null) {
            int inputValue;
            try {
                inputValue = Integer.parseInt(playerCountField.getString());
            } catch (NumberFormatException ex) {
                // an empty field counts as below the allowed range
                inputValue = 0;
            }
            if (inputValue < 1) {
                playerCountField.setString(Integer.toString(1));
            } else if (inputValue > 4) {
                playerCountField.setString(Integer.toString(4));
            }
        }
    }
    
    public void commandAction(Command command, Displayable displayable) {
        // Branches on the screen that built this form, since the same listener serves every menu
        // screen.
        if (MainClass.instance.screen == 4) {
            int playerCount;
            try {
                // Parsed again here; a non-numeric value falls back to one player.
                playerCount = Integer.parseInt(playerCountField.getString());
            } catch (NumberFormatException ex) {
                playerCount = 1;
            }
            // Clamped to 1 to 4, then stored zero-based: entering 3 leaves lastPlayer at 2.
            MainClass.instance.lastPlayer = (byte) playerCount;
            if (MainClass.instance.lastPlayer < 1) {
                MainClass.instance.lastPlayer = 1;
            } else if (MainClass.instance.lastPlayer > 4) {
                MainClass.instance.lastPlayer = 4;
            }
            MainClass.instance.lastPlayer -= 1;
            // The selected choice index becomes the game mode, in modeNames order.
            MainClass.instance.gameMode = (byte) modeChoice.getSelectedIndex();
            MainClass.instance.saveRecord((byte) 0);
            MainClass.instance.setScreen((byte) 5);
        } else if (MainClass.instance.screen == 5) {
            for (int i = 0; i < MainClass.instance.lastPlayer + 1; i++) {
                MainClass.instance.playerNames[i] = nameFields[i].getString();
            }
            MainClass.instance.saveRecord((byte) 0);
            // Items are deleted from the last index down, so the remaining indexes stay valid
            // while the form empties.
            for (int j = size() - 1; j >= 0; j--) {
                delete(j);
            }
            removeCommand(actionCommand);
            // mode is reset to 0 before switching to screen 0.
            MainClass.instance.mode = 0;
            MainClass.instance.setScreen((byte) 0);
        } else if (MainClass.instance.screen == 3) {
            MainClass.instance.sound = optionChoice.isSelected(0);
            MainClass.instance.vibration = optionChoice.isSelected(1);
            MainClass.instance.saveRecord((byte) 0);
            MainClass.instance.setScreen((byte) 7);
        } else if (MainClass.instance.screen == 2) {
            // The command type identifies the button: ITEM is erase and OK is leave, while
            // anything else is the table switch, where ~0 & 1 gives 1 and ~1 & 1 gives 0.
            if (command.getCommandType() == Command.ITEM) {
                // Erase resets only the table on view, then saves and rebuilds the record screen
                // so it shows the restored values.
                MainClass.instance.restoreDefaults(MainClass.instance.recordTable);
                MainClass.instance.saveRecord((byte) 0);
                MainClass.instance.setScreen((byte) 2);
            } else if (command.getCommandType() == Command.OK) {
                MainClass.instance.setScreen((byte) 7);
            } else {
                // switches between the two record tables
                MainClass.instance.recordTable = (byte) (~MainClass.instance.recordTable & 1);
                MainClass.instance.setScreen((byte) 2);
            }
        } else if (MainClass.instance.screen == 6) {
            MainClass.instance.saveRecord((byte) 0);
            // Points the record screen at the table of the mode just played.
            MainClass.instance.recordTable = MainClass.instance.gameMode;
            MainClass.instance.setScreen((byte) 7);
        } else {
            // The instructions screen, the only other screen built here, simply returns to screen
            // 7.
            MainClass.instance.setScreen((byte) 7);
        }
    }
}
