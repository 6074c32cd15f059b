/*
 * Drives the menu flow of a MIDlet by turning each command on the current screen into a move to
 * the next screen. commandAction switches on screenId. It reads the chosen entry or form values,
 * stores settings through BitReader where needed, and calls navigate(screen, choice). navigate
 * maps the pair to a target id and calls showScreen, which builds that screen, records it in
 * screenId and currentScreen, and attaches a back command, an optional OK command and this
 * listener. navigate first clears currentScreen, currentMenu, currentForm and textForm, and
 * showScreen then sets the ones the new screen uses, so the next command is routed by the new
 * screen's kind.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ScreenController
implements CommandListener {
/**
 * Set to 2, 3, 21 or 30 when navigate leaves those menus. The plain-command branch of
 * commandAction resets it to 0, and navigate then turns 0 into 2 after showing the screen.
 */
public int lastMenu = 0;
/**
 * Id last passed to showScreen, except that screen 64 is recorded as 2. commandAction dispatches
 * on this value.
 */
public int screenId;
/**
 * Restored as the selected entry when screen 2 or 64 is built, and cleared with the others in the
 * fallback branch of commandAction.
 */
private static int mainMenuSelection;
private static int helpSelection;
private static int playSelection;
private static int tournamentSelection;
/**
 * True for the length of a navigation, so a nested call to navigate does nothing.
 */
private boolean navigating = false;
/**
 * Team indices passed to mainCanvas.startLevel. They are filled from forms, the team lists, stored
 * settings 8 and 9, or the tournament.
 */
private MatchSetup teamPair = new MatchSetup();
private Screen currentScreen;
/**
 * Canvas shown for screens 1, 16 and 31. Those screens set none of the menu, form or text
 * references.
 */
private Images mainCanvas = new Images(this);
public static Tournament tournament;
/**
 * For list screens, commandAction reads selected from this menu.
 */
private CelebrationScreen currentMenu;
private Menu currentForm;
/**
 * Set for screens made only of text; any non-back command on them navigates with choice 0.
 */
private Menu textForm;
private Display display;
private football midlet;
/**
 * When true, screen 21 reloads its teams from settings 8 and 9. Screens 2, 64 and 20 set it again.
 */
private boolean needsTeamLoad = true;
/**
 * 0 after screen 22, 1 after screen 21, and 2 on the tournament screens 12 and 30.
 */
public static int gameType = 0;
public static int sideFlag = 0;
/**
 * True only after screen 32 is built; every call to showScreen clears it first.
 */
public static boolean finished;
/**
 * Does nothing while currentScreen is null, which includes the window inside navigate before
 * showScreen runs.
 */
