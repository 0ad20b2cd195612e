package com.valnovia.podometrosport.free;

/**
 * Mutable holder for one record; every field starts at zero.
 */
class StepRecord {
    int steps;
    int calories;
    int duration;
    float distance = 0;
}
