package com.zoho.security.rasp.taint;

/**
 * The application's tracker of tainted (attack) input, named by attack.taint.tracker.class.
 */
public interface AttackTaintTracker {
}