public final void refreshScreen() {
if(this.currentScreen != null) {
this.currentScreen.refresh();
}
}
public final void commandAction(Command command, Displayable displayable) {
// Commands that arrive while loading is running are dropped.
if(!LoadingScreen.running) {
BitReader settings = BitReader.getInstance();
// On screens 33 and 32 any command counts as back (choice 99). navigate acts only on 99 there and
// returns to screen 9.
if(this.screenId == 33) {
System.out.println("poka");
this.navigate(this.screenId, 99);
} else if(this.screenId == 32) {
System.out.println(command.getCommandType());
this.navigate(this.screenId, 99);
} else {
int selection;
if(this.screenId == 8) {
// BACK is the type of the back command added in showScreen; any other type is the OK command.
if(command.getCommandType() == Command.BACK) {
this.navigate(this.screenId, 99);
} else {
// The single option of screen 8 goes to setting 7. flush persists it before navigate returns
// through showLastMenu.
settings.setSetting(7, ((OptionMenuItem)this.currentForm.getItem(0)).selectedIndex);
settings.flush();
this.navigate(this.screenId, 99);
}
} else if(this.screenId == 29) {
if(command.getCommandType() == Command.BACK) {
this.navigate(this.screenId, 99);
} else {
// Same pattern as screen 8, but the value goes to setting 4.
settings.setSetting(4, ((OptionMenuItem)this.currentForm.getItem(0)).selectedIndex);
settings.flush();
this.navigate(this.screenId, 99);
}
} else if(this.screenId == 22) {
// sideFlag is taken from the first option before the back check, so leaving with back still
// updates it.
gameType = 0;
if(((OptionMenuItem)this.currentForm.items.elementAt(0)).selectedIndex == 0) {
sideFlag = 0;
} else {
sideFlag = 1;
}

if(command.getCommandType() == Command.BACK) {
this.navigate(this.screenId, 99);
} else if(this.currentForm.getFocusedIndex() == 1) {
this.teamPair.firstTeam = 0;
this.teamPair.secondTeam = 1;
this.navigate(this.screenId, this.currentForm.getFocusedIndex());
} else {
this.navigate(this.screenId, this.currentForm.items.size() - 1);
}
} else if(this.screenId == 21) {
gameType = 1;
if(command.getCommandType() == Command.BACK) {
this.navigate(this.screenId, 99);
} else {
Menu form = this.currentForm;
// Both team options are copied on any non-back command. Only focus on items 2 to 4 navigates; on
// the team pickers (0 or 1) nothing more happens.
this.teamPair.firstTeam = ((OptionMenuItem)form.getItem(0)).selectedIndex;
this.teamPair.secondTeam = ((OptionMenuItem)form.getItem(1)).selectedIndex;
if(this.currentForm.getFocusedIndex() > 1) {
this.navigate(this.screenId, this.currentForm.getFocusedIndex());
}
}
} else if(command.getPriority() == 99) {
this.navigate(this.screenId, 99);
} else if(this.screenId == 9) {
// Items 4 and 5 exist only when section 26 supplies them. navigate maps choice 0 to screen 33 and
// choice 1 to screen 34.
if(this.currentForm.getFocusedIndex() == 4) {
this.navigate(this.screenId, 0);
} else if(this.currentForm.getFocusedIndex() == 5) {
this.navigate(this.screenId, 1);
} else {
Menu form = this.currentForm;
// Item 1 feeds setting 0 and item 0 feeds setting 1, mirroring how screen 9 is built. The string
// tables are reloaded right after those two are stored.
settings.setSetting(0, ((OptionMenuItem)form.getItem(1)).selectedIndex);
settings.setSetting(1, ((OptionMenuItem)form.getItem(0)).selectedIndex);
Strings.load();
StringTable.reload();
settings.setSetting(2, ((OptionMenuItem)form.getItem(2)).selectedIndex);
settings.setSetting(3, ((OptionMenuItem)form.getItem(3)).selectedIndex);
settings.flush();
// A value of 1 in setting 0 stops all audio; any other value starts the theme.
if(settings.getSetting(0) == 1) {
Audio.getInstance().stopAll();
} else {
Audio.getInstance().playTheme();
}

this.navigate(this.screenId, 99);
}
} else if(this.screenId == 12) {
gameType = 2;
if(command.getCommandType() == Command.BACK) {
this.navigate(this.screenId, 99);
} else {
Menu form = this.currentForm;
// The player team comes from item 0, and a tournament is created at that index. navigate(12, 1)
// then copies the tournament's teams into teamPair.
this.teamPair.firstTeam = ((OptionMenuItem)form.getItem(0)).selectedIndex;
this.teamPair.secondTeam = 1;
tournament = Tournament.createAt(((OptionMenuItem)form.getItem(0)).selectedIndex, this);
this.navigate(this.screenId, 1);
}
} else if(this.currentMenu != null) {
// Selections are kept in static fields, so the main, help, play and tournament menus reopen
// on the last picked entry.
selection = this.currentMenu.selected;
if(this.screenId == 2 || this.screenId == 3) {
mainMenuSelection = selection;
}

if(this.screenId == 4) {
helpSelection = selection;
}

if(this.screenId == 20) {
playSelection = selection;
}

if(this.screenId == 30) {
tournamentSelection = selection;
}

// The selection is passed straight through as the navigate choice, so list order decides the
// target screen.
this.navigate(this.screenId, selection);
} else if(this.currentForm != null) {
if(this.screenId == 8) {
this.navigate(this.screenId, ((OptionMenuItem)this.currentForm.getItem(0)).selectedIndex);
}
} else if(this.textForm != null) {
// Text screens pass 0 for OK, which screens 17, 18 and 34 treat as confirm. Back was already
// caught by priority 99.
this.navigate(this.screenId, 0);
} else {
// Reached for screens with no menu, form or text reference, such as the canvas screens. The
// command's priority becomes the choice, and tournamentSelection is left unchanged.
mainMenuSelection = selection = 0;
helpSelection = selection;
playSelection = selection;
this.lastMenu = 0;
this.navigate(this.screenId, command.getPriority());
}
}
}

}

