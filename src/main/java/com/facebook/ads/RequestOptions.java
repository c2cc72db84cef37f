package com.facebook.ads;

/**
 * Extra options of an ad request; the rotator sends none.
 */
public class RequestOptions {
}
