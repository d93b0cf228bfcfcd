/*
 * Supplies "Alumni" as the default title and "20" as the default parameter to the shared
 * SubModuleGeneric screen.
 */
package com.talredex.Mirivex.Alumni.Activity;

import com.talredex.Mirivex.SubModuleConfig.Activity.SubModuleGeneric;

public class Alumni extends SubModuleGeneric {
    protected String getDefaultTitle( ) {
	
        return "Alumni";
    }

    protected String getDefaultParam( ) {
	
        return "20";
    }
}
