/*
 * Wraps an inflated layout holding a SeekBar and exposes setters for its progress and maximum that
 * can be called from any thread. Each setter posts its change to the UI thread through the hosting
 * Activity, so this view must be created with an Activity context.
 */
package israel14.androidradio.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import israel14.androidradio.R;

public class CustomProgressbar extends LinearLayout
{
    private SeekBar seekBar;
    private Context context;
    public CustomProgressbar(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.context=context;
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added below with match-parent params so it fills this
        // layout.
        View view=layoutInflater.inflate(R.layout.customize_progressbar, null);

        seekBar = view.findViewById(R.id.progress_state);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setProgressbarState(int value)
    {
        ((Activity) context).runOnUiThread(() -> {
                    seekBar.setProgress(value);
                });
    }

    public void setMaxValue(int value)
    {
        Log.i("DevoloTest", "setMaxValue: "+value);
        ((Activity) context).runOnUiThread(() -> {
            seekBar.setMax(value);
            // Setting a new maximum also rewinds progress to 0.
            seekBar.setProgress(0);
        });
    }
}
