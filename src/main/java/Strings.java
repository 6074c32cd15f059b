/**
 * Loads every UI text section for the current language and serves it by number. load reads the
 * language from setting 1, gets the raw sections from ResourceLoader and splits each one into
 * lines. It must run before getString, getSection or getOtherText, whose arrays are null until
 * then. getString maps one flat number onto three arrays, while getSection returns a whole array
 * chosen by section id.
 */
public final class Strings {
    private static String[] igText;
    private static String[] guiMiscText;
    private static String[] gsText;
    private static String[] mainMenuText;
    private static String[] playText;
    private static String[] soundText;
    private static String[] diffText;
    private static String[] timeText;
    private static String[] aboutText;
    private static String[] navigationText;
    private static String[] controlsText;
    private static String[] gameModesText;
    private static String[] inGameHelpText;
    private static String[] trainingText;
    private static String[] sideText;
    private static String[] friendlyText;
    private static String[] groupText;
    private static String[] strategyText;
    private static String[] pauseMenuText;
    private static String[] helpText;
    private static String[] formationText;
    private static String[] championText;
    private static String[] reservedText;
    private static String[] otherText;
    private static String[][] tgRows;
    private static String[] languagesText;
    private static String[] moreGameText;
    private static String[] newOptionsText;
    private static String[] tellAFriendText;
    public static String[] smsText;

    /**
     * The indices load uses into texts follow the positions in this array; for example, 11 is
     * "TXT_IG:" and 22 is "TXT_TG:".
     */
    public static final String[] keys = {"TXT_ABOUT:", "TXT_CHAMPION:", "TXT_CONTROLS:", "TXT_DIFF:", "TXT_FORMATION:", "TXT_FRIENDLY:", "TXT_GAMEMODES:", "TXT_GROUP:", "TXT_GS:", "TXT_GUI_MISC:", "TXT_HELP:", "TXT_IG:", "TXT_INGAMEHELP:", "TXT_MAINMENU:", "TXT_NAVIGATION:", "TXT_OTHER:", "TXT_PAUSEMENU:", "TXT_PLAY:", "TXT_SIDE:", "TXT_SOUND:", "TXT_STRATEGY:", "TXT_TD:", "TXT_TG:", "TXT_TIME:", "TXT_TN:", "TXT_TRAINING:", "TXT_LANGUAGES:", "TXT_MOREGAME:", "TXT_NEWOPTIONS:", "TXT_TELL_A_FRIEND:", "TXT_SMS"};

    /**
     * Index into languageNames: 0 selects RUSSIAN and 1 selects ENGLISH. load overwrites it from
     * setting 1.
     */
    public static int languageIndex = 0;
    public static final String[] languageNames = {"RUSSIAN", "ENGLISH"};

    public static String getLanguageFile() {
        // For index 1 this gives "/lang/ENGLISH.TXT".
        return new StringBuffer().append("/lang/").append(languageNames[languageIndex]).append(".TXT").toString();
    }

    public static String[] texts;

