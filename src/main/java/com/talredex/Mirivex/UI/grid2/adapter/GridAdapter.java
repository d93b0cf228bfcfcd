/*
 * Supplies the grid adapter with its single item delegate, a GridDelegate that draws Module tiles,
 * wrapped by the inherited clickable helper. The icon map and border flag given to the constructor
 * are passed on to that delegate when createDelegates runs.
 */
package com.talredex.Mirivex.UI.grid2.adapter;

import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.GridDelegate;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.base.AdapterDelegate;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.base.DelegatingListAdapter;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.base.ListAdapterDelegate;

import java.util.HashMap;

public class GridAdapter extends DelegatingListAdapter {
    private HashMap<Integer, Integer> menuIcons;
    private boolean showIconBorder;

    public GridAdapter(HashMap<Integer, Integer> menuIcons, boolean showIconBorder) {
        this.menuIcons = menuIcons;
        this.showIconBorder = showIconBorder;
    }

    @Override
    protected AdapterDelegate[] createDelegates() {
        // The tile background color is read from ThemeManager each time delegates are created, and
        // GridDelegate uses it only as the border fill.
        GridDelegate gridDelegate = new GridDelegate(menuIcons, ThemeManager.getCustomColor("grid_icon_bg_color"), showIconBorder);
        return new ListAdapterDelegate[] {
                clickable(gridDelegate),
        };
    }
}