/**
 * Maps a source screen and a choice to the next screen, runs side effects such as starting a match
 * or quitting, then shows the result on the display.
 */
private void navigate(int screen, int choice) {
if(!this.navigating) {
this.navigating = true;
// Stale references are cleared so a command on the new screen cannot be read through the old one.
this.currentScreen = null;
this.currentMenu = null;
this.currentForm = null;
this.textForm = null;
switch(screen) {
case 0:
// The constructor's navigate(0, 0) lands here. Screen 31 runs on the canvas, and navigate later
// sends it to 16 and then to the main menu.
this.showScreen(31);
GameEngine.previewSquad = null;
break;
case 1:
// Choice 0 from the canvas opens menu 3. Any other choice releases the canvas and, in a
// tournament, plays the round and returns to menu 30 while a tournament remains.
if(choice == 0) {
this.showScreen(3);
} else {
this.mainCanvas.release();
if(tournament != null) {
Tournament.playRound();
if(Tournament.hasTournament()) {
this.showScreen(30);
}
} else {
this.showScreen(2);
}
}
break;
case 2:
// Main menu: 0 goes to play (20), 1 to options (9), 2 to help (4), and 3 or back to the quit
// confirmation (17).
switch(choice) {
case 0:
this.showScreen(20);
break;
case 1:
this.showScreen(9);
break;
case 2:
this.showScreen(4);
break;
case 3:
case 99:
this.showScreen(17);
}

this.lastMenu = 2;
break;
case 3:
// Menu 3: 0 or back resumes the canvas (1), 1 and 2 open the settings forms 8 and 29, and 3 asks
// whether to abandon (18).
switch(choice) {
case 0:
case 99:
this.showScreen(1);
break;
case 1:
this.showScreen(8);
break;
case 2:
this.showScreen(29);
break;
case 3:
this.showScreen(18);
}

this.lastMenu = 3;
break;
case 4:
switch(choice) {
case 0:
this.showScreen(5);
break;
case 1:
this.showScreen(23);
break;
case 2:
this.showScreen(24);
break;
case 3:
this.showScreen(25);
break;
case 4:
this.showScreen(26);
break;
case 99:
this.showScreen(2);
}
break;
case 5:
case 23:
case 24:
case 25:
case 26:
this.showScreen(4);
break;
case 6:
if(choice == 99) {
this.showScreen(21);
} else {
// the list leaves out the team already picked on the other side
if(choice >= this.teamPair.secondTeam) {
++choice;
}

this.teamPair.firstTeam = choice;
this.showScreen(21);
}
break;
case 7:
if(choice == 99) {
this.showScreen(21);
} else {
if(choice >= this.teamPair.firstTeam) {
++choice;
}

this.teamPair.secondTeam = choice;
this.showScreen(21);
}
break;
case 8:
case 29:
// Screens 8 and 29 return to the menu recorded in lastMenu, which is 3, 21 or 30.
this.showLastMenu();
break;
case 9:
switch(choice) {
case 0:
this.showScreen(33);
break;
case 1:
this.showScreen(34);
break;
case 99:
this.showScreen(2);
}
break;
case 12:
switch(choice) {
// Case 1 sets the teams, shows 30 and falls through to the break. Choice 0 and any other value
// show nothing.
case 1:
this.teamPair.tournament = Tournament.isEnabled();
this.teamPair.firstTeam = Tournament.getPlayerTeam();
this.teamPair.secondTeam = Tournament.getOpponentTeam();
this.showScreen(30);
case 0:
default:
break;
case 99:
this.showScreen(20);
}
break;
case 14:
if(choice == 99) {
this.showScreen(20);
} else {
// Entry 1 of screen 14 discards the saved tournament and opens setup 12. Entry 0 rebuilds one
// through Tournament.create and opens menu 30.
if(choice == 1) {
Tournament.clearTournament();
this.showScreen(12);
} else {
tournament = Tournament.create(this);
this.showScreen(30);
}
}
break;
case 16:
this.showScreen(2);
break;
case 17:
if(choice == 99) {
this.showScreen(2);
} else {
// Quit confirmed: audio stops before the MIDlet is destroyed, and a failure there is only printed.
Audio.getInstance().stopAll();

try {
this.midlet.destroyApp(false);
} catch (Exception ex) {
System.out.println("12-" + ex);
ex.printStackTrace();
}
}
break;
case 18:
if(choice == 99) {
this.showScreen(3);
} else {
// Abandoning a game releases the canvas, drops the tournament and requests collection before
// returning to the main menu.
this.mainCanvas.release();
tournament = null;
System.gc();
this.showScreen(2);
}
break;
case 20:
switch(choice) {
case 0:
this.showScreen(22);
break;
case 1:
this.showScreen(21);
break;
case 2:
// The tournament entry goes to setup 12 when none is saved. Otherwise it goes to 14 to choose
// between continuing and starting anew.
if(!Tournament.hasTournament()) {
this.showScreen(12);
} else {
this.showScreen(14);
}
break;
case 99:
this.showScreen(2);
}
break;
case 21:
switch(choice) {
case 0:
case 1:
// Choices 0 and 1 are the team pickers and return early without showing a screen.
return;
case 2:
this.showScreen(8);
break;
case 3:
this.showScreen(29);
break;
case 4:
BitReader settings;
(settings = BitReader.getInstance()).setSetting(8, this.teamPair.firstTeam);
settings.setSetting(9, this.teamPair.secondTeam);
settings.flush();
Game.training = false;
tournament = null;
this.showScreen(1);
this.mainCanvas.startLevel(this.teamPair);
break;
case 99:
this.showScreen(20);
}

this.lastMenu = 21;
break;
case 22:
switch(choice) {
case 1:
this.teamPair.firstTeam = 0;
this.teamPair.secondTeam = 1;
// training is set to true here and false on the other start paths, and tournament is cleared so
// the canvas path in case 1 returns to the main menu.
Game.training = true;
tournament = null;
this.showScreen(1);
this.mainCanvas.startLevel(this.teamPair);
break;
case 99:
this.showScreen(20);
}
break;
case 27:
case 28:
this.showScreen(30);
break;
case 30:
gameType = 2;
// without the first entry the menu is shifted by one
if(!Tournament.isBeforeFinal() && choice != 99) {
++choice;
}

// Once the final is reached, picking list entry 0 becomes 1 and opens screen 27. Choice 4 starts
// the tournament's next match.
switch(choice) {
case 0:
if(Tournament.isBeforeFinal()) {
this.showScreen(28);
}
break;
case 1:
this.showScreen(27);
break;
case 2:
this.showScreen(8);
break;
case 3:
this.showScreen(29);
break;
case 4:
Audio.getInstance().stopAll();
this.teamPair.firstTeam = Tournament.getPlayerTeam();
this.teamPair.secondTeam = Tournament.getOpponentTeam();
Game.training = false;
this.showScreen(1);
this.mainCanvas.startLevel(this.teamPair);
break;
case 99:
this.showScreen(20);
}

this.lastMenu = 30;
break;
case 31:
this.showScreen(16);
break;
case 32:
if(choice == 99) {
this.showScreen(9);
}
break;
case 33:
if(choice == 99) {
this.showScreen(9);
}
break;
case 34:
if(choice == 99) {
this.showScreen(9);
} else {
// exitToBrowser is set before destroyApp, so the MIDlet sees it while shutting down.
football.exitToBrowser = true;
Audio.getInstance().stopAll();

try {
this.midlet.destroyApp(false);
} catch (Exception ex) {
System.out.println("12moreG-" + ex);
ex.printStackTrace();
}
}
}

this.currentScreen.showOn(this.display);
// The first screen shown leaves lastMenu at 0. Setting it to 2 makes showLastMenu fall back to
// screen 2.
if(this.lastMenu == 0) {
this.lastMenu = 2;
}

this.navigating = false;
}
}