    public static void load() {
        System.currentTimeMillis();
        languageIndex = BitReader.getInstance().getSetting(1);
        texts = ResourceLoader.loadStrings();
        // Most sections are parsed with a newline as both separators, and only the first record,
        // [0], is kept as the section's lines.
        igText = ResourceLoader.parseRecords('\n', '\n', texts[11])[0];
        guiMiscText = ResourceLoader.parseRecords('\n', '\n', texts[9])[0];
        gsText = ResourceLoader.parseRecords('\n', '\n', texts[8])[0];
        // This section is parsed with a space and a newline as separators, and all its records are
        // kept; getSection(10) returns only the first one.
        tgRows = ResourceLoader.parseRecords(' ', '\n', texts[22]);
        mainMenuText = ResourceLoader.parseRecords('\n', '\n', texts[13])[0];
        languagesText = ResourceLoader.parseRecords('\n', '\n', texts[26])[0];
        playText = ResourceLoader.parseRecords('\n', '\n', texts[17])[0];
        soundText = ResourceLoader.parseRecords('\n', '\n', texts[19])[0];
        diffText = ResourceLoader.parseRecords('\n', '\n', texts[3])[0];
        timeText = ResourceLoader.parseRecords('\n', '\n', texts[23])[0];
        helpText = ResourceLoader.parseRecords('\n', '\n', texts[10])[0];
        trainingText = ResourceLoader.parseRecords('\n', '\n', texts[25])[0];
        sideText = ResourceLoader.parseRecords('\n', '\n', texts[18])[0];
        friendlyText = ResourceLoader.parseRecords('\n', '\n', texts[5])[0];
        championText = ResourceLoader.parseRecords('\n', '\n', texts[1])[0];
        groupText = ResourceLoader.parseRecords('\n', '\n', texts[7])[0];
        strategyText = ResourceLoader.parseRecords('\n', '\n', texts[20])[0];
        formationText = ResourceLoader.parseRecords('\n', '\n', texts[4])[0];
        pauseMenuText = ResourceLoader.parseRecords('\n', '\n', texts[16])[0];
        aboutText = ResourceLoader.parseRecords('\n', '\n', texts[0])[0];
        navigationText = ResourceLoader.parseRecords('\n', '\n', texts[14])[0];
        controlsText = ResourceLoader.parseRecords('\n', '\n', texts[2])[0];
        gameModesText = ResourceLoader.parseRecords('\n', '\n', texts[6])[0];
        inGameHelpText = ResourceLoader.parseRecords('\n', '\n', texts[12])[0];
        otherText = ResourceLoader.parseRecords('\n', '\n', texts[15])[0];
        moreGameText = ResourceLoader.parseRecords('\n', '\n', texts[27])[0];
        newOptionsText = ResourceLoader.parseRecords('\n', '\n', texts[28])[0];
        tellAFriendText = ResourceLoader.parseRecords('\n', '\n', texts[29])[0];
        smsText = ResourceLoader.parseRecords('\n', '\n', texts[30])[0];
        System.gc();
    }

    /**
     * Numbers fall into three ranges. 45 and up index gsText from 0, so 50 gives gsText[5]. 17 to
     * 44 index guiMiscText, so 20 gives guiMiscText[3]. 0 to 16 index igText directly. A negative
     * number returns an empty string.
     */
    public static String getString(int index) {
        if (index >= 45) {
            return gsText[index - 45];
        }
        if (index >= 17) {
            return guiMiscText[index - 17];
        }
        if (index >= 0) {
            return igText[index - 0];
        }
        return new String();
    }

    public static String[] getSection(int id) {
        // An id with no case here, such as 13, 21, 22, or any id below 0 or above 27, falls
        // through to an empty array.
        switch (id) {
            case 0:
                return helpText;
            case 1:
                return aboutText;
            case 2:
                return pauseMenuText;
            case 3:
                return mainMenuText;
            case 4:
                return formationText;
            case 5:
                return soundText;
            case 6:
                return languagesText;
            case 7:
                return diffText;
            case 8:
                return timeText;
            case 9:
                return championText;
            case 10:
                return tgRows[0];
            case 11:
                return reservedText;
            case 12:
                return playText;

            case 14:
                return controlsText;
            case 15:
                return navigationText;
            case 16:
                return gameModesText;
            case 17:
                return inGameHelpText;
            case 18:
                return trainingText;

            case 19:
                return friendlyText;
            case 20:
                return groupText;

            case 23:
                return strategyText;
            case 24:
                return sideText;
            case 25:
                return moreGameText;
            case 26:
                return newOptionsText;
            case 27:
                return tellAFriendText;
        }
        return new String[0];
    }

    public static String getOtherText(int index) {
        // The index must be below the number of lines in the OTHER section.
        return otherText[index];
    }

}
