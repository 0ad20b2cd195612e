/*
 * Bundles month, year, day of year and a zero-initialised distance.
 */
package com.valnovia.podometrosport.free;

class StepRecord {
    int month;
    int year;
    int dayOfYear;
    float distance = 0;
}
