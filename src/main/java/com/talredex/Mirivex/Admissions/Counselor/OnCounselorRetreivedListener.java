/*
 * Receives counselor fetch results; RetreiveCounselorTask passes the list with its size, or null
 * with -1 on failure.
 */
package com.talredex.Mirivex.Admissions.Counselor;

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;

import java.util.ArrayList;

public interface OnCounselorRetreivedListener {

    void onCounselorsRetreived(ArrayList<Counselor> counselors, int statusCode);
}