private void showLastMenu() {
this.showScreen(this.lastMenu);
}

/**
 * Images are loaded and display and midlet stored before navigate(0, 0), which shows the first
 * screen and can call the MIDlet.
 */
public ScreenController(Display display, football midlet) {
Images.loadImages();
this.display = display;
this.midlet = midlet;
this.navigate(0, 0);
}

/**
 * Builds the screen for an id and returns it, attaching commands and this listener. Screens 1, 16
 * and 31 return early with the canvas, so nothing is attached to them here.
 */
public final Screen showScreen(int screen) {
finished = false;
this.currentScreen = null;
StringTable.getInstance();
BitReader settings = BitReader.getInstance();
this.screenId = screen;
String backLabel = null;
String okLabel = null;
boolean withOk = false;
String[] lines;
Menu form;
CelebrationScreen menu;
OptionMenuItem item;
switch(screen) {
case 1:
this.mainCanvas.activate();
this.mainCanvas.closeDialog();
Audio.getInstance().stopAll();
this.currentScreen = this.mainCanvas;
return this.currentScreen;
case 2:
// Screen 64 starts the menu animation and is recorded as 2, so commandAction handles it like the
// main menu. Screen 2 shows the menu at state 1 and plays the theme.
case 64:
this.needsTeamLoad = true;
lines = Strings.getSection(3);
(menu = new CelebrationScreen(Strings.getString(17), lines, null)).selected = mainMenuSelection;
// Opening the main menu resets the play and help menus to their first entry.
playSelection = 0;
helpSelection = 0;
this.currentMenu = menu;
backLabel = Strings.getString(47);
if(screen == 64) {
menu.start();
this.screenId = 2;
} else {
menu.state = 1;
Audio.getInstance().playTheme();
}

this.currentScreen = this.currentMenu;
break;
case 3:
lines = Strings.getSection(2);
(menu = new CelebrationScreen(Strings.getOtherText(9), lines, null)).selected = 0;
this.currentMenu = menu;
this.currentScreen = this.currentMenu;
backLabel = Strings.getString(46);
menu.state = 1;
Audio.getInstance().playTheme();
break;
case 4:
lines = Strings.getSection(0);
(menu = new CelebrationScreen(Strings.getOtherText(6), lines, null)).selected = helpSelection;
this.currentMenu = menu;
this.currentScreen = this.currentMenu;
backLabel = Strings.getString(46);
menu.state = 1;
break;
case 5:
case 23:
case 24:
case 25:
case 26:
if(screen == 5) {
form = new Menu(Strings.getOtherText(12));
lines = Strings.getSection(1);
form.mode = 0;
} else if(screen == 23) {
form = new Menu(Strings.getOtherText(13));
lines = Strings.getSection(15);
form.mode = 0;
} else if(screen == 24) {
form = new Menu(Strings.getOtherText(14));
lines = Strings.getSection(14);
form.mode = 0;
} else if(screen == 25) {
form = new Menu(Strings.getOtherText(15));
lines = Strings.getSection(16);
form.mode = 0;
} else {
form = new Menu(Strings.getOtherText(16));
lines = Strings.getSection(17);
form.mode = 0;
}

form.layout();

for(int i = 0; i < lines.length; ++i) {
form.addText(lines[i] + "\n");
}

this.textForm = form;
this.currentScreen = form;
break;
case 6:
// The list holds 32 team names, minus the team on the other side, so its indices shift as navigate
// case 6 expects.
lines = new String[32];

for(byte i = 0; i < lines.length; ++i) {
lines[i] = StringTable.getInstance().names[i];
}

(menu = new CelebrationScreen(Strings.getOtherText(17), lines, null)).imageMode = 1;
menu.removeItem(this.teamPair.secondTeam);
this.currentMenu = menu;
this.currentScreen = menu;
break;
case 7:
lines = new String[32];

for(byte i = 0; i < lines.length; ++i) {
lines[i] = StringTable.getInstance().names[i];
}

(menu = new CelebrationScreen(Strings.getOtherText(18), lines, null)).imageMode = 1;
menu.removeItem(this.teamPair.firstTeam);
this.currentMenu = menu;
this.currentScreen = menu;
break;
case 8:
case 29:
// screenId already equals screen here, since it was assigned above, so the checks below tell 8
// from 29.
String title = Strings.getOtherText(4);
if(this.screenId == 8) {
title = Strings.getOtherText(5);
}

(form = new Menu(title)).mode = 0;
item = new OptionMenuItem("", null);
if(this.screenId == 29) {
lines = Strings.getSection(4);
} else {
lines = Strings.getSection(23);
}

for(int i = 0; i < lines.length; ++i) {
item.addItem(lines[i], null);
}

item.mode = 1;
// A preview squad is rebuilt each time. Setting 4 is its page and setting 7 its column, and each
// unit's power is ten times its rowPosition, so row 3 gives power 30.
GameEngine.previewPitch = new Pitch();
GameEngine.previewSquad = new PathCost(0, GameEngine.previewPitch, new Ball());
GameEngine.previewSquad.side = 0;
int selected = settings.getSetting(4);
GameEngine.previewSquad.page = selected;
GameEngine.previewSquad.column = settings.getSetting(7);

for(byte i = 0; i < GameEngine.previewSquad.units.length; ++i) {
GameEngine.previewSquad.units[i].power = 10 * GameEngine.previewSquad.units[i].rowPosition;
}

// Screen 8 preselects setting 7 with item mode 2. Screen 29 keeps setting 4 and mode 1.
if(this.screenId == 8) {
selected = settings.getSetting(7);
item.mode = 2;
}

item.setSelected(selected, true);
backLabel = Strings.getString(45);
form.addItem(item);
withOk = true;
this.currentForm = form;
this.currentScreen = form;
break;
case 9:
form = new Menu(Strings.getString(25));
lines = Strings.getSection(6);
// The first line of each section is the option's label and the rest are its choices. Items 0 to 3
// show settings 1, 0, 2 and 3, matching the order commandAction writes them back.
item = new OptionMenuItem(lines[0], null);
for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}
item.setSelected(settings.getSetting(1), true);
form.addItem(item);
lines = Strings.getSection(5);
item = new OptionMenuItem(lines[0], null);
for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}
item.setSelected(settings.getSetting(0), true);
form.addItem(item);
lines = Strings.getSection(7);
item = new OptionMenuItem(lines[0], null);
for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}
item.setSelected(settings.getSetting(2), true);
form.addItem(item);
lines = Strings.getSection(8);
item = new OptionMenuItem(lines[0], null);
for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}
item.setSelected(settings.getSetting(3), true);
form.addItem(item);
// Each extra item from section 26 has a label and one empty choice. It is added only when its text
// is non-null, and it becomes focus 4 or 5 in commandAction.
if((lines = new String[]{Strings.getSection(26)[0], ""})[0] != null) {
item = new OptionMenuItem(lines[0], null);
for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}
form.addItem(item);
}

