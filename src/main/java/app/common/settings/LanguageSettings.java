package app.common.settings;

/**
 * The text-to-speech language chosen on the launcher: 1 UK English, 2 Chinese, 3 French, 4 German,
 * 5 Italian, 6 Japanese, 7 Korean, 8 Canadian French; any other value keeps the engine's default.
 */
public class LanguageSettings {
    public static int selectedLanguage;
}
