/*
 * Callback for season items: clicks report position and name, focus changes report state and
 * season id.
 */
package israel14.androidradio.adapters;

public interface OnSeasonAction {
    void onSeasonClicked(int pos, String seasonName);
    void onSeasonFocused(boolean focused, String seasonId);

}