if(Strings.getSection(26).length > 1 && (lines = new String[]{Strings.getSection(26)[1], ""})[0] != null) {
item = new OptionMenuItem(lines[0], null);
for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}
form.addItem(item);
}

form.mode = 1;
withOk = true;
this.currentForm = form;
this.currentScreen = form;
break;
case 12:
form = new Menu(Strings.getOtherText(1));
// Starting a new tournament makes menu 30 open on its first entry.
tournamentSelection = 0;
(lines = new String[StringTable.count + 1])[0] = Strings.getOtherText(2);

for(byte i = 1; i < lines.length; ++i) {
lines[i] = StringTable.getInstance().names[i - 1];
}

(item = new OptionMenuItem(lines[0], null)).showImage = 1;

for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}

item.setSelected(this.teamPair.firstTeam, true);
form.addItem(item);
okLabel = Strings.getOtherText(3);
withOk = true;
form.mode = 1;
this.currentForm = form;
this.currentScreen = form;
break;
case 14:
// Entry 0 shows string 30 (continue) and entry 1 shows string 29 (new), matching navigate case 14.
this.currentScreen = this.currentMenu = new CelebrationScreen(Strings.getString(22), new String[]{Strings.getString(30), Strings.getString(29)}, null);
break;
case 16:
this.mainCanvas.showMenu();
this.currentScreen = this.mainCanvas;
return this.currentScreen;
// Yes/no dialogs: OK passes choice 0 and back passes 99, which navigate maps to confirm and
// cancel.
case 17:
case 18:
case 34:
form = new Menu("");
String message = "";
if(screen == 18) {
message = Strings.getString(28);
} else if(screen == 17) {
message = Strings.getString(27);
} else if(screen == 34) {
message = Strings.getSection(25)[2];
}

