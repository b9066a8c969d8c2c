/*
 * Orders channel models numerically by their odid text, so a list sorted with the nested
 * comparator runs from the lowest parsed value up; for example "9.5" sorts before "10", unlike
 * plain string order.
 */
package israel14.androidradio.utils;

import israel14.androidradio.models.SetgetAllChannels;

import java.util.Comparator;

public class CustomDateComparator
{

    public static class AllChannelsDateComparator implements Comparator<SetgetAllChannels>
    {
        @Override
        public int compare(SetgetAllChannels firstChannel, SetgetAllChannels secondChannel)
        {
            Double firstId = 0.0;
            Double secondId = 0.0;
            try
            {
                firstId = Double.valueOf(firstChannel.getOdid());
                secondId = Double.valueOf(secondChannel.getOdid());
            } catch (NumberFormatException e)
            {
                // If either odid fails to parse, the pair counts as equal, and the sort decides
                // their relative order.
                return 0;
            }

            if(firstId.compareTo(secondId) < 0)
            {
                return -1;
            }
            if(firstId.compareTo(secondId) > 0)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }
}
