package com.talredex.Mirivex.UI.VerticalCurve.VerticalCurve;

import com.talredex.Mirivex.UI.ListMode2.ListMode2;

/**
 * The vertical_curve (arc) style: the second list style under the
 * vertical_curve header, with its own info and style-toggle buttons (ListMode2
 * shows that header whenever vertical_curve is the primary or the secondary
 * style).
 */
public class VerticalCurveActivity extends ListMode2 {
}