form.addText(message);
form.centered = true;
backLabel = Strings.getString(49);
withOk = true;
okLabel = Strings.getString(48);
this.textForm = form;
this.currentScreen = form;
break;
case 20:
// Re-arms the team reload so the next visit to screen 21 starts from the stored teams.
this.needsTeamLoad = true;
lines = Strings.getSection(12);
(menu = new CelebrationScreen(Strings.getOtherText(19), lines, null)).selected = playSelection;
this.currentMenu = menu;
this.currentScreen = this.currentMenu;
backLabel = Strings.getString(46);
menu.state = 1;
Audio.getInstance().playTheme();
break;
case 21:
// The reload runs once per arming, so teams picked on screen 21 survive a visit to forms 8 or 29
// and back through lastMenu.
if(this.needsTeamLoad) {
this.needsTeamLoad = false;
System.out.println("Loading teams");
this.teamPair.firstTeam = settings.getSetting(8);
this.teamPair.secondTeam = settings.getSetting(9);
// A stored 0 on both sides resets both to the default pair 0 and 1.
if(this.teamPair.firstTeam == 0 && this.teamPair.secondTeam == 0) {
this.teamPair.firstTeam = 0;
this.teamPair.secondTeam = 1;
}
}

// labels[0] is the title, labels[1] and labels[2] label the team options, and labels[3] to [5]
// become items 2 to 4, the choices navigate case 21 acts on.
String[] labels = Strings.getSection(19);
form = new Menu(labels[0]);
(lines = new String[StringTable.count + 1])[0] = labels[1];

