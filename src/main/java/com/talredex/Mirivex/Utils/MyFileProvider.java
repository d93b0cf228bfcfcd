/*
 * Subclasses FileProvider without adding members, so it inherits all its behaviour.
 */
package com.talredex.Mirivex.Utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
