// Stand-in for the maker's locker SDK, which no registry serves: its settings screen, plain.
package net.afpro.prmotion;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import net.afpro.lockerbase.R;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.sdk_settings_title);
        title.setTextSize(20);
        title.setPadding(32, 32, 32, 32);
        setContentView(title);
    }
}
