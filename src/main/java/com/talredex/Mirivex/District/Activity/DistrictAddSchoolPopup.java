package com.talredex.Mirivex.District.Activity;

/**
 * Adds schools from the district welcome popup: the full school list of SchoolLanding (extra showAll).
 */
public class DistrictAddSchoolPopup extends SchoolLanding {
}
