/*
 * Activity that only hides its title bar, sets no content view, and defers finish to the base
 * class.
 */
package org.videolan.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class LegalInfoActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content exists, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
    }

}