for(byte i = 1; i < lines.length; ++i) {
lines[i] = StringTable.getInstance().names[i - 1];
}

(item = new OptionMenuItem(lines[0], form)).showImage = 1;

for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}

item.setSelected(this.teamPair.firstTeam, true);
form.addItem(item);
// The same array is reused for the second picker: its label is replaced and the names are
// refilled.
lines[0] = labels[2];

for(byte i = 1; i < lines.length; ++i) {
lines[i] = StringTable.getInstance().names[i - 1];
}

(item = new OptionMenuItem(lines[0], form)).showImage = 1;

for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}

item.setSelected(this.teamPair.secondTeam, true);
form.addItem(item);
(item = new OptionMenuItem(labels[3], null)).addItem("", null);
item.setSelected(0, true);
form.addItem(item);
(item = new OptionMenuItem(labels[4], null)).addItem("", null);
item.setSelected(0, true);
form.addItem(item);
(item = new OptionMenuItem(labels[5], null)).addItem("", null);
item.setSelected(0, true);
form.addItem(item);
form.mode = 1;
okLabel = Strings.getOtherText(3);
withOk = true;
this.currentForm = form;
this.currentScreen = form;
break;
case 22:
// Item 0, from section 24, chooses the side that commandAction turns into sideFlag. Item 1 is the
// start entry.
labels = Strings.getSection(18);
form = new Menu(labels[0]);
lines = Strings.getSection(24);
item = new OptionMenuItem(lines[0], null);
for(int i = 1; i < lines.length; ++i) {
item.addItem(lines[i], null);
}
item.setSelected(0, true);
form.addItem(item);
(item = new OptionMenuItem(labels[1], null)).addItem("", null);
item.setSelected(0, true);
form.addItem(item);
form.mode = 1;
okLabel = Strings.getOtherText(3);
withOk = true;
this.currentForm = form;
this.currentScreen = form;
break;
case 27:
(form = new Menu(Strings.getOtherText(11))).tournament = tournament;
form.mode = 2;
form.viewMode = 2;
this.textForm = form;
this.currentScreen = form;
break;
case 28:
(form = new Menu(Strings.getOtherText(10))).tournament = tournament;
form.viewMode = 1;
form.addText("picture of standing");
this.textForm = form;
this.currentScreen = form;
break;
case 30:
lines = Strings.getSection(20);
// After the final the first entry is cut, leaving one fewer choice, and navigate case 30 shifts
// choices back up by one.
if(Tournament.isBeforeFinal()) {
menu = new CelebrationScreen(Strings.getOtherText(7), lines, null);
} else {
String[] shortened = new String[lines.length - 1];
System.arraycopy(lines, 1, shortened, 0, shortened.length);
menu = new CelebrationScreen(Strings.getOtherText(8), shortened, null);
}

