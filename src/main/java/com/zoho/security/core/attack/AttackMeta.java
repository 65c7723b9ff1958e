package com.zoho.security.core.attack;

/**
 * The kinds of attack the RASP validators detect.
 */
public enum AttackMeta {
    SQL_INJECTION, SERVER_SIDE_REQUEST_FORGERY
}
