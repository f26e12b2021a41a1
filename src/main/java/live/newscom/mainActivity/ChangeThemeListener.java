/*
 * Reports the chosen night mode; the activity saves it and restarts itself.
 */
package live.newscom.mainActivity;

public interface ChangeThemeListener {
    void isNightModeSelected(boolean isNightModeSelected);
}