// tournamentSelection is stored from the possibly shortened list, so it indexes that list.
menu.selected = tournamentSelection;
this.currentMenu = menu;
this.currentScreen = this.currentMenu;
backLabel = Strings.getString(46);
menu.state = 1;
Audio.getInstance().playTheme();
break;
case 31:
this.mainCanvas.showEnd();
this.currentScreen = this.mainCanvas;
return this.currentScreen;
case 32:
// commandAction treats every command on this screen as back.
finished = true;
System.out.println("morrre");
form = new Menu(Strings.getSection(26)[1]);
lines = Strings.getSection(25);
form.mode = 0;
form.layout();

for(int i = 0; i < lines.length; ++i) {
form.addText(lines[i] + "\n");
}

this.textForm = form;
this.currentScreen = form;
break;
case 33:
form = new Menu(Strings.getSection(26)[0]);
lines = Strings.getSection(27);
form.mode = 0;
form.layout();

for(int i = 0; i < lines.length; ++i) {
form.addText(lines[i] + "\n");
}

System.out.println("GUI_TELL_A_FRIEND");
form.dialog = new NumberBox(85, 155, 150, "+", 2, 1);
this.textForm = form;
this.currentScreen = form;
}

// Screens that set no label get string 46 for back.
if(backLabel == null) {
backLabel = Strings.getString(46);
}

// Back uses type BACK and priority 99, which commandAction and navigate both treat as back; OK uses
// type SCREEN and priority 13.
Command backCommand = new Command(backLabel, Command.BACK, 99);
this.currentScreen.attachCommand(backCommand);
if(withOk) {
if(okLabel == null) {
okLabel = Strings.getString(45);
}

Command okCommand = new Command(okLabel, Command.SCREEN, 13);
this.currentScreen.attachCommand(okCommand);
}

// The listener is attached last, after the commands, so every command on the built screen reaches
// commandAction.
this.currentScreen.attachListener(this);
return this.currentScreen;
}
}
