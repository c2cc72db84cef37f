/*
 * Turns a stored pattern string into PatternView cells, one per UTF-8 byte.
 */
package com.quasania.locker.lock;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

class PatternParser
{
	public static List toCells(String value)
    {
        List cells = new ArrayList();
        
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
            for (byte item : bytes) {
                // Byte 7 gives Cell.of(2, 1); bytes above 127 are negative in Java, which gives
                // negative arguments.
                cells.add(PatternView.Cell.of(item / 3, item % 3));      
            }
        } catch (UnsupportedEncodingException e) {
        }
        
        return cells;
    }
}
