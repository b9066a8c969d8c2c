/*
 * Callback for reacting to a link click, identified by an int id.
 */
package israel14.androidradio.utils;

public interface LinkClickListener
{
    public void clickLink(int id);
}
