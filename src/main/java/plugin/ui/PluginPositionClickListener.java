/*
 * Click handler for a whole plugin row: it keeps the adapter and the row position from bind time
 * and forwards each click to PluginItemAdapter.handleItemClick.
 */
package plugin.ui;

import android.view.View;

/**
 * PluginPositionClickListener
 */
public final class PluginPositionClickListener implements View.OnClickListener {

    public final PluginItemAdapter adapter;
    public final int position;

    public PluginPositionClickListener(PluginItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        PluginItemAdapter.handleItemClick(this.adapter, this.position);
    }
}
