/*
 * Receives school fetch results: the list with its size, or null with -1 on failure.
 */
package com.talredex.Mirivex.Admissions.Counselor;

import com.talredex.Mirivex.Admissions.Counselor.Model.School;

import java.util.ArrayList;

public interface OnSchoolRetrievedListener {
    void onSchoolRetreived(ArrayList<School> schools, int statusCode);
}
